/*
 * Shows store themes in a grid with an optional header and footer view, each spanning a full row
 * and carrying a load-more progress bar. The item count adds one for each of header and footer.
 * View types 1001 and 1002 mark their positions, and 1000 marks a theme tile. Binding a header or
 * footer hands its progress bar to the adapter so showLoadMore, hideLoadMore and goneLoadMore can
 * toggle it. Binding a tile loads its preview, sets a choose, view or download icon and wires
 * clicks. The span lookup takes effect only once onAttachedToRecyclerView has stored the
 * RecyclerView.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import clock.lock.screen.clocklocker.main.adapter.themelist.MainThemeModel;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import java.util.List;

public class StoreThemeAdapter extends Adapter {
    private final Context context;
    private final List<BaseModel> items;
    private int itemHeight;
    private int itemWidth;
    /**
     * Counts previews that finished loading; it only ever increases.
     */
    private int loadCount;
    private StoreItemClickListener listener;
    /**
     * Progress bar of the most recently bound header or footer; null until one is bound.
     */
    private ProgressBar loadMoreProgress;
    private String theme;

    /**
     * Each is a single View instance that onCreateViewHolder wraps directly.
     */
    private View headerView;
    private View footerView;
    /**
     * View type values, set by the constructor to 1000, 1001 and 1002.
     */
    private int typeNormal;
    private int typeHeader;
    private int typeFooter;
    /**
     * Stored on first attach and read by updateSpanSizeLookup.
     */
    private RecyclerView recyclerView;


    public interface StoreItemClickListener {
        void onItemClick(BaseModel baseModel);
    }

    public class StoreThemeViewHolder extends ViewHolder {
        private ImageView previewImage;
        private TextView nameText;
        private ImageView stateIcon;
        private ImageView typeIcon;
        private ProgressBar loadMoreProgress;

        /**
         * Tells a header or footer from a tile by identity with the adapter's stored views, so
         * those fields must be set before creation. A header or footer holder has only the
         * progress bar, and its other fields stay null.
         */
        public StoreThemeViewHolder(View view) {
            super(view);

            if (view == footerView || view == headerView) {
                loadMoreProgress = (ProgressBar) view.findViewById(R.id.load_more_progress);
            } else {
                previewImage = (ImageView) view.findViewById(R.id.iv_preview);
                nameText = (TextView) view.findViewById(R.id.tv_theme_name);
                stateIcon = (ImageView) view.findViewById(R.id.iv_item);
                typeIcon = (ImageView) view.findViewById(R.id.iv_item_type);
            }
        }

        /**
         * The applied theme shows ico_choose and is recorded through the outer setTheme. A
         * downloaded one shows ico_eye, and any other shows ico_download. The applied check reads
         * the theme manager on each call.
         */
        public void changeState(MainThemeModel themeModel) {


            if (themeModel.getThemePkg().equals(ThemeManager.getInstance().getTheme())) {
                setTheme(themeModel.getThemePkg());
                stateIcon.setImageResource(R.drawable.ico_choose);
            } else {
                if (themeModel.isDownloaded()) {
                    stateIcon.setImageResource(R.drawable.ico_eye);
                } else {
                    stateIcon.setImageResource(R.drawable.ico_download);
                }
            }
        }

        /**
         * Values other than 0 and 1 leave the badge as an earlier bind set it.
         */
        public void setPlayType(int playType) {
            if (playType == 1) {
                typeIcon.setVisibility(View.VISIBLE);
            } else if (playType == 0) {
                typeIcon.setVisibility(View.GONE);

            }
        }
    }


    /**
     * Header and footer positions take the full span count and every other position one column.
     * This does nothing until a RecyclerView with a GridLayoutManager has been stored.
     */
    private void updateSpanSizeLookup() {
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) layoutManager).getSpanSizeLookup();
                ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int i) {

                        return (!isHeaderPosition(i) && !isFooterPosition(i)) ? 1 : ((GridLayoutManager) layoutManager).getSpanCount();
                    }
                });
            }

        }

    }

    private boolean isHeaderPosition(int position) {
        return haveHeaderView() && position == 0;
    }

    private boolean haveHeaderView() {
        return headerView != null;
    }

    /**
     * The footer is always the last adapter position, so this reads getItemCount and shifts as
     * items change.
     */
    private boolean isFooterPosition(int position) {
        return haveFooterView() && position == getItemCount() - 1;
    }

    /**
     * Works as a toggle. If a footer exists, it is dropped and the argument is ignored; otherwise
     * the argument becomes the footer. Removal notifies at the new count, which equals the old
     * footer index: with 10 items and a footer, the count drops from 11 to 10 and position 10 is
     * removed. Insertion notifies at the new last index after the lookup is rebuilt, so the footer
     * fills a row.
     */
    public void addFooterView(View footerView) {
        if (haveFooterView()) {
            this.footerView = null;
            notifyItemRemoved(getItemCount());
        } else {
            footerView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            this.footerView = footerView;
            updateSpanSizeLookup();
            notifyItemInserted(getItemCount() - 1);

        }


    }


    /**
     * Same size rule as the main list. For a 1080-pixel screen, 2 columns and 30-pixel gaps, width
     * is (1080 - 90) / 2 = 495 and height is 495 × 1.5172 = 751.01, truncated to 751.
     */
    public StoreThemeAdapter(Context context, List<BaseModel> baseModelList, int spanCount, int spanSpace) {
        this.loadCount = 0;
        this.typeNormal = 1000;
        this.typeHeader = 1001;
        this.typeFooter = 1002;
        this.context = context;
        this.items = baseModelList;
        this.itemWidth = ((DensityUtil.screenWidth - ((spanCount + 1) * spanSpace)) / spanCount);
        this.itemHeight = (int) (((double) this.itemWidth) * 1.5172d);

    }

    /**
     * Null items count as none, and header and footer each add one.
     */
    public int getItemCount() {
        int count;
        if (items == null) {
            count = 0;
        } else {
            count = items.size();
        }
        if (footerView != null) {
            count++;
        }
        return headerView != null ? count + 1 : count;
    }


    public int getItemViewType(int position) {

        return isHeaderPosition(position) ? typeHeader : isFooterPosition(position) ? typeFooter : typeNormal;
    }


    public String getTheme() {
        return this.theme;
    }

    /**
     * GONE removes the bar's space from the layout, while hideLoadMore's INVISIBLE keeps it.
     */
    public void goneLoadMore() {
        if (this.loadMoreProgress != null) {
            this.loadMoreProgress.setVisibility(View.GONE);
        }
    }

    public boolean haveFooterView() {
        return this.footerView != null;
    }


    public void hideLoadMore() {
        if (this.loadMoreProgress != null) {
            this.loadMoreProgress.setVisibility(View.INVISIBLE);
        }
    }

    public void onAttachedToRecyclerView(RecyclerView rv) {
        super.onAttachedToRecyclerView(rv);
        try {
            // The RecyclerView is kept only on first attach; a later attach still rebuilds the
            // lookup on the stored one. Any exception is printed and ignored.
            if (this.recyclerView == null && this.recyclerView != rv) {
                this.recyclerView = rv;
            }
            updateSpanSizeLookup();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * RecyclerView calls the payload overload, which is overridden below, so this one stays empty.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position, List payloads) {

        // Any exception during binding, such as a failed cast or an out-of-range index, is
        // swallowed without logging and leaves the row as it was.
        try {
            // Header and footer rows show the progress bar once at least 18 items are loaded, and
            // otherwise keep its space without showing it.
            if (isHeaderPosition(position) || isFooterPosition(position)) {
                if (holder instanceof StoreThemeViewHolder) {
                    this.loadMoreProgress = ((StoreThemeViewHolder) holder).loadMoreProgress;

                    if (items != null && items.size() >= 18) {
                        this.loadMoreProgress.setVisibility(View.VISIBLE);
                    } else {
                        this.loadMoreProgress.setVisibility(View.INVISIBLE);

                    }
                }

            } else {
                // Tile positions read the list at the adapter position itself.
                final BaseModel item = items.get(position);
                int payload;
                if (payloads.isEmpty()) {
                    StoreThemeViewHolder themeViewHolder;
                    MainThemeModel model;

                    if (holder instanceof StoreThemeViewHolder) {
                        model = (MainThemeModel) item;
                        themeViewHolder = (StoreThemeViewHolder) holder;
                        themeViewHolder.nameText.setText(model.getThemeName());
                        // Only type 1 themes get a preview, state icon and badge here. A tile of
                        // another type gets only its name, image size and click handler.
                        if (model.getThemeType() == 1) {
                            // position % 4 picks one of four placeholders, so position 9 uses
                            // index 1.
                            RequestStarter.with(themeViewHolder.previewImage.getContext()).load(model.getPriviewUrl()).listener(new RequestListener<Drawable>() {
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                // Returning false in both callbacks lets Glide apply the result or
                                // error to the target as usual. The counter equals 6 once, so the
                                // load-finished stat is sent at most once per adapter.
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // report once the first six previews have loaded
                                    loadCount++;
                                    if (loadCount == 6) {
                                        FlurryStats.sendThemeLoadFinish(ThemeStoreFragment.title);
                                    }
                                    return false;
                                }
                            }).placeholder(DefaultImageUtil.getDefaultImgId(position % 4)).override(this.itemWidth, this.itemHeight).into(themeViewHolder.previewImage);
                            themeViewHolder.changeState(model);
                            themeViewHolder.setPlayType(model.getPlayType());
                        }

                        // Lays the image out at the constructor's size so tiles in a row match.
                        themeViewHolder.previewImage.setLayoutParams(new RelativeLayout.LayoutParams(this.itemWidth, this.itemHeight));
                        themeViewHolder.itemView.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                if (StoreThemeAdapter.this.listener != null) {
                                    StoreThemeAdapter.this.listener.onItemClick(item);
                                }
                            }
                        });
                    }

                } else {
                    // Only the first payload is read. Values 0 and 1 both re-run changeState,
                    // which consults the theme manager, so the value itself does not pick the
                    // icon.
                    payload = (Integer) payloads.get(0);
                    if (holder instanceof StoreThemeViewHolder) {
                        MainThemeModel model = (MainThemeModel) item;
                        StoreThemeViewHolder themeViewHolder = (StoreThemeViewHolder) holder;
                        switch (payload) {
                            case 0:
                                themeViewHolder.changeState(model);
                                break;
                            case 1:
                                themeViewHolder.changeState(model);
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * Header and footer holders wrap the stored views rather than inflating new ones, so each of
     * those views can appear at only one position.
     */
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder;
        if (viewType == typeFooter) {
            viewHolder = new StoreThemeViewHolder(footerView);
        } else if (viewType == typeHeader) {
            viewHolder = new StoreThemeViewHolder(headerView);
        } else {
            viewHolder = new StoreThemeViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_store_theme, parent, false));
        }

        return viewHolder;
    }

    public void setListener(StoreItemClickListener listener) {
        this.listener = listener;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    /**
     * Acts on the bar of the last bound header or footer; before any such bind it does nothing.
     */
    public void showLoadMore() {
        if (this.loadMoreProgress != null) {
            this.loadMoreProgress.setVisibility(View.VISIBLE);
        }
    }
}
