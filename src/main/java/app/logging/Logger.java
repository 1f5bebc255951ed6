/*
 * Contract for debug and info logging by tag and message, returning an int.
 */
package app.logging;

public interface Logger {
    int debug(String tag, String msg);
    int info(String tag, String msg);
}
