package unnamed;

/**
 * Posted once a day to send the base statistics.
 */
public class BaseStatsEvent {
}
