/*
 * Checks MDCUtil's stacked pushes on SLF4J MDC keys, and OneTimeLogger, which logs only the first
 * message given to each instance.
 */
package com.utils.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.slf4j.MDC;

class LoggingHelpersTest {

    @Test
    void nestedPushesKeepTheOuterValueUntilTheLastPop() {
        try (MDCUtil.AutoPop outer = MDCUtil.autoPushTargetId(7)) {
            // The test expects the outer 7 to stay visible during and after the inner push.
            // replace is what overwrites it, and closing the outer pop clears the key.
            try (MDCUtil.AutoPop inner = MDCUtil.autoPush(MDCUtil.TARGET_ID_MDC_KEY, "8")) {
                assertEquals("7", MDCUtil.getTargetId());
            }
            assertEquals("7", MDCUtil.getTargetId());
            MDCUtil.replace(MDCUtil.TARGET_ID_MDC_KEY, "9");
            assertEquals("9", MDCUtil.getTargetId());
        }
        assertNull(MDCUtil.getTargetId());

        // A value set directly in MDC is overwritten by push and removed, not restored, by the
        // matching pop.
        MDC.put("user", "set directly");
        MDCUtil.push("user", "pushed");
        assertEquals("pushed", MDC.get("user"));
        MDCUtil.pop("user");
        assertNull(MDC.get("user"));
    }

    @Test
    void oneTimeLoggerLogsOnlyItsFirstMessage() {
        try (LogCapture log = new LogCapture(LoggingHelpersTest.class)) {
            OneTimeLogger once = OneTimeLoggerFactory.create(LoggingHelpersTest.class);
            once.warnWithStack("first {}", 1);
            once.info("second {}", 2);
            once.warn("third {} {}", 3, 3);
            // A second logger from the factory for the same class logs its own first message, so
            // the first-message state belongs to each instance.
            OneTimeLoggerFactory.create(LoggingHelpersTest.class).info("own {} {}", "flag", "again");
            assertEquals(List.of("WARN first 1", "INFO own flag again"), log.lines());
            // warnWithStack attaches a throwable whose message is "call stack".
            assertEquals("call stack", log.events().get(0).getThrowableProxy().getMessage());
        }
    }
}
