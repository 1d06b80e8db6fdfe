/*
 * Launches MainActivity against the replacement server and waits until the banner pager has
 * banners and their images have loaded. It then prints the home screen's texts and writes the
 * window into a PNG. Native graphics mode is set so the decor view can be drawn into a real
 * bitmap.
 */
package com.fenbevex;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrolor.www.R;
import com.fenbevex.ui.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in its host (Robolectric) against the in-process replacement server, prints
 * what the home screen shows and saves a screenshot. Run by its own command (README), not by `mvn test`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ServerTestBase {

    @Test
    public void start() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The banner list arrives on another thread, so the pager gets a filled adapter only after
        // the main looper has handled the answer.
        waitFor(() -> {
            ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
            return pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() > 0;
        });
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        // Images load asynchronously. They get up to five seconds, and the run goes on even if
        // some are still missing.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && !bannerImagesShown(pager)) {
            // A condition that is already true makes waitFor idle the main looper once, delivering
            // any loads that have finished.
            waitFor(() -> true);
            Thread.sleep(50);
        }
        // lets the images' fade-in finish on the host's clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("== Home screen (replacement server on 127.0.0.1:" + server.getPort() + ")");
        System.out.println("Title: " + ((TextView) activity.findViewById(R.id.title)).getText());
        System.out.println("Banners from the server: " + pager.getAdapter().getCount());
        // Only the pages the pager has built are its children, so this can list fewer images than
        // the banner count.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView image = (ImageView) ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
            System.out.println("  banner image " + image.getTag() + (image.getDrawable() != null ? " (loaded)" : ""));
        }
        System.out.println("Banner title: " + ((TextView) activity.findViewById(R.id.img_title)).getText());
        GridView grid = (GridView) activity.findViewById(R.id.gv_items);
        // Each grid row is built fresh through getView with no recycled view, rather than read
        // from the screen.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            System.out.println("Grid item " + (i + 1) + ": " + ((TextView) item.findViewById(R.id.itemText)).getText());
        }
        System.out.println("Bottom tabs: " + ((TextView) activity.findViewById(R.id.tv_home)).getText() + " | "
                + ((TextView) activity.findViewById(R.id.tv_info)).getText() + " | "
                + ((TextView) activity.findViewById(R.id.tv_collection)).getText() + " | "
                + ((TextView) activity.findViewById(R.id.tv_me)).getText());

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap throws if either side is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // A relative path, so the file lands in the target folder of the working directory.
        File file = new File("target/home-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static boolean bannerImagesShown(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((ImageView) ((ViewGroup) pager.getChildAt(i)).getChildAt(0)).getDrawable() == null) {
                return false;
            }
        }
        // With no pages built yet, the images do not count as shown, so the caller keeps waiting.
        return pager.getChildCount() > 0;
    }
}
