/*
 * Vitamio media controller that stores the name given to setFileName in a field before passing it
 * on to the base controller.
 */
package com.fenbevex.ui.activity.recordvideo;

import android.content.Context;

import io.vov.vitamio.widget.MediaController;

public class MyMediaController extends MediaController {
	private String fileName;

	public MyMediaController(Context context) {
		super(context);
	}

	@Override
	public void setFileName(String name) {
		fileName = name;
		super.setFileName(fileName);
	}
}
