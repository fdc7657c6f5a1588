// Stand-in for the JMessage IM SDK (not served; remote IM service): the text body of a message.
package cn.jpush.im.android.api.content;

public class TextContent {

    private final String text;

    public TextContent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
