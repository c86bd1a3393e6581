/*
 * Shows a grid of themes, ad slots and a guide tile in a RecyclerView, and picks the holder type
 * from each model's data type. Construction fixes one preview size from the screen width.
 * Attaching to a GridLayoutManager makes ad and guide rows span the full width. A full bind loads
 * the preview, sets the state icon and wires clicks to the single listener, while a payload bind
 * only flips the state icon. The adapter records the package of the theme it last showed as
 * applied, and a host compares that with the theme manager to decide which rows get payload 0 or
 * 1.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.GridLayoutManager.SpanSizeLookup;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.LayoutManager;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import clock.lock.screen.clocklocker.AppApplication;
import clock.lock.screen.clocklocker.main.adapter.themelist.MainThemeModel;
import clock.lock.screen.clocklocker.view.FontIconView;

import com.bumptech.glide.Priority;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mopub.mobileads.MoPubView;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import java.util.List;

public class MainThemeAdapter extends Adapter {
    private final Context context;
    /**
     * Held by reference, not copied, so callers change this list in place and then notify the
     * adapter.
     */
    private final List<BaseModel> items;
    private OnItemClickListener listener;
    /**
     * Pixel size that every preview is loaded at and laid out to, fixed at construction.
     */
    private int itemHeight;
    private int itemWidth;
    /**
     * Package of the theme last bound as applied; null until such a row is bound.
     */
    private String theme;

    public interface OnItemClickListener {
        void onItemClick(BaseModel baseModel);
    }

    public class ThemeViewHolder extends ViewHolder {
        private ImageView previewImage;
        private TextView nameText;
        private FontIconView stateIcon;

        private ImageView typeIcon;

        public ThemeViewHolder(View view) {
            super(view);
            previewImage = (ImageView) view.findViewById(R.id.iv_preview);
            nameText = (TextView) view.findViewById(R.id.tv_theme_name);
            stateIcon = (FontIconView) view.findViewById(R.id.font_item);

            typeIcon = (ImageView) view.findViewById(R.id.iv_item_type);
        }

        /**
         * Only 1 shows the badge and only 0 hides it; any other value leaves the visibility an
         * earlier bind gave this recycled view.
         */
        public void setPlayType(int playType) {
            if (playType == 1) {
                typeIcon.setVisibility(View.VISIBLE);
            } else if (playType == 0) {
                typeIcon.setVisibility(View.GONE);
            }
        }


    }

    class AdViewHolder extends ViewHolder {
        private final FrameLayout adContainer;

        public AdViewHolder(View view) {
            super(view);
            adContainer = (FrameLayout) view.findViewById(R.id.ad_container);
        }

        /**
         * For ad objects that are themselves views: clears the card background so the ad shows
         * without the shadow, then makes the given view the container's only child.
         */
        public void addAdView(ViewGroup adView) {
            adContainer.setBackground(null);
            adContainer.removeAllViews();
            adContainer.addView(adView);
        }

        /**
         * For populated native layouts: puts the card shadow behind the layout and replaces any
         * earlier child, so a recycled slot never stacks two ads.
         */
        public void addView(ViewGroup adLayout) {
            adContainer.setBackground(AppApplication.getInstance().getResources().getDrawable(R.drawable.card_shadow));
            adContainer.removeAllViews();
            adContainer.addView(adLayout);
        }
    }


    class GuideViewHolder extends ViewHolder {
        public GuideViewHolder(View view) {
            super(view);
        }
    }


    /**
     * Width splits the screen among spanCount columns after spanCount + 1 gaps, and height is
     * width times 1.5172, truncated. For example, a 1080-pixel screen with 3 columns and 24-pixel
     * gaps gives (1080 - 96) / 3 = 328 wide and 497 high. A spanCount of 0 throws
     * ArithmeticException.
     */
    public MainThemeAdapter(Context context, List<BaseModel> baseModelList, int spanCount, int spanSpace) {
        this.context = context;
        this.items = baseModelList;
        this.itemWidth = ((DensityUtil.screenWidth - ((spanCount + 1) * spanSpace)) / spanCount);
        this.itemHeight = (int) (((double) this.itemWidth) * 1.5172d);
    }


    public int getItemCount() {
        return this.items.size();
    }

    /**
     * The model's data type doubles as the view type: 0 is an ad, 2 is the guide, and any other
     * value is a theme tile, matching onCreateViewHolder.
     */
    public int getItemViewType(int position) {
        return this.items.get(position).getDataType();
    }


    public String getTheme() {
        return this.theme;
    }

    /**
     * Only a GridLayoutManager gets a lookup. In it, types 0 and 2 return getSpanCount() and fill
     * a row, while theme tiles take one column.
     */
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new SpanSizeLookup() {
                public int getSpanSize(int position) {
                    switch (MainThemeAdapter.this.getItemViewType(position)) {
                        case 0:
                            return gridLayoutManager.getSpanCount();
                        case 2:
                            return gridLayoutManager.getSpanCount();
                        default:
                            return 1;
                    }
                }
            });
        }
    }

    /**
     * RecyclerView calls the payload overload, whose default would delegate here. That overload is
     * overridden below and does all the binding, so this one stays empty.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List payloads) {
        // Final so the click listeners report the model bound at this moment, not whatever the
        // position holds later.
        final BaseModel item = this.items.get(position);
        int payload;
        // An empty payload list means a full bind. A non-empty one comes from notifyItemChanged
        // with a payload and only updates the state icon.
        if (payloads.isEmpty()) {
            AdPopulator nativeAdBinder;
            ViewGroup oldParent;
            if (holder instanceof ThemeViewHolder) {
                MainThemeModel model = (MainThemeModel) item;
                ThemeViewHolder themeViewHolder = (ThemeViewHolder) holder;
                themeViewHolder.nameText.setText(model.getThemeName());
                // Themes of any type other than 1 load their preview through a ThemePicKey built
                // from package and preview name. They show the applied icon when their package
                // equals the theme manager's current theme.
                if (model.getThemeType() != 1) {
                    RequestStarter.with(themeViewHolder.previewImage.getContext())
                            .load(new ThemePicKey(model.getThemePkg(), model.getPicPreview()))
                            .override(this.itemWidth, this.itemHeight)
                            .placeholder(R.drawable.default_image)
                            .into(themeViewHolder.previewImage);

                    if (model.getThemePkg().equals(ThemeManager.getInstance().getTheme())) {
                        // Records the applied package so a host can later tell which row to
                        // un-highlight.
                        this.setTheme(model.getThemePkg());
                        themeViewHolder.stateIcon.setText(R.string.font_icon26);
                        themeViewHolder.stateIcon.setTextColor(this.context.getResources().getColor(R.color.greenButton));
                    } else {
                        themeViewHolder.stateIcon.setText(R.string.font_icon25);
                        themeViewHolder.stateIcon.setTextColor(this.context.getResources().getColor(R.color.white));
                    }


                }
                // Type 1 loads from the preview URL at high priority. Its icon reflects only
                // whether it has been downloaded, not whether it is applied.
                if (model.getThemeType() == 1) {
                    RequestStarter.with(themeViewHolder.previewImage.getContext()).load(model.getPriviewUrl()).placeholder(R.drawable.default_image).override(this.itemWidth, this.itemHeight).priority(Priority.HIGH).into(themeViewHolder.previewImage);
                    if (model.isDownloaded()) {
                        themeViewHolder.stateIcon.setText(R.string.font_icon26);
                        themeViewHolder.stateIcon.setTextColor(this.context.getResources().getColor(R.color.greenButton));
                    } else {
                        themeViewHolder.stateIcon.setText(R.string.font_icon25);
                        themeViewHolder.stateIcon.setTextColor(this.context.getResources().getColor(R.color.white));
                    }
                }


                themeViewHolder.itemView.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        if (MainThemeAdapter.this.listener != null) {
                            MainThemeAdapter.this.listener.onItemClick(item);
                        }
                    }
                });

                // Lays the image out at the constructor's size, the same size it was requested at,
                // so tiles in a row match.
                themeViewHolder.previewImage.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemHeight));
                themeViewHolder.setPlayType(model.getPlayType());

            } else if (holder instanceof AdViewHolder) {
                AdItem adItem = (AdItem) item;
                Object data = adItem.getAd();
                // When a layout is present, the ad is a native one that gets populated into it;
                // otherwise the ad object is itself a view.
                ViewGroup adLayout = adItem.getAdLayout();
                // An item with no ad binds nothing here.
                if (data != null) {
                    if (adLayout != null) {
                        // Each cast assumes the layout was built for that ad class. An ad of
                        // another class is left unpopulated, but its layout is still added.
                        nativeAdBinder = new AdPopulator();
                        if (data instanceof NativeAd) {
                            nativeAdBinder.populateFbBanner((NativeAd) data, adLayout);
                        } else if (data instanceof NativeContentAd) {
                            nativeAdBinder.populateAdmobContent((NativeContentAd) data, (NativeContentAdView) adLayout);
                        } else if (data instanceof NativeAppInstallAd) {
                            nativeAdBinder.populateAdmobInstall((NativeAppInstallAd) data, (NativeAppInstallAdView) adLayout);
                        }
                        // A view can have only one parent, and addView throws
                        // IllegalStateException otherwise, so a layout still held by an earlier
                        // slot is detached first. removeAllViews also empties that old container.
                        oldParent = ((ViewGroup) adLayout.getParent());
                        if (oldParent != null) {
                            oldParent.removeAllViews();
                        }
                        ((AdViewHolder) holder).addView(adLayout);
                    } else if (data instanceof AdView) {
                        // Banner views are detached from any earlier slot the same way before
                        // being shown without the card background.
                        if (((AdView) data).getParent() != null) {
                            oldParent = ((ViewGroup) ((AdView) data).getParent());
                            if (oldParent != null) {
                                oldParent.removeAllViews();
                            }
                        }

                        ((AdViewHolder) holder).addAdView((AdView) data);
                    } else if (data instanceof MoPubView) {
                        if (((MoPubView) data).getParent() != null) {
                            oldParent = ((ViewGroup) ((MoPubView) data).getParent());
                            if (oldParent != null) {
                                oldParent.removeAllViews();
                            }
                        }

                        ((AdViewHolder) holder).addAdView((MoPubView) data);
                    }
                }
            } else if (holder instanceof GuideViewHolder) {
                // The guide tile only forwards clicks; its content comes from its layout.
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (MainThemeAdapter.this.listener != null) {
                            MainThemeAdapter.this.listener.onItemClick(item);
                        }
                    }
                });
            }
        } else {
            // payload 0: theme no longer applied, 1: theme now applied
            payload = (Integer) (payloads.get(0));
            // Only the first payload is read. If several notifications merge before a bind, the
            // later ones are ignored.
            if (holder instanceof ThemeViewHolder) {
                MainThemeModel model = (MainThemeModel) item;
                ThemeViewHolder themeViewHolder = (ThemeViewHolder) holder;
                switch (payload) {
                    case 0:
                        themeViewHolder.stateIcon.setText(R.string.font_icon25);
                        themeViewHolder.stateIcon.setTextColor(this.context.getResources().getColor(R.color.white));
                        break;
                    case 1:
                        themeViewHolder.stateIcon.setText(R.string.font_icon26);
                        themeViewHolder.stateIcon.setTextColor(this.context.getResources().getColor(R.color.greenButton));
                        // Payload 1 also records the package as applied, keeping getTheme in step
                        // with the highlighted row.
                        this.setTheme(model.getThemePkg());
                        break;
                }
            }
        }
    }


    /**
     * View type 0 inflates the ad card, 2 the guide, and any other value a theme tile.
     */
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder;
        switch (viewType) {
            case 0:
                viewHolder = new AdViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_main_ad, parent, false));
                break;
            case 2:
                viewHolder = new GuideViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_main_guide, parent, false));
                break;
            default:
                viewHolder = new ThemeViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_main_theme, parent, false));
                break;
        }
        return viewHolder;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }
}
