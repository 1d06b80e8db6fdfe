/*
 * Shows one incubator article with its message board, loading both from the articleInfo endpoint
 * for the article id passed in the intent. onCreate places the MessageBoardFragment at once and
 * queues the request. ArticleListener then fills the messages, maps the article and swaps in the
 * details fragment. After a message is posted, onMessagePosted repeats the same request, but
 * MessagesListener only reloads the messages. Both listeners hold the activity weakly and ignore
 * replies once it is gone.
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

public class ResearchIncubatorDetailsActivity extends BaseFragmentActivity implements MessageBoardFragment.OnMessagePostedListener {
    private Article article;
    private String articleQuery;
    private MessageBoardFragment messageBoard;
    private FragmentManager fragmentManager;
    private BaseArticleDetailsWithTitleFragment detailsFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_research_incubator_details);
        setupDefaultTitleBar(getResources().getString(R.string.research_group_8), false, true);
        String articleId = getIntent().getStringExtra("id");
        // The query carries the article id and the current user's id; it is kept in a field so the
        // refresh after posting reuses exactly the same URL.
        articleQuery = ParamUtils.buildJsonQuery("articleId", articleId,
                "userId", MyApp.getInstance().getUserInfo().getId());
        
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The board key is the article id prefixed with "in", the same pattern the team page uses
        // with "st".
        messageBoard = new MessageBoardFragment(this, "in" + articleId, null);
        transaction.replace(R.id.mb_area, messageBoard);
        transaction.commit();

        RequestManager.getInstance(getApplicationContext()).getRequestQueue().add(
                    new StringRequest("http://203.0.113.10:8088/DoctorServer/article/articleInfo" + articleQuery,
                            new ArticleListener(this),
                            new VolleyErrorListener(getApplicationContext())));
    }

    @Override
    public void onMessagePosted() {
        RequestManager.getInstance(getApplicationContext()).getRequestQueue().add(
                new StringRequest("http://203.0.113.10:8088/DoctorServer/article/articleInfo" + articleQuery, 
                        new MessagesListener(this), 
                        new VolleyErrorListener(getApplicationContext())));
    }
    
    static class MessagesListener implements Response.Listener {
    	private final WeakReference<ResearchIncubatorDetailsActivity> activityRef;
    	
    	public MessagesListener(ResearchIncubatorDetailsActivity activity) {
    		activityRef = new WeakReference<ResearchIncubatorDetailsActivity>(activity);
    	}
    	
		@Override
		public void onResponse(Object response) {
			parseMessages((String) response);
		}
		
		public void parseMessages(String response) {
			ResearchIncubatorDetailsActivity activity = activityRef.get();
			if (activity != null) {
				try {
					response = ResponseDealer.dealResponse(activity.getApplicationContext(), response);
					ObjectMapper mapper = JsonMapper.getMapper();
					JsonNode tree = mapper.readTree(response);
					// Only the messages field is used here; the article itself is not re-rendered
					// on refresh.
					activity.messageBoard.loadMessages(tree.path("messages").toString());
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

    static class ArticleListener implements Response.Listener {
    	private final WeakReference<ResearchIncubatorDetailsActivity> activityRef;
    	
    	public ArticleListener(ResearchIncubatorDetailsActivity activity) {
    		this.activityRef = new WeakReference<ResearchIncubatorDetailsActivity>(activity);
    	}
    	
		@Override
		public void onResponse(Object response) {
			parseArticle((String) response);
		}
		
		public void parseArticle(String response) {
			ResearchIncubatorDetailsActivity activity = activityRef.get();
			if (activity != null) {
				try {
					response = ResponseDealer.dealResponse(activity.getApplicationContext(), response);
					Log.i("dsc", response);
					ObjectMapper mapper = JsonMapper.getMapper();
					JsonNode tree = mapper.readTree(response);
					String articleString = tree.path("article").toString();
					// Messages are loaded before the article is mapped, so a mapping failure still
					// leaves the board filled.
					activity.messageBoard.loadMessages(tree.path("messages").toString());
					
					activity.article = mapper.readValue(articleString, Article.class);
		            // commitAllowingStateLoss below lets the transaction go through even if the
		            // reply arrives after the activity has saved its state, where commit would
		            // throw.
		            activity.fragmentManager = activity.getSupportFragmentManager();
		            FragmentTransaction transactionCompat = activity.fragmentManager.beginTransaction();
		            // replace removes any details fragment left by an earlier response before
		            // adding the new one.
		            activity.detailsFragment = new BaseArticleDetailsWithTitleFragment(activity, activity.article, true, true);
		            transactionCompat.replace(R.id.ll_news_details, activity.detailsFragment);
		            transactionCompat.commitAllowingStateLoss();
		            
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
