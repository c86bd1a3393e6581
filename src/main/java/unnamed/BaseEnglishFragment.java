/*
 * Base fragment that inflates the layout a subclass returns from bindLayout, then switches the
 * shared Resources configuration to English.
 */
package unnamed;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Locale;

public abstract class BaseEnglishFragment extends Fragment {

    protected final String tag = this.getClass().getSimpleName();
    private String appName = "Lock Screen Clock";

    private View rootView;

    public abstract int bindLayout();

    /**
     * Searches the inflated root, so call it only after onCreateView. The unchecked cast throws at
     * the call site if T is the wrong view type.
     */
    public <T extends View> T findViewById(int id) {
        return (T) this.rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(bindLayout(), container, false);
        setLanguageDefault();
        return this.rootView;
    }

    /**
     * Mutates the Configuration from getResources and writes it back, so later lookups through
     * these Resources use English.
     */
    private void setLanguageDefault() {

        Locale locale = Locale.ENGLISH;

        Configuration configuration = getResources().getConfiguration();

        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();

        configuration.locale = locale;

        resources.updateConfiguration(configuration, dm);

    }

}
