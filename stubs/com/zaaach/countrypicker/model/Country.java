// Stand-in for the zaaach countrypicker country model (obfuscated com.zaaach.countrypicker.c.b in the
// app): the library is not served by Maven. A country with its provinces, each with its cities, as
// CountryLoader reads them from assets/countrypicker/regions.txt.
package com.zaaach.countrypicker.model;

import java.util.ArrayList;
import java.util.List;

public class Country {
    private final String name;
    private final List<Province> provinces = new ArrayList<>();

    public Country(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<Province> getProvinces() {
        return provinces;
    }

    public static class Province {
        private final String name;
        private final List<City> cities = new ArrayList<>();

        public Province(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public List<City> getCities() {
            return cities;
        }
    }

    public static class City {
        private final String name;

        public City(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
