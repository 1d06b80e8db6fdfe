/*
 * Reports every code as handled, so ResponseDealer never falls back to its toast handler.
 */
package unnamed;

import android.content.Context;

public class SilentErrorHandler implements ErrorHandler {

    @Override
    public boolean handleError(String errorCode, Context context) {
        return true;
    }

}
