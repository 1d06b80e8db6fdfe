/*
 * Lists news articles in several groups, each shown by its own BaseArticleGroupFragment in
 * fragment_list. onCreate sends one articleList request for the article type and builds the groups
 * from getFirstGroup and getGroupNames. It then adds one fragment per group and hands off to the
 * inherited search setup. The shared ArticleListListener reads list1..listN from the single
 * response and gives list i+1 to fragment i, or clears every fragment on a network error.
 * Subclasses change the type, group numbers, names and title by overriding the four protected
 * getters, as IndustryInfoActivity does.
 */
package com.fenbevex.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrolor.www.R;
import com.fenbevex.model.Article;
import com.fenbevex.model.ArticleGroup;
import com.fenbevex.ui.fragment.BaseArticleGroupFragment;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;

import unnamed.JsonMapper;
import unnamed.ParamUtils;
import unnamed.RequestManager;
import unnamed.ResponseDealer;

/**
 * 新闻首页：文章分组1~6，每组一个列表
 *
 */
public class NewsHomeActivity extends BaseFragmentActivity {
    FragmentManager fragmentManager;
    private List<ArticleGroup> articleGroups = new ArrayList<ArticleGroup>();
    /**
     * Filled by initViews in group order; the listener relies on index i here matching "list" + (i
     * + 1) in the response.
     */
    private List<BaseArticleGroupFragment> articleFragments = new ArrayList<BaseArticleGroupFragment>();
    /**查询的url路径*/
    private String query;
    /**
     * Serves as both the success and the error listener, and holds the activity only weakly.
     */
    private ArticleListListener listener = new ArticleListListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_association);
        fragmentManager = getSupportFragmentManager();
        this.query = ParamUtils.buildJsonQuery("articleType", getArticleType());
        // Queued before the fragments exist. This works because Volley delivers responses by
        // posting to the main thread, so articleFragments is filled before the listener can run.
        StringRequest request = new StringRequest("http://203.0.113.10:8088/appserver/article/articleList" + query, listener, listener);
        RequestManager.getInstance(getApplicationContext()).getRequestQueue().add(request);
        // initArticleGroups must run before initViews, which creates one fragment per group; in
        // the other order no fragments would be created.
        initArticleGroups();
        initViews();
        setArticleGroup(getFirstGroup());
        search("http://203.0.113.10:8088/appserver/article/articleList");
    }

    @Override
    protected String getSearchParams(String query) {
        // Searches across every group of this article type by passing -1 as the group number.
        return ParamUtils.buildJsonQuery("articleType", getArticleType(), "articleGroup", "-1", "articleName", query);
    }

    /**文章类型*/
    protected String getArticleType() {
        return "3";
    }

    /**第一个分组号，其后的分组号依次加一*/
    protected int getFirstGroup() {
        // With first group 21 and three names, the groups become 21, 22 and 23.
        return 1;
    }

    /**各分组的名称*/
    protected String[] getGroupNames() {
        // The array length sets how many groups and fragments exist, and so how many listN keys
        // are read.
        return new String[]{"要闻", "学术动态", "会议资讯", "政策法规", "临床研究", "健康科普"};
    }

    protected String getPageTitle() {
        return getResources().getString(R.string.home_item3_info);
    }

    private void initViews() {
        setupDefaultTitleBar(getPageTitle(), false, true);
        FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
        for (ArticleGroup group : articleGroups) {
            BaseArticleGroupFragment fragment = new BaseArticleGroupFragment(this, group);
            articleFragments.add(fragment);
            fragTransaction.add(R.id.fragment_list, fragment);
        }
        fragTransaction.commit();
    }

    private void initArticleGroups() {
        String[] names = getGroupNames();
        for (int i = 0; i < names.length; i++) {
            // With the defaults, index 3 ("政策法规") becomes group 1 + 3 = 4.
            articleGroups.add(new ArticleGroup(getFirstGroup() + i, names[i], R.color.nav_highlight));
        }
    }

    /**列表监听器：list1..listN 依次对应各分组*/
    static class ArticleListListener implements Response.Listener<String>, Response.ErrorListener {
        private final WeakReference<NewsHomeActivity> weakActivity;

        public ArticleListListener(NewsHomeActivity activity) {
            this.weakActivity = new WeakReference<NewsHomeActivity>(activity);
        }

        @Override
        public void onResponse(String response) {
            NewsHomeActivity activity = weakActivity.get();
            if (activity != null) {
                String result = ResponseDealer.dealResponse(activity.getApplicationContext(), response);
                ObjectMapper mapper = JsonMapper.getMapper();
                // The fragment count, not the response, decides how many lists are read.
                int size = activity.articleFragments.size();
                for (int i = 0; i < size; ++i) {
                    List<Article> articles = null;
                    try {
                        JsonNode node = mapper.readTree(result);
                        // The key is 1-based: fragment 0 reads "list1" and fragment 5 reads
                        // "list6".
                        articles = mapper.readValue(node.path("list" + (i + 1)),
                                TypeFactory.collectionType(List.class, Article.class));
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    } catch (JsonMappingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Runs even after an exception, so every fragment receives a value, null when
                    // its list could not be read.
                    activity.articleFragments.get(i).setArticles(articles);
                }
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            NewsHomeActivity activity = weakActivity.get();
            if (activity != null) {
                if (null != error)
                    Log.d("Volley", error.getMessage() + error.toString());
                // Shows one toast, then passes null to every fragment, the same value they get for
                // an unreadable list.
                Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.net_error_toast), Toast.LENGTH_LONG).show();
                for (int i = 0; i < activity.articleFragments.size(); ++i) {
                    activity.articleFragments.get(i).setArticles(null);
                }
            }
        }
    }
}
