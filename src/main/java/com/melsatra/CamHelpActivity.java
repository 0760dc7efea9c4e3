package com.melsatra;

public class CamHelpActivity extends PlainActivity {
    public static final int MODE_WIFI_CONFIG_HELP = 1;
    /** Which help to show; set by the caller before it opens this screen. */
    public static int mode;
}
