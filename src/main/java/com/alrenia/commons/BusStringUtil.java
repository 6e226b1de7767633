/*
 * Strips a leading run of the given characters from a string and keeps everything from the first
 * other character.
 */
package com.alrenia.commons;

public final class BusStringUtil {

    /**
     * Removes leading characters while they are among trimChars, e.g. "上行：A-B" becomes "A-B".
     */
    public static String trimStart(String s, char... trimChars) {
        int i = 0;
        // An empty trimChars trims nothing, and a string made only of trim characters becomes
        // empty.
        while (i < s.length() && new String(trimChars).indexOf(s.charAt(i)) != -1) {
            i++;
        }
        return s.substring(i);
    }
}
