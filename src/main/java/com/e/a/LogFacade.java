package com.e.a;

public final class LogFacade {

    private LogFacade() {}

    /**
     * Every static method delegates to whatever instance is held here at the moment of the call.
     */
    private static Logger logger = new DefaultLogger();  // default that can be overwritten

    /**
     * Sinks added before a swap stay on the old logger, so call this before addSink. Passing null
     * makes every later call throw NullPointerException.
     */
    public static void setLogger(Logger logger) {
        LogFacade.logger = logger;
    }

    /**
     * These are the same numbers as android.util.Log's priorities, from VERBOSE = 2 to ASSERT = 7.
     */
    public static final int LEVEL_VERBOSE = 2;
    public static final int LEVEL_DEBUG = 3;
    public static final int LEVEL_INFO = 4;
    public static final int LEVEL_WARN = 5;
    public static final int LEVEL_ERROR = 6;
    public static final int LEVEL_ASSERT = 7;


    public static void addSink(LogSink sink) {
        logger.addSink(sink);
    }

    public static void reset() {
        logger.reset();
    }


    public static Logger withTag(String tag) {
        return logger.withTag(tag);
    }

    public static void log(int priority, String tag, String message, Throwable t) {
        logger.log(priority, tag, message, t);
    }

    public static void logVerbose(String message, Object... args) {
        logger.logVerbose(message, args);
    }

    public static void logObject(Object object) {
        logger.logObject(object);
    }

    /**
     * This goes to logThrowable with a null Throwable, not to Logger.logMessage.
     */
    public static void logMessage(String message, Object... args) {
        logger.logThrowable(null, message, args);
    }

    public static void logThrowable(Throwable t, String message, Object... args) {
        logger.logThrowable(t, message, args);
    }

    public static void logDebug(String message, Object... args) {
        logger.logDebug(message, args);
    }

    public static void logInfo(String message, Object... args) {
        logger.logInfo(message, args);
    }

    public static void logWarn(String message, Object... args) {
        logger.logWarn(message, args);
    }

    public static void logError(String message, Object... args) {
        logger.logError(message, args);
    }

    public static void logJson(String json) {
        logger.logJson(json);
    }

    public static void logXml(String xml) {
        logger.logXml(xml);
    }

}
