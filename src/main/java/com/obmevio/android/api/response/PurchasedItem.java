/*
 * Parcelable pair of a count and a product id, used as the element type of
 * PointsAndPurchasedInfoResponse's list, whose class loader rebuilds it. Its only constructor
 * reads from a Parcel.
 */
package com.obmevio.android.api.response;

import android.os.Parcel;
import android.os.Parcelable;

public class PurchasedItem implements Parcelable {
    private int count;

    private int product_id;

    protected PurchasedItem(Parcel in) {
        count = in.readInt();
        product_id = in.readInt();
    }

    public static final Creator<PurchasedItem> CREATOR = new Creator<PurchasedItem>() {
        @Override
        public PurchasedItem createFromParcel(Parcel in) {
            return new PurchasedItem(in);
        }

        @Override
        public PurchasedItem[] newArray(int size) {
            return new PurchasedItem[size];
        }
    };

    public int getCount() {
        return count;
    }

    public int getProduct_id() {
        return product_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must keep the order count then product_id that the constructor reads.
        dest.writeInt(count);
        dest.writeInt(product_id);
    }
}
