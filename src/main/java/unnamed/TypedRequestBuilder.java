/*
 * RequestBuilder whose setters return TypedRequestBuilder so chains keep that subtype. Each option
 * setter keeps the inherited requestOptions field an ImageRequestOptions: it takes one of two
 * paths, writes the result back into the field and returns this. Instances come from
 * ImageRequestManager.as, because the constructor is package-private.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

public class TypedRequestBuilder<T> extends RequestBuilder<T> implements Cloneable {
    TypedRequestBuilder(Glide glide, RequestManager requestManager, Class<T> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public TypedRequestBuilder<T> apply(RequestOptions requestOptions) {
        return (TypedRequestBuilder<T>) super.apply(requestOptions);
    }

    // 选项已是ImageRequestOptions时直接修改，否则先复制成ImageRequestOptions再修改
    public TypedRequestBuilder<T> centerCrop() {
        // In Glide's RequestBuilder, getMutableOptions returns a copy while the options are still
        // the manager's defaults, so the shared defaults stay unchanged.
        if (getMutableOptions() instanceof ImageRequestOptions) {
            requestOptions = ((ImageRequestOptions) getMutableOptions()).centerCrop();
        } else {
            // Plain RequestOptions are copied into a new ImageRequestOptions first. The field then
            // holds the subtype, and the source object is left as it was.
            requestOptions = new ImageRequestOptions().apply(requestOptions).centerCrop();
        }
        return this;
    }

    public TypedRequestBuilder<T> centerInside() {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            requestOptions = ((ImageRequestOptions) getMutableOptions()).centerInside();
        } else {
            requestOptions = new ImageRequestOptions().apply(requestOptions).centerInside();
        }
        return this;
    }

    @Override
    @SuppressWarnings({"unchecked", "CheckResult"})
    public TypedRequestBuilder<T> clone() {
        // Copies the builder together with its options, so the copy can be changed on its own.
        return (TypedRequestBuilder<T>) super.clone();
    }

    @Override
    @SuppressWarnings("unchecked")
    public TypedRequestBuilder<T> listener(
            RequestListener<T> requestListener) {
        // The listener gets this request's success and failure callbacks.
        return (TypedRequestBuilder<T>) super.listener(requestListener);
    }

    @Override
    public TypedRequestBuilder<T> load(Object model) {
        return (TypedRequestBuilder<T>) super.load(model);
    }

    /**
     * Width and height are target pixels, and the same two-path rule as centerCrop applies.
     */
    public TypedRequestBuilder<T> override(int width, int height) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            requestOptions = ((ImageRequestOptions) getMutableOptions()).override(width, height);
        } else {
            requestOptions = new ImageRequestOptions().apply(requestOptions).override(width, height);
        }
        return this;
    }

    public TypedRequestBuilder<T> placeholder(int resourceId) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            requestOptions = ((ImageRequestOptions) getMutableOptions()).placeholder(resourceId);
        } else {
            requestOptions = new ImageRequestOptions().apply(requestOptions).placeholder(resourceId);
        }
        return this;
    }

    public TypedRequestBuilder<T> priority(Priority priority) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            requestOptions = ((ImageRequestOptions) getMutableOptions()).priority(priority);
        } else {
            requestOptions = new ImageRequestOptions().apply(requestOptions).priority(priority);
        }
        return this;
    }

    /**
     * A transformation such as ScaleAndCenterTransformation goes through the same path, so it
     * always ends up in an ImageRequestOptions.
     */
    public TypedRequestBuilder<T> transform(Transformation<Bitmap> transformation) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            requestOptions = ((ImageRequestOptions) getMutableOptions()).transform(transformation);
        } else {
            requestOptions = new ImageRequestOptions().apply(requestOptions).transform(transformation);
        }
        return this;
    }
}
