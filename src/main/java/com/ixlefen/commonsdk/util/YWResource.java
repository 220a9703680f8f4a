/*
 * Finds resource ids and strings by name in the application's own package, through a shared
 * instance bound to the application context.
 */
package com.ixlefen.commonsdk.util;

import android.content.Context;

/**
 * 按名称查找资源（应用包名下的资源）
 */
public class YWResource {
    private static YWResource instance;

    private final Context mContext;
    private final String mPackageName;

    private YWResource(Context context) {
        this.mContext = context;
        this.mPackageName = context.getPackageName();
    }

    public static YWResource getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // The instance is replaced when a different application context is passed, so each lookup
        // uses the current one.
        if (instance == null || instance.mContext != appContext) {
            instance = new YWResource(appContext);
        }
        return instance;
    }

    private int getId(String name, String type) {
        // getIdentifier returns 0 when no resource has that name and type.
        return mContext.getResources().getIdentifier(name, type, mPackageName);
    }

    public int getStyleForId(String name) {
        return getId(name, "style");
    }

    public int getLayoutForId(String name) {
        return getId(name, "layout");
    }

    public int getIdForId(String name) {
        return getId(name, "id");
    }

    public String getString(String name) {
        // An unknown name gives id 0, and getString throws Resources.NotFoundException for that
        // id.
        return mContext.getString(getId(name, "string"));
    }
}
