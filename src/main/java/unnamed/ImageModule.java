package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 注册ThemePicKey到Drawable的加载器
 */
public class ImageModule extends BaseImageModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // append registers this loader after any already registered for ThemePicKey to Drawable.
        registry.append(ThemePicKey.class, Drawable.class, new ThemePicLoader.Factory());

    }
}
