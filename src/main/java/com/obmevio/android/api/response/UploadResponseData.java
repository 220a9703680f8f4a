/*
 * Holds the upload result as two comma-joined strings, paths and urls, which are parcelled as
 * plain strings and split into arrays on demand.
 */
package com.obmevio.android.api.response;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadResponseData implements Parcelable {
  private String paths;
  private String urls;

  /**
   * Splits on each comma, so "a,b" gives ["a", "b"] and "a,b," also gives two entries, because
   * trailing empty parts are dropped; an empty string gives one empty entry, and null paths
   * throws.
   */
  public String[] getPathArray() { return paths.split(","); }
  public String getPaths() { return paths; }

  /**
   * Splits the same way as getPathArray; the two arrays are not checked to have equal length.
   */
  public String[] getUrlArray() { return urls.split(","); }
  public String getUrls() { return urls; }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flag) {
    parcel.writeString(paths);
    parcel.writeString(urls);
  }

  private UploadResponseData(Parcel parcel) {
    paths = parcel.readString();
    urls = parcel.readString();
  }

  public static final Creator<UploadResponseData> CREATOR = new Creator<UploadResponseData>() {
    @Override
    public UploadResponseData createFromParcel(Parcel in) {
      return new UploadResponseData(in);
    }

    @Override
    public UploadResponseData[] newArray(int size) {
      return new UploadResponseData[size];
    }
  };
}
