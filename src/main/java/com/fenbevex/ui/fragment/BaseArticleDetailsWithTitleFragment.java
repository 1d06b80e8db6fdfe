/*
 * Shows one article with its title, an optional writer line, an optional date line and the body in
 * a WebView. Unlike the untitled variant, both constructors put the showWriter and showDate flags
 * into the arguments as well as the article. onCreateView reads all three back from there, so the
 * flags survive recreation. The body loads the same way: a "Link" article as a URL, and any other
 * type as CodecUtil-decoded HTML with an image style prefix.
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
import android.widget.TextView;

import com.dorrolor.www.R;
import com.fenbevex.model.Article;
import com.fenbevex.ui.activity.BaseFragment;
import com.fenbevex.ui.activity.BaseFragmentActivity;
import com.fenbevex.ui.widget.HtmlTextView;

import unnamed.ArticleWebViewClient;
import unnamed.CodecUtil;

@SuppressLint("ValidFragment")
public class BaseArticleDetailsWithTitleFragment extends BaseFragment {
    private TextView titleView;

    private TextView writerView;
    private TextView dateView;
    private Boolean showWriter = true;
    private Boolean showDate = true;
    private Article article;
    private WebView webView;
    private HtmlTextView htmlText;

    /**
     * Used when the system recreates the fragment; every value comes back from the arguments, so
     * one of the other constructors must have stored them first.
     */
    public BaseArticleDetailsWithTitleFragment() {
        super();
    }

    /**
     * Hands the host activity to BaseFragment; otherwise the same as the constructor below.
     */
    public BaseArticleDetailsWithTitleFragment(BaseFragmentActivity activity, Article article, Boolean showWriter, Boolean showDate) {
        super(activity);
        this.article = article;
        this.showWriter = showWriter;
        this.showDate = showDate;
        setArguments(new Bundle());
        getArguments().putSerializable("article", article);
        // The flags are stored as Serializable Booleans, which onCreateView casts back.
        getArguments().putSerializable("showWriter", showWriter);
        getArguments().putSerializable("showDate", showDate);
    }

    public BaseArticleDetailsWithTitleFragment(Article article, Boolean showWriter, Boolean showDate) {
        this.article = article;
        this.showWriter = showWriter;
        this.showDate = showDate;
        setArguments(new Bundle());
        getArguments().putSerializable("article", article);
        getArguments().putSerializable("showWriter", showWriter);
        getArguments().putSerializable("showDate", showDate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_article_details_with_title, container, false);
        article = (Article) getArguments().getSerializable("article");
        // The flags from the arguments replace the field defaults and are unboxed in the if tests
        // below.
        showWriter = (Boolean) getArguments().getSerializable("showWriter");
        showDate = (Boolean) getArguments().getSerializable("showDate");

        writerView = (TextView) contentView.findViewById(R.id.tv_writer);
        dateView = (TextView) contentView.findViewById(R.id.tv_date);
        htmlText = (HtmlTextView) contentView.findViewById(R.id.html_text);

        // When shown, the writer gets a fixed label prefix; when hidden, GONE makes it take no
        // space.
        if (showWriter)
            writerView.setText("作者：" + article.getArticlewriter());
        else
            writerView.setVisibility(View.GONE);

        // The date works the same way as the writer line above.
        if (showDate)
            dateView.setText("日期：" + article.getArticletime());
        else
            dateView.setVisibility(View.GONE);

        titleView = (TextView) contentView.findViewById(R.id.tv_title);
        titleView.setText(article.getArticlename());

        webView = (WebView) contentView.findViewById(R.id.wv_cotent);
        // Only the exact type "Link" loads as a URL; other types are decoded from CodecUtil's
        // encoding first.
        if (article.getArticletype().equals("Link")) {
            webView.loadUrl(article.getArticlecontent());
        } else {
            webView.setWebViewClient(new ArticleWebViewClient());
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            Log.d("html", CodecUtil.decode(article.getArticlecontent()));
            // The style keeps images inline with automatic height and at most 100% width, so they
            // fit the single-column layout.
            String data = "<style>img{display: inline;height: auto;max-width: 100%;}</style>" + CodecUtil.decode(article.getArticlecontent());
            webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", "about:blank");
        }
        return contentView;
    }
}
