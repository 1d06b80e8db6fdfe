/*
 * Shows the user's system notices and message board as two BaseMessageGroupFragment children, of
 * types 0 and 2, filled from a single server request. onCreateView adds both children and then
 * sends the request, with this fragment as both the success and the error listener. A response is
 * split into its "systemboard" and "messageboard" fields, and each is mapped to a list of
 * MessageModel for the matching child. An error shows a toast and gives both children null, which
 * puts each one into its empty view.
 */
package com.fenbevex.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrolor.www.R;
import com.fenbevex.MyApp;
import com.fenbevex.model.MessageModel;
import com.fenbevex.ui.activity.BaseFragment;
import com.fenbevex.ui.activity.BaseFragmentActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.type.TypeFactory;

import unnamed.JsonMapper;
import unnamed.RequestManager;
import unnamed.ResponseDealer;
import unnamed.ParamUtils;
import unnamed.CommonUtils;

@SuppressLint("ValidFragment")
public class InfoFragment extends BaseFragment
        implements Response.ErrorListener, Response.Listener<String> {

    private BaseMessageGroupFragment systemFragment;
    private BaseMessageGroupFragment boardFragment;

    public InfoFragment() {
    }

    public InfoFragment(BaseFragmentActivity activity) {
        super(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);

        // Fragments
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        // Both fields must be set before loadMessages, because the response and error callbacks
        // call setMessages on them.
        systemFragment = new BaseMessageGroupFragment(hostActivity, 0);
        boardFragment = new BaseMessageGroupFragment(hostActivity, 2);

        // Both children are placed in the same container, in the order they are added.
        transaction.add(R.id.fragment_list, boardFragment);
        transaction.add(R.id.fragment_list, systemFragment);
        transaction.commit();

        loadMessages();
        return view;
    }

    private void loadMessages() {
        StringRequest request = new StringRequest(
                "http://203.0.113.10:8088/server/message/messageList" + ParamUtils.buildJsonQuery("userId", MyApp.getInstance().getUserInfo().getId()),
                this,
                this
        );
        RequestManager.getInstance(hostActivity.getApplicationContext()).getRequestQueue().add(request);

    }

    @Override
    public void onResponse(String response) {
        showMessages(response);
    }

    public void showMessages(String messages) {
        // Both lists are parsed before either child is updated. A failure in either field
        // therefore only prints the exception, and both children stay in their loading state.
        messages = ResponseDealer.dealResponse(hostActivity.getApplicationContext(), messages);
        try {
            List<MessageModel> systemMessages = JsonMapper.getMapper()
                    .readValue(CommonUtils.getJsonField(messages, "systemboard"),
                            TypeFactory.collectionType(List.class, MessageModel.class));

            List<MessageModel> boardMessages = JsonMapper.getMapper()
                    .readValue(CommonUtils.getJsonField(messages, "messageboard"),
                            TypeFactory.collectionType(List.class, MessageModel.class));

            systemFragment.setMessages(systemMessages);
            boardFragment.setMessages(boardMessages);
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the support Fragment's private child manager field by reflection after detach, so a
     * later attach creates a fresh one. A failed lookup or access is rethrown as a
     * RuntimeException.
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

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if (volleyError != null) {
            Log.d("Volley", volleyError.getMessage()+volleyError.toString());
        }
        Toast.makeText(hostActivity,
                hostActivity.getResources().getString(R.string.net_error_toast),
                Toast.LENGTH_LONG).show();
        // Null makes each child show its empty view instead of staying in the loading state.
        systemFragment.setMessages(null);
        boardFragment.setMessages(null);
    }
}
