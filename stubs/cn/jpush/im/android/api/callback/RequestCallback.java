// Stand-in for the JMessage IM SDK (not served; remote IM service): callback of an IM call that returns a value, run on the main thread.
package cn.jpush.im.android.api.callback;

public abstract class RequestCallback<T> {

    public abstract void gotResult(int responseCode, String responseMessage, T result);
}
