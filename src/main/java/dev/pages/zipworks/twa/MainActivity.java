/*
 * Drives a single-screen ZIP tool that swaps its screens by clearing and refilling one scrolling
 * column, `body`, under a fixed header and an ad strip. Each button hands off to a system picker
 * through startActivityForResult, and onActivityResult sends the result on by request code. An
 * opened archive is copied to the cache and listed with ZipUtil. Extraction unpacks into a cache
 * folder on a worker thread, then copies that tree into the folder the user picked. Packing copies
 * each chosen URI to the cache and writes them through ZipUtil.create into a newly created
 * document. The shared state is the chosen URI list and the archive waiting to be extracted, and
 * it carries over between these round trips.
 */
package dev.pages.zipworks.twa;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainActivity extends Activity {

    /**
     * ARGB colour constants; the leading FF alpha byte makes each one fully opaque.
     */
    static final int NAVY = 0xFF12204A;
    static final int GOLD = 0xFFC9A227;
    static final int CREAM = 0xFFFFF8EC;
    private static final int BROWN = 0xFF6D4C41;
    static final int INK = 0xFF1A1A2E;
    static final int GREY = 0xFF6B6B7A;

    /**
     * Request codes that onActivityResult uses to tell the four picker results apart, so each must
     * stay distinct.
     */
    private static final int REQ_OPEN_ZIP = 61;
    private static final int REQ_TREE = 62;
    private static final int REQ_PICK_FILES = 63;
    private static final int REQ_CREATE = 64;

    private LinearLayout body;
    /**
     * Cached copy of the archive on show; zipScreen sets it only after listing succeeds, and the
     * folder-picker result is ignored while it is null.
     */
    private File pendingZip;
    private Uri pendingTree;
    /**
     * URIs picked for packing; they stay across redraws of makeScreen, have no duplicates, and
     * lose only the items actually sent to a pack run.
     */
    private final List<Uri> chosen = new ArrayList<Uri>();
    private String pendingZipName = "MyArchive.zip";

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        HouseAds.init(this);
        if (AdsConfig.admobLive()) Ads.init(this);

        // Vertical stack of header, scroll area and banner box; `body` must exist before home()
        // runs, because every screen method clears and refills it.
        LinearLayout root = Ui.column(this);
        root.setBackgroundColor(CREAM);
        LinearLayout head = Ui.column(this);
        head.setBackgroundColor(NAVY);
        head.setPadding((int) Ui.dp(this, 16), (int) Ui.dp(this, 14),
                (int) Ui.dp(this, 16), (int) Ui.dp(this, 10));
        head.addView(Ui.tv(this, "ZipWorks", 21, Color.WHITE, true));
        head.addView(Ui.tv(this, "Open ZIP files, or pack your own.", 13, GOLD, false));
        root.addView(head);

        ScrollView sc = new ScrollView(this);
        body = Ui.column(this);
        body.setPadding((int) Ui.dp(this, 14), (int) Ui.dp(this, 12),
                (int) Ui.dp(this, 14), (int) Ui.dp(this, 12));
        sc.addView(body);
        // Height 0 with weight 1 makes the scroll area take all the height the header and banner
        // leave, which keeps the banner pinned at the bottom.
        root.addView(sc, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bannerBox = Ui.column(this);
        root.addView(bannerBox);
        // When AdsConfig.admobLive() is false, HouseAds.banner supplies the strip instead, and a
        // null view leaves the box empty.
        if (AdsConfig.admobLive()) Ads.banner(this, bannerBox);
        else {
            View hb = HouseAds.banner(this);
            if (hb != null) bannerBox.addView(hb);
        }
        setContentView(root);
        home();
    }

    /** Show a break ad: the AdMob one when live and shown, the house ad otherwise. */
    private void breakAd() {
        // Short-circuit evaluation means Ads.showInterstitial is called only when live, and a
        // false return falls through to the house interstitial.
        if (AdsConfig.admobLive() && Ads.showInterstitial(this)) return;
        HouseAds.showInterstitial(this);
    }

    /**
     * Uses binary units with one decimal, and Locale.UK forces a dot separator: 512 gives "512 B",
     * 1536 gives "1.5 KB", 2621440 gives "2.5 MB", and any negative value gives "unknown size".
     */
    static String sizeLabel(long n) {
        if (n < 0) return "unknown size";
        if (n < 1024) return n + " B";
        if (n < 1048576) return String.format(Locale.UK, "%.1f KB", n / 1024.0);
        return String.format(Locale.UK, "%.1f MB", n / (1024.0 * 1024));
    }

    private void home() {
        body.removeAllViews();
        Button open = Ui.btn(this, "Open a ZIP file", BROWN, Color.WHITE);
        // Opens the system document picker; the result comes back in onActivityResult as
        // REQ_OPEN_ZIP.
        open.setOnClickListener(v -> {
            Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            i.setType("*/*");
            i.putExtra(Intent.EXTRA_MIME_TYPES,
                    new String[]{"application/zip", "application/x-zip-compressed", "*/*"});
            i.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                startActivityForResult(i, REQ_OPEN_ZIP);
            } catch (Exception e) {
                Toast.makeText(this, "No files app is available", Toast.LENGTH_LONG).show();
            }
        });
        body.addView(open, Ui.wrapM(this, 6));

        Button pack = Ui.btn(this, "Make a ZIP from my files", NAVY, Color.WHITE);
        pack.setOnClickListener(v -> makeScreen());
        body.addView(pack, Ui.wrapM(this, 4));

        TextView note = Ui.tv(this, "ZipWorks handles ZIP archives. Files are unpacked only "
                + "into a folder you pick, and entries that try to escape the folder are "
                + "refused.", 12, GREY, false);
        body.addView(note, Ui.wrapM(this, 6));

        TextView aboutLink = Ui.tv(this, "About ZipWorks", 13, NAVY, true);
        Ui.center(aboutLink);
        aboutLink.setOnClickListener(v -> aboutScreen());
        body.addView(aboutLink, Ui.wrapM(this, 8));
    }

    private void aboutScreen() {
        body.removeAllViews();
        body.addView(Ui.tv(this, "About ZipWorks", 18, NAVY, true), Ui.wrapM(this, 4));
        body.addView(Ui.tv(this,
                "ZipWorks opens ZIP archives and packs files into new ones, entirely on your phone. "
                        + "Nothing is uploaded anywhere, and archives are only ever unpacked into a "
                        + "folder you choose.",
                14, INK, false), Ui.wrapM(this, 4));
        body.addView(Ui.tv(this, "From our house", 15, NAVY, true), Ui.wrapM(this, 6));
        body.addView(Ui.tv(this,
                "ZipWorks comes from the same house as Brightfield Academy, our online school: "
                        + "real teachers and real lessons for children, secondary students, exam "
                        + "candidates and university students, with music and language schools too, "
                        + "all learned from home.",
                14, INK, false), Ui.wrapM(this, 4));
        Button site = Ui.btn(this, "Visit our school", NAVY, Color.WHITE);
        site.setOnClickListener(v -> {
            try {
                // Hands the link to whatever app handles ACTION_VIEW; with none installed, the
                // start call throws and the toast below is shown.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://brightfield-academy.example")));
            } catch (Exception e) {
                Toast.makeText(this, "No browser is available on this phone", Toast.LENGTH_LONG).show();
            }
        });
        body.addView(site, Ui.wrapM(this, 4));
        Button back = Ui.btn(this, "Back", BROWN, Color.WHITE);
        back.setOnClickListener(v -> home());
        body.addView(back, Ui.wrapM(this, 4));
    }

    /**
     * Reads DISPLAY_NAME from the first row the provider returns, and falls back to "file" when
     * the cursor is null or empty, the column is missing, or the query throws.
     */
    private String displayName(Uri uri) {
        try (Cursor c = getContentResolver()
                .query(uri, null, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                int i = c.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME);
                if (i >= 0) return c.getString(i);
            }
        } catch (Exception ignored) {}
        return "file";
    }

    /**
     * Copies the content into the cache so it can be read as a plain File. Any failure yields
     * null, including a null input stream, whose read throws inside the try. Each copy gets a file
     * name of its own, so successive copies stay apart.
     */
    private File copyToCache(Uri uri, String suffix) {
        try {
            // createTempFile picks a fresh name in the cache dir on each call, so copies made in
            // one pack run cannot overwrite one another.
            File out = File.createTempFile("work", suffix, getCacheDir());
            try (InputStream in = getContentResolver().openInputStream(uri);
                 OutputStream os = new FileOutputStream(out)) {
                byte[] buf = new byte[16384];
                int n;
                while ((n = in.read(buf)) > 0) os.write(buf, 0, n);
            }
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Lists a cached archive; on a read failure from ZipUtil.list it shows an error line and no
     * extract button, but Back is always added.
     */
    private void zipScreen(File zip, String name) {
        body.removeAllViews();
        body.addView(Ui.tv(this, name, 17, NAVY, true), Ui.wrapM(this, 4));
        try {
            List<ZipUtil.EntryInfo> list = ZipUtil.list(zip);
            long total = 0;
            for (ZipUtil.EntryInfo e : list) {
                // Folder entries get a prefix and no size; file entries show their size through
                // sizeLabel.
                body.addView(Ui.tv(this, (e.dir ? "Folder: " : "") + e.name
                        + (e.dir ? "" : "  (" + sizeLabel(e.size) + ")"), 13, INK, false),
                        Ui.wrapM(this, 2));
                if (!e.dir) {
                    // Entries with unknown (negative) or zero size are skipped, so the total is a
                    // lower bound; the count line below still includes folders.
                    if (e.size > 0) total += e.size;
                }
            }
            body.addView(Ui.tv(this, list.size() + " entries, " + sizeLabel(total) + " unpacked",
                    13, GREY, false), Ui.wrapM(this, 4));
            // Set only after the listing succeeds, so an unreadable archive can never be
            // extracted.
            pendingZip = zip;
            Button extract = Ui.btn(this, "Extract all", BROWN, Color.WHITE);
            extract.setOnClickListener(v -> {
                // The tree picker returns a folder URI as REQ_TREE; extraction writes only under
                // that folder.
                Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                try {
                    startActivityForResult(i, REQ_TREE);
                } catch (Exception ex) {
                    Toast.makeText(this, "No files app is available", Toast.LENGTH_LONG).show();
                }
            });
            body.addView(extract, Ui.wrapM(this, 4));
        } catch (Exception e) {
            body.addView(Ui.tv(this, "That file could not be read as a ZIP archive.", 14,
                    INK, false), Ui.wrapM(this, 4));
        }
        Button back = Ui.btn(this, "Back", NAVY, Color.WHITE);
        back.setOnClickListener(v -> home());
        body.addView(back, Ui.wrapM(this, 4));
    }

    private void makeScreen() {
        body.removeAllViews();
        body.addView(Ui.tv(this, "Make a ZIP", 18, NAVY, true), Ui.wrapM(this, 4));
        Button pick = Ui.btn(this, "Choose files", BROWN, Color.WHITE);
        pick.setOnClickListener(v -> {
            Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            i.setType("*/*");
            i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                startActivityForResult(i, REQ_PICK_FILES);
            } catch (Exception e) {
                Toast.makeText(this, "No files app is available", Toast.LENGTH_LONG).show();
            }
        });
        body.addView(pick, Ui.wrapM(this, 4));

        // The name box and the create and clear buttons appear only once at least one file is
        // chosen.
        if (chosen.isEmpty()) {
            body.addView(Ui.tv(this, "No files chosen yet.", 14, INK, false),
                    Ui.wrapM(this, 4));
        } else {
            for (Uri u : chosen) {
                body.addView(Ui.tv(this, displayName(u), 13, INK, false),
                        Ui.wrapM(this, 2));
            }
            EditText nameBox = new EditText(this);
            nameBox.setHint("Archive name");
            // Pre-fills a timestamped name made from the "yyyy-MM-dd HHmm" pattern, so repeated
            // archives get different default titles.
            nameBox.setText("Archive " + new SimpleDateFormat("yyyy-MM-dd HHmm",
                    Locale.UK).format(new Date()));
            body.addView(nameBox, Ui.wrapM(this, 4));
            Button create = Ui.btn(this, "Create the ZIP", BROWN, Color.WHITE);
            create.setOnClickListener(v -> {
                // Blank input becomes "Archive", and ".zip" is appended unless already present in
                // any case: "Report" becomes "Report.zip", while "BACKUP.ZIP" stays unchanged.
                String zname = nameBox.getText().toString().trim();
                if (zname.isEmpty()) zname = "Archive";
                if (!zname.toLowerCase(Locale.UK).endsWith(".zip")) zname = zname + ".zip";
                pendingZipName = zname;
                Intent i = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                i.setType("application/zip");
                // EXTRA_TITLE only suggests the name; the user may change it in the save dialog,
                // and the URI they confirm comes back as REQ_CREATE.
                i.putExtra(Intent.EXTRA_TITLE, zname);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                try {
                    startActivityForResult(i, REQ_CREATE);
                } catch (Exception e) {
                    Toast.makeText(this, "No files app is available to save with", Toast.LENGTH_LONG).show();
                }
            });
            body.addView(create, Ui.wrapM(this, 4));
            Button clear = Ui.btn(this, "Clear the list", NAVY, Color.WHITE);
            clear.setOnClickListener(v -> {
                chosen.clear();
                makeScreen();
            });
            body.addView(clear, Ui.wrapM(this, 4));
        }
        Button back = Ui.btn(this, "Back", NAVY, Color.WHITE);
        back.setOnClickListener(v -> home());
        body.addView(back, Ui.wrapM(this, 4));
    }

    @Override protected void onActivityResult(int req, int result, Intent data) {
        super.onActivityResult(req, result, data);
        // A cancelled picker or a missing intent ends here, leaving the current screen and state
        // as they are.
        if (result != RESULT_OK || data == null) return;

        if (req == REQ_OPEN_ZIP && data.getData() != null) {
            // Copies to a plain cache file because ZipUtil works on a File, not a content URI.
            File f = copyToCache(data.getData(), ".zip");
            if (f == null) {
                Toast.makeText(this, "That file could not be opened", Toast.LENGTH_LONG).show();
                return;
            }
            zipScreen(f, displayName(data.getData()));
        } else if (req == REQ_TREE && data.getData() != null && pendingZip != null) {
            pendingTree = data.getData();
            extractInto(pendingZip, pendingTree);
        } else if (req == REQ_PICK_FILES) {
            // A multi-select result arrives as ClipData, a single pick only as getData(); both
            // paths skip URIs already in the list.
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    Uri u = data.getClipData().getItemAt(i).getUri();
                    if (!chosen.contains(u)) chosen.add(u);
                }
            } else if (data.getData() != null) {
                if (!chosen.contains(data.getData())) chosen.add(data.getData());
            }
            // Redraws the make screen so the new picks show at once.
            makeScreen();
        } else if (req == REQ_CREATE && data.getData() != null) {
            createZipInto(data.getData());
        }
    }

    /**
     * Does the unpack and copy-out on a background thread so the UI stays responsive, then posts
     * the toast, ad and return to home back to the UI thread.
     */
    private void extractInto(File zip, Uri tree) {
        Toast.makeText(this, "Extracting...", Toast.LENGTH_SHORT).show();
        new Thread(() -> {
            String done;
            // A timestamped folder name keeps each extraction apart from earlier ones in the
            // cache.
            File tmp = new File(getCacheDir(), "extract" + System.currentTimeMillis());
            tmp.mkdirs();
            try {
                int n = ZipUtil.extract(zip, tmp);
                // The two counts can differ: the copy counts only the files that the provider
                // created and wrote, and it leaves out folders.
                int copied = copyTreeOut(tmp, tree);
                done = "Extracted " + copied + " files (" + n + " in the archive)";
            } catch (Exception e) {
                done = "Extraction failed: the archive may be damaged";
            }
            final String msg = done;
            runOnUiThread(() -> {
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                breakAd();
                home();
            });
        }).start();
    }

    /** Copy a directory tree out to a SAF tree URI, creating child documents as needed. */
    private int copyTreeOut(File dir, Uri tree) throws Exception {
        // The tree URI itself cannot be used as a parent, so this builds the document URI of the
        // picked folder's root, which createDocument accepts.
        Uri root = DocumentsContract.buildDocumentUriUsingTree(
                tree, DocumentsContract.getTreeDocumentId(tree));
        return copyDirOut(dir, tree, root);
    }

    /**
     * Recursively copies the local tree, creating a folder document for each subdirectory and a
     * file document for each file. It returns the number of files written.
     */
    private int copyDirOut(File dir, Uri tree, Uri parent) throws Exception {
        File[] kids = dir.listFiles();
        // listFiles gives null for an unreadable or missing directory, which counts as zero files.
        if (kids == null) return 0;
        int n = 0;
        for (File kid : kids) {
            if (kid.isDirectory()) {
                Uri dirUri = DocumentsContract.createDocument(
                        getContentResolver(), parent,
                        DocumentsContract.Document.MIME_TYPE_DIR, kid.getName());
                // When the provider refuses to create a folder, its whole subtree is skipped
                // rather than aborting the run.
                if (dirUri != null) n += copyDirOut(kid, tree, dirUri);
            } else {
                Uri fileUri = DocumentsContract.createDocument(
                        getContentResolver(), parent, mimeOf(kid.getName()), kid.getName());
                // A file the provider refused is skipped and not counted, but a failed write or
                // open throws out to extractInto and reports failure.
                if (fileUri != null) {
                    try (InputStream in = new FileInputStream(kid);
                         OutputStream out = getContentResolver().openOutputStream(fileUri)) {
                        byte[] buf = new byte[16384];
                        int r;
                        while ((r = in.read(buf)) > 0) out.write(buf, 0, r);
                    }
                    n++;
                }
            }
        }
        return n;
    }

    /**
     * Matches extensions case-insensitively, so "PHOTO.JPG" gives image/jpeg; anything unlisted
     * falls back to application/octet-stream.
     */
    private String mimeOf(String name) {
        String l = name.toLowerCase(Locale.UK);
        if (l.endsWith(".jpg") || l.endsWith(".jpeg")) return "image/jpeg";
        if (l.endsWith(".png")) return "image/png";
        if (l.endsWith(".gif")) return "image/gif";
        if (l.endsWith(".mp4")) return "video/mp4";
        if (l.endsWith(".mp3")) return "audio/mpeg";
        if (l.endsWith(".pdf")) return "application/pdf";
        if (l.endsWith(".txt") || l.endsWith(".md")) return "text/plain";
        if (l.endsWith(".json")) return "application/json";
        if (l.endsWith(".zip")) return "application/zip";
        return "application/octet-stream";
    }

    private void createZipInto(Uri dest) {
        Toast.makeText(this, "Packing...", Toast.LENGTH_SHORT).show();
        // Snapshots the selection so the worker thread iterates a copy that the UI thread cannot
        // change mid-run. Only these items are removed later, so picks made meanwhile survive.
        final List<Uri> packed = new ArrayList<Uri>(chosen);
        new Thread(() -> {
            String done;
            try {
                List<File> files = new ArrayList<File>();
                List<String> names = new ArrayList<String>();
                for (Uri u : packed) {
                    // URIs that fail to copy are dropped along with their names, so `files` and
                    // `names` stay index-aligned for ZipUtil.create.
                    File f = copyToCache(u, "");
                    if (f != null) {
                        files.add(f);
                        names.add(displayName(u));
                    }
                }
                // The destination stream is opened only after all copies finish; any exception in
                // copying or writing falls to the single failure message.
                try (OutputStream os = getContentResolver().openOutputStream(dest)) {
                    int n = ZipUtil.create(files, names, os);
                    done = "ZIP created with " + n + " files";
                }
            } catch (Exception e) {
                done = "The ZIP could not be created";
            }
            final String msg = done;
            runOnUiThread(() -> {
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                // The packed files leave the selection whether packing succeeded or failed.
                chosen.removeAll(packed);
                breakAd();
                home();
            });
        }).start();
    }
}
