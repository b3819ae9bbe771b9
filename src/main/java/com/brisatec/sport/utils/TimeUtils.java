/*
 * Rounding and text formatting for durations and pace.
 */
package com.brisatec.sport.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class TimeUtils {

    /**
     * 四舍五入取整
     */
    public static int formatDoubleToInt(double d) {
        // Math.round rounds halves up: 2.5 becomes 3 and -2.5 becomes -2.
        return (int) Math.round(d);
    }

    /**
     * 四舍五入保留 places 位小数
     */
    public static double formatDouble(double d, int places) {
        // BigDecimal.valueOf works from the decimal text of the double, so 2.675 with 2 places
        // gives 2.68.
        return BigDecimal.valueOf(d).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * 秒数显示为时钟，例如 65 -> 00:01:05
     */
    public static String getFormatTimeBySecond(int second) {
        // Hours are not limited to 24: 90000 seconds gives "25:00:00".
        return String.format("%02d:%02d:%02d", second / 3600, second % 3600 / 60, second % 60);
    }

    /**
     * 毫秒数显示为时钟（不足一秒的部分舍去）
     */
    public static String getFormatTime(long millis) {
        return getFormatTimeBySecond((int) (millis / 1000));
    }

    /**
     * 配速（秒/公里）显示为分秒，例如 330 -> 05'30''
     */
    public static String getFormatBySecond(int second) {
        // Minutes are not split into hours: 3600 gives "60'00''".
        return String.format("%02d'%02d''", second / 60, second % 60);
    }
}
