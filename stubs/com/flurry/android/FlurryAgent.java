/*
 * Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent).
 * The served SDK lacks onStartSession(Context, String); this plain stand-in has
 * the two members that WeatherDetails calls and sends nothing anywhere.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }
}
