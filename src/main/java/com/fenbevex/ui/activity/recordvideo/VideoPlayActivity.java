/*
 * Plays one video full screen with the Vitamio player and shows buffering progress and download
 * rate while it plays. onCreate stops early if the library check fails. It then reads the URL,
 * name and description from the intent and finishes when the URL is empty. The activity is its own
 * info and buffering listener: onInfo pauses and shows the progress views when buffering starts
 * during playback, and resumes and hides them when it ends. onBufferingUpdate writes the buffered
 * percentage.
 */
package com.fenbevex.ui.activity.recordvideo;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrolor.www.R;
import com.fenbevex.ui.activity.BaseActivity;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

public class VideoPlayActivity extends BaseActivity implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener{

	private String videoUrl = "";
	private String videoName = "";
	private String videoDescription = "";
	private VideoView mVideoView;
	private ProgressBar pb;
	private MyMediaController mMediaController;


     private TextView loadRateView, downloadRateView;

     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);

         // When the check fails, no layout is set and no listeners are registered, so the
         // callbacks below never fire.
         if (!LibsChecker.checkVitamioLibs(this))
             return;

         getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
         setContentView(R.layout.videoplay_layout);


         mVideoView = (VideoView) findViewById(R.id.buffer);
         pb = (ProgressBar) findViewById(R.id.probar);

         downloadRateView = (TextView) findViewById(R.id.download_rate);
         loadRateView = (TextView) findViewById(R.id.load_rate);

         videoUrl = getIntent().getStringExtra("url");
         videoName = getIntent().getStringExtra("name");
         videoDescription = getIntent().getStringExtra("description");

         Log.i("dsc", videoUrl);
         Log.i("dsc", videoName);
         Log.i("dsc", videoDescription);



         // Only the empty string is rejected here; any other value goes to Uri.parse.
         if ("".equals(videoUrl)) {
             Toast.makeText(VideoPlayActivity.this,
                     "Please edit VideoBuffer Activity, and set path"
                             + " variable to your media file URL/path",
                     Toast.LENGTH_LONG).show();
             finish();
             return;
         }


         mVideoView.setVideoURI(Uri.parse(videoUrl));

         mMediaController = new MyMediaController(this);

         mMediaController.setFileName(videoName);
         mVideoView.setMediaController(mMediaController);

         // The controller is anchored to itself rather than to the video view.
         mMediaController.setAnchorView(mMediaController);

         mVideoView.requestFocus();

         // The controller drives the same VideoView it was attached to above.
         mMediaController.setMediaPlayer(mVideoView);

         mVideoView.setOnInfoListener(this);
         mVideoView.setOnBufferingUpdateListener(this);

         mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

             public void onPrepared(MediaPlayer mediaPlayer) {
                 // The speed is set to normal (1.0) each time the player finishes preparing.
                 mediaPlayer.setPlaybackSpeed(1.0f);
             }
         });
     }

     public void onBufferingUpdate(MediaPlayer mp, int percent) {
         // The percent is shown as is, e.g. 45 becomes "45%".
         loadRateView.setText(percent + "%");
     }

     public boolean onInfo(MediaPlayer mp, int what, int extra) {
         switch (what) {
         case MediaPlayer.MEDIA_INFO_BUFFERING_START:
             // Pausing and showing the progress views happen only during playback, so buffering
             // while paused shows nothing. The text is cleared so values from an earlier buffering
             // pass do not appear.
             if (mVideoView.isPlaying()) {
                 mVideoView.pause();
                 pb.setVisibility(View.VISIBLE);
                 downloadRateView.setText("");
                 loadRateView.setText("");
                 downloadRateView.setVisibility(View.VISIBLE);
                 loadRateView.setVisibility(View.VISIBLE);

             }
             break;
         case MediaPlayer.MEDIA_INFO_BUFFERING_END:
             // Playback starts again when buffering ends, whether or not the branch above paused
             // it.
             mVideoView.start();
             pb.setVisibility(View.GONE);
             downloadRateView.setVisibility(View.GONE);
             loadRateView.setVisibility(View.GONE);
             break;
         case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
             // The extra value is shown with a fixed unit label, e.g. 120 becomes "120kb/s  ".
             downloadRateView.setText("" + extra + "kb/s" + "  ");
             break;
         }
         // Returns true for every info code, including ones with no case here.
         return true;
     }
}
