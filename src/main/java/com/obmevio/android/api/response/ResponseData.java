/*
 * Holds the server's reply for account, login and content calls, read from JSON through Gson,
 * where each @SerializedName gives the JSON key a field is filled from. Only the identity, token
 * and flag fields (platformUid through type, in writeToParcel's order) travel through a Parcel and
 * appear in toString. The category, type, group, count, poll, link, point, timer, payload and
 * server fields survive only on the instance Gson built. Instances are also made by the Builder or
 * rebuilt from a Parcel by CREATOR, and a few setters let callers change fields afterwards.
 */
package com.obmevio.android.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class ResponseData implements Parcelable {

  @SerializedName("accessToken")
  private String accessToken;

  @SerializedName("refreshToken")
  private String refreshToken;

  @SerializedName("accessTokenExpired")
  private long accessTokenExpired;

  @SerializedName("refreshTokenExpired")
  private long refreshTokenExpired;

  @SerializedName("exist")
  private boolean exist;

  @SerializedName("played_game")
  private boolean playedGame;

  @SerializedName("first_login")
  private boolean firstLogin;

  @SerializedName("guest_id")
  private String guestId;

  @SerializedName("password")
  private String password;

  @SerializedName("type")
  private String type;

  /**
   * This field and every field down to servers is left out of writeToParcel, so a copy rebuilt
   * from a Parcel has null for these lists and maps and 0 for count, points and unfreezeTime.
   */
  @SerializedName("categories_v2")
  private List<QuestionCategoryData> categories;

  /**
   * The outer map's keys lead to a second map of QuestionTypeData keyed by string; the meaning of
   * either key is not fixed by this class.
   */
  @SerializedName("types")
  private Map<String, Map<String, QuestionTypeData>> types;

  @SerializedName("groups")
  private Map<String, String> groups;

  @SerializedName("count")
  private int count;

  @SerializedName("polled_ids")
  private List<Integer> polledIds;

  @SerializedName("link")
  private String link;

  @SerializedName("points")
  private long points;

  @SerializedName("unfreeze_time")
  private long unfreezeTime;

  @SerializedName("payload")
  private String payload;

  @SerializedName("server_code")
  private String serverCode;

  @SerializedName("servers")
  private Map<String, Map<String, String>> servers;

  public String getAccessToken() {
    return accessToken;
  }

  public long getAccessTokenExpired() {
    return accessTokenExpired;
  }

  public List<QuestionCategoryData> getCategories() {
    return categories;
  }

  public int getCount() {
    return count;
  }

  /**
   * The primitive field is autoboxed, so this never returns null; a missing "exist" key reads as
   * false.
   */
  public Boolean getExist() {
    return exist;
  }

  public Map<String, String> getGroups() {
    return groups;
  }

  public String getGuestId() {
    return guestId;
  }

  public String getLink() {
    return link;
  }

  public String getPassword() {
    return password;
  }

  public String getPayload() {
    return payload;
  }

  /**
   * Declared among the getters but written first to the Parcel, so moving the declaration changes
   * nothing, while changing its write or read position does.
   */
  @SerializedName("platform_uid")
  private String platformUid;

  public String getPlatformUid() {
    return platformUid;
  }

  public long getPoints() {
    return points;
  }

  public List<Integer> getPolledIds() {
    return polledIds;
  }

  public String getRefreshToken() {
    return refreshToken;
  }

  public long getRefreshTokenExpired() {
    return refreshTokenExpired;
  }

  public String getServerCode() {
    return serverCode;
  }

  public Map<String, Map<String, String>> getServers() {
    return servers;
  }

  public String getType() {
    return type;
  }

  public Map<String, Map<String, QuestionTypeData>> getTypes() {
    return types;
  }

  public long getUnfreezeTime() {
    return unfreezeTime;
  }

  @SerializedName("username")
  private String username;

  public String getUsername() {
    return username;
  }

  public boolean isFirstLogin() {
    return firstLogin;
  }

  public boolean isPlayedGame() {
    return playedGame;
  }

  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  public void setFirstLogin(boolean firstLogin) {
    this.firstLogin = firstLogin;
  }

  public void setPlatformUid(String platformUid) {
    this.platformUid = platformUid;
  }

  public void setPlayedGame(boolean playedGame) {
    this.playedGame = playedGame;
  }

  public void setType(String type) {
    this.type = type;
  }


  /**
   * Lists exactly the twelve parcelled fields, so the collections and counters above never show
   * here.
   */
  @Override
  public String toString() {
    return "ResponseData{" +
        "platformUid='" + platformUid + '\'' +
        ", username='" + username + '\'' +
        ", accessToken='" + accessToken + '\'' +
        ", refreshToken='" + refreshToken + '\'' +
        ", accessTokenExpired=" + accessTokenExpired +
        ", refreshTokenExpired=" + refreshTokenExpired +
        ", exist=" + exist +
        ", playedGame=" + playedGame +
        ", firstLogin=" + firstLogin +
        ", guestId='" + guestId + '\'' +
        ", password='" + password + '\'' +
        ", type='" + type + '\'' +
        '}';
  }

  /**
   * Returns 0 because no file descriptors are written.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * The write order here is the wire format: the Parcel constructor must read the same types in
   * the same order, or every later value is read from the wrong offset.
   */
  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeString(platformUid);
    parcel.writeString(username);
    parcel.writeString(accessToken);
    parcel.writeString(refreshToken);
    parcel.writeLong(accessTokenExpired);
    parcel.writeLong(refreshTokenExpired);
    // Each boolean takes one byte, 1 for true and 0 for false; the reader treats any nonzero byte
    // as true.
    parcel.writeByte((byte) (exist ? 1 : 0));
    parcel.writeByte((byte) (playedGame ? 1 : 0));
    parcel.writeByte((byte) (firstLogin ? 1 : 0));
    parcel.writeString(guestId);
    parcel.writeString(password);
    parcel.writeString(type);
  }

  /**
   * Android finds this static CREATOR by name when unmarshalling, so it must stay public, static
   * and named CREATOR.
   */
  public static final Creator<ResponseData> CREATOR = new Creator<ResponseData>() {
    @Override
    public ResponseData createFromParcel(Parcel in) {
      return new ResponseData(in);
    }

    @Override
    public ResponseData[] newArray(int size) {
      return new ResponseData[size];
    }
  };

  /**
   * Reads the twelve values in writeToParcel's order; the remaining fields keep their Java
   * defaults.
   */
  protected ResponseData(Parcel in) {
    platformUid = in.readString();
    username = in.readString();
    accessToken = in.readString();
    refreshToken = in.readString();
    accessTokenExpired = in.readLong();
    refreshTokenExpired = in.readLong();
    exist = in.readByte() != 0;
    playedGame = in.readByte() != 0;
    firstLogin = in.readByte() != 0;
    guestId = in.readString();
    password = in.readString();
    type = in.readString();
  }

  /**
   * Copies eleven builder fields; firstLogin has no builder field, so a built instance has it
   * false until setFirstLogin is called, and every non-parcelled field stays null or zero.
   */
  private ResponseData(Builder builder) {
    this.platformUid = builder.platformUid;
    this.username = builder.username;
    this.accessToken = builder.accessToken;
    this.refreshToken = builder.refreshToken;
    this.accessTokenExpired = builder.accessTokenExpired;
    this.refreshTokenExpired = builder.refreshTokenExpired;
    this.exist = builder.exist;
    this.playedGame = builder.playedGame;
    this.guestId = builder.guestId;
    this.password = builder.password;
    this.type = builder.type;
  }

  /**
   * No setter checks its input, and any field not set keeps its Java default, null for strings and
   * 0 or false otherwise, which then passes straight into the built object.
   */
  public static final class Builder {
    private String platformUid;
    private String username;
    private String accessToken;
    private String refreshToken;
    private long accessTokenExpired;
    private long refreshTokenExpired;
    private boolean exist;
    private boolean playedGame;
    private String guestId;
    private String password;
    private String type;

    public Builder() {
    }

    /**
     * Each call makes a new ResponseData from the builder's current values, so one builder can
     * produce several instances, and later setter calls don't touch objects already built.
     */
    public ResponseData build() {
      return new ResponseData(this);
    }

    public Builder setAccessToken(String accessToken) {
      this.accessToken = accessToken;
      return this;
    }

    public Builder setAccessTokenExpired(long accessTokenExpired) {
      this.accessTokenExpired = accessTokenExpired;
      return this;
    }

    public Builder setExist(boolean exist) {
      this.exist = exist;
      return this;
    }

    public Builder setGuestId(String guestId) {
      this.guestId = guestId;
      return this;
    }

    public Builder setPassword(String password) {
      this.password = password;
      return this;
    }

    public Builder setPlatformUid(String platformUid) {
      this.platformUid = platformUid;
      return this;
    }

    public Builder setPlayedGame(boolean playedGame) {
      this.playedGame = playedGame;
      return this;
    }

    public Builder setRefreshToken(String refreshToken) {
      this.refreshToken = refreshToken;
      return this;
    }

    public Builder setRefreshTokenExpired(long refreshTokenExpired) {
      this.refreshTokenExpired = refreshTokenExpired;
      return this;
    }

    public Builder setType(String type) {
      this.type = type;
      return this;
    }

    public Builder setUsername(String username) {
      this.username = username;
      return this;
    }
  }
}
