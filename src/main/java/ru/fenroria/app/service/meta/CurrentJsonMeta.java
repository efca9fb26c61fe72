/*
 * Models current conditions as an array of Forecasts entries whose values are strings or nested
 * title/value and astronomy holders from GsonHelpers. getCurrent picks out the first entry.
 */
package ru.fenroria.app.service.meta;

public class CurrentJsonMeta {

    public class Wind {
        public String speed;
        public GsonHelpers.TitleValue direction;
    }

    public class Forecasts {
        public String temperature;
        public String humidity;
        public String pressure;
        public String heat_index;
        public String solar_radiation;
        public String update_date;
        public String source;
        public String temperature_trend;
        public String uv_index;
        public String icon;
        public String date;
        public Wind wind;
        public GsonHelpers.TitleValue cloud;
        public GsonHelpers.Astronomy astronomy;
        public GsonHelpers.TitleValue precipitation;
    }

    public Forecasts[] forecasts;

    /**
     * Reads index 0 only, so a null forecasts array throws NullPointerException and an empty one
     * throws ArrayIndexOutOfBoundsException.
     */
    public Forecasts getCurrent() {
        return forecasts[0];
    }
}
