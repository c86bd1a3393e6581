// Stand-in for the Facebook Audience Network SDK (not available here): an empty frame, since no
// ad ever fills; inflatable from XML.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd nativeAd) {
    }

    public void setListener(MediaViewListener listener) {
    }
}
