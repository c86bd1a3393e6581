package unnamed;

/**
 * Notifies of video playback state changes from {@link PlaybackController}.
 *
 */
public interface PlaybackListener {
  /**
   * Called when playback is complete.
   *
   * @param playbackControl the playback control used to play the video
   */
  void onComplete(PlaybackController playbackControl);

  /**
   * Called when playback begins (both first play and resume).
   *
   * @param playbackControl the playback control used to play the video
   */
  void onStart(PlaybackController playbackControl);
  /**
   * Called when playback pauses.
   *
   * @param playbackControl the playback control used to play the video
   */
  void onPause(PlaybackController playbackControl);
}
