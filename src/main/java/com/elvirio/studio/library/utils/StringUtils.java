/*
 * Treats null, "" and the text "null" in any case as empty, and replaces such values with "".
 */
package com.elvirio.studio.library.utils;

import android.text.TextUtils;

public class StringUtils {

    public static String stringFormat(String value) {
        return isEmpty(value) ? emptyFormat() : value;
    }

    public static boolean isEmpty(String value) {
        boolean empty = TextUtils.isEmpty(value);
        if (!empty) {
            // "NULL" counts as empty, but " null" with a space does not.
            empty = value.equalsIgnoreCase("null");
        }
        return empty;
    }

    public static String emptyFormat() {
        return "";
    }
}
