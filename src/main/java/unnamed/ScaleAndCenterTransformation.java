/*
 * Glide bitmap transformation that passes each bitmap to BitmapScaler.scaleAndCenterWith with its
 * scale, sized to the target's width and height.
 */
package unnamed;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * 经过缩放，对齐的Bitmap
 */

public class ScaleAndCenterTransformation extends BitmapTransformation {

    /**
     * This fixed id is written first into the disk cache key, followed by the scale.
     */
    private static final byte[] idBytes = ("com.bumptech.glide.load.resource.bitmap" + ".ScaleAndCenterWith").getBytes(CHARSET);
    private final float scale;
    public ScaleAndCenterTransformation(float scale){
        this.scale=scale;
    }
    @Override
    public boolean equals(Object o) {
        if (o instanceof ScaleAndCenterTransformation) {
            ScaleAndCenterTransformation other = (ScaleAndCenterTransformation) o;
            // Equality depends only on scale, like hashCode and the disk key, so two instances
            // with the same scale share cached results.
            return this.scale==other.scale;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Util.hashCode("com.bumptech.glide.load.resource.bitmap.ScaleAndCenterWith".hashCode(),Util.hashCode(scale));
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(idBytes);
        // Adds the scale as 4 big-endian bytes, so scales such as 1.5 and 2.0 produce different
        // keys.
        messageDigest.update(ByteBuffer.allocate(4).putFloat(scale).array());
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return BitmapScaler.scaleAndCenterWith(pool,toTransform,outWidth,outHeight,scale);
    }
}
