/*
 * Feeds a hand-written theme.xml through ThemeBeanParser.setThemeBean with Android's pull parser,
 * then checks the fields it fills on ThemeInfo and its main ThemeConfig. One document covers the
 * Theme root, the Main element and background scaling. It also covers the clock's images, draw
 * lists, hands, center, gear, digit position, week pictures and am/pm pictures.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.util.Xml;

import java.io.StringReader;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

/**
 * theme.xml as the clock, the background and the theme lists read it.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeBeanParserTest {

    private static ThemeInfo parse(String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        // The parser fills a ThemeInfo made beforehand; the package name passed here is not
        // checked.
        ThemeInfo theme = new ThemeInfo("pkg");
        new ThemeBeanParser().setThemeBean(parser, theme);
        return theme;
    }

    @Test
    public void attributesLandWhereTheClockReadsThem() throws Exception {
        // The nesting follows the path the parser walks: Theme, then Main, then BackgroundView and
        // ClockView. Everything the clock draws lies inside ClockView.
        ThemeInfo theme = parse("<Theme Version='1.0' MinSupportAppVersion='40' PicBg='bg' Type='1' Video='v.mp4'>"
                + "<Main Name='Neon' PicPreview='pre' PicPreviewSmall='small' ThemeTextColor='#FF0000'>"
                + "<BackgroundView Scale='2.5' PositionY='0.3'/>"
                + "<ClockView PicBg='dial' PicCover='cover' PicSecondCircle='sweep' PicNum0='n0' PicNum9='n9' PicColon='colon'>"
                + "<DrawList><Item>NIDLE_SEC</Item></DrawList><DrawList><Item>NIDLE_HR</Item><Item>NIDLE_COVER</Item></DrawList>"
                + "<Nidle Type='0' PicNidle='hour' PositionX='0.5' PositionY='0.6' Scale='2'/><Nidle Type='2' PicNidle='sec'/>"
                + "<Center PicPoint='dot' Scale='10'/><Gear PicGear='gear' Speed='3' AnimType='1'/>"
                + "<Hour1 PositionX='0.2' PositionY='0.4' color='#FFFFFF' scale='6'/>"
                + "<Week Scale='5' PicSunday='sun' PicSaturday='sat'/><Ampm Scale='8' PicAm='am' PicPm='pm'/>"
                + "</ClockView></Main></Theme>");
        assertEquals(40, theme.minSupportAppVersion);
        assertEquals("bg", theme.picBg);
        assertEquals(1, theme.getPlayType());
        ThemeConfig main = theme.getMainBean();
        assertEquals("Neon", main.name);
        assertEquals("pre", main.picPreview);
        assertEquals("small", main.picPreviewSmall);
        // The six-digit #FF0000 carries no alpha, yet it comes back as the opaque 0xFFFF0000.
        assertEquals(0xFFFF0000, main.textColor);
        assertEquals(2.5f, main.backgroundBean.scale, 0f);
        ThemeConfig.ClockBean clock = main.getClockBean();
        assertEquals(Arrays.asList("dial", "cover", "sweep", "n0", "n9", "colon"), Arrays.asList(clock.picBg,
                clock.picCover, clock.picSecondCircle, clock.picNum0, clock.picNum9, clock.picColon));
        // Two DrawList elements were given and only the second one's items remain, so a later
        // DrawList replaces an earlier one.
        assertEquals(Arrays.asList("NIDLE_HR", "NIDLE_COVER"), clock.drawList);
        assertEquals(2, clock.nidles.size());
        assertEquals("sec", clock.nidles.get(1).picNidle);
        assertEquals(2, clock.nidles.get(1).type);
        // Nidles are kept in document order: the hour hand, with PositionY 0.6, sits at index 0,
        // and the second-hand entry without a position sits at index 1.
        assertEquals(0.6f, clock.nidles.get(0).positionY, 0f);
        assertEquals("dot", clock.center.picPoint);
        assertEquals("gear", clock.gears.get(0).picGear);
        assertEquals(1, clock.gears.get(0).animType);
        // Hour1 uses lower-case scale and color attributes, and its scale of 6 is still read.
        assertEquals(6f, clock.hour1.scale, 0f);
        assertEquals(0.2f, clock.hour1.positionX, 0f);
        assertEquals("sun", clock.week.picSunday);
        assertEquals("sat", clock.week.picSaturday);
        assertEquals("pm", clock.ampm.picPm);
        assertEquals(8f, clock.ampm.scale, 0f);
    }
}
