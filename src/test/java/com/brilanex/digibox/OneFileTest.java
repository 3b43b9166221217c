/*
 * Drives the app from end to end against a local test server. Each test logs in through the real
 * intro and login forms, opens a file from the home list or from a folder, and checks one file
 * screen two ways: against the views it shows, and against what the server stored or logged. The
 * helpers find rows by laying out each RecyclerView at a fixed size and reading its labels.
 * await() advances the looper clock in 50 ms steps between polls, so screens that load later can
 * settle. Server state is read back through item(), logEntries() and fileBytes(). PickedFiles
 * serves attachments to the picker on the comments screen.
 */
package com.brilanex.digibox;

import static android.os.Looper.getMainLooper;
import static com.brilanex.digibox.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.digibox.Activity.FileComments;
import com.brilanex.digibox.Activity.MainActivity;
import com.brilanex.digibox.Fragement.FileActivityLogs;
import com.brilanex.digibox.Fragement.FileDetails;
import com.brilanex.digibox.Fragement.FileEdit;
import com.brilanex.digibox.Fragement.FileEmbed;
import com.brilanex.digibox.Fragement.FileOverview;
import com.brilanex.digibox.Fragement.FolderFragement;
import com.brilanex.digibox.Fragement.SubFolderFragement;
import com.brilanex.digibox.Fragement.ViewImageFragement;
import com.brilanex.digibox.Utils.CommonUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import digibox.server.ReplacementServer;

/** One file, reached by tapping it in the home list: details, image, overview, edit, link, activity log, comments. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OneFileTest {

    private static final String ADMIN = "admin@lakeside.test";
    private static final String BEN = "ben@lakeside.test";
    /**
     * Authority under which PickedFiles is registered. pick() builds its content URIs on it, so
     * the comments screen reads attachments from that provider.
     */
    private static final String PICKED = "com.brilanex.digibox.test.picked";

    /**
     * A new server comes from startServer() for each test and is stopped in tearDown. The tests
     * read its items and log entries to check what the app sent.
     */
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // The shared progress dialog would still belong to an earlier test's activity.
        CommonUtils.dialog = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void detailsShowNameSizeDateAssigneesAndPreviewByType() {
        MainActivity a = logIn(ADMIN, "Admin@123");
        openFile(a, "Budget 2024");
        // The expected text fixes the size format: one decimal place followed by the word Bytes.
        assertEquals("51.0 Bytes", text(a, R.id.tvFileSize));
        assertEquals("May 05, 2024", text(a, R.id.tvUploadDate));
        // Ben's avatar, then the round "add" button.
        await("assigned users", () -> ((ViewGroup) view(a, R.id.lvAssignUser)).getChildCount() == 2);
        // The details screen loads documents through a hosted viewer with the file URL appended.
        // Only the colon is percent-encoded in the expected prefix, so it matches the server URL
        // with ':' turned into %3A.
        String viewer = "https://docs.google.com/gview?embedded=true&url=" + server.url().replace(":", "%3A");
        WebView sheet = view(a, R.id.webView);
        assertEquals(View.VISIBLE, sheet.getVisibility());
        assertEquals(viewer + "files/budget-2024.csv", shadowOf(sheet).getLastLoadedUrl());
        // Opening the details posts a file_details log entry that names the file. await polls
        // because the entry is not there the moment the screen shows.
        await("view logged", () -> lastLog("file_details").get("any_other").getAsString().equals("Budget 2024"));
        assertEquals(1, lastLog("file_details").get("user_id").getAsInt());

        // One tap on back leaves the details.
        click(a, R.id.back);
        assertTrue(onTop(a, FolderFragement.class));

        // A file inside a folder. Its viewer URL carries the extra files/1/ path segment, checked
        // below.
        openFolder(a, "Projects", "Client brief");
        openFile(a, "Client brief");
        assertEquals(viewer + "files/1/client-brief.pdf", shadowOf((WebView) view(a, R.id.webView)).getLastLoadedUrl());
        click(a, R.id.back);
        openFolder(a, "Drafts", "Site walkthrough");
        openFile(a, "Site walkthrough");
        // For a video, the details show a play image. Tapping it hides that image and shows the
        // player view in its place.
        assertEquals(View.VISIBLE, view(a, R.id.imgVideoViewNew).getVisibility());
        click(a, R.id.imgVideoViewNew);
        assertEquals(View.VISIBLE, view(a, R.id.exoPlayer).getVisibility());
        assertEquals(View.GONE, view(a, R.id.imgVideoViewNew).getVisibility());
    }

    @Test
    public void imageShowsInDetailsAndFullScreenWithZoom() {
        MainActivity a = logIn(BEN, "User@123");
        openFile(a, "Moodboard");
        ImageView preview = view(a, R.id.ivDocumentView);
        // Polls until the preview holds a decoded bitmap of the expected colour, because the image
        // arrives after the details screen shows.
        await("preview image", () -> showsMoodboard(preview));

        click(a, R.id.ivDocumentView);
        assertTrue(onTop(a, ViewImageFragement.class));
        // The caption under the full-screen image comes from the file's description.
        assertTrue(showsText(top(a).getView(), "Colours for the spring campaign"));
        ImageView full = view(a, R.id.myImage);
        // Waits for both decoding and layout. pinch() takes its centre from the view's size, so
        // the width must not be zero.
        await("full-screen image", () -> showsMoodboard(full) && full.getWidth() > 0);
        pinch(full);
        float[] m = new float[9];
        // Reads the image matrix after the gesture. An X scale above 1.5 shows that the pinch
        // zoomed the image.
        full.getImageMatrix().getValues(m);
        assertTrue("zoomed in, scale " + m[Matrix.MSCALE_X], m[Matrix.MSCALE_X] > 1.5f);

        click(a, R.id.back);
        assertTrue(onTop(a, FileDetails.class));
    }

    @Test
    public void overviewShowsDescriptionAndAddsAndRemovesTags() {
        MainActivity a = logIn(ADMIN, "Admin@123");
        openFile(a, "Budget 2024");
        click(a, R.id.llOverview);
        // Waits for the overview fragment, its two tag rows and the description. These arrive from
        // the server after the fragment is on top.
        await("overview", () -> onTop(a, FileOverview.class) && tagRows(a).size() == 2 && !text(a, R.id.tv_description).isEmpty());
        assertEquals("Studio budget by month", text(a, R.id.tv_description));
        assertTrue(showsText(view(a, R.id.tagView), "finance"));

        click(a, R.id.addtags);
        type(a, R.id.entertags, "q1");
        click(a, R.id.iv_done);
        // The new tag shows in the list right after done is tapped. The server's copy is then
        // polled on its own, since it lands later.
        assertEquals(Arrays.asList("budget", "finance", "q1"), tagRows(a));
        await("tag saved", () -> serverTags("Budget 2024").equals(Arrays.asList("budget", "finance", "q1")));

        // Taps the remove icon inside the budget row. idle() runs the posted list update before
        // the rows are read again.
        tagRow(a, "budget").findViewById(R.id.imgRemove).performClick();
        idle();
        assertEquals(Arrays.asList("finance", "q1"), tagRows(a));
        await("tag removed", () -> serverTags("Budget 2024").equals(Arrays.asList("finance", "q1")));
    }

    @Test
    public void editChangesNameDescriptionAndTagsAndShowsAccess() {
        MainActivity a = logIn(ADMIN, "Admin@123");
        openFile(a, "Budget 2024");
        click(a, R.id.ivEdit);
        // The edit form counts as ready only once it holds the current name and both tag chips
        // loaded from the server.
        await("edit form", () -> onTop(a, FileEdit.class) && text(a, R.id.etFileName).equals("Budget 2024") && chips(a).size() == 2);
        assertEquals("Studio budget by month", text(a, R.id.etDescription));
        // The access field shows what users may do with the file. This file allows downloading.
        assertEquals("Download", text(a, R.id.etUserCan));

        type(a, R.id.etFileName, "Budget 2025");
        type(a, R.id.etDescription, "Yearly studio budget");
        enterTag(a, "finance");
        // Entering a tag the file already has adds no chip and shows a toast instead.
        await("suggestion found", () -> "already added".equals(ShadowToast.getTextOfLatestToast()));
        enterTag(a, "q1");
        await("new tag chip", () -> chips(a).equals(Arrays.asList("budget", "finance", "q1")));
        // The add button shows once a tag is typed and adds it too.
        type(a, R.id.tagsFiled, "yearly");
        assertEquals(View.VISIBLE, view(a, R.id.ivTagAdd).getVisibility());
        click(a, R.id.ivTagAdd);
        await("button's tag chip", () -> chips(a).equals(Arrays.asList("budget", "finance", "q1", "yearly")));
        pause();
        // pause() first lets the form's 500 ms field check run before done is tapped.
        click(a, R.id.ivDone);

        // Saving returns to the details screen with the new name. The server item is then looked
        // up under the new name.
        await("details again", () -> onTop(a, FileDetails.class) && text(a, R.id.tvFileName).equals("Budget 2025"));
        assertEquals("File Updated", ShadowToast.getTextOfLatestToast());
        JsonObject file = server.item("Budget 2025");
        assertEquals("Yearly studio budget", file.get("description").getAsString());
        assertEquals(Arrays.asList("budget", "finance", "q1", "yearly"), serverTags("Budget 2025"));
    }

    @Test
    public void embedMakesPublicLinkCopiesItAndMakesPrivateAgain() {
        MainActivity a = logIn(ADMIN, "Admin@123");
        openFile(a, "Budget 2024");
        click(a, R.id.llEmbed);
        assertTrue(onTop(a, FileEmbed.class));
        // While the file is private, the link row stays hidden.
        assertEquals(View.GONE, view(a, R.id.assetEmbedLink).getVisibility());

        click(a, R.id.radioPublic);
        await("public link", () -> !text(a, R.id.tvLink).isEmpty());
        // The full public link is the public prefix plus the server's short_url for the file. The
        // screen cuts it after 29 characters and adds "...", while the clipboard gets the whole
        // link.
        String link = "https://my.vault.example/public/" + server.item("Budget 2024").get("short_url").getAsString();
        assertEquals("https://my.vault.example/publ...", text(a, R.id.tvLink));
        assertEquals(1, server.item("Budget 2024").get("is_public").getAsInt());
        click(a, R.id.ivCopy);
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());

        click(a, R.id.radioPrivate);
        // Choosing private clears is_public on the server, and the link row is hidden again.
        await("private again", () -> server.item("Budget 2024").get("is_public").getAsInt() == 0);
        assertEquals(View.GONE, view(a, R.id.assetEmbedLink).getVisibility());
    }

    @Test
    public void activityLogShowsWhoViewedDownloadedAndCommentedWithTimes() {
        // Storage write permission is granted before launch, for the download step below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity a = logIn(ADMIN, "Admin@123");
        openFile(a, "Budget 2024");
        await("view logged", () -> lastLog("file_details").get("user_id").getAsInt() == 1);
        click(a, R.id.ivDownload);
        await("download logged", () -> lastLog("file_downloaded") != null);
        // Dismisses the dialog left open after the download before moving on to the activity log.
        latestDialog().findViewById(R.id.close_button).performClick();

        click(a, R.id.llActivityLogs);
        await("activity log", () -> onTop(a, FileActivityLogs.class) && !text(a, R.id.tvFileViewedTime).isEmpty()
                && !text(a, R.id.tvFileDownloadedTime).isEmpty() && !text(a, R.id.tvCommentsTime).isEmpty());
        // The counts reflect the server's log. The views include this test's own, logged when the
        // details opened.
        assertEquals("2 people viewed", text(a, R.id.tvFileViewedPeopleCount));
        assertEquals(2, ((ViewGroup) view(a, R.id.lvFileViewed)).getChildCount());
        // The newest view and download times are formatted by shown() from each entry's
        // created_date, so the expected text follows the server's clock rather than being a fixed
        // string.
        assertEquals(shown(lastLog("file_details")), text(a, R.id.tvFileViewedTime));
        assertEquals("1 people downloaded", text(a, R.id.tvFileDownloadedPeopleCount));
        assertEquals(shown(lastLog("file_downloaded")), text(a, R.id.tvFileDownloadedTime));
        assertEquals("1 people commented", text(a, R.id.tvCommentsPeopleCount));
        assertEquals("07 May, 2024 | 09:12 AM", text(a, R.id.tvCommentsTime));
    }

    @Test
    public void commentsListSendTextAndTextWithImage() throws Exception {
        MainActivity a = logIn(ADMIN, "Admin@123");
        openFile(a, "Budget 2024");
        FileComments comments = openComments(a);
        // The list first holds the single comment the file already has.
        await("comments", () -> commentTexts(comments).equals(Arrays.asList("March looks high, can we check it?")));
        // A commenter without a picture shows the first letter of the name.
        ImageView initial = commentRow(comments, 0).findViewById(R.id.commenterImage);
        // The drawable is a bitmap the app paints with the initial. Only its presence and width
        // are checked, not the letter itself.
        Bitmap letter = ((BitmapDrawable) initial.getDrawable()).getBitmap();
        assertTrue(letter != null && letter.getWidth() > 0);

        ((EditText) comments.findViewById(R.id.etComment)).setText("Numbers checked");
        comments.findViewById(R.id.ivSend).performClick();
        await("text comment", () -> commentTexts(comments).size() == 2);
        assertEquals("Numbers checked", commentTexts(comments).get(1));
        assertEquals("comment", lastLog("comment").get("log_type").getAsString());

        // Uses the Moodboard file's bytes as the attachment, so the stored upload can be compared
        // byte for byte below.
        byte[] png = server.fileBytes("Moodboard");
        pick(comments, "sketch.png", png);
        // A picked file shows the attachment preview row above the input.
        assertEquals(View.VISIBLE, comments.findViewById(R.id.llAttachImage).getVisibility());
        ((EditText) comments.findViewById(R.id.etComment)).setText("See the sketch");
        comments.findViewById(R.id.ivSend).performClick();
        await("image comment", () -> commentTexts(comments).size() == 3);
        assertEquals("See the sketch", commentTexts(comments).get(2));
        // After sending, the attachment preview is hidden, so the next message starts with no
        // image.
        assertEquals(View.GONE, comments.findViewById(R.id.llAttachImage).getVisibility());
        View last = commentRow(comments, 2);
        assertEquals(View.VISIBLE, last.findViewById(R.id.commentImage).getVisibility());
        // The image opens full screen over the comments, and its back returns to them.
        last.findViewById(R.id.imageCard).performClick();
        idle();
        // The full-screen image is a fragment placed in the container of the comments activity.
        // Its back button pops it, which leaves the fragment manager empty.
        View image = comments.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        assertTrue(image.isShown() && image.findViewById(R.id.myImage) != null);
        image.findViewById(R.id.back).performClick();
        idle();
        assertTrue(comments.getSupportFragmentManager().getFragments().isEmpty());
        JsonObject entry = lastLog("comment");
        assertEquals("See the sketch", entry.get("any_other").getAsString());
        assertTrue(entry.get("attachment").getAsString().endsWith("sketch.png"));
        // Downloads the stored attachment from the server to confirm the bytes arrived unchanged.
        try (InputStream in = new URL(server.url() + "files/" + entry.get("attachment").getAsString()).openStream()) {
            assertTrue(Arrays.equals(png, readAll(in)));
        }

        // The storage refuses the bytes, as when their upload link has lapsed: no comment names them.
        pick(comments, "sketch-2.png", png);
        ((EditText) comments.findViewById(R.id.etComment)).setText("Second sketch");
        comments.findViewById(R.id.ivSend).performClick();
        // Races the upload. It polls every 20 ms, up to 1500 times (about 30 s), until the server
        // has handed out a link for sketch-2.png, then removes that link so the upload is refused.
        for (int i = 0; i < 1500 && !forgetUploadLink("sketch-2.png"); i++) {
            Thread.sleep(20);
        }
        await("refusal", () -> "server error".equals(ShadowToast.getTextOfLatestToast()));
        // The refused upload adds nothing. The newest comment entry is still the previous one, and
        // the list still shows three comments.
        assertEquals("See the sketch", lastLog("comment").get("any_other").getAsString());
        assertEquals(3, commentTexts(comments).size());

        // A list reply without its data still closes the dialog.
        server.on("getFileCommentswithImages", r -> ReplacementServer.ok("0 comments"));
        ((EditText) comments.findViewById(R.id.etComment)).setText("One more");
        // With the list reply stripped of its data, the comment must still be logged and the
        // progress dialog closed.
        comments.findViewById(R.id.ivSend).performClick();
        await("the dialog to close", () -> "One more".equals(lastLog("comment").get("any_other").getAsString())
                && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The storage forgets the upload link handed out for this file; false until there is one. */
    private boolean forgetUploadLink(String name) throws Exception {
        // Reaches the server's private uploadKeys map by reflection. Its values are keys that end
        // in the file name.
        Field links = ReplacementServer.class.getDeclaredField("uploadKeys");
        links.setAccessible(true);
        // Holds the server's lock while removing. It returns whether any value matched, so the
        // caller keeps polling until a link exists.
        synchronized (server) {
            return ((Map<?, ?>) links.get(server)).values().removeIf(key -> ((String) key).endsWith(name));
        }
    }

    // ---- rules and error paths these jobs rest on

    @Test
    public void editSavesNothingWhileNameIsBlankAndDropsARemovedTagChip() {
        MainActivity a = logIn(ADMIN, "Admin@123");
        openFile(a, "Budget 2024");
        click(a, R.id.ivEdit);
        await("edit form", () -> onTop(a, FileEdit.class) && text(a, R.id.etFileName).equals("Budget 2024") && chips(a).size() == 2);
        // A name of only spaces, which the form must treat as blank.
        type(a, R.id.etFileName, "   ");
        pause();
        click(a, R.id.ivDone);
        // Each update opens the progress dialog before it is sent.
        assertFalse(CommonUtils.dialog.isShowing());
        assertTrue(onTop(a, FileEdit.class));
        // The title on the server is unchanged, so no update went out.
        assertEquals("Budget 2024", server.item("Budget 2024").get("title").getAsString());

        // The first chip is budget, and its second child is the close icon. Tapping it drops that
        // tag, so the save below sends only finance.
        ViewGroup chip = (ViewGroup) ((ViewGroup) view(a, R.id.tagRecycleview)).getChildAt(0);
        chip.getChildAt(1).performClick();
        type(a, R.id.etFileName, "Budget");
        pause();
        click(a, R.id.ivDone);
        await("saved", () -> onTop(a, FileDetails.class) && text(a, R.id.tvFileName).equals("Budget"));
        assertEquals(Arrays.asList("finance"), serverTags("Budget"));
    }

    @Test
    public void overviewKeepsTheLastTagAndEditShowsViewOnlyAccess() {
        MainActivity a = logIn(ADMIN, "Admin@123");
        openFolder(a, "Projects", "Client brief");
        openFile(a, "Client brief");
        click(a, R.id.llOverview);
        await("overview", () -> onTop(a, FileOverview.class) && tagRows(a).size() == 1);
        // With a single tag on the file, its remove icon is hidden, so the overview cannot remove
        // the last tag.
        assertEquals(View.GONE, tagRow(a, "client").findViewById(R.id.imgRemove).getVisibility());

        click(a, R.id.back_icon);
        click(a, R.id.ivEdit);
        await("edit form", () -> onTop(a, FileEdit.class) && !text(a, R.id.etUserCan).isEmpty());
        // This file gives users view-only access, shown as View rather than Download.
        assertEquals("View", text(a, R.id.etUserCan));
        // One tap on back leaves the edit form.
        click(a, R.id.back);
        assertTrue(onTop(a, FileDetails.class));
    }

    @Test
    public void activityLogOfAFileNobodyDownloadedOrCommented() {
        MainActivity a = logIn(BEN, "User@123");
        openFile(a, "Moodboard");
        await("view logged", () -> lastLog("file_details").get("any_other").getAsString().equals("Moodboard"));
        click(a, R.id.llActivityLogs);
        await("activity log", () -> onTop(a, FileActivityLogs.class) && !text(a, R.id.tvCommentsPeopleCount).isEmpty()
                && !text(a, R.id.tvFileDownloadedPeopleCount).isEmpty() && !text(a, R.id.tvFileViewedTime).isEmpty());
        // Only this test's own view has been logged for this file.
        assertEquals("1 people viewed", text(a, R.id.tvFileViewedPeopleCount));
        assertEquals("0 people downloaded", text(a, R.id.tvFileDownloadedPeopleCount));
        assertEquals("0 people commented", text(a, R.id.tvCommentsPeopleCount));
        // With no downloads, the count reads 0 and the time field stays empty.
        assertEquals("", text(a, R.id.tvFileDownloadedTime));
        assertEquals(0, ((ViewGroup) view(a, R.id.lvComments)).getChildCount());
    }

    @Test
    public void commentSendIsHiddenForBlankTextAndAClearedAttachmentIsNotSent() throws Exception {
        MainActivity a = logIn(BEN, "User@123");
        openFile(a, "Moodboard");
        FileComments comments = openComments(a);
        // The list is expected to stay empty, so the load is known to be over only when the
        // progress dialog has closed.
        await("comments", () -> !latestDialog().isShowing());
        assertTrue(commentTexts(comments).isEmpty());
        EditText field = comments.findViewById(R.id.etComment);
        field.setText("  \n ");
        // Text of only spaces and a newline keeps the send button hidden.
        assertEquals(View.GONE, comments.findViewById(R.id.ivSend).getVisibility());

        pick(comments, "notes.png", server.fileBytes("Moodboard"));
        // Clearing the attachment hides its preview. The comment sent next then carries no
        // attachment field.
        comments.findViewById(R.id.ivAttachImageClear).performClick();
        assertEquals(View.GONE, comments.findViewById(R.id.llAttachImage).getVisibility());
        field.setText("Love the colours");
        comments.findViewById(R.id.ivSend).performClick();
        await("text comment", () -> commentTexts(comments).equals(Arrays.asList("Love the colours")));
        assertFalse(lastLog("comment").has("attachment"));
        // The comment is logged against the id of the file that was opened.
        assertEquals(3, lastLog("comment").get("file_id").getAsInt());
    }

    // ---- helpers

    private MainActivity logIn(String email, String password) {
        // Goes through the intro and the login form as a user would. It returns once the home
        // folder fragment is on top with at least one laid-out row.
        MainActivity activity = launch();
        click(activity, R.id.started);
        type(activity, R.id.space_name, "lakeside");
        type(activity, R.id.email, email);
        type(activity, R.id.password, password);
        pause();
        click(activity, R.id.login_button);
        await("home list", () -> onTop(activity, FolderFragement.class) && row(activity, null) != null);
        return activity;
    }

    /** Taps the card of the named file in the top list and waits for its details. */
    private void openFile(MainActivity a, String name) {
        // Tapping the card opens the details. openFolder taps the folder icon instead.
        row(a, name).findViewById(R.id.folder_card_layout).performClick();
        await("details of " + name, () -> onTop(a, FileDetails.class) && text(a, R.id.tvFileName).equals(name));
    }

    /** Taps the icon of the named folder in the top list and waits until it lists the item named shows. */
    private void openFolder(MainActivity a, String name, String shows) {
        row(a, name).findViewById(R.id.folder_file_icon).performClick();
        await("folder " + name, () -> onTop(a, SubFolderFragement.class) && row(a, shows) != null);
    }

    private FileComments openComments(MainActivity a) {
        click(a, R.id.llComments);
        // Robolectric records the started activity instead of running it. It is built here from
        // the recorded intent, so the comments screen gets the same extras.
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(FileComments.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(FileComments.class, started).setup().get();
    }

    /** Attaches a file through the picker the comments screen starts, served by PickedFiles. */
    private void pick(FileComments comments, String name, byte[] bytes) throws Exception {
        // The provider reads this static field, so it must be set before the comments screen
        // queries or opens the URI.
        PickedFiles.bytes = bytes;
        Robolectric.setupContentProvider(PickedFiles.class, PICKED);
        comments.findViewById(R.id.ivAttach).performClick();
        // The attach button starts a chooser for a result. The result is then delivered by hand
        // with a URI whose last segment is the name PickedFiles reports.
        ShadowActivity.IntentForResult request = shadowOf(comments).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());
        shadowOf(comments).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://" + PICKED + "/" + name)));
        idle();
    }

    /** The list row showing this name (any row when name is null), or null. */
    private View row(MainActivity a, String name) {
        // Returns null instead of failing while the screen is still loading, so await can keep
        // polling.
        if (top(a) == null) {
            return null;
        }
        RecyclerView list = view(a, R.id.recycleview);
        if (list == null) {
            return null;
        }
        // The list is laid out at a fixed size, because getChildCount only counts rows that have
        // been laid out and bound.
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView label = row.findViewById(R.id.folder_name);
            // A null name matches the first row. logIn uses this to wait for any content at all.
            if (name == null || (label != null && name.contentEquals(label.getText()))) {
                return row;
            }
        }
        return null;
    }

    private List<String> tagRows(MainActivity a) {
        List<String> out = new ArrayList<>();
        RecyclerView list = view(a, R.id.recyerview);
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tvTagVale)).getText().toString());
        }
        return out;
    }

    private View tagRow(MainActivity a, String tag) {
        RecyclerView list = view(a, R.id.recyerview);
        // A missing tag gives an index of -1, and getChildAt(-1) returns null rather than
        // throwing.
        return list.getChildAt(tagRows(a).indexOf(tag));
    }

    /** The tag chips of the edit screen: each a row holding the tag's text and a close icon. */
    private List<String> chips(MainActivity a) {
        List<String> out = new ArrayList<>();
        ViewGroup chips = view(a, R.id.tagRecycleview);
        for (int i = 0; i < chips.getChildCount(); i++) {
            // The first child of each chip is the view holding the tag's text.
            out.add(((TextView) ((ViewGroup) chips.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        return out;
    }

    private void enterTag(MainActivity a, String tag) {
        type(a, R.id.tagsFiled, tag);
        EditText field = view(a, R.id.tagsFiled);
        // Sends only the key-down of Enter, then runs the looper so the new chip or toast is in
        // place.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    private static List<String> commentTexts(FileComments comments) {
        List<String> out = new ArrayList<>();
        RecyclerView list = comments.findViewById(R.id.lvComments);
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.commentText)).getText().toString());
        }
        return out;
    }

    private static View commentRow(FileComments comments, int index) {
        RecyclerView list = comments.findViewById(R.id.lvComments);
        layOut(list);
        return list.getChildAt(index);
    }

    private List<String> serverTags(String file) {
        List<String> out = new ArrayList<>();
        JsonArray tags = server.item(file).getAsJsonArray("tags");
        for (int i = 0; i < tags.size(); i++) {
            out.add(tags.get(i).getAsString());
        }
        return out;
    }

    /** The newest user log entry of this type, or null. */
    private JsonObject lastLog(String type) {
        JsonObject found = null;
        // Keeps overwriting found, so the result is the last matching entry in the order
        // logEntries() returns.
        for (JsonObject e : server.logEntries()) {
            if (e.get("log_type").getAsString().equals(type)) {
                found = e;
            }
        }
        return found;
    }

    /** A log entry's time as the activity log shows it. */
    private static String shown(JsonObject entry) {
        try {
            // Example: a created_date of 2024-05-07 09:12:00 becomes "07 May, 2024 | 09:12 AM",
            // the form the activity log shows.
            return new SimpleDateFormat("dd MMMM, yyyy | hh:mm aa", Locale.US).format(
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(entry.get("created_date").getAsString()));
        } catch (java.text.ParseException e) {
            // A date that does not fit the pattern fails the test, rather than being compared as a
            // wrong string.
            throw new AssertionError(e);
        }
    }

    /** True when the view shows a decoded bitmap of the Moodboard colour (#2878C8). */
    private static boolean showsMoodboard(ImageView image) {
        if (!(image.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        android.graphics.Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Checks only the centre pixel. The constant carries full alpha, so a translucent pixel
        // does not match.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == 0xFF2878C8;
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    /**
     * A person takes longer than the 500 ms field check of the login and edit forms to reach the
     * button; that check touches the screen's resources and fails once the screen is gone.
     */
    private static void pause() {
        // Advances 600 ms of looper time, 100 ms past the 500 ms check, so that check runs while
        // the screen is still up.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** waitUntil that also lets the looper clock run, for loaders that wait for a frame or a delay. */
    private static void await(String what, BooleanSupplier condition) {
        waitUntil(what, () -> {
            // Each poll advances the looper clock 50 ms, so delayed posts come due while waitUntil
            // retries.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    private static void layOut(View v) {
        // A width of 1080 and a height of 20000 give every row of these short lists room to be
        // laid out.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 20000);
    }

    /** Two fingers moving apart over the view's centre. */
    private static void pinch(View v) {
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The first finger goes down at the centre. pointers = 1 with gap 0 puts it exactly at x.
        v.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, x, y, 1, 0));
        // The pointer index sits in the high bits of the action, and index 1 marks the second
        // finger. With gap 100 the fingers stand 200 px apart.
        v.dispatchTouchEvent(touch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, 2, 100));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 10 ms apart raise the gap from 130 to 400, so the spread grows from 260 px
            // to 800 px, four times the starting 200 px.
            v.dispatchTouchEvent(touch(t, t + 10 + 10 * i, MotionEvent.ACTION_MOVE, x, y, 2, 100 + 30 * i));
        }
        v.dispatchTouchEvent(touch(t, t + 130, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, 2, 400));
        // The last finger lifts at x - 400, where pointer 0 ended at gap 400, so no jump is
        // reported.
        v.dispatchTouchEvent(touch(t, t + 140, MotionEvent.ACTION_UP, x - 400, y, 1, 0));
    }

    private static MotionEvent touch(long down, long at, int action, float x, float y, int pointers, float gap) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 sits gap pixels left of the centre and pointer 1 sits gap pixels right of
            // it, so the fingers are 2 × gap apart.
            coords[i].x = i == 0 ? x - gap : x + gap;
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Passes no meta or button state, a precision of 1 on each axis, device 0, no edge flags,
        // a touchscreen source and no flags.
        return MotionEvent.obtain(down, at, action, pointers, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Stops at the end of the stream, where read returns -1.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The phone's document provider as the file picker returns it: one PNG under any name. */
    public static class PickedFiles extends ContentProvider {
        /**
         * Set by pick() before each attach. Every provider instance shares it through the static
         * field.
         */
        static byte[] bytes;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            // Reports the URI's last segment as the display name and the byte count as the size,
            // so the app sees the name passed to pick().
            cursor.addRow(new Object[]{uri.getLastPathSegment(), bytes.length});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                // Each open writes the bytes to a new temporary file and returns a read-only
                // descriptor to it.
                File file = File.createTempFile("picked", ".png");
                Files.write(file.toPath(), bytes);
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (java.io.IOException e) {
                // A failed write surfaces as an unchecked exception, because openFile here
                // declares no checked exception.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The provider only serves reads, so inserts, deletes and updates change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
