/*
 * Static helpers for validating phone numbers, formatting time, hashing, looking up resources by
 * name, checking JSON and normalizing full-width or bracketed text; each method stands alone and
 * they share no state.
 */
package unnamed;

import android.util.Log;

import com.dorrolor.www.R;

import java.io.IOException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonProcessingException;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {

    public static boolean isValidPhone(String cellphone) {
        // matches() needs the whole string to fit one branch, and every branch totals 11 digits,
        // e.g. "13812345678" is 13 plus nine digits; a leading + or country code fails.
        Pattern pattern = Pattern.compile("13\\d{9}|14[57]\\d{8}|15[012356789]\\d{8}|18[01256789]\\d{8}|17[0678]\\d{8}");
        Matcher matcher = pattern.matcher(cellphone);
        return matcher.matches();
    }

    public static String getCurrentTime() {
        Date now = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return dateFormat.format(now);
    }

    public static byte[] sha1(String content) {
        byte[] digestResult = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // getBytes uses the platform default charset; the digest is 20 bytes, or null when
            // SHA-1 is unavailable.
            digestResult = digest.digest(content.getBytes());
            return digestResult;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digestResult;
    }

    public static int getStringResId(String fieldName) {
        int resId;
        try {
            // Reads the generated static constant by exact field name; any failure, such as no
            // such field, falls back to R.string.unknown instead of throwing.
            Field field = R.string.class.getField(fieldName);
            resId = field.getInt(null);
        } catch (Exception e) {
            resId = R.string.unknown;
            Log.e("Utils", e.toString());
        }
        return resId;
    }

    public static int getColorResId(String fieldName) {
        int resId;
        try {
            Field field = R.color.class.getField(fieldName);
            resId = field.getInt(null);
        } catch (Exception e) {
            resId = R.color.black;
            Log.e("Utils", e.toString());
        }
        return resId;
    }

    public static boolean isValidJson(String json) {
        boolean isValidJson = false;
        // Only text that parses as a JSON object counts, so array text such as "[1]", blanks and
        // the literal "null" all give false.
        if (json != null && !json.equals("") && !json.trim().equals("") && !json.equals("null")) {
            try {
                new JSONObject(json);
                isValidJson = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isValidJson;
    }

    public static String getJsonField(String jsonStr, String fieldName) throws JsonProcessingException, IOException {
        JsonNode node = JsonMapper.getMapper().readTree(jsonStr);
        // get returns null for an absent field, which throws here; a text value keeps its JSON
        // quotes, e.g. {"a":"x"} gives "\"x\"".
        return node.get(fieldName).toString();
    }

    public static String toHalfWidth(String str) {
        char[] c = str.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            // Full-width forms 65281 to 65374 shift down by 65248, e.g. 'Ａ' 65313 becomes 65 'A'.
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }


    public static String normalizePunctuation(String str) {
        // None of these characters is special in a regular expression, so each replaceAll is a
        // plain replacement; 『 and 』 are then dropped and outer whitespace trimmed.
        String result = str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!").replaceAll("：", ":");
        Matcher m = Pattern.compile("[『』]").matcher(result);
        result = m.replaceAll("");
        return result.trim();
    }

}
