// Stand-in for the update SDK's address list (com.telnenor.mobile.csdk.umupdate): the base URLs of the
// update check, from the system property "update.urls" (comma-separated), read when this class loads.
// Unset, it is the update service on this machine.
package com.telnenor.mobile.csdk.umupdate.b;

public class a {
    public static String[] c = System.getProperty("update.urls", "http://127.0.0.1:8088/appserver/update").split(",");
}
