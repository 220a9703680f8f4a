package model.account;

import java.io.Serializable;
import java.util.List;

public class Folder implements Serializable {
    public String name, path;
    public Image cover;
    public List<Image> images;

    /**
     * Folders are equal when their paths match, ignoring case. Any other type falls back to
     * identity comparison.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            Folder folder = (Folder) obj;
            return path.equalsIgnoreCase(folder.path);
        } catch (ClassCastException e) {
            e.printStackTrace();
            return super.equals(obj);
        }
    }
}
