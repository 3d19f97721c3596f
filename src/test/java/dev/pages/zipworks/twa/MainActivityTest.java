/*
 * Drives the app through its screens with Robolectric, the way a user would, and checks the texts
 * shown, the intents started, the files written and which ad appears. Each test launches the
 * activity from the package's launcher intent and finds views by their exact text in a depth-first
 * walk of the window. It answers each picker the activity starts with a prepared result intent.
 * Picked documents come from a temp folder through FilesProvider, and extraction writes into a
 * document tree over a second temp folder. Jobs that run on a worker thread are awaited by polling
 * for their closing toast while the main looper runs.
 */
package dev.pages.zipworks.twa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsProvider;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Runs MainActivity as Android's launcher starts it. The phone's files app is played by two
 * providers: FilesProvider serves picked documents, TreeProvider the folder that Extract all fills.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The address every visit intent must carry. It is the same value HouseAds opens.
     */
    private static final String SITE = "https://brightfield-academy.example";
    /**
     * 1536 bytes, so the listing shows docs/a.txt as 1.5 KB (1536 / 1024). The tests check only
     * that it is copied byte for byte.
     */
    private static final byte[] A_TXT = new byte[1536];

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private File docs;

    /**
     * Registers FilesProvider under the authority that doc() builds URIs for, then seeds the three
     * documents the tests pick. missing.zip is never written, so opening it fails.
     */
    @Before public void filesApp() throws Exception {
        docs = tmp.newFolder("docs");
        Robolectric.setupContentProvider(FilesProvider.class, "test.files").dir = docs;
        Files.write(new File(docs, "sample.zip").toPath(), sampleZip());
        Files.write(new File(docs, "one.txt").toPath(), "first".getBytes());
        Files.write(new File(docs, "two.txt").toPath(), "second".getBytes());
    }

    /**
     * AdsConfig's unit ids are static and outlive a test, so they are emptied after each one.
     * Otherwise the AdMob test would leave AdMob on for any test that runs after it, and that
     * test's house-ad checks would fail.
     */
    @After public void houseAdsAgain() {
        AdsConfig.bannerUnitId = "";
        AdsConfig.interstitialUnitId = "";
    }

    @Test public void launcherOpensHomeWithTheHouseBanner() {
        MainActivity a = launch();
        for (String t : new String[]{"ZipWorks", "Open a ZIP file", "Make a ZIP from my files",
                "About ZipWorks"}) {
            assertNotNull(t, find(a, t));
        }
        // With no AdMob units set, the banner box's first child is the house strip.
        TextView banner = (TextView) bannerBox(a).getChildAt(0);
        assertTrue(banner.getText().toString().startsWith("Brightfield Academy"));
        // A tap on the strip must start a view intent for the site. assertOpensSite checks it and
        // consumes it.
        banner.performClick();
        assertOpensSite(a);
    }

    @Test public void aboutOpensTheSchoolSiteAndBackReturnsHome() {
        MainActivity a = launch();
        click(a, "About ZipWorks");
        assertNotNull(find(a, "From our house"));
        click(a, "Visit our school");
        assertOpensSite(a);
        click(a, "Back");
        assertNotNull(find(a, "Open a ZIP file"));
    }

    @Test public void openZipListsEntriesAndRefusesWhatItCannotRead() {
        MainActivity a = launch();
        // No file lies behind missing.zip, so the provider's open throws and the activity shows a
        // toast; home stays, which the next openZip relies on.
        openZip(a, "missing.zip");
        assertEquals("That file could not be opened", ShadowToast.getTextOfLatestToast());
        openZip(a, "sample.zip");
        // These sizes come from sizeLabel: a.txt is 1536 bytes, or 1.5 KB, and b.txt is 5 bytes.
        // The total of 1536 + 5 = 1541 bytes still labels as 1.5 KB.
        for (String t : new String[]{"sample.zip", "Folder: docs/", "docs/a.txt  (1.5 KB)",
                "b.txt  (5 B)", "3 entries, 1.5 KB unpacked", "Extract all"}) {
            assertNotNull(t, find(a, t));
        }
        click(a, "Back");
        // one.txt opens but is not a ZIP, so an error line replaces the listing and no Extract all
        // button is offered.
        openZip(a, "one.txt");
        assertNotNull(find(a, "That file could not be read as a ZIP archive."));
        assertNull(find(a, "Extract all"));
        click(a, "Back");
    }

    @Test public void extractAllFillsThePickedFolderThenShowsTheHouseBreakAd() throws Exception {
        // root becomes tmp/tree and the picked tree document is "out", so TreeProvider ids such as
        // "out/docs/a.txt" map into this folder.
        File out = tmp.newFolder("tree", "out");
        // DocumentsProvider refuses to attach unless the provider is exported, grants URI
        // permissions, and guards both reading and writing with MANAGE_DOCUMENTS, so the info sets
        // all four.
        ProviderInfo info = new ProviderInfo();
        info.authority = "test.tree";
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(TreeProvider.class).create(info).get().root =
                out.getParentFile();
        MainActivity a = launch();
        openZip(a, "sample.zip");
        click(a, "Extract all");
        pick(a, new Intent().setData(DocumentsContract.buildTreeDocumentUri("test.tree", "out")));
        // The folder entry "docs/" is not counted as a file, so two of the three entries are
        // written.
        waitForToast("Extracted 2 files (2 in the archive)");
        assertArrayEquals(A_TXT, Files.readAllBytes(new File(out, "docs/a.txt").toPath()));
        assertEquals("hello", new String(Files.readAllBytes(new File(out, "b.txt").toPath())));
        // After the job, the latest dialog must be the house break ad, still showing, and the home
        // screen must be back underneath it.
        assertNotNull(find(breakAd(), "Brightfield Academy"));
        assertNotNull(find(a, "Open a ZIP file"));
    }

    @Test public void makeZipPacksEachChosenFileOnceUnderItsName() throws Exception {
        MainActivity a = launch();
        click(a, "Make a ZIP from my files");
        click(a, "Choose files");
        // one.txt is picked twice. The list screen must show it once, next to two.txt.
        ClipData picked = ClipData.newRawUri("", doc("one.txt"));
        picked.addItem(new ClipData.Item(doc("two.txt")));
        picked.addItem(new ClipData.Item(doc("one.txt")));
        Intent result = new Intent();
        result.setClipData(picked);
        pick(a, result);
        // Leaving and coming back checks that the chosen files survive the trip through home.
        click(a, "Back");
        click(a, "Make a ZIP from my files");
        assertEquals(1, all(a.getWindow().getDecorView(), "one.txt").size());
        assertNotNull(find(a, "two.txt"));

        // The only EditText is the archive name field, prefilled with a date-and-time default.
        EditText name = (EditText) find(a, null);
        assertTrue(name.getText().toString().matches("Archive \\d{4}-\\d\\d-\\d\\d \\d{4}"));
        // Each pair is a typed name and the EXTRA_TITLE expected on the save request. Blank input
        // falls back to Archive.zip, an upper-case .ZIP ending is kept, and a bare name gets .zip.
        for (String[] given : new String[][]{{"  ", "Archive.zip"}, {"Notes.ZIP", "Notes.ZIP"},
                {"notes", "notes.zip"}}) {
            name.setText(given[0]);
            click(a, "Create the ZIP");
            // Each save request is popped here without an answer, so the loop can click again.
            Intent save = shadowOf(a).getNextStartedActivityForResult().intent;
            assertEquals(given[1], save.getStringExtra(Intent.EXTRA_TITLE));
        }
        click(a, "Create the ZIP");
        // The save target is notes.zip in docs. FilesProvider opens it for writing and so creates
        // it.
        pick(a, new Intent().setData(doc("notes.zip")));
        waitForToast("ZIP created with 2 files");
        // The repeated one.txt is packed only once, giving two entries in pick order, each holding
        // its file's content.
        assertEquals(Arrays.asList("one.txt=first", "two.txt=second"),
                entries(new File(docs, "notes.zip")));
        assertNotNull(find(breakAd(), "Brightfield Academy"));
        click(a, "Make a ZIP from my files");
        // A finished job empties the chosen list.
        assertNotNull(find(a, "No files chosen yet."));
    }

    /**
     * With both unit ids set, AdsConfig.admobLive() is true, so the banner box holds one AdView
     * instead of the house strip.
     */
    @Test public void admobUnitsBringTheAdMobBannerAndBreakAd() throws Exception {
        AdsConfig.bannerUnitId = "banner-unit";
        AdsConfig.interstitialUnitId = "break-unit";
        MainActivity a = launch();
        assertEquals(1, bannerBox(a).getChildCount());
        assertTrue(bannerBox(a).getChildAt(0) instanceof AdView);
        click(a, "Make a ZIP from my files");
        click(a, "Choose files");
        pick(a, new Intent().setData(doc("one.txt")));
        // Clearing drops one.txt, so only two.txt is packed and the toast counts 1 file.
        click(a, "Clear the list");
        assertNotNull(find(a, "No files chosen yet."));
        click(a, "Choose files");
        pick(a, new Intent().setData(doc("two.txt")));
        click(a, "Create the ZIP");
        pick(a, new Intent().setData(doc("out.zip")));
        waitForToast("ZIP created with 1 files");
        View ad = breakAd();
        // The AdMob interstitial's dialog shows "Ad" and none of the house text.
        assertNotNull(find(ad, "Ad"));
        assertNull(find(ad, "Brightfield Academy"));
    }

    /**
     * Resolves the package's launcher intent and checks that it names MainActivity, so the
     * manifest's launcher entry is tested too. setup() then takes the activity through create,
     * start and resume and makes it visible.
     */
    private static MainActivity launch() {
        Intent i = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("dev.pages.zipworks.twa");
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, i).setup().get();
    }

    /**
     * The box that holds the banner is the third child of the root layout inside
     * android.R.id.content.
     */
    private static ViewGroup bannerBox(Activity a) {
        ViewGroup content = a.findViewById(android.R.id.content);
        return (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(2);
    }

    /**
     * The last path segment is both the display name FilesProvider reports and the file it opens
     * in docs.
     */
    private static Uri doc(String name) {
        return Uri.parse("content://test.files/" + name);
    }

    private static void openZip(Activity a, String name) {
        click(a, "Open a ZIP file");
        pick(a, new Intent().setData(doc(name)));
    }

    /** Answers the picker that the activity started last. */
    private static void pick(Activity a, Intent result) {
        // Pops the newest intent started for a result and delivers RESULT_OK with the given data
        // to it. With no pending request, .intent is read from null and the test fails.
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, result);
    }

    private static void click(Activity a, String text) {
        TextView v = find(a, text);
        assertNotNull(text, v);
        // performClick returns true only when a click listener ran, so a label with no action
        // fails here.
        assertTrue(text, v.performClick());
    }

    private static void assertOpensSite(Activity a) {
        // Pops the next started activity, so each visit is checked once.
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(SITE, view.getDataString());
    }

    /** The views of the dialog shown last, which must still be showing. */
    private static View breakAd() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d.getWindow().getDecorView();
    }

    /** Lets the worker thread finish and its result reach the screen. */
    private static void waitForToast(String text) throws InterruptedException {
        // Runs at most 1000 rounds of 10 ms, about 10 seconds. Each round idles the main looper so
        // that results posted from the worker thread run and their toast appears.
        for (int i = 0; i < 1000 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the expected toast never came, this fails and shows the last toast seen.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static TextView find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    /** The first view showing text, or with null the first EditText. */
    private static TextView find(View root, String text) {
        List<TextView> found = all(root, text);
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<TextView> all(View v, String text) {
        List<TextView> found = new ArrayList<TextView>();
        // With text null only EditText views match; otherwise the shown text must equal text
        // exactly. Children are walked depth first in order, so find returns the first match in
        // layout order.
        if (v instanceof TextView && (text == null ? v instanceof EditText
                : text.equals(((TextView) v).getText().toString()))) {
            found.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) v).getChildAt(i), text));
            }
        }
        return found;
    }

    /**
     * Builds three entries: the folder entry docs/, docs/a.txt holding A_TXT, and b.txt holding
     * the 5 bytes of "hello". Closing the stream writes the central directory that ZipFile needs.
     */
    private static byte[] sampleZip() throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            z.putNextEntry(new ZipEntry("docs/"));
            z.putNextEntry(new ZipEntry("docs/a.txt"));
            z.write(A_TXT);
            z.putNextEntry(new ZipEntry("b.txt"));
            z.write("hello".getBytes());
        }
        return b.toByteArray();
    }

    /**
     * Reads each entry back as name=content, for example one.txt=first.
     */
    private static List<String> entries(File zip) throws Exception {
        List<String> out = new ArrayList<String>();
        try (ZipInputStream z = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                out.add(e.getName() + "=" + new String(z.readAllBytes()));
            }
        }
        return out;
    }

    /** Serves the picked documents from a folder: a name for the query, the bytes to open. */
    public static class FilesProvider extends ContentProvider {
        File dir;

        @Override public boolean onCreate() {
            return true;
        }

        /**
         * Returns a one-row cursor with only DISPLAY_NAME, whatever projection is asked for.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            c.addRow(new Object[]{uri.getLastPathSegment()});
            return c;
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode)
                throws FileNotFoundException {
            // For a read mode, a missing file throws FileNotFoundException. A write mode such as
            // "w" parses to include create, so the file is made.
            return ParcelFileDescriptor.open(new File(dir, uri.getLastPathSegment()),
                    ParcelFileDescriptor.parseMode(mode));
        }

        @Override public String getType(Uri uri) {
            return null;
        }

        @Override public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        @Override public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** A document tree over a folder; a document's id is its path under root. */
    public static class TreeProvider extends DocumentsProvider {
        File root;

        @Override public boolean onCreate() {
            return true;
        }

        /**
         * The prefix includes a slash, so "out/docs" is a child of "out" but "out2" is not.
         */
        @Override public boolean isChildDocument(String parent, String child) {
            return child.startsWith(parent + "/");
        }

        /**
         * Only folders are made here. A file document gets its file when openDocument opens it
         * with a creating write mode.
         */
        @Override public String createDocument(String parent, String mime, String name) {
            String id = parent + "/" + name;
            if (DocumentsContract.Document.MIME_TYPE_DIR.equals(mime)) new File(root, id).mkdir();
            return id;
        }

        @Override public ParcelFileDescriptor openDocument(String id, String mode,
                CancellationSignal signal) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(root, id),
                    ParcelFileDescriptor.parseMode(mode));
        }

        /**
         * Only creating and opening documents are served; the three queries answer null.
         */
        @Override public Cursor queryRoots(String[] p) {
            return null;
        }

        @Override public Cursor queryDocument(String id, String[] p) {
            return null;
        }

        @Override public Cursor queryChildDocuments(String id, String[] p, String order) {
            return null;
        }
    }
}
