package unnamed;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * 时钟主题的配置类
 */
public class ThemeConfig {
    public String name;
    public String picPreview;
    public String picPreviewSmall;
    public int textColor;
    public int textLightColor;
    public float dateTextPosition;
    public int clockIconColor;
    public ClockBean  clockBean = new ClockBean(); //时钟界面的配置
    public BackgroundBean backgroundBean = new BackgroundBean();  //背景的配置

    /**
     * Only elements and labels are created here; tags and the ColorFilterBean, label and style
     * fields of ClockBean stay null until they are assigned.
     */
    public ThemeConfig(){
        clockBean.elements = new ArrayList<>();
        clockBean.labels = new ArrayList<>();
    };

    /**
     * 时钟的配置类
     */
    public class ClockBean {
        public int layer;
        public String foregroundColor;
        public String backgroundColor;
        public String colorHex;
        public String fontFilePath;
        public String fontName;
        public String accentColor;
        public String amPmText;
        public String dateFormat;
        public String timeFormat;
        public String weekFormat;
        public ColorFilterBean dialFace;
        public ColorFilterBean hourHand;
        public ColorFilterBean minuteHand;
        public ColorFilterBean secondHand;
        public ColorFilterBean shadow;
        public ArrayList<String> tags;
        public String alignmentMode;
        public List<PointBean> elements;
        public List<PositionBean> labels;
        public LabelBean tick;
        public ItemStyleBean subtitleStyle;
        public TextStyleBean titleStyle;

        public String hourText;
        public String minuteText;
        public String dateText;
    }

    /**
     * 颜色过滤的配置
     */
    public static class ColorFilterBean {
        public float shadowRadius;
        public int filterMode;  //0 表示不使用颜色过滤
        private PorterDuffColorFilter colorFilter;  //按需创建的白色 SRC_ATOP 过滤器
        public float shadowDx;
        public float shadowDy;

        /**
         * Returns null when filterMode is 0. Every other value returns the same white SRC_ATOP
         * filter, so which nonzero value is set makes no difference. The filter is built on the
         * first call and reused after that.
         */
        public ColorFilter creatColorFilter(){
            if(filterMode == 0){
                return null;
            } else {
                if (colorFilter == null){
                    colorFilter = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                }
            }
            return colorFilter;
        }
    }

    /**
     * 时间文字的配置
     */
    public static class TextStyleBean {
        public String id;
        public String alignment;
        public float letterSpacing;
        public String textColor;
        public String format;
        public float lineSpacing;
        public float textSize;
        public String fontFamily;
        public String fontPath;
        public String shadowColor;
    }

    public static class ItemStyleBean {
        public float imageWidth;
        public float imageHeight;
        public String imagePath;
        public float imageAlpha;
        public String imageName;
    }

    /**
     * 背景的配置
     */
    public class BackgroundBean {
        public float scale;
        public float centerYRatio;
    }

    public static class LabelBean {
        public float labelSize;
        public String labelText;
    }

    public static class PositionBean {
        public float positionX;
        public float positionY;
        public String anchor;
        public float rotation;
        public int zOrder;
    }

    public static class PointBean {
        /**
         * A pointType of 0 is the default when the config does not set one.
         */
        public int pointType = 0;
        public float pointRadius;
        public float pointAlpha;
        public String pointColor;
        public float pointX;
        public float pointY;
    }

    public BackgroundBean getBackgroundBean() {
        return backgroundBean;
    }

    public ClockBean getClockBean() {
        return clockBean;
    }

}
