/*
 * Only the plain screen: its title and a back button.
 */
package com.melsatra;

public class WeatherStationActivity extends PlainActivity {
}
