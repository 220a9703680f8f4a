package app.question.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One page of the home menu: its icon and title resources and its menu id, held as one
 * unchangeable value that can be passed between components as a Parcelable.
 */
public class HomeMenuItem implements Parcelable {
    private int iconRes;
    private int titleRes;
    private int menuId;

    public HomeMenuItem(int iconRes, int titleRes, int menuId){
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.menuId = menuId;
    }

    public int getMenuId(){
        return this.menuId;
    }

    public int getIconRes(){
        return this.iconRes;
    }

    public int getTitleRes() {
        return this.titleRes;
    }

    // Parcelable
    public int describeContents() { return 0; }

    /**
     * The write order iconRes, titleRes, menuId must match the read order in the Parcel constructor.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(iconRes);
        out.writeInt(titleRes);
        out.writeInt(menuId);
    }

    public static final Creator<HomeMenuItem> CREATOR = new Creator<HomeMenuItem>() {
        public HomeMenuItem createFromParcel(Parcel in) { return new HomeMenuItem(in); }
        public HomeMenuItem[] newArray(int size) {
            return new HomeMenuItem[size];
        }
    };

    /**
     * Reads in the same order that writeToParcel writes.
     */
    protected HomeMenuItem(Parcel in) {
        this.iconRes = in.readInt();
        this.titleRes = in.readInt();
        this.menuId = in.readInt();
    }
}
