package dev.pages.zipworks.twa;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** Lists, extracts and packs ZIP archives for the ZipWorks screens. */
public final class ZipUtil {

    /** One archive entry. The size is in uncompressed bytes, -1 when the archive does not say. */
    public static final class EntryInfo {
        public final String name;
        public final long size;
        public final boolean dir;

        EntryInfo(String name, long size, boolean dir) {
            this.name = name;
            this.size = size;
            this.dir = dir;
        }
    }

    /** Every entry in archive order. A file that is not a ZIP throws. */
    public static List<EntryInfo> list(File zip) throws IOException {
        List<EntryInfo> out = new ArrayList<EntryInfo>();
        try (ZipFile z = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> en = z.entries();
            while (en.hasMoreElements()) {
                ZipEntry e = en.nextElement();
                out.add(new EntryInfo(e.getName(), e.getSize(), e.isDirectory()));
            }
        }
        return out;
    }

    /**
     * Writes every file entry under dir, creating its folders even where the archive lists none.
     * An entry whose path resolves outside dir, such as "../x", is refused: not written and not
     * counted. Returns the number of files written.
     */
    public static int extract(File zip, File dir) throws IOException {
        String root = dir.getCanonicalPath() + File.separator;
        int n = 0;
        try (ZipFile z = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> en = z.entries();
            while (en.hasMoreElements()) {
                ZipEntry e = en.nextElement();
                File out = new File(dir, e.getName());
                if (!out.getCanonicalPath().startsWith(root)) continue;
                if (e.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (InputStream in = z.getInputStream(e);
                     OutputStream os = new FileOutputStream(out)) {
                    copy(in, os);
                }
                n++;
            }
        }
        return n;
    }

    /**
     * One entry per file, named by the name at the same index. A name already used in this
     * archive gets a number before its extension: "file (2)", "photo (2).jpg". The archive is
     * finished but os is left open for the caller to close. Returns the number of files written.
     */
    public static int create(List<File> files, List<String> names, OutputStream os)
            throws IOException {
        ZipOutputStream zos = new ZipOutputStream(os);
        Set<String> used = new HashSet<String>();
        for (int i = 0; i < files.size(); i++) {
            String given = names.get(i);
            int dot = given.lastIndexOf('.');
            if (dot <= 0) dot = given.length();
            String name = given;
            for (int k = 2; !used.add(name); k++) {
                name = given.substring(0, dot) + " (" + k + ")" + given.substring(dot);
            }
            zos.putNextEntry(new ZipEntry(name));
            try (InputStream in = new FileInputStream(files.get(i))) {
                copy(in, zos);
            }
            zos.closeEntry();
        }
        zos.finish();
        return files.size();
    }

    private static void copy(InputStream in, OutputStream os) throws IOException {
        byte[] buf = new byte[16384];
        int n;
        while ((n = in.read(buf)) > 0) os.write(buf, 0, n);
    }

    /**
     * Holds static helpers only and is never instantiated.
     */
    private ZipUtil() {}
}
