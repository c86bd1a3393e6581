package unnamed;

import java.util.Locale;

public class TimeFormatter {

    /**
     * 24-hour "HH:mm", both fields padded to two digits.
     */
    public static String HourTimeToString(int hour, int minute) {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }
}
