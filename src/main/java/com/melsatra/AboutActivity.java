/*
 * A screen with no body of its own: PlainActivity's title and back button only.
 */
package com.melsatra;

public class AboutActivity extends PlainActivity {
}
