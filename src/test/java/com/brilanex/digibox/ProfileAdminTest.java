package com.brilanex.digibox;

import static com.brilanex.digibox.AppTestSupport.*;
import static org.junit.Assert.*;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import java.time.Duration;

import com.brilanex.digibox.Activity.MainActivity;
import com.brilanex.digibox.Fragement.FolderFragement;
import com.brilanex.digibox.Fragement.ProfileFragement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import digibox.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileAdminTest {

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
    public void profileShowsStorageAndVersion() {
        MainActivity a = openProfile("admin@lakeside.test", "Admin@123");
        waitUntil("storage", () -> ((TextView) view(a, R.id.used_storage_by_user)).getText().length() > 0);
        System.out.println("STORAGE " + ((TextView) view(a, R.id.used_storage_by_user)).getText());
        System.out.println("VERSION " + ((TextView) view(a, R.id.tvAppVersion)).getText());
    }

    private MainActivity openProfile(String email, String password) {
        MainActivity a = launch();
        click(a, R.id.started);
        type(a, R.id.space_name, "lakeside");
        type(a, R.id.email, email);
        type(a, R.id.password, password);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        long t0 = System.currentTimeMillis();
        click(a, R.id.login_button);
        waitUntil("home", () -> onTop(a, FolderFragement.class));
        System.out.println("LOGIN ms " + (System.currentTimeMillis() - t0));
        click(a, R.id.profile_image);
        assertTrue(onTop(a, ProfileFragement.class));
        return a;
    }
}
