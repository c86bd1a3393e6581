/*
 * Fetches theme categories and paged theme lists from a remote API with Volley, parses the JSON
 * replies into TitledPxBean and ThemeItem lists, and reports them through callbacks.
 * getThemeCategory and getThemeList first consider a copy kept in the theme SharedPreferences, and
 * otherwise hand off to the matching server method. Static loading state refuses a second request
 * for the same data until the first has called back: one flag for categories, and one map entry
 * per category and page for lists. Each server call is a POST whose form is built by ThemeRequest.
 */
package unnamed;

import android.text.TextUtils;

import clock.lock.screen.clocklocker.AppApplication;
import clock.lock.screen.clocklocker.main.MainActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主题数据的获取仓库
 */

public class ThemeRepository {

    /**
     * Set while a category load is pending. While it stays set, getThemeCategory returns without
     * calling the callback, and each reply path clears it again.
     */
    private static AtomicBoolean loadingFlag = new AtomicBoolean(false);
    /**
     * Keys have the form px_id + "_isLoading_" + page, for example "7_isLoading_2" for category 7,
     * page 2. True means that page is being fetched.
     */
    private static Map<String, Boolean> loadingMap = new HashMap<>();
    private static ThemeRepository instance = null;

    private ThemeRepository() {
    }

    /**
     * The first argument is true for a cached or server result, and false, with a null list, on a
     * failure.
     */
    public interface CategoryCallback {
        void onDataLoaded(boolean success, ArrayList<TitledPxBean> categoryList);
    }

    /**
     * Unlike in CategoryCallback, the boolean here means failure: true comes with null data, and
     * false comes with the loaded list.
     */
    public interface ThemeListCallback {
        void onDataLoaded(boolean failed, List<ThemeItem> data);
    }

    private static void notifyEmpty(ThemeListCallback callback) {
        if (callback != null) callback.onDataLoaded(true, null);
    }

    private static void notifyLoaded(ThemeListCallback callback, List<ThemeItem> data) {
        if (callback != null) callback.onDataLoaded(false, data);
    }

    public static ThemeRepository getInstance() {
        if (instance == null) {
            synchronized (ThemeRepository.class) {
                if (instance == null) {
                    instance = new ThemeRepository();
                }
            }
        }
        return instance;
    }


    /**
     * Builds one ThemeItem per array element from its title, intro, img_v, url and type fields. An
     * element that is not a JSON object throws JSONException and is skipped while the rest are
     * kept. A null array yields an empty list, not null.
     */
    public static ArrayList<ThemeItem> getThemeListNew(JSONArray root) {
        ArrayList<ThemeItem> list = new ArrayList<>();
        if (root != null) {
            for (int i = 0; i < root.length(); i++) {
                try {
                    ThemeItem item = new ThemeItem();
                    item.setName(JsonUtils.getString(root.getJSONObject(i), "title", null));
                    item.setThemePkg(JsonUtils.getString(root.getJSONObject(i), "intro", null));
                    String previewUrl = JsonUtils.getString(root.getJSONObject(i), "img_v", null);
                    // A preview value "abc" becomes "abc_580x880"; a missing one stays null.
                    if (previewUrl != null) {
                        previewUrl += "_580x880";
                    }
                    item.setPriviewUrl(previewUrl);
                    item.setDownloadUrl(JsonUtils.getString(root.getJSONObject(i), "url", null));
                    item.setPlayType(JsonUtils.getString(root.getJSONObject(i), "type", null));
                    list.add(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Returns null, not an empty list, when the text is null, is not JSON or has no "data" array.
     */
    public static ArrayList<ThemeItem> parseJsonData(String result) {
        ArrayList<ThemeItem> list = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            list = getThemeListNew(jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns at once, with no callback, while another category load is pending. The cached JSON
     * is used only when the time check passes and the JSON exists; that path answers synchronously
     * on the calling thread, and every other case asks the server.
     */
    public void getThemeCategory(final CategoryCallback callback) {
        if (loadingFlag.get()) {
            return;
        }
        loadingFlag.set(true);
        if (System.currentTimeMillis() - SharedPrefsProvider.getThemeSP(AppApplication.getInstance().getApplicationContext()).getLong("sever_themes_category_time", 0L) < 0L) {
            String json = SharedPrefsProvider.getThemeSP(AppApplication.getInstance().getApplicationContext()).getString(ThemeJsonKeys.themesCategoryJson, null);
            if (json != null) {
                // The flag is cleared only after the callback, so a new load started from inside
                // the callback is still refused.
                callback.onDataLoaded(true, parseCategories(json));
                loadingFlag.set(false);
            } else {
                getThemeCategorySever(callback);
            }
        } else {
            getThemeCategorySever(callback);
        }
    }

    /**
     * Sends a get_category_list request. On code 0 with a non-empty list, it calls back with the
     * list and then saves the reply text and the current time in the theme preferences read by
     * getThemeCategory. Empty text, another code, bad JSON, an empty list or a network error calls
     * back false with null.
     */
    public void getThemeCategorySever(final CategoryCallback callback) {
        RequestQueue requestQueue = Volley.newRequestQueue(AppApplication.getInstance().getApplicationContext());
        // The server address comes from the theme.server.url system property, with a built-in
        // default.
        final ThemeRequest themesRequest = new ThemeRequest(Request.Method.POST, "get_category_list", System.getProperty("theme.server.url", "https://material.example/api.php"), new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject state = jsonObject.getJSONObject("status");
                        int ret = state.getInt("code");
                        if (ret == 0) {
                            ArrayList<TitledPxBean> list = parseCategories(jsonObject.toString());
                            if (list != null && list.size() > 0) {
                                callback.onDataLoaded(true, list);
                                //保存缓存
                                SharedPrefsProvider.getThemeSP(AppApplication.getInstance().getApplicationContext()).putString(ThemeJsonKeys.themesCategoryJson, jsonObject.toString());
                                SharedPrefsProvider.getThemeSP(AppApplication.getInstance().getApplicationContext()).putLong("sever_themes_category_time", System.currentTimeMillis());
                            } else {
                                callback.onDataLoaded(false, null);
                            }
                        } else {
                            callback.onDataLoaded(false, null);
                        }
                    } catch (JSONException e) {
                        callback.onDataLoaded(false, null);
                    }
                } else {
                    callback.onDataLoaded(false, null);
                }
                loadingFlag.set(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onDataLoaded(false, null);
                loadingFlag.set(false);
            }
        });
        // Sets a 30000 ms timeout with one retry. Volley grows the timeout by the 1.0 multiplier,
        // so the retry waits up to 60000 ms.
        themesRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
        requestQueue.add(themesRequest);
    }

    /**
     * Any parse error, including a non-object element, discards the whole list and returns null,
     * unlike getThemeListNew, which skips bad elements.
     */
    private static ArrayList<TitledPxBean> parseCategories(String json) {
        ArrayList<TitledPxBean> categoryList = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            categoryList = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                TitledPxBean t = new TitledPxBean();
                t.setTitle(JsonUtils.getString(jsonArray.getJSONObject(i), "title", null));
                t.setPx_id(JsonUtils.getString(jsonArray.getJSONObject(i), "px_id", null));
                categoryList.add(t);
            }

        } catch (Exception e) {
            e.printStackTrace();
            categoryList = null;
        }
        return categoryList;
    }

    /**
     * 获取某分类下指定页的主题列表
     */
    public void getThemeList(final TitledPxBean category, final int page, final ThemeListCallback callback) {
        // A null category reports failure at once and sets no loading entry.
        if (category == null) {
            notifyEmpty(callback);
            return;
        }
        // A second call for the same category and page returns without any callback until the
        // first one completes.
        Boolean flag = loadingMap.get(category.getPx_id() + "_isLoading_" + page);
        if (flag != null && flag) {
            return;
        }
        loadingMap.put(category.getPx_id() + "_isLoading_" + page, true);
        // Only page 1 may come from the preferences copy stored under themesJson plus px_id; later
        // pages always go to the server.
        if (page == 1) {
            boolean isValid = System.currentTimeMillis() - SharedPrefsProvider.getThemeSP(AppApplication.getInstance().getApplicationContext()).getLong("sever_themes_time"+category.getPx_id(),0L) < 0L;
            if (isValid) {
                String json = SharedPrefsProvider.getThemeSP(AppApplication.getInstance().getApplicationContext()).getString(ThemeJsonKeys.themesJson+category.getPx_id(), null);
                if (json != null) {
                    ArrayList<ThemeItem> data = parseJsonData(json);
                    // parseJsonData's result is passed as is, so the callback can get success with
                    // null data when the cached text does not parse.
                    notifyLoaded(callback, data);
                    loadingMap.put(category.getPx_id() + "_isLoading_" + page, false);
                } else {
                    getThemeListFromSever(page,category, callback);
                }
            } else {
                getThemeListFromSever(page, category, callback);
            }
        } else {
            getThemeListFromSever(page, category, callback);
        }
    }


    /**
     * Sends get_page_data for the category and page. A non-empty parsed list is reported, and its
     * reply text is kept in MainActivity.tempValues under px_id + "_cache_key_" + page, for
     * example "7_cache_key_2". Every other outcome reports failure with null data, and the page's
     * loading entry is cleared after the callback.
     */
    public void getThemeListFromSever(final int page, final TitledPxBean category, final ThemeListCallback callback) {
        RequestQueue requestQueue = Volley.newRequestQueue(AppApplication.getInstance().getApplicationContext());
        final ThemeRequest themesRequest = new ThemeRequest(Request.Method.POST, "get_page_data", category, page, System.getProperty("theme.server.url", "https://material.example/api.php"), new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject state = jsonObject.getJSONObject("status");
                        int ret = state.getInt("code");
                        if (ret == 0) {
                            ArrayList<ThemeItem> list = parseJsonData(jsonObject.toString());
                            if (list != null && list.size() > 0) {
                                notifyLoaded(callback, list);
                                MainActivity.tempValues.put(category.getPx_id() + "_cache_key_" + page, jsonObject.toString());
                            } else {
                                notifyEmpty(callback);
                            }
                        } else {
                            notifyEmpty(callback);
                        }
                    } catch (Exception e) {
                        notifyEmpty(callback);
                    }
                } else {
                    notifyEmpty(callback);
                }
                loadingMap.put(category.getPx_id() + "_isLoading_" + page, false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                notifyEmpty(callback);
                loadingMap.put(category.getPx_id() + "_isLoading_" + page, false);
            }
        });
        // Uses the same timeout and retry policy as the category request.
        themesRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
        requestQueue.add(themesRequest);
    }
}
