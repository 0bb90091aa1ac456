package app.resources2;

/**
 * Collects nine named integer values as public static, non-final fields on an abstract class;
 * callers read them by class name, and any reassignment is seen by every reader.
 */
public abstract class DimenResources {
    public static int dimen7f07011f = 2131165471;
    public static int dimen7f070120 = 2131165472;
    public static int dimen7f070121 = 2131165473;
    public static int dimen7f0703b7 = 2131166135;
    public static int dimen7f0703cf = 2131166159;
    public static int dimen7f0703e5 = 2131166181;
    public static int dimen7f0703e8 = 2131166184;
    public static int dimen7f0703fb = 2131166203;
    public static int dimen7f0703fe = 2131166206;
}
