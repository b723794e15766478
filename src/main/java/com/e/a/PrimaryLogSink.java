package com.e.a;

/**
 * Forwards every line unchanged to the LogWriter. By default that writer is built by
 * PrimaryLogWriter's builder.
 */
public class PrimaryLogSink implements LogSink {

    private final LogWriter logger;

    public PrimaryLogSink() {
        logger = PrimaryLogWriter.newBuilder().build();
    }

    /**
     * Creates logger with specific delegate.
     *
     * @param logger 用以实际输出日志
     */
    public PrimaryLogSink(LogWriter logger) {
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
