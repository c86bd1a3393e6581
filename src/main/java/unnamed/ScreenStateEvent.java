package unnamed;

/**
 * Screen state message; the screen-off handler posts state 1.
 */
public class ScreenStateEvent {

    public int state;

    public ScreenStateEvent(int state) {
        this.state = state;
    }
}
