package com.brilanex.digibox;

import static com.brilanex.digibox.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.digibox.Activity.MainActivity;
import com.brilanex.digibox.Fragement.FileDetails;
import com.brilanex.digibox.Fragement.FolderFragement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import digibox.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class OneFileTest {

    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void explore() {
        MainActivity activity = logIn("ben@lakeside.test", "User@123");
        openFile(activity, "Moodboard");
        ImageView image = view(activity, R.id.ivDocumentView);
        ImageView dummy = view(activity, R.id.ivDocumentViewdumy);
        for (int i = 0; i < 30; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(100); } catch (InterruptedException e) { }
            System.out.println("DRAWABLE " + i + " " + image.getDrawable() + " " + image.getWidth() + " dummy " + dummy.getDrawable() + " res " + ((TextView) view(activity, R.id.tvFileResolution)).getText());
        }
        click(activity, R.id.ivDocumentView);
        System.out.println("TOP " + top(activity));
        ImageView big = view(activity, R.id.myImage);
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(100); } catch (InterruptedException e) { }
            System.out.println("BIG " + i + " " + big.getDrawable() + " " + big.getWidth());
        }
    }

    private MainActivity logIn(String email, String password) {
        MainActivity activity = launch();
        click(activity, R.id.started);
        type(activity, R.id.space_name, "lakeside");
        type(activity, R.id.email, email);
        type(activity, R.id.password, password);
        // A person takes longer than the form's 500 ms check to reach the button.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        click(activity, R.id.login_button);
        waitUntil("home list", () -> onTop(activity, FolderFragement.class) && row(activity, null) != null);
        return activity;
    }

    /** Taps the card of the named file in the top screen's list and waits for its details. */
    private void openFile(MainActivity activity, String name) {
        row(activity, name).findViewById(R.id.folder_card_layout).performClick();
        idle();
        waitUntil("details of " + name, () -> onTop(activity, FileDetails.class));
    }

    /** The list row showing this name (any row when name is null), or null. */
    private View row(MainActivity activity, String name) {
        RecyclerView list = view(activity, R.id.recycleview);
        if (list == null) {
            return null;
        }
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView label = row.findViewById(R.id.folder_name);
            if (name == null || (label != null && name.contentEquals(label.getText()))) {
                return row;
            }
        }
        return null;
    }

    private static void layOut(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 20000);
    }

    private static String describe(View v) {
        TextView t = v.findViewById(R.id.folder_name);
        return t == null ? v.toString() : t.getText().toString();
    }
}
