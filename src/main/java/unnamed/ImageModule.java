/*
 * Glide module that registers ThemePicLoader.Factory so ThemePicKey models load as Drawables.
 * append places it after loaders already registered for that model type.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.AppGlideModule;

/**
 * 注册ThemePicKey到Drawable的加载器
 */
public class ImageModule extends AppGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.append(ThemePicKey.class, Drawable.class, new ThemePicLoader.Factory());

    }
}
