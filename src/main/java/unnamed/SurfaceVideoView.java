package unnamed;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
 * A video player view that uses a SurfaceView to display video.
 *
 */
public class SurfaceVideoView implements VideoPlayerView {
  /**
   * Rendering only. Playback state is not tracked here, so the listener callbacks below are empty.
   */
  private SurfaceView surfaceView;

  /**
   * @param view the surface view that displays the video.
   */
  public SurfaceVideoView(SurfaceView view) {
    surfaceView = view;
  }

  @Override
  public View getDisplayView() {
    return surfaceView;
  }

  @Override
  public SurfaceHolder getHolder() {
    // Returns the wrapped SurfaceView's holder, so a player can draw frames onto that surface.
    return surfaceView.getHolder();
  }

  @Override
  public void onComplete(PlaybackController playbackControl) {}

  @Override
  public void onStart(PlaybackController playbackControl) {}

  @Override
  public void onPause(PlaybackController playbackControl) {}
}
