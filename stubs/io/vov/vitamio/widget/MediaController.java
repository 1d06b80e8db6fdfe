// Stand-in for the video library's io.vov.vitamio.widget.MediaController: a plain FrameLayout that
// keeps the file name, the anchor view and the player it controls.
package io.vov.vitamio.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class MediaController extends FrameLayout {
    private String fileName;
    private View anchor;
    private MediaPlayerControl player;

    public MediaController(Context context) {
        super(context);
    }

    public void setFileName(String name) {
        fileName = name;
    }

    /**
     * Only stores the view; the library's controller shows its popup anchored to it.
     */
    public void setAnchorView(View view) {
        anchor = view;
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
    }

    public interface MediaPlayerControl {
        void start();

        void pause();

        boolean isPlaying();
    }
}
