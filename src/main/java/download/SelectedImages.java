package download;

import java.util.ArrayList;

public class SelectedImages {
    /**
     * Paths of the images picked in the image picker, shared by every user of this class.
     */
    public static ArrayList<String> paths = new ArrayList<>();
}
