package com.elrorio.util;

import java.io.PrintStream;
import java.util.Date;

/**
 * Writes log lines to a stream, each one optionally preceded by the time and the level.
 */
public class Logger {

    private LogLevel level;
    private final PrintStream stream;
    private boolean showLevel = true;
    private boolean showTime = true;

    public Logger(LogLevel level, PrintStream stream) {
        Assert.notNull(level);
        Assert.notNull(stream);
        this.level = level;
        this.stream = stream;
    }

    public LogLevel getLevel() {
        return level;
    }

    public void setLevel(LogLevel level) {
        Assert.notNull(level);
        this.level = level;
    }

    public PrintStream getStream() {
        return stream;
    }

    public void setShowLevel(boolean showLevel) {
        this.showLevel = showLevel;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    /**
     * Writes <code>message</code> unless the level is {@link LogLevel#OFF}.
     */
    public void log(String message) {
        if (level == LogLevel.OFF) {
            return;
        }
        StringBuilder line = new StringBuilder();
        if (showTime) {
            line.append(new Date()).append(' ');
        }
        if (showLevel) {
            line.append('[').append(level).append("] ");
        }
        stream.println(line.append(message));
    }
}
