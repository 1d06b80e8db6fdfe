/*
 * Checks that the player screen hands its intent's url and name to the Vitamio VideoView and
 * reacts to buffering callbacks. It does this by reading the view's private fields with reflection
 * and calling the listeners registered on it directly, as the media player would. A second test
 * only opens the live video screen and checks its title.
 */
package com.fenbevex.ui.activity.recordvideo;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.dorrolor.www.R;
import com.fenbevex.ServerTestBase;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

public class VideoPlayActivityTest extends ServerTestBase {
    /**
     * This is the url extra the player must pass on. It is only compared after Uri.parse, never
     * loaded.
     */
    private static final String URL = "http://203.0.113.10:8088/server/img/video1.png";

    /** The player gets the URI and name; buffering info pauses, resumes, updates the rate views. */
    @Test
    public void playsUrlAndShowsBufferingRates() throws Exception {
        Intent intent = new Intent().putExtra("url", URL).putExtra("name", "开幕式").putExtra("description", "年会开幕式");
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        VideoView video = activity.findViewById(R.id.buffer);
        // The url extra reaches the view's private uri field as a parsed Uri.
        assertEquals(Uri.parse(URL), field(video, "uri"));
        // The name extra ends up as the file name of the view's media controller.
        assertEquals("开幕式", field(field(video, "mediaController"), "fileName"));
        MediaPlayer.OnInfoListener info = (MediaPlayer.OnInfoListener) field(video, "onInfoListener");
        TextView loadRate = activity.findViewById(R.id.load_rate);
        TextView downloadRate = activity.findViewById(R.id.download_rate);

        ((MediaPlayer.OnBufferingUpdateListener) field(video, "onBufferingUpdateListener")).onBufferingUpdate(null, 42);
        // A buffering update of 42 is shown in the load rate view as the number followed by a
        // percent sign.
        assertEquals("42%", loadRate.getText().toString());
        // Buffering end is reported as handled. Playback starts, and the progress bar and load
        // rate are hidden.
        assertTrue(info.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0));
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.probar).getVisibility());
        assertEquals(View.GONE, loadRate.getVisibility());
        // Buffering start pauses playback, shows the bar and download rate, and clears the load
        // rate text.
        info.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.probar).getVisibility());
        assertEquals(View.VISIBLE, downloadRate.getVisibility());
        assertEquals("", loadRate.getText().toString());
        info.onInfo(null, MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED, 256);
        // The rate 256 is shown as "kb/s" followed by two trailing spaces, and the assertion needs
        // that exact string.
        assertEquals("256kb/s  ", downloadRate.getText().toString());
    }

    /** The live video screen with its title. */
    @Test
    public void liveVideoScreenShowsTitle() {
        LiveVideoActivity activity = Robolectric.buildActivity(LiveVideoActivity.class).setup().get();
        assertEquals("视频会议", ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }

    /**
     * Walks up the superclasses until one declares the named field, then makes it accessible so
     * private fields can be read. If no class declares it, c becomes null and the loop throws
     * NullPointerException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Class<?> c = owner.getClass();
        while (Arrays.stream(c.getDeclaredFields()).noneMatch(f -> f.getName().equals(name))) c = c.getSuperclass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
