/*
 * Holds two named integer values as mutable public static fields.
 */
package app.resources2;

public abstract class StyleAttrs {
    public static int styleAttr7f010032 = 2130772018;
    public static int styleAttr7f010033 = 2130772019;
}
