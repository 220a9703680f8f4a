// Stand-in for the APK expansion zip library's ZipResourceFile
// (com.android.vending.expansion.zipfile.ZipResourceFile): reads entries from one or more zip
// files (the main expansion file, then patches) with java.util.zip.
package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
    /** Opened files, later ones (patches) first. */
    private final List<ZipFile> zipFiles = new ArrayList<>();

    ZipResourceFile() {
    }

    /** A patch file's entries hide those of the same name in earlier files. */
    void addPatchFile(String zipFileName) throws IOException {
        zipFiles.add(0, new ZipFile(zipFileName));
    }

    /** A stream for the entry, or null when no file holds it. */
    public InputStream getInputStream(String assetPath) throws IOException {
        for (ZipFile zipFile : zipFiles) {
            ZipEntry entry = zipFile.getEntry(assetPath);
            if (entry != null) {
                return zipFile.getInputStream(entry);
            }
        }
        return null;
    }
}
