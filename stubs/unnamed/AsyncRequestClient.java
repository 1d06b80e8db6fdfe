// Stand-in for the update SDK's asynchronous client: runs a ClientRequest on a worker thread and hands
// its response to the callback on the main thread.
package unnamed;

import android.os.Handler;
import android.os.Looper;

public class AsyncRequestClient {

    public void sendAsync(final ClientRequest request, final Callback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JsonResponse response = request.send();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(response);
                    }
                });
            }
        }).start();
    }

    public interface Callback {
        void onResult(JsonResponse response);
    }
}
