/*
 * Robolectric tests of browsing and editing files and folders: the grid and list layouts, the menu
 * sections, opening folders, filtering, searching, creating, renaming, recolouring and uploading.
 * Each test starts a replacement server, logs in through the start form, and reads results from
 * two places: the server's stored items, and the row names of the top fragment's RecyclerView that
 * names, rows and row collect. Uploads go through PickerProvider, a test ContentProvider that
 * serves files written to the cache dir under content Uris. The result is delivered straight to
 * the fragment's onActivityResult after pickFiles checks the picker intent.
 */
package com.brilanex.digibox;

import static android.os.Looper.getMainLooper;
import static com.brilanex.digibox.AppTestSupport.click;
import static com.brilanex.digibox.AppTestSupport.idle;
import static com.brilanex.digibox.AppTestSupport.latestDialog;
import static com.brilanex.digibox.AppTestSupport.launch;
import static com.brilanex.digibox.AppTestSupport.onTop;
import static com.brilanex.digibox.AppTestSupport.startServer;
import static com.brilanex.digibox.AppTestSupport.top;
import static com.brilanex.digibox.AppTestSupport.turn;
import static com.brilanex.digibox.AppTestSupport.type;
import static com.brilanex.digibox.AppTestSupport.view;
import static com.brilanex.digibox.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.digibox.Activity.MainActivity;
import com.brilanex.digibox.Fragement.FilterFragement;
import com.brilanex.digibox.Fragement.FolderFragement;
import com.brilanex.digibox.Fragement.SearchFragement;
import com.brilanex.digibox.Fragement.SubFolderFragement;
import com.brilanex.digibox.Utils.CommonUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import digibox.server.ReplacementServer;

/** Files and folders, first half: browse, sections, folders, filter, search, create/rename/recolour, upload. */
@RunWith(RobolectricTestRunner.class)
public class FilesBrowseTest {

    /**
     * Two seeded accounts. The first sees Projects, Brand kit and Budget 2024 on home, and the
     * second sees only Moodboard.
     */
    private static final String ADMIN = "admin@lakeside.test";
    private static final String BEN = "ben@lakeside.test";

    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        // Started before each test and stopped in tearDown. filtersByTagFileTypeAndSize also stops
        // it mid-test, so stop runs twice there.
        server = startServer();
        // The shared progress dialog would still belong to an earlier test's activity.
        CommonUtils.dialog = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---- jobs

    @Test
    public void browsesOwnFilesAndFoldersInGridAndList() {
        MainActivity activity = logIn(ADMIN, "Admin@123");
        RecyclerView list = view(activity, R.id.recycleview);
        // Home starts in grid layout, and rows come back in server order: folders first, then the
        // file.
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(Arrays.asList("Projects", "Brand kit", "Budget 2024"), names(activity));
        // A folder's icon background follows its colour, blue_circular for Projects. A file's icon
        // follows its type, ic_excel for the csv Budget 2024.
        assertEquals(R.drawable.blue_circular, resId(row(activity, "Projects").findViewById(R.id.rlFolderFileIcon).getBackground()));
        assertEquals(R.drawable.ic_excel, resId(((ImageView) row(activity, "Budget 2024").findViewById(R.id.folder_file_icon)).getDrawable()));

        // card_view toggles the layout. The first click switches to list, where rows carry
        // file_Name, and the toggle icon then offers the grid view.
        click(activity, R.id.card_view);
        waitUntil("list layout", () -> row(activity, "Budget 2024") != null && row(activity, "Budget 2024").findViewById(R.id.file_Name) != null);
        assertEquals(Arrays.asList("Projects", "Brand kit", "Budget 2024"), names(activity));
        assertEquals(R.drawable.ic_excel, resId(((ImageView) row(activity, "Budget 2024").findViewById(R.id.folder_file_icon)).getDrawable()));
        assertEquals(R.drawable.ic_grid_view, resId(((ImageView) view(activity, R.id.card_list_view_icon)).getDrawable()));

        click(activity, R.id.card_view);
        waitUntil("grid layout", () -> ((RecyclerView) view(activity, R.id.recycleview)).getLayoutManager() instanceof GridLayoutManager);
        assertEquals(Arrays.asList("Projects", "Brand kit", "Budget 2024"), names(activity));
    }

    @Test
    public void sectionSheetListsEachSection() {
        MainActivity activity = logIn(BEN, "User@123");
        assertEquals(Arrays.asList("Moodboard"), names(activity));
        // assertSection opens each section from the menu sheet and expects exactly these names in
        // this order, under the section's title string.
        assertSection(activity, R.id.quick_access, R.string.Quick_access, "Moodboard", "Client brief", "Budget 2024");
        assertSection(activity, R.id.assignLayout, R.string.Assigned, "Projects", "Budget 2024", "Client brief");
        assertSection(activity, R.id.resource, R.string.Resources, "Brand kit");
        assertSection(activity, R.id.starred, R.string.Starred, "Client brief");
        assertSection(activity, R.id.recyclebin, R.string.Recycle_bin, "Old draft");
        assertSection(activity, R.id.myBox, R.string.Myboxx, "Moodboard");
    }

    @Test
    public void opensFolderAndGoesBack() {
        MainActivity activity = logIn(ADMIN, "Admin@123");
        // Clicking the folder icon opens the folder as a SubFolderFragement, titled with the
        // folder's name.
        row(activity, "Projects").findViewById(R.id.folder_file_icon).performClick();
        waitUntil("folder contents", () -> onTop(activity, SubFolderFragement.class) && !names(activity).isEmpty());
        assertEquals("Projects", ((TextView) view(activity, R.id.folder_title)).getText().toString());
        assertEquals(Arrays.asList("Drafts", "Client brief"), names(activity));

        row(activity, "Drafts").findViewById(R.id.folder_file_icon).performClick();
        waitUntil("sub-folder contents", () -> names(activity).equals(Arrays.asList("Site walkthrough")));
        assertEquals(R.drawable.ic_video, resId(((ImageView) row(activity, "Site walkthrough").findViewById(R.id.folder_file_icon)).getDrawable()));

        // Going back needs no wait: the earlier level's list is checked at once with the same
        // names and title.
        click(activity, R.id.back);
        assertEquals("Projects", ((TextView) view(activity, R.id.folder_title)).getText().toString());
        assertEquals(Arrays.asList("Drafts", "Client brief"), names(activity));
        click(activity, R.id.back);
        assertTrue(onTop(activity, FolderFragement.class));
        assertEquals(Arrays.asList("Projects", "Brand kit", "Budget 2024"), names(activity));
    }

    @Test
    public void filtersByTagFileTypeAndSize() {
        MainActivity home = logIn(ADMIN, "Admin@123");
        // Inside a folder, the count keeps that many of the smallest.
        row(home, "Projects").findViewById(R.id.folder_file_icon).performClick();
        waitUntil("folder contents", () -> onTop(home, SubFolderFragement.class) && names(home).size() == 2);
        click(home, R.id.filter_id);
        waitUntil("filter screen", () -> onTop(home, FilterFragement.class));
        // The screen turns: home, the folder and the filter come back, and Apply still reaches the folder.
        MainActivity activity = turn();
        waitUntil("filter chips", () -> onTop(activity, FilterFragement.class) && findText(top(activity).getView(), "finance") != null);
        // One plus_card press after high_card keeps one item, the smallest in the folder, which is
        // Drafts. Two presses further below keep two items.
        click(activity, R.id.high_card);
        click(activity, R.id.plus_card);
        click(activity, R.id.apply);
        waitUntil("smallest in folder", () -> names(activity).equals(Arrays.asList("Drafts")));
        click(activity, R.id.back);

        // Quick access gives a known three-item list on which to test tag and type filters.
        openSection(activity, R.id.quick_access);
        waitUntil("quick access", () -> names(activity).equals(Arrays.asList("Site walkthrough", "Client brief", "Budget 2024")));

        filter(activity, "finance");
        waitUntil("tag filter", () -> names(activity).equals(Arrays.asList("Budget 2024")));
        // While a filter is applied, the filter button carries the blue_background_round
        // background.
        assertEquals(R.drawable.blue_background_round, resId(view(activity, R.id.filter_id).getBackground()));

        clearAndFilter(activity, "pdf");
        waitUntil("type filter", () -> names(activity).equals(Arrays.asList("Client brief")));

        click(activity, R.id.filter_id);
        waitUntil("filter screen", () -> onTop(activity, FilterFragement.class));
        click(activity, R.id.btnClearAll);
        // Clear All reloads the chips; its reply must be handled before Apply closes the screen.
        long reloaded = System.currentTimeMillis() + 1500;
        // The chip text was already present before Clear All, so its presence alone does not prove
        // a reload. The wait also requires at least 1.5 s of real time to pass.
        waitUntil("chips again", () -> System.currentTimeMillis() > reloaded && findText(top(activity).getView(), "finance") != null);
        click(activity, R.id.high_card);
        click(activity, R.id.plus_card);
        click(activity, R.id.plus_card);
        click(activity, R.id.apply);
        // With two pluses, the two smallest of the three quick-access items remain.
        waitUntil("two smallest", () -> names(activity).equals(Arrays.asList("Site walkthrough", "Budget 2024")));

        // Without the server, the filter says that its tags could not be loaded.
        server.stop();
        click(activity, R.id.filter_id);
        // With the server stopped, opening the filter shows the tag-loading failure toast.
        waitUntil("failure told", () -> "Could not load tags".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void searchesByTextAndByTag() {
        MainActivity home = logIn(ADMIN, "Admin@123");
        click(home, R.id.search_id);
        waitUntil("search screen", () -> onTop(home, SearchFragement.class));
        // The screen turns: home and the search screen come back.
        MainActivity activity = turn();
        waitUntil("tag cloud", () -> onTop(activity, SearchFragement.class) && findText(view(activity, R.id.searchtagView), "finance") != null);

        type(activity, R.id.search, "brief");
        // Advances the main looper clock 600 ms so that search work posted with a delay after
        // typing runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        waitUntil("text results", () -> names(activity).equals(Arrays.asList("Client brief")));

        // Clearing the query first makes the tag click the only search term, and the click copies
        // the tag's text into the search field.
        type(activity, R.id.search, "");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        clickText(view(activity, R.id.searchtagView), "finance");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("finance", ((EditText) view(activity, R.id.search)).getText().toString());
        waitUntil("tag results", () -> names(activity).equals(Arrays.asList("Budget 2024")));
    }

    @Test
    public void createsFolderWithColourAlsoAsResource() {
        MainActivity activity = logIn(ADMIN, "Admin@123");
        // Chooses Green in the picker. The server stores the colour in lower case, and the row
        // shows green_circular.
        createFolder(activity, "Reports", "Green");
        waitUntil("new folder listed", () -> names(activity).contains("Reports"));
        JsonObject reports = server.item("Reports");
        assertEquals("green", reports.get("folder_color").getAsString());
        assertEquals(0, reports.get("is_resource").getAsInt());
        assertEquals(R.drawable.green_circular, resId(row(activity, "Reports").findViewById(R.id.rlFolderFileIcon).getBackground()));

        // Creating a folder while the Resources section is open marks the new folder as a
        // resource.
        openSection(activity, R.id.resource);
        waitUntil("resources", () -> names(activity).equals(Arrays.asList("Brand kit")));
        createFolder(activity, "Templates", "Pink");
        waitUntil("resource folder listed", () -> names(activity).contains("Templates"));
        assertEquals(1, server.item("Templates").get("is_resource").getAsInt());
        assertEquals("pink", server.item("Templates").get("folder_color").getAsString());
    }

    @Test
    public void renamesFolder() {
        MainActivity activity = logIn(ADMIN, "Admin@123");
        row(activity, "Brand kit").findViewById(R.id.option_menu).performClick();
        idle();
        clickInDialog(R.id.rename_folder_layout);
        Dialog sheet = latestDialog();
        EditText name = sheet.findViewById(R.id.create_folder_name);
        assertEquals("Brand kit", name.getText().toString());
        // The rename sheet reuses the create sheet's name field, prefilled with the current name.
        name.setText("Brand assets");
        clickInDialog(R.id.create_button);
        waitUntil("renamed folder listed", () -> names(activity).contains("Brand assets"));
        // Renaming keeps the folder's seeded colour, orange.
        assertEquals("orange", server.item("Brand assets").get("folder_color").getAsString());
    }

    @Test
    public void changesFolderColour() {
        MainActivity activity = logIn(ADMIN, "Admin@123");
        row(activity, "Projects").findViewById(R.id.option_menu).performClick();
        idle();
        clickInDialog(R.id.folder_color_Layout);
        Dialog sheet = latestDialog();
        // Opens the colour list as a separate dialog. Choosing Purple closes back to the sheet,
        // whose label now reads Purple.
        sheet.findViewById(R.id.llSelectFolderColor).performClick();
        idle();
        clickText(latestDialog().getWindow().getDecorView(), "Purple");
        assertEquals("Purple", ((TextView) sheet.findViewById(R.id.tvSelectFolderColor)).getText().toString());
        sheet.findViewById(R.id.btnChangeColor).performClick();
        // The server stores purple in lower case, and the row icon follows once the list reloads.
        waitUntil("colour saved", () -> server.item("Projects").get("folder_color").getAsString().equals("purple"));
        waitUntil("purple icon", () -> row(activity, "Projects") != null
                && resId(row(activity, "Projects").findViewById(R.id.rlFolderFileIcon).getBackground()) == R.drawable.purple_circular);
    }

    @Test
    public void uploadsPickedFilesFromHome() throws Exception {
        MainActivity activity = logIn(ADMIN, "Admin@123");
        byte[] pdf = "%PDF-1.1\nquarterly report\n%%EOF\n".getBytes(StandardCharsets.UTF_8);
        byte[] sheet = "region,total\nnorth,40\nsouth,55\n".getBytes(StandardCharsets.UTF_8);
        // Each picked file is written to the cache dir and offered by PickerProvider under a
        // document-style Uri.
        Uri first = pickable(activity, "report.pdf", pdf);
        Uri second = pickable(activity, "totals.csv", sheet);

        // The home fragment is captured before the sheet opens so that the picker result can be
        // delivered to it directly.
        Fragment home = top(activity);
        pickFiles(activity);
        // A two-item ClipData is how a multi-select pick arrives. The single-file test below uses
        // setData instead.
        ClipData clip = ClipData.newRawUri("files", first);
        clip.addItem(new ClipData.Item(second));
        Intent result = new Intent();
        result.setClipData(clip);
        // Delivers the picker result by hand with request code 1 and RESULT_OK, since no real
        // picker runs.
        home.onActivityResult(1, Activity.RESULT_OK, result);

        waitUntil("uploads listed", () -> names(activity).containsAll(Arrays.asList("report.pdf", "totals.csv")));
        assertArrayEquals(pdf, server.fileBytes("report.pdf"));
        assertArrayEquals(sheet, server.fileBytes("totals.csv"));
        // The stored size equals the byte count, which PickerProvider reports from the cache
        // file's length.
        assertEquals(pdf.length, server.item("report.pdf").get("size").getAsInt());
        assertEquals(sheet.length, server.item("totals.csv").get("size").getAsInt());
        // Icons follow the extension: pdf gives ic_pdf and csv gives ic_excel.
        assertEquals(R.drawable.ic_pdf, resId(((ImageView) row(activity, "report.pdf").findViewById(R.id.folder_file_icon)).getDrawable()));
        assertEquals(R.drawable.ic_excel, resId(((ImageView) row(activity, "totals.csv").findViewById(R.id.folder_file_icon)).getDrawable()));
    }

    @Test
    public void uploadsPickedFileIntoFolder() throws Exception {
        MainActivity activity = logIn(ADMIN, "Admin@123");
        row(activity, "Projects").findViewById(R.id.folder_file_icon).performClick();
        waitUntil("folder contents", () -> onTop(activity, SubFolderFragement.class) && !names(activity).isEmpty());
        byte[] notes = "Kick-off notes\n".getBytes(StandardCharsets.UTF_8);
        Uri picked = pickable(activity, "notes.txt", notes);

        Fragment folder = top(activity);
        pickFiles(activity);
        // A single pick arrives as the intent's data Uri rather than as ClipData.
        folder.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(picked));

        waitUntil("upload listed in folder", () -> onTop(activity, SubFolderFragement.class) && names(activity).contains("notes.txt"));
        assertArrayEquals(notes, server.fileBytes("notes.txt"));
        JsonObject item = server.item("notes.txt");
        // folder_id 1 is Projects, the folder open when the upload started.
        assertEquals(1, item.get("folder_id").getAsInt());
        // getFolderDetails gave the folder's path as the upload key's prefix.
        assertTrue(item.get("path").getAsString().startsWith("files/1/"));
        assertEquals(notes.length, item.get("size").getAsInt());
        // A txt file is shown with ic_doc.
        assertEquals(R.drawable.ic_doc, resId(((ImageView) row(activity, "notes.txt").findViewById(R.id.folder_file_icon)).getDrawable()));
    }

    // ---- rules and error paths

    @Test
    public void emptyListsShowTheEmptyState() {
        MainActivity activity = logIn(ADMIN, "Admin@123");
        // The first account has nothing assigned, so the empty layout replaces the list and shows
        // the emplty string.
        openSection(activity, R.id.assignLayout);
        waitUntil("empty assigned", () -> view(activity, R.id.error_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(activity, R.id.recycleview_layout).getVisibility());
        assertEquals(activity.getString(R.string.emplty), ((TextView) view(activity, R.id.tvEmptyTitle)).getText().toString());

        openSection(activity, R.id.recyclebin);
        // The empty recycle bin shows its own title, Hooray!!!, instead of the generic one.
        waitUntil("empty bin", () -> "Hooray!!!".equals(((TextView) view(activity, R.id.tvEmptyTitle)).getText().toString()));

        openSection(activity, R.id.myBox);
        waitUntil("home list", () -> view(activity, R.id.error_layout).getVisibility() == View.GONE && !names(activity).isEmpty());
        // Brand kit has no contents, so opening it shows the empty layout inside the folder
        // screen.
        row(activity, "Brand kit").findViewById(R.id.folder_file_icon).performClick();
        waitUntil("empty folder", () -> onTop(activity, SubFolderFragement.class) && view(activity, R.id.error_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(activity, R.id.recycleview_layout).getVisibility());
    }

    @Test
    public void createFolderIgnoresBlankNamesAndReportsDuplicates() {
        MainActivity activity = logIn(ADMIN, "Admin@123");
        int toasts = ShadowToast.shownToastCount();
        // A name of only spaces counts as blank. The create button stays gray, the sheet stays
        // open and no toast appears.
        createFolder(activity, "   ", null);
        Dialog sheet = latestDialog();
        assertTrue(sheet.isShowing());
        assertEquals(R.drawable.gray_button_backgrounud, resId(sheet.findViewById(R.id.create_button).getBackground()));
        assertEquals(toasts, ShadowToast.shownToastCount());

        // The blank attempt leaves its sheet open, so it is dismissed before a new one is opened.
        sheet.dismiss();
        createFolder(activity, "Projects", "Red");
        waitUntil("duplicate refused", () -> "A folder with this name already exists".equals(ShadowToast.getTextOfLatestToast()));
        // The refused duplicate leaves the existing folder's colour at blue and the home list
        // unchanged.
        assertEquals("blue", server.item("Projects").get("folder_color").getAsString());
        assertEquals(Arrays.asList("Projects", "Brand kit", "Budget 2024"), names(activity));
    }

    @Test
    public void searchWithoutMatchesShowsTheEmptyState() {
        MainActivity activity = logIn(ADMIN, "Admin@123");
        click(activity, R.id.search_id);
        waitUntil("search screen", () -> onTop(activity, SearchFragement.class));
        type(activity, R.id.search, "moodboard");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        // Ben's file is not visible to the admin.
        waitUntil("no results", () -> view(activity, R.id.error_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(activity, R.id.recycleview).getVisibility());
    }

    // ---- helpers

    private MainActivity logIn(String email, String password) {
        // Returns once the home fragment is on top and names() finds at least one row.
        MainActivity activity = launch();
        click(activity, R.id.started);
        type(activity, R.id.space_name, "lakeside");
        type(activity, R.id.email, email);
        type(activity, R.id.password, password);
        // A person pauses before tapping: the form's 500 ms field check runs first.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        click(activity, R.id.login_button);
        // Clicks the menu and a section row without waiting; callers wait for the section's
        // content.
        waitUntil("home list", () -> onTop(activity, FolderFragement.class) && !names(activity).isEmpty());
        return activity;
    }

    private void openSection(MainActivity activity, int row) {
        click(activity, R.id.menuIcon);
        clickInDialog(row);
    }

    private void assertSection(MainActivity activity, int row, int title, String... expected) {
        openSection(activity, row);
        // The section title string doubles as the wait's label and as the expected folder_title
        // text.
        waitUntil(activity.getString(title), () -> names(activity).equals(Arrays.asList(expected)));
        assertEquals(activity.getString(title), ((TextView) view(activity, R.id.folder_title)).getText().toString());
    }

    /** Opens the filter screen, ticks the chips with these names and applies. */
    private void filter(MainActivity activity, String... chips) {
        click(activity, R.id.filter_id);
        // Waits for the first chip only, so at least one chip name must be passed.
        waitUntil("filter chips", () -> onTop(activity, FilterFragement.class) && findText(top(activity).getView(), chips[0]) != null);
        for (String chip : chips) {
            clickText(top(activity).getView(), chip);
        }
        click(activity, R.id.apply);
    }

    private void clearAndFilter(MainActivity activity, String chip) {
        click(activity, R.id.filter_id);
        // After Clear All the chip's presence is accepted at once. Unlike the wait in
        // filtersByTagFileTypeAndSize, no minimum delay is applied.
        waitUntil("filter chips", () -> onTop(activity, FilterFragement.class) && findText(top(activity).getView(), chip) != null);
        click(activity, R.id.btnClearAll);
        waitUntil("chips again", () -> findText(top(activity).getView(), chip) != null);
        clickText(top(activity).getView(), chip);
        click(activity, R.id.apply);
    }

    /** Add sheet → new folder → name, colour (null = none) → Create. */
    private void createFolder(MainActivity activity, String name, String colour) {
        click(activity, R.id.add_file_option);
        clickInDialog(R.id.add_new_filder_layout);
        Dialog sheet = latestDialog();
        ((EditText) sheet.findViewById(R.id.create_folder_name)).setText(name);
        if (colour != null) {
            sheet.findViewById(R.id.llCreateFolderColor).performClick();
            idle();
            clickText(latestDialog().getWindow().getDecorView(), colour);
            assertEquals(colour, ((TextView) sheet.findViewById(R.id.tvCreateFolderColor)).getText().toString());
        }
        sheet.findViewById(R.id.create_button).performClick();
        idle();
    }

    /** Add sheet → Upload: checks the system picker is asked for any files, several allowed. */
    private void pickFiles(MainActivity activity) {
        click(activity, R.id.add_file_option);
        clickInDialog(R.id.upload_new_file_option_button);
        // The Add sheet starts a chooser for a result. The actual picker intent is carried inside
        // it as EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
    }

    /** A file in the app's cache dir, offered as a document Uri whose last segment is an id, not the name. */
    private Uri pickable(MainActivity activity, String name, byte[] bytes) throws IOException {
        // Registers the provider under its authority before the Uri is built, so resolving the Uri
        // reaches it.
        Robolectric.setupContentProvider(PickerProvider.class, PickerProvider.AUTHORITY);
        try (FileOutputStream out = new FileOutputStream(new File(activity.getCacheDir(), name))) {
            out.write(bytes);
        }
        // The first path segment carries the file name that PickerProvider.file reads. The rest
        // gives the Uri the document form described above.
        return Uri.parse("content://" + PickerProvider.AUTHORITY + "/" + name + "/document/msf%3A4107");
    }

    private static void clickInDialog(int id) {
        View v = latestDialog().findViewById(id);
        // Fails with a message instead of a NullPointerException when the sheet lacks the view.
        assertNotNull("no view in dialog", v);
        v.performClick();
        idle();
    }

    /** Lays out the whole tree (dialog or screen) so list rows exist. */
    private static void layout(View root) {
        // Exact 1080 × 8000 specs make RecyclerView bind every row of these short lists.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 8000);
    }

    /** The names shown in the top screen's list, in order. */
    private static List<String> names(MainActivity activity) {
        List<String> out = new ArrayList<>();
        for (View row : rows(activity)) {
            TextView name = row.findViewById(R.id.folder_name);
            // Grid rows use folder_name and list rows use file_Name. Every row must carry one of
            // the two labels.
            out.add((name != null ? name : (TextView) row.findViewById(R.id.file_Name)).getText().toString());
        }
        return out;
    }

    private static List<View> rows(MainActivity activity) {
        List<View> out = new ArrayList<>();
        Fragment top = top(activity);
        RecyclerView list = top == null ? null : top.getView().findViewById(R.id.recycleview);
        // Returns no rows when there is no top fragment or list, or when the list is not VISIBLE.
        // The empty state hides the list or its parent.
        if (list == null || list.getVisibility() != View.VISIBLE) {
            return out;
        }
        View parent = (View) list.getParent();
        // The empty-state tests hide recycleview_layout, the list's parent, so a hidden parent
        // also means no rows.
        if (parent.getVisibility() != View.VISIBLE) {
            return out;
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(list.getChildAt(i));
        }
        return out;
    }

    private static View row(MainActivity activity, String name) {
        for (View row : rows(activity)) {
            // Matches when any TextView anywhere in the row has exactly this text, not only the
            // name label.
            if (findText(row, name) != null) {
                return row;
            }
        }
        return null;
    }

    private static TextView findText(View root, String text) {
        if (root == null) {
            return null;
        }
        if (root instanceof RecyclerView) {
            // Lays the list out tall enough for every row.
            layout(root);
        }
        // A whole-text match: "brief" would not match "Client brief".
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the text, or the nearest ancestor that listens for clicks. */
    private static void clickText(View root, String text) {
        View v = findText(root, text);
        assertNotNull("no text " + text, v);
        // Climbs towards the root until a view with a click listener is found. If none has one,
        // the click lands on the topmost view reached.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    private static int resId(Drawable drawable) {
        // A view without a drawable yields 0, which never equals a real resource id.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    /** Serves files from the cache dir under content Uris, with name, size and type. */
    public static class PickerProvider extends ContentProvider {
        static final String AUTHORITY = "com.brilanex.digibox.test.picker";

        private File file(Uri uri) {
            return new File(getContext().getCacheDir(), uri.getPathSegments().get(0));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the projection, selection and sort order, and always returns one row with
            // the file's display name and its length as the size.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{file(uri).getName(), file(uri).length()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            String name = uri.getPathSegments().get(0);
            // Looks up the MIME type by the text after the last dot, so report.pdf uses pdf. A
            // name with no dot passes the whole name, since lastIndexOf gives -1 and the substring
            // starts at 0.
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the cache file read-only whatever mode is asked for. A missing file makes the
            // open fail with FileNotFoundException.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new UnsupportedOperationException();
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
