package com.brilanex.digibox;

import static com.brilanex.digibox.AppTestSupport.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.digibox.Activity.MainActivity;
import com.brilanex.digibox.Fragement.FolderFragement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import digibox.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class FilesActionsTest {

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
        MainActivity activity = logIn("admin@lakeside.test", "Admin@123");
        RecyclerView list = view(activity, R.id.recycleview);
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.folder_name);
            System.out.println("ROW " + t.getText());
        }
        System.out.println("BADGE " + ((View) view(activity, R.id.badge)).getVisibility());
        System.out.println("ANN " + ((TextView) view(activity, R.id.tvAnnouncement12)).getText());
        row(activity, "Budget 2024").findViewById(R.id.imgStar).performClick();
        idle();
        waitUntil("starred", () -> server.item("Budget 2024").getAsJsonArray("starred_by").size() == 1);
        row(activity, "Budget 2024").findViewById(R.id.option_menu).performClick();
        idle();
        Dialog sheet = latestDialog();
        System.out.println("SHEET " + sheet + " " + ((TextView) sheet.findViewById(R.id.add_starred_file_text)).getText()
                + " res " + sheet.findViewById(R.id.resource_layout).getVisibility());
    }

    private MainActivity logIn(String email, String password) {
        MainActivity activity = launch();
        click(activity, R.id.started);
        type(activity, R.id.space_name, "lakeside");
        type(activity, R.id.email, email);
        type(activity, R.id.password, password);
        // A person pauses after typing: the form's 500 ms check runs before the tap.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        click(activity, R.id.login_button);
        waitUntil("home list", () -> onTop(activity, FolderFragement.class) && row(activity, null) != null);
        return activity;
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
}
