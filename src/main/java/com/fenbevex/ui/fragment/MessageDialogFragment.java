/*
 * Dialog that shows a title and a message over the whole screen without a window title bar. The
 * two-argument constructor stores both strings in the arguments Bundle, and onCreateView reads
 * them from there rather than from the fields, so the text comes back when Android re-creates the
 * dialog through the empty constructor.
 */
package com.fenbevex.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorrolor.www.R;

public class MessageDialogFragment extends DialogFragment{
	private TextView headerView, contentView;
	private String title, message;
	
	public MessageDialogFragment() {
	}

	public MessageDialogFragment(String title, String message) {
		this.title = title;
		this.message = message;
		setArguments(new Bundle());
		getArguments().putString("title", title);
		getArguments().putString("message", message);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
        // Called before the layout is inflated, since a window feature has to be requested before
        // content is added.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);  
		
		View dialogRootView = inflater.inflate(R.layout.fragment_dialog,
				container);

		headerView = (TextView) dialogRootView.findViewById(R.id.group_header);
		contentView = (TextView) dialogRootView.findViewById(R.id.msg_content);
		title = getArguments().getString("title");
		message = getArguments().getString("message");
		headerView.setText(title);
		contentView.setText(message);
		return dialogRootView;
	}
	@Override
	public void onActivityCreated(Bundle bundle) {
		// Run here because the dialog window exists by this point; both MATCH_PARENT values
		// stretch it to full width and height.
		getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
        		WindowManager.LayoutParams.MATCH_PARENT);
		super.onActivityCreated(bundle);
	}
}
