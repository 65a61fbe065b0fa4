/*
 * Holds a shared Random and character pools next to isBlank, the only method here.
 */
package cn.solratra.update.core;

import java.util.Random;

public final class StringUtils {

    private static Random random = new Random();

    private static final StringBuffer digits = new StringBuffer("0123456789");

    private static final StringBuffer letters =
        new StringBuffer("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");

    private static final StringBuffer alphanumerics = new StringBuffer(
        "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");

    /**
     * True for null, empty or whitespace-only strings: "  " is blank, " a " is not.
     */
    public static boolean isBlank(String v) {
    	return ((v == null) || (v.trim().length() == 0));
    }
}
