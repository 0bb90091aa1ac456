/*
 * Groups five named integer values as public static fields of an abstract class, read without
 * instances.
 */
package app.resources2;

public abstract class ColorResources {
    public static int color7f050007 = 2131034119;
    public static int color7f050008 = 2131034120;
    public static int color7f050009 = 2131034121;
    public static int color7f05000a = 2131034122;
    public static int color7f05000b = 2131034123;
}
