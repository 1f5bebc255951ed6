/*
 * Keeps one static AndroidLogger and hands it out through getLogger.
 */
package app.logging;

public final class LoggerHolder {
    private static Logger logger = new AndroidLogger();

    public static Logger getLogger() {
        return logger;
    }
}
