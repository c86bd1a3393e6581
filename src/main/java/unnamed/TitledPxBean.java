/*
 * Mutable bean pairing a title with a px_id string; it has only getters and setters, with no
 * validation.
 */
package unnamed;

public class TitledPxBean {
    private String title;
    private String px_id;

    public String getPx_id() {
        return px_id;
    }

    public String getTitle() {
        return title;
    }

    public void setPx_id(String px_id) {
        this.px_id = px_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
