/*
 * A screen with no body of its own: only the title and back button.
 */
package com.melsatra;

public class MySocketActivity extends PlainActivity {
}
