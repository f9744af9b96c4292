package com.lorrevan.updater;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;

import java.io.InputStream;

import org.slf4j.LoggerFactory;

/**
 * Configures logback from a logback XML stream.
 */
public final class LogbackTools {

	private LogbackTools() {}

	/**
	 * Drops the current logback configuration and reads the given one.
	 */
	public static void init(InputStream in) throws JoranException {
		LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
		JoranConfigurator configurator = new JoranConfigurator();
		configurator.setContext(context);
		context.reset();
		configurator.doConfigure(in);
	}
}
