/*
 * Async client whose sendAsync override simply passes the request and callback to the parent.
 */
package com.telnenor.mobile.csdk.umupdate.b;

import unnamed.AsyncRequestClient;
import unnamed.ClientRequest;

public class c extends AsyncRequestClient{

    @Override
    public void sendAsync(ClientRequest request, Callback callback) {
        super.sendAsync(request, callback);
    }

}
