/*
 * Exposes one shared Gson instance as an interface constant, created once when the interface is
 * initialized.
 */
package com.obmevio.android;

import com.google.gson.Gson;

@SuppressWarnings("WeakerAccess")
public interface GsonHolder {
	Gson GSON = new Gson();
}
