/*
 * Loops a video from a byte range of a file descriptor on a VideoPlayerView's surface through one
 * MediaPlayer. The caller attaches the view, sets the source and calls play, which prepares the
 * player asynchronously. Playback starts only once the player is both prepared and resumed,
 * whichever of onPrepared and onResume comes last. The view is told each time playback starts or
 * pauses.
 */
package unnamed;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Plays a looping video on the surface of a {@link VideoPlayerView}, muted or with sound.
 */
public class VideoPlayer implements PlaybackController, SurfaceHolder.Callback, MediaPlayer.OnPreparedListener {
  private MediaPlayer mediaPlayer = new MediaPlayer();
  private VideoPlayerView display;
  private boolean prepared;
  private boolean volumeClose;
  /**
   * Remembers that the host is in the foreground, so a prepare that finishes later still starts
   * playback.
   */
  private boolean resumed;

  public void setDisplay(VideoPlayerView display) {
    this.display = display;
    display.getHolder().addCallback(this);
  }

  public void setSource(FileDescriptor fd, long offset, long length) throws IOException {
    mediaPlayer.setDataSource(fd, offset, length);
    mediaPlayer.setLooping(true);
  }

  @Override
  public void play() {
    mediaPlayer.setOnPreparedListener(this);
    mediaPlayer.prepareAsync();
  }

  @Override
  public void onPrepared(MediaPlayer mp) {
    prepared = true;
    if (resumed) {
      onResume();
    }
  }

  @Override
  public void onResume() {
    resumed = true;
    // The isPlaying check keeps a second onResume from starting the player again and notifying the
    // view twice.
    if (prepared && !mediaPlayer.isPlaying()) {
      mediaPlayer.start();
      display.onStart(this);
    }
  }

  @Override
  public void onPause() {
    resumed = false;
    if (prepared && mediaPlayer.isPlaying()) {
      mediaPlayer.pause();
      display.onPause(this);
    }
  }

  public void onDestroy() {
    prepared = false;
    display.getHolder().removeCallback(this);
    // The released player is not replaced, so this object cannot be played again.
    mediaPlayer.release();
  }

  @Override
  public int getDuration() {
    // MediaPlayer has no duration before it is prepared, so 0 is reported until then.
    return prepared ? mediaPlayer.getDuration() : 0;
  }

  public boolean isVolumeClose() {
    return volumeClose;
  }

  public void OpenVolume() {
    volumeClose = false;
    mediaPlayer.setVolume(1f, 1f);
  }

  public void CloseVolume() {
    volumeClose = true;
    mediaPlayer.setVolume(0f, 0f);
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    mediaPlayer.setDisplay(holder);
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    mediaPlayer.setDisplay(null);
  }
}
