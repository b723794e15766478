package com.e.a;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class LogFacadeTest {

    /** Records what reaches it; lets through priorities from minPriority on. */
    private static class RecordingSink implements LogSink {
        final int minPriority;
        final List<String> lines = new ArrayList<>();

        RecordingSink(int minPriority) {
            this.minPriority = minPriority;
        }

        @Override
        public boolean isLoggable(int priority, String tag) {
            return priority >= minPriority;
        }

        @Override
        public void println(int priority, String tag, String message) {
            lines.add(priority + " " + tag + " " + message);
        }
    }

    @After
    public void tearDown() {
        LogFacade.reset();
    }

    @Test
    public void lineReachesOnlyTheSinksThatAllowIt() {
        RecordingSink all = new RecordingSink(LogFacade.LEVEL_VERBOSE);
        RecordingSink errors = new RecordingSink(LogFacade.LEVEL_ERROR);
        LogFacade.reset();
        LogFacade.addSink(all);
        LogFacade.addSink(errors);

        LogFacade.withTag("net").logDebug("code %d", 200);
        LogFacade.logMessage("failed");

        assertEquals("[3 net code 200, 6 LogFacade failed]", all.lines.toString());
        assertEquals("[6 LogFacade failed]", errors.lines.toString());
    }
}
