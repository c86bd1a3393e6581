package unnamed;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * String request whose subclasses send their fields as form parameters (getParams).
 */
public class BaseRequest extends StringRequest {

    public BaseRequest(int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
