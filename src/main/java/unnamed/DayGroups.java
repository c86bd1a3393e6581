package unnamed;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Day groups in Calendar.DAY_OF_WEEK values (1 is Sunday).
 */
public class DayGroups {
    public static final List<Integer> WORKING_DAYS = Arrays.asList(Calendar.MONDAY, Calendar.TUESDAY,
            Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY);
    public static final List<Integer> WEEKEND_DAYS = Arrays.asList(Calendar.SATURDAY, Calendar.SUNDAY);
    /** Short day names, index 0 is Sunday. */
    public static final List<String> weekNames = Arrays.asList(new DateFormatSymbols().getShortWeekdays()).subList(Calendar.SUNDAY, Calendar.SATURDAY + 1);
}
