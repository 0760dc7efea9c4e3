/*
 * Only the plain screen's title and back button; no code of its own.
 */
package com.melsatra;

public class MoveListActivity extends PlainActivity {
}
