/*
 * Lists installed themes in a three-column grid backed by MainThemeAdapter. On activity creation
 * it registers with EventBus and builds the RecyclerView and adapter. It then collects theme
 * models in a background task and hands them to the main thread through a Handler, which refills
 * the shared list. A ThemeEvent appends a theme, a tap opens a preview screen, and a deletion
 * removes the matching model and posts a ThemeMessage. On resume it compares the theme manager's
 * current theme with the one the adapter recorded, then sends payload updates that change only the
 * state icons.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import clock.lock.screen.clocklocker.AppApplication;
import clock.lock.screen.clocklocker.main.adapter.themelist.MainThemeModel;
import clock.lock.screen.clocklocker.theme.activity.ThemeShowActivity;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThemeListFragment extends BaseEnglishFragment implements MainThemeAdapter.OnItemClickListener {
    private RecyclerView recyclerView;
    private MainThemeAdapter adapter;
    private List<BaseModel> items;
    /**
     * Its weak reference lets a message still queued after the fragment is gone be dropped instead
     * of keeping the fragment alive.
     */
    private final MainHandler handler = new MainHandler(this);

    static class MainHandler extends Handler {
        private final WeakReference<Fragment> fragmentRef;

        public MainHandler(Fragment fragment) {
            this.fragmentRef = new WeakReference(fragment);
        }

        /**
         * Only what == 0 carries a theme list, and a message for a collected fragment is ignored.
         */
        public void handleMessage(Message msg) {
            ThemeListFragment fragment = (ThemeListFragment) this.fragmentRef.get();
            if (fragment != null && msg.what == 0) {
                fragment.updateList((ArrayList) msg.obj);
            }
        }
    }



    private void initViews() {
        // Three columns with 8 dp gaps. This must run before loadThemes posts results, since
        // updateList drops them while the adapter is null.
        setupRecycler(3, DensityUtil.dp2px(8.0f));
        recyclerView = (RecyclerView) findViewById(R.id.recycler);

    }

    private void setupRecycler(int spanCount, int spanSpace) {
        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        recyclerView.setLayoutManager(new GridLayoutManager(AppApplication.getInstance().getApplicationContext(), spanCount));
        recyclerView.addItemDecoration(new GridSpacingDecoration(spanSpace, DensityUtil.dp2px(8.0f)));
        // The fragment and adapter share this one list instance, so later changes mutate it in
        // place and then notify.
        this.items = new ArrayList();
        this.adapter = new MainThemeAdapter(AppApplication.getInstance().getApplicationContext(), this.items, spanCount, spanSpace);
        this.adapter.setListener(this);
        recyclerView.setAdapter(this.adapter);
    }

    /**
     * Appends the downloaded theme to the end of the list. The package must also
     * resolve to a theme.
     */
    private void addTheme(String pkg) {
        if (this.items != null) {
            ThemeInfo theme = ThemeManager.getInstance().getThemeBeanByThemePkg(pkg);
            MainThemeModel mainThemeModel = new MainThemeModel();
            // Type 2 makes the adapter load the preview from the package rather than from a URL.
            mainThemeModel.setThemeType(2);
            mainThemeModel.setThemePkg(pkg);
            mainThemeModel.setPlayType(theme.playType);
            mainThemeModel.setThemeName(theme.getMainBean().name);
            mainThemeModel.setPicPreview(theme.getMainBean().picPreview);
            mainThemeModel.setMinSupportAppVersion(theme.minSupportAppVersion);
            mainThemeModel.setPicPreviewSmall(theme.getMainBean().picPreviewSmall);
            this.items.add(mainThemeModel);
            this.adapter.notifyDataSetChanged();
        }
    }

    private void updateList(ArrayList<BaseModel> themes) {
        if (this.adapter != null && themes != null) {

            // Clearing and refilling keeps the list instance the adapter holds; replacing the
            // field would leave the adapter on the old list.
            this.items.clear();
            this.items.addAll(themes);

            this.adapter.notifyDataSetChanged();
        }
    }

    private void loadThemes() {
        TaskExecutor.run(new Runnable() {
            // Runs off the main thread, so it only builds models and leaves list and adapter
            // changes to the handler.
            public void run() {
                List themeModelList = new ArrayList();


                // Walks a copy of the key set, so the loop sees a fixed set of packages. Packages
                // with no theme info are skipped.
                for (String themPkg : new ArrayList<>(ThemeManager.getInstance().getThemeMap().keySet())) {

                    ThemeInfo theme = ThemeManager.getInstance().getThemeBeanByThemePkg(themPkg);
                    if (theme != null) {
                        MainThemeModel mainThemeModel = new MainThemeModel();
                        mainThemeModel.setThemeType(theme.getType());
                        mainThemeModel.setThemePkg(themPkg);
                        mainThemeModel.setThemeName(theme.getMainBean().name);
                        mainThemeModel.setPlayType(theme.playType);
                        mainThemeModel.setPicPreview(theme.getMainBean().picPreview);
                        mainThemeModel.setMinSupportAppVersion(theme.minSupportAppVersion);
                        mainThemeModel.setPicPreviewSmall(theme.getMainBean().picPreviewSmall);
                        themeModelList.add(mainThemeModel);
                    }
                }

                // Message.obtain takes a pooled message, and what 0 is the only code the handler
                // acts on.
                Message message = Message.obtain();
                message.what = 0;
                message.obj = themeModelList;
                ThemeListFragment.this.handler.sendMessage(message);
            }
        });
    }

    /**
     * Example: if the adapter recorded package A and the theme manager now reports B, row A gets
     * payload 0 and a white icon. Row B gets payload 1 and a green icon, and its bind records B.
     * Rows matching neither are untouched. An exception is printed and ends the loop.
     */
    private void refreshThemeStates() {
        try {
            for (int i = 0; i < this.items.size(); i++) {
                BaseModel item = this.items.get(i);
                if (item instanceof MainThemeModel) {
                    MainThemeModel model = (MainThemeModel) item;

                    if (model.getThemePkg().equals(adapter.getTheme())) {
                        adapter.notifyItemChanged(i, Integer.valueOf(0));
                    } else if (model.getThemePkg().equals(ThemeManager.getInstance().getTheme())) {
                        adapter.notifyItemChanged(i, Integer.valueOf(1));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public int bindLayout() {
        return R.layout.fragment_theme_list;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The isRegistered check avoids a second registration, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Views come first, so the adapter exists when loaded results arrive.
        initViews();
        loadThemes();
    }

    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onItemClick(BaseModel item) {
        if (getActivity() != null && (item instanceof MainThemeModel)) {
            Intent intent = new Intent(getActivity(), ThemeShowActivity.class);
            intent.putExtra("theme", (MainThemeModel) item);
            // Started through the activity with request code 0, so the result reaches the
            // activity's onActivityResult, not this fragment's.
            getActivity().startActivityForResult(intent, 0);
        }
    }

    public void onItemDelect(String themeId) {
        if (this.items != null && themeId != null) {

            // Removes only the first match. The break leaves the loop at once, because continuing
            // a for-each after remove would throw ConcurrentModificationException.
            for (BaseModel baseModel : this.items) {
                if (baseModel instanceof MainThemeModel) {
                    MainThemeModel model = (MainThemeModel) baseModel;
                    if (model != null && model.getThemePkg().equals(themeId)) {
                        this.items.remove(baseModel);
                        EventBus.getDefault().post(new ThemeMessage(themeId));
                        break;
                    }
                }
            }

            if (this.adapter != null) {
                // Notifies the whole set even when nothing matched.
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Delivered on the main thread because addTheme touches the list and the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ThemeEvent themeEvent) {
        addTheme(themeEvent.getTheme());
    }

    public void onResume() {
        super.onResume();
        // Relies on onActivityCreated having built the adapter. A null recorded theme never equals
        // the current one, so states refresh on resume until a row records the applied theme.
        if (!ThemeManager.getInstance().getTheme().equals(this.adapter.getTheme())) {
            refreshThemeStates();
        }
    }

    public void reFreshList() {
        // Reloads only when the list is empty; a non-empty list is kept as is.
        if (this.items.size() == 0) {
            loadThemes();
        }
    }
}
