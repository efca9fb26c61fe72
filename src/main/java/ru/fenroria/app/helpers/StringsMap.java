/*
 * Turns lowercase condition and wind-direction keys into Android string resource ids. An
 * unrecognised key returns R.string.empty, so every path yields a usable id. Each method is an
 * independent exact-match chain with no shared state.
 */
package ru.fenroria.app.helpers;

import ru.fenroria.app.R;

public class StringsMap {

    /**
     * Accepts the eight compass keys, with underscores joining two-part directions such as
     * "north_east", and returns the short string id. Unlike getWindDirection it has no null guard,
     * so a null direction throws NullPointerException. An unknown or differently cased key returns
     * R.string.empty.
     */
    public int getShortWindDirection(String direction) {
        int result = R.string.empty;
        if (direction.equals("north")) {
            result = R.string.north_short;

        } else if (direction.equals("north_east")) {
            result = R.string.north_east_short;

        } else if (direction.equals("east")) {
            result = R.string.east_short;

        } else if (direction.equals("south_east")) {
            result = R.string.south_east_short;

        } else if (direction.equals("south")) {
            result = R.string.south_short;

        } else if (direction.equals("south_west")) {
            result = R.string.south_west_short;

        } else if (direction.equals("west")) {
            result = R.string.west_short;

        } else if (direction.equals("north_west")) {
            result = R.string.north_west_short;

        }
        return result;
    }

    public int getWindDirection(String direction) {
        int result = R.string.empty;
        // The null check must come before any equals call; otherwise a missing direction would
        // throw instead of yielding the empty string id.
        if (direction == null) {
            return result;
        } else if (direction.equals("north")) {
            result = R.string.north;

        } else if (direction.equals("north_east")) {
            result = R.string.north_east;

        } else if (direction.equals("east")) {
            result = R.string.east;

        } else if (direction.equals("south_east")) {
            result = R.string.south_east;

        } else if (direction.equals("south")) {
            result = R.string.south;

        } else if (direction.equals("south_west")) {
            result = R.string.south_west;

        } else if (direction.equals("west")) {
            result = R.string.west;

        } else if (direction.equals("north_west")) {
            result = R.string.north_west;

        }
        return result;
    }

    /**
     * Covers the four cloud-cover words used as prefixes of the weather keys in Images. A full key
     * such as "cloudy_rain_day" is not split here and returns R.string.empty.
     */
    public int getCloudTitle(String type) {
        int result = R.string.empty;
        if (type.equals("sunshine")) {
            result = R.string.sunshine;

        } else if (type.equals("partly_cloudy")) {
            result = R.string.partly_cloudy;

        } else if (type.equals("mostly_cloudy")) {
            result = R.string.mostly_cloudy;

        } else if (type.equals("cloudy")) {
            result = R.string.cloudy;

        }
        return result;
    }

    /**
     * Recognises six precipitation words; "none" maps to its own string, not to R.string.empty. A
     * null type throws NullPointerException.
     */
    public int getPrecipitation(String type) {
        int result = R.string.empty;
        if (type.equals("rain")) {
            result = R.string.rain;

        } else if (type.equals("light_rain")) {
            result = R.string.light_rain;

        } else if (type.equals("snow")) {
            result = R.string.snow;

        } else if (type.equals("light_snow")) {
            result = R.string.light_snow;

        } else if (type.equals("thunderstorm")) {
            result = R.string.thunderstorm;

        } else if (type.equals("none")) {
            result = R.string.none;

        }
        return result;
    }

}
