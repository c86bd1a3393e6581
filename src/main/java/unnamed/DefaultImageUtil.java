package unnamed;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

/**
 * Placeholders shown while store previews load, one of four by grid position.
 */
public class DefaultImageUtil {
    private static final int[] DEFAULT_IMAGES = {R.drawable.default_image, R.drawable.default_image_blue,
            R.drawable.default_image_brown, R.drawable.default_image_purple};

    public static int getDefaultImgId(int index) {
        return DEFAULT_IMAGES[index % DEFAULT_IMAGES.length];
    }
}
