/*
 * Draws a bitmap into a screen-sized bitmap from a Glide BitmapPool. The bitmap is scaled by the
 * theme background's scale, centered horizontally and aligned to the top. scaleAndCenterWith
 * builds the Matrix and gets the destination bitmap, then drawScaled paints the source through the
 * matrix while holding bitmapLock. That lock is a real ReentrantLock only for the listed models on
 * API level 22. On every other device NoOpLock does nothing.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BitmapScaler {

  private static final Paint paint = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);

  private static Bitmap.Config configOf(Bitmap bitmap) {
    // Uses ARGB_8888 when the bitmap reports no config, so the pool request always gets a config.
    return bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
  }

  private static void drawScaled(Bitmap source, Bitmap destination, Matrix matrix) {

    // Unlocking in finally means a failed draw still releases the lock on the listed devices.
    bitmapLock.lock();
    try {
      Canvas canvas = new Canvas(destination);
      canvas.drawBitmap(source, matrix, paint);
      releaseCanvas(canvas);
    } finally {
      bitmapLock.unlock();
    }
  }

  /**
   * 这些机型在Android 5.1上绘制Bitmap时需要加锁
   */

  private static final List<String> blacklistedModels =
          Arrays.asList(
                  "XT1085",
                  "XT1092",
                  "XT1093",
                  "XT1094",
                  "XT1095",
                  "XT1096",
                  "XT1097",
                  "XT1098"
          );

  @SuppressWarnings("deprecation")
  private static void releaseCanvas(Canvas canvas) {
    canvas.setBitmap(null);
  }

  /**
   * 只在上面的机型且系统为5.1时使用真正的锁，其余情况用空锁
   */
  @SuppressWarnings("WeakerAccess")
  static final Lock bitmapLock =
          blacklistedModels.contains(Build.MODEL) && Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1
                  ? new ReentrantLock()
                  : new NoOpLock();



  public static Bitmap scaleAndCenterWith(BitmapPool pool, Bitmap toBeCropped,int screenWidth,
                                          int screenHeight, float wantRatio) {

    Bitmap result = toBeCropped;
    // Scales only when the background scale truncates to a non-zero int and the source height
    // differs from the screen height. For example, a scale of 0.8 truncates to 0, so the source is
    // returned unchanged.
    if ((int) ThemeManager.getInstance().getBackgroundBean().scale != 0 && toBeCropped.getHeight() != screenHeight) {
      Matrix matrix = new Matrix(); // 定义一个放大或缩小图片的矩阵

      // wantRatio times the background scale is the target height. When it exceeds the screen, the
      // part below the screen is cut off because the y offset stays 0. For example, a 1000x2000
      // source on a 1080x1920 screen with wantRatio 1 and scale 2400 gives scaleRatio 1.2 and
      // width 1200. translateX is then (1080-1200)*0.5 = -60, which is posted as (int)(-59.5) =
      // -59.
      if (wantRatio * ThemeManager.getInstance().getBackgroundBean().scale> screenHeight) {
        float scaleRatio = wantRatio * ThemeManager.getInstance().getBackgroundBean().scale/ toBeCropped.getHeight();
        float newWidth = toBeCropped.getWidth() * scaleRatio;
        float scaleX = scaleRatio;

        // 宽度不足时只在横向拉伸
        if (newWidth < screenWidth) {
          scaleX = screenWidth / (float) toBeCropped.getWidth();
        }

        float translateX = ((float) screenWidth - (float) toBeCropped.getWidth() * scaleX) * 0.5F;
        matrix.setScale(scaleX, scaleRatio);
        matrix.postTranslate((int) (translateX + 0.5F), 0);
      } else {
        // Otherwise the height is fitted to the screen exactly. For example, a 500x1000 source on
        // a 1080x1920 screen gives scaleRatio 1.92 and width 960. Because 960 is narrower than the
        // screen, scaleX becomes 2.16 and translateX becomes 0.
        float scaleRatio = (float) screenHeight / toBeCropped.getHeight();
        float newWidth = toBeCropped.getWidth() * scaleRatio;
        float scaleX = scaleRatio;

        // 宽度不足时只在横向拉伸
        if (newWidth < screenWidth) {
          scaleX = (float) screenWidth / toBeCropped.getWidth();
        }

        float translateX = ((float) screenWidth - (float) toBeCropped.getWidth() * scaleX) * 0.5F;
        matrix.setScale(scaleX, scaleRatio);
        matrix.postTranslate((int) (translateX + 0.5F), 0);
      }
      // Any Error thrown while getting the destination or copying the alpha flag makes the method
      // return the unscaled source.
      try {
        result =
            pool.get(screenWidth, screenHeight, configOf(toBeCropped));
        TransformationUtils.setAlpha(toBeCropped, result);
      } catch (Error error) {
        error.printStackTrace();
        return toBeCropped;
      }
      drawScaled(toBeCropped, result, matrix);
    }
    return result;
  }



  /**
   * lock and unlock do nothing, tryLock always succeeds, and newCondition throws.
   */
  static final class NoOpLock implements Lock {

    @Override
    public void lock() {

    }

    @Override
    public void lockInterruptibly() {

    }

    @Override
    public boolean tryLock() {
      return true;
    }

    @Override
    public boolean tryLock(long time, TimeUnit unit) {
      return true;
    }

    @Override
    public void unlock() {

    }

    @Override
    public Condition newCondition() {
      throw new UnsupportedOperationException("Should not be called");
    }
  }
}
