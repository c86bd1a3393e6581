/*
 * Static entry points that get Glide's RequestManager for a context, activity, fragment or view
 * and return it as an ImageRequestManager.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bumptech.glide.Glide;

public final class RequestStarter {


  public static ImageRequestManager with(Context context) {
    // The cast succeeds only if Glide is set up to create ImageRequestManager instances; otherwise
    // it throws ClassCastException.
    return (ImageRequestManager) Glide.with(context);
  }


  public static ImageRequestManager with(FragmentActivity activity) {
    return (ImageRequestManager) Glide.with(activity);
  }


  public static ImageRequestManager with(Fragment fragment) {
    return (ImageRequestManager) Glide.with(fragment);
  }


  public static ImageRequestManager with(View view) {
    return (ImageRequestManager) Glide.with(view);
  }

}
