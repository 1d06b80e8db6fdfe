/*
 * Shows one article inside a BaseArticleDetailsFragment placed in R.id.ll_news_details, choosing
 * the source by the intent's articleGroup. Group 9, which is also the default when the extra is
 * missing, asks the server for the article by id. ArticleResponseListener then parses the reply
 * and inserts the fragment once it arrives. Any other group shows the serialized Article carried
 * in the intent straight away. The listener reaches the activity only through a WeakReference and
 * drops the reply if the activity has been collected.
 */
package com.fenbevex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.dorrolor.www.R;
import com.fenbevex.model.Article;
import com.fenbevex.ui.fragment.BaseArticleDetailsFragment;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

import unnamed.ParamUtils;
import unnamed.JsonMapper;
import unnamed.VolleyErrorListener;
import unnamed.RequestManager;
import unnamed.ResponseDealer;

public class ResearchTechLinkDetailsActivity extends BaseFragmentActivity {

    /**
     * Query suffix built from the article id and appended directly to the request URL.
     */
    private String articleQuery;

    /**
     * Starts as the intent's serialized article and, on the group 9 path, is replaced by the
     * article parsed from the server reply.
     */
    private Article article;

    private FragmentManager fragmentManager;

    private BaseArticleDetailsFragment articleFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_research_techlink_details);

        Intent intent = getIntent();
        String articleId = intent.getStringExtra("id");
        article = (Article) intent.getSerializableExtra("article");
        // Defaulting to 9 means an intent without this extra takes the network path.
        int articleGroup = intent.getIntExtra("articleGroup", 9);
        Log.d("Re articalGroup", articleGroup + "");

        if (articleGroup == 9) {
            // Group 9 loads the article from the server by its id
            articleQuery = ParamUtils.buildJsonQuery("articleId", articleId);
            setupDefaultTitleBar(getResources().getString(R.string.research_group_9), false, true);

            RequestQueue queue = RequestManager.getInstance(getApplicationContext()).getRequestQueue();
            // The reply goes to ArticleResponseListener and network errors go to
            // VolleyErrorListener, both built with this activity's context.
            StringRequest stringRequest = new StringRequest("http://203.0.113.10:8088/DoctorServer/article/articleInfo" + articleQuery,
                    new ArticleResponseListener(this),
                    new VolleyErrorListener(getApplicationContext())
            );
            queue.add(stringRequest);
        } else {

            setupDefaultTitleBar(getResources().getString(R.string.research_group_10), false, true);

            fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The direct path uses the four-argument constructor that also receives the activity;
            // the network path uses the three-argument form.
            articleFragment = new BaseArticleDetailsFragment(this, article, false, false);
            fragmentTransaction.replace(R.id.ll_news_details, articleFragment);
            // A plain commit is used because this runs inside onCreate, before any instance state
            // has been saved.
            fragmentTransaction.commit();

        }

    }

    /**
     * Static so it holds no implicit reference to the activity; the WeakReference is its only
     * link.
     */
    static class ArticleResponseListener implements Response.Listener<String> {

        private final WeakReference<ResearchTechLinkDetailsActivity> activityRef;


        @Override
        public void onResponse(String response) {
            parseArticle(response);
        }

        public ArticleResponseListener(ResearchTechLinkDetailsActivity activity) {
            activityRef = new WeakReference<ResearchTechLinkDetailsActivity>(activity);
        }

        public void parseArticle(String response) {
            // Null once the activity has been garbage-collected, in which case the reply is
            // ignored.
            ResearchTechLinkDetailsActivity activity = activityRef.get();

            if (activity != null) {
                try {
                    // The raw reply passes through ResponseDealer first, and only the string it
                    // returns is parsed.
                    response = ResponseDealer.dealResponse(activity.getApplicationContext(), response);

                    // Takes the "article" subtree and serializes it back to text so it can be
                    // bound to Article.
                    String jsonField = JsonMapper.getMapper().readTree(response).path("article").toString();

                    Log.d("Article", jsonField);
                    activity.article = JsonMapper.getMapper().readValue(jsonField, Article.class);

                    activity.fragmentManager = activity.getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = activity.fragmentManager.beginTransaction();
                    activity.articleFragment = new BaseArticleDetailsFragment(activity.article, false, false);
                    fragmentTransaction.replace(R.id.ll_news_details, activity.articleFragment);
                    // The reply can arrive after onSaveInstanceState, when a plain commit would
                    // throw IllegalStateException, so loss of state is allowed here.
                    fragmentTransaction.commitAllowingStateLoss();


                } catch (JsonParseException e) {
                    // Parse or mapping failures are only logged, and no fragment is shown.
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success and on failure alike; the manager is needed only to begin
                    // the transaction above.
                    activity.fragmentManager = null;
                }
            }
        }
    }

}
