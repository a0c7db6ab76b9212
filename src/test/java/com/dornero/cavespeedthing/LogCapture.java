/*
 * Captures, as formatted strings, every message that reaches the root logger while a Runnable
 * runs, by attaching a temporary log4j appender and detaching it afterwards. count then tallies
 * the captured lines that contain a given substring.
 */
package com.dornero.cavespeedthing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;

/** Collects the messages logged while a piece of code runs. */
public final class LogCapture {
    private LogCapture() {}

    public static List<String> during(Runnable action) {
        // Synchronized because messages may be logged from pool threads while the action runs.
        List<String> lines = Collections.synchronizedList(new ArrayList<>());
        AbstractAppender appender = new AbstractAppender("capture", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                lines.add(event.getMessage().getFormattedMessage());
            }
        };
        appender.start();
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        // The appender is added to the configuration's root logger, so updateLoggers must follow
        // before loggers use it.
        context.getConfiguration().getRootLogger().addAppender(appender, null, null);
        context.updateLoggers();
        try {
            action.run();
        } finally {
            // Removing it in finally stops the appender from collecting later tests' messages even
            // if the action throws.
            context.getConfiguration().getRootLogger().removeAppender("capture");
            context.updateLoggers();
        }
        return lines;
    }

    public static long count(List<String> lines, String part) {
        return lines.stream().filter(line -> line.contains(part)).count();
    }
}
