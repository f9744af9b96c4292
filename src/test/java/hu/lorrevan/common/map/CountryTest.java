/*
 * Looks up Country constants by each of their code systems, parses and prints lists of vehicle
 * codes, and checks CountryCodeHelper's mapping between ISO codes and "country." i18n keys.
 * Unknown codes and ids yield the _NONE constant, not null.
 */
package hu.lorrevan.common.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrevan.countrycodes.CountryCodeHelper;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class CountryTest {

    @Test
    void countriesAreFoundByEveryCode() {
        assertEquals(Country.HUNGARY, Country.byIsoAlpha2("HU"));
        assertEquals(Country.HUNGARY, Country.byIsoAlpha3("HUN"));
        assertEquals(Country.HUNGARY, Country.byVehicleCode("H"));
        assertEquals(Country.HUNGARY, Country.byResKey("hungary"));
        assertEquals(Country.HUNGARY, Country.byId(22));
        // byOrder00 accepts both an alpha-3 code and an alpha-2 code prefixed with "$".
        assertEquals(Country.HUNGARY, Country.byOrder00("HUN"));
        assertEquals(Country.HUNGARY, Country.byOrder00("$HU"));
        assertEquals(Country.UK, Country.byOrder00("OGB"));
        assertEquals(Country._NONE, Country.byIsoAlpha2("XX"));
        assertEquals(Country._NONE, Country.byId(99));
        // An arithmetic check on the sum of the two German speed limits, not on either value
        // alone.
        assertEquals(130, Country.GERMANY.getSpeedLimitKphOutsideCars() + Country.GERMANY.getSpeedLimitKphInside() - 20);
    }

    @Test
    void vehicleCodeListsReadBackLeniently() {
        // Lowercase codes, comma or semicolon separators, and stray spaces are all accepted.
        Set<Country> countries = Country.parseLenient("h, d;a ");
        assertEquals(EnumSet.of(Country.AUSTRIA, Country.GERMANY, Country.HUNGARY), countries);
        // Codes are printed in upper case and joined with ", ".
        assertEquals("A, D, H", Country.toString(countries));
        // The unknown code XYZ is dropped, so printing and then parsing round-trips.
        assertEquals(countries, Country.parseLenient(Country.toString(countries) + ", XYZ"));
        assertTrue(Country.parseLenient("  ").isEmpty());
    }

    @Test
    void countryCodeHelperConvertsBetweenCodesAndI18nKeys() {
        CountryCodeHelper helper = CountryCodeHelper.INSTANCE;
        assertEquals("country.hungary", helper.ISOToI18("HU"));
        // ISOToI18 takes either a 2-letter or a 3-letter code; 4 letters give null.
        assertEquals("country.hungary", helper.ISOToI18("HUN"));
        assertNull(helper.ISOToI18("HUNG"));
        assertEquals("country.austria", helper.ISOAlpha2ToI18("AT"));
        // The alpha-3 variant rejects a 2-letter code.
        assertNull(helper.ISOAlpha3ToI18("AT"));
        assertEquals("DE", helper.I18ToISOAlpha2("country.germany"));
        assertEquals("DEU", helper.I18ToISOAlpha3("country.germany"));
        // The reverse lookup needs the full key, including the "country." prefix.
        assertNull(helper.I18ToISOAlpha2("germany"));
        assertEquals(List.of("GBR", "GB"), List.of(helper.ISOAlpha2ToISOAlpha3("GB"), helper.ISOAlpha3ToISOAlpha2("GBR")));
    }
}
