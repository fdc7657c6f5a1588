/*
 * Keeps one lazily created shared instance whose OnBackData listener lets a caller receive a
 * result string; Plug_Activity_WebView_JSBack calls back("success") through it when its type extra
 * is "1".
 */
package shy.zkwl.plug;

public class Plug_Activity_WebView_Back {
    private static Plug_Activity_WebView_Back instance;

    private Plug_Activity_WebView_Back.OnBackData onBackData;

    public interface OnBackData {
        void back(String imgUrl);
    }

    public Plug_Activity_WebView_Back.OnBackData getOnBackData() {
        return onBackData;
    }

    public void setOnBack(Plug_Activity_WebView_Back.OnBackData onBackData) {
        this.onBackData = onBackData;
    }

    public static Plug_Activity_WebView_Back getInstance() {
        if (instance == null) {
            instance = new Plug_Activity_WebView_Back();
        }
        return instance;
    }
}
