/*
 * Callback contract for a download, from start and per-item progress to an error, completion or a
 * ready file; it extends Serializable so listeners can be serialized.
 */
package download;

import java.io.File;
import java.io.Serializable;

public interface DownloadListener extends Serializable {

    void onFileReady(File file);
    void onStart(String taskId);

    void onProgress(int itemId, int progress, boolean paused);
    void onError(String error);

    void onComplete(String taskId);
}
