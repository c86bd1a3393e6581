/*
 * Glide fetcher that loads a Drawable for a ThemePicKey from DrawableLoader. It passes the key's
 * theme and picture names, delivers the result on the calling thread and reports it as local data.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

/**
 * 按主题名和图片名从DrawableLoader取出Drawable
 */

 class DrawableFetcher implements DataFetcher<Drawable> {
  private final ThemePicKey model;
  private Drawable drawable;

  public DrawableFetcher(ThemePicKey model) {
    this.model = model;
  }

  @Override
  public Class<Drawable> getDataClass() {
    return Drawable.class;
  }

  @Override
  public void cleanup() {

  }

  @Override
  public void cancel() {

  }

  @Override
  public DataSource getDataSource() {
    return DataSource.LOCAL;
  }

  @Override
  public void loadData(Priority priority, DataCallback<? super Drawable> callback) {


    // Any exception from the loader goes to onLoadFailed, and the return keeps onDataReady from
    // also being called.
    try {

      drawable=DrawableLoader.getInstance().getDrawable(model.getTheme(), model.getPic());
    } catch (Exception e) {
      callback.onLoadFailed(e);
      return;
    }

    callback.onDataReady(drawable);
  }
}
