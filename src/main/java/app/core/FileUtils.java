/*
 * Small file helpers: one reads a whole text file into a single string, and two split a file name
 * at its last dot into base name and extension.
 */
package app.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class FileUtils {
    /**
     * Reads line by line and appends the lines with no separator, so line breaks are lost: a file
     * with lines "a" and "b" gives "ab". Any read error, including a missing file, is printed and
     * gives an empty string, which looks the same as an empty file.
     */
    public static String readFileToString(File file) {
        BufferedReader reader = null;
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(file);
            reader = new BufferedReader(fileReader);
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            return stringBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the BufferedReader also closes the FileReader it wraps, and closing an
            // already closed reader has no further effect.
            try {
                if (reader != null) {
                    reader.close();
                }
                if (fileReader != null) {
                    fileReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return "";
    }

    /**
     * Returns the name without the part after its last dot.
     */
    public static String removeExtension(String name) {
        // For "a.tar.gz" this gives "a.tar", and a name that starts with its only dot, such as
        // ".profile", gives an empty string.
        int lastIndex = name.lastIndexOf(".");
        if (lastIndex != -1) {
            return name.substring(0, lastIndex);
        }
        return name;
    }

    /**
     * Returns the part after the last dot, or an empty string if there is no dot.
     */
    public static String getExtension(String name) {
        int lastIndex = name.lastIndexOf(".");
        if (lastIndex != -1) {
            // For "a.tar.gz" this gives "gz", and a name ending in a dot gives an empty string.
            return name.substring(lastIndex + 1);
        }
        return "";
    }
}
