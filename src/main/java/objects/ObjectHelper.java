/*
 * Offers a static null guard that throws NullPointerException with the caller's message and
 * otherwise returns the argument unchanged, so it can wrap an expression inline.
 */
package objects;

/**
 * Null checks with a message.
 */
public final class ObjectHelper {

    private ObjectHelper() {
    }

    /**
     * @param object  the object to check
     * @param message the message of the NullPointerException
     * @param <T>     the object type
     * @return object, when not null
     */
    public static <T> T requireNonNull(T object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
        return object;
    }
}
