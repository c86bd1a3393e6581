package unnamed;

/**
 * Carries a TelephonyManager CALL_STATE_* value posted on call changes.
 */
public class PhoneStateEvent {

    public int state;

    public PhoneStateEvent(int state) {
        this.state = state;
    }
}
