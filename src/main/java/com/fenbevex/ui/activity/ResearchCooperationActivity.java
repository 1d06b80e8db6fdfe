/*
 * Builds the research home screen: three article groups, each shown in its own
 * BaseArticleGroupFragment and filled from a single main-page request. onCreate queues the request
 * first, then creates groups 8 to 10 and their fragments. Volley delivers responses on the main
 * thread after onCreate returns, so groupFragments is already populated when the listener reads
 * it. MainPageListener maps fields of the reply to groups by position and, on a network error,
 * empties every group.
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
import com.fenbevex.model.FriendLink;
import com.fenbevex.ui.fragment.BaseArticleGroupFragment;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;

import unnamed.ApiUrls;
import unnamed.CommonUtils;
import unnamed.JsonMapper;
import unnamed.ParamUtils;
import unnamed.RequestManager;
import unnamed.ResponseDealer;

public class ResearchCooperationActivity extends BaseFragmentActivity {
    private List<ArticleGroup> articleGroups = new ArrayList<ArticleGroup>();
    private List<BaseArticleGroupFragment> groupFragments = new ArrayList<BaseArticleGroupFragment>();
    /**
     * JSON query suffix selecting the research article type, appended to the main-page URL.
     */
    private String queryString;

    FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_research_home);
        fragmentManager = getSupportFragmentManager();
        queryString = ParamUtils.buildJsonQuery("articleType", ApiUrls.researchType);
        // The same listener object serves as both the success and the error callback.
        StringRequest req = new StringRequest("http://203.0.113.10:8088/DoctorServer/research/mainPage" + queryString, responseListener, responseListener);
        RequestManager.getInstance(getApplicationContext()).getRequestQueue().add(req);
        buildArticleGroups();
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews() {
        setupDefaultTitleBar(getResources().getString(R.string.home_item5_bbs), false, true);

        FragmentTransaction transactionCompat = fragmentManager.beginTransaction();
        // One fragment per group in list order; the listener routes each reply field by index into
        // groupFragments, so this order must line up with its attrs order.
        for (ArticleGroup group : articleGroups) {
            BaseArticleGroupFragment fragment = new BaseArticleGroupFragment(this, group);
            groupFragments.add(fragment);
            transactionCompat.add(R.id.fragment_list, fragment);
        }
        transactionCompat.commit();
    }

    private void buildArticleGroups() {
        // Indices 8, 9 and 10 select the string resources research_group_8 to research_group_10 as
        // titles, all with the same highlight colour; the number itself is also passed to
        // ArticleGroup.
        for (int i = 8; i < 11; i++) {
            articleGroups.add(new ArticleGroup(i,
                    getResources().getString(CommonUtils.getStringResId("research_group_" + i)),
                    CommonUtils.getColorResId("nav_highlight")));
        }
    }

    /**
     * Initialised with the field declarations, before onCreate runs, so it exists when the request
     * is built.
     */
    MainPageListener responseListener = new MainPageListener(this);

    /**
     * Holds the activity through a WeakReference so a pending request doesn't keep a finished
     * activity alive; callbacks that arrive after it is collected do nothing.
     */
    static class MainPageListener implements Response.ErrorListener, Response.Listener {
        private final WeakReference<ResearchCooperationActivity> activityRef;

        public MainPageListener(ResearchCooperationActivity activity) {
            this.activityRef = new WeakReference<ResearchCooperationActivity>(activity);
        }

        @Override
        public void onResponse(Object response) {
            parseResponse((String) response);
        }

        @SuppressWarnings("unchecked")
        public void parseResponse(String response) {
            ResearchCooperationActivity activity = activityRef.get();
            if (activity != null) {
                response = ResponseDealer.dealResponse(activity.getApplicationContext(), response);
                ObjectMapper mapper = JsonMapper.getMapper();
                // Reply fields in display order. Index 0 is skipped, so field i fills fragment i -
                // 1: incubator goes to group 8, support to group 9, friends to group 10.
                String[] attrs = new String[]{"specialistTeams", "incubator", "support", "friends"};
                try {
                	JsonNode tree = mapper.readTree(response);
                	List<Article> articles = null;
                	// 第一个字段不显示，第 i 个字段对应第 i - 1 个分组
                	for (int i = 1; i < attrs.length; i++) {
                		if (i != 0) {                     			
                			// friends holds FriendLink objects, converted to Article so the group
                			// fragment can show them like the other lists.
                			if (i == 3) {
                				articles = FriendLink.convertToArticles((List<FriendLink>) mapper.readValue(
                        				tree.path(attrs[i]), TypeFactory.collectionType(List.class, FriendLink.class)));                				
                			} else if (i == 1) {
                				articles = new ArrayList<Article>();                				
                				Article a1 = new Article();
                				a1.setArticlename("科研政策资讯");
                				articles.add(a1);
                				
                				Article a2 = new Article();
                				a2.setArticlename("科研课题资讯");
                				articles.add(a2);
                				
                				Article a3 = new Article();
                				a3.setArticlename("医疗工业资讯");
                				articles.add(a3);
                			} else {
                                articles = mapper.readValue(tree.path(attrs[i]),
                                        TypeFactory.collectionType(List.class, Article.class));                				
                			}                			
                		}
                        // A parse exception ends the loop, so groups after the failing field keep
                        // their previous content.
                        activity.groupFragments.get(i - 1).setArticles(articles);
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            ResearchCooperationActivity activity = activityRef.get();
            if (activity != null) {
                // The message is logged only when an error object is present; the toast and the
                // emptying of the lists happen either way.
                if (error != null) {
                    Log.d("Volley", error.getMessage() + error.toString());
                }
                Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.net_error_toast), Toast.LENGTH_LONG).show();
                // 清空列表
                for (int j = 0; j < activity.groupFragments.size(); j++) {
                    activity.groupFragments.get(j).setArticles(null);
                }
            }
        }
    }
}
