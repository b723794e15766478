package com.e.a;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends each line as CSV (date,time,level,tag,message) to a log file. The file lies in
 * java.io.tmpdir, which on Android is the app's cache directory.
 */
public class SecondaryLogWriter implements LogWriter {

    private static final String[] LEVELS = {"VERBOSE", "DEBUG", "INFO", "WARN", "ERROR", "ASSERT"};

    private final File file;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd,HH:mm:ss.SSS", Locale.US);

    private SecondaryLogWriter(File file) {
        this.file = file;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public synchronized void log(int priority, String tag, String message) {
        String level = priority >= LogFacade.LEVEL_VERBOSE && priority <= LogFacade.LEVEL_ASSERT
                ? LEVELS[priority - LogFacade.LEVEL_VERBOSE] : String.valueOf(priority);
        try (Writer writer = new FileWriter(file, true)) {
            writer.write(dateFormat.format(new Date()) + "," + level + "," + csv(tag) + "," + csv(message) + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Quotes a field that holds a comma, a quote or a line break.
     */
    private static String csv(String value) {
        if (value == null) {
            return "";
        }
        if (value.contains(",") || value.contains("\"") || value.contains("\n") || value.contains("\r")) {
            return "\"" + value.replace("\"", "\"\"") + "\"";
        }
        return value;
    }

    public static class Builder {

        private Builder() {
        }

        public LogWriter build() {
            return new SecondaryLogWriter(new File(System.getProperty("java.io.tmpdir"), "logs.csv"));
        }
    }
}
