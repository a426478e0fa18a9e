// Stand-in for the zaaach countrypicker region-data loader (obfuscated com.zaaach.countrypicker.d.b in
// the app): the library is not served by Maven. Reads the countries, provinces and cities from
// assets/countrypicker/regions.txt once and keeps them until clear(). File format, UTF-8: a line
// "@name" starts a country; each following "province:city,city,..." line adds a province.
package com.zaaach.countrypicker.utils;

import android.content.Context;

import com.zaaach.countrypicker.model.Country;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CountryLoader {
    private static final String ASSET = "countrypicker/regions.txt";
    private static List<Country> countries;

    /** The cached list, read again when forceReload is set or after clear(); empty if unreadable. */
    public static synchronized List<Country> getCountries(Context context, boolean forceReload) {
        if (countries == null || forceReload) {
            List<Country> loaded = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(ASSET), StandardCharsets.UTF_8))) {
                Country country = null;
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) continue;
                    if (line.startsWith("@")) {
                        country = new Country(line.substring(1).trim());
                        loaded.add(country);
                    } else if (country != null) {
                        int colon = line.indexOf(':');
                        Country.Province province = new Country.Province((colon < 0 ? line : line.substring(0, colon)).trim());
                        if (colon >= 0) {
                            for (String city : line.substring(colon + 1).split(",")) {
                                if (!city.trim().isEmpty()) province.getCities().add(new Country.City(city.trim()));
                            }
                        }
                        country.getProvinces().add(province);
                    }
                }
            } catch (IOException e) {
                return Collections.emptyList();
            }
            countries = loaded;
        }
        return countries;
    }

    /** Drops the cached list. */
    public static synchronized void clear() {
        countries = null;
    }
}
