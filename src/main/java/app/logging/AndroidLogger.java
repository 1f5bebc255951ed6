/*
 * Implements Logger by passing each debug or info call to android.util.Log and returning its int.
 */
package app.logging;

import android.util.Log;

public class AndroidLogger implements Logger {
    @Override
    public int debug(String tag, String msg) {
        return Log.d(tag, msg);
    }
    @Override
    public int info(String tag, String msg) {
        return Log.i(tag, msg);
    }
}
