// Stand-in for the JMessage IM SDK (not served; remote IM service): result callback of an IM call, run on the main thread.
package cn.jpush.im.api;

public abstract class BasicCallback {

    public abstract void gotResult(int responseCode, String responseMessage);
}
