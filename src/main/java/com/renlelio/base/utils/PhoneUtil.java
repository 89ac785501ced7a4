/*
 * Reads the device model from Build and validates mobile numbers with regular expressions.
 */
package com.renlelio.base.utils;

import android.os.Build;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneUtil {
    private static final String TAG = "PhoneUtil";

    public static boolean checkModel() {
        Build build = new Build();
        String SM = Build.MODEL;

        // Exact, case-sensitive comparison with a fixed list of model names; any other model,
        // including a variant spelling, returns false.
        if (SM.equals("GT-I9300") || SM.equals("SCH-I939") || SM.equals("SCH-I939D") || SM.equals("SCH-N719")
                || SM.equals("SCH-I959") || SM.equals("GT-N7102") || SM.equals("S-F16") || SM.equals("MI 2A")
                || SM.equals("GT-I9502") || SM.equals("HS-X6C")) {
            return true;
        }
        return false;
    }

    /**
     * 获取手机类型
     */
    public static String getMobileModel() {
        String type = "";
        try {
            Build build = new Build();
            Class buildClass = build.getClass();
            Field fs = buildClass.getField("MODEL");
            // Reads the static MODEL field by reflection; any failure returns the empty string
            // instead of throwing.
            type = (String) fs.get(build);
        } catch (Exception e) {
            return type;
        }
        return type;
    }

    /**
     * 验证手机号码
     */
    public static boolean isMobileNO(String mobiles) {
        // 11 digits in all: for example 13812345678 and 15912345678 match, while 15412345678 and
        // 18112345678 do not.
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        // matches() runs twice, so the printed value and the returned value come from separate
        // runs on the same input.
        System.out.println(m.matches() + "真实手机号码---");
        return m.matches();
    }

    /**
     * 验证手机号码
     */
    public static boolean checkMobile(String phone) {
        // Looser check: a 1, then a digit from 3 to 8, then nine digits, so 14012345678 passes
        // here but fails isMobileNO.
        Pattern pattern = Pattern.compile("^1[3-8]{1}\\d{9}$");
        return pattern.matcher(phone).matches();
    }

}
