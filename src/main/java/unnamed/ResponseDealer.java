/*
 * Turns a raw server response into the text of its Data field and reports the result code.
 * dealResponse unwraps an outer object's json field, strips a leading quote, decodes with
 * CodecUtil.decode, maps the text to Result and replaces its data with the raw Data JSON. The code
 * then goes to the caller's ErrorHandler and, unless that returns true, to the shared
 * ToastErrorHandler. Calls are synchronized on the class, so responses are processed one at a
 * time.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.fenbevex.model.Result;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class ResponseDealer {
    private static ToastErrorHandler defaultErrorHandler = new ToastErrorHandler();
    private static String logTag = "ResponseDealer";
    private static String quote = "\"";


    public static String dealResponse(Context context, String responseStr) {
        // With no handler, every code goes to the default toast handler.
        return dealResponse(context, responseStr, null);
    }

    public synchronized static String dealResponse(Context context, String responseStr, ErrorHandler errorHandler) {
        String result = "";

        // Null, or input of two characters or fewer such as "{}", returns "" and reaches no error
        // handler.
        if (responseStr != null && responseStr.length() > 2) {
            Log.d(logTag, responseStr);
            //Response返回的数据在json字段下时所作的解析
            if (responseStr.startsWith("{") && responseStr.endsWith("}")) {
                // If parsing fails, the string is kept unchanged and processing continues. A missing
                // json field leaves an empty string, which ends as DecryptFail.
                try {
                    JsonNode node = JsonMapper.getMapper().readTree(responseStr);
                    responseStr = node.path("json").toString();
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            //去掉开头的引号
            if (responseStr.startsWith(quote) && responseStr.endsWith(quote)) {
                responseStr = responseStr.substring(1, responseStr.length());
            }

            responseStr = CodecUtil.decode(responseStr);
            Log.d(logTag, responseStr);

            ObjectMapper mapper = JsonMapper.getMapper();
            Result resultObject = null;

            try {
                resultObject = mapper.readValue(responseStr, Result.class);

                JsonNode node = mapper.readTree(responseStr);
                JsonNode dataNode = node.getPath("Data");
                String dataStr = dataNode.toString();
                // A string Data node prints with its quotes, which are cut off, e.g. "abc" in
                // quotes becomes abc; objects and numbers stay as JSON text.
                if (dataStr != null && dataStr.length() > 2 && dataStr.startsWith(quote) && dataStr.endsWith(quote)) {
                    dataStr = dataStr.subSequence(1, dataStr.length() - 1).toString();
                }
                resultObject.setData(dataStr);
                result = resultObject.getData().toString();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs even when parsing failed: a failed mapping leaves resultObject null and
                // reports DecryptFail, while if mapping worked but a later step threw, the mapped
                // Result's code is still used.
                String currentErrorCode = resultObject == null ? "DecryptFail" : resultObject.getRetCode();

                if (errorHandler == null || !errorHandler.handleError(currentErrorCode, context)) {
                    defaultErrorHandler.handleError(currentErrorCode, context);
                }
            }
        }

        return result;
    }
}
