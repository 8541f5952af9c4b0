/*
 * Static shortcuts to Hutool's current date (yyyy-MM-dd), date-time (yyyy-MM-dd HH:mm:ss) and
 * year.
 */
package io.v.nutz.base.utils;

public class DateUtil {
    public static String getDate() {
        return cn.hutool.core.date.DateUtil.today();
    }

    public static String getDateTime() {
        return cn.hutool.core.date.DateUtil.now();
    }

    public static Integer getYear() {
        return cn.hutool.core.date.DateUtil.thisYear();
    }
}
