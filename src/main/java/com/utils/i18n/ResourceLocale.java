/*
 * Pairs a resource base name with a Locale. It can be built from underscore-separated text, either
 * a locale part alone or a full name such as "messages_hu_HU". fullName rebuilds that text from
 * the language, country and variant.
 */
package com.utils.i18n;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * A locale for a resource base name
 *
 */
public record ResourceLocale(String baseName, Locale locale) {

    /**
     * StringUtils.split treats adjacent separators as one, so "hu__EURO" yields two parts and EURO
     * becomes the country.
     */
    public ResourceLocale(String baseName, String localePart) {
        this(baseName, parseLocale(StringUtils.split(localePart, '_'), 0));
    }

    public static ResourceLocale of(String fullName) {
        // "messages_hu_HU" gives the base "messages" and the locale hu_HU. A base name that
        // contains '_' would be split as well, and an empty name throws.
        String[] split = StringUtils.split(fullName, '_');
        if (split.length >= 1) {
            String baseName = split[0];
            Locale locale = parseLocale(split, 1);
            return new ResourceLocale(baseName, locale);
        }
        throw new IllegalArgumentException();
    }

    private static Locale parseLocale(String[] parts, int fromIndex) {
        Locale locale;
        // Zero parts give the root locale, and more than three parts throw.
        switch (parts.length - fromIndex) {
            case 0:
                locale = Locale.of("");
                break;
            case 1:
                locale = Locale.of(parts[fromIndex]);
                break;
            case 2:
                locale = Locale.of(parts[fromIndex], parts[fromIndex + 1]);
                break;
            case 3:
                locale = Locale.of(parts[fromIndex], parts[fromIndex + 1], parts[fromIndex + 2]);
                break;
            default:
                throw new IllegalArgumentException();
        }
        return locale;
    }

    /**
     * Stops at the first empty field, so a locale with a variant but no country gives only "_hu".
     */
    private String localePart() {
        if (locale.getLanguage().isEmpty()) {
            return "";
        }
        if (locale.getCountry().isEmpty()) {
            return "_" + locale.getLanguage();
        }
        if (locale.getVariant().isEmpty()) {
            return  "_" + locale.getLanguage() + "_" + locale.getCountry();
        }
        return "_" + locale.getLanguage() + "_" + locale.getCountry() + "_" + locale.getVariant();
    }

    public String fullName() {
        return baseName + localePart();
    }
}
