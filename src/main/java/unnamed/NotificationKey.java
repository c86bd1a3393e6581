package unnamed;

import java.io.Serializable;

/**
 * Identity of a posted notification, sent with ACTION_DELETE_NOTIFICATION. key is set from API 21.
 */
public class NotificationKey implements Serializable {
    public String pkg;
    public String tag;
    public int id;
    public String key;

    public NotificationKey(String pkg, String tag, int id) {
        this.pkg = pkg;
        this.tag = tag;
        this.id = id;
    }
}
