/*
 * Null-safe emptiness check: true for null or zero-length text.
 */
package iOS.util;

public class TextUtil {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
