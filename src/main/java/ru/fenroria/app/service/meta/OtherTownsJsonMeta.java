/*
 * Keeps only a temperature string for each entry in a collection of towns.
 */
package ru.fenroria.app.service.meta;

import java.util.Collection;

public class OtherTownsJsonMeta {

    public class Town {
        public String temperature;

    }

    public Collection<Town> forecasts;

    public Collection<Town> getForecasts() {
        return forecasts;
    }
}
