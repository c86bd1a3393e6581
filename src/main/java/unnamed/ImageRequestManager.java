/*
 * RequestManager whose builders are TypedRequestBuilders and whose stored options are always
 * ImageRequestOptions, so chained calls keep those subtypes.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class ImageRequestManager extends RequestManager {
    public ImageRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> TypedRequestBuilder<ResourceType> as(
            Class<ResourceType> resourceClass) {
        // Glide's typed builders are created through this method, which is what lets the casts
        // below hold.
        return new TypedRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public TypedRequestBuilder<Bitmap> asBitmap() {
        return (TypedRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public TypedRequestBuilder<Drawable> asDrawable() {
        return (TypedRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    public TypedRequestBuilder<Drawable> load(Object model) {
        // Glide's base load builds on asDrawable, so the builder it returns is already a
        // TypedRequestBuilder.
        return (TypedRequestBuilder<Drawable>) super.load(model);
    }

    //覆盖，保证设置进去的始终是ImageRequestOptions
    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        // Other options are copied into a fresh ImageRequestOptions through apply, so later code
        // can cast the stored options.
        if (requestOptions instanceof   ImageRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new ImageRequestOptions().apply(requestOptions));
        }
    }
}
