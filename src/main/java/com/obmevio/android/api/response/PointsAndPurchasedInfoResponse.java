/*
 * Parcelable holding a level, a points count and a list of PurchasedItem. It is written and read
 * in the order level, points, list, and the only constructor reads from a Parcel.
 */
package com.obmevio.android.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PointsAndPurchasedInfoResponse implements Parcelable {
    private int level;

    private int points;

    private List<PurchasedItem> purchased_items;

    protected PointsAndPurchasedInfoResponse(Parcel in) {
        level = in.readInt();
        points = in.readInt();

        // readArrayList reads the length-prefixed values that writeArray wrote and returns an
        // ArrayList, using PurchasedItem's class loader for the elements.
        purchased_items = in.readArrayList(PurchasedItem.class.getClassLoader());
    }

    public static final Creator<PointsAndPurchasedInfoResponse> CREATOR = new Creator<PointsAndPurchasedInfoResponse>() {
        @Override
        public PointsAndPurchasedInfoResponse createFromParcel(Parcel in) {
            return new PointsAndPurchasedInfoResponse(in);
        }

        @Override
        public PointsAndPurchasedInfoResponse[] newArray(int size) {
            return new PointsAndPurchasedInfoResponse[size];
        }
    };

    public int getLevel() {
        return level;
    }

    public int getPoints() {
        return points;
    }

    public List<PurchasedItem> getPurchased_items() {
        return purchased_items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(level);
        dest.writeInt(points);

        // The list goes out as an array, which the constructor reads back as a list.
        dest.writeArray(purchased_items.toArray());
    }
}
