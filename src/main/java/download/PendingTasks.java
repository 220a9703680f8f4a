package download;

import java.util.ArrayList;

public class PendingTasks {
    /**
     * Process-wide list of URLs, shared by every user of this class.
     */
    public static ArrayList<String> pendingUrls = new ArrayList<>();
}
