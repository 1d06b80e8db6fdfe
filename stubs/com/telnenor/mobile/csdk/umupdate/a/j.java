// Stand-in for a missing helper of the update SDK (com.telnenor.mobile.csdk.umupdate): the request
// headers and the GET address of the update check.
package com.telnenor.mobile.csdk.umupdate.a;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class j {

    // 请求头
    public static Map<String, String> a() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        return headers;
    }

    // 地址: baseUrl?k1=v1&k2=v2 (参数值经 URL 编码)
    public static StringBuilder a(String baseUrl, Map<String, Object> params) {
        StringBuilder sb = new StringBuilder(baseUrl).append('?');
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (sb.charAt(sb.length() - 1) != '?') {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb;
    }
}
