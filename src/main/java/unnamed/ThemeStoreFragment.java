/*
 * Shows one category of online themes in a three-column, paged grid. requestData works inside
 * TaskExecutor.run: it uses preloaded JSON from MainActivity.tempValues when present, and
 * otherwise asks ThemeRepository for the page. Either way the items become MainThemeModel entries,
 * sent to ThemeStoreHandler as message 0 to append them; a failure sends 2 on page 1 (no-network
 * view) or 3 on later pages (rollbackPage). Reaching the bottom of a list of at least 18 items
 * while hasMore is set asks for the next page. EventBus theme events flip an item's downloaded
 * state and post message 1 to redraw.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import clock.lock.screen.clocklocker.AppApplication;
import clock.lock.screen.clocklocker.main.MainActivity;
import clock.lock.screen.clocklocker.main.adapter.themelist.MainThemeModel;
import clock.lock.screen.clocklocker.theme.activity.ThemeShowActivity;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThemeStoreFragment extends BaseEnglishFragment implements StoreThemeAdapter.StoreItemClickListener {
    private RecyclerView recyclerView;
    private StoreThemeAdapter adapter;
    private List<BaseModel> themes;
    private ViewGroup noNetworkView;
    private ViewGroup loadingView;
    /**
     * Static, so it is shared by every instance and holds the title of the category set most
     * recently; showNoNetwork sends it with the failure stats.
     */
    public static  String title = "";
    private  TitledPxBean category;
    /**
     * Keeps only a weak reference, so queued messages do not keep a destroyed fragment alive.
     */
    private final ThemeStoreHandler handler = new ThemeStoreHandler(this);
    /**
     * Pages start at 1. onDestroyView sets it back to 1, and a failed later page steps it back
     * through rollbackPage.
     */
    private int page = 1;
    /**
     * Set when a next-page request starts and cleared when a result arrives, so scrolling at the
     * bottom cannot start a second request for the same page.
     */
    private boolean loadingMore = false;
    /**
     * False once a page brings fewer than 18 items, which stops further page requests and hides
     * the load-more footer.
     */
    private boolean hasMore = true;
    /**
     * Guards the first-page request so onActivityCreated, initFirstPage and the 30-second timeout
     * do not each start one.
     */
    private boolean initialized = false;
    /**
     * Set by any successful load, from the cache or the repository; the 30-second timeout checks
     * it before showing the no-network view.
     */
    public boolean dataLoaded=false;


    /**
     * Starts in the loading state, with only the spinner visible until the first result or failure
     * arrives.
     */
    private void initViews() {

            setupRecyclerView(3, DensityUtil.dp2px(8f));
            noNetworkView = (ViewGroup) findViewById(R.id.layout_no_network);
            loadingView = (ViewGroup) findViewById(R.id.layout_loading);
            loadingView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);

    }


    /**
     * The category is set before the fragment is attached, so onActivityCreated can request page 1
     * straight away.
     */
    public static ThemeStoreFragment newInstance(TitledPxBean category) {
        ThemeStoreFragment fragment = new ThemeStoreFragment();
        fragment.setCategory(category);
        return fragment;
    }


    @Override
    public int bindLayout() {
        return R.layout.fragment_theme_store_list;
    }

    /**
     * Only the first call made once the view exists starts a request; other calls just update the
     * title and category, and a view created later makes the request in onActivityCreated.
     */
    public void initFirstPage(TitledPxBean category) {
        if (!initialized && getView() != null) {
            initialized = true;
            this.category = category;
            title = this.category.getTitle();
            requestData(page);
        } else {
            this.category = category;
            title = this.category.getTitle();

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Records in shared preferences that the theme store has been opened.
        SharedPrefsProvider.getThemeSP(AppApplication.getInstance().getApplicationContext()).putBoolean("theme_store_enter", true);
        // The check stops a second registration when onActivityCreated runs again for a recreated
        // view, since unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

            initViews();

        // With no category yet, the fragment waits 30 seconds for initFirstPage; if that call came
        // (initialized set) or data loaded in the meantime, the timeout does nothing.
        if (category==null){

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                       if (getActivity()!=null&&!initialized){
                           if (!dataLoaded){
                               initialized = true;
                               showNoNetwork();
                           }
                       }
                }
            },30*1000);


        }else {
            if (!initialized) {
                initialized = true;
                title = category.getTitle();
                // 请求数据
                requestData(page);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onActivityCreated.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list goes with the view. Resetting here lets the next initFirstPage or
        // onActivityCreated start again from page 1.
        page = 1;
        initialized = false;
    }

    @Override
    public void onItemClick(BaseModel baseModel) {
        if (getActivity() == null) {
            return;
        }
        // Only theme items open ThemeShowActivity; the model goes along as the "theme" extra, with
        // request code 0.
        if (baseModel instanceof MainThemeModel) {
            Intent intent = new Intent(getActivity(), ThemeShowActivity.class);
            intent.putExtra("theme", (MainThemeModel) baseModel);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * MAIN delivery runs this on the main thread, where the pages are appended to the list. Only
     * the model is changed here and the redraw is posted as message 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final ThemeEvent event) {
        if (themes != null) {
            boolean flag = false;
            // Stops at the first item whose package matches; when none matches, nothing is posted.
            for (BaseModel themeModel : themes) {
                if (themeModel instanceof MainThemeModel) {
                    if (((MainThemeModel) themeModel).getThemePkg().equals(event.getTheme())) {
                        flag = true;
                        ((MainThemeModel) themeModel).setMinSupportAppVersion(ThemeManager.getInstance().getThemeBeanByThemePkg(event.getTheme()).minSupportAppVersion);
                        ((MainThemeModel) themeModel).setDownloaded(true);
                        break;
                    }
                }
            }
            if (flag) {
                handler.sendEmptyMessage(1);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final ThemeMessage message) {
        // The reverse case: the matching item is marked as not downloaded and a redraw is posted.
        if (themes != null) {
            boolean flag = false;
            for (BaseModel themeModel : themes) {
                if (themeModel instanceof MainThemeModel) {
                    if (((MainThemeModel) themeModel).getThemePkg().equals(message.getTheme())) {
                        flag = true;
                        ((MainThemeModel) themeModel).setDownloaded(false);
                        break;
                    }
                }
            }
            if (flag) {
                handler.sendEmptyMessage(1);
            }

        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adapter != null) {
            // Redraws the affected items only when ThemeManager's current theme differs from the
            // one the adapter reports.
            if (!ThemeManager.getInstance().getTheme().equals(adapter.getTheme())) {
                refreshThemeStatus();
            }
        }

    }

    /**
     * The page is captured as a parameter, so the callbacks act on the page that was requested
     * even if the field changes before they run.
     */
    public void requestData(final int page) {
        TaskExecutor.run(new Runnable() {
            @Override
            public void run() {

                boolean isUsePreLoadData = false;
                if (MainActivity.tempValues.size()>0&&category!=null){
                    // Preloaded data is keyed by category id and page: px_id "12" and page 2 give
                    // "12_cache_key_2"; a hit skips the repository call.
                    String preLoadData = MainActivity.tempValues.get(category.getPx_id()+"_cache_key_"+page);
                    if (!TextUtils.isEmpty(preLoadData)){
                        isUsePreLoadData = true;
                        ArrayList<ThemeItem> data = ThemeRepository.parseJsonData(preLoadData);
                        List<BaseModel> themes = new ArrayList<>();
                        for (int i = 0; i < data.size(); i++) {
                            ThemeItem theme = data.get(i);
                            MainThemeModel model = new MainThemeModel();
                            model.setThemePkg(theme.getThemePkg());
                            // An item counts as downloaded when ThemeManager's theme map already
                            // has its package, and it then takes that entry's minimum supported
                            // app version.
                            ThemeInfo themeInfo = ThemeManager.getInstance().getThemeMap().get(theme.getThemePkg());
                            if (themeInfo!=null){

                                model.setDownloaded(true);
                                model.setMinSupportAppVersion(themeInfo.minSupportAppVersion);

                            }
                            model.setThemeType(1);
                            model.setThemeName(theme.getName());
                            model.setPlayType(theme.getPlayType());
                            model.setPriviewUrl(theme.getPriviewUrl());
                            model.setDownloadUrl(theme.getDownloadUrl());
                            themes.add(model);
                        }

                        Message msg = Message.obtain();
                        msg.what = 0;
                        msg.obj = themes;
                        handler.sendMessage(msg);
                        loadingMore = false;

                        // From the cache, page 1 always keeps hasMore true whatever its size; only
                        // later pages under 18 items end paging.
                        if (page>1){
                            if (themes.size() < 18) {
                                hasMore = false;
                            } else {
                                hasMore = true;
                            }
                        }else{
                            hasMore = true;
                        }
                    }
                }

                if (isUsePreLoadData){
                    dataLoaded=true;
                    return;
                }




                // Reached only when no preloaded data was used for this category and page.
                ThemeRepository.getInstance(). getThemeList(category,page, new ThemeRepository.ThemeListCallback() {
                    @Override
                    public void onDataLoaded(boolean isError, List<ThemeItem> data) {
                        // A null list is treated like an error: page 1 shows the no-network view,
                        // and a later page steps the page number back.
                        if (isError || data == null) {
                            if (page > 1) {
                                handler.sendEmptyMessage(3);
                                loadingMore = false;
                            } else {
                                handler.sendEmptyMessage(2);
                                loadingMore = false;
                            }
                        } else {
                            dataLoaded=true;
                            List<BaseModel> themes = new ArrayList<>();
                            for (int i = 0; i < data.size(); i++) {
                                ThemeItem theme = data.get(i);
                                MainThemeModel model = new MainThemeModel();
                                model.setThemePkg(theme.getThemePkg());
                                ThemeInfo themeInfo = ThemeManager.getInstance().getThemeMap().get(theme.getThemePkg());
                                if (themeInfo!=null){

                                    model.setDownloaded(true);
                                    model.setMinSupportAppVersion(themeInfo.minSupportAppVersion);

                                }
                                model.setThemeType(1);
                                model.setThemeName(theme.getName());
                                model.setPlayType(theme.getPlayType());
                                model.setPriviewUrl(theme.getPriviewUrl());
                                model.setDownloadUrl(theme.getDownloadUrl());
                                themes.add(model);
                            }

                            Message msg = Message.obtain();
                            msg.what = 0;
                            msg.obj = themes;
                            handler.sendMessage(msg);
                            loadingMore = false;
                            // Unlike the cache path, this also applies to page 1: a first page of
                            // 12 items sets hasMore to false, so the footer is removed and no next
                            // page is asked for.
                            if (themes.size() < 18) {
                                hasMore = false;
                            } else {
                                hasMore = true;
                            }
                        }
                    }
                });
            }
        });

    }

    /**
     * Appends to the existing list rather than replacing it, so successive pages build up in
     * order.
     */
    private void showThemes(ArrayList<BaseModel> themes) {
        adapter.hideLoadMore();
        if (adapter != null&&themes!=null) {
            recyclerView.setVisibility(View.VISIBLE);
            noNetworkView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            this.themes.addAll(themes);
            adapter.notifyDataSetChanged();
        }
    }

    private void setCategory(TitledPxBean category) {
        this.category = category;
    }

    private void showNoNetwork() {
        recyclerView.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        adapter.goneLoadMore();
        // Retry asks MainActivity to refresh the theme data when there is no category; otherwise
        // it requests the current page again and switches back to the loading view.
        findViewById(R.id.tv_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (category==null){
                    ((MainActivity)getActivity()).refreshThemeData();
                    
                }else {

                    requestData(page);
                }
                loadingView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                noNetworkView.setVisibility(View.GONE);
            }
        });
        // An empty title is reported as "Online Themes" in the load-failure stats.
        if (TextUtils.isEmpty(title)||title.equalsIgnoreCase("")){
            title="Online Themes";
        }
        FlurryStats.sendThemeLoadFail(title);
    }


    private void refreshThemeStatus() {
        try {


            // The item matching adapter.getTheme() gets payload 0 and the item matching
            // ThemeManager's current theme gets payload 1; other items are left untouched.
            for (int i = 0; i < themes.size(); i++) {
                BaseModel themeModel = themes.get(i);
                if (themeModel instanceof MainThemeModel) {

                        if (((MainThemeModel) themeModel).getThemePkg().equals(adapter.getTheme())) {
                            adapter.notifyItemChanged(i, 0);
                        } else if (((MainThemeModel) themeModel).getThemePkg().equals(ThemeManager.getInstance().getTheme())) {
                            adapter.notifyItemChanged(i, 1);
                        }
                    }
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void setupRecyclerView(int columnCount, int margin) {
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        GridLayoutManager mLayoutManager = new GridLayoutManager(AppApplication.getInstance().getApplicationContext(), columnCount);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(margin, DensityUtil.dp2px(8f)));
        // A fresh list is handed to the adapter here; showThemes appends to this field and then
        // calls notifyDataSetChanged.
        themes = new ArrayList<>();
        adapter = new StoreThemeAdapter(AppApplication.getInstance().getApplicationContext(), themes, columnCount, margin);
        adapter.setListener(this);
        View footer = LayoutInflater.from(getContext()).inflate(R.layout.item_theme_ry_footer, null);
        adapter.addFooterView(footer);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Under 18 items there is never a next-page request; the footer is hidden or
                // removed depending on hasMore.
                if (themes.size() < 18) {
                    if (hasMore) {
                        adapter.hideLoadMore();
                    } else {
                        adapter.goneLoadMore();
                    }
                } else {
                    if (hasMore) {
                        adapter.showLoadMore();
                        // Example: page 1 brought 18 items and the user reaches the bottom, so
                        // page becomes 2 and loadingMore stays true until that page succeeds or
                        // fails.
                        if (!recyclerView.canScrollVertically(1) && !loadingMore) {
                            loadingMore = true;
                            page++;
                            requestData(page);
                        }
                    } else {
                        adapter.goneLoadMore();
                    }
                }
            }
        });
    }

    /**
     * Called after a later page fails, so the next scroll to the bottom asks for the same page
     * number again.
     */
    private void rollbackPage() {
        adapter.goneLoadMore();
        page--;
    }

    static class ThemeStoreHandler extends Handler {
        private final WeakReference<Fragment> fragmentRef;

        public ThemeStoreHandler(Fragment fragment) {
            fragmentRef = new WeakReference<Fragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ThemeStoreFragment fragment = (ThemeStoreFragment) fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // Each message is ignored once the fragment has no context, so late results
                    // never touch views after detaching.
                    if (fragment.getContext() != null) {
                        fragment.showThemes((ArrayList) msg.obj);
                    }
                    break;
                case 1:
                    if (fragment.getContext() != null) {
                        fragment.adapter.notifyDataSetChanged();
                    }
                    break;
                case 2:
                    if (fragment.getContext() != null) {
                        fragment.showNoNetwork();
                    }
                    break;
                case 3:
                    if (fragment.getContext() != null) {
                        fragment.rollbackPage();
                    }
                    break;
            }
        }
    }
}
