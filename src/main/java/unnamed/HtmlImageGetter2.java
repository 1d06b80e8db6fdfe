/*
 * Supplies images to Html.fromHtml without blocking: getDrawable returns an empty DeferredDrawable
 * at once and starts an ImageFetchTask for the URL. The task downloads and decodes on a background
 * thread, then on the UI thread sizes the placeholder, puts the image inside it and invalidates
 * the stored view so it redraws. If download or decoding fails, the placeholder stays empty.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HtmlImageGetter2 implements Html.ImageGetter {
    /**
     * 下载完成的Drawable
     */
    public class DeferredDrawable extends BitmapDrawable {

        /**
         * Null until the download finishes, so draw paints nothing before then.
         */
        protected Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }

    /**
     * 下载图片的线程
     */
    public class ImageFetchTask extends AsyncTask<String, Integer, Drawable> {
        DeferredDrawable target;

        public ImageFetchTask(DeferredDrawable target) {
            this.target = target;
        }

        @Override
        protected Drawable doInBackground(String... params) {
            // Runs off the UI thread; only the first URL given to execute is used.
            return loadImage(params);
        }

        @Override
        protected void onPostExecute(Drawable result) {
            applyDrawable(result);
        }

        /*------------------------以下方法大部分可重写-----------------------*/

        // 执行任务的方法
        protected Drawable loadImage(String... params) {
            return createDrawable(params[0]);
        }

        // 执行完成后应用的方法
        protected void applyDrawable(Drawable result) {
            if (result == null) {
                return;
            }
            // Bounds come from the decoded image, since the placeholder starts with no size.
            target.setBounds(0, 0, result.getIntrinsicWidth(), result.getIntrinsicHeight());
            target.drawable = result;
            view.invalidate();
        }

        public Drawable createDrawable(String url) {
            Drawable drawable = null;
            try {
                InputStream is = openStream(url);
                // createFromStream returns null for undecodable data, making setBounds throw; that
                // and any network error end in the catch with a null result.
                drawable = Drawable.createFromStream(is, "src");
                is.close();
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight());
            } catch (Exception e) {
                drawable = null;
            }
            return drawable;
        }

        private InputStream openStream(String path) throws MalformedURLException,
                IOException {
            // A new HTTP client per image; the returned stream is the response body, read by
            // createDrawable.
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(path);
            HttpResponse response = httpclient.execute(httpget);
            HttpEntity entity = response.getEntity();
            return entity.getContent();
        }
    }

    Context context;
    View view;

    public HtmlImageGetter2(View target, Context context) {
        this.context = context;
        this.view = target;
    }

    @Override
    public Drawable getDrawable(String source) {
        DeferredDrawable drawable = new DeferredDrawable();
        new ImageFetchTask(drawable).execute(source);
        return drawable;
    }

}
