package com.e.a;

public interface Logger {

    Logger withTag(String tag);


    /**
     * priority takes the LogFacade.LEVEL_* values, 2 through 7.
     */
    void log(int priority, String tag, String message, Throwable t);

    void logVerbose(String message, Object... args);

    void logObject(Object object);

    /**
     * LogFacade.logMessage passes a null t here, so implementations must accept null.
     */
    void logThrowable(Throwable t, String message, Object... args);

    void logMessage(String message, Object... args);

    void logDebug(String message, Object... args);

    void logInfo(String message, Object... args);

    void logWarn(String message, Object... args);

    void logError(String message, Object... args);

    void logJson(String json);

    void logXml(String xml);


    void addSink(LogSink sink);

    void reset();
}
