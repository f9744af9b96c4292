/*
 * Checks LocalizedMessage rendering. $name tokens are filled from values set on the message. %name
 * tokens are filled with the text of a resource key, and that text's own $ tokens are filled in
 * turn. A message made from a literal keeps any tokens it cannot fill as written.
 */
package com.utils.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

class LocalizedMessageTest {

    @Test
    void valuesAndLocalizedKeysAreFilledRecursively() {
        ResourceHolder texts = MapResourceHolder.fromMap("texts", Map.of(
            "greeting", "Hello $name, you have %count.",
            "messages.many", "$n new messages",
            "messages.none", "no messages"));
        LocalizedMessage message = LocalizedMessage.createWithKey(texts, "greeting");
        message.setValue("name", "Ann");
        message.setValue("n", 3);
        message.setPropertyKey("count", "messages.many");
        assertEquals("Hello Ann, you have 3 new messages.", message.renderMessage());
        // Three tokens are replaced: $name, %count, and the $n inside the looked-up text.
        assertEquals(3, message.getReplacedTokenCount());

        message.setPropertyKey("count", "messages.none");
        // Setting a key again replaces its earlier value, and toString renders the same way as
        // renderMessage.
        message.setValue("name", 7L);
        assertEquals("Hello 7, you have no messages.", message.toString());

        assertEquals("Costs $price", LocalizedMessage.createWithLiteral("Costs $price").renderMessage());
        assertEquals("Hello Bob, you have %count.", LocalizedMessage.createWithLiteral(texts, "Hello Bob, you have %count.").renderMessage());
    }
}
