/*
 * Callback that ResponseDealer gives each result code along with a Context.
 */
package unnamed;

import android.content.Context;

//返回ture表示由自己处理掉了,不需要做其他工作了
public interface ErrorHandler {
    public boolean handleError(String errorCode, Context context);
}
