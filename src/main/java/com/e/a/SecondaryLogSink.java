package com.e.a;

/**
 * Forwards every line unchanged to the LogWriter. By default that writer is built by
 * SecondaryLogWriter's builder.
 */
public class SecondaryLogSink implements LogSink {

    private final LogWriter logger;

    public SecondaryLogSink() {
        logger = SecondaryLogWriter.newBuilder().build();
    }

    /**
     * Creates logger with specific delegate.
     *
     * @param logger 用以实际输出日志
     */
    public SecondaryLogSink(LogWriter logger) {
        this.logger = logger;
    }

    @Override
    public boolean isLoggable(int priority, String tag) {
        // This class filters nothing. Subclasses override this to filter.
        return true;
    }

    @Override
    public void println(int priority, String tag, String message) {
        logger.log(priority, tag, message);
    }
}
