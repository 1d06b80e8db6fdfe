// Stand-in for the video library's io.vov.vitamio.MediaPlayer: the listener interfaces, the info codes
// and the playback speed. It decodes nothing.
package io.vov.vitamio;

public class MediaPlayer {
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;

    private float playbackSpeed = 1.0f;

    /**
     * Only stores the speed; the library's player changes the playback rate.
     */
    public void setPlaybackSpeed(float speed) {
        playbackSpeed = speed;
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }
}
