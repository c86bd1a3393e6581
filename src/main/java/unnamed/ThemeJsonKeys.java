/*
 * Two mutable static key strings, one for theme categories and one for themes.
 */
package unnamed;

public class ThemeJsonKeys {
    public static String themesCategoryJson = "sever_themes_category_json";
    public static String themesJson = "sever_themes_json";
}
