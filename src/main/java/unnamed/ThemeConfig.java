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
     * Only gears and nidles are created here; drawList and the ColorFilterBean, center, week and ampm
     * fields of ClockBean stay null until they are assigned.
     */
    public ThemeConfig(){
        clockBean.gears = new ArrayList<>();
        clockBean.nidles = new ArrayList<>();
    };

    /**
     * 时钟的配置类
     */
    public class ClockBean {
        public int animation;
        public String picNum0;
        public String picNum8;
        public String picNum7;
        public String picNum6;
        public String picNum5;
        public String picNum9;
        public String picNum4;
        public String picNum2;
        public String picNum1;
        public String picNum3;
        public ColorFilterBean minute1;
        public ColorFilterBean hour1;
        public ColorFilterBean hour2;
        public ColorFilterBean colon;
        public ColorFilterBean minute2;
        public ArrayList<String> drawList;
        public String picColon;
        public List<PointBean> gears;
        public List<PositionBean> nidles;
        public LabelBean center;
        public ItemStyleBean ampm;
        public TextStyleBean week;

        public String picSecondCircle;
        public String picBg;
        public String picCover;
    }

    /**
     * 颜色过滤的配置
     */
    public static class ColorFilterBean {
        public float positionX;
        public int color;  //0 表示不使用颜色过滤
        private PorterDuffColorFilter colorFilter;  //按需创建的白色 SRC_ATOP 过滤器
        public float positionY;
        public float scale;

        /**
         * Returns null when color is 0. Every other value returns the same white SRC_ATOP
         * filter, so which nonzero value is set makes no difference. The filter is built on the
         * first call and reused after that.
         */
        public ColorFilter creatColorFilter(){
            if(color == 0){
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
        public String picSunday;
        public String picFriday;
        public float positionY;
        public String picWednesday;
        public String picSaturday;
        public float scale;
        public float positionX;
        public String picMonday;
        public String picTuesday;
        public String picThursday;
    }

    public static class ItemStyleBean {
        public float positionX;
        public float positionY;
        public String picPm;
        public float scale;
        public String picAm;
    }

    /**
     * 背景的配置
     */
    public class BackgroundBean {
        public float scale;
        public float centerYRatio;
    }

    public static class LabelBean {
        public float scale;
        public String picPoint;
    }

    public static class PositionBean {
        public float positionX;
        public float positionY;
        public String picNidle;
        public float scale;
        public int type;
    }

    public static class PointBean {
        /**
         * An animType of 0 is the default when the config does not set one.
         */
        public int animType = 0;
        public float speed;
        public float scale;
        public String picGear;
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
