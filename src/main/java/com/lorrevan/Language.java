/*
 * Enumerates the supported languages, each with a numeric id, a lowercase tag, English and native
 * names and a country code. The tag is the serialized form: Jackson writes it through getTag,
 * reads it back through fromTagOrException, and toString returns it too. getCurrent reads the JVM
 * default Locale and setDefaultLocale writes a new one built from a tag and a country.
 */
package com.lorrevan;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import hu.lorrevan.common.base.Collections3;
import hu.lorrevan.common.entity.SerializedEnum;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public enum Language implements SerializedEnum {
	German(0, "de", "German", "Deutsch", "DE"),
	English(1, "en", "English", "English", "US"),
	French(2, "fr", "French", "Français", "FR"),
	Hungarian(3, "hu", "Hungarian", "Magyar", "HU"),
	Romanian(4, "ro", "Romanian", "Română", "RO"),
	Slovak(5, "sk", "Slovak", "Slovenský", "SK"),
	Serbian(6, "sr", "Serbian", "Srpski", "RS"),
	Croatian(7, "hr", "Croatian", "Hrvatski", "HR"),
	Czech(8, "cz", "Czech", "Čeština", "CZ"),
	Slovene(9, "si", "Slovene", "Slovenski", "SI");

	/**
	 * Returned by getId for SerializedEnum; the values 0 to 9 follow declaration order.
	 */
	private final int id;
	private final String tag;
	private final String name;
	private final String nativeName;
	private final String country;

	Language(final int id, final String tag, final String name, final String nativeName, final String country) {
		this.id = id;
		this.tag = tag;
		this.name = name;
		this.nativeName = nativeName;
		this.country = country;
	}

	public @JsonValue String getTag() {
		return tag;
	}

	public String getName() {
		return name;
	}

	public String getNativeName() {
		return nativeName;
	}

	public String getCountry() {
		return country;
	}

	public static Language fromTagOrDefault(final String languageTag) {
		return SerializedEnum.valueOfOrDefault(Language.class, languageTag, Language::getTag, getDefault());
	}

	/**
	 * Jackson deserializes through this strict lookup; "tag" is passed as the name of the
	 * looked-up property.
	 */
	@JsonCreator
	public static Language fromTagOrException(final String languageTag) {
		return SerializedEnum.valueOfOrException(
				Language.class,
				languageTag,
				Language::getTag,
				"tag"
		);
	}

	@Override
	public String toString() {
		return tag;
	}

	public static List<String> getTags() {
		return Collections3.listOf(values(), Language::getTag);
	}

	public static Language getCurrent() {
		// Locale language codes are lowercase like the tags, but Czech and Slovene are "cs" and
		// "sl" in locales. Anything unmatched becomes English.
		final String language = Locale.getDefault().getLanguage();
		// The tags here are "cz" and "si", so those locale codes are translated first; for
		// example, locale "sl" becomes "si" and resolves to Slovene.
		final String languageTag = switch (language) {
			case "cs" -> Czech.getTag();
			case "sl" -> Slovene.getTag();
			default -> language;
		};
		return fromTagOrDefault(languageTag);
	}

	public static Language getDefault() {
		return English;
	}

	@Override
	public int getId() {
		return id;
	}

	public static void setDefaultLocale(final @Nonnull String lang, final @Nullable String country) {
		// the value "default" is treated as English
		final String localeLanguage = lang.equals("default") ? "en" : lang;
		// Without an explicit country, the matched language supplies one: "hu" gives "HU", and
		// "default" becomes "en", which gives "US".
		final String localeCountry = country != null ? country : fromTagOrDefault(localeLanguage).getCountry();

		// The current variant is carried over, so only the language and country change.
		final String localeVariant = Locale.getDefault().getVariant();
		Locale.setDefault(Locale.of(localeLanguage, localeCountry, localeVariant));
	}
}
