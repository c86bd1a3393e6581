/*
 * Plain holder for one permission row: a title, a description, an on or off status, and an id that
 * PermissionAdapter maps to icons 0 to 3.
 */
package unnamed;

public class PermissionItem {
    private String title;
    private String desc;
    private boolean status;
    private int id;

    public String getDesc() {
        return desc;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isStatus() {
        return status;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
