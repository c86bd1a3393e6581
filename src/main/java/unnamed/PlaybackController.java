package unnamed;

/**
 * Controls the playback of a video shown on a {@link VideoPlayerView}.
 */
public interface PlaybackController {
  void play();

  void onPause();

  void onResume();

  /**
   * @return the length of the video in milliseconds, 0 until it is prepared.
   */
  int getDuration();
}
