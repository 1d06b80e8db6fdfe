/*
 * Builds the jsonData query parameter for requests and offers a loose emptiness test for strings,
 * collections and other objects.
 */
package unnamed;

import android.util.Log;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送请求的参数命名为jsonData，包含一个json对象，
 * 该json对象中存放的即是发送的对应数据内容
 */
public class ParamUtils {
    public static String buildJsonQuery(String... params) {
        StringBuilder sb = new StringBuilder();
        sb.append("?jsonData=");

        JSONObject json = new JSONObject();

        // Params must come in key, value pairs, e.g. ("id", "7", "page", "2") gives
        // {"id":"7","page":"2"}, which is then appended after "?jsonData=" as the CodecUtil.encode
        // result.
        for (int i = 0; i < params.length; i = i + 2) {
            try {
                json.put(params[i], params[i + 1]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        sb.append(CodecUtil.encode(json.toString()));

        Log.d("jsonData", json.toString());
        Log.d("jsonData", sb.toString());
        return sb.toString();
    }

    public static boolean isEmpty(Object object) {
        boolean rtn = true;

        if (object != null) {
            boolean emptyFlag = false;
            if (object instanceof String) {
                // A string is empty when blank or, once trimmed, the word "null", e.g. " null "
                // gives true; other objects count as empty when their trimmed toString is empty.
                emptyFlag = object.toString().trim().length() == 0 || object.toString().trim().equals("null");
            } else if (object instanceof Collection) {
                emptyFlag = ((Collection) object).size() == 0;
            } else if (object.toString().trim().length() < 1) {
                emptyFlag = true;
            }
            rtn = emptyFlag;
        }

        return rtn;
    }
}
