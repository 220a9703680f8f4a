/*
 * Static image helpers that work with the cache's images folder, app assets and files. One saves
 * decoded bytes as a PNG and exposes it through a FileProvider URI, and another loads a bitmap by
 * asset name with extension and expansion-file fallbacks. A third recompresses a local or remote
 * image to a JPEG of at most 5 MB, and a last one reads a file's size. Output files are named by
 * the current millisecond time, so two saves in the same millisecond write to the same file.
 */
package app.core;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.obmevio.android.WGSDK;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageUtils {
    public static Uri saveImageToCache(Context context, byte[] bytes) {
        // decodeByteArray returns null for undecodable bytes; the exception that compress then
        // raises is caught below and turned into Uri.EMPTY.
        Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

        String fileName = System.currentTimeMillis() + ".png";
        File cacheFolder = new File(context.getCacheDir(), "images");
        if (!cacheFolder.exists())
            cacheFolder.mkdir();
        File file = new File(cacheFolder, fileName);
        try {
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 100 has no effect.
                image.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
            }

            // The authority must match a FileProvider declared as the package name plus
            // .fileprovider whose paths cover cache/images; otherwise getUriForFile throws
            // IllegalArgumentException and Uri.EMPTY is returned.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            Log.d(WGSDK.TAG, "Saved: " + uri.toString());
            return uri;
        } catch (Exception e) {
            Log.e(WGSDK.TAG, e.getMessage(), e);
            return Uri.EMPTY;
        }
    }

    /**
     * Tries in order the exact asset name, name.png, name.jpg, and then the expansion file under
     * assets/. It moves on only when opening throws IOException, so an asset that opens but fails
     * to decode returns null without further fallback.
     */
    public static Bitmap loadAssetBitmap(Context context, String name) {
        AssetManager mgr = context.getAssets();
        Bitmap bitmap;
        try (InputStream open = mgr.open(name)) {
            bitmap = BitmapFactory.decodeStream(open);
        } catch (IOException ignored) {
            try (InputStream open = mgr.open(name + ".png")) {
                bitmap = BitmapFactory.decodeStream(open);
            } catch (IOException ignored2) {
                try (InputStream open = mgr.open(name + ".jpg")) {
                    bitmap = BitmapFactory.decodeStream(open);
                } catch (IOException ignored3) {
                    try {
                        bitmap = loadObbBitmap(context, "assets/" + name);
                    } catch (Exception e) {
                        bitmap = null;
                    }
                }
            }
        }
        return bitmap;
    }

    private static Bitmap loadObbBitmap(Context context, String name) throws Exception {
        try {
            // The runtime class check returns null before any expansion-file class is used, for
            // builds without that library.
            Class.forName("com.android.vending.expansion.zipfile.APKExpansionSupport");
        } catch (ClassNotFoundException e) {
            Log.e(WGSDK.TAG, "Not support background in obb.");
            return null;
        }
        // The app's versionCode serves as the main expansion file version, and 0 is passed for the
        // patch file.
        int mainVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        ZipResourceFile expansionFile = APKExpansionSupport.getAPKExpansionZipFile(context, mainVersion, 0);
        Bitmap bitmap;
        try (InputStream in = expansionFile.getInputStream(name)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        // Here the fallbacks are driven by a null bitmap rather than by an exception, unlike the
        // asset lookups.
        if (bitmap == null)
            try (InputStream in = expansionFile.getInputStream(name + ".png")) {
                bitmap = BitmapFactory.decodeStream(in);
            }
        if (bitmap == null)
            try (InputStream in = expansionFile.getInputStream(name + ".jpg")) {
                bitmap = BitmapFactory.decodeStream(in);
            }
        return bitmap;
    }

    public static String compressToJpegFile(Context context, String filePathInput) {
        Bitmap bitmap = null;
        // Anything not starting with http is parsed as a URI and read through UriBitmapReader,
        // while http and https URLs are downloaded synchronously on the calling thread.
        if (!filePathInput.startsWith("http")) {
            bitmap = UriBitmapReader.loadBitmap(context, Uri.parse(filePathInput));
        } else {
            try (InputStream in = new URL(filePathInput).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File cacheFolder = new File(context.getCacheDir(), "images");
        if (!cacheFolder.exists())
            cacheFolder.mkdir();
        File file = new File(cacheFolder, fileName);
        ByteArrayOutputStream baos = null;
        FileOutputStream fos = null;
        // Starting at quality 90, each pass lowers quality by 10 until the output is at most 5 ×
        // 1024 × 1024 = 5,242,880 bytes. For example, 7 MB at 90 and 4.8 MB at 80 stops at 80.
        int options = 90;
        try {
            baos = new ByteArrayOutputStream();
            // 第一个参数：图片格式 ，第二个参数： 图片质量，100为最高，0为最差  ，第三个参数：保存压缩后的数据的流
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            while (baos.toByteArray().length > 5 * 1024 * 1024) { // 循环判断如果压缩后图片是否大于5M,大于继续压缩
                baos.reset();// 重置baos即清空baos
                options -= 10;// 每次都减少10
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            }
            fos = new FileOutputStream(file);
            baos.writeTo(fos);
            fos.flush();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            try {
                if (baos != null)
                    baos.close();
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The path is returned whatever happened above, so it does not by itself show whether the
        // write succeeded.
        return file.getPath();
    }

    // 取得文件大小
    public static long getFileSize(File f) {
        // available() on a freshly opened FileInputStream reports the bytes remaining, which is
        // the file length as an int; a missing file or an IOException leaves 0.
        long size = 0;
        if (f.exists()) {
            try {
                FileInputStream fis = new FileInputStream(f);
                size = fis.available();
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("获取文件大小", "文件不存在!");
        }
        return size;
    }
}
