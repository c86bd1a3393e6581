/*
 * Static color helpers: drop alpha from an ARGB int, read the theme color resource, and blend two
 * colors channel by channel.
 */
package unnamed;

import android.graphics.Color;

import clock.lock.screen.clocklocker.AppApplication;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

/**
 * Color utilities
 */
public class ColorUtils {
    //消除 alphaColor 效果
    public static int getEliminateAlphaColor(int argb) {
        // Masking happens before shifting, so the alpha byte is discarded: 0x80FF8000 becomes the
        // opaque 0xFFFF8000.
        int r = (argb & 0xff0000) >> 16;
        int g = (argb & 0x00ff00) >> 8;
        int b = (argb & 0x0000ff);
        return Color.rgb(r, g, b);
    }

    public static int getThemColor() {
        return AppApplication.getInstance().getApplicationContext().getResources().getColor(R.color.themeColor);
    }

    public static int multipleColor(int color, float colorFactor, int backgroundColor, float backgroundFactor) {
        float k = colorFactor;
        float b = backgroundFactor;
        float r = ((color >> 16) & 0xff);
        float g = ((color >> 8) & 0xff);
        float blue = ((color >> 0) & 0xff);
        float bgRed = ((backgroundColor >> 16) & 0xff);
        float bgGreen = ((backgroundColor >> 8) & 0xff);
        float bgBlue = ((backgroundColor >> 0) & 0xff);

        int mr, mg, mb;
        // Composites the background at weight b over the color at weight k, as (c·k·(1−b) + bg·b)
        // / (k·(1−b) + b). For red 255 at k = 1 over a background of 0 at b = 0.5, this gives
        // 127.5 / 1, truncated to 127.
        mr = (int) ((r * k + bgRed * b - r * k * b) / (k - k * b + b));
        mg = (int) ((g * k + bgGreen * b - g * k * b) / (k - k * b + b));
        mb = (int) ((blue * k + bgBlue * b - blue * k * b) / (k - k * b + b));
        return Color.argb(0xFF, mr, mg, mb);
    }

    public static int multipleColor(int color, float colorFactor, int backgroundColor, float backgroundFactor, int alpha) {
        float k = colorFactor;
        float b = backgroundFactor;
        float r = ((color >> 16) & 0xff);
        float g = ((color >> 8) & 0xff);
        float blue = ((color >> 0) & 0xff);
        float bgRed = ((backgroundColor >> 16) & 0xff);
        float bgGreen = ((backgroundColor >> 8) & 0xff);
        float bgBlue = ((backgroundColor >> 0) & 0xff);

        int mr, mg, mb;
        mr = (int) ((r * k + bgRed * b - r * k * b) / (k - k * b + b));
        mg = (int) ((g * k + bgGreen * b - g * k * b) / (k - k * b + b));
        mb = (int) ((blue * k + bgBlue * b - blue * k * b) / (k - k * b + b));
        // Same blend as the overload above, but the caller supplies the alpha instead of 0xFF.
        return Color.argb(alpha, mr, mg, mb);
    }

}
