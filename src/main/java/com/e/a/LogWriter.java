package com.e.a;

/**
 * Writes one formatted log line to its destination (logcat, a file...).
 */
public interface LogWriter {

    /**
     * @param priority Such as {@link LogFacade#LEVEL_ERROR}.
     * @param tag      日志标签
     * @param message  日志内容
     */
    void log(int priority, String tag, String message);
}
