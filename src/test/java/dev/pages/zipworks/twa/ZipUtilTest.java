/*
 * Checks ZipUtil and MainActivity.sizeLabel directly on temp files, with no activity running.
 * Extraction must keep entries inside the target folder, packing must renumber repeated names, and
 * size labels must move from bytes to KB and MB.
 */
package dev.pages.zipworks.twa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The rules the ZIP jobs rest on, and the size labels of the listing. */
public class ZipUtilTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test public void extractRefusesEntriesThatEscapeTheFolder() throws Exception {
        File zip = tmp.newFile("escape.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            // "out2" shares its start with "out", so a bare prefix check would let it through.
            for (String name : new String[]{"../out2/x.txt", "deep/kept.txt"}) {
                z.putNextEntry(new ZipEntry(name));
                z.write('x');
            }
        }
        File out = tmp.newFolder("out");
        // "../out2/x.txt" resolves to a sibling folder, whose canonical path does not start with
        // the out folder plus a separator. So only deep/kept.txt is written and counted.
        assertEquals(1, ZipUtil.extract(zip, out));
        assertTrue(new File(out, "deep/kept.txt").isFile());
        assertFalse(new File(tmp.getRoot(), "out2").exists());
    }

    @Test public void createNumbersRepeatedNamesBeforeTheExtension() throws Exception {
        File f = tmp.newFile("data");
        File zip = tmp.newFile("named.zip");
        try (OutputStream os = new FileOutputStream(zip)) {
            // Five copies of one empty file. "file" has no dot, so its number goes at the end, and
            // the third "file" takes (3) because (2) is already used. "photo.jpg" gets its number
            // before ".jpg".
            assertEquals(5, ZipUtil.create(Collections.nCopies(5, f),
                    Arrays.asList("file", "file", "file", "photo.jpg", "photo.jpg"), os));
        }
        List<String> names = new ArrayList<String>();
        for (ZipUtil.EntryInfo e : ZipUtil.list(zip)) names.add(e.name);
        assertEquals(Arrays.asList("file", "file (2)", "file (3)", "photo.jpg", "photo (2).jpg"),
                names);
    }

    @Test public void sizeLabelFollowsItsExamples() {
        // -1 is what an entry reports when its size is unknown. 1023 is just under a kilobyte and
        // stays in bytes, 1536 / 1024 = 1.5 KB, and 1048576 is 1024 × 1024, which gives 1.0 MB.
        assertEquals("unknown size", MainActivity.sizeLabel(-1));
        assertEquals("1023 B", MainActivity.sizeLabel(1023));
        assertEquals("1.5 KB", MainActivity.sizeLabel(1536));
        assertEquals("1.0 MB", MainActivity.sizeLabel(1048576));
    }
}
