/*
 * Caches rendered app icons in memory, keyed by package name, through one shared instance that is
 * created eagerly. loadImage first checks the LRU cache. On a miss it fetches the package icon, or
 * the platform default icon when that is null, draws it into a bitmap of the requested size and
 * stores it. The cache budget is counted in bitmap bytes.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

/**
 * In-memory cache of app icons, keyed by package name.
 */
public class AppIconCache {
    private static AppIconCache sInstance = new AppIconCache();

    public boolean enabled = true;
    // Use 1/8th of the available memory for this memory cache.
    int maxMemory = (int) Runtime.getRuntime().maxMemory();
    /**
     * Capacity is maxMemory / 8 in bytes, the same unit sizeOf returns. With a 256 MiB heap limit
     * the budget is 32 MiB, and the least recently used icons are evicted once it is exceeded.
     */
    LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(maxMemory / 8) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);

        }
    };

    private Bitmap createBitmapFromDrawable(Drawable drawable, int width, int height) {
        // Non-opaque drawables need ARGB_8888 (4 bytes per pixel) to keep transparency, while
        // opaque ones use RGB_565 (2 bytes). A 120x120 icon therefore costs 57,600 or 28,800 bytes
        // against the budget.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ?
                Bitmap.Config.ARGB_8888 :
                Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);

        Canvas c = new Canvas(bitmap);

        // Bounds must be set before draw so the drawable is scaled to fill the whole bitmap.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(c);

        return bitmap;
    }

    public static AppIconCache getInstance() {
        return sInstance;
    }

    /**
     * 向缓存中添加图片
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // An existing entry is kept, so the first bitmap stored under a key wins over any later
        // one.
        if (getBitmapFromMemCache(key) == null) {
            memoryCache.put(key, bitmap);
        }
    }

    /**
     * 从内存缓存中获取图片
     */
    public Bitmap getBitmapFromMemCache(String key) {
        return memoryCache.get(key);
    }

    /**
     * 获取到图片
     * 首先从内存缓存中获取图片,如果缓存中没有,最后在从应用安装中寻找
     */
    public Bitmap loadImage(String packageName, Context context) {
        return loadImage(packageName, context, DensityUtil.dp2px(40.0F), DensityUtil.dp2px(40.0F));
    }

    public Bitmap loadImage(String packageName, Context context, int width, int height) {
        // The key is the package name alone, so a cached icon is returned at whatever size it was
        // first drawn, whatever width and height are passed.
        Bitmap bitmap = getBitmapFromMemCache(packageName);
        if (bitmap == null) {
            Drawable drawable = PackageUtils.getPackageIcon(context, packageName);
            if (drawable == null) {
                drawable = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
            }
            bitmap = createBitmapFromDrawable(drawable, width, height);
            addBitmapToMemoryCache(packageName, bitmap);
        }
        return bitmap;
    }
}
