/*
 * Robolectric tests that drive the app's screens the way a person would, against a replacement
 * server started for each test, and then check both what the screens show and what the server
 * stored. Each test logs in through the start form, acts on rows of the top fragment's
 * RecyclerView through option sheets, checkboxes and the menu sheet, and uses waitUntil to poll
 * until the server records and the list agree. The helpers fall into two groups: steps a person
 * takes (logging in, opening sheets, confirming, choosing from a popup) and readers of the screens
 * and the server (rows, icons, flags, id lists, download log entries). One test replaces the
 * server field with a server built from an edited seed, and tearDown stops whichever server the
 * field holds at the end.
 */
package com.brilanex.digibox;

import static android.os.Looper.getMainLooper;
import static com.brilanex.digibox.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.digibox.Activity.MainActivity;
import com.brilanex.digibox.Fragement.AnnouncementFragment;
import com.brilanex.digibox.Fragement.AssignUserFragement;
import com.brilanex.digibox.Fragement.FolderFragement;
import com.brilanex.digibox.Fragement.MoveFolderFragement;
import com.brilanex.digibox.Fragement.NotificationFragment;
import com.brilanex.digibox.Fragement.SearchFragement;
import com.brilanex.digibox.Fragement.SubFolderFragement;
import com.brilanex.digibox.Utils.APICallback;
import com.brilanex.digibox.Utils.ApiUtils;
import com.brilanex.digibox.Utils.CommonUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import digibox.server.ReplacementServer;
import retrofit2.Response;

/** Files and folders, second half: star, resources, delete, recycle bin, access, move, download, news. */
@RunWith(RobolectricTestRunner.class)
public class FilesActionsTest {

    /**
     * The server for the current test. It is set in setUp and reassigned in
     * resourcesAreOfferedOnlyInTheSmbsPackage, so tearDown stops the server that is actually in
     * use.
     */
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        // The shared progress dialog belongs to an earlier test's activity.
        CommonUtils.dialog = null;
        // A server is started before each test and stopped after it, so each test talks to its own
        // server instance.
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void starsWithTheCardStarAndUnstarsFromTheSheet() {
        MainActivity activity = logIn("admin@lakeside.test", "Admin@123");
        row(activity, "Budget 2024").findViewById(R.id.imgStar).performClick();
        // Polls until the row's star shows the filled drawable. starIcon returns 0 while the row
        // is missing, which keeps the wait polling instead of throwing. The server is then
        // expected to list id 1 in the item's starred_by array.
        waitUntil("star shown", () -> starIcon(activity, "Budget 2024") == R.drawable.ic_star_fill_new);
        assertTrue(starredBy("Budget 2024").contains(1));

        Dialog sheet = options(activity, "Budget 2024");
        // The sheet labels its star row by the item's current state. Once the file is starred, the
        // same row offers removal, and tapping starred_layout must leave starred_by empty.
        assertEquals("Remove from starred", text(sheet, R.id.add_starred_file_text));
        tap(sheet, R.id.starred_layout);
        waitUntil("star cleared", () -> starIcon(activity, "Budget 2024") == R.drawable.ic_rating_un_fill_new);
        assertTrue(starredBy("Budget 2024").isEmpty());
    }

    @Test
    public void addsToResourcesAndRemovesFromThere() {
        MainActivity activity = logIn("admin@lakeside.test", "Admin@123");
        Dialog sheet = options(activity, "Budget 2024");
        // Under the default seed the resource row is visible. The package test below shows it as
        // GONE once the seed's package_type_id changes.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.resource_layout).getVisibility());
        assertEquals("Add to resources", text(sheet, R.id.resource_text));
        tap(sheet, R.id.resource_layout);
        // flag reads is_resource as an int: 1 after adding, 0 after removing.
        waitUntil("added to resources", () -> flag("Budget 2024", "is_resource") == 1);

        section(activity, R.id.resource, "Resources");
        // Resources lists the newly added file next to the seeded Brand kit. After removal only
        // the file may vanish, so the wait below also requires Brand kit to remain.
        waitUntil("resources listed", () -> row(activity, "Budget 2024") != null && row(activity, "Brand kit") != null);
        sheet = options(activity, "Budget 2024");
        assertEquals("Remove from resources", text(sheet, R.id.resource_text));
        tap(sheet, R.id.resource_layout);
        waitUntil("removed from resources", () -> flag("Budget 2024", "is_resource") == 0 && row(activity, "Budget 2024") == null
                && row(activity, "Brand kit") != null);
    }

    @Test
    public void deletesOwnFileAndFolderToTheRecycleBin() {
        MainActivity activity = logIn("admin@lakeside.test", "Admin@123");
        // Files use delete_layout and folders use folder_delete_layout. Both open a confirmation
        // that confirm() accepts before anything is sent.
        tap(options(activity, "Budget 2024"), R.id.delete_layout);
        confirm();
        waitUntil("file binned", () -> flag("Budget 2024", "is_recycle_bin") == 1 && row(activity, "Budget 2024") == null
                && row(activity, "Brand kit") != null);

        tap(options(activity, "Brand kit"), R.id.folder_delete_layout);
        confirm();
        waitUntil("folder binned", () -> flag("Brand kit", "is_recycle_bin") == 1 && row(activity, "Brand kit") == null);
        // Binning Brand kit must leave its sibling folder Projects out of the bin.
        assertEquals(0, flag("Projects", "is_recycle_bin"));
    }

    @Test
    public void selectsSeveralToAssignThenAllToDelete() {
        MainActivity activity = logIn("admin@lakeside.test", "Admin@123");
        // Two checkbox clicks select two rows. idle() lets the selection bar update before its
        // visibility is checked.
        row(activity, "Budget 2024").findViewById(R.id.checkBox).performClick();
        row(activity, "Brand kit").findViewById(R.id.checkBox).performClick();
        idle();
        assertEquals(View.VISIBLE, ((View) view(activity, R.id.imgAssignAll)).getVisibility());
        click(activity, R.id.imgAssignAll);
        // The screen turns on the assign screen: it comes back with the picked items.
        MainActivity turned = turn();
        assertTrue(onTop(turned, AssignUserFragement.class));
        type(turned, R.id.email_text, "chitra@lakeside.test");
        click(turned, R.id.assign_users_button);
        waitUntil("access given", () -> "Access given".equals(ShadowToast.getTextOfLatestToast()));
        // The typed account is expected to be id 3. Projects was not selected, so it must not gain
        // that id.
        assertTrue(assignedTo("Budget 2024").contains(3) && assignedTo("Brand kit").contains(3));
        assertFalse(assignedTo("Projects").contains(3));

        click(turned, R.id.back_button);
        waitUntil("home again", () -> onTop(turned, FolderFragement.class) && row(turned, "Projects") != null);
        // llSelectAll selects every row shown, so the confirmed delete bins all three home items.
        // A flag sum of 3 means each item is 1, and row(turned, null) == null means the list has
        // no rows left.
        click(turned, R.id.llSelectAll);
        assertEquals(View.VISIBLE, ((View) view(turned, R.id.iv_delete)).getVisibility());
        click(turned, R.id.iv_delete);
        confirm();
        waitUntil("all binned", () -> flag("Projects", "is_recycle_bin") + flag("Brand kit", "is_recycle_bin")
                + flag("Budget 2024", "is_recycle_bin") == 3 && row(turned, null) == null);
    }

    @Test
    public void restoresOneAndDeletesOnePermanentlyInTheRecycleBin() {
        // The second account bins its own item, Moodboard, so that the bin holds both it and the
        // seeded Old draft.
        MainActivity activity = logIn("ben@lakeside.test", "User@123");
        tap(options(activity, "Moodboard"), R.id.delete_layout);
        confirm();
        waitUntil("binned", () -> flag("Moodboard", "is_recycle_bin") == 1);

        section(activity, R.id.recyclebin, "Recycle bin");
        waitUntil("bin listed", () -> row(activity, "Old draft") != null && row(activity, "Moodboard") != null);
        tap(options(activity, "Old draft"), R.id.restore_layout);
        confirm();
        // A restored item leaves the bin list while the other bin entries stay listed.
        waitUntil("restored", () -> flag("Old draft", "is_recycle_bin") == 0 && row(activity, "Old draft") == null
                && row(activity, "Moodboard") != null);

        tap(options(activity, "Moodboard"), R.id.delete_permenantly_layout);
        confirm();
        // Permanent deletion removes the record itself, so server.item returns null rather than an
        // item flagged 1.
        waitUntil("deleted for good", () -> server.item("Moodboard") == null && row(activity, "Moodboard") == null);
    }

    @Test
    public void restoresAndDeletesManyInTheRecycleBin() {
        MainActivity activity = logIn("admin@lakeside.test", "Admin@123");
        click(activity, R.id.llSelectAll);
        click(activity, R.id.iv_delete);
        confirm();
        waitUntil("all binned", () -> flag("Budget 2024", "is_recycle_bin") == 1 && row(activity, null) == null);
        section(activity, R.id.recyclebin, "Recycle bin");
        waitUntil("bin listed", () -> row(activity, "Projects") != null);

        // One checked card offers the bin's own actions, not Delete and Assign.
        row(activity, "Projects").findViewById(R.id.checkBox).performClick();
        idle();
        assertBinActions(activity);
        // Only Projects is checked. Deleting it permanently also removes Client brief, which the
        // next assertion expects to be gone from the server.
        click(activity, R.id.permanentdeleteall);
        confirm();
        waitUntil("deleted for good", () -> server.item("Projects") == null && row(activity, "Projects") == null);
        assertNull(server.item("Client brief"));

        // The same in the list layout, then Select all and Restore.
        click(activity, R.id.card_view);
        // A file_Name view inside the row is what marks the list layout as active. Grid rows are
        // matched through folder_name.
        waitUntil("list layout", () -> row(activity, "Brand kit") != null && row(activity, "Brand kit").findViewById(R.id.file_Name) != null);
        row(activity, "Brand kit").findViewById(R.id.checkBox).performClick();
        idle();
        assertBinActions(activity);
        // The second click unchecks Brand kit, so Select all starts from an empty selection. The
        // bin actions must appear both for a single check and for Select all.
        row(activity, "Brand kit").findViewById(R.id.checkBox).performClick();
        idle();
        click(activity, R.id.llSelectAll);
        assertBinActions(activity);
        click(activity, R.id.iv_retoreall);
        confirm();
        // A sum of 0 means both files were restored, and no rows remain in the bin list.
        waitUntil("restored", () -> flag("Brand kit", "is_recycle_bin") + flag("Budget 2024", "is_recycle_bin") == 0
                && row(activity, null) == null);
    }

    @Test
    public void givesAndRemovesAccessToOneFile() {
        MainActivity activity = logIn("admin@lakeside.test", "Admin@123");
        tap(options(activity, "Budget 2024"), R.id.file_assign_user_Layout);
        // The assign screen first loads the item's current access, so the wait needs the existing
        // assignee's row before typing.
        waitUntil("current access", () -> onTop(activity, AssignUserFragement.class) && showsText(top(activity).getView(), "ben@lakeside.test"));

        type(activity, R.id.email_text, "chitra@lakeside.test");
        click(activity, R.id.assign_users_button);
        waitUntil("access given", () -> showsText(top(activity).getView(), "chitra@lakeside.test")
                && ((TextView) view(activity, R.id.email_text)).getText().length() == 0);
        // List equality is order-sensitive. The new id 3 must follow the existing 2.
        assertEquals(List.of(2, 3), assignedTo("Budget 2024"));
        // Clearing the field reloads the list once more; a person sees that reply before going on.
        waitForReplies();

        View chitra = userRow(activity, "chitra@lakeside.test");
        chitra.findViewById(R.id.delete_image).performClick();
        idle();
        // Chooses the first entry of the delete icon's popup, which this test expects to remove
        // access.
        chooseFromPopup(0);
        waitUntil("access removed", () -> assignedTo("Budget 2024").equals(List.of(2)));
        waitUntil("removal shown", () -> "Access removed for chitra@lakeside.test".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil("row gone", () -> !showsText(top(activity).getView(), "chitra@lakeside.test"));
    }

    @Test
    public void movesAFileAndAFolderButNotAFolderIntoItself() {
        MainActivity activity = logIn("admin@lakeside.test", "Admin@123");
        tap(options(activity, "Projects"), R.id.folder_move_to_another_layout);
        // The screen turns on the move screen: it comes back for the same folder.
        MainActivity turned = turn();
        waitUntil("targets", () -> onTop(turned, MoveFolderFragement.class) && row(turned, "Projects") != null);
        // The move button is pressed once before a target is chosen and once after choosing the
        // folder being moved itself. The second press must be refused with the toast below.
        click(turned, R.id.option_menu_card);
        row(turned, "Projects").findViewById(R.id.list_layout).performClick();
        click(turned, R.id.option_menu_card);
        waitUntil("refused", () -> "A folder cannot be moved into itself or one of its subfolders".equals(ShadowToast.getTextOfLatestToast()));
        click(turned, R.id.back_button);

        tap(options(turned, "Brand kit"), R.id.folder_move_to_another_layout);
        waitUntil("targets", () -> onTop(turned, MoveFolderFragement.class) && row(turned, "Projects") != null);
        // move_to_next opens a target folder to show its children, while a click on list_layout
        // chooses the row as the target.
        row(turned, "Projects").findViewById(R.id.move_to_next).performClick();
        waitUntil("inside Projects", () -> row(turned, "Drafts") != null);
        row(turned, "Drafts").findViewById(R.id.list_layout).performClick();
        click(turned, R.id.option_menu_card);
        // Back on home, Brand kit must be gone because it now sits inside Projects/Drafts.
        waitUntil("folder moved", () -> onTop(turned, FolderFragement.class) && row(turned, "Budget 2024") != null && row(turned, "Brand kit") == null);

        tap(options(turned, "Budget 2024"), R.id.file_move_to_another_layout);
        waitUntil("targets", () -> onTop(turned, MoveFolderFragement.class) && row(turned, "Projects") != null);
        row(turned, "Projects").findViewById(R.id.list_layout).performClick();
        click(turned, R.id.option_menu_card);
        waitUntil("file moved", () -> onTop(turned, FolderFragement.class) && row(turned, "Projects") != null && row(turned, "Budget 2024") == null);
        // Both moves are checked from the new parents: Budget 2024 inside Projects, and Brand kit
        // one level further down in Drafts.
        row(turned, "Projects").findViewById(R.id.folder_file_icon).performClick();
        waitUntil("file in Projects", () -> onTop(turned, SubFolderFragement.class) && row(turned, "Budget 2024") != null);
        row(turned, "Drafts").findViewById(R.id.folder_file_icon).performClick();
        waitUntil("folder in Drafts", () -> row(turned, "Brand kit") != null);
    }

    @Test
    public void downloadsAFileFromHomeAndFromInsideAFolder() {
        MainActivity activity = logIn("admin@lakeside.test", "Admin@123");
        // The Robolectric shadow of DownloadManager records each enqueued request, in order, for
        // getRequestCount and downloadUrl.
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        tap(options(activity, "Budget 2024"), R.id.download_layout);
        waitUntil("download logged", () -> downloadLogs().size() == 1);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // The download URL is the server base followed by the item's stored path. For a file
        // inside folder 1 that path is files/1/client-brief.pdf.
        assertEquals(server.url() + "files/budget-2024.csv", downloadUrl(downloads, 0));
        // The download leaves a dialog open, and its close_button must dismiss it.
        tap(latestDialog(), R.id.close_button);
        assertFalse(latestDialog().isShowing());

        row(activity, "Projects").findViewById(R.id.folder_file_icon).performClick();
        waitUntil("inside Projects", () -> onTop(activity, SubFolderFragement.class) && row(activity, "Client brief") != null);
        tap(options(activity, "Client brief"), R.id.download_layout);
        waitUntil("second download logged", () -> downloadLogs().size() == 2);
        JsonObject entry = downloadLogs().get(1);
        // The second log entry names the file as file_id 2 inside folder_id 1, with the file's
        // name in any_other.
        assertEquals(2, entry.get("file_id").getAsInt());
        assertEquals(1, entry.get("folder_id").getAsInt());
        assertEquals("Client brief", entry.get("any_other").getAsString());
        assertEquals(2, shadowOf(downloads).getRequestCount());
        assertEquals(server.url() + "files/1/client-brief.pdf", downloadUrl(downloads, 1));

        // From a search result, through the home screen's option sheet.
        click(activity, R.id.search_id);
        type(activity, R.id.search, "brief");
        // Advances the main looper's clock 600 ms without real waiting, so work posted with a
        // delay after typing runs before the result is awaited.
        pauseLooper(600);
        waitUntil("result", () -> onTop(activity, SearchFragement.class) && row(activity, "Client brief") != null);
        tap(options(activity, "Client brief"), R.id.download_layout);
        waitUntil("third download logged", () -> downloadLogs().size() == 3);
        assertEquals(server.url() + "files/1/client-brief.pdf", downloadUrl(downloads, 2));
    }

    @Test
    public void readsAnnouncementsAndNotifications() {
        MainActivity activity = logIn("admin@lakeside.test", "Admin@123");
        // The badge is visible before anything is read, and the announcement banner shows the
        // seeded text.
        waitUntil("badge", () -> ((View) view(activity, R.id.badge)).getVisibility() == View.VISIBLE);
        assertEquals("Studio closed on Friday for the team day", ((TextView) view(activity, R.id.tvAnnouncement12)).getText().toString());

        click(activity, R.id.announcement);
        waitUntil("announcements", () -> onTop(activity, AnnouncementFragment.class)
                && showsText(top(activity).getView(), "Studio closed on Friday for the team day"));
        click(activity, R.id.back);
        waitUntil("home", () -> onTop(activity, FolderFragement.class));

        click(activity, R.id.notification);
        waitUntil("notifications", () -> onTop(activity, NotificationFragment.class)
                && showsText(top(activity).getView(), "Ben Okafor commented on Budget 2024"));
        // The list's "update_view_status" request reaches the server before going back.
        pause(1000);
        click(activity, R.id.back);
        // After the notification list has been seen and its status update has been sent, the home
        // badge must turn GONE.
        waitUntil("home, all read", () -> onTop(activity, FolderFragement.class) && row(activity, "Projects") != null
                && ((View) view(activity, R.id.badge)).getVisibility() == View.GONE);
    }

    @Test
    public void searchNamePostsToTheSearchEndpointNotToDelete() {
        // No screen calls searchName, so the wrapper is called directly after a log in.
        logIn("admin@lakeside.test", "Admin@123");
        List<JsonObject> searched = new ArrayList<>();
        // Replaces the userSearch handler so that every request body reaching it is recorded, and
        // answers with a plain ok reply.
        server.on("userSearch", r -> {
            searched.add(r.body);
            return ReplacementServer.ok("0 users");
        });
        JsonObject body = new JsonObject();
        body.addProperty("folder_id", 1);
        // The callback does nothing, because only where the request goes is checked.
        ApiUtils.searchName(RuntimeEnvironment.getApplication(), body, new APICallback<JsonObject>(null) {
            @Override
            protected void onSuccessfullResponse(Response<JsonObject> response) {
            }
        });
        waitUntil("search request", () -> !searched.isEmpty());
        // Projects is still out of the bin, so the request produced no delete on the server.
        assertEquals(0, flag("Projects", "is_recycle_bin"));
    }

    @Test
    public void onlyTheOwnerDeletesAndNonDownloadableFilesStayLockedForOthers() {
        MainActivity activity = logIn("ben@lakeside.test", "User@123");
        section(activity, R.id.assignLayout, "Assigned");
        waitUntil("assigned listed", () -> row(activity, "Projects") != null && row(activity, "Client brief") != null);

        // Shown dialogs and toasts accumulate, so baselines taken here let the assertions count
        // only what the two taps add.
        int dialogs = ShadowDialog.getShownDialogs().size();
        int toasts = ShadowToast.shownToastCount();
        tap(options(activity, "Projects"), R.id.folder_delete_layout);
        tap(options(activity, "Budget 2024"), R.id.delete_layout);
        assertEquals("You do not have permission to delete this item.", ShadowToast.getTextOfLatestToast());
        // Each refused tap shows the permission toast once, hence exactly 2 more toasts.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        // Only the two option sheets opened, no confirmation.
        assertEquals(dialogs + 2, ShadowDialog.getShownDialogs().size());
        assertEquals(0, flag("Projects", "is_recycle_bin") + flag("Budget 2024", "is_recycle_bin"));

        Dialog sheet = options(activity, "Client brief");
        // For a file that others may not download, the download row is not clickable and shows the
        // gray icon. A downloadable file's row stays clickable.
        assertFalse(sheet.findViewById(R.id.download_layout).isClickable());
        assertEquals(R.drawable.download_gray, drawableId((ImageView) sheet.findViewById(R.id.imgDownloadOriginal)));
        sheet = options(activity, "Budget 2024");
        assertTrue(sheet.findViewById(R.id.download_layout).isClickable());
    }

    @Test
    public void resourcesAreOfferedOnlyInTheSmbsPackage() throws Exception {
        // The default server must stop before a second one starts from the edited seed.
        server.stop();
        // The same seed with the workspace on another package.
        Path seed = Files.createTempFile("seed", ".json");
        seed.toFile().deleteOnExit();
        // Reads the default seed and swaps the exact text "package_type_id": 2 for 1. If the seed
        // spelled that pair with different spacing, replace would change nothing and the test
        // would run against the unchanged package.
        String text = new String(Files.readAllBytes(Paths.get(ReplacementServer.DEFAULT_SEED)), StandardCharsets.UTF_8);
        Files.write(seed, text.replace("\"package_type_id\": 2", "\"package_type_id\": 1").getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the system pick a free port, and url() reports it. The URL is then published
        // through the digibox.api.url system property before logging in.
        server = ReplacementServer.start(0, seed);
        System.setProperty("digibox.api.url", server.url());

        MainActivity activity = logIn("admin@lakeside.test", "Admin@123");
        assertEquals(View.GONE, options(activity, "Budget 2024").findViewById(R.id.resource_layout).getVisibility());
        assertEquals(View.GONE, options(activity, "Projects").findViewById(R.id.folder_resource_layout).getVisibility());
        click(activity, R.id.menuIcon);
        // The menu sheet's Resources row is hidden as well, not only the rows in the option
        // sheets.
        assertEquals(View.GONE, latestDialog().findViewById(R.id.resource).getVisibility());
    }

    @Test
    public void assigningAnUnknownEmailAsksFirstAndShowsTheRefusal() {
        MainActivity activity = logIn("admin@lakeside.test", "Admin@123");
        tap(options(activity, "Projects"), R.id.folder_assign_user_Layout);
        waitUntil("current access", () -> onTop(activity, AssignUserFragement.class) && showsText(top(activity).getView(), "ben@lakeside.test"));
        type(activity, R.id.email_text, "dana@lakeside.test");
        click(activity, R.id.assign_users_button);
        // An email the app does not list triggers a confirmation dialog with btnOk before the
        // request is sent. Accepting it produces the server's refusal.
        waitUntil("asks first", () -> latestDialog() != null && latestDialog().findViewById(R.id.btnOk) != null && latestDialog().isShowing());
        latestDialog().findViewById(R.id.btnOk).performClick();
        waitUntil("refusal", () -> "No user dana@lakeside.test in workspace lakeside".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal leaves the folder's assignees unchanged at just id 2.
        assertEquals(List.of(2), assignedTo("Projects"));

        // Part of an email also asks first; the person picks the match from the list instead.
        type(activity, R.id.email_text, "chi");
        click(activity, R.id.assign_users_button);
        // A partial email also triggers the dialog, while the list below already shows the
        // matching user.
        waitUntil("asks first", () -> latestDialog().findViewById(R.id.btnCancel) != null && latestDialog().isShowing()
                && userRow(activity, "chitra@lakeside.test") != null);
        latestDialog().findViewById(R.id.btnCancel).performClick();
        // Tapping the matching row fills the email field with the full address, so the next press
        // assigns id 3.
        userRow(activity, "chitra@lakeside.test").findViewById(R.id.outter_linear_layout).performClick();
        assertEquals("chitra@lakeside.test", ((TextView) view(activity, R.id.email_text)).getText().toString());
        click(activity, R.id.assign_users_button);
        waitUntil("access given", () -> assignedTo("Projects").equals(List.of(2, 3)));
    }

    // ---- steps a person takes

    private MainActivity logIn(String email, String password) {
        // Fills the start form and logs in. Returns once the home fragment is on top and its list
        // shows at least one row, which row(activity, null) detects.
        MainActivity activity = launch();
        click(activity, R.id.started);
        type(activity, R.id.space_name, "lakeside");
        type(activity, R.id.email, email);
        type(activity, R.id.password, password);
        // A person pauses after typing: the form's 500 ms check runs before the tap.
        pauseLooper(600);
        click(activity, R.id.login_button);
        waitUntil("home list", () -> onTop(activity, FolderFragement.class) && row(activity, null) != null);
        return activity;
    }

    /** Opens the section from the menu sheet and waits for its title. */
    private void section(MainActivity activity, int rowId, String title) {
        // A person sees the last action's replies land before opening the menu.
        waitForReplies();
        click(activity, R.id.menuIcon);
        tap(latestDialog(), rowId);
        // getText returns a CharSequence, so contentEquals compares it with the title without
        // needing toString.
        waitUntil(title, () -> title.contentEquals(((TextView) view(activity, R.id.folder_title)).getText()));
    }

    /** Taps the row's option button and returns the sheet it opens. */
    private Dialog options(MainActivity activity, String name) {
        // The row must exist. A missing name makes row return null, and the next line then throws.
        View row = row(activity, name);
        // Rows without option_menu fall back to folder_file_menu_icon as their menu button.
        View button = row.findViewById(R.id.option_menu);
        (button != null ? button : row.findViewById(R.id.folder_file_menu_icon)).performClick();
        idle();
        return latestDialog();
    }

    /**
     * idle() runs work the click posted to the main looper before the caller looks at the screen.
     */
    private static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /** Presses the action button of the confirmation dialog. */
    private static void confirm() {
        // Every confirmation in these tests, including restore, is accepted through the dialog's
        // view R.id.delete.
        tap(latestDialog(), R.id.delete);
    }

    private static void chooseFromPopup(int position) {
        // Takes the most recent PopupWindow the application's shadow recorded and finds the first
        // ListView inside its content.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = find(popup.getContentView(), ListView.class);
        // Clicks by position with no item view, passing the adapter's id for that position as the
        // listener expects.
        items.performItemClick(null, position, items.getAdapter().getItemId(position));
        idle();
    }

    // ---- what the screens and the server show

    /** The row of the top screen's list showing this name (any row when name is null), or null. */
    private static View row(MainActivity activity, String name) {
        RecyclerView list = view(activity, R.id.recycleview);
        if (list == null) {
            return null;
        }
        // The list is laid out 20000 px tall so that RecyclerView creates a child for every row
        // instead of only those fitting a normal screen.
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Grid rows carry folder_name and list rows carry file_Name. A row with neither never
            // matches a name, but it still matches null.
            TextView label = row.findViewById(R.id.folder_name);
            label = label != null ? label : row.findViewById(R.id.file_Name);
            // A null name matches the first row, so row(activity, null) == null means the list is
            // empty or absent.
            if (name == null || (label != null && name.contentEquals(label.getText()))) {
                return row;
            }
        }
        return null;
    }

    private static View userRow(MainActivity activity, String email) {
        // Unlike row, this expects assign_recycleView to be present and would throw if it were
        // not.
        RecyclerView list = view(activity, R.id.assign_recycleView);
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (showsText(list.getChildAt(i), email)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static int starIcon(MainActivity activity, String name) {
        View row = row(activity, name);
        // Returns 0 for a missing row so that wait conditions comparing icons stay false instead
        // of throwing.
        return row == null ? 0 : drawableId((ImageView) row.findViewById(R.id.imgStar));
    }

    private static int drawableId(ImageView image) {
        // Robolectric records the resource id a drawable was inflated from. That id is what the
        // icon checks compare.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static void assertBinActions(MainActivity activity) {
        assertEquals(View.VISIBLE, ((View) view(activity, R.id.iv_retoreall)).getVisibility());
        assertEquals(View.VISIBLE, ((View) view(activity, R.id.permanentdeleteall)).getVisibility());
        assertEquals(View.GONE, ((View) view(activity, R.id.iv_delete)).getVisibility());
        assertEquals(View.GONE, ((View) view(activity, R.id.imgAssignAll)).getVisibility());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private int flag(String name, String key) {
        // The item must exist on the server and hold the key as a number, otherwise this throws
        // inside a wait.
        return server.item(name).get(key).getAsInt();
    }

    private List<Integer> starredBy(String name) {
        return ids(server.item(name).getAsJsonArray("starred_by"));
    }

    private List<Integer> assignedTo(String name) {
        return ids(server.item(name).getAsJsonArray("assigned_to"));
    }

    /**
     * Keeps the JSON array's order, so comparisons like List.of(2, 3) also check order.
     */
    private static List<Integer> ids(JsonArray array) {
        List<Integer> out = new ArrayList<>();
        array.forEach(e -> out.add(e.getAsInt()));
        return out;
    }

    private List<JsonObject> downloadLogs() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : server.logEntries()) {
            // Keeps only the file_downloaded entries, in log order, so index 1 is the second
            // download.
            if (e.get("log_type").getAsString().equals("file_downloaded")) {
                out.add(e);
            }
        }
        return out;
    }

    private static String downloadUrl(DownloadManager downloads, int index) {
        // The index follows enqueue order: 0 is the first download requested in the test.
        return shadowOf(shadowOf(downloads).getRequest(index)).getUri().toString();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first search in pre-order. The root itself is tested first, and the first match
        // found wins.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void layOut(View v) {
        // Exact 1080 × 20000 specs, so layout does not depend on any window size.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 20000);
    }

    private static void pauseLooper(long ms) {
        // Moves the simulated clock forward and runs due tasks, without real time passing.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void pause(long ms) {
        try {
            // Sleeps in real time so that work off the main thread can progress, turns an
            // interrupt into a test failure, and then runs the main looper's queued work.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
    }
}
