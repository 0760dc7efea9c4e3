/*
 * Holds no code of its own; PlainActivity supplies the title and back button.
 */
package com.melsatra;

public class SmartSwitchActivity extends PlainActivity {
}
