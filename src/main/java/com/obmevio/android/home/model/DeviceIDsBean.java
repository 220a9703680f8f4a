/*
 * Holds a device's identifier strings in one mutable object, read and written through plain
 * accessors, and renders the whole object as JSON in toString.
 */
package com.obmevio.android.home.model;

import com.google.gson.Gson;

public class DeviceIDsBean {
    private String adid;
    private String gps_adid;
    private String fire_adid;
    private String android_id;
    private String mac;
    private String mac_md5;
    private String mac_sha1;

    // ios
    private String idfa;
    private String idfv;

    private String win_naid;
    private String win_adid;
    private String win_hwid;


    public String getAdid() {
        return adid;
    }

    public String getAndroid_id() {
        return android_id;
    }

    public String getFire_adid() {
        return fire_adid;
    }

    public String getGps_adid() {
        return gps_adid;
    }

    public String getMac() {
        return mac;
    }

    public String getMac_md5() {
        return mac_md5;
    }

    public String getMac_sha1() {
        return mac_sha1;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public void setAndroid_id(String android_id) {
        this.android_id = android_id;
    }

    public void setFire_adid(String fire_adid) {
        this.fire_adid = fire_adid;
    }

    public void setGps_adid(String gps_adid) {
        this.gps_adid = gps_adid;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMac_md5(String mac_md5) {
        this.mac_md5 = mac_md5;
    }

    public void setMac_sha1(String mac_sha1) {
        this.mac_sha1 = mac_sha1;
    }

    /**
     * Gson serializes the private fields by reflection and uses each field name as its JSON key,
     * so gps_adid stays gps_adid. By default it leaves out fields that are null, so an object with
     * only adid set prints as {"adid":"..."}. A new Gson is built on every call.
     */
    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
