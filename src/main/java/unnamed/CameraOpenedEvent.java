package unnamed;

/**
 * Posted when the camera is opened from the lock screen: the camera screen closes on it.
 */
public class CameraOpenedEvent {
}
