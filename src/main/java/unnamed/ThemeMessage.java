/*
 * Immutable holder of a theme name string, the same shape as ThemeEvent.
 */
package unnamed;

public class ThemeMessage {
    private String theme;

    public ThemeMessage(String theme) {
        this.theme = theme;
    }

    public String getTheme() {
        return theme;
    }
}
