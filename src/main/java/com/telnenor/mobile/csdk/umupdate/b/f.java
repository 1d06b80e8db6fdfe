/*
 * Wraps a JSON response, keeping the raw object in b and reading its integer "status" into a. A
 * null object, or a missing or non-integer status, is logged through g.d and leaves a at 0.
 */
package com.telnenor.mobile.csdk.umupdate.b;

import com.telnenor.mobile.csdk.umupdate.a.g;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonResponse;

public class f extends JsonResponse{
    public int a;
    public JSONObject b;
    public f(JSONObject json) {
        super(json);
        this.b = json;
        a(json);
    }

    private void a(JSONObject json){
        if(json==null){
            g.d("failed requesting");
        }else{
            try {
                a = json.getInt("status");
            } catch (JSONException e) {
                g.d("Parse json error",e);
            }
        }
    }
}
