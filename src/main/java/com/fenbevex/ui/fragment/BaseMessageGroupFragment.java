/*
 * Shows one titled group of messages in a list and routes a tap on a message to a dialog, a
 * details screen or a server lookup. A parent fragment creates it with a message type and later
 * passes data in through setMessages; until then the list stays in the loading state set in
 * onCreateView. The type picks the title and is handed on by the "more" button to
 * MessageMoreActivity. Non-system messages are routed by the first two characters of their target
 * id, and ids with other prefixes go through a request whose TargetResponseListener opens the team
 * screen only for ids starting with "st".
 */
package com.fenbevex.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.dorrolor.www.R;
import com.fenbevex.model.Article;
import com.fenbevex.model.MessageModel;
import com.fenbevex.model.SpecialistTeam;
import com.fenbevex.ui.activity.BaseFragment;
import com.fenbevex.ui.activity.BaseFragmentActivity;
import com.fenbevex.ui.activity.DoctorInfoActivity;
import com.fenbevex.ui.activity.MessageMoreActivity;
import com.fenbevex.ui.activity.ResearchIncubatorDetailsActivity;
import com.fenbevex.ui.activity.ResearchTeamDetailsActivity;
import com.fenbevex.ui.widget.ScrollableListView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import unnamed.MessageAdapter;
import unnamed.MessageDialog;
import unnamed.VolleyErrorListener;
import unnamed.JsonMapper;
import unnamed.RequestManager;
import unnamed.ResponseDealer;
import unnamed.ParamUtils;
import unnamed.CommonUtils;

@SuppressLint("ValidFragment")
public class BaseMessageGroupFragment extends BaseFragment {

    private View rootView;
    private View moreButton;
    private TextView titleView;
    private ScrollableListView articleList;
    private View headerView;
    /**
     * Message type from the creator: 0 and 2 pick the two known titles, and any other value leaves
     * the title null. It is also stored as the more button's tag.
     */
    private int messageType;
    /**
     * False unless the three-argument constructor sets it; when true the group header is hidden
     * once the views are inflated.
     */
    private boolean hideHeader = false;
    /**
     * The same adapter instance is kept for the fragment's life. setMessages replaces its list
     * instead of setting a new adapter, so the list view keeps this instance.
     */
    private MessageAdapter adapter = new MessageAdapter(hostActivity, new ArrayList<MessageModel>());

    public BaseMessageGroupFragment() {}

    public BaseMessageGroupFragment(BaseFragmentActivity activity, int messageType) {
        super(activity);
        this.messageType = messageType;
    }
    public BaseMessageGroupFragment(BaseFragmentActivity activity, int messageType,boolean hideheader) {
        super(activity);
        this.messageType = messageType;
        this.hideHeader = hideheader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_article_group, container, false);
        moreButton = rootView.findViewById(R.id.group_more);
        headerView = rootView.findViewById(R.id.group_header);
        // The click handler reads the type back from the view's tag as an Integer, so the tag must
        // be set before any click.
        moreButton.setTag(messageType);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(hostActivity, MessageMoreActivity.class);
                intent.putExtra("messageType", (Integer)v.getTag());
                hostActivity.startActivity(intent);
            }
        });
        titleView = (TextView) rootView.findViewById(R.id.group_title);
        articleList = (ScrollableListView)rootView.findViewById(R.id.article_list);
        String title = null;
        // Only types 0 and 2 have a title; type 1, for example, reaches setText with null.
        if (messageType == 0) {
            title = "系统通知";
        } else if (messageType == 2) {
            title = "留言板";
        }
        titleView.setText(title);
        // Must run after headerView is looked up, because it reads that field.
        hideHeaderIfNeeded();

        articleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Messages of type "0" open a dialog with their time and decrypted content, and
                // the return skips the target-id routing below.
                if (adapter.getMessages().get(position).getType().equals("0")){
                    MessageDialog sendDialog = new MessageDialog(hostActivity, "系统消息 "+adapter.getMessages().get(position).getTime(), adapter.getMessages().get(position).getDecryptedContent());
                    sendDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    sendDialog.show();
                    return;
                }

                // A two-letter prefix picks the screen and substring(2) passes the rest on as the
                // id; for example, "in42" opens the incubator details with id "42".
                if (adapter.getMessages().get(position).getTargetId().startsWith("in")){
                    Intent intent = new Intent(hostActivity,ResearchIncubatorDetailsActivity.class);
                    intent.putExtra("id", adapter.getMessages().get(position).getTargetId().substring(2));
                    hostActivity.startActivity(intent);

                }else if (adapter.getMessages().get(position).getTargetId().startsWith("do")){
                    Intent intent = new Intent(hostActivity,DoctorInfoActivity.class);
                    intent.putExtra("id", adapter.getMessages().get(position).getTargetId().substring(2));
                    hostActivity.startActivity(intent);
                }else {

                    // Any other prefix asks the server about the target. The listener is given the
                    // target id so it can decide what to open once the response arrives.
                    StringRequest request = new StringRequest(
                            "http://203.0.113.10:8088/server/message/gotoTarget" + ParamUtils.buildJsonQuery("targetId", adapter.getMessages().get(position).getTargetId()),
                            new TargetResponseListener(adapter.getMessages().get(position).getTargetId(), BaseMessageGroupFragment.this),
                            new VolleyErrorListener(hostActivity.getApplicationContext())
                    );
                    RequestManager.getInstance(hostActivity.getApplicationContext()).getRequestQueue().add(request);
                }
            }
        });

        articleList.setAdapter(adapter);
        articleList.showLoading();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Null or empty input switches the list to its empty view and leaves the adapter's earlier
     * messages in place; otherwise the adapter's list is replaced and redrawn. Must be called
     * after onCreateView, because articleList is only set there.
     */
    public void setMessages(List<MessageModel> messages) {
        if (messages == null || messages.size() == 0) {
            articleList.showEmpty();
        } else {
            this.adapter.setMessages(messages);
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Static, with a weak reference, so the queued request does not keep the fragment reachable.
     * If the fragment has been collected before the response arrives, the response is ignored.
     */
    static class TargetResponseListener implements Response.Listener<String> {

        String targetId;
        private final WeakReference<BaseMessageGroupFragment> fragmentRef;

        @Override
        public void onResponse(String response) {
            handleResponse(response);
        }

        public TargetResponseListener(String targetId, BaseMessageGroupFragment fragment) {
            this.targetId = targetId;
            this.fragmentRef = new WeakReference<BaseMessageGroupFragment>(fragment);
        }

        /**
         * Only ids starting with "st" lead anywhere. The "specialistTeam" field of the processed
         * response is mapped to a SpecialistTeam, converted to an Article and passed to the team
         * details screen as the "artical" extra. A parse or mapping failure is printed and no
         * screen opens.
         */
        public void handleResponse(String response) {
            BaseMessageGroupFragment fragment = fragmentRef.get();
            if (fragment != null) {
                ResponseDealer.dealResponse(fragment.hostActivity.getApplicationContext(), response);
                if (targetId.startsWith("st")) {
                    String json = ResponseDealer.dealResponse(fragment.hostActivity.getApplicationContext(), response);
                    ObjectMapper mapper = JsonMapper.getMapper();
                    try {
                        SpecialistTeam specialistTeam = mapper.readValue(CommonUtils.getJsonField(json, "specialistTeam"), SpecialistTeam.class);
                        Article article = SpecialistTeam.convertToArticle(specialistTeam);

                        Intent intent = new Intent(fragment.hostActivity.getApplicationContext(), ResearchTeamDetailsActivity.class);
                        Bundle b = new Bundle();
                        b.putSerializable("artical",article);
                        intent.putExtras(b);
                        fragment.hostActivity.startActivity(intent);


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
        }
    }

    private void hideHeaderIfNeeded() {
        if (this.hideHeader) {
            this.headerView.setVisibility(View.GONE);
        }
    }

    /**
     * After detach, the support Fragment's private child fragment manager field is set to null by
     * reflection, so a later attach builds a fresh one. If the field is missing or cannot be
     * written, the error is rethrown unchecked.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);

            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
