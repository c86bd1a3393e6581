/*
 * Turns raw attribute text into String, color, float and int values, treating null or empty text
 * as absent: null for strings and 0 for the numbers.
 */
package unnamed;

import android.graphics.Color;

/**
 * 属性值解析工具类
 */
public class ValueParser {

    public static String getString(String value) {
        if (value == null)
            return null;
        if (value.length() == 0) {
            return null;
        } else {
            return value;
        }
    }

    /**
     * Text that Color.parseColor rejects also yields 0; "#FF0000" gives 0xFFFF0000.
     */
    public static int getColor(String value) {
        int color = 0x00000000;
        if (value == null || value.length() == 0) {
            return color;
        }
        try {
            color = Color.parseColor(value);
        } catch (IllegalArgumentException e) {
        }
        return color;
    }

    /**
     * Unlike getColor, malformed text throws NumberFormatException to the caller; "1.5" gives
     * 1.5f.
     */
    public static float getFloat(String value) {
        float returnValue = 0;
        if (value == null || value.length() == 0)
            return returnValue;
        else
            returnValue = Float.parseFloat(value);
        return returnValue;
    }

    /**
     * Follows the same rule as getFloat: "12" gives 12, and "1.5" throws NumberFormatException.
     */
    public static int getInt(String value) {
        int returnValue = 0;
        if (value == null || value.length() == 0)
            return returnValue;
        else
            returnValue = Integer.parseInt(value);
        return returnValue;
    }
}
