/*
 * Static text helper. replace uses String.replace, which matches literal text, not a regular
 * expression.
 */
package jp.co.cymevan.engine.graphics;

/**
 * Text helpers.
 */
public class TextUtil {
    /** The text with every occurrence of target replaced. */
    public static String replace(String text, String target, String replacement) {
        return text.replace(target, replacement);
    }
}
