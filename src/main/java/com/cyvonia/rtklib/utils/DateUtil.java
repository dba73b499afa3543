/*
 * Left-pads numeric strings with zeros, so addZero("7", 2) gives "07"; input already at or over
 * the length comes back unchanged.
 */
package com.cyvonia.rtklib.utils;

import org.apache.commons.lang3.StringUtils;

/**
 * 日期工具
 */
public class DateUtil {

    /**
     * 数字左侧补零到指定长度 (如 "1" 补为 "01")
     */
    public static String addZero(String number, int length) {
        return StringUtils.leftPad(number, length, '0');
    }
}
