// Stand-in for the update SDK's response base class (≈ its UResponse): built from the answer's JSON,
// which is null when the request failed. Subclasses read what they need from it.
package unnamed;

import org.json.JSONObject;

public class JsonResponse {

    public JsonResponse(JSONObject json) {
    }
}
