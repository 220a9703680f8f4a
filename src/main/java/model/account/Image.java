package model.account;

import java.io.Serializable;

public class Image implements Serializable {
    public String path, name;

    public Image() {}

    public Image(String path, String name) {
        this.path = path;
        this.name = name;
    }

    /**
     * Images match on path alone, ignoring case and name. Any other type falls back to identity
     * comparison.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            Image image = (Image) obj;
            return path.equalsIgnoreCase(image.path);
        } catch (ClassCastException e) {
            e.printStackTrace();
            return super.equals(obj);
        }
    }
}
