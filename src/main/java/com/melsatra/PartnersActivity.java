/*
 * Only the plain screen: its title and a back button.
 */
package com.melsatra;

public class PartnersActivity extends PlainActivity {
}
