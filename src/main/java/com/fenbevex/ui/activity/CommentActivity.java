/*
 * Lists the current user's comments. onCreate queues a request keyed by user id. The listener
 * parses the reply into groups, and showComments flattens them with a divider row after each
 * group, then updates the adapter and the count label. Tapping a non-divider row opens article
 * details for target ids with an a/A prefix. This screen skips the base fast-click filter.
 */
package com.fenbevex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrolor.www.R;
import com.fenbevex.MyApp;
import com.fenbevex.model.Comment;
import com.fenbevex.ui.widget.MultipleStatesListView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;

import unnamed.CommonUtils;
import unnamed.JsonMapper;
import unnamed.MyCommentAdapter;
import unnamed.ParamUtils;
import unnamed.RequestManager;
import unnamed.ResponseDealer;

public class CommentActivity extends BaseActivity {
    private MultipleStatesListView listView;
    private TextView countView;
    private MyCommentAdapter adapter;
    /**查询的url路径*/
    private String query;
    /**
     * One listener instance holds the activity weakly and serves as both callbacks.
     */
    CommentListener listener = new CommentListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_comment);
        initViews();
        // Requires MyApp to already hold user info, because getUserInfo().getId() is used right
        // away.
        query = ParamUtils.buildJsonQuery("userId", MyApp.getInstance().getUserInfo().getId());
        // The reply is delivered on the main thread after onCreate returns, so adapter, listView
        // and countView are set before the listener uses them.
        StringRequest request = new StringRequest("http://203.0.113.10:8088/appserver/user/comment" + query, listener, listener);
        RequestManager.getInstance(getApplicationContext()).getRequestQueue().add(request);
        adapter = new MyCommentAdapter(this.getApplicationContext(), MyApp.getInstance().getUserInfo().getId());
        listView = (MultipleStatesListView) findViewById(R.id.lv_comment);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter's comment list directly, so list rows must match
                // adapter items one to one.
                if (adapter.getItemViewType(position) != MyCommentAdapter.TYPE_DIVIDER)
                    openDetails(adapter.getComments().get(position).getTargetid());
            }
        });
        listView.setAdapter(adapter);
        // The loading state stays until the listener shows either the list or the empty state.
        listView.showLoading();
        countView = (TextView) findViewById(R.id.tv_comment_num);
    }

    private void initViews() {
        setupDefaultTitleBar(getResources().getString(R.string.comment), false, true);
    }

    /**
     * Example: groups [[c1,c2],[c3]] give rows [c1,c2,div,c3,div] and count 3, because dividers
     * are not counted. A leading empty group adds no divider.
     */
    private void showComments(List<List<Comment>> commentGroups) {
        List<Comment> comments = new ArrayList<>();
        int count = 0;
        for (List<Comment> commentList : commentGroups) {
            comments.addAll(commentList);
            // The check is on the whole flattened list, so an empty group after a filled one still
            // adds a divider, copied from the previous last row.
            if(comments.size()!=0){
                Comment div = comments.get(comments.size()-1).createDiv();
                comments.add(div);
                Log.d("add div","this is "+commentGroups.indexOf(commentList));
            }
            count += commentList.size();
        }
        if (comments.size() > 0) {
            adapter.setComments(comments);
            adapter.notifyDataSetChanged();
        } else {
            listView.showEmpty();
        }
        // The label is updated even when the empty state is shown, reading 0 in that case.
        countView.setText("我的评论 （" + count + "）");
    }

    private void openDetails(String commentTargetId) {
        // The id must be a prefix plus at least one character. Example: "a123" opens
        // NewsDetailsActivity with id "123" and articleType "0". Other prefixes open nothing.
        if(null!=commentTargetId && commentTargetId.length()>=2){
            Intent intent = null;
            if(commentTargetId.startsWith("a")||commentTargetId.startsWith("A")){//资讯
                intent = new Intent();
                String articleId = commentTargetId.substring(1);
                intent.setClass(this.getApplicationContext(), NewsDetailsActivity.class);
                intent.putExtra("id", articleId);
                intent.putExtra("articleType", "0");
            }
            if(null!=intent) {
                startActivity(intent);
            }
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Calls superDispatchTouchEvent, so every touch reaches the list even in quick succession.
        return superDispatchTouchEvent(ev);
    }

    static class CommentListener implements Response.Listener<String>, Response.ErrorListener {
        private WeakReference<CommentActivity> activityRef;

        public CommentListener(CommentActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onResponse(String response) {
            handleCommentResponse(response);
        }

        /**
         * Expects "comments" to be an array whose element i holds its group under key "comment"+i.
         * finally runs even after the return in the IOException branch, so the groups parsed
         * before a failure are still shown.
         */
        public void handleCommentResponse(String response) {
            CommentActivity activity = activityRef.get();
            if (activity != null) {
                String result = ResponseDealer.dealResponse(activity.getApplicationContext(), response);
                ObjectMapper mapper = JsonMapper.getMapper();
                List<List<Comment>> commentGroups = new ArrayList<>();
                List<JsonNode> groupNodes;
                try {
                    groupNodes = mapper.readValue(CommonUtils.getJsonField(result, "comments"),
                            TypeFactory.collectionType(List.class, JsonNode.class));
                    for (int i = 0; i < groupNodes.size(); ++i) {
                        commentGroups.add(mapper.readValue(CommonUtils.getJsonField(groupNodes.get(i).toString(), "comment" + i),
                                TypeFactory.collectionType(List.class, Comment.class)));
                    }
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }finally {
                    activity.showComments(commentGroups);
                }
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            CommentActivity activity = activityRef.get();
            if (activity != null) {
                if (null != error) {
                    Log.d("Volley", "" + error.getMessage());
                    
                }
                Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.net_error_toast), Toast.LENGTH_LONG).show();
                // A network error replaces the loading state with the empty state.
                activity.listView.showEmpty();
            }
        }
    }



}
