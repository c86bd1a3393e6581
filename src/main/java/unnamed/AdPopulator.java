/*
 * Binds a loaded Facebook or AdMob native ad into an already inflated layout by looking up fixed
 * view ids and filling in text, images and media. The four public Facebook methods differ only in
 * the corner of the AdChoices badge and which views are clickable, and all funnel into
 * bindNativeAd. The two AdMob methods register each asset view with the SDK's native ad view
 * before attaching the ad. Layouts must contain every id that a method uses without a null check.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import clock.lock.screen.clocklocker.AppApplication;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import java.util.ArrayList;
import java.util.List;

public class AdPopulator {
    /**
     * The big-image variants anchor the AdChoices badge top-right and the banner variants
     * bottom-left; the variants without a clickType argument use type 1.
     */
    public void populateFBBigImageAndClickType(NativeAd nativeAd, ViewGroup parent, MediaViewListener listener,int clickType) {
        bindNativeAd(nativeAd,parent,listener,Gravity.RIGHT|Gravity.TOP,clickType);
    }
    public void populateFbBigImage(NativeAd nativeAd, ViewGroup parent) {
        bindNativeAd(nativeAd,parent,null,Gravity.RIGHT|Gravity.TOP,1);
    }

    public void populateFBBannerAndClickType(NativeAd nativeAd,ViewGroup parent,int clickType) {
        bindNativeAd(nativeAd,parent,null,Gravity.LEFT|Gravity.BOTTOM,clickType);
    }

    public void populateFbBanner(NativeAd nativeAd, ViewGroup parent) {
        bindNativeAd(nativeAd,parent,null,Gravity.LEFT|Gravity.BOTTOM,1);
    }

    /**
     * clickType: 0 only the call-to-action button is clickable,
     * 1 title, button, body, icon and media are clickable,
     * 2 the whole parent is clickable
     */
    private void bindNativeAd(NativeAd ad, ViewGroup parent, MediaViewListener listener, int adChoiceGravity, int clickType){
        // Title, body, call-to-action and the AdChoices root are used without null checks, so the
        // layout must contain them; icon and media are optional.
        ImageView adIcon = (ImageView) parent.findViewById(R.id.nativeAdIcon);
        TextView adTitle = (TextView) parent.findViewById(R.id.nativeAdTitle);
        TextView adBody = (TextView) parent.findViewById(R.id.nativeAdBody);
        MediaView adMedia = (MediaView) parent.findViewById(R.id.nativeAdMedia);
        Button adCallToAction = (Button) parent.findViewById(R.id.nativeAdCallToAction);
        FrameLayout adChoiceRoot = (FrameLayout) parent.findViewById(R.id.ad_choice_root);

        adCallToAction.setText(ad.getAdCallToAction());
        adCallToAction.setVisibility(View.VISIBLE);
        adTitle.setText(ad.getAdTitle());
        adBody.setText(ad.getAdBody());

        if (adIcon != null) {
            NativeAd.downloadAndDisplayImage(ad.getAdIcon(), adIcon);
        }

        if(adMedia != null) {
            adMedia.setNativeAd(ad);
            if(listener != null) {
                adMedia.setListener(listener);
            }
        }

        final Context applicationContext = AppApplication.getInstance().getApplicationContext();
        AdChoicesView adChoicesView = new AdChoicesView(applicationContext, ad, true);

        // A 24 dp square badge, converted to pixels for the screen density, placed at the corner
        // given by adChoiceGravity.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DensityUtil.dp2px(24), DensityUtil.dp2px(24));
        lp.gravity = adChoiceGravity;
        adChoiceRoot.addView(adChoicesView, lp);

        // Any clickType other than 0, 1 or 2 registers no views, so the ad gets no click handling.
        if (clickType == 0) {
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(adCallToAction);
            ad.registerViewForInteraction(parent, clickableViews);
        } else if (clickType == 1) {
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(adTitle);
            clickableViews.add(adCallToAction);
            clickableViews.add(adBody);
            // The optional icon and media join the clickable set only when the layout has them.
            if(adIcon!= null)
                clickableViews.add(adIcon);
            if(adMedia != null)
                clickableViews.add(adMedia);
            ad.registerViewForInteraction(parent, clickableViews);
        } else if (clickType == 2){
            ad.registerViewForInteraction(parent);
        }
    }

    public void populateAdmobContent(NativeContentAd nativeContentAd,NativeContentAdView adView) {
        // Logo and main image are optional; the headline, body and button views must exist, since
        // they are cast and used directly.
        ImageView imageView = (ImageView) adView.findViewById(R.id.ad_image);
        View logoView = adView.findViewById(R.id.ad_logo);
        adView.setHeadlineView(adView.findViewById(R.id.ad_title));
        adView.setBodyView(adView.findViewById(R.id.ad_descrip));
        adView.setCallToActionView(adView.findViewById(R.id.ad_btn));
        if(logoView != null) {
            adView.setLogoView(logoView);

            com.google.android.gms.ads.formats.NativeAd.Image logo = nativeContentAd.getLogo();

            // Hides the logo view when the ad supplies no logo.
            if(logo == null) {
                adView.getLogoView().setVisibility(View.GONE);
            }else {
                ((ImageView) adView.getLogoView()).setImageDrawable(logo.getDrawable());
                adView.getLogoView().setVisibility(View.VISIBLE);
            }
        }


        if(imageView != null) {
            adView.setImageView(imageView);

            List<com.google.android.gms.ads.formats.NativeAd.Image> imageList = nativeContentAd.getImages();
            // Shows only the first image; an empty list leaves the view as it was.
            if (imageList.size() > 0) {
                ((ImageView) adView.getImageView()).setImageDrawable(imageList.get(0).getDrawable());
            }
        }

        ((TextView) adView.getHeadlineView()).setText( Html.fromHtml(String.valueOf(nativeContentAd.getHeadline())) );
        ((TextView) adView.getBodyView()).setText( Html.fromHtml(String.valueOf(nativeContentAd.getBody())) );
        ((Button) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        // The ad is attached last, after every asset view is registered and filled.
        adView.setNativeAd(nativeContentAd);

    }

    public void populateAdmobInstall(NativeAppInstallAd nativeAppInstallAd,NativeAppInstallAdView adView) {
        // The video callback only passes through to the default onVideoEnd.
        nativeAppInstallAd.getVideoController()
                .setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks(){
                    @Override
                    public void onVideoEnd(){
                        super.onVideoEnd();
                    }
                });

        View logoView = adView.findViewById(R.id.ad_logo);
        // ad_image may be the SDK's MediaView, which then renders the ad's media itself, or a
        // plain ImageView filled with the first image.
        View imageView = adView.findViewById(R.id.ad_image);
        adView.setHeadlineView(adView.findViewById(R.id.ad_title));
        adView.setBodyView(adView.findViewById(R.id.ad_descrip));
        adView.setCallToActionView(adView.findViewById(R.id.ad_btn));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

        if(logoView != null) {
            // For install ads the ad_logo view serves as the app icon view.
            adView.setIconView(logoView);
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
        }
        if(imageView != null) {
            if(imageView instanceof com.google.android.gms.ads.formats.MediaView) {
                adView.setMediaView((com.google.android.gms.ads.formats.MediaView) imageView);
            }else if(imageView instanceof ImageView) {
                List<com.google.android.gms.ads.formats.NativeAd.Image> imageList = nativeAppInstallAd.getImages();
                if (imageList.size() > 0) {
                    ((ImageView) imageView).setImageDrawable(imageList.get(0).getDrawable());
                }
                adView.setImageView(imageView);
            }
        }

        adView.setNativeAd(nativeAppInstallAd);
    }
}
