/*
 * Wraps android.util.Log with tags prefixed "AdBidder/" and one threshold level shared by every
 * Logger instance. Messages are joined with spaces and printed only when their priority reaches
 * the threshold. A level of 0 silences all output. Console messages get a priority from their
 * console level or from keywords in the first message.
 */
package com.solberen.bidder;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.ConsoleMessage;

/**
 * Provides tag-based system logging.
 */
class Logger {

    /**
     * Static, so setLevel changes filtering for all loggers at once.
     */
    private static int level = Log.DEBUG;
    private final String tag;

    Logger(String tag) {
        this.tag = "AdBidder/" + tag;
    }

    private int toPriority(ConsoleMessage.MessageLevel level, String data) {
        int priority = Log.INFO;

        // Checks run in order and the first match wins, so a text containing "info" is logged at
        // INFO even when the console level is ERROR. Anything unmatched stays INFO.
        if (level == ConsoleMessage.MessageLevel.DEBUG || data.contains("debug")) {
            priority = Log.DEBUG;
        } else if (level == ConsoleMessage.MessageLevel.LOG || data.contains("info")) {
            priority = Log.INFO;
        } else if (level == ConsoleMessage.MessageLevel.ERROR || data.contains("error")) {
            priority = Log.ERROR;
        } else if (level == ConsoleMessage.MessageLevel.WARNING || data.contains("warn")) {
            priority = Log.WARN;
        }

        return priority;
    }

    /**
     * Names the current shared level; any value outside DEBUG, INFO, WARN and ERROR, such as 0,
     * yields "log".
     */
    static String getLevelName() {
        String levelName;

        switch (level) {
            case Log.DEBUG:
                levelName = "debug";
                break;
            case Log.INFO:
                levelName = "info";
                break;
            case Log.WARN:
                levelName = "warn";
                break;
            case Log.ERROR:
                levelName = "error";
                break;
            default:
                levelName = "log";
                break;
        }

        return levelName;
    }

    static void setLevel(int newLevel) {
        level = newLevel;
    }

    private void printLog(int priority, String... messages) {
        try {
            if (messages != null && messages.length >= 1) {
                String all = TextUtils.join(" ", messages);
                // Example: with level DEBUG (3), a WARN (5) message prints and a VERBOSE (2) one
                // does not. Exceptions while joining or printing are swallowed.
                boolean doPrint = level != 0 && priority >= level;
                if (doPrint) {
                    Log.println(priority, tag, all);
                }
            }
        } catch (Exception e) {
            // pass
        }
    }

    void logConsole(ConsoleMessage message, String... messages) {
        // Nothing is logged without a console message or at least one text; the first text also
        // feeds the keyword check in toPriority.
        if (message != null && messages != null && messages.length >= 1) {
            int priority = toPriority(message.messageLevel(), messages[0]);
            printLog(priority, messages);
        }
    }

    void logInfo(String... messages) {
        printLog(Log.INFO, messages);
    }

    void logError(String... messages) {
        printLog(Log.ERROR, messages);
    }

    void logWarn(String... messages) {
        printLog(Log.WARN, messages);
    }

    public void logDebug(String... messages) {
        printLog(Log.DEBUG, messages);
    }
}
