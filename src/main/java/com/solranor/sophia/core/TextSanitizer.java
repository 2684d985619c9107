package com.solranor.sophia.core;

/**
 * Cleans text read from XML: SAX may hand over the value with surrounding line breaks, tabs,
 * no-break spaces, a byte order mark or other control characters, which would make "1" differ
 * from "1\n".
 */
public class TextSanitizer {

    /**
     * Returns the text without leading and trailing whitespace or control characters; null gives
     * "".
     */
    public static String sanitize(String text) {
        if (text == null) {
            return "";
        }
        int start = 0;
        int end = text.length();
        // Only leading and trailing characters are removed; "a\tb" keeps its tab.
        while (start < end && isJunk(text.charAt(start))) {
            start++;
        }
        // end > start lets both scans meet, so a string made only of junk gives "".
        while (end > start && isJunk(text.charAt(end - 1))) {
            end--;
        }
        return text.substring(start, end);
    }

    private static boolean isJunk(char c) {
        // isSpaceChar adds no-break spaces, which isWhitespace leaves out; U+FEFF is in neither
        // set, so it is named.
        return Character.isWhitespace(c) || Character.isSpaceChar(c) || Character.isISOControl(c) || c == '\uFEFF';
    }
}
