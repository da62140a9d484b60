package app.util;

/**
 * String helpers used when building the board's text lines.
 */
public class TextUtils {
    public static StringBuilder startBuilder(String s) {
        return new StringBuilder(s);
    }

    public static String concatTwo(String a, String b) {
        return a + b;
    }
}
