/*
 * Immutable event carrying a theme name string, set once at construction.
 */
package unnamed;

public class ThemeEvent {
    private String theme;

    public ThemeEvent(String theme) {
        this.theme = theme;
    }

    public String getTheme() {
        return theme;
    }

}
