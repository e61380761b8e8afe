package com.seldanix.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Rules of the resident ID number: 15 digits with a yyMMdd birth date of the 1900s, or 17 digits
 * with a yyyyMMdd birth date followed by the check character.
 */
public class IdentityCardValidator {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    /**
     * Returns "" for a valid number, else the reason. A birth date that is no real day throws
     * ParseException.
     */
    public static String validate(String id) throws ParseException {
        String birth;
        if (id.length() == 15 && id.matches("\\d{15}")) {
            birth = "19" + id.substring(6, 12);
        } else if (id.length() == 18 && id.matches("\\d{17}[\\dX]")) {
            birth = id.substring(6, 14);
        } else {
            return "身份证号应为15位数字或18位号码";
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        Date date = format.parse(birth);
        if (birth.compareTo("1900") < 0 || date.after(new Date())) {
            return "身份证号的出生日期无效";
        }

        if (id.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (id.charAt(i) - '0') * WEIGHTS[i];
            }
            if (CHECK_CODES.charAt(sum % 11) != id.charAt(17)) {
                return "身份证号校验码错误";
            }
        }
        return "";
    }
}
