/*
 * Turns a string map into JSON object text; serialize simply delegates to toJson.
 */
package unnamed;

import java.util.Map;

import org.json.JSONObject;

/**
 * 把请求参数转成json对象文本
 */
public class JsonSerializer {

    public String toJson(Map<String, String> params) {
        // null值写成json的null
        return new JSONObject(params).toString();
    }

    public String serialize(Map<String, String> params) {
        return toJson(params);
    }
}
