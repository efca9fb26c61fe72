/*
 * Turns weather and moon values into Android drawable resource ids. Each public method is a pure
 * lookup with no shared state. The three weather methods test the same condition keys in the same
 * order and pick the same image number. They differ only in the drawable family the id comes from:
 * small color, small white or big white. So a change to one mapping has to be made in all three to
 * keep them in step. The moon methods pick one of ten images per family from an illumination value
 * bucketed in steps of ten, and getMoonGray and getMoonWhite choose between a waning and a waxing
 * ladder by the phase string.
 */
package ru.fenroria.app.helpers;

import ru.fenroria.app.R;

public class Images {
    
    /**
     * Maps a trend code to an arrow image. Exactly 1 gives the up image and exactly -1 the down
     * image. Every other value, such as 0 or 2, keeps the neutral image set before the checks.
     */
    public int getTemperatureTrend(int trend) {
        int image = R.drawable.temp_trend_none;
        if (trend == 1) {
            image = R.drawable.temp_trend_up;
        } else if (trend == -1) {
            image = R.drawable.temp_trend_down;
        }
        return image;
    }

    /**
     * Keys read as "<cloud cover>_<precipitation>_<day|night>", using the cover and precipitation
     * words that StringsMap turns into titles. Matching uses String.equals, so it is exact and
     * case-sensitive, and a null type throws NullPointerException. Several groups ignore cover and
     * time of day: every light_rain key gives image 2, every light_snow key image 15 and every
     * thunderstorm key image 1. Only sunshine_none, partly_cloudy_rain, partly_cloudy_snow,
     * partly_cloudy_none and mostly_cloudy_rain differ by night. For example,
     * partly_cloudy_none_day gives image 4 and partly_cloudy_none_night gives image 5.
     */
    public int getWeatherSmallColor(String type) {
        // Every branch of the chain below, including the final else, reassigns image, so this
        // starting value is never what the method returns.
        int image = R.drawable.weather_small_color_image_2;
        if (type.equals("sunshine_light_rain_day") ||
            type.equals("sunshine_light_rain_night")) {

            image = R.drawable.weather_small_color_image_2;
        } else if (type.equals("sunshine_light_snow_day")) {
            image = R.drawable.weather_small_color_image_15;
        } else if (type.equals("sunshine_light_snow_night")) {
            image = R.drawable.weather_small_color_image_15;
        } else if (type.equals("sunshine_none_day")) {
            // Sunshine has keys only for light_rain, light_snow and none. So a key such as
            // "sunshine_rain_day" matches nothing here and falls through to the final else, giving
            // image 14.
            image = R.drawable.weather_small_color_image_16;
        } else if (type.equals("sunshine_none_night")) {
            // A clear night uses image 3 instead of the day's 16; it is the only sunshine pair
            // that differs between day and night.
            image = R.drawable.weather_small_color_image_3;
        } else if (type.equals("partly_cloudy_rain_day")) {
            image = R.drawable.weather_small_color_image_8;
        } else if (type.equals("partly_cloudy_rain_night")) {
            image = R.drawable.weather_small_color_image_9;
        } else if (type.equals("partly_cloudy_light_rain_day") ||
                   type.equals("partly_cloudy_light_rain_night")) {

            // Light rain shares image 2 with the sunshine light rain keys, so neither cloud cover
            // nor time of day changes it.
            image = R.drawable.weather_small_color_image_2;
        } else if (type.equals("partly_cloudy_snow_day")) {
            image = R.drawable.weather_small_color_image_11;
        } else if (type.equals("partly_cloudy_snow_night")) {
            image = R.drawable.weather_small_color_image_12;
        } else if (type.equals("partly_cloudy_light_snow_day")) {
            image = R.drawable.weather_small_color_image_15;
        } else if (type.equals("partly_cloudy_light_snow_night")) {
            image = R.drawable.weather_small_color_image_15;
        } else if (type.equals("partly_cloudy_thunderstorm_day")) {
            image = R.drawable.weather_small_color_image_1;
        } else if (type.equals("partly_cloudy_thunderstorm_night")) {
            image = R.drawable.weather_small_color_image_1;
        } else if (type.equals("partly_cloudy_none_day")) {
            image = R.drawable.weather_small_color_image_4;
        } else if (type.equals("partly_cloudy_none_night")) {
            image = R.drawable.weather_small_color_image_5;
        } else if (type.equals("mostly_cloudy_rain_day")) {
            image = R.drawable.weather_small_color_image_8;
        } else if (type.equals("mostly_cloudy_rain_night")) {
            image = R.drawable.weather_small_color_image_9;
        } else if (type.equals("mostly_cloudy_light_rain_day") ||
                   type.equals("mostly_cloudy_light_rain_night")) {

            image = R.drawable.weather_small_color_image_2;
        } else if (type.equals("mostly_cloudy_snow_day")) {
            // Snow under heavier cover drops the day/night split that partly cloudy snow has (11
            // and 12) and uses image 10 for both.
            image = R.drawable.weather_small_color_image_10;
        } else if (type.equals("mostly_cloudy_snow_night")) {
            image = R.drawable.weather_small_color_image_10;
        } else if (type.equals("mostly_cloudy_light_snow_day")) {
            image = R.drawable.weather_small_color_image_15;
        } else if (type.equals("mostly_cloudy_light_snow_night")) {
            image = R.drawable.weather_small_color_image_15;
        } else if (type.equals("mostly_cloudy_thunderstorm_day")) {
            image = R.drawable.weather_small_color_image_1;
        } else if (type.equals("mostly_cloudy_thunderstorm_night")) {
            image = R.drawable.weather_small_color_image_1;
        } else if (type.equals("mostly_cloudy_none_day")) {
            image = R.drawable.weather_small_color_image_14;
        } else if (type.equals("mostly_cloudy_none_night")) {
            image = R.drawable.weather_small_color_image_14;
        } else if (type.equals("cloudy_rain_day")) {
            image = R.drawable.weather_small_color_image_7;
        } else if (type.equals("cloudy_rain_night")) {
            image = R.drawable.weather_small_color_image_7;
        } else if (type.equals("cloudy_light_rain_day") ||
                   type.equals("cloudy_light_rain_night")) {

            image = R.drawable.weather_small_color_image_2;
        } else if (type.equals("cloudy_snow_day")) {
            image = R.drawable.weather_small_color_image_10;
        } else if (type.equals("cloudy_snow_night")) {
            image = R.drawable.weather_small_color_image_10;
        } else if (type.equals("cloudy_light_snow_day")) {
            image = R.drawable.weather_small_color_image_15;
        } else if (type.equals("cloudy_light_snow_night")) {
            image = R.drawable.weather_small_color_image_15;
        } else if (type.equals("cloudy_thunderstorm_day")) {
            image = R.drawable.weather_small_color_image_1;
        } else if (type.equals("cloudy_thunderstorm_night")) {
            image = R.drawable.weather_small_color_image_1;
        } else if (type.equals("cloudy_none_day")) {
            image = R.drawable.weather_small_color_image_14;
        } else if (type.equals("cloudy_none_night")) {
            image = R.drawable.weather_small_color_image_14;
        } else {
            image = R.drawable.weather_small_color_image_14;
        }
        return image;
    }

    /**
     * Same keys, same order and same image numbers as getWeatherSmallColor, but from the
     * weather_small_white family. Unknown keys again fall back to image 14, and a null type
     * throws.
     */
    public int getWeatherSmallWhite(String type) {
        int image = R.drawable.weather_small_white_image_2;
        if (type.equals("sunshine_light_rain_day") ||
            type.equals("sunshine_light_rain_night")) {

            image = R.drawable.weather_small_white_image_2;
        } else if (type.equals("sunshine_light_snow_day")) {
            image = R.drawable.weather_small_white_image_15;
        } else if (type.equals("sunshine_light_snow_night")) {
            image = R.drawable.weather_small_white_image_15;
        } else if (type.equals("sunshine_none_day")) {
            image = R.drawable.weather_small_white_image_16;
        } else if (type.equals("sunshine_none_night")) {
            image = R.drawable.weather_small_white_image_3;
        } else if (type.equals("partly_cloudy_rain_day")) {
            image = R.drawable.weather_small_white_image_8;
        } else if (type.equals("partly_cloudy_rain_night")) {
            image = R.drawable.weather_small_white_image_9;
        } else if (type.equals("partly_cloudy_light_rain_day") ||
                   type.equals("partly_cloudy_light_rain_night")) {

            image = R.drawable.weather_small_white_image_2;
        } else if (type.equals("partly_cloudy_snow_day")) {
            image = R.drawable.weather_small_white_image_11;
        } else if (type.equals("partly_cloudy_snow_night")) {
            image = R.drawable.weather_small_white_image_12;
        } else if (type.equals("partly_cloudy_light_snow_day")) {
            image = R.drawable.weather_small_white_image_15;
        } else if (type.equals("partly_cloudy_light_snow_night")) {
            image = R.drawable.weather_small_white_image_15;
        } else if (type.equals("partly_cloudy_thunderstorm_day")) {
            image = R.drawable.weather_small_white_image_1;
        } else if (type.equals("partly_cloudy_thunderstorm_night")) {
            image = R.drawable.weather_small_white_image_1;
        } else if (type.equals("partly_cloudy_none_day")) {
            image = R.drawable.weather_small_white_image_4;
        } else if (type.equals("partly_cloudy_none_night")) {
            image = R.drawable.weather_small_white_image_5;
        } else if (type.equals("mostly_cloudy_rain_day")) {
            image = R.drawable.weather_small_white_image_8;
        } else if (type.equals("mostly_cloudy_rain_night")) {
            image = R.drawable.weather_small_white_image_9;
        } else if (type.equals("mostly_cloudy_light_rain_day") ||
                   type.equals("mostly_cloudy_light_rain_night")) {

            image = R.drawable.weather_small_white_image_2;
        } else if (type.equals("mostly_cloudy_snow_day")) {
            image = R.drawable.weather_small_white_image_10;
        } else if (type.equals("mostly_cloudy_snow_night")) {
            image = R.drawable.weather_small_white_image_10;
        } else if (type.equals("mostly_cloudy_light_snow_day")) {
            image = R.drawable.weather_small_white_image_15;
        } else if (type.equals("mostly_cloudy_light_snow_night")) {
            image = R.drawable.weather_small_white_image_15;
        } else if (type.equals("mostly_cloudy_thunderstorm_day")) {
            image = R.drawable.weather_small_white_image_1;
        } else if (type.equals("mostly_cloudy_thunderstorm_night")) {
            image = R.drawable.weather_small_white_image_1;
        } else if (type.equals("mostly_cloudy_none_day")) {
            image = R.drawable.weather_small_white_image_14;
        } else if (type.equals("mostly_cloudy_none_night")) {
            image = R.drawable.weather_small_white_image_14;
        } else if (type.equals("cloudy_rain_day")) {
            image = R.drawable.weather_small_white_image_7;
        } else if (type.equals("cloudy_rain_night")) {
            image = R.drawable.weather_small_white_image_7;
        } else if (type.equals("cloudy_light_rain_day") ||
                   type.equals("cloudy_light_rain_night")) {

            image = R.drawable.weather_small_white_image_2;
        } else if (type.equals("cloudy_snow_day")) {
            image = R.drawable.weather_small_white_image_10;
        } else if (type.equals("cloudy_snow_night")) {
            image = R.drawable.weather_small_white_image_10;
        } else if (type.equals("cloudy_light_snow_day")) {
            image = R.drawable.weather_small_white_image_15;
        } else if (type.equals("cloudy_light_snow_night")) {
            image = R.drawable.weather_small_white_image_15;
        } else if (type.equals("cloudy_thunderstorm_day")) {
            image = R.drawable.weather_small_white_image_1;
        } else if (type.equals("cloudy_thunderstorm_night")) {
            image = R.drawable.weather_small_white_image_1;
        } else if (type.equals("cloudy_none_day")) {
            image = R.drawable.weather_small_white_image_14;
        } else if (type.equals("cloudy_none_night")) {
            image = R.drawable.weather_small_white_image_14;
        } else {
            image = R.drawable.weather_small_white_image_14;
        }
        return image;
    }

    /**
     * Large white variant of the same lookup, with the same key-to-number pairs as the two small
     * methods. For example, "cloudy_snow_night" gives weather_big_white_image_10 here and image 10
     * in both small families.
     */
    public int getWeatherBigWhite(String type) {
        int image = R.drawable.weather_big_white_image_2;
        if (type.equals("sunshine_light_rain_day") ||
            type.equals("sunshine_light_rain_night")) {

            image = R.drawable.weather_big_white_image_2;
        } else if (type.equals("sunshine_light_snow_day")) {
            image = R.drawable.weather_big_white_image_15;
        } else if (type.equals("sunshine_light_snow_night")) {
            image = R.drawable.weather_big_white_image_15;
        } else if (type.equals("sunshine_none_day")) {
            image = R.drawable.weather_big_white_image_16;
        } else if (type.equals("sunshine_none_night")) {
            image = R.drawable.weather_big_white_image_3;
        } else if (type.equals("partly_cloudy_rain_day")) {
            image = R.drawable.weather_big_white_image_8;
        } else if (type.equals("partly_cloudy_rain_night")) {
            image = R.drawable.weather_big_white_image_9;
        } else if (type.equals("partly_cloudy_light_rain_day") ||
                   type.equals("partly_cloudy_light_rain_night")) {

            image = R.drawable.weather_big_white_image_2;
        } else if (type.equals("partly_cloudy_snow_day")) {
            image = R.drawable.weather_big_white_image_11;
        } else if (type.equals("partly_cloudy_snow_night")) {
            image = R.drawable.weather_big_white_image_12;
        } else if (type.equals("partly_cloudy_light_snow_day")) {
            image = R.drawable.weather_big_white_image_15;
        } else if (type.equals("partly_cloudy_light_snow_night")) {
            image = R.drawable.weather_big_white_image_15;
        } else if (type.equals("partly_cloudy_thunderstorm_day")) {
            image = R.drawable.weather_big_white_image_1;
        } else if (type.equals("partly_cloudy_thunderstorm_night")) {
            image = R.drawable.weather_big_white_image_1;
        } else if (type.equals("partly_cloudy_none_day")) {
            image = R.drawable.weather_big_white_image_4;
        } else if (type.equals("partly_cloudy_none_night")) {
            image = R.drawable.weather_big_white_image_5;
        } else if (type.equals("mostly_cloudy_rain_day")) {
            image = R.drawable.weather_big_white_image_8;
        } else if (type.equals("mostly_cloudy_rain_night")) {
            image = R.drawable.weather_big_white_image_9;
        } else if (type.equals("mostly_cloudy_light_rain_day") ||
                   type.equals("mostly_cloudy_light_rain_night")) {

            image = R.drawable.weather_big_white_image_2;
        } else if (type.equals("mostly_cloudy_snow_day")) {
            image = R.drawable.weather_big_white_image_10;
        } else if (type.equals("mostly_cloudy_snow_night")) {
            image = R.drawable.weather_big_white_image_10;
        } else if (type.equals("mostly_cloudy_light_snow_day")) {
            image = R.drawable.weather_big_white_image_15;
        } else if (type.equals("mostly_cloudy_light_snow_night")) {
            image = R.drawable.weather_big_white_image_15;
        } else if (type.equals("mostly_cloudy_thunderstorm_day")) {
            image = R.drawable.weather_big_white_image_1;
        } else if (type.equals("mostly_cloudy_thunderstorm_night")) {
            image = R.drawable.weather_big_white_image_1;
        } else if (type.equals("mostly_cloudy_none_day")) {
            image = R.drawable.weather_big_white_image_14;
        } else if (type.equals("mostly_cloudy_none_night")) {
            image = R.drawable.weather_big_white_image_14;
        } else if (type.equals("cloudy_rain_day")) {
            image = R.drawable.weather_big_white_image_7;
        } else if (type.equals("cloudy_rain_night")) {
            image = R.drawable.weather_big_white_image_7;
        } else if (type.equals("cloudy_light_rain_day") ||
                   type.equals("cloudy_light_rain_night")) {

            image = R.drawable.weather_big_white_image_2;
        } else if (type.equals("cloudy_snow_day")) {
            image = R.drawable.weather_big_white_image_10;
        } else if (type.equals("cloudy_snow_night")) {
            image = R.drawable.weather_big_white_image_10;
        } else if (type.equals("cloudy_light_snow_day")) {
            image = R.drawable.weather_big_white_image_15;
        } else if (type.equals("cloudy_light_snow_night")) {
            image = R.drawable.weather_big_white_image_15;
        } else if (type.equals("cloudy_thunderstorm_day")) {
            image = R.drawable.weather_big_white_image_1;
        } else if (type.equals("cloudy_thunderstorm_night")) {
            image = R.drawable.weather_big_white_image_1;
        } else if (type.equals("cloudy_none_day")) {
            image = R.drawable.weather_big_white_image_14;
        } else if (type.equals("cloudy_none_night")) {
            image = R.drawable.weather_big_white_image_14;
        } else {
            image = R.drawable.weather_big_white_image_14;
        }
        return image;
    }
    
    /**
     * Only the exact, case-sensitive string "waning" selects the waning ladder. "waxing", any
     * other text, or a different case such as "Waning" all go to the waxing ladder, and a null
     * phase throws NullPointerException. The illumination value is passed on unchanged.
     */
    public int getMoonGray(int illuminated, String phase) {
        int image;
        if (phase.equals("waning")) {
            image = getMoonGrayWaning(illuminated);
        } else {
            image = getMoonGrayWaxing(illuminated);
        }
        return image;
    }
    
    /**
     * Buckets illumination by strict greater-than tests from the top, so the image index rises
     * with illumination. 91 and above gives 9, 81 to 90 gives 8, and so on down to 11 to 20, which
     * gives 1. Values of 10 or less, including 0 and negatives, keep image 0, and values above 100
     * still land on 9. Example: 55 fails the tests for 90 down to 60, passes "> 50", and returns
     * moon_gray_5_waning.
     */
    public int getMoonGrayWaning(int illuminated) {
        int image = R.drawable.moon_gray_0_waning;
        if (illuminated > 90) {
            image = R.drawable.moon_gray_9_waning;
        } else if (illuminated > 80) {
            image = R.drawable.moon_gray_8_waning;
        } else if (illuminated > 70) {
            image = R.drawable.moon_gray_7_waning;
        } else if (illuminated > 60) {
            image = R.drawable.moon_gray_6_waning;
        } else if (illuminated > 50) {
            image = R.drawable.moon_gray_5_waning;
        } else if (illuminated > 40) {
            image = R.drawable.moon_gray_4_waning;
        } else if (illuminated > 30) {
            image = R.drawable.moon_gray_3_waning;
        } else if (illuminated > 20) {
            image = R.drawable.moon_gray_2_waning;
        } else if (illuminated > 10) {
            image = R.drawable.moon_gray_1_waning;
        }
        return image;
    }
    
    /**
     * Mirrors the waning ladder: the same tens buckets map to the reversed index, so for any
     * illumination the waxing index is 9 minus the waning index. Above 90 gives image 0, and 10 or
     * less, including 0 and negatives, keeps image 9. For example, 55 passes "> 50" and gives
     * moon_gray_4_waxing, while the waning ladder gives 5 for the same value.
     */
    public int getMoonGrayWaxing(int illuminated) {
        // This default covers illumination of 10 or less, the opposite end of the ladder from the
        // waning method's default.
        int image = R.drawable.moon_gray_9_waxing;
        if(illuminated > 90) {
            image = R.drawable.moon_gray_0_waxing;
        } else if (illuminated > 80) {
            image = R.drawable.moon_gray_1_waxing;
        } else if(illuminated > 70) {
            image = R.drawable.moon_gray_2_waxing;
        } else if(illuminated > 60) {
            image = R.drawable.moon_gray_3_waxing;
        } else if(illuminated > 50) {
            image = R.drawable.moon_gray_4_waxing;
        } else if(illuminated > 40) {
            image = R.drawable.moon_gray_5_waxing;
        } else if(illuminated > 30) {
            image = R.drawable.moon_gray_6_waxing;
        } else if(illuminated > 20) {
            image = R.drawable.moon_gray_7_waxing;
        } else if(illuminated > 10) {
            image = R.drawable.moon_gray_8_waxing;
        }
        return image;
    }
    
    /**
     * Same phase dispatch as getMoonGray, but into the white moon ladders. Phase must be non-null,
     * and only an exact "waning" picks the waning images.
     */
    public int getMoonWhite(int illuminated, String phase) {
        int image;
        if (phase.equals("waning")) {
            image = getMoonWhiteWaning(illuminated);
        } else {
            image = getMoonWhiteWaxing(illuminated);
        }
        return image;
    }
    
    /**
     * Same buckets as getMoonGrayWaning, returning white drawables. For example, 90 fails "> 90"
     * but passes "> 80" and gives moon_white_8_waning, while 91 gives moon_white_9_waning.
     */
    public int getMoonWhiteWaning(int illuminated) {
        int image = R.drawable.moon_white_0_waning;
        if(illuminated > 90) {
            image = R.drawable.moon_white_9_waning;
        } else if(illuminated > 80) {
            image = R.drawable.moon_white_8_waning;
        } else if(illuminated > 70) {
            image = R.drawable.moon_white_7_waning;
        } else if(illuminated > 60) {
            image = R.drawable.moon_white_6_waning;
        } else if(illuminated > 50) {
            image = R.drawable.moon_white_5_waning;
        } else if(illuminated > 40) {
            image = R.drawable.moon_white_4_waning;
        } else if(illuminated > 30) {
            image = R.drawable.moon_white_3_waning;
        } else if(illuminated > 20) {
            image = R.drawable.moon_white_2_waning;
        } else if(illuminated > 10) {
            image = R.drawable.moon_white_1_waning;
        }
        return image;
    }
    
    /**
     * Same buckets as getMoonGrayWaxing with white drawables, so the waxing and waning indexes
     * again sum to 9. For example, 15 passes only "> 10" and gives moon_white_8_waxing, and 5
     * keeps moon_white_9_waxing.
     */
    public int getMoonWhiteWaxing(int illuminated) {
        int image = R.drawable.moon_white_9_waxing;
        if(illuminated > 90) {
            image = R.drawable.moon_white_0_waxing;
        } else if (illuminated > 80) {
            image = R.drawable.moon_white_1_waxing;
        } else if(illuminated > 70) {
            image = R.drawable.moon_white_2_waxing;
        } else if(illuminated > 60) {
            image = R.drawable.moon_white_3_waxing;
        } else if(illuminated > 50) {
            image = R.drawable.moon_white_4_waxing;
        } else if(illuminated > 40) {
            image = R.drawable.moon_white_5_waxing;
        } else if(illuminated > 30) {
            image = R.drawable.moon_white_6_waxing;
        } else if(illuminated > 20) {
            image = R.drawable.moon_white_7_waxing;
        } else if(illuminated > 10) {
            image = R.drawable.moon_white_8_waxing;
        }
        return image;
    }
}
