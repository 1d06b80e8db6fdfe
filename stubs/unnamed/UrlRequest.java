// Stand-in for the update SDK's request base class (≈ its URequest): a request with a base URL.
package unnamed;

import org.json.JSONObject;

public abstract class UrlRequest {
    public static final String GET = "GET";

    protected String baseUrl;

    public UrlRequest(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public abstract JSONObject toJson();

    public String getHttpMethod() {
        return GET;
    }

    public String toGetUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
