// Stand-in for the update SDK's HTTP client (≈ its UClient): sends a UrlRequest with the set headers
// and builds the response class from the JSON answer.
package unnamed;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

public class RequestExecutor {
    private Map<String, String> headers;

    public RequestExecutor setHeader(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    /**
     * Returns T built from the JSON answer, or from null JSON when the request or the parsing failed;
     * null only when T cannot be built.
     */
    public <T extends JsonResponse> T execute(UrlRequest request, Class<T> responseClass) {
        JSONObject json = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.toGetUrl()).openConnection();
            conn.setRequestMethod(request.getHttpMethod());
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
            reader.close();
            json = new JSONObject(body.toString());
        } catch (Exception e) {
            Log.d("RequestExecutor", "request failed: " + request.toGetUrl(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        try {
            return responseClass.getConstructor(JSONObject.class).newInstance(json);
        } catch (Exception e) {
            return null;
        }
    }
}
