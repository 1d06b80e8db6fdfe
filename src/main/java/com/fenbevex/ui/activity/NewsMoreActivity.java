/*
 * Lists every article of one group, optionally narrowed to a block within it, in a single
 * BaseArticleGroupFragment. onCreate reads the ArticleGroup, the optional "group" block and
 * "block_title" from the intent, and derives the article type from the group number. It then adds
 * the fragment, runs the inherited search setup and sends one articleList request from initViews.
 * The inner listener handles both success and error and writes straight into articleFragment.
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
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;

import unnamed.ApiUrls;
import unnamed.JsonMapper;
import unnamed.ParamUtils;
import unnamed.RequestManager;
import unnamed.ResponseDealer;

/**
 * 某一文章分组（或科研合作分组8中的某一板块）的全部文章
 *
 */
public class NewsMoreActivity extends BaseFragmentActivity {
	private FragmentManager fragmentManager;
	BaseArticleGroupFragment articleFragment;
	private ArticleGroup articleGroup;
	private String articleType;
	private String articleGroupId;
	/**分组8中的板块号，可为空*/
	private String group;
	/**
	 * Created with the activity, before onCreate runs; being an inner class, it reaches
	 * articleFragment directly.
	 */
	ArticleListListener articleListener = new ArticleListListener();
	private String pageTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_association);
		// The intent must carry a Serializable ArticleGroup, because every later step reads its
		// group number.
		articleGroup = (ArticleGroup) getIntent().getSerializableExtra("articleGroup");
		group = getIntent().getStringExtra("group");
		articleType = getArticleType(articleGroup.getArticlegroup());
		articleGroupId = String.valueOf(articleGroup.getArticlegroup());

		// A non-empty block title overrides the group name as the page title.
		pageTitle = getIntent().getStringExtra("block_title");
		if (TextUtils.isEmpty(pageTitle)) {
			pageTitle = articleGroup.getGroupname();
		}
		setupDefaultTitleBar(pageTitle, false, true);
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		articleFragment = new BaseArticleGroupFragment(this, articleGroup, true);
		transaction.add(R.id.fragment_list, articleFragment);
		transaction.commit();
		setArticleGroup(articleGroup.getArticlegroup());
		search("http://203.0.113.10:8088/appserver/article/articleList");
		initViews();
	}
	private void initViews() {
		// group为空时不会放入请求参数
		String articleURL = "http://203.0.113.10:8088/appserver/article/articleList" + ParamUtils.buildJsonQuery("articleType", articleType, "articleGroup", articleGroupId, "group", group);
		StringRequest articleRequest = new StringRequest(articleURL, articleListener, articleListener);
		RequestManager.getInstance(getApplicationContext()).getRequestQueue().add(articleRequest);
	}

	/**分组号对应的文章类型：1~6新闻，7~10科研合作，11~13学会，21~23行业资讯*/
	private static String getArticleType(int articleGroup) {
		// Checked from the top down, so 22 gives "4", 12 gives associationType and 8 gives
		// researchType. Every number from 6 down, including negative ones, gives "3".
		if (articleGroup > 20) {
			return "4";
		} else if (articleGroup > 10) {
			return ApiUrls.associationType;
		} else if (articleGroup > 6) {
			return ApiUrls.researchType;
		}
		return "3";
	}

	@Override
	protected String getSearchParams(String keyword) {
		// Unlike the home page search, this keeps the exact group and block and adds the keyword.
		return ParamUtils.buildJsonQuery("articleType",articleType,"articleGroup",articleGroupId,"group",group,"articleName",keyword);
	}
	class ArticleListListener implements Response.ErrorListener,Response.Listener<String> {
		@Override
		public void onResponse(String response) {
			handleArticles(response);
		}
		public void handleArticles(String response) {
			response = ResponseDealer
					.dealResponse(NewsMoreActivity.this, response);
			ObjectMapper mapper = JsonMapper.getMapper();
			try {
				// Reads the "articles" array; if parsing throws, setArticles is not called and the
				// fragment keeps what it showed before.
				List<Article> articles = mapper
						.readValue(mapper.readTree(response).path("articles"),
								TypeFactory.collectionType(List.class, Article.class));
				articleFragment.setArticles(articles);
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			if (error != null) {
				Log.d("Volley", error.getMessage() + error.toString());
			}
			String netErrorInfo = getResources().getString(
					R.string.net_error_toast);
			Toast.makeText(NewsMoreActivity.this, netErrorInfo, Toast.LENGTH_LONG)
					.show();
			// Passes null, the same value the home page gives its fragments on a network error.
			articleFragment.setArticles(null);
		}
	}
}
