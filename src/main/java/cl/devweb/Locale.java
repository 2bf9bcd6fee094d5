package cl.devweb;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

// -----------------------------------------------------------------------------
// Class to load translations into memory.
//
// Define distinct Strings (such as the Strings used throughout your midlet)
// so they can easily be swapped out for localized translations.
//
// Locale file lines have the form key=value; lines starting with "#" are
// comments.
// ----------------------------------------------------------------------------

/**
 * The Locale class allows you to use locale-specific data in your MIDlet. A
 * string key is translated into a locale-specific string value (the
 * translation). The method <b>getString </b> is used to provide the
 * translation. If a translation is not available, the key is returned.
 *
 */
public class Locale {

    /**
     * Built at class load, and it fills the static map. Every further new Locale() rereads the
     * file and replaces the map.
     */
    private static final Locale instance = new Locale();
    private static Hashtable map; // translation key to string value

    /**
     * Instantiate the singleton instance, parse through our locale file.
     */
    public Locale() {
        map = new Hashtable();

        InputStream is = null;
        try {
            is = getClass().getResourceAsStream("/locale.txt");
            // Without the file nothing is read, and every key comes back untranslated.
            boolean done = (is == null);

            // Reads one byte at a time and casts each to a char, so only single-byte text maps
            // correctly.
            byte[] buffer = new byte[1];
            StringBuffer line = new StringBuffer();
            while (!done) {
                int bytesRead = is.read(buffer);
                if (bytesRead == -1) {
                    done = true;
                }
                // The end of the file also ends the last line.
                if (done || buffer[0] == '\n') {
                    String text = line.toString().trim();
                    // Skips comments, short lines and lines without '='. The split is at the first
                    // '=', so values may contain '='. Keys are lowercased and trim removes a
                    // trailing '\r'.
                    if (!text.startsWith("#") && (text.length() > 2) && (text.indexOf('=') != -1)) {
                        String key = text.substring(0, text.indexOf('=')).trim().toLowerCase();
                        String value = text.substring(text.indexOf('=') + 1).trim();
                        map.put(key, value);
                    }
                    line.setLength(0);
                } else {
                    line.append((char) buffer[0]);
                }
            }

        } catch (IOException io) {
            // should do logging here
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ioexc) {
            }
        }
    }

    /**
     * Retrieve translation for specified string key.
     *
     * @param key -- String key used to reference translation string
     */
    public static String getString(String key) {
        // Lookup ignores case. An unknown key comes back unchanged.
        String s = (String) map.get(key.toLowerCase());
        if (s != null) {
            return s;
        } else {
            return key;
        }
    }
}
