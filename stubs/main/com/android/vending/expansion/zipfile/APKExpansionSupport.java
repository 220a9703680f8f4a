// Stand-in for the APK expansion zip library's APKExpansionSupport
// (com.android.vending.expansion.zipfile.APKExpansionSupport): finds main.<version>.<package>.obb
// and patch.<version>.<package>.obb in the app's obb directory
// (<external storage>/Android/obb/<package>) and opens them as one zip.
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {

    /** A version of 0 means no file of that kind; a file that is not there is skipped. */
    public static ZipResourceFile getAPKExpansionZipFile(Context context, int mainVersion, int patchVersion)
            throws IOException {
        String packageName = context.getPackageName();
        File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
        ZipResourceFile zipFile = new ZipResourceFile();
        if (mainVersion > 0) {
            File main = new File(obbDir, "main." + mainVersion + "." + packageName + ".obb");
            if (main.isFile()) {
                zipFile.addPatchFile(main.getPath());
            }
        }
        if (patchVersion > 0) {
            File patch = new File(obbDir, "patch." + patchVersion + "." + packageName + ".obb");
            if (patch.isFile()) {
                zipFile.addPatchFile(patch.getPath());
            }
        }
        return zipFile;
    }
}
