/*
 * Reads the wlan0 hardware address as a colon-separated uppercase hex string. Below Android N it
 * reads the sysfs address file, and from N on it walks the network interfaces; failures on either
 * path return the fixed placeholder address. A separate lookup through WifiManager upper-cases the
 * address that the connection info reports.
 */
package app.core;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MacAddressUtil {


    public static String getMacAddress(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return readMacFromFile();
        } else {
            return readMacFromInterface();
        }
    }

    private static String readMacFromInterface() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface anInterface : interfaces) {
                // Only the interface named wlan0 counts; if there is none, the loop ends and the
                // placeholder is returned.
                if (!anInterface.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] macBytes = anInterface.getHardwareAddress();
                // A wlan0 without a hardware address gives an empty string, not the placeholder.
                if (macBytes == null) return "";
                StringBuilder buf = new StringBuilder();
                // Each byte becomes two uppercase hex digits and a colon, and the last colon is
                // removed next, so six bytes give a 17-character string such as
                // "AA:BB:CC:DD:EE:FF".
                for (byte b : macBytes) buf.append(String.format("%02X:", b));
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";

    }

    /**
     * Returns the placeholder when the context or WifiManager is missing and null when no
     * connection info is available. Otherwise it returns the reported address, upper-cased with
     * English rules so the result does not depend on the device locale.
     */
    private static String getWifiMacAddress(Context context) {
        if (context == null) {
            return "02:00:00:00:00:00";
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().
                getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "02:00:00:00:00:00";
        }
        WifiInfo wifiInfo = null;
        try {
            wifiInfo = wifiManager.getConnectionInfo();
        } catch (Exception e) {
        }
        if (wifiInfo == null) {
            return null;
        }
        String macAddress = wifiInfo.getMacAddress();
        if (!TextUtils.isEmpty(macAddress)) {
            macAddress = macAddress.toUpperCase(Locale.ENGLISH);
        }
        return macAddress;
    }


    private static String readMacFromFile() {
        String macSerial = "02:00:00:00:00:00";
        // try-with-resources closes the reader. A missing or unreadable file keeps the
        // placeholder, while an empty file makes readLine return null, which is then returned.
        try (BufferedReader macBuf = new BufferedReader(new FileReader(new File("/sys/class/net/wlan0/address")))) {
            macSerial = macBuf.readLine();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return macSerial;
    }


}
