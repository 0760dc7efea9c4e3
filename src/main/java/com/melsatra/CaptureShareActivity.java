package com.melsatra;

public class CaptureShareActivity extends PlainActivity {
}
