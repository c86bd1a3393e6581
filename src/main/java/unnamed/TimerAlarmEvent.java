package unnamed;

/**
 * Posted by the ring screen when a timer finishes.
 */
public class TimerAlarmEvent {
}
