/*
 * Shows the association screen: it builds two article-group fragments, fetches one article list
 * filtered by the association article type, and splits the JSON reply into "list1", "list2" and so
 * on, one list per fragment. The first list also feeds the banners. The response arrives on the
 * main thread after onCreate returns, so by then articleFragments is already filled even though
 * the request is queued before the fragments exist. The listener holds the activity only weakly,
 * so a reply that comes after the activity is collected is dropped. Search is wired through the
 * base class with group 11 and this class's own parameters.
 */
package com.fenbevex.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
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
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;

import unnamed.ApiUrls;
import unnamed.CodecUtil;
import unnamed.CommonUtils;
import unnamed.JsonMapper;
import unnamed.ParamUtils;
import unnamed.RequestManager;
import unnamed.ResponseDealer;

public class AssociationActivity extends BaseFragmentActivity {
    FragmentManager fragmentManager;
    /**
     * articleGroups and articleFragments run in parallel: the fragment at index i is built from
     * group i and later gets JSON key "list"+(i+1).
     */
    private List<ArticleGroup> articleGroups = new ArrayList<ArticleGroup>();
    private List<BaseArticleGroupFragment> articleFragments = new ArrayList<BaseArticleGroupFragment>();
    /**查询的url路径*/
    private String query;
    /**
     * One listener instance serves as both the success and the error callback of the list request.
     */
    private ArticleListListener listener = new ArticleListListener(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_association);
        fragmentManager = getSupportFragmentManager();
        // The JSON query string is appended straight to the list URL. getSearchParams builds the
        // search form of it.
        this.query = ParamUtils.buildJsonQuery("articleType",ApiUrls.associationType);
        StringRequest request = new StringRequest("http://203.0.113.10:8088/appserver/article/articleList"+query, listener, listener);
        RequestManager.getInstance(getApplicationContext()).getRequestQueue().add(request);
        initArticleGroups();
        initViews();
        // Group 11 is sent as the "articleGroup" extra when a search result screen opens.
        setArticleGroup(11);
        // Wires the search button to this URL. Its parameters come from the getSearchParams
        // override below, so the base class never throws on an empty parameter string.
        search("http://203.0.113.10:8088/appserver/article/articleList");
    }
    
    @Override
    protected String getSearchParams(String query) {
        // Searches by article name inside the association type, with the articleGroup field fixed
        // at "-1".
        return ParamUtils.buildJsonQuery("articleType",ApiUrls.associationType,"articleGroup","-1","articleName",query);
    }
    
    /**
     * Adds every fragment to the same R.id.fragment_list container in list order and commits once.
     * It must run after initArticleGroups, or no fragments are created.
     */
    private void initViews() {
        setupTitleBar(getResources().getString(R.string.home_item1_live), false, true);
        FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
        for (ArticleGroup group: articleGroups) {
            BaseArticleGroupFragment fragment = new BaseArticleGroupFragment(this, group);
            articleFragments.add(fragment);
            fragTransaction.add(R.id.fragment_list, fragment);
        }
        fragTransaction.commit();
    }

    private void initArticleGroups() {
        // i takes the values 11 and 12, so there are two groups, titled by the string resources
        // association_group_11 and association_group_12.
        for (int i = 11; i < 13; i++) {
			articleGroups.add(new ArticleGroup(i,
					getResources().getString(CommonUtils.getStringResId("association_group_"+i)),
					CommonUtils.getColorResId("nav_highlight")));
        }
    }
    
    /**列表监听器*/
    static class ArticleListListener implements Response.Listener<String>, Response.ErrorListener {
        private final WeakReference<AssociationActivity> weakActivity;

        public ArticleListListener(AssociationActivity activity) {
            this.weakActivity = new WeakReference<>(activity);
        }

        @Override
        public void onResponse(String response) {
            handleArticleList(response);
        }

        /**
         * Example with two fragments: fragment 0 gets "list1" as banners and as articles, and
         * fragment 1 gets "list2" after the headline reordering below.
         */
        public void handleArticleList(String response) {
            AssociationActivity activity = weakActivity.get();
            if (activity != null) {
                String result = ResponseDealer.dealResponse(activity.getApplicationContext(), response);
                ObjectMapper mapper = JsonMapper.getMapper();
                List<Article> articles = null;
                JsonNode node = null;
                int size = activity.articleFragments.size();
                for(int i=0;i<size;++i){
                    // Reset on each pass so that a parse failure hands null to this fragment
                    // instead of the previous group's list.
                    articles = null;
                    try {
                        node = mapper.readTree(result);
                        articles = mapper.readValue(node.path("list"+(i+1)),
                                TypeFactory.collectionType(List.class, Article.class));
                        Log.d("articleSize",""+articles.size());
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    } catch (JsonMappingException e) {
                        e.printStackTrace();
                    } catch (JsonProcessingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // setBanners receives the same list objects that the loop below then changes,
                    // giving each id the value of articleid and clearing its description.
                    if(i==0){//轮播图
                        activity.articleFragments.get(i).setBanners(articles);
                        if(articles!=null){
                            for(Article article:articles){
                            	article.setId(article.getArticleid());
                            	article.setArticledesc("");
                            }
                        }
                    }else if(articles!=null&&articles.size()>0&&1!=articles.size()){
                        Article headlines = articles.get(articles.size()-1);
                        // Skipped only when both the picture and the description of the headline
                        // are empty.
                        if(!(TextUtils.isEmpty(headlines.getArticlepic())&&TextUtils.isEmpty(headlines.getArticledesc()))){
                            Article removeObj = null;
                            for(Article article:articles){
                                if(!article.equals(headlines)){
                                	if(article.getId().equals(headlines.getArticleid())){
                                		article.setArticledesc(CodecUtil.decode(headlines.getArticledesc()));
                                		article.setArticlepic(headlines.getArticlepic());
                                        removeObj = article;
                                        break;
                                	}
                                }
                            }
                            // Example: [A(id 5), B(id 7), H(articleid 7, pic p)] becomes [B with p
                            // and decoded desc, A]. With no match, H itself moves to the front.
                            if(removeObj!=null) {
                                articles.remove(removeObj);
                                articles.add(0, removeObj);
                                articles.remove(headlines);
                            }else {
                                articles.remove(headlines);
                                articles.add(0,headlines);
                            }
                        }
                    }
                    // Every fragment, including the banner fragment, gets its article list. The
                    // list is null when parsing failed.
                    activity.articleFragments.get(i).setArticles(articles);
                }
                
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // On a network error every fragment gets null for both articles and banners after the
            // toast.
            AssociationActivity activity = weakActivity.get();
            if (activity != null) {
                if (null != error)
                    Log.d("Volley", error.getMessage() + error.toString());
                Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.net_error_toast), Toast.LENGTH_LONG).show();
                int count = activity.articleFragments.size();
                for(int i=0;i<count;++i){
                    activity.articleFragments.get(i).setArticles(null);
                    activity.articleFragments.get(i).setBanners(null);
                }
            }
        }
    }
}
