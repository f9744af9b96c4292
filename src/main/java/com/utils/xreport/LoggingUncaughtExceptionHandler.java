/*
 * Logs a reported throwable at error level, along with its source and a copy of the current MDC.
 */
package com.utils.xreport;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class LoggingUncaughtExceptionHandler implements AdvancedUncaughtExceptionHandler {
    private static final Logger logger = LoggerFactory.getLogger(LoggingUncaughtExceptionHandler.class);

    @Override
    public void handleUncaughtException(Throwable throwable, String source) {
        Map<String, String> mdc = MDC.getCopyOfContextMap();
        // The throwable comes after the three filled placeholders, so SLF4J prints it as a stack
        // trace.
        logger.error("Failed to execute job ({}): {}, MDC: {}", source, throwable.getMessage(), mdc, throwable);
    }


}
