/*
 * Parcelable result of a bonus purchase: a points count and a nested Product with a product id and
 * a serial. The only constructors shown read from a Parcel through CREATOR. Fields are written and
 * read in the same order, points then item, and product_id then sn.
 */
package com.obmevio.android.api.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * BuyBonus的回應物件
 */
public class BuyBonusResponseData implements Parcelable {
    private int points;

    /**
     * A null item is written as null and read back as null.
     */
    private Product item;

    public int getPoints() {
        return points;
    }

    public Product getProduct() {
        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.points);
        dest.writeParcelable(this.item, flags);
    }

    private BuyBonusResponseData(Parcel in) {
        this.points = in.readInt();
        // Uses Product's class loader to rebuild the nested item.
        this.item = in.readParcelable(Product.class.getClassLoader());
    }

    public static final Creator<BuyBonusResponseData> CREATOR = new Creator<BuyBonusResponseData>() {
        @Override
        public BuyBonusResponseData createFromParcel(Parcel source) {
            return new BuyBonusResponseData(source);
        }

        @Override
        public BuyBonusResponseData[] newArray(int size) {
            return new BuyBonusResponseData[size];
        }
    };

    /**
     * Its fields are package-private, and its only constructor reads product_id and then sn from a
     * Parcel.
     */
    public static class Product implements Parcelable {
        String product_id;
        String sn;

        Product(Parcel in) {
            this.product_id = in.readString();
            this.sn = in.readString();
        }

        public String getProduct_id() {
            return product_id;
        }

        public String getSn() {
            return sn;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Must keep the order that Product(Parcel) reads.
            dest.writeString(this.product_id);
            dest.writeString(this.sn);
        }

        public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
            @Override
            public Product createFromParcel(Parcel source) {
                return new Product(source);
            }

            @Override
            public Product[] newArray(int size) {
                return new Product[size];
            }
        };
    }

}
