/*
 * Checks an ID card number in two stages, a cheap format scan and then IdentityCardValidator, and
 * returns OK_CHECK on success or a message for the user.
 */
package com.seldanix.utils;

import java.text.ParseException;

public class Validator {
    public final static String OK_CHECK = "OK_CHECK";

    public static String checkIDcard(String id) {
        // 验证身份证号码，通过时返回 OK_CHECK，否则返回错误提示
        if (id == null || id.length() == 0) {
            return "请填写身份证号";
        }
        if (id.length() != 15 && id.length() != 18) {
            return "身份证号错误";
        }
        int xCount = 0;
        for (int idx = 0; idx < id.length(); idx++) {
            char ch = id.charAt(idx);
            // Only an uppercase 'X' is allowed, at most once and in any position; a lowercase 'x'
            // fails the digit check below.
            if ((ch == 'X') && (++xCount) > 1) {
                return "身份证号错误";
            }
            if (ch != 'X' && (ch > '9' || ch < '0')) {
                return "身份证号错误";
            }
        }
        String str = null;
        try {
            str = IdentityCardValidator.validate(id);
        } catch (ParseException pex) {
            pex.printStackTrace();
        }
        // Only an empty string from validate counts as a pass; a null left by a ParseException
        // fails.
        if (str != null && str.equals("")) {
            return OK_CHECK;
        }
        return "身份证号错误";
    }
}
