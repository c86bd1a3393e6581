/*
 * Holds an ad object and the ViewGroup that shows it as a list item, with the view type set to 0
 * when the item is created.
 */
package unnamed;

import android.view.ViewGroup;

public class AdItem extends BaseModel{
    private Object ad;
    private ViewGroup adLayout;

    public AdItem() {
        setViewType(0);
    }

    public Object getAd() {
        return ad;
    }

    public ViewGroup getAdLayout() {
        return adLayout;
    }

    public void setAd(Object ad) {
        this.ad = ad;
    }

    public void setAdLayout(ViewGroup adView) {
        this.adLayout = adView;
    }

}
