package com.e.a;

import android.util.Log;

/**
 * Writes to logcat through android.util.Log, in chunks that logcat does not cut off.
 */
public class PrimaryLogWriter implements LogWriter {

    /**
     * logcat drops what goes beyond about 4000 characters of one entry.
     */
    private static final int CHUNK_SIZE = 4000;

    private PrimaryLogWriter() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public void log(int priority, String tag, String message) {
        int start = 0;
        do {
            Log.println(priority, tag, message.substring(start, Math.min(message.length(), start + CHUNK_SIZE)));
            start += CHUNK_SIZE;
        } while (start < message.length());
    }

    public static class Builder {

        private Builder() {
        }

        public LogWriter build() {
            return new PrimaryLogWriter();
        }
    }
}
