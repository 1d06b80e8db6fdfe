/*
 * Shows one article above its message board. onCreate builds the articleInfo query from the
 * intent's "id" and the current user's id, places a MessageBoardFragment in mb_area, then requests
 * the article. ArticleListener fills the board from "messages" and puts the parsed "article" into
 * ll_news_details. When a message is posted, onMessagePosted repeats the same request, but
 * MessagesListener only reloads the messages and leaves the article view as it is. Both listeners
 * hold the activity weakly and ignore the response once it has been collected.
 */
package com.fenbevex.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.dorrolor.www.R;
import com.fenbevex.MyApp;
import com.fenbevex.model.Article;
import com.fenbevex.ui.fragment.BaseArticleDetailsWithTitleFragment;
import com.fenbevex.ui.fragment.MessageBoardFragment;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import unnamed.JsonMapper;
import unnamed.ParamUtils;
import unnamed.RequestManager;
import unnamed.ResponseDealer;
import unnamed.VolleyErrorListener;

/**
 * 文章详情（新闻、资讯、学会文章等），下方为该文章的留言板
 *
 */
public class NewsDetailsActivity extends BaseFragmentActivity implements MessageBoardFragment.OnMessagePostedListener {
    /**
     * Built once in onCreate and reused by both requests, so the refresh asks for the same article
     * and user.
     */
    private String articleQuery;
    /**
     * Assigned in onCreate before either request is queued, so both listeners can read it.
     */
    private MessageBoardFragment messageBoard;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_research_incubator_details);
        setupDefaultTitleBar("文章详情", false, true);
        String articleId = getIntent().getStringExtra("id");
        // Arguments go in as key, value pairs; the result is appended directly to the articleInfo
        // URL.
        articleQuery = ParamUtils.buildJsonQuery("articleId", articleId,
                "userId", MyApp.getInstance().getUserInfo().getId());

        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The board is keyed by "a" followed by the article id, e.g. id 57 gives "a57".
        messageBoard = new MessageBoardFragment(this, "a" + articleId, null);
        transaction.replace(R.id.mb_area, messageBoard);
        // The article fragment is added later by ArticleListener into its own container, so this
        // transaction covers only the board.
        transaction.commit();

        RequestManager.getInstance(getApplicationContext()).getRequestQueue().add(
                new StringRequest("http://203.0.113.10:8088/COGADoctorServer/article/articleInfo" + articleQuery,
                        new ArticleListener(this),
                        new VolleyErrorListener(getApplicationContext())));
    }

    @Override
    public void onMessagePosted() {
        // Same URL as the initial load; only the listener differs, so the article view is not
        // rebuilt after a post.
        RequestManager.getInstance(getApplicationContext()).getRequestQueue().add(
                new StringRequest("http://203.0.113.10:8088/COGADoctorServer/article/articleInfo" + articleQuery,
                        new MessagesListener(this),
                        new VolleyErrorListener(getApplicationContext())));
    }

    /**留言发表后只刷新留言列表*/
    static class MessagesListener implements Response.Listener<String> {
        /**
         * Weak reference so a pending request does not keep a finished activity alive; a null
         * get() drops the response.
         */
        private final WeakReference<NewsDetailsActivity> activityRef;

        public MessagesListener(NewsDetailsActivity activity) {
            activityRef = new WeakReference<NewsDetailsActivity>(activity);
        }

        @Override
        public void onResponse(String response) {
            NewsDetailsActivity activity = activityRef.get();
            if (activity != null) {
                try {
                    response = ResponseDealer.dealResponse(activity.getApplicationContext(), response);
                    JsonNode tree = JsonMapper.getMapper().readTree(response);
                    // The "messages" node is passed on as JSON text; an absent key yields a
                    // missing node from path(), not null.
                    activity.messageBoard.loadMessages(tree.path("messages").toString());
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**文章及其留言*/
    static class ArticleListener implements Response.Listener<String> {
        private final WeakReference<NewsDetailsActivity> activityRef;

        public ArticleListener(NewsDetailsActivity activity) {
            this.activityRef = new WeakReference<NewsDetailsActivity>(activity);
        }

        @Override
        public void onResponse(String response) {
            NewsDetailsActivity activity = activityRef.get();
            if (activity != null) {
                try {
                    response = ResponseDealer.dealResponse(activity.getApplicationContext(), response);
                    Log.i("NewsDetails", response);
                    ObjectMapper mapper = JsonMapper.getMapper();
                    JsonNode tree = mapper.readTree(response);
                    // Messages are loaded before the article is mapped, so a failure mapping the
                    // article still leaves the board filled.
                    activity.messageBoard.loadMessages(tree.path("messages").toString());

                    // Re-serialises the "article" subtree and binds it to Article; a mapping
                    // failure lands in the JsonMappingException branch and the fragment is not
                    // replaced.
                    Article article = mapper.readValue(tree.path("article").toString(), Article.class);
                    FragmentTransaction transaction = activity.fragmentManager.beginTransaction();
                    // replace rather than add, so each load swaps the article view instead of
                    // stacking another one.
                    transaction.replace(R.id.ll_news_details, new BaseArticleDetailsWithTitleFragment(activity, article, true, true));
                    transaction.commit();
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
