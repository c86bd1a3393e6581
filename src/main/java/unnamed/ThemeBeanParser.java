/*
 * Turns a theme package's theme.xml into a ThemeInfo by walking pull-parser events. getThemeBean
 * opens the file through PluginAssetLoader and hands the parser to setThemeBean, which reads the
 * Theme tag's attributes and passes each Main element to parseMain. parseMain dispatches
 * BackgroundView and ClockView, and parseClockView dispatches the clock's parts. The looping
 * helpers (parseMain, parseClockView, setDrawList) return with the parser on their own end tag, so
 * the caller's next() moves past it. Attribute-only helpers leave the parser on the start tag, and
 * the caller then walks that element's children itself. Any exception during the walk is caught in
 * setThemeBean, which leaves the fields read so far in place.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a theme package's theme.xml into a ThemeInfo. The attribute names are the ones theme files
 * use, so they must not change.
 */
public class ThemeBeanParser {
    /**
     * Builds one gear from the Gear tag's attributes only. The parser is not advanced, so the
     * caller's loop goes on to the tag's children, and a Gear nested inside another Gear is added
     * as a separate entry.
     */
    private ThemeConfig.PointBean parseGear(XmlPullParser parser) {
        ThemeConfig.PointBean gear = new ThemeConfig.PointBean();
        gear.pointX = ValueParser.getFloat(parser.getAttributeValue(null, "PositionX"));
        gear.pointY = ValueParser.getFloat(parser.getAttributeValue(null, "PositionY"));
        gear.speed = ValueParser.getFloat(parser.getAttributeValue(null, "Speed"));
        gear.picGear = ValueParser.getString(parser.getAttributeValue(null, "PicGear"));
        gear.animType = ValueParser.getInt(parser.getAttributeValue(null, "AnimType"));
        gear.scale = ValueParser.getFloat(parser.getAttributeValue(null, "Scale"));
        return gear;
    }

    private ThemeInfo createThemeBean(String packageName) {
        return new ThemeInfo(packageName);
    }

    /**
     * Fills the background bean already held by the main bean instead of making a new one, so a
     * second BackgroundView overwrites the same fields. Note that PositionY lands in centerYRatio.
     */
    private void parseBackgroundBean(XmlPullParser parser, ThemeConfig.BackgroundBean bean) {
        bean.scale = ValueParser.getFloat(parser.getAttributeValue(null, "Scale"));
        bean.centerYRatio = ValueParser.getFloat(parser.getAttributeValue(null, "PositionY"));
    }

    // reads child tags until the end tag of the current element
    private void parseClockView(XmlPullParser parser, ThemeConfig.ClockBean clockBean) throws IOException, XmlPullParserException {
        // Must be called with the parser on the ClockView start tag. Nidle and Gear append to
        // lists and may repeat; every other child overwrites, so the last one wins. Unknown tags
        // are skipped, but their children are still examined, so a known tag nested inside one is
        // applied. A nested tag named like this one returns at its own end tag.
        parseClockAttributes(parser, clockBean);
        // Taken from the start tag before the first next(), because after that getName() reports
        // the child events instead.
        String name = parser.getName();
        for (int type = parser.next(); XmlPullParser.END_DOCUMENT != type; type = parser.next()) {
            String tagName = parser.getName();
            if (XmlPullParser.END_TAG == type) {
                if (tagName.equals(name)) {
                    return;
                }
            } else if (XmlPullParser.START_TAG == type) {
                if (tagName.equals("DrawList")) {
                    // setDrawList consumes the whole DrawList element and returns on its end tag,
                    // so its Item children never reach this loop and cannot be mistaken for clock
                    // parts.
                    setDrawList(parser, clockBean);
                    continue;
                } else if (tagName.equals("Nidle")) {
                    clockBean.nidles.add(setNidle(parser));
                    continue;
                } else if (tagName.equals("Center")) {
                    clockBean.center = setCenter(parser);
                    continue;
                } else if (tagName.equals("Gear")) {
                    clockBean.gears.add(parseGear(parser));
                    continue;
                } else if (tagName.equals("Hour1")) {
                    clockBean.hour1 = parseDigit(parser);
                    continue;
                } else if (tagName.equals("Hour2")) {
                    clockBean.hour2 = parseDigit(parser);
                    continue;
                } else if (tagName.equals("Colon")) {
                    clockBean.colon = parseDigit(parser);
                    continue;
                } else if (tagName.equals("Minute1")) {
                    clockBean.minute1 = parseDigit(parser);
                    continue;
                } else if (tagName.equals("Minute2")) {
                    clockBean.minute2 = parseDigit(parser);
                    continue;
                } else if (tagName.equals("Week")) {
                    clockBean.week = setWeek(parser);
                    continue;
                } else if (tagName.equals("Ampm")) {
                    clockBean.ampm = setAmpm(parser);
                    continue;
                }
            } else {
                continue;
            }
        }
    }

    /**
     * Must be called with the parser on the Main start tag. Reads that tag's attributes, then
     * walks its descendants until the matching end tag. BackgroundView and ClockView fill beans
     * already held by bean. Any other start tag, and any text, is passed over, but its children
     * are still visited, so a BackgroundView nested inside an unknown tag is still applied.
     */
    private void parseMain(XmlPullParser parser, ThemeConfig bean) throws IOException, XmlPullParserException {
        parseMainAttributes(parser, bean);
        String name = parser.getName();
        for (int type = parser.next(); XmlPullParser.END_DOCUMENT != type; type = parser.next()) {
            String tagName = parser.getName();
            if (XmlPullParser.END_TAG == type) {
                if (tagName.equals(name)) {
                    return;
                }
            } else if (XmlPullParser.START_TAG == type) {
                if (tagName.equals("BackgroundView")) {
                    parseBackgroundBean(parser, bean.backgroundBean);
                    continue;
                } else if (tagName.equals("ClockView")) {
                    // Returns with the parser on the ClockView end tag, so the next() in the loop
                    // header resumes after the whole clock element.
                    parseClockView(parser, bean.clockBean);
                    continue;
                } else {
                    continue;
                }
            }
        }
    }

    /**
     * Shared by Hour1, Hour2, Colon, Minute1 and Minute2. Its color and scale attributes are
     * lowercase, unlike Scale on the other tags. XML attribute names are case-sensitive, so theme
     * files must spell them exactly this way.
     */
    private ThemeConfig.ColorFilterBean parseDigit(XmlPullParser parser) {
        ThemeConfig.ColorFilterBean digit = new ThemeConfig.ColorFilterBean();
        digit.positionX = ValueParser.getFloat(parser.getAttributeValue(null, "PositionX"));
        digit.positionY = ValueParser.getFloat(parser.getAttributeValue(null, "PositionY"));
        digit.color = ValueParser.getColor(parser.getAttributeValue(null, "color"));
        digit.scale = ValueParser.getFloat(parser.getAttributeValue(null, "scale"));
        return digit;
    }

    /**
     * Reads only attributes of the ClockView start tag: the background, cover and second-circle
     * images, an animation number, one image for each digit 0 to 9 and the colon image. Child tags
     * are handled afterwards by the loop in parseClockView.
     */
    private void parseClockAttributes(XmlPullParser parser, ThemeConfig.ClockBean clockBean) {
        clockBean.picBg = ValueParser.getString(parser.getAttributeValue(null, "PicBg"));
        clockBean.picCover = ValueParser.getString(parser.getAttributeValue(null, "PicCover"));
        clockBean.picSecondCircle = ValueParser.getString(parser.getAttributeValue(null, "PicSecondCircle"));
        clockBean.animation = ValueParser.getInt(parser.getAttributeValue(null, "Animation"));
        clockBean.picNum0 = ValueParser.getString(parser.getAttributeValue(null, "PicNum0"));
        clockBean.picNum1 = ValueParser.getString(parser.getAttributeValue(null, "PicNum1"));
        clockBean.picNum2 = ValueParser.getString(parser.getAttributeValue(null, "PicNum2"));
        clockBean.picNum3 = ValueParser.getString(parser.getAttributeValue(null, "PicNum3"));
        clockBean.picNum4 = ValueParser.getString(parser.getAttributeValue(null, "PicNum4"));
        clockBean.picNum5 = ValueParser.getString(parser.getAttributeValue(null, "PicNum5"));
        clockBean.picNum6 = ValueParser.getString(parser.getAttributeValue(null, "PicNum6"));
        clockBean.picNum7 = ValueParser.getString(parser.getAttributeValue(null, "PicNum7"));
        clockBean.picNum8 = ValueParser.getString(parser.getAttributeValue(null, "PicNum8"));
        clockBean.picNum9 = ValueParser.getString(parser.getAttributeValue(null, "PicNum9"));
        clockBean.picColon = ValueParser.getString(parser.getAttributeValue(null, "PicColon"));
    }

    /**
     * DateTextPostion is matched exactly as written. A theme file using any other spelling leaves
     * dateTextPosition at whatever ValueParser gives for a missing attribute.
     */
    private void parseMainAttributes(XmlPullParser parser, ThemeConfig bean) {
        bean.name = ValueParser.getString(parser.getAttributeValue(null, "Name"));
        bean.textColor = ValueParser.getColor(parser.getAttributeValue(null, "ThemeTextColor"));
        bean.textLightColor = ValueParser.getColor(parser.getAttributeValue(null, "ThemeTextLightColor"));
        bean.clockIconColor = ValueParser.getColor(parser.getAttributeValue(null, "ThemeClockIconColor"));
        bean.picPreview = ValueParser.getString(parser.getAttributeValue(null, "PicPreview"));
        bean.picPreviewSmall = ValueParser.getString(parser.getAttributeValue(null, "PicPreviewSmall"));
        bean.dateTextPosition = ValueParser.getFloat(parser.getAttributeValue(null, "DateTextPostion"));
    }

    /**
     * Returns null when PluginAssetLoader yields no parser for theme.xml under themePath.
     * Otherwise it returns a ThemeInfo holding whatever was read before the end of the document or
     * before the first error, because setThemeBean reports no failures.
     */
    public ThemeInfo getThemeBean(Context context, String themePath) {
        ThemeInfo themeBean = null;
        InputStream inputStream = PluginAssetLoader.getInputStream(context, themePath, "theme.xml");
        XmlPullParser parser = PluginAssetLoader.getXmlPullParser(inputStream);
        if (parser != null) {
            themeBean = createThemeBean(themePath);
            if (themeBean != null) {
                setThemeBean(parser, themeBean);
            }
        }
        // Closed only after setThemeBean, because the pull parser reads from this stream as it
        // goes. It is closed whether or not a parser was made.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return themeBean;
    }

    /**
     * Attribute-only, like setCenter, setNidle and setWeek. Each call returns a new bean, and the
     * caller stores it in place of the previous one.
     */
    public ThemeConfig.ItemStyleBean setAmpm(XmlPullParser parser) {
        ThemeConfig.ItemStyleBean ampm = new ThemeConfig.ItemStyleBean();
        ampm.scale = ValueParser.getFloat(parser.getAttributeValue(null, "Scale"));
        ampm.picAm = ValueParser.getString(parser.getAttributeValue(null, "PicAm"));
        ampm.picPm = ValueParser.getString(parser.getAttributeValue(null, "PicPm"));
        ampm.positionX = ValueParser.getFloat(parser.getAttributeValue(null, "PositionX"));
        ampm.positionY = ValueParser.getFloat(parser.getAttributeValue(null, "PositionY"));
        return ampm;
    }

    public ThemeConfig.LabelBean setCenter(XmlPullParser parser) {
        ThemeConfig.LabelBean center = new ThemeConfig.LabelBean();
        center.scale = ValueParser.getFloat(parser.getAttributeValue(null, "Scale"));
        center.picPoint = ValueParser.getString(parser.getAttributeValue(null, "PicPoint"));
        return center;
    }

    /**
     * Replaces drawList with a fresh list, so only the last DrawList element in a clock counts.
     * Each Item start tag is followed by one extra next(). If that event is text it is added: for
     * example, <Item>bg</Item> adds bg, while an empty <Item/> adds nothing. Tags not named Item
     * are ignored. Returns on the DrawList end tag.
     */
    public void setDrawList(XmlPullParser parser, ThemeConfig.ClockBean bean) throws IOException, XmlPullParserException {
        bean.drawList = new ArrayList();
        String name = parser.getName();
        for (int type = parser.next(); XmlPullParser.END_DOCUMENT != type; type = parser.next()) {
            String tagName = parser.getName();
            if (XmlPullParser.END_TAG == type) {
                if (tagName.equals(name)) {
                    return;
                }
            } else if (XmlPullParser.START_TAG == type && tagName.equals("Item")) {
                String textName = parser.getName();
                if (XmlPullParser.END_TAG == type) {
                    if (textName.equals(tagName)) {
                        return;
                    }
                } else if (parser.next() == XmlPullParser.TEXT) {
                    bean.drawList.add(ValueParser.getString(parser.getText()));
                }
            }
        }
    }

    /**
     * A Nidle tag may repeat. parseClockView appends each result to the needle list instead of
     * replacing the list.
     */
    public ThemeConfig.PositionBean setNidle(XmlPullParser parser) {
        ThemeConfig.PositionBean nidle = new ThemeConfig.PositionBean();
        nidle.positionX = ValueParser.getFloat(parser.getAttributeValue(null, "PositionX"));
        nidle.positionY = ValueParser.getFloat(parser.getAttributeValue(null, "PositionY"));
        nidle.scale = ValueParser.getFloat(parser.getAttributeValue(null, "Scale"));
        nidle.picNidle = ValueParser.getString(parser.getAttributeValue(null, "PicNidle"));
        nidle.type = ValueParser.getInt(parser.getAttributeValue(null, "Type"));
        return nidle;
    }

    /**
     * Walks from the parser's current event to the end of the document. The instanceof test is
     * false only for a null bean, and a null bean skips the walk. Each Theme start tag overwrites
     * the version and playback fields. Each Main start tag is handed to parseMain, which consumes
     * it up to its end tag, so Main's children are never seen here.
     */
    public void setThemeBean(XmlPullParser parser, ThemeInfo bean) {
        ThemeInfo themeInfo = null;
        if (parser != null) {
            if (!(bean instanceof ThemeInfo)) {
                bean = null;
            }
            if (bean != null) {
                themeInfo = bean;
                try {
                    int type = parser.getEventType();
                    while (true) {
                        if (type == XmlPullParser.END_DOCUMENT) {
                            break;
                        }
                        if (type != XmlPullParser.END_TAG && XmlPullParser.START_TAG == type) {
                            String name = parser.getName();
                            if (name.equals("Theme")) {
                                // A missing Version gives 0, as for the other attributes. A
                                // non-numeric one throws, and the catch below then stops the walk.
                                themeInfo.version = ValueParser.getFloat(parser.getAttributeValue(null, "Version"));
                                themeInfo.versionCode = ValueParser.getInt(parser.getAttributeValue(null, "VersionCode"));
                                themeInfo.minSupportAppVersion = ValueParser.getInt(parser.getAttributeValue(null, "MinSupportAppVersion"));
                                themeInfo.picBg = ValueParser.getString(parser.getAttributeValue(null, "PicBg"));
                                themeInfo.playType = ValueParser.getInt(parser.getAttributeValue(null, "Type"));
                                themeInfo.videoName = ValueParser.getString(parser.getAttributeValue(null, "Video"));
                            } else if (name.equals("Main")) {
                                parseMain(parser, themeInfo.getMainBean());
                            }
                        }
                        // Advances after every event, including after parseMain returns on the
                        // Main end tag. Without this step the walk would not progress past the
                        // current event.
                        type = parser.next();
                    }
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e2) {
                    e2.printStackTrace();
                } catch (Throwable e3) {
                    e3.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads one image per weekday plus the scale and position. Missing attributes are left to
     * ValueParser.
     */
    public ThemeConfig.TextStyleBean setWeek(XmlPullParser parser) {
        ThemeConfig.TextStyleBean week = new ThemeConfig.TextStyleBean();
        week.scale = ValueParser.getFloat(parser.getAttributeValue(null, "Scale"));
        week.picMonday = ValueParser.getString(parser.getAttributeValue(null, "PicMonday"));
        week.picTuesday = ValueParser.getString(parser.getAttributeValue(null, "PicTuesday"));
        week.picWednesday = ValueParser.getString(parser.getAttributeValue(null, "PicWednesday"));
        week.picThursday = ValueParser.getString(parser.getAttributeValue(null, "PicThursday"));
        week.picFriday = ValueParser.getString(parser.getAttributeValue(null, "PicFriday"));
        week.picSaturday = ValueParser.getString(parser.getAttributeValue(null, "PicSaturday"));
        week.picSunday = ValueParser.getString(parser.getAttributeValue(null, "PicSunday"));
        week.positionX = ValueParser.getFloat(parser.getAttributeValue(null, "PositionX"));
        week.positionY = ValueParser.getFloat(parser.getAttributeValue(null, "PositionY"));
        return week;
    }
}
