package unnamed;

/**
 * Posted by the main screen on the first start of a day, to send that day's statistics.
 */
public class UsedDayEvent {
}
