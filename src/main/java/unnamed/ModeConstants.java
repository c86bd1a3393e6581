package unnamed;

/**
 * Mutable static ints. Reassigning one changes the value for every reader.
 */
public class ModeConstants {
    public static int modeOne = 1;
    public static int modeZero = 0;
}
