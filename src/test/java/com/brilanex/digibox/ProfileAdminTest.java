/*
 * Drives the app through its screens with Robolectric as a person would, and checks the results
 * against a ReplacementServer that is started for each test. Every test logs in through home(),
 * moves between screens by tapping visible views, and waits with waitUntil for the server's
 * replies before it checks views, toasts, preferences, started intents or the server's log. The
 * static CommonUtils.dialog loader is shared by the app's screens and is reset in setUp. The
 * helpers at the end read list rows by forcing a RecyclerView to lay out, read chart entries, find
 * the dialog shown on top, and pick days in the calendar sheet.
 */
package com.brilanex.digibox;

import static android.os.Looper.getMainLooper;
import static com.brilanex.digibox.AppTestSupport.click;
import static com.brilanex.digibox.AppTestSupport.idle;
import static com.brilanex.digibox.AppTestSupport.latestDialog;
import static com.brilanex.digibox.AppTestSupport.launch;
import static com.brilanex.digibox.AppTestSupport.onTop;
import static com.brilanex.digibox.AppTestSupport.pref;
import static com.brilanex.digibox.AppTestSupport.showsText;
import static com.brilanex.digibox.AppTestSupport.startServer;
import static com.brilanex.digibox.AppTestSupport.top;
import static com.brilanex.digibox.AppTestSupport.type;
import static com.brilanex.digibox.AppTestSupport.turn;
import static com.brilanex.digibox.AppTestSupport.view;
import static com.brilanex.digibox.AppTestSupport.waitForReplies;
import static com.brilanex.digibox.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.applandeo.materialcalendarview.CalendarView;
import com.brilanex.digibox.Activity.MainActivity;
import com.brilanex.digibox.Fragement.AccountFragment;
import com.brilanex.digibox.Fragement.FolderFragement;
import com.brilanex.digibox.Fragement.FragmentOrganisation;
import com.brilanex.digibox.Fragement.ManageAnalytics;
import com.brilanex.digibox.Fragement.ManageProfileFragment;
import com.brilanex.digibox.Fragement.ManageTeamFragment;
import com.brilanex.digibox.Fragement.ManageTeamUsersFragment;
import com.brilanex.digibox.Fragement.OrganizationDepartmentInformationFragment;
import com.brilanex.digibox.Fragement.OrganizationFragement;
import com.brilanex.digibox.Fragement.OrganizationUsersInformation;
import com.brilanex.digibox.Fragement.ProfileFragement;
import com.brilanex.digibox.Fragement.SettingFragment;
import com.brilanex.digibox.Utils.CommonUtils;
import com.brilanex.digibox.Utils.ImageCaching;
import com.brilanex.digibox.Utils.ImageCrop;
import com.brilanex.digibox.Value.PrefKey;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import digibox.server.ReplacementServer;

/** Profile, account and admin screens, opened from the home screen's profile picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileAdminTest {

    /**
     * The admin account, which logs in with "Admin@123"; it sees the organisation row, the
     * dashboard and the subscription row.
     */
    private static final String ADMIN = "admin@lakeside.test";
    /**
     * A plain user, who logs in with "User@123"; the account and profile screens hide the
     * organisation, dashboard and subscription rows from this user.
     */
    private static final String BEN = "ben@lakeside.test";

    /**
     * A new instance for each test, started in setUp and stopped in tearDown.
     */
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, so the passwords, departments and users that one test
        // changes are not the starting data of the next.
        server = startServer();
        // The shared progress dialog would still belong to an earlier test's activity.
        CommonUtils.dialog = null;
    }

    @After
    public void tearDown() {
        // JUnit runs @After even when the test fails, so a failing test still stops its server.
        server.stop();
    }

    @Test
    public void profileShowsStorageUsedAndAppVersion() {
        MainActivity a = home(ADMIN, "Admin@123");
        openProfile(a);
        // The expected text is built from the stored sizes. If the three files took 100, 200 and
        // 300 bytes, the profile would show "600.0 Bytes of 5.0 GB used".
        long used = server.fileBytes("Budget 2024").length + server.fileBytes("Client brief").length
                + server.fileBytes("Site walkthrough").length;
        assertEquals(used + ".0 Bytes of 5.0 GB used", text(a, R.id.used_storage_by_user));
        assertEquals("Asha", text(a, R.id.name));
        assertEquals("Studio Manager", text(a, R.id.designation));
        assertEquals("App version - v2.6", text(a, R.id.tvAppVersion));
    }

    @Test
    public void accountMenuRowsOpenTheirScreens() {
        MainActivity a = home(ADMIN, "Admin@123");
        openProfile(a);
        tap(a, R.id.manage_account);
        assertTrue(onTop(a, AccountFragment.class));
        // The subscription row leaves the account screen on top: no other screen is pushed.
        tap(a, R.id.subscription_layout);
        assertTrue(onTop(a, AccountFragment.class));
        tap(a, R.id.setting_layout);
        assertTrue(onTop(a, SettingFragment.class));
        // Back from settings returns to the account menu, where the profile row is tapped next.
        click(a, R.id.back);
        tap(a, R.id.profile_layout);
        assertTrue(onTop(a, ManageProfileFragment.class));
        waitUntil("details", () -> text(a, R.id.firstname).equals("Asha"));
        // The manage-profile screen leaves through its own "previous" button, not R.id.back.
        click(a, R.id.previous);
        tap(a, R.id.dashboard_layout);
        assertTrue(onTop(a, ManageAnalytics.class));
        // Each screen's reply fills its views, so it is awaited before the screen is left.
        waitUntil("storage", () -> !text(a, R.id.utilize_storage).isEmpty());
        click(a, R.id.back);
        // The first back leaves the dashboard for the account menu, and the second returns to the
        // profile.
        click(a, R.id.back);
        assertTrue(onTop(a, ProfileFragement.class));
        tap(a, R.id.update_profile);
        // Robolectric's WebView shadow records the last URL passed to loadUrl, so the profile's
        // update view is expected to load the test server's address.
        assertEquals(server.url(), shadowOf((WebView) view(a, R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void aPlainUserSeesNoOrganisationDashboardOrSubscription() {
        MainActivity a = home(BEN, "User@123");
        openProfile(a);
        // isShown is false whenever the view, or any of its parents, is not visible; a hidden row
        // therefore fails this check even if the view exists.
        assertFalse(view(a, R.id.manage_organization).isShown());
        tap(a, R.id.manage_account);
        assertTrue(view(a, R.id.profile_layout).isShown());
        assertTrue(view(a, R.id.setting_layout).isShown());
        assertFalse(view(a, R.id.dashboard_layout).isShown());
        assertFalse(view(a, R.id.subscription_layout).isShown());
    }

    @Test
    public void helpCallAndFeedbackStartTheirIntents() {
        MainActivity a = home(ADMIN, "Admin@123");
        openProfile(a);
        tap(a, R.id.help_center_layout);
        // getNextStartedActivity takes the oldest intent not yet read, so the three calls return
        // the intents in the order the taps started them.
        Intent help = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("http://support.example/knowledge-center/", help.getDataString());
        tap(a, R.id.Contact_Support);
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+15550100", call.getDataString());
        tap(a, R.id.feedback);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The feedback row starts a chooser, and the mail intent itself is carried in the
        // chooser's EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"feedback@support.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail intent is a SEND whose selector holds "mailto:". This limits the choice to mail
        // apps, while the address and subject stay on the SEND intent.
        assertEquals("mailto:", mail.getSelector().getDataString());
    }

    @Test
    public void changesTheProfilePictureToTheCropAndDeletesIt() throws Exception {
        MainActivity a = home(ADMIN, "Admin@123");
        openProfile(a);
        // The picture is registered with the content resolver before the picker opens, so the app
        // can read it when the result arrives.
        Uri picked = galleryImage();
        tap(a, R.id.upload_new_profile);
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // The upload button starts a chooser for result, and the wrapped intent is a PICK.
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // This hands the picked Uri back as the picker's result, as if the person had chosen the
        // picture.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        // Once the pick is handled, the app starts ImageCrop for a result with the picked picture.
        IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ImageCrop.class.getName(), crop.intent.getComponent().getClassName());
        // Robolectric does not run the started activity by itself, so ImageCrop is built from the
        // same intent and its OK button is pressed directly.
        ImageCrop cropper = Robolectric.buildActivity(ImageCrop.class, crop.intent).setup().get();
        cropper.findViewById(R.id.ok).performClick();
        assertTrue(cropper.isFinishing());
        // The cropper's own result code and data are passed back to the home activity as the crop
        // result.
        shadowOf(a).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The stored picture address changes to a server path under /users/ only after the upload
        // reply has been handled.
        waitUntil("new picture", () -> pref(a, PrefKey.IMAGE_URL).contains("/users/"));
        assertEquals("Profile updated successfully", ShadowToast.getTextOfLatestToast());
        // The server serves the 400 x 400 centre square (green), not the picked 600 x 300 image.
        Bitmap served;
        // The image is fetched from the address stored in the preference, so this checks what the
        // server keeps and not what the app displays.
        try (InputStream in = new URL(pref(a, PrefKey.IMAGE_URL)).openStream()) {
            served = BitmapFactory.decodeStream(in);
        }
        assertEquals(400, served.getWidth());
        assertEquals(400, served.getHeight());
        // In the picked picture, green fills columns 150 to 450, a 300-pixel square. A green pixel
        // near both corners of the served 400 x 400 image shows that neither the red band nor the
        // blue band was kept.
        assertEquals(Color.GREEN, served.getPixel(5, 5));
        assertEquals(Color.GREEN, served.getPixel(394, 394));
        // Shown round, it is cut down until it takes 20 KB or less.
        assertTrue(CommonUtils.reduceImage(served, ImageCaching.Type.CIRCLE).getByteCount() <= 20 * 1024);

        tap(a, R.id.manage_account);
        tap(a, R.id.profile_layout);
        waitUntil("manage profile", () -> onTop(a, ManageProfileFragment.class) && text(a, R.id.firstname).equals("Asha"));
        tap(a, R.id.upload_new_profile);
        // The upload button on the manage-profile screen opens a dialog, and its delete entry
        // removes the picture.
        latestDialog().findViewById(R.id.deletepic).performClick();
        // The shared loader closes once the delete reply is handled, so the next step does not run
        // ahead of it.
        waitUntil("picture deleted", () -> !CommonUtils.dialog.isShowing());
        click(a, R.id.previous);
        tap(a, R.id.profile_layout);
        // Reopening the profile screen reloads the details, and the picture address is then stored
        // as empty.
        waitUntil("picture gone", () -> pref(a, PrefKey.IMAGE_URL).isEmpty());
    }

    @Test
    public void settingsSwitchOnTwoFactorAndChangeThePassword() {
        MainActivity a = home(ADMIN, "Admin@123");
        openProfile(a);
        tap(a, R.id.manage_account);
        tap(a, R.id.setting_layout);
        SwitchCompat twoFactor = view(a, R.id.btnToggle);
        // Two-factor starts off for the admin account.
        assertFalse(twoFactor.isChecked());
        twoFactor.performClick();
        // The setting is kept as the string "true" in a preferences file of its own, not in the
        // app's main preferences.
        waitUntil("two-factor saved", () -> "true".equals(a.getSharedPreferences("twoFactAuth", 0)
                .getString(PrefKey.TWOFACTORAUTH, "")));

        // This row opens the password section (llViewPassword), which holds the three fields and
        // the done button.
        tap(a, R.id.layout);
        type(a, R.id.OldPassword, "Wrong@123");
        type(a, R.id.NewPassword, "Harbour@2024");
        type(a, R.id.CNewPassword, "Harbour@2024");
        // As at login, a one-second pause after typing lets the screen's field check run before
        // done is tapped.
        pause();
        tap(a, R.id.iv_done);
        // A wrong old password is refused with a toast and the fields keep their text, so only the
        // old password is typed again.
        waitUntil("refused", () -> "Incorrect Old Password".equals(ShadowToast.getTextOfLatestToast()));
        type(a, R.id.OldPassword, "Admin@123");
        tap(a, R.id.iv_done);
        waitUntil("changed", () -> "Password changed successfully".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful change, the password section closes.
        assertFalse(view(a, R.id.llViewPassword).isShown());
        assertTrue(server.log().contains("password changed for " + ADMIN));
    }

    @Test
    public void manageProfileSavesTheEditedDetails() {
        MainActivity a = home(ADMIN, "Admin@123");
        openProfile(a);
        tap(a, R.id.manage_account);
        tap(a, R.id.profile_layout);
        waitUntil("details", () -> text(a, R.id.firstname).equals("Asha"));
        // The fields stay locked until the edit button (iv_done) is tapped, and iv_done1 then
        // saves them.
        assertFalse(view(a, R.id.city).isEnabled());
        tap(a, R.id.iv_done);
        assertTrue(view(a, R.id.city).isEnabled());
        type(a, R.id.lastname, "Rao-Mehta");
        type(a, R.id.city, "Mumbai");
        // The edit button leaves the email field locked; the app sends what the field holds.
        type(a, R.id.email, "asha@lakeside.test");
        tap(a, R.id.iv_done1);
        waitUntil("saved", () -> "Profile updated".equals(ShadowToast.getTextOfLatestToast()));
        // Once the save reply arrives, the fields are locked again.
        assertFalse(view(a, R.id.city).isEnabled());

        click(a, R.id.previous);
        tap(a, R.id.profile_layout);
        // The screen is opened afresh, so these values show what the server stored.
        waitUntil("details again", () -> text(a, R.id.city).equals("Mumbai"));
        assertEquals("Rao-Mehta", text(a, R.id.lastname));
        assertEquals("asha@lakeside.test", text(a, R.id.email));
        // The state was not edited, so it shows the value held for the account.
        assertEquals("Maharashtra", text(a, R.id.state));
    }

    @Test
    public void dashboardShowsStorageAndAssetChartsForEachTimeRange() throws Exception {
        MainActivity a = home(ADMIN, "Admin@123");
        openDashboard(a);
        // The dashboard counts storage for the whole space, so all six titles are summed, against
        // three on the profile.
        long used = 0;
        for (String title : new String[]{"Budget 2024", "Client brief", "Moodboard", "Old draft", "March ledger", "Site walkthrough"}) {
            used += server.fileBytes(title).length;
        }
        waitUntil("storage", () -> !text(a, R.id.utilize_storage).isEmpty());
        // The number and its unit are separate views, joined here with a space: a total of 1234
        // bytes reads "1234 bytes".
        assertEquals(used + " bytes", text(a, R.id.utilize_storage) + " " + text(a, R.id.utilize_storage_unit));
        assertEquals("50.00 gb", text(a, R.id.remaining_storage) + " " + text(a, R.id.remaining_storage_unit));

        tap(a, R.id.assets_layout);
        waitUntil("all time", () -> text(a, R.id.uploaded_vlaue).equals(" : 5"));
        // The shares come from the bar counts below: 3 docs, 1 image and 1 video make 5 assets, so
        // Doc is 3 / 5 = 60.0 and the others are 1 / 5 = 20.0 each.
        assertEquals("Doc 60.0, Image 20.0, Video 20.0", pie(a));
        tap(a, R.id.Graph);
        // Each query opens the loader and its reply closes it; a later reply would overwrite the next.
        waitUntil("bars", () -> !CommonUtils.dialog.isShowing() && !bars(a).isEmpty());
        assertEquals("doc 3, image 1, video 1", bars(a));

        chooseTime(a, R.id.Week_layout);
        waitUntil("week", () -> text(a, R.id.uploaded_vlaue).equals(" : 0"));
        // A range with no uploads leaves the bar chart with no entries, and bars() then gives an
        // empty string.
        assertEquals("", bars(a));
        assertEquals("Week", text(a, R.id.time_filter_text));
        chooseTime(a, R.id.month_layout);
        // The loader must be closed before the next step, or this query's reply could land after
        // the next one.
        waitUntil("month", () -> !CommonUtils.dialog.isShowing() && text(a, R.id.time_filter_text).equals("Month"));
        assertEquals(" : 0", text(a, R.id.uploaded_vlaue));

        chooseTime(a, R.id.date_range_layout);
        // Without dates ✓ sends nothing and leaves no loader; a chart switch is told to choose them.
        clickInDialog(R.id.check);
        assertFalse(CommonUtils.dialog.isShowing());
        tap(a, R.id.pie);
        waitUntil("no dates", () -> !CommonUtils.dialog.isShowing() && "Choose a start and an end date".equals(ShadowToast.getTextOfLatestToast()));
        tap(a, R.id.Graph);
        waitUntil("no dates again", () -> !CommonUtils.dialog.isShowing());
        clickInDialog(R.id.from_calendar);
        // Each calendar button opens its own calendar sheet on top of the range sheet, and picking
        // a day fills that end of the range.
        pickDay(2024, Calendar.MAY, 5);
        clickInDialog(R.id.to_calendar);
        pickDay(2024, Calendar.MAY, 6);
        // The chosen range is shown as dd-MM-yyyy, with the start first.
        assertEquals("05-05-2024 to 06-05-2024", text(a, R.id.range_text));
        clickInDialog(R.id.check);
        waitUntil("range", () -> text(a, R.id.uploaded_vlaue).equals(" : 2"));
        assertEquals("doc 2", bars(a));
        tap(a, R.id.pie);
        // Both uploads in the range are documents, so the single Doc slice holds 2 / 2 = 100.0.
        waitUntil("pie", () -> !CommonUtils.dialog.isShowing() && pie(a).equals("Doc 100.0"));
    }

    @Test
    public void organisationCountsByDesignationAndDepartmentWithTheirDetails() throws Exception {
        MainActivity a = home(ADMIN, "Admin@123");
        openDashboard(a);
        tap(a, R.id.organization_layout);
        assertTrue(onTop(a, OrganizationFragement.class));
        waitUntil("designations", () -> row(a, "Studio Manager") != null);
        // The three designation counts, 3 + 1 + 1, add up to the dashboard's all-time total of 5.
        assertEquals("3 Assets uploaded", textIn(row(a, "Studio Manager"), R.id.assetCount));
        assertEquals("1 Assets uploaded", textIn(row(a, "Designer"), R.id.assetCount));
        assertEquals("1 Assets uploaded", textIn(row(a, "Accountant"), R.id.assetCount));
        tapRow(a, "Designer");
        // The screen turns on the designation's details: they come back.
        MainActivity b = turn();
        assertTrue(onTop(b, OrganizationUsersInformation.class));
        waitUntil("designers", () -> row(b, "Ben Okafor") != null);
        assertEquals("1", text(b, R.id.designation_head_count));
        assertEquals("1", textIn(row(b, "Ben Okafor"), R.id.user_asset_count));
        // The designation's one asset is an image, so it fills the whole pie.
        assertEquals("Image 100.0", pie(b));
        // Back returns to the grouped counts, where the time filter and the grouping switch are
        // found.
        click(b, R.id.back);

        // Without dates ✓ sends nothing and leaves no loader; a grouping switch is told to choose them.
        chooseTime(b, R.id.date_range_layout);
        clickInDialog(R.id.check);
        assertFalse(CommonUtils.dialog.isShowing());
        tap(b, R.id.department_wise);
        waitUntil("no dates", () -> !CommonUtils.dialog.isShowing() && "Choose a start and an end date".equals(ShadowToast.getTextOfLatestToast()));
        // Choosing all time again sends the department query that the missing dates held back.
        chooseTime(b, R.id.all_time_layout);
        waitUntil("departments", () -> row(b, "Marketing") != null);
        assertEquals("3 Assets uploaded", textIn(row(b, "Management"), R.id.assetCount));
        assertEquals("0 Assets uploaded", textIn(row(b, "Marketing"), R.id.assetCount));
        tapRow(b, "Management");
        // The screen turns on the department's details: they come back.
        MainActivity c = turn();
        assertTrue(onTop(c, OrganizationDepartmentInformationFragment.class));
        waitUntil("department", () -> row(c, "Asha Rao") != null);
        assertEquals("1", textIn(row(c, "Studio Manager"), R.id.user_asset_count));
        assertEquals("3", textIn(row(c, "Asha Rao"), R.id.user_asset_count));
        // The department's 3 assets are split 2 to 1. The pie gives 2 / 3 as 66.67 and 1 / 3 as
        // 33.33, both rounded to two places.
        assertEquals("Doc 66.67, Video 33.33", pie(c));
        click(c, R.id.back);

        chooseTime(c, R.id.date_range_layout);
        clickInDialog(R.id.from_calendar);
        pickDay(2024, Calendar.MAY, 7);
        clickInDialog(R.id.to_calendar);
        pickDay(2024, Calendar.MAY, 8);
        clickInDialog(R.id.check);
        // The range covers other uploads than the earlier dashboard range: Management has none,
        // while Design and Finance have one each.
        waitUntil("range", () -> textIn(row(c, "Management"), R.id.assetCount).equals("0 Assets uploaded"));
        assertEquals("1 Assets uploaded", textIn(row(c, "Design"), R.id.assetCount));
        assertEquals("1 Assets uploaded", textIn(row(c, "Finance"), R.id.assetCount));
    }

    @Test
    public void organisationMenuOpensTheTeamAndTheResources() {
        MainActivity a = home(ADMIN, "Admin@123");
        openProfile(a);
        tap(a, R.id.manage_organization);
        assertTrue(onTop(a, FragmentOrganisation.class));
        tap(a, R.id.teamLayout);
        assertTrue(onTop(a, ManageTeamFragment.class));
        // The counts are filled by a reply, so the text is awaited before it is read.
        waitUntil("counts", () -> text(a, R.id.asset_count_department).equals("4 departments added"));
        assertEquals("3 users added", text(a, R.id.asset_count_users));
        click(a, R.id.back);
        tap(a, R.id.resourceLayout);
        assertTrue(onTop(a, FolderFragement.class));
        waitUntil("resources", () -> row(a, "Brand kit") != null);
        // The resources list shows "Brand kit", and "Projects" must not be among its rows.
        assertNull(row(a, "Projects"));
    }

    @Test
    public void departmentsListSearchAddEditAndDelete() {
        MainActivity a = openTeam();
        tap(a, R.id.department);
        // The list is expected in alphabetical order.
        waitUntil("departments", () -> names(a).equals("Design, Finance, Management, Marketing"));
        type(a, R.id.search, "fin");
        // The search text "fin" finds "Finance", so the match ignores case.
        waitUntil("search", () -> names(a).equals("Finance"));
        pause();
        tap(a, R.id.clearText);
        waitUntil("all again", () -> names(a).equals("Design, Finance, Management, Marketing"));

        tap(a, R.id.addDepartment);
        // "design" is refused because "Design" exists, so the duplicate check also ignores case.
        type(a, R.id.departmentName, "design");
        pause();
        tap(a, R.id.submit);
        waitUntil("refused", () -> view(a, R.id.exist).isShown());
        type(a, R.id.departmentName, "Sales");
        pause();
        tap(a, R.id.submit);
        waitUntil("added", () -> names(a).equals("Design, Finance, Management, Marketing, Sales"));
        assertEquals("Sales added successfully", ShadowToast.getTextOfLatestToast());

        // Each row has its own edit and delete buttons, reached through the row's view.
        tapIn(row(a, "Sales"), R.id.edit_button);
        // The screen turns on the edit screen: it comes back with the department.
        MainActivity b = turn();
        assertEquals("Edit department", text(b, R.id.headName));
        assertEquals("Sales", text(b, R.id.departmentName));
        type(b, R.id.departmentName, "Sales and Support");
        pause();
        tap(b, R.id.submit);
        waitUntil("renamed", () -> names(b).equals("Design, Finance, Management, Marketing, Sales and Support"));

        tapIn(row(b, "Marketing"), R.id.delete_button);
        assertEquals("Deleting Marketing will remove this department permanently. Do you want to continue?",
                ((TextView) shownDialog().findViewById(R.id.message)).getText().toString());
        clickInDialog(R.id.delete);
        waitUntil("deleted", () -> names(b).equals("Design, Finance, Management, Sales and Support"));
        assertEquals("Marketing deleted successfully", ShadowToast.getTextOfLatestToast());
        click(b, R.id.back);
        // The count is back to 4: the four starting departments, plus Sales, minus Marketing.
        waitUntil("count", () -> text(b, R.id.asset_count_department).equals("4 departments added"));

        // Cancel right after saving: the reply finds the screen closed, and the department is added.
        tap(b, R.id.department);
        waitUntil("departments", () -> names(b).equals("Design, Finance, Management, Sales and Support"));
        tap(b, R.id.addDepartment);
        type(b, R.id.departmentName, "Legal");
        pause();
        // performClick is used here instead of tap, which also waits, so cancel is pressed while
        // the save reply is still on its way.
        view(b, R.id.submit).performClick();
        tap(b, R.id.cancel);
        // The save reply is handled only after the add screen has closed.
        waitForReplies();
        click(b, R.id.back);
        // The count is now 5, so Legal was stored even though its screen was gone when the reply
        // came back.
        waitUntil("count", () -> text(b, R.id.asset_count_department).equals("5 departments added"));
    }

    @Test
    public void usersListSearchAddEditAndDelete() throws Exception {
        MainActivity a = openTeam();
        tap(a, R.id.users_name);
        waitUntil("users", () -> names(a).equals("Asha Rao, Ben Okafor, Chitra Nair"));
        type(a, R.id.search, "chi");
        waitUntil("search", () -> names(a).equals("Chitra Nair"));
        pause();
        tap(a, R.id.clearText);
        waitUntil("all again", () -> names(a).equals("Asha Rao, Ben Okafor, Chitra Nair"));

        tap(a, R.id.addUsers);
        assertEquals("Create new user", text(a, R.id.header));
        type(a, R.id.name, "Dev Patel");
        // Chitra's address is already in use, so the first submit is refused with the "exist"
        // message.
        type(a, R.id.email, "chitra@lakeside.test");
        type(a, R.id.mobile, "9800000004");
        type(a, R.id.password, "Welcome@123");
        type(a, R.id.designation, "Analyst");
        type(a, R.id.storage_amount, "2");
        choose(a, R.id.role_layout, "User");
        choose(a, R.id.department_layout, "Finance");
        choose(a, R.id.size_layout, "GB");
        // The end date is always a week after the day the test runs, so it is in the future on any
        // run date.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 7);
        tap(a, R.id.date_layout);
        pickDay(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
        // Locale.US keeps the digits ASCII, to match the app's yyyy-MM-dd text.
        String endDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(end.getTime());
        assertEquals(endDate, text(a, R.id.date_text));
        pause();
        tap(a, R.id.submit);
        waitUntil("refused", () -> view(a, R.id.exist).isShown());
        type(a, R.id.email, "dev@lakeside.test");
        pause();
        tap(a, R.id.submit);
        waitUntil("added", () -> names(a).equals("Asha Rao, Ben Okafor, Chitra Nair, Dev Patel"));
        assertEquals("Dev Patel added successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(server.log().contains("user dev@lakeside.test added to lakeside by " + ADMIN));

        // The current adapter is saved, so that a new adapter instance can later show that the
        // list was reloaded after the edit.
        Object shown = ((RecyclerView) view(a, R.id.recycleview)).getAdapter();
        tapIn(row(a, "Dev Patel"), R.id.edit_button);
        waitUntil("user details", () -> text(a, R.id.department_Text).equals("Finance"));
        assertEquals("Edit user", text(a, R.id.header));
        assertEquals("dev@lakeside.test", text(a, R.id.email));
        // On the edit screen the email field is locked, and the stored address is shown.
        assertFalse(view(a, R.id.email).isEnabled());
        assertEquals("User", text(a, R.id.role_text));
        // The amount and the unit come back as entered: 2 in GB, shown as "2.0 GB".
        assertEquals("2.0 GB", text(a, R.id.storage_amount) + " " + text(a, R.id.file_size));
        assertEquals(endDate, text(a, R.id.date_text));
        type(a, R.id.designation, "Lead Analyst");
        pause();
        tap(a, R.id.submit);
        waitUntil("updated", () -> "User updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil("list reloaded", () -> onTop(a, ManageTeamUsersFragment.class)
                && ((RecyclerView) view(a, R.id.recycleview)).getAdapter() != shown);
        // The screen turns on the edit screen before its lists arrive: it comes back with the
        // user's details, and the lists come to the screen that went without harm.
        MainActivity b;
        synchronized (server) {
            tapIn(row(a, "Dev Patel"), R.id.edit_button);
            b = turn();
        }
        waitUntil("user details", () -> text(b, R.id.designation).equals("Lead Analyst")
                && text(b, R.id.department_Text).equals("Finance"));
        click(b, R.id.cancel);

        // Ben is not the last row: the row's own user is deleted.
        waitUntil("list", () -> onTop(b, ManageTeamUsersFragment.class));
        tapIn(row(b, "Ben Okafor"), R.id.delete_button);
        assertEquals("Deleting Ben Okafor will remove this user permanently. Do you want to continue?",
                ((TextView) shownDialog().findViewById(R.id.message)).getText().toString());
        clickInDialog(R.id.delete);
        waitUntil("deleted", () -> names(b).equals("Asha Rao, Chitra Nair, Dev Patel"));
        // The toast names only the user's first name.
        assertEquals("Ben deleted successfully", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers

    /** Logs in from the intro as a person would and waits for the home screen. */
    private MainActivity home(String email, String password) {
        // launch() opens the app on its intro screen, and "started" leads on to the login form.
        MainActivity a = launch();
        click(a, R.id.started);
        // Every test logs in to the "lakeside" space.
        type(a, R.id.space_name, "lakeside");
        type(a, R.id.email, email);
        type(a, R.id.password, password);
        // A pause after typing, as a person makes, lets the login screen's field check run.
        pause();
        click(a, R.id.login_button);
        // The folder screen is the home screen reached after a successful login.
        waitUntil("home", () -> onTop(a, FolderFragement.class));
        return a;
    }

    /** Taps the home screen's profile picture and waits for the storage figures. */
    private void openProfile(MainActivity a) {
        // The profile picture is on the home screen, so openProfile needs a logged-in activity.
        tap(a, R.id.profile_image);
        assertTrue(onTop(a, ProfileFragement.class));
        // The storage text is filled by a reply; waiting for it keeps the next tap from leaving
        // before the reply is handled.
        waitUntil("storage", () -> !text(a, R.id.used_storage_by_user).isEmpty());
    }

    /** Clicks a view of the top screen that a person can see. */
    private static void tap(MainActivity a, int id) {
        // The failure message names the view by its resource entry name, not by its number.
        assertTrue("not shown: " + a.getResources().getResourceEntryName(id), view(a, id).isShown());
        click(a, id);
    }

    private static String text(MainActivity a, int id) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) view(a, id)).getText().toString();
    }

    private static void pause() {
        // Moves the main looper's clock on by one second and runs every task that falls due in
        // that time, including delayed ones.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Profile, Account, Dashboard. */
    private void openDashboard(MainActivity a) {
        openProfile(a);
        tap(a, R.id.manage_account);
        tap(a, R.id.dashboard_layout);
        assertTrue(onTop(a, ManageAnalytics.class));
    }

    /** Opens the time filter sheet and picks a row. */
    private static void chooseTime(MainActivity a, int row) {
        // The time filter sheet lists the all-time, week, month and date-range rows that
        // chooseTime picks from.
        tap(a, R.id.time_filter);
        clickInDialog(row);
    }

    private static void clickInDialog(int id) {
        View v = shownDialog().findViewById(id);
        // The message gives the numeric id, since no resources are at hand here.
        assertTrue("not in the dialog: " + id, v != null);
        v.performClick();
        // Idling after the click runs the work the click posted before the caller goes on.
        idle();
    }

    /** The dialog or sheet a person sees on top. */
    private static Dialog shownDialog() {
        // Robolectric keeps the dialogs that have been shown, including closed ones, so only one
        // that is still showing counts.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searching from the end finds the latest dialog that is still showing, which is the one
        // on top.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        throw new AssertionError("no dialog shown");
    }

    /** The pie's slices as "label value", in the chart's order. */
    private static String pie(MainActivity a) {
        // Before the first reply the chart has no data, and the method then returns an empty
        // string.
        PieData data = ((PieChart) view(a, R.id.pieChart)).getData();
        List<String> out = new ArrayList<>();
        if (data != null) {
            for (PieEntry e : data.getDataSet().getEntries()) {
                out.add(e.getLabel() + " " + e.getValue());
            }
        }
        // Sorting the strings makes the result independent of slice order: "Video 20.0", "Doc
        // 60.0" become "Doc 60.0, Video 20.0".
        Collections.sort(out);
        return String.join(", ", out);
    }

    /** The bars as "x-axis label count". */
    private static String bars(MainActivity a) {
        BarChart chart = view(a, R.id.barchart);
        List<String> out = new ArrayList<>();
        if (chart.getData() != null) {
            for (BarEntry e : chart.getData().getDataSet().getEntries()) {
                // The x value is turned into its label by the chart's x-axis formatter, and the
                // count is cut to a whole number.
                out.add(chart.getXAxis().getFormattedLabel(e.getX())
                        + " " + (int) e.getY());
            }
        }
        return String.join(", ", out);
    }

    /** Profile, Organisation, Team. */
    private MainActivity openTeam() {
        // openTeam always logs in as the admin, since only the admin sees the organisation row.
        MainActivity a = home(ADMIN, "Admin@123");
        openProfile(a);
        tap(a, R.id.manage_organization);
        tap(a, R.id.teamLayout);
        return a;
    }

    /** Opens a selector row's sheet and taps the choice. */
    private static void choose(MainActivity a, int selector, String choice) {
        tap(a, selector);
        // The sheet's choices may arrive after it opens, so the option is awaited before it is
        // clicked.
        waitUntil(choice, () -> option(choice) != null);
        option(choice).performClick();
        idle();
    }

    private static TextView option(String text) {
        // Looks through the whole window of the top dialog for a TextView whose text matches
        // exactly, and returns null if none does.
        return views(shownDialog().getWindow().getDecorView(), TextView.class).stream()
                .filter(t -> t.getText().toString().equals(text)).findFirst().orElse(null);
    }

    /** The names shown in the top screen's list (R.id.name of each row), in order. */
    private static String names(MainActivity a) {
        List<String> out = new ArrayList<>();
        RecyclerView list = top(a).getView().findViewById(R.id.recycleview);
        // If the top screen has no list, the result is an empty string, so waitUntil can keep
        // polling.
        for (View row : list == null ? new ArrayList<View>() : rows(list)) {
            out.add(textIn(row, R.id.name));
        }
        return String.join(", ", out);
    }

    /** The innermost list row on the top screen that shows the text, or null. */
    private static View row(MainActivity a, String text) {
        List<View> rows = new ArrayList<>();
        // Rows are collected depth first, so the rows of a nested list come after the row that
        // holds them.
        collectRows(top(a).getView(), rows);
        // Searching from the end therefore finds the deepest matching row before any outer row
        // that also contains the text.
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (showsText(rows.get(i), text)) {
                return rows.get(i);
            }
        }
        return null;
    }

    private static void collectRows(View v, List<View> out) {
        // The list's own rows are added first; the recursion below then visits the same children,
        // and adds them again only if they hold lists of their own.
        if (v instanceof RecyclerView) {
            out.addAll(rows((RecyclerView) v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectRows(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The rows of a list, laid out tall enough for all of them. */
    private static List<View> rows(RecyclerView list) {
        // A RecyclerView only has child views for rows it has laid out, so it is measured and laid
        // out at 1080 x 8000 pixels first to make room for every row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(list.getChildAt(i));
        }
        return out;
    }

    /** Taps the first view that listens for clicks in the row showing the text. */
    private static void tapRow(MainActivity a, String text) {
        View row = row(a, text);
        // views() includes the row itself, so the row is clicked when it listens for clicks
        // itself.
        List<View> all = views(row, View.class);
        // Throws AssertionError when no view in the row has a click listener.
        all.stream().filter(View::hasOnClickListeners).findFirst().orElseThrow(AssertionError::new).performClick();
        idle();
    }

    private static void tapIn(View row, int id) {
        row.findViewById(id).performClick();
        idle();
    }

    private static String textIn(View row, int id) {
        // A missing row reads as "", so waitUntil conditions can poll before the row appears.
        return row == null ? "" : ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Picks a day in the calendar sheet on top, turning to its month first as a person swipes. */
    private static void pickDay(int year, int month, int day) throws Exception {
        CalendarView calendar = shownDialog().findViewById(R.id.calendar);
        Calendar date = Calendar.getInstance();
        // clear() drops the current time of day, so the built Date compares equal to the
        // calendar's day items.
        date.clear();
        date.set(year, month, day);
        // setDate turns the calendar to the chosen month. Neighbouring month pages can also be
        // present, so each page is checked below.
        calendar.setDate(date);
        idle();
        for (GridView page : views(calendar, GridView.class)) {
            Calendar middle = Calendar.getInstance();
            // Item 20 is in the grid's third row. Even when the first row holds six days of the
            // month before, item 20 is the 15th of the page's own month.
            middle.setTime((Date) page.getAdapter().getItem(20));
            if (middle.get(Calendar.MONTH) != month || middle.get(Calendar.YEAR) != year) {
                continue;
            }
            for (int i = 0; i < page.getAdapter().getCount(); i++) {
                if (date.getTime().equals(page.getAdapter().getItem(i))) {
                    // The click goes through the page's item click, as a tap on that day would.
                    page.performItemClick(page.getAdapter().getView(i, null, page), i, i);
                    idle();
                    return;
                }
            }
        }
        // Reached when no page shows the month, or when the month's page does not hold the day.
        throw new AssertionError("day not shown");
    }

    /** Views of a type below root, in order. */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        // The root comes before its children, so the list is in depth-first order.
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    /** A 600 x 300 picture in the gallery: red left, green centre square, blue right. */
    private Uri galleryImage() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        // The bands run red over columns 0 to 150, green over 150 to 450, and blue over 450 to
        // 600.
        int[] edges = {0, 150, 450, 600};
        for (int i = 0; i < 3; i++) {
            paint.setColor(colors[i]);
            canvas.drawRect(edges[i], 0, edges[i + 1], 300, paint);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the colours survive exactly for the pixel checks after upload.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        byte[] png = out.toByteArray();
        Uri uri = Uri.parse("content://gallery.test/images/1");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png));
        return uri;
    }
}
