/*
 * Shows one article's body in a WebView, without title, writer or date. Each constructor stores
 * the article in the fragment arguments, and onCreateView always reads it back from there, so it
 * is found both after direct construction and after the system recreates the fragment empty. An
 * article of type "Link" is loaded as a URL. Any other type has its content decoded by CodecUtil,
 * prefixed with an image style rule and loaded as HTML.
 */
package com.fenbevex.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dorrolor.www.R;
import com.fenbevex.model.Article;
import com.fenbevex.ui.activity.BaseFragment;
import com.fenbevex.ui.activity.BaseFragmentActivity;
import com.fenbevex.ui.widget.HtmlTextView;

import unnamed.ArticleWebViewClient;
import unnamed.CodecUtil;

/**
 * 不显示标题的文章详情
 *
 */
@SuppressLint("ValidFragment")
public class BaseArticleDetailsFragment extends BaseFragment {
    private Boolean showWriter = true;
    private Boolean showDate = true;
    private Article article;
    private WebView webView;
    private HtmlTextView htmlText;

    /**
     * Used when the system recreates the fragment. The article comes back from the arguments.
     */
    public BaseArticleDetailsFragment() {
        super();
    }

    /**
     * Hands the host activity to BaseFragment; otherwise the same as the constructor below.
     */
    public BaseArticleDetailsFragment(BaseFragmentActivity activity, Article article, Boolean showWriter, Boolean showDate) {
        super(activity);
        this.article = article;
        this.showWriter = showWriter;
        this.showDate = showDate;
        // Arguments are set here because recreation goes through the no-argument constructor, and
        // onCreateView reads only the arguments.
        setArguments(new Bundle());
        getArguments().putSerializable("article", article);
    }

    public BaseArticleDetailsFragment(Article article, Boolean showWriter, Boolean showDate) {
        this.article = article;
        this.showWriter = showWriter;
        this.showDate = showDate;
        setArguments(new Bundle());
        getArguments().putSerializable("article", article);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_article_details, container, false);
        article = (Article) getArguments().getSerializable("article");
        webView = (WebView) contentView.findViewById(R.id.wv_cotent);
        // Only the exact type "Link" is treated as a web address; every other type is treated as
        // encoded HTML.
        if (article.getArticletype().equals("Link")) {
            webView.loadUrl(article.getArticlecontent());
        } else {
            webView.setWebViewClient(new ArticleWebViewClient());
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            Log.d("html", CodecUtil.decode(article.getArticlecontent()));
            // The style keeps images inline with automatic height and at most 100% width, so they
            // fit the single-column layout.
            String data = "<style>img{display: inline;height: auto;max-width: 100%;}</style>" + CodecUtil.decode(article.getArticlecontent());
            // The base URL is null, and "about:blank" is used as the history URL.
            webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", "about:blank");
        }
        return contentView;
    }
}
