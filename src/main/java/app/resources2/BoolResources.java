/*
 * Holds a table of named integer values as public static fields on an abstract class, so callers
 * read them by class name without creating an instance.
 */
package app.resources2;

public abstract class BoolResources {
    /**
     * These fields are not final, so they are not compile-time constants and any code can reassign
     * them at runtime.
     */
    public static int bool7f060082 = 2131099778;
    public static int bool7f06013f = 2131099967;
    public static int bool7f0603dc = 2131100636;
    public static int bool7f0603e6 = 2131100646;
    public static int bool7f0603e9 = 2131100649;
    public static int bool7f060493 = 2131100819;
    public static int bool7f0604af = 2131100847;
    public static int bool7f0604c0 = 2131100864;
    public static int bool7f0604c1 = 2131100865;
    public static int bool7f0604f2 = 2131100914;
    public static int bool7f0604f3 = 2131100915;
    public static int bool7f06050e = 2131100942;
    public static int bool7f060516 = 2131100950;
}
