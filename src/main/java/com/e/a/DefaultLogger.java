package com.e.a;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * The Logger that LogFacade holds: formats each call and hands the line to every sink whose
 * isLoggable allows its priority and tag.
 */
public class DefaultLogger implements Logger {

    private static final String DEFAULT_TAG = "LogFacade";

    private final List<LogSink> sinks = new CopyOnWriteArrayList<>();

    /**
     * Set by withTag for the next call of this thread only.
     */
    private final ThreadLocal<String> oneShotTag = new ThreadLocal<>();

    public DefaultLogger() {
    }

    @Override
    public Logger withTag(String tag) {
        oneShotTag.set(tag);
        return this;
    }

    @Override
    public void log(int priority, String tag, String message, Throwable t) {
        if (message == null) {
            message = "";
        }
        if (t != null) {
            StringWriter trace = new StringWriter();
            t.printStackTrace(new PrintWriter(trace));
            message = message.isEmpty() ? trace.toString() : message + "\n" + trace;
        }
        for (LogSink sink : sinks) {
            if (sink.isLoggable(priority, tag)) {
                sink.println(priority, tag, message);
            }
        }
    }

    @Override
    public void logVerbose(String message, Object... args) {
        logAt(LogFacade.LEVEL_VERBOSE, null, message, args);
    }

    @Override
    public void logObject(Object object) {
        String text;
        if (object == null) {
            text = "null";
        } else if (object.getClass().isArray()) {
            String wrapped = Arrays.deepToString(new Object[]{object});
            text = wrapped.substring(1, wrapped.length() - 1);
        } else {
            text = object.toString();
        }
        logAt(LogFacade.LEVEL_DEBUG, null, text);
    }

    @Override
    public void logThrowable(Throwable t, String message, Object... args) {
        logAt(LogFacade.LEVEL_ERROR, t, message, args);
    }

    /**
     * Logs at ASSERT, the one level that has no method of its own.
     */
    @Override
    public void logMessage(String message, Object... args) {
        logAt(LogFacade.LEVEL_ASSERT, null, message, args);
    }

    @Override
    public void logDebug(String message, Object... args) {
        logAt(LogFacade.LEVEL_DEBUG, null, message, args);
    }

    @Override
    public void logInfo(String message, Object... args) {
        logAt(LogFacade.LEVEL_INFO, null, message, args);
    }

    @Override
    public void logWarn(String message, Object... args) {
        logAt(LogFacade.LEVEL_WARN, null, message, args);
    }

    @Override
    public void logError(String message, Object... args) {
        logAt(LogFacade.LEVEL_ERROR, null, message, args);
    }

    @Override
    public void logJson(String json) {
        String trimmed = json == null ? "" : json.trim();
        try {
            if (trimmed.startsWith("{")) {
                logAt(LogFacade.LEVEL_DEBUG, null, new JSONObject(trimmed).toString(2));
            } else if (trimmed.startsWith("[")) {
                logAt(LogFacade.LEVEL_DEBUG, null, new JSONArray(trimmed).toString(2));
            } else {
                logAt(LogFacade.LEVEL_ERROR, null, "Invalid Json: " + json);
            }
        } catch (JSONException e) {
            logAt(LogFacade.LEVEL_ERROR, null, "Invalid Json: " + json);
        }
    }

    @Override
    public void logXml(String xml) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            StringWriter out = new StringWriter();
            transformer.transform(new StreamSource(new StringReader(xml == null ? "" : xml)), new StreamResult(out));
            logAt(LogFacade.LEVEL_DEBUG, null, out.toString());
        } catch (TransformerException e) {
            logAt(LogFacade.LEVEL_ERROR, null, "Invalid Xml: " + xml);
        }
    }

    @Override
    public void addSink(LogSink sink) {
        sinks.add(sink);
    }

    @Override
    public void reset() {
        sinks.clear();
    }

    /**
     * Formats the message with its arguments (when there are any) and logs it under the one-shot
     * tag, or the default tag when withTag was not called.
     */
    private void logAt(int priority, Throwable t, String message, Object... args) {
        String tag = oneShotTag.get();
        oneShotTag.remove();
        if (message != null && args != null && args.length > 0) {
            message = String.format(message, args);
        }
        log(priority, tag != null ? tag : DEFAULT_TAG, message, t);
    }
}
