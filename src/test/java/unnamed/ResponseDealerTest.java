/*
 * Pins down the wire format the app shares with its server. CodecUtil turns text into lowercase
 * hex and back, and ParamUtils packs key/value pairs into an encoded jsonData query.
 * ResponseDealer unwraps a hex-encoded envelope of retCode and Data. It offers every code to an
 * ErrorHandler, and shows a toast only when that handler declines. CommonUtils' phone and JSON
 * helpers are checked against fixed inputs.
 */
package unnamed;

import static org.junit.Assert.*;

import android.content.Context;

import com.dorrolor.www.R;
import com.fenbevex.ServerTestBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The wire format (CodecUtil, ParamUtils, ResponseDealer) and CommonUtils' checks. */
public class ResponseDealerTest extends ServerTestBase {

    @Test
    public void codecAndJsonQuery() throws Exception {
        // Each byte becomes two lowercase hex digits: "ab" gives "6162".
        assertEquals("6162", CodecUtil.encode("ab"));
        String text = "{\"name\":\"张明华 & 刘芳?\"}";
        assertTrue(CodecUtil.encode(text).matches("[0-9a-f]+"));
        assertEquals(text, CodecUtil.decode(CodecUtil.encode(text)));
        // A trailing quote is ignored, yet an odd number of hex digits or a non-hex digit throws
        // NumberFormatException.
        assertEquals("ab", CodecUtil.decode("6162\""));
        assertThrows(NumberFormatException.class, () -> CodecUtil.decode("616"));
        assertThrows(NumberFormatException.class, () -> CodecUtil.decode("6g"));
        // Arguments alternate key, value. A repeated key keeps its last value, so id ends as "6".
        // The result is "?jsonData=" followed by the encoded JSON.
        String query = ParamUtils.buildJsonQuery("id", "5", "n", "a", "id", "6");
        JSONObject json = new JSONObject(CodecUtil.decode(query.substring("?jsonData=".length())));
        assertEquals("{\"id\":\"6\",\"n\":\"a\"}", json.toString());
        // A key without its value throws rather than being skipped.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> ParamUtils.buildJsonQuery("id"));
        // Null, blank text, "null" with spaces, an empty collection and a blank CharSequence all
        // count as empty, while 0 does not.
        for (Object empty : new Object[]{null, " ", " null ", new ArrayList<String>(), new StringBuilder(" ")}) {
            assertTrue(String.valueOf(empty), ParamUtils.isEmpty(empty));
        }
        for (Object full : new Object[]{"x", Arrays.asList("x"), 0}) {
            assertFalse(String.valueOf(full), ParamUtils.isEmpty(full));
        }
    }

    /** Data comes back as text; the caller's handler sees the code first, the toast follows only when it declines. */
    @Test
    public void dealerUnwrapsDataAndRoutesCodes() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> codes = new ArrayList<String>();
        // codes.add returns true here, so this handler records each code and returns false,
        // declining it.
        ErrorHandler declining = (code, c) -> !codes.add(code);
        // The handler is asked even for 200, which it records, and declining it still returns the
        // data.
        assertEquals("{\"a\":\"x\"}", ResponseDealer.dealResponse(context, wrap("200", "{\"a\":\"x\"}"), declining));
        // A string Data comes back without its quotes.
        assertEquals("abc", ResponseDealer.dealResponse(context, wrap("200", "\"abc\"")));
        // Neither a silent handler nor code 407 with no handler shows a toast.
        ResponseDealer.dealResponse(context, wrap("404", "{}"), new SilentErrorHandler());
        ResponseDealer.dealResponse(context, wrap("407", "{}"));
        assertEquals(0, ShadowToast.shownToastCount());
        // A declined 400 falls through to the default toast.
        ResponseDealer.dealResponse(context, wrap("400", "{}"), declining);
        assertEquals("请求失败！", ShadowToast.getTextOfLatestToast());
        // A handler that returns true takes the code, so 404 is recorded and no second toast
        // appears.
        ResponseDealer.dealResponse(context, wrap("404", "{}"), (code, c) -> codes.add(code));
        // undecodable text: DecryptFail and ""; too short: nothing at all
        assertEquals("", ResponseDealer.dealResponse(context, "{\"json\":\"" + CodecUtil.encode("<html>") + "\"}", declining));
        assertEquals("", ResponseDealer.dealResponse(context, "{}", declining));
        assertEquals("", ResponseDealer.dealResponse(context, "{\"retCode\":\"200\"}", declining));
        // The two DecryptFail entries come from the <html> text and from {}. The bare retCode body
        // reports nothing.
        assertEquals(Arrays.asList("200", "400", "404", "DecryptFail", "DecryptFail"), codes);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void commonUtilsChecks() throws Exception {
        // Eleven digits starting with 1 and an accepted prefix pass. A 154 prefix, 10 or 12 digits
        // and a +86 prefix all fail.
        for (String phone : new String[]{"13800000001", "14512345678", "17012345678"}) {
            assertTrue(phone, CommonUtils.isValidPhone(phone));
        }
        for (String phone : new String[]{"1380000000", "138000000012", "+8613800000001", "15412345678"}) {
            assertFalse(phone, CommonUtils.isValidPhone(phone));
        }
        assertTrue(CommonUtils.isValidJson("{\"a\":1}"));
        // Only a JSON object passes: null, blank, the literal null, an array and cut-off text all
        // fail.
        for (String json : new String[]{null, " ", "null", "[1]", "{\"a\":"}) {
            assertFalse(json, CommonUtils.isValidJson(json));
        }
        // The field comes back as raw JSON text, with quotes kept for strings and objects returned
        // whole.
        assertEquals("\"x\"", CommonUtils.getJsonField("{\"a\":\"x\",\"b\":{\"c\":1}}", "a"));
        assertEquals("{\"c\":1}", CommonUtils.getJsonField("{\"a\":\"x\",\"b\":{\"c\":1}}", "b"));
        assertEquals(R.string.unknown, CommonUtils.getStringResId("none"));
    }

    private static String wrap(String code, String data) {
        // Builds the envelope the dealer reads: a json field holding the hex of {retCode, Data}.
        return "{\"json\":\"" + CodecUtil.encode("{\"retCode\":\"" + code + "\",\"Data\":" + data + "}") + "\"}";
    }
}
