// Stand-in for the netview business-rules library (com.netview.business), which no registry
// serves: the input rules shared by the apps and the cloud, and firmware version numbers.
package com.netview.business;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * validate* return 0 when the value is valid, otherwise FIELD_x + RULE_y (e.g. 102: user name too
 * short).
 */
public class NVBusinessUtil {
    public static final int FIELD_USERNAME      = 100;
    public static final int FIELD_PASSWORD      = 200;
    public static final int FIELD_EMAIL         = 300;
    public static final int FIELD_CAMERA_NAME   = 400;

    public static final int RULE_EMPTY          = 1;
    public static final int RULE_TOO_SHORT      = 2;
    public static final int RULE_TOO_LONG       = 3;
    public static final int RULE_BAD_CHARACTERS = 4;
    public static final int RULE_BAD_FORMAT     = 5;

    private static final Pattern VERSION = Pattern.compile("^\\D*(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?");

    /** 3..32 of letters, digits, '_', '.', '-'. */
    public static int validateUsername(String username) {
        return check(username, FIELD_USERNAME, 3, 32, "[A-Za-z0-9_.\\-]*");
    }

    /** 6..32 printable ASCII characters, no spaces. */
    public static int validatePassword(String password) {
        return check(password, FIELD_PASSWORD, 6, 32, "[\\x21-\\x7e]*");
    }

    /** At most 64 characters, of the form a@b.c. */
    public static int validateEmail(String email) {
        int code = check(email, FIELD_EMAIL, 1, 64, "\\S*");
        if (code == 0 && !email.matches("[^@]+@[^@]+\\.[^@]+")) {
            code = FIELD_EMAIL + RULE_BAD_FORMAT;
        }
        return code;
    }

    /** 1..32 characters, no control characters. */
    public static int validateCameraName(String name) {
        return check(name, FIELD_CAMERA_NAME, 1, 32, "[^\\p{Cntrl}]*");
    }

    /**
     * "1.2.3", "V2.10" or "v1.2-beta" -> major * 1000000 + minor * 1000 + patch (parts above 999
     * count as 999), so newer firmware gives a bigger number; 0 when unknown.
     */
    public static int getCameraRomVerNum(String firmware) {
        if (firmware == null) return 0;
        Matcher m = VERSION.matcher(firmware.trim());
        if (!m.find()) return 0;
        int num = 0;
        for (int i = 1; i <= 3; i++) {
            String part = m.group(i);
            int value = part == null ? 0 : (part.length() > 9 ? 999 : Math.min(999, Integer.parseInt(part)));
            num = num * 1000 + value;
        }
        return num;
    }

    /** The length and character rules of every field (the app checks its own fields with it too). */
    public static int check(String value, int field, int min, int max, String allowed) {
        if (value == null || value.length() == 0) return field + RULE_EMPTY;
        if (value.length() < min) return field + RULE_TOO_SHORT;
        if (value.length() > max) return field + RULE_TOO_LONG;
        if (!value.matches(allowed)) return field + RULE_BAD_CHARACTERS;
        return 0;
    }
}
