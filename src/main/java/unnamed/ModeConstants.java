package unnamed;

/**
 * Values of the "from" extra: a launch over the lock screen or from the app. Mutable static ints;
 * reassigning one changes the value for every reader.
 */
public class ModeConstants {
    public static int fromLock = 1;
    public static int fromApp = 0;
}
