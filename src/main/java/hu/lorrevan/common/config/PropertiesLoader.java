/*
 * Reads typed settings from a java.util.Properties. Each lookup takes the same steps: it checks
 * the key, fetches the raw string with getProperty, and then either fails, returns a fallback or
 * parses the text. Overloads that share a name differ only in what a missing key produces: an
 * exception, a caller default, null, an empty OptionalLong or an empty list. A value that is
 * present but blank is an error for the single-value loaders, while two of the list parsers turn
 * it into an empty list. Parse failures are rethrown as RuntimeException with the key and the raw
 * value in the message.
 */
package hu.lorrevan.common.config;

import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.google.common.primitives.Ints;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import hu.lorrevan.common.base.Collections3;
import hu.lorrevan.common.base.Preconditions2;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.OptionalLong;
import java.util.Properties;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

/**
 * Several names below exist both as an instance method and as a static method that takes a
 * Properties argument; the instance forms pass this.properties to the static ones.
 */
@SuppressFBWarnings("MOM_MISLEADING_OVERLOAD_MODEL")
public class PropertiesLoader {
    /**
     * Read by every instance loader; the static overloads read the Properties argument they are
     * given instead.
     */
    @Nonnull
    final Properties properties;

    public PropertiesLoader(@Nonnull Properties properties) {
        this.properties = Preconditions2.checkNotNullWithDefaultMessage(properties, "properties");
    }

    /**
     * Required int: a missing key and a blank value each throw. The raw text goes to
     * Integer.parseInt without trimming, so "8080 " fails and the message quotes the value.
     */
    public int loadInt(@Nonnull String key) {
        Preconditions2.checkNotBlankWithDefaultMessage(key, "key");
        String value = properties.getProperty(key);
        if (value == null) {
            throw new RuntimeException("Missing property: " + key);
        } else if (value.isBlank()) {
            throw new RuntimeException("Blank value is not allowed for property: " + key);
        } else {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException nfe) {
                throw new RuntimeException("Could not parse: " + value + " for property " + key, nfe);
            }
        }
    }

    /**
     * Unlike the one-argument form, only an absent key yields defaultValue. A key that is present
     * with a blank value, such as "port=", still throws rather than falling back.
     */
    public int loadInt(@Nonnull String key, int defaultValue) {
        Preconditions2.checkNotBlankWithDefaultMessage(key, "key");
        String value = properties.getProperty(key);
        if (value == null) {
            return defaultValue;
        } else if (value.isBlank()) {
            throw new RuntimeException("Blank value is not allowed for property: " + key);
        } else {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException nfe) {
                throw new RuntimeException("Could not parse: " + value + " for property " + key, nfe);
            }
        }
    }

    /**
     * An absent key gives null. A present value goes through Guava's Ints.tryParse, which returns
     * null instead of throwing, so blank or non-numeric text ends in checkArgument's
     * IllegalArgumentException rather than the RuntimeException the other loaders throw.
     */
    public Integer loadIntOrNull(@Nonnull String key) {
        Preconditions2.checkNotBlankWithDefaultMessage(key, "key");
        String value = properties.getProperty(key);
        if (value == null) {
            return null;
        }
        Integer intValue = Ints.tryParse(value);
        Preconditions.checkArgument(intValue != null, "Value of %s should be int, but was %s", key, value);
        return intValue;
    }


    /**
     * Same contract as loadInt(String), but for long; the blank check and the parsing are shared
     * through parseLongValue.
     */
    public long loadLong(@Nonnull String key) {
        Preconditions2.checkNotBlankWithDefaultMessage(key, "key");
        String value = properties.getProperty(key);
        if (value == null) {
            throw new RuntimeException("Missing property: " + key);
        }
        return parseLongValue(value, key);
    }

    /**
     * Falls back to defaultValue only when the key is absent; blank text still throws inside
     * parseLongValue.
     */
    public long loadLong(@Nonnull String key, long defaultValue) {
        Preconditions2.checkNotBlankWithDefaultMessage(key, "key");
        String value = properties.getProperty(key);
        if (value == null) {
            return defaultValue;
        }
        return parseLongValue(value, key);
    }

    /**
     * An absent key maps to OptionalLong.empty(), so callers can tell an unset value from zero
     * without a sentinel; a present value must parse.
     */
    public OptionalLong loadOptionalLong(@Nonnull String key) {
        Preconditions2.checkNotBlankWithDefaultMessage(key, "key");
        String value = properties.getProperty(key);
        if (value == null) {
            return OptionalLong.empty();
        }
        long longValue = parseLongValue(value, key);
        return OptionalLong.of(longValue);
    }

    /**
     * Shared by the three long loaders once they have ruled out a null value. For example, "12"
     * gives 12L and "   " throws as blank. "12L", or a number past Long.MAX_VALUE, throws as
     * unparsable with the NumberFormatException as cause.
     */
    private static long parseLongValue(@Nonnull String value, String key) {
        if (value.isBlank()) {
            throw new RuntimeException("Blank value is not allowed for property: " + key);
        } else {
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException nfe) {
                throw new RuntimeException("Could not parse: " + value + " for property " + key, nfe);
            }
        }
    }

    /**
     * Accepts only the words true and false in any letter case, such as "TRUE" or "False". Other
     * spellings such as "yes" or "1" throw rather than being read as false.
     */
    public boolean loadBoolean(@Nonnull String key) {
        Preconditions2.checkNotBlankWithDefaultMessage(key, "key");
        String value = properties.getProperty(key);
        if (value == null) {
            throw new RuntimeException("Missing property: " + key);
        } else if (value.isBlank()) {
            throw new RuntimeException("Blank value is not allowed for property: " + key);
        } else if ("true".equalsIgnoreCase(value)) {
            return true;
        } else if ("false".equalsIgnoreCase(value)) {
            return false;
        } else {
            throw new RuntimeException("Could not parse: " + value + " for boolean property " + key);
        }
    }

    /**
     * Delegates to the static overload with this loader's properties, so both forms follow one set
     * of rules.
     */
    public boolean loadBoolean(@Nonnull String key, boolean defaultValue) {
        return loadBoolean(properties, key, defaultValue);
    }

    /**
     * Only an absent key returns defaultValue; blank or unrecognised text throws just as in the
     * required form.
     */
    public static boolean loadBoolean(@Nonnull Properties properties, @Nonnull String key, boolean defaultValue) {
        Preconditions2.checkNotNullWithDefaultMessage(properties, "properties");
        Preconditions2.checkNotBlankWithDefaultMessage(key, "key");
        String value = properties.getProperty(key);
        if (value == null) {
            return defaultValue;
        } else if (value.isBlank()) {
            throw new RuntimeException("Blank value is not allowed for property: " + key);
        } else if ("true".equalsIgnoreCase(value)) {
            return true;
        } else if ("false".equalsIgnoreCase(value)) {
            return false;
        } else {
            throw new RuntimeException("Could not parse: " + value + " for boolean property " + key);
        }
    }

    /**
     * Returns the raw text unchanged, surrounding spaces included, once it is known to be present
     * and not blank.
     */
    @Nonnull
    public String loadString(@Nonnull String key) {
        Preconditions2.checkNotBlankWithDefaultMessage(key, "key");
        String value = properties.getProperty(key);
        if (value == null) {
            throw new RuntimeException("Missing property: " + key);
        } else if (value.isBlank()) {
            throw new RuntimeException("Blank value is not allowed for property: " + key);
        } else {
            return value;
        }
    }

    /**
     * A blank value throws, so null is returned only when the key is unset.
     */
    @Nullable
    public String loadStringOrNull(@Nonnull String key) {
        Preconditions2.checkNotBlankWithDefaultMessage(key, "key");
        String value = properties.getProperty(key);
        if (value == null) {
            return null;
        } else if (value.isBlank()) {
            throw new RuntimeException("Blank value is not allowed for property: " + key);
        } else {
            return value;
        }
    }

    /**
     * defaultValue is returned as given and only for an absent key; it is not checked for blank.
     */
    @Nonnull
    public String loadString(@Nonnull String key, @Nonnull String defaultValue) {
        Preconditions2.checkNotBlankWithDefaultMessage(key, "key");
        String value = properties.getProperty(key);
        if (value == null) {
            return defaultValue;
        } else if (value.isBlank()) {
            throw new RuntimeException("Blank value is not allowed for property: " + key);
        } else {
            return value;
        }
    }

    /**
     * Parses a list of url separated by comma.
     *
     * @param key the property key
     * @return the list of urls
     * @throws RuntimeException If no url list found, the list or any url is blank, or any url parsing failed
     */
    @Nonnull
    public ImmutableList<URI> parseUrlList(@Nonnull String key) {
        return parseUrlList(properties, key);
    }

    /**
     * Parses a list of url separated by comma.
     *
     * @param key the property key
     * @return the list of urls
     * @throws RuntimeException If no url list found, the list or any url is blank, or any url parsing failed
     */
    @Nonnull
    public static ImmutableList<URI> parseUrlList(@Nonnull Properties properties, @Nonnull String key) {
        Preconditions2.checkNotNullWithDefaultMessage(properties, "properties");
        Preconditions2.checkNotBlankWithDefaultMessage(key, "key");
        String urls = properties.getProperty(key);
        if (urls == null) {
            throw new RuntimeException("Missing property: " + key);
        } else if (urls.isBlank()) {
            throw new RuntimeException("Blank url list is not allowed for property: " + key);
        }
        // String.split drops trailing empty pieces, so "a,b," yields two URLs, while "a,,b" keeps
        // an empty middle piece that the next check rejects. Pieces are not trimmed: in "a, b" the
        // second piece is " b", which passes the blank check but is refused by the URI
        // constructor.
        String[] split = urls.split(",");
        if (StringUtils.isAnyBlank(split)) {
            throw new RuntimeException("Blank url is not allowed for property: " + key + ", value: " + urls);
        }
        // Each piece becomes a URI through parseUrl, so the first bad entry aborts the whole list
        // with the key in the message.
        return Collections3.immutableListOf(split, url -> parseUrl(url, key));
    }

    /**
     * Parses a list of url separated by comma.
     * If url list found, it parses each url and returns the list.
     * If no url list found or it is blank, returns empty list.
     *
     * @param key the property key
     * @return the list of urls
     * @throws RuntimeException If any url is blank or its parsing failed
     */
    @Nonnull
    public ImmutableList<URI> parseUrlListOrEmpty(@Nonnull String key) {
        return parseUrlListOrEmpty(properties, key);
    }

    /**
     * Parses a list of url separated by comma.
     * If url list found, it parses each url and returns the list.
     * If no url list found or it is blank, returns empty list.
     *
     * @param key the property key
     * @return the list of urls
     * @throws RuntimeException If any url is blank or its parsing failed
     */
    @Nonnull
    public static ImmutableList<URI> parseUrlListOrEmpty(@Nonnull Properties properties, @Nonnull String key) {
        // Differs from parseUrlList only in returning an empty list for an absent or blank
        // property; malformed entries still throw.
        Preconditions2.checkNotNullWithDefaultMessage(properties, "properties");
        Preconditions2.checkNotBlankWithDefaultMessage(key, "key");
        String urls = properties.getProperty(key);
        if (urls == null) {
            return ImmutableList.of();
        } else if (urls.isBlank()) {
            return ImmutableList.of();
        }
        String[] split = urls.split(",");
        if (StringUtils.isAnyBlank(split)) {
            throw new RuntimeException("Blank url is not allowed for property: " + key + ", value: " + urls);
        }
        return Collections3.immutableListOf(split, url -> parseUrl(url, key));
    }

    @Nonnull
    private static URI parseUrl(String url, String key) {
        try {
            return new URI(url);
        } catch (URISyntaxException e) {
            throw new RuntimeException("Could not parse URL: " + url + " for property " + key, e);
        }
    }

    @Nonnull
    public static ImmutableList<Integer> parseTargetIdList(@Nonnull Properties properties, @Nonnull String key) {
        Preconditions2.checkNotNullWithDefaultMessage(properties, "properties");
        Preconditions2.checkNotBlankWithDefaultMessage(key, "key");
        String targetIds = properties.getProperty(key);
        if (targetIds == null) {
            throw new RuntimeException("Missing property: " + key);
        } else if (targetIds.isBlank()) {
            return ImmutableList.of();
        }

        // A non-numeric piece makes Integer.valueOf throw NumberFormatException inside the stream.
        // The catch wraps it with the key and the full value, so "1,x" fails as a whole instead of
        // skipping x.
        try {
            return Splitter.on(",")
                    .trimResults()
                    .omitEmptyStrings()
                    .splitToStream(targetIds)
                    .map(Integer::valueOf)
                    .filter(targetId -> targetId > 0)
                    .collect(ImmutableList.toImmutableList());
        } catch (RuntimeException e) {
            throw new RuntimeException("Invalid targetId list for property: " + key + ", value:" + targetIds, e);
        }
    }


}
