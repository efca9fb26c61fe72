/*
 * Holds a collection of city records, each with title, alias, timezone, numeric id, position, url,
 * project name and region, returned by getCities.
 */
package ru.fenroria.app.service.meta;

import java.util.Collection;

public class CitiesJsonMeta {

    public class City {
        public String title;
        public String alias;
        public String timezone;
        public int id;
        public int position;
        public String url;
        public String project_name;
        public int region;
    }

    public Collection<City> cities;

    public Collection<City> getCities() {
        return cities;
    }
}
