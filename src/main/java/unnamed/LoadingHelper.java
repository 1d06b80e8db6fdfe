/*
 * Wraps the ImageLoader from RequestManager so one call loads a URL into an ImageView with
 * placeholder and error images.
 */
package unnamed;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

/**
 * 通过RequestManager的ImageLoader加载网络图片
 */
public class LoadingHelper {

    private ImageLoader imageLoader;

    public LoadingHelper(Context context) {
        imageLoader = RequestManager.getInstance(context).getImageLoader();
    }

    /**
     * 原尺寸加载。资源id为0时不显示默认图或错误图
     */
    public void loadImage(String url, ImageView imageView, int defaultImageResId, int errorImageResId) {
        // Passing 0 for both limits tells Volley's ImageLoader not to scale the bitmap down.
        loadImage(url, imageView, defaultImageResId, errorImageResId, 0, 0);
    }

    public void loadImage(String url, ImageView imageView, int defaultImageResId, int errorImageResId,
                          int maxWidth, int maxHeight) {
        // The listener from getImageListener shows the default image while loading and the error
        // image if the request fails.
        imageLoader.get(url, ImageLoader.getImageListener(imageView, defaultImageResId, errorImageResId),
                maxWidth, maxHeight);
    }
}
