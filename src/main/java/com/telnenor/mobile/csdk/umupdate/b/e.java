/*
 * GET request carrying a parameter map. toGetUrl builds the URL from the current baseUrl and the
 * map through j.a, so setBaseUrl can retarget it between attempts. It starts with an empty base
 * URL and sends no JSON body.
 */
package com.telnenor.mobile.csdk.umupdate.b;

import com.telnenor.mobile.csdk.umupdate.a.j;

import java.util.Map;

import org.json.JSONObject;

import unnamed.UrlRequest;

public class e extends UrlRequest {
    private Map<String,Object> a;
    public e(Map<String,Object> params) {
        super("");
        this.a = params;
    }

    @Override
    public JSONObject toJson() {
        return null;
    }

    @Override
    public String getHttpMethod() {
        return GET;
    }

    @Override
    public String toGetUrl() {
        return j.a(baseUrl, a).toString();
    }

    @Override
    public void setBaseUrl(String baseUrl){
        this.baseUrl = baseUrl;
    }
}
