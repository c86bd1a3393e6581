package unnamed;

import android.view.SurfaceHolder;
import android.view.View;

/**
 * A video player view is responsible for rendering video and supporting
 * playback.
 *
 */
public interface VideoPlayerView extends PlaybackListener {
  /**
   * Returns info about the View that's used to show the video frame.
   *
   * @return the view that's used to display the video frame.
   */
  View getDisplayView();

  /**
   * Returns the {@link SurfaceHolder} of the view that's used to display
   * the video frame.
   *
   * @return the surface holder.
   */
  SurfaceHolder getHolder();
}
