/*
 * Loads every clicked link in the same WebView and returns true, so the URL is never handed to
 * another app.
 */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 文章中的链接在当前WebView中打开
 */
public class ArticleWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
