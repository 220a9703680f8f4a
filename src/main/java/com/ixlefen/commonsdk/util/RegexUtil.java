/*
 * Checks only the format of an 18-character ID card number and of a name made of Chinese
 * characters; the last character is not computed against the other digits.
 */
package com.ixlefen.commonsdk.util;

import java.util.regex.Pattern;

/**
 * 实名制信息格式校验
 */
public class RegexUtil {
    // 18位身份证号：地区码6位 + 出生日期8位 + 顺序码3位 + 校验位（数字或X）
    private static final Pattern ID_CARD = Pattern.compile(
            "^[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[0-9Xx]$");
    // 中文姓名：2-15个汉字，少数民族姓名可用·分隔
    private static final Pattern NAME = Pattern.compile(
            "^[\\u4e00-\\u9fa5]{2,15}(·[\\u4e00-\\u9fa5]{1,15})*$");

    /**
     * A null value returns false instead of throwing.
     */
    public static boolean isRealIDCard(String idCard) {
        return idCard != null && ID_CARD.matcher(idCard).matches();
    }

    public static boolean isRealName(String name) {
        return name != null && NAME.matcher(name).matches();
    }
}
