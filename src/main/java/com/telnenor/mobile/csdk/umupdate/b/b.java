/*
 * Tries the same request against each base URL in a.c in order, stopping at the first response
 * whose JSON body is non-null. Otherwise it returns the last response, or null when a.c is empty.
 */
package com.telnenor.mobile.csdk.umupdate.b;

import com.telnenor.mobile.csdk.umupdate.a.j;

import unnamed.RequestExecutor;

public class b extends RequestExecutor{

    // 依次尝试各个地址，直到取得有效响应
    public f a(e request){
        f response = null;
        for(int i=0;i<a.c.length;++i){
            request.setBaseUrl(a.c[i]);
            response = setHeader(j.a()).execute(request,f.class);
            if(response!=null&&response.b!=null){
                break;
            }
        }
        return response;
    }
    
}
