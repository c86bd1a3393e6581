package unnamed;

/**
 * Base of the list items. The view type tells the adapters which row layout an item takes.
 */
public class BaseModel {
    protected int viewType;

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getDataType() {
        return viewType;
    }
}
