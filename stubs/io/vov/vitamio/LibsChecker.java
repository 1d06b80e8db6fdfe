// Stand-in for the video library's io.vov.vitamio.LibsChecker (its native-library check). There are
// no native libraries to unpack here, so the check always passes.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

    public static boolean checkVitamioLibs(Activity ctx) {
        return true;
    }
}
