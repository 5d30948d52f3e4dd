/*
 * Concatenates a suffix onto text; with Java string concatenation, a null on either side becomes
 * "null".
 */
package app.text;

public class StringUtils {
    public static String appendSuffix(String text, String suffix) {
        return text + suffix;
    }
}
