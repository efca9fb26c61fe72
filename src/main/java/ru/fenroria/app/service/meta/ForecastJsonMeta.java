/*
 * Models a multi-day forecast. Each Forecasts day has a date, astronomy data and a collection of
 * Hour entries. Each hour stores pressure, humidity, temperature and wind speed as min/max/avg
 * string triples from GsonHelpers.
 */
package ru.fenroria.app.service.meta;

import java.util.Collection;

public class ForecastJsonMeta {

    /**
     * Unlike the current-conditions Wind, speed here is a min/max/avg triple rather than a single
     * string.
     */
    public class Wind {
        public GsonHelpers.AvgMinMax speed;
        public GsonHelpers.TitleValue direction;
    }

    public class Hour {
        public String hour;
        public GsonHelpers.AvgMinMax pressure;
        public GsonHelpers.AvgMinMax humidity;
        public GsonHelpers.AvgMinMax temperature;
        public Wind wind;
        public GsonHelpers.TitleValue precipitation;
        public GsonHelpers.TitleValue cloud;
        public String icon;
    }

    public class Forecasts {
        public String date;
        public Collection<Hour> hours;
        public GsonHelpers.Astronomy astronomy;

        public Collection<Hour> getHours() {
            return hours;
        }
    }

    public Collection<Forecasts> forecasts;

    public Collection<Forecasts> getForecast() {
        return forecasts;
    }
}
