/*
 * Same message board as MessageBoardFragment, but the list it fills sits in the host activity's
 * layout, not in this fragment's own view. The constructor stores that list's view id in the
 * arguments Bundle, and onCreateView looks the list up again by that id in the activity, so the
 * view must already be in the activity when the fragment is created. Tapping a row stores its
 * index in replyPosition, buildUrl turns it into a new-message or reply request, and a "200" code
 * resets the form and calls the host through OnMessagePostedListener.
 */
package com.fenbevex.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.dorrolor.www.R;
import com.fenbevex.MyApp;
import com.fenbevex.model.MessageModel;
import com.fenbevex.ui.activity.BaseFragment;
import com.fenbevex.ui.activity.BaseFragmentActivity;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.type.TypeFactory;

import unnamed.CommentReplyAdapter;
import unnamed.ErrorHandler;
import unnamed.JsonMapper;
import unnamed.ParamUtils;
import unnamed.RequestManager;
import unnamed.ResponseDealer;

public class MessageBoardFragmentDoc extends BaseFragment implements View.OnClickListener {

	private String targetId;
	private View commitButton;
	private EditText messageEditText;
	private List<MessageModel> messages;
	private CommentReplyAdapter adapter;
	/**
	 * -1 means a new message; otherwise the index of the tapped row in messages.
	 */
	private int replyPosition = -1;
	private ListView listView;

	public MessageBoardFragmentDoc() {
	}
	
	/**
	 * The listener must also be a BaseFragmentActivity, since it is cast and passed to
	 * BaseFragment's constructor.
	 */
	public MessageBoardFragmentDoc(OnMessagePostedListener listener,
			String targetId, List<MessageModel> messages,ListView listView) {
		super((BaseFragmentActivity) listener);
		this.targetId = targetId;
		this.messages = messages;
		this.listView = listView;
		// The id goes into the arguments because Android keeps them when it re-creates the
		// fragment through the empty constructor, while the listView field is lost.
		setArguments(new Bundle());
		getArguments().putInt("listId", listView.getId());
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	/**
	 * Parses a JSON array of MessageModel into both messages and the adapter; on any parse,
	 * mapping or IO error the stack trace is printed and the old list stays. The adapter must
	 * already exist, so this works only after onCreateView.
	 */
	public void loadMessages(String result) {
		try {
			this.messages = JsonMapper.getMapper().readValue(result,
					TypeFactory.collectionType(List.class, MessageModel.class));
			this.adapter.setMessages(messages);
			this.adapter.notifyDataSetChanged();
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.message_board_doc, container, false);
		commitButton = view.findViewById(R.id.commit);
		messageEditText = (EditText) view.findViewById(R.id.message_board_et);
		commitButton.setOnClickListener(this);
		adapter = new CommentReplyAdapter(hostActivity, messages);
		// The stored id is looked up in the activity, not in the inflated view, so the list must
		// already be in the activity's layout.
		listView = (ListView) getActivity().findViewById(getArguments().getInt("listId"));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				messageEditText.setHint("回复 " + adapter.getMessages().get(position).getSendname() + "：");
				// Kept until a post succeeds, so buildUrl turns the next send into a reply to this
				// row.
				replyPosition = position;
				messageEditText.requestFocus();
				InputMethodManager imm = (InputMethodManager) hostActivity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		return view;
	}
	
	private String buildUrl(String content) {
		// replyPosition -1 gives the new-message URL with userId, content and targetId; for
		// example 3 gives the reply URL with the sender and id of messages[3] as messageTo and
		// replyId, and type "2".
		if(replyPosition == -1) {
			return "http://203.0.113.10:8088/DoctorServer/message/addMessage" + ParamUtils.buildJsonQuery("userId", MyApp.getInstance().getUserInfo().getId(), "content", content, "targetId", targetId);
		} else {
			return "http://203.0.113.10:8088/DoctorServer/message/replyMessage" + ParamUtils.buildJsonQuery("messageFrom", MyApp.getInstance().getUserInfo().getId(), "messageTo", messages.get(replyPosition).getMessagefrom(), "content", content, "replyId", messages.get(replyPosition).getId(), "targetId", targetId, "type", "2");
		}
	}

	@Override
	public void onClick(View v) {
		String content = messageEditText.getText().toString().trim();
		// Whitespace-only input is trimmed to empty, so only a toast is shown.
		if(TextUtils.isEmpty(content)) {
			hostActivity.showToast("内容不能为空！");
			return;
		}
		
		RequestQueue myQueue = RequestManager.getInstance(
				hostActivity.getApplicationContext()).getRequestQueue();
		// The error listener is null, so a failed network request gets no callback here and shows
		// nothing.
		StringRequest stringRequest = new StringRequest(buildUrl(content),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						handleResponse(response);
					}
					public void handleResponse(String response) {
						// The host activity itself is passed as the context here.
						ResponseDealer.dealResponse(hostActivity, response, new ErrorHandler() {
							
							@Override
							public boolean handleError(String errorCode, Context context) {
								String msg = "留言失败，请重试！";
								// Only "200" counts as success; other codes keep the text and
								// reply target for another try.
								if(errorCode.equals("200")) {
									msg = "留言成功！";
									messageEditText.setText("");
									messageEditText.setHint(getResources().getString(R.string.research_message_board_hint));
									replyPosition = -1;
									((OnMessagePostedListener) hostActivity).onMessagePosted();
								}
								hostActivity.showToast(msg);
								return true;
							}
						});
					}

				}, null);
		myQueue.add(stringRequest);
	}

	public interface OnMessagePostedListener {
		public void onMessagePosted();
	}

	
}
