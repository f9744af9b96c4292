/*
 * Wraps the SLF4J logger for the given class in a OneTimeLogger; the private constructor prevents
 * instantiation.
 */
package com.utils.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OneTimeLoggerFactory {

    private OneTimeLoggerFactory() {
    }

    public static OneTimeLogger create(Class<?> clazz) {
        Logger logger = LoggerFactory.getLogger(clazz);
        return new OneTimeLogger(logger);
    }

}
