/*
 * ModelLoader that loads ThemePicKey models with a DrawableFetcher. Its Factory makes a new loader
 * on each build.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

/**
 * 为ThemePicKey提供DrawableFetcher的ModelLoader
 */

public class ThemePicLoader implements ModelLoader<ThemePicKey, Drawable> {

  @Override
  public LoadData<Drawable> buildLoadData(ThemePicKey model, int width, int height, Options options) {
    // The model itself is the cache key, and width, height and options are not used.
    return new LoadData<>(model, new DrawableFetcher(model));
  }

  @Override
  public boolean handles(ThemePicKey themePicKey) {
    // Returns true for every key, so Glide always routes ThemePicKey models here.
    return true;
  }

  public static class Factory implements ModelLoaderFactory<ThemePicKey, Drawable> {
    @Override
    public ModelLoader<ThemePicKey, Drawable> build(MultiModelLoaderFactory multiFactory) {
      return new ThemePicLoader();
    }

    @Override
    public void teardown() {
    }
  }

}
