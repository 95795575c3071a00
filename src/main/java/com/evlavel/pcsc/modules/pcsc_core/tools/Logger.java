/*
 * Wraps one static slf4j logger behind static methods that drop a message unless the SDK-wide
 * LogLevel is at or above that method's level. Messages that pass are then subject to slf4j's own
 * configuration. For example, after setLogLevel(INFO), which is level 2, debug needs 2 >= 3 and is
 * dropped, while info and error pass. NONE (0) blocks every call.
 */
package com.evlavel.pcsc.modules.pcsc_core.tools;

import org.slf4j.LoggerFactory;

/*
Set INFO or DEBUG level logging with:
Logger.setLogLevel(Logger.LogLevel.INFO);
 */

/**
 * The Logger of the SDK. The logging levels are displayed according to the currently set log levels.
 */
public class Logger {

    public enum LogLevel {
        NONE(0), ERROR(1), INFO(2), DEBUG(3), TRACE(4);

        private int level;

        LogLevel(int level) {
            this.level = level;
        }

        public int getLevel() {
            return level;
        }
    }

    /**
     * Starts at DEBUG, so debug, info and error all pass until setLogLevel changes it; every
     * caller shares this setting.
     */
    private static LogLevel logLevel = LogLevel.DEBUG;
    private static org.slf4j.Logger logger = LoggerFactory.getLogger("pcsc-core logger");

    /**
     * Although this is an instance method, it replaces the static logger that all the static calls
     * use, then returns this instance.
     */
    public Logger getLogger(String loggerName) {
        logger = LoggerFactory.getLogger(loggerName);
        return this;
    }

    public static void setLogLevel(LogLevel logLevel) {
        Logger.logLevel = logLevel;
    }

    public static void debug(String msg) {
        if (logLevel.getLevel() >= LogLevel.DEBUG.getLevel())
            logger.debug(msg);
    }

    public static void debug(String msg, Object arg) {
        if (logLevel.getLevel() >= LogLevel.DEBUG.getLevel())
            logger.debug(msg, arg);
    }

    /**
     * With a single argument the Object overload is chosen; two or more arguments arrive here as
     * an array, which is handed to slf4j's varargs form.
     */
    public static void debug(String msg, Object... arg) {
        if (logLevel.getLevel() >= LogLevel.DEBUG.getLevel())
            logger.debug(msg, arg);
    }

    public static void info(String msg) {
        if (logLevel.getLevel() >= LogLevel.INFO.getLevel())
            logger.info(msg);
    }

    public static void info(String msg, Object arg) {
        if (logLevel.getLevel() >= LogLevel.INFO.getLevel())
            logger.info(msg, arg);
    }

    public static void info(String msg, Object... arg) {
        if (logLevel.getLevel() >= LogLevel.INFO.getLevel())
            logger.info(msg, arg);
    }

    public static void error(String msg) {
        if (logLevel.getLevel() >= LogLevel.ERROR.getLevel())
            logger.error(msg);
    }

    public static void error(String msg, Object arg) {
        if (logLevel.getLevel() >= LogLevel.ERROR.getLevel())
            logger.error(msg, arg);
    }

    public static void error(String msg, Object... arg) {
        if (logLevel.getLevel() >= LogLevel.ERROR.getLevel())
            logger.error(msg, arg);
    }
}
