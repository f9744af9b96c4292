/*
 * Checks the static lookups of SerializedEnum on a small enum whose ids, codes and names overlap.
 * It covers lookup by id or by a key function with null, default or exception fallbacks, name
 * matching, and conversions between constants, ids, maps and bit sets.
 */
package hu.lorrevan.common.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.BitSet;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class SerializedEnumTest {

    enum Status implements SerializedEnum {
        /**
         * ALIAS shares id 3 with ACTIVE, so lookups by id return the earlier ACTIVE and the id set
         * holds only 1 and 3.
         */
        INACTIVE(1, "off"), ACTIVE(3, "on"), ALIAS(3, "alias");

        private final int id;
        private final String code;

        Status(int id, String code) {
            this.id = id;
            this.code = code;
        }

        @Override
        public int getId() {
            return id;
        }

        String code() {
            return code;
        }
    }

    @Test
    void lookupsByIdKeyAndName() {
        assertEquals(Status.ACTIVE, SerializedEnum.valueOfOrNull(Status.class, 3));
        assertNull(SerializedEnum.valueOfOrNull(Status.class, (Integer) null));
        // Unknown id 9 falls back to the given default.
        assertEquals(Status.INACTIVE, SerializedEnum.valueOfOrDefault(Status.class, 9, Status.INACTIVE));
        assertEquals(Status.ACTIVE, SerializedEnum.valueOfOrNull(Status.class, "on", Status::code));
        // A null key also falls back to the default.
        assertEquals(Status.ALIAS, SerializedEnum.valueOfOrDefault(Status.class, null, Status::code, Status.ALIAS));
        // The message is "No Status exists with code " followed by the key "off!", so the "!"
        // belongs to the key.
        assertEquals("No Status exists with code off!", assertThrows(IllegalArgumentException.class,
            () -> SerializedEnum.valueOfOrException(Status.class, "off!", Status::code, "code")).getMessage());
        assertEquals("No Status exists with id 7", assertThrows(IllegalArgumentException.class,
            () -> SerializedEnum.valueOfOrException(Status.class, 7)).getMessage());
        // "active" yields INACTIVE, and "LIA" finds the code "alias". Both fit a case-insensitive
        // substring match that takes the first constant in declaration order.
        assertEquals(Status.INACTIVE, SerializedEnum.getByName(Status.class, "active"));
        assertEquals(Status.ALIAS, SerializedEnum.getByName(Status.class, Status::code, "LIA"));
    }

    @Test
    void idsMapsAndSets() {
        assertEquals(Set.of(1, 3), SerializedEnum.valuesToIds(EnumSet.allOf(Status.class)));
        // Unknown id 8 is ignored, and 3 maps only to ACTIVE.
        assertEquals(EnumSet.of(Status.ACTIVE), SerializedEnum.idsToValues(Status.class, Set.of(3, 8)));
        assertEquals(Map.of("off", Status.INACTIVE, "on", Status.ACTIVE, "alias", Status.ALIAS), SerializedEnum.mapOfValues(Status.class, Status::code));
        assertEquals("on", SerializedEnum.mapOfKeys(Status.class, Status::code).get(Status.ACTIVE));
        BitSet expected = new BitSet();
        expected.set(1);
        expected.set(3);
        // Each constant sets the bit at its id, here bits 1 and 3.
        assertEquals(expected, SerializedEnum.idSetOf(Status.INACTIVE, Status.ACTIVE));
        assertEquals(3, Status.ALIAS.getAsInt());
    }
}
