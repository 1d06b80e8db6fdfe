/*
 * Passes each Volley string response to onStringResponse, an empty method for subclasses to
 * override.
 */
package unnamed;

import com.android.volley.Response;

public class StringResponseListener implements Response.Listener<String> {

    @Override
    public void onResponse(String s) {
        onStringResponse(s);
    }

    public void onStringResponse(String responseStr) {

    }
}
