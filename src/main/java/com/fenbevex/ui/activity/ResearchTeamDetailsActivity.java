/*
 * Shows a research team article. Its title and decoded HTML come from the Article passed in the
 * intent, while the team's specialists and the message board come from the specialistTeam
 * endpoint. onCreate renders what it already has, attaches an empty adapter and board, then queues
 * the team request, whose TeamListener fills both. Posting a message sends the same request again,
 * and MessagesListener refreshes only the messages. Both listeners reach the activity through a
 * WeakReference and drop replies after it is collected.
 */
package com.fenbevex.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.dorrolor.www.R;
import com.fenbevex.MyApp;
import com.fenbevex.model.Article;
import com.fenbevex.model.Specialist;
import com.fenbevex.ui.fragment.MessageBoardFragment;
import com.fenbevex.ui.widget.ScrollableListView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;

import unnamed.CodecUtil;
import unnamed.JsonMapper;
import unnamed.ParamUtils;
import unnamed.RequestManager;
import unnamed.ResponseDealer;
import unnamed.SpecialistAdapter;
import unnamed.VolleyErrorListener;

public class ResearchTeamDetailsActivity extends BaseFragmentActivity implements MessageBoardFragment.OnMessagePostedListener {
    private Article article;
    private SpecialistAdapter specialistAdapter;
    private TextView titleView;
    private WebView contentView;
    private ScrollableListView teamList;
    private MessageBoardFragment messageBoard;
    private String teamQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_research_team_details);
        setupDefaultTitleBar(getResources().getString(R.string.research_group_7), false, true);
        // Read under the key "artical", so the sender must use that exact key; the article must be
        // present, since its fields are used straight away.
        article = (Article) getIntent().getSerializableExtra("artical");
        Log.d("artical", article.toString());
        FragmentManager fragmentManagerCompat = getSupportFragmentManager();
        FragmentTransaction transactionCompat = fragmentManagerCompat.beginTransaction();
        // The board key is "st" plus the article id, and the same id is sent as teamId in the
        // query below.
        messageBoard = new MessageBoardFragment(ResearchTeamDetailsActivity.this, "st" + article.getId(), null);
        transactionCompat.replace(R.id.mb_area, messageBoard);
        transactionCompat.commit();
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (WebView) findViewById(R.id.wv_cotent);
        teamList = (ScrollableListView) findViewById(R.id.lv_team);
        titleView.setText(article.getArticlename());
        contentView.loadDataWithBaseURL("file://", CodecUtil.decode(article.getArticlecontent()), "text/html", "UTF-8", "about:blank");
        // Starts with an empty list so the list view has an adapter before the reply arrives;
        // TeamListener swaps in the real specialists.
        specialistAdapter = new SpecialistAdapter(getApplicationContext(), new ArrayList<Specialist>());
        teamList.setAdapter(specialistAdapter);

        teamQuery = ParamUtils.buildJsonQuery("teamId", article.getId(), 
                "userId", MyApp.getInstance().getUserInfo().getId());
        RequestManager.getInstance(getApplicationContext()).getRequestQueue().add(
                new StringRequest("http://203.0.113.10:8088/DoctorServer/research/specialistTeam" + teamQuery,
                        new TeamListener(this),
                        new VolleyErrorListener(getApplicationContext())));
    }

    @Override
    public void onMessagePosted() {
    	// 启动异步请求
        RequestManager.getInstance(getApplicationContext()).getRequestQueue().add(
                new StringRequest("http://203.0.113.10:8088/DoctorServer/research/specialistTeam" + teamQuery,
                        new MessagesListener(this),
                        new VolleyErrorListener(getApplicationContext())));
    }
    
    static class MessagesListener implements Response.Listener {
    	private final WeakReference<ResearchTeamDetailsActivity> activityRef;
    	
    	public MessagesListener(ResearchTeamDetailsActivity activity) {
    		activityRef = new WeakReference<ResearchTeamDetailsActivity>(activity);
    	}
    	
		@Override
		public void onResponse(Object response) {
			parseMessages((String) response);
		}
		
		public void parseMessages(String response) {
			ResearchTeamDetailsActivity activity = activityRef.get();
			if (activity != null) {
				try {
					response = ResponseDealer.dealResponse(activity.getApplicationContext(), response);
					ObjectMapper mapper = JsonMapper.getMapper();
					JsonNode tree = mapper.readTree(response);
					// The messages field is passed on as raw JSON text, and
					// MessageBoardFragment.loadMessages does the parsing.
					activity.messageBoard.loadMessages(tree.get("messages").toString());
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

    static class TeamListener implements Response.Listener {
	    	private final WeakReference<ResearchTeamDetailsActivity> activityRef;
	    	
	    	public TeamListener(ResearchTeamDetailsActivity activity) {
	    		activityRef = new WeakReference<ResearchTeamDetailsActivity>(activity);
	    	}
	    	
			@Override
			public void onResponse(Object response) {
				parseTeam((String) response);
			}
			
			public void parseTeam(String response) {
				ResearchTeamDetailsActivity activity = activityRef.get();
				if (activity != null) {
					try {
						response = ResponseDealer.dealResponse(activity.getApplicationContext(), response);
						ObjectMapper mapper = JsonMapper.getMapper();
						JsonNode tree = mapper.readTree(response);
						String specialistsJson = tree.get("specialists").toString();
						// Both fields are taken from the same reply before any mapping, so
						// specialists and messages always reflect one response.
						String messagesJson = tree.get("messages").toString();
						
						List<Specialist> specialists = mapper.readValue(
								specialistsJson, TypeFactory.collectionType(List.class, Specialist.class));	
					    // setSpecialists is followed by notifyDataSetChanged so the list redraws
					    // with the new rows.
					    activity.specialistAdapter.setSpecialists(specialists);
					    activity.specialistAdapter.notifyDataSetChanged();
					    // 设置留言
			            activity.messageBoard.loadMessages(messagesJson);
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
