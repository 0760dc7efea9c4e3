/*
 * A screen with no body of its own, showing only its title and back button.
 */
package com.melsatra;

public class AgreementActivity extends PlainActivity {
}
