/*
 * Detects the ROM by reading the system build.prop file and checking whether the
 * ro.build.version.emui key is present.
 */
package app.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class RomUtils {


    public static boolean isEmui() {
        boolean result = false;
        try {
            // Only the key's presence decides, whatever its value; any read failure leaves the
            // result false.
            if ((BuildProp.create().getProperty("ro.build.version.emui", null) != null)){
                result = true;
            }
        } catch (IOException e) {
        }
        return result;
    }



    public static class BuildProp {

        private final Properties properties;

        /**
         * Reads build.prop from the system root directory on each create call. The stream closes
         * even if loading fails, and the IOException propagates to the caller.
         */
        private BuildProp() throws IOException {
            properties = new Properties();
            // 读取系统配置信息build.prop类
            try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
                properties.load(in);
            }

        }

        public String getProperty(String key, String defaultValue) {
            return properties.getProperty(key, defaultValue);
        }

        public static BuildProp create() throws IOException {
            return new BuildProp();
        }
    }
}
