/*
 * Maps enum constants to and from external keys, chiefly integer ids. Implementors supply getId,
 * and getAsInt forwards to it, so the static helpers, which are bounded on IntSupplier, can use
 * such enums. Every lookup scans getEnumConstants in declaration order and returns the first
 * match. The variants differ in what a null or unknown key yields: null, a caller default or an
 * exception. idsToValues builds on the id lookup, and idSetOf packs ids into a BitSet.
 */
package hu.lorrevan.common.entity;

import hu.lorrevan.common.base.Collections3;
import hu.lorrevan.common.base.Preconditions2;

import java.util.BitSet;
import java.util.EnumSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntSupplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.function.TriFunction;

public interface SerializedEnum extends IntSupplier {

    int getId();

    /**
     * Lets the IntSupplier-bounded helpers below read getId without knowing this interface.
     */
    @Override
    default int getAsInt() {
        return getId();
    }

    /**
     * Linear scan on each call; if two constants share an id, the one declared first wins. A null
     * id returns null before the scan, so the comparison never unboxes null.
     */
    @Nullable
    static <E extends Enum<E> & IntSupplier> E valueOfOrNull(@Nonnull Class<E> clazz, @Nullable Integer id) {
        Preconditions2.checkNotNullWithDefaultMessage(clazz, "clazz");
        if (id == null) {
            return null;
        }
        E[] values = clazz.getEnumConstants();
        for (E value : values) {
            if (value.getAsInt() == id) {
                return value;
            }
        }
        return null;
    }

    /**
     * Keys are compared with Objects.equals, so keyFunction may return null for some constants
     * without failing. A null key returns null up front and therefore never matches such a
     * constant.
     */
    @Nullable
    static <E extends Enum<E>, K> E valueOfOrNull(@Nonnull Class<E> clazz,
                                                  @Nullable K key,
                                                  @Nonnull Function<E, K> keyFunction) {
        Preconditions2.checkNotNullWithDefaultMessage(clazz, "clazz");
        Preconditions2.checkNotNullWithDefaultMessage(keyFunction, "keyFunction");
        if (key == null) {
            return null;
        }
        E[] values = clazz.getEnumConstants();
        for (E value : values) {
           if(Objects.equals(keyFunction.apply(value), key))
               return value;
        }
        return null;
    }

    /**
     * Same scan as the keyed valueOfOrNull, but a null or unmatched key yields defaultValue.
     */
    @Nonnull
    static <E extends Enum<E>, K> E valueOfOrDefault(@Nonnull Class<E> clazz,
                                                @Nullable K key,
                                                @Nonnull Function<E, K> keyFunction,
                                                @Nonnull E defaultValue) {
        Preconditions2.checkNotNullWithDefaultMessage(clazz, "clazz");
        Preconditions2.checkNotNullWithDefaultMessage(keyFunction, "keyFunction");
        Preconditions2.checkNotNullWithDefaultMessage(defaultValue, "defaultValue");
        if (key == null) {
            return defaultValue;
        }
        E[] values = clazz.getEnumConstants();
        for (E value : values) {
            if(Objects.equals(keyFunction.apply(value), key))
                return value;
        }
        return defaultValue;
    }

    /**
     * Id-based counterpart: a null id and an unmatched id both return defaultValue.
     */
    @Nonnull
    static <E extends Enum<E> & IntSupplier> E valueOfOrDefault(@Nonnull Class<E> clazz,
                                                                @Nullable Integer id,
                                                                @Nonnull E defaultValue) {
        Preconditions2.checkNotNullWithDefaultMessage(clazz, "clazz");
        Preconditions2.checkNotNullWithDefaultMessage(defaultValue, "defaultValue");
        if (id == null) {
            return defaultValue;
        }
        E[] values = clazz.getEnumConstants();
        for (E value : values) {
            if (value.getAsInt() == id) {
                return value;
            }
        }
        return defaultValue;
    }


    /**
     * Finds the first enum constant whose name contains the given name, ignoring case.
     *
     * @return the matching constant, or null if name is null or nothing matches
     */
    @Nullable
    static <E extends Enum<E>> E getByName(@Nonnull Class<E> clazz, @Nullable String name) {
        return getByName(clazz, Enum::name, name);
    }

    /**
     * Matches by substring, not equality, in declaration order. With constants INACTIVE then
     * ACTIVE, the name "active" returns INACTIVE because "inactive" contains it. Both sides are
     * lower-cased with the default locale before comparing.
     */
    @Nullable
    static <E extends Enum<E>> E getByName(@Nonnull Class<E> clazz,
                                           @Nonnull Function<E, String> nameFunction,
                                           @Nullable String name) {
        Preconditions2.checkNotNullWithDefaultMessage(clazz, "clazz");
        if (name == null) {
            return null;
        }
        String lowerCaseName = name.toLowerCase();
        for (E value : clazz.getEnumConstants()) {
            String valueName = nameFunction.apply(value).toLowerCase();
            if (valueName.contains(lowerCaseName)) {
                return value;
            }
        }
        return null;
    }

    /**
     * A null id also throws here, because valueOfOrNull returns null for it; the message then
     * reads "with id null".
     */
    @Nonnull
    static <E extends Enum<E> & IntSupplier> E valueOfOrException(@Nonnull Class<E> clazz,
                                                                  @Nullable Integer id) {
        E value = valueOfOrNull(clazz, id);
        if (value == null) {
            throw new IllegalArgumentException("No " + clazz.getSimpleName() + " exists with id " + id);
        }
        return value;
    }

    @Nonnull
    static <E extends Enum<E>, K> E valueOfOrException(@Nonnull Class<E> clazz,
                                                       @Nullable K key,
                                                       @Nonnull Function<E, K> keyFunction) {
        return valueOfOrException(clazz, key, keyFunction, "key");
    }

    /**
     * Builds an IllegalArgumentException from the enum's simple name, the label and the key, such
     * as "No Color exists with code X"; the two-argument form uses "key" as the label.
     */
    @Nonnull
    static <E extends Enum<E>, K> E valueOfOrException(@Nonnull Class<E> clazz,
                                                       @Nullable K key,
                                                       @Nonnull Function<E, K> keyFunction,
                                                       @Nonnull String keyName) {
        return valueOfOrException(clazz, key, keyFunction, keyName,
                (clazz2, keyName2, key2) -> new IllegalArgumentException("No " + clazz2.getSimpleName() + " exists with " + keyName2 + " " + key2)
        );
    }

    /**
     * The supplier is called only when nothing matches, including for a null key, and its result
     * is thrown as is.
     */
    @Nonnull
    static <E extends Enum<E>, K> E valueOfOrException(@Nonnull Class<E> clazz,
                                                       @Nullable K key,
                                                       @Nonnull Function<E, K> keyFunction,
                                                       @Nonnull String keyName,
                                                       @Nonnull TriFunction<Class<E>, String, K, RuntimeException> exceptionSupplier) {
        Preconditions2.checkNotNullWithDefaultMessage(clazz, "clazz");
        E value = valueOfOrNull(clazz, key, keyFunction);
        if (value == null) {
            RuntimeException e = exceptionSupplier.apply(clazz, keyName, key);
            throw e;
        }
        return value;
    }

    /**
     * A null or unknown id is ignored silently; the consumer runs at most once.
     */
    static <E extends Enum<E> & IntSupplier> void withNonNullValue(@Nonnull Class<E> clazz,
                                                                     @Nullable Integer id,
                                                                     @Nonnull Consumer<E> consumer) {
        E value = valueOfOrNull(clazz, id);
        if (value != null) {
            consumer.accept(value);
        }
    }

    /**
     * Map of enum keys with given value.
     *
     * @param clazz        the enum class
     * @param valueFunction the value for each enum key
     * @return the mapping enum keys with given value
     */
    static <E extends Enum<E>, V> Map<E, V> mapOfKeys(@Nonnull Class<E> clazz, @Nonnull Function<E, V> valueFunction) {
        Preconditions2.checkNotNullWithDefaultMessage(clazz, "clazz");
        return Collections3.mapOfKeys(clazz.getEnumConstants(), valueFunction);
    }

    /**
     * Map of enum value with given key.
     *
     * @param clazz      the enum class
     * @param keyFunction the key for each enum value
     * @return the mapping enum values with given key
     */
    static <E extends Enum<E>, K> Map<K, E> mapOfValues(@Nonnull Class<E> clazz, @Nonnull Function<E, K> keyFunction) {
        Preconditions2.checkNotNullWithDefaultMessage(clazz, "clazz");
        return Collections3.mapOfValues(clazz.getEnumConstants(), keyFunction);
    }

    /**
     * The cast pins the method reference to IntSupplier so it fits Collections3.setOf; repeated
     * ids collapse in the returned Set.
     */
    static <E extends IntSupplier> Set<Integer> valuesToIds(@Nonnull Set<E> values) {
        Preconditions2.checkNotNullWithDefaultMessage(values, "values");
        return Collections3.setOf(values, (Function<IntSupplier, Integer>) IntSupplier::getAsInt);
    }

    /**
     * Unknown ids are dropped, so {1, 99} with only id 1 defined yields a one-element set. The
     * EnumSet iterates in declaration order whatever the input order.
     */
    static <E extends Enum<E> & IntSupplier> Set<E> idsToValues(@Nonnull Class<E> clazz,
                                                                @Nonnull Set<Integer> ids) {
        Preconditions2.checkNotNullWithDefaultMessage(clazz, "clazz");
        Preconditions2.checkNotNullWithDefaultMessage(ids, "ids");
        EnumSet<E> values = EnumSet.noneOf(clazz);
        ids.forEach(id -> withNonNullValue(clazz, id, values::add));
        return values;
    }

    /**
     * Sets one bit per id, so ids 3 and 5 give bits 3 and 5, and repeats collapse. A negative id
     * makes BitSet.set throw IndexOutOfBoundsException, and no arguments give an empty BitSet.
     */
    @SafeVarargs
    static <E extends IntSupplier> BitSet idSetOf(E... values) {
        BitSet idSet = new BitSet();
        for (E value : values) {
            idSet.set(value.getAsInt());
        }
        return idSet;
    }

}
