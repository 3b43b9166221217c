/*
 * Launches the main activity under Robolectric and checks that it opens on the intro headline. It
 * then taps the start button and checks that the login form's workspace, email and password fields
 * are all editable text fields.
 */
package com.brilanex.digibox;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.brilanex.digibox.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnIntroAndStartedOpensLogin() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main-looper work that was posted during setup, so the views it sets are in
        // place before they are read.
        shadowOf(getMainLooper()).idle();

        TextView headline = activity.findViewById(R.id.one_step_message);
        assertEquals(activity.getString(R.string.sharing_better), headline.getText().toString());

        activity.findViewById(R.id.started).performClick();
        // Runs the screen change that the click posts, so the login views exist before they are
        // looked up.
        shadowOf(getMainLooper()).idle();

        assertTrue(activity.findViewById(R.id.space_name) instanceof EditText);
        assertTrue(activity.findViewById(R.id.email) instanceof EditText);
        assertTrue(activity.findViewById(R.id.password) instanceof EditText);
    }
}
