/*
 * Groups small holders shared by the forecast models: a min/max/avg string triple, a title/value
 * pair, and sunrise, sunset, day-length and moon data.
 */
package ru.fenroria.app.service.meta;

public class GsonHelpers {
    public class AvgMinMax {
        public String min;
        public String max;
        public String avg;
    }

    public class TitleValue {
        public String title;
        public String value;
    }

    public class Astronomy {
        public String length_day;
        public String length_day_human;
        public String sunset;
        public String sunrise;
        public String moon_phase;
        public String moon_illuminated;
    }
}
