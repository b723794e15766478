package com.e.a;

/**
 * Sink where log finally flow into.
 */
public interface LogSink {

    /**
     * 判断一个级别以及指定的标签的日志输出是否可以被打印出来
     *
     * @param priority Such as {@link LogFacade#LEVEL_ERROR}.
     * @param tag      The tag to check.
     * @return <code>true</code> if can be printed to the sink.
     */
    boolean isLoggable(int priority, String tag);

    /**
     * 输出日志信息
     *
     * @param priority 日志级别，比如 {@code Log#DEBUG}.
     * @param tag      日志标签
     * @param message  日志内容
     */
    void println(int priority, String tag, String message);
}
