/*
 * Lets one registered handler observe every key event dispatched to this layout. Normal dispatch
 * then continues, so the handler cannot consume the event.
 */
package clock.lock.screen.clocklocker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

public class ViewContainer extends RelativeLayout {
  public interface KeyEventHandler {
    void onKeyEvent(KeyEvent keyEvent);
  }

  /**
   * The public field and setKeyEventHandler assign the same single handler, and the last
   * assignment wins.
   */
  public KeyEventHandler keyEventHandler;

  public ViewContainer(Context context) {
    super(context);
  }

  public ViewContainer(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ViewContainer(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // The handler sees each event, both down and up, and the result from the superclass is
    // returned unchanged.
    if(keyEventHandler != null)
      keyEventHandler.onKeyEvent(event);
    return super.dispatchKeyEvent(event);
  }

  public void setKeyEventHandler(KeyEventHandler handler) {
    keyEventHandler = handler;
  }
}
