package com.brilanex.digibox;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brilanex.digibox.Activity.MainActivity;
import com.brilanex.digibox.Utils.ApiCall;
import com.brilanex.digibox.Utils.CommonUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import digibox.server.ReplacementServer;
import okhttp3.OkHttpClient;

/** Drives the app's own screens in tests: the server, the launcher, waiting, typing and clicking. */
public final class AppTestSupport {

    private static ActivityController<MainActivity> launched;

    private AppTestSupport() {
    }

    /** Starts the replacement server on a free port and points the app at it. */
    public static ReplacementServer startServer() throws IOException {
        ReplacementServer server = ReplacementServer.start(0);
        System.setProperty("digibox.api.url", server.url());
        System.setProperty("digibox.web.url", server.url());
        return server;
    }

    public static MainActivity launch() {
        return launch(null);
    }

    /** Starts MainActivity as the launcher does, with an optional intent (e.g. a link). */
    public static MainActivity launch(Intent intent) {
        // The shared progress dialog is a static that outlives a test's activity.
        CommonUtils.dialog = null;
        launched = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return launched.get();
    }

    /** The screen turns: the last launched activity goes and comes back from its saved state. */
    public static MainActivity turn() {
        MainActivity activity = launched.recreate().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Waits until no request is running and every reply that reached the main looper has run. */
    public static void waitForReplies() {
        waitUntil("replies", () -> ((OkHttpClient) ApiCall.getClient().callFactory()).dispatcher().runningCallsCount() == 0
                && shadowOf(getMainLooper()).isIdle());
    }

    /** Runs the main looper until the condition holds (server replies arrive on it), or fails. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until the SDK's background tasks have finished and handed their results to this app
     * (not the next test's). A task just handed to the pool is not counted active yet, so the pool
     * must stay quiet a while.
     */
    public static void waitForSdkTasks() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long[] quietSince = {Long.MAX_VALUE};
        waitUntil("SDK background tasks", () -> {
            long now = System.currentTimeMillis();
            boolean quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(getMainLooper()).isIdle();
            quietSince[0] = quiet ? Math.min(quietSince[0], now) : Long.MAX_VALUE;
            return now - quietSince[0] >= 300;
        });
    }

    /** The fragment on top of R.id.container (screens are added without a back stack). */
    public static Fragment top(MainActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f.isAdded() && f.getView() != null && f.getId() == R.id.container && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    public static boolean onTop(MainActivity activity, Class<? extends Fragment> screen) {
        Fragment f = top(activity);
        return f != null && screen.isInstance(f);
    }

    /** A view of the top screen. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T view(MainActivity activity, int id) {
        return (T) top(activity).getView().findViewById(id);
    }

    public static void type(MainActivity activity, int id, String text) {
        EditText field = view(activity, id);
        field.setText(text);
        idle();
    }

    public static void click(MainActivity activity, int id) {
        view(activity, id).performClick();
        idle();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static String pref(MainActivity activity, String key) {
        return CommonUtils.fetchPreference(activity, key);
    }

    /** True when a visible TextView below root shows exactly this text. */
    public static boolean showsText(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
