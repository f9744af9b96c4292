/*
 * Attaches a Logback ListAppender to the Logback logger behind one class's SLF4J logger so tests
 * can read the events it receives, and detaches it on close. The cast assumes SLF4J is bound to
 * Logback.
 */
package com.utils.log;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.util.List;

import org.slf4j.LoggerFactory;

/**
 * Collects what one class logs while it is open.
 */
public final class LogCapture implements AutoCloseable {

    private final Logger logger;
    private final ListAppender<ILoggingEvent> appender = new ListAppender<>();

    public LogCapture(Class<?> loggingClass) {
        logger = (Logger) LoggerFactory.getLogger(loggingClass);
        // A Logback appender that has not been started drops events, so it is started before being
        // attached.
        appender.start();
        logger.addAppender(appender);
    }

    public List<ILoggingEvent> events() {
        // Returns a copy, so events logged later do not change a list already handed out.
        return List.copyOf(appender.list);
    }

    /** "LEVEL formatted message" per event. */
    public List<String> lines() {
        return events().stream().map(event -> event.getLevel() + " " + event.getFormattedMessage()).toList();
    }

    @Override
    public void close() {
        logger.detachAppender(appender);
    }
}
