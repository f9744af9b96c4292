/*
 * Fixed table of European countries, each holding a numeric id, a resource key, a vehicle code,
 * ISO alpha-2 and alpha-3 codes, and three speed limits: inside, outside for cars, and outside for
 * trucks. During class initialization, static maps are built from the getters so each code
 * resolves back to its constant. Every lookup that misses falls back to the _NONE row rather than
 * returning null. The static block runs after those maps exist and adds prefixed alpha-2 keys to
 * the order00 map. parseLenient and toString convert between sets of countries and comma-separated
 * vehicle codes.
 */
package hu.lorrevan.common.map;

import hu.lorrevan.common.base.Preconditions2;
import hu.lorrevan.common.entity.SerializedEnum;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum Country implements SerializedEnum {
	// ID		RESKEY				VEHICLE	ISO2	ISO3		inside	car		truck
	_NONE( 0,	null,					null,	null,	null,		50,		90,		70),
	ALBANIA( 1,	"albania",				"AL",	"AL",	"ALB",		40,		80,		70),
	ANDORRA( 2,	"andorra",				"AND",	"AD",	"AND",		50,		90,		90),
	ARMENIA( 3,	"armenia",				"AM",	"AM",	"ARM",		60,		90,		90),
	AUSTRIA( 4,	"austria",				"A",	"AT",	"AUT",		50,		100,	70),
	AZERBAIJAN( 5,"azerbaijan",			"AZ",	"AZ",	"AZE",		60,		90,		90),
	BELARUS( 6,	"belarus",				"BY",	"BY",	"BLR",		60,		90,		70),
	BELGIUM( 7,	"belgium",				"B",	"BE",	"BEL",		50,		90,		90),
	BOSNIA_HERZEGOVINA( 8,	"bosniaherzegovina",	"BIH",	"BA",	"BIH",		50,		80,		80),
	BULGARIA( 9,	"bulgaria",				"BG",	"BG",	"BGR",		50,		90,		80),
	CROATIA( 10,	"croatia",				"HR",	"HR",	"HRV",		50,		90,		80),
	CYPRUS( 11,	"cyprus",				"CY",	"CY",	"CYP",		50,		80,		80),
	CZECHIA( 12,	"czech",					"CZ",	"CZ",	"CZE",		50,		90,		80),
	DENMARK( 13,	"denmark",				"DK",	"DK",	"DNK",		50,		80,		80),
	ESTONIA( 14,	"estonia",				"EST",	"EE",	"EST",		50,		90,		90),
	FAROE_ISLANDS( 15,	"faroeislands",	"FO",	"FO",	"FRO",		50,		80,		80),
	FINLAND( 16,	"finland",				"FIN",	"FI",	"FIN",		50,		80,		80),
	FRANCE( 17,	"france",					"F",	"FR",	"FRA",		50,		80,		80),
	GEORGIA( 18,	"georgia",				"GE",	"GE",	"GEO",		60,		80,		70),
	GERMANY( 19,	"germany",				"D",	"DE",	"DEU",		50,		100,	80),
	GIBRALTAR( 20,	"gibraltar",			"GBZ",	"GI",	"GIB",		50,		80,		70),
	GREECE( 21,	"greece",					"GR",	"GR",	"GRC",		50,		90,		80),
	HUNGARY( 22,	"hungary",				"H",	"HU",	"HUN",		50,		90,		70),
	ICELAND( 23,	"iceland",				"IS",	"IS",	"ISL",		50,		90,		80),
	IRELAND( 24,	"ireland",				"IRL",	"IE",	"IRL",		50,		80,		80),
	ITALY( 25,	"italy",					"I",	"IT",	"ITA",		50,		90,		80),
	KOSOVO( 26,	"kosovo",				"RKS",	"XK",	"XKS",		50,		80,		80),
	LATVIA( 27,	"latvia",				"LV",	"LV",	"LVA",		50,		90,		80),
	LIECHTENSTEIN( 28,	"liechtenstein",	"FL",	"LI",	"LIE",		50,		80,		80),
	LITHUANIA( 29,	"lithuania",			"LT",	"LT",	"LTU",		50,		90,		80),
	LUXEMBOURG( 30,	"luxembourg",			"L",	"LU",	"LUX",		50,		90,		90),
	MALTA( 31,	"malta",					"M",	"MT",	"MLT",		50,		80,		60),
	MOLDOVA( 32,	"moldova",				"MD",	"MD",	"MDA",		50,		90,		90),
	MONACO( 33,	"monaco",				"MC",	"MC",	"MCO",		50,		50,		50),
	MONTENEGRO( 34,	"montenegro",			"MNE",	"ME",	"MNE",		50,		80,		80),
	NETHERLANDS( 35,	"netherlands",		"NL",	"NL",	"NLD",		50,		80,		80),
	NORTH_MACEDONIA( 36,	"macedonia",	"NMK",	"MK",	"MKD",		50,		90,		80),
	NORWAY( 37,	"norway",				"N",	"NO",	"NOR",		50,		80,		80),
	POLAND( 38,	"poland",				"PL",	"PL",	"POL",		50,		90,		70),
	PORTUGAL( 39,	"portugal",				"P",	"PT",	"PRT",		50,		90,		80),
	ROMANIA( 40,	"romania",				"RO",	"RO",	"ROU",		50,		90,		80),
	RUSSIA( 41,	"russia",					"RUS",	"RU",	"RUS",		60,		90,		70),
	SAN_MARINO( 42,	"sanmarino",			"RSM",	"SM",	"SMR",		50,		70,		70),
	SERBIA( 43,	"serbia",				"SRB",	"RS",	"SRB",		50,		80,		80),
	SLOVAKIA( 44,	"slovakia",				"SK",	"SK",	"SVK",		50,		90,		90),
	SLOVENIA( 45,	"slovenia",				"SLO",	"SI",	"SVN",		50,		90,		80),
	SPAIN( 46,	"spain",					"E",	"ES",	"ESP",		50,		90,		80),
	SWEDEN( 47,	"sweden",				"S",	"SE",	"SWE",		50,		70,		70),
	SWITZERLAND( 48,	"switzerland",		"CH",	"CH",	"CHE",		50,		80,		80),
	TURKEY( 49,	"turkey",				"TR",	"TR",	"TUR",		50,		90,		80),
	UK( 50,	"uk",						"UK",	"GB",	"GBR",		48,		96,		80),
	UKRAINE( 51,	"ukraine",				"UA",	"UA",	"UKR",		50,		90,		90),
	VATICAN( 52,	"vatican",				"V",	"VA",	"VAT",		50,		50,		50),
	;

	private final int id;
	private final String resKey;
	/**
	 * Vehicle codes often differ from ISO alpha-2; for example, Germany is "D" here but "DE" in
	 * ISO. parseLenient and toString work only with this code.
	 */
	private final String vehicleCode;
	private final String isoAlpha2;
	private final String isoAlpha3;
	private final int speedLimitKphInside;
	private final int speedLimitKphOutsideCars;
	private final int speedLimitKphOutsideTrucks;

	/**
	 * These lookup maps are filled from the getters during class initialization; _NONE contributes
	 * id 0 and null for each string key.
	 */
	private static final Map<Integer, Country> COUNTRIES_BY_ID 				= SerializedEnum.mapOfValues(Country.class, Country::getId);
	private static final Map<String, Country> COUNTRIES_BY_ISOALPHA2 	= SerializedEnum.mapOfValues(Country.class, Country::getIsoAlpha2);
	private static final Map<String, Country> COUNTRIES_BY_ISOALPHA3 	= SerializedEnum.mapOfValues(Country.class, Country::getIsoAlpha3);
	/**
	 * Keyed by getOrder00, which is the alpha-3 code; the static block below also adds "$" and "O"
	 * prefixed alpha-2 keys to this map.
	 */
	private static final Map<String, Country> COUNTRIES_BY_ORDER00 		= SerializedEnum.mapOfValues(Country.class, Country::getOrder00);
	private static final Map<String, Country> COUNTRIES_BY_VEHICLE_CODE = SerializedEnum.mapOfValues(Country.class, Country::getVehicleCode);
	private static final Map<String, Country> COUNTRIES_BY_RES_KEY 			= SerializedEnum.mapOfValues(Country.class, Country::getResKey);

	/**
	 * Only parseLenient uses this logger, to report tokens that match no country.
	 */
	private static final Logger logger = LoggerFactory.getLogger(Country.class);

	private Country(
			final int id,
			final String resKey,
			final String vehicleCode,
			final String isoAlpha2,
			final String isoAlpha3,
			final int speedLimitKphInside,
			final int speedLimitKphOutsideCars,
			final int speedLimitKphOutsideTrucks
	) {
		// Every row passes through Preconditions2.checkInRange while the enum initializes, so any
		// new row has to keep its id within 0 to 63 and its speed limits within the bounds given
		// on the lines below.
		this.id = Preconditions2.checkInRange(id, "id", 0, 63);
		this.resKey = resKey;
		this.vehicleCode = vehicleCode;
		this.isoAlpha2 = isoAlpha2;
		this.isoAlpha3 = isoAlpha3;
		this.speedLimitKphInside = Preconditions2.checkInRange(speedLimitKphInside, "speedLimitKphInside", 40, 60);
		this.speedLimitKphOutsideCars = Preconditions2.checkInRange(speedLimitKphOutsideCars, "speedLimitKphOutsideCars", 50, 100);
		this.speedLimitKphOutsideTrucks = Preconditions2.checkInRange(speedLimitKphOutsideTrucks, "speedLimitKphOutsideTrucks", 50, 90);
	}

	@Override
	public int getId() {
		return id;
	}

	public String getResKey() {
		return resKey;
	}

	public String getIsoAlpha2() {
		return isoAlpha2;
	}

	public String getIsoAlpha3() {
		return isoAlpha3;
	}

	/**
	 * Returns the same value as getIsoAlpha3; for example, HUNGARY gives "HUN".
	 */
	public String getOrder00() {
		return isoAlpha3;
	}

	public String getVehicleCode() {
		return vehicleCode;
	}

	public int getSpeedLimitKphInside() {
		return speedLimitKphInside;
	}

	public int getSpeedLimitKphOutsideCars() {
		return speedLimitKphOutsideCars;
	}

	public int getSpeedLimitKphOutsideTrucks() {
		return speedLimitKphOutsideTrucks;
	}

	/**
	 * The single fallback behind all the by* lookups: a missing key yields _NONE, so callers test
	 * against _NONE instead of null. Both byId(0) and byId(99) therefore give _NONE.
	 */
	private static <T> Country getOrDefault(Map<T, Country> map, T key) {
		return map.getOrDefault(key, _NONE);
	}

	@Nonnull
	public static Country byId(int id) {
		return getOrDefault(COUNTRIES_BY_ID, id);
	}

	@Nonnull
	public static Country byOrder00(@Nullable String order00) {
		return getOrDefault(COUNTRIES_BY_ORDER00, order00);
	}

	@Nonnull
	public static Country byIsoAlpha2(@Nullable String isoAlpha2) {
		return getOrDefault(COUNTRIES_BY_ISOALPHA2, isoAlpha2);
	}

	@Nonnull
	public static Country byIsoAlpha3(@Nullable String isoAlpha3) {
		return getOrDefault(COUNTRIES_BY_ISOALPHA3, isoAlpha3);
	}

	@Nonnull
	public static Country byVehicleCode(@Nullable String vehicleCode) {
		return getOrDefault(COUNTRIES_BY_VEHICLE_CODE, vehicleCode);
	}

	@Nonnull
	public static Country byResKey(@Nullable String resKey) {
		return getOrDefault(COUNTRIES_BY_RES_KEY, resKey);
	}

	public static Set<Country> parseLenient(@Nullable String s) {
		// Null, empty and whitespace-only input returns the immutable empty set, while every other
		// input returns a mutable EnumSet, so callers must not assume they can add to the result.
		if (StringUtils.isBlank(s)) {
			return Collections.emptySet();
		}
		EnumSet<Country> ret = EnumSet.noneOf(Country.class);

		// Uppercasing with Locale.ROOT lets lowercase codes match the uppercase keys, and
		// splitting on runs of non-A-Z characters accepts any separator. For example, "d, at-h"
		// becomes the tokens D, AT and H, giving GERMANY and HUNGARY, and AT is logged because
		// Austria's vehicle code is "A".
		String[] vehicleCodes = s.toUpperCase(Locale.ROOT).split("[^A-Z]+");
		for (String vehicleCode : vehicleCodes) {
			Country country = byVehicleCode(vehicleCode);
			// Unknown tokens are logged at info level and skipped, so malformed input never throws
			// here.
			if (country != _NONE) {
				ret.add(country);
			} else {
				logger.info("No country exists with vehicleCode \"{}\"", vehicleCode);
			}
		}
		// The EnumSet iterates in declaration order and merges repeats, so "D,D" yields one
		// GERMANY.
		return ret;
	}

	static {
		// This static block comes after the map fields in the source, and static initializers run
		// in textual order, so the map exists by now. The put calls require that map to accept
		// additions. _NONE is skipped because its alpha-2 code is null.
		for (Country country : values()) {
			if (country != _NONE) {
				COUNTRIES_BY_ORDER00.put("$" + country.isoAlpha2, country);
				COUNTRIES_BY_ORDER00.put("O" + country.isoAlpha2, country);
			}
		}
	}

	/**
	 * Joins the codes in the collection's iteration order. Because ", " contains no letters,
	 * parseLenient splits this output back into the individual codes.
	 */
	public static String toString(Collection<Country> countries) {
		return countries.stream()
			.map(Country::getVehicleCode)
			.collect(Collectors.joining(", "));
	}
}
