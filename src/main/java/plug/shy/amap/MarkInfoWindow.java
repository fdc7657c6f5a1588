/*
 * Supplies the contents of an AMap marker info window for one point at a time. setData stores the
 * point's name, icon URL and hint; when the map asks for contents, one view inflated on first use
 * is cleared and refilled, the icon is downloaded when its URL contains "http", and the hint, or
 * else the name, is spoken. getInfoWindow returns null, so the map draws its default frame around
 * these contents. setData must be called before the window is shown for a marker.
 */
package plug.shy.amap;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.meltenex.base.manage.XunFeiManage;
import com.meltenex.base.manage.util.Util_ImageBrowse;
import com.meltenex.base.manage.util.Util_Okhttp;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class MarkInfoWindow implements AMap.InfoWindowAdapter, View.OnClickListener {

    Context context;
    View infoWindow = null;
    ImageView picture;
    TextView title, message;
    ArrayList arrayList;
    String name;
    String imagePath;
    String hint;

    public MarkInfoWindow(Context context) {
        this.context = context;
    }


    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {

        // Inflated once and reused for every marker.
        if (infoWindow == null) {
            infoWindow = LayoutInflater.from(context)
                    .inflate(R.layout.mark_infowindow, null);
        }
        title = (TextView) infoWindow.findViewById(R.id.icon);
        picture = (ImageView) infoWindow.findViewById(R.id.picture);
        message = (TextView) infoWindow.findViewById(R.id.message);
        picture.setOnClickListener(this);

        // Clearing first keeps the previous marker's picture and text from showing while the new
        // ones load.
        resetEletment();

        setEletment();

        return infoWindow;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.picture) {
            // arrayList holds only the current icon URL, so the viewer opens it at index 0.
            Util_ImageBrowse.BrowseImage(this.context, "查看", arrayList, 0).show();
        }
    }

    public void setData(JSONObject jsonObject) {
        // A new list on each call, so it never holds more than one path.
        this.arrayList = new ArrayList();
        name = jsonObject.optString("name");
        imagePath = jsonObject.optString("pointIcon");
        hint = jsonObject.optString("hint");
        arrayList.add(imagePath);
    }

    private void setEletment() {
        if (imagePath != null && !imagePath.equals("") && !imagePath.equals("") && !imagePath.equals("null")) {
            // Only URLs containing "http" are downloaded; other paths keep the default image.
            if (imagePath.indexOf("http") >= 0) {
                final String requestedPath = imagePath;
                Util_Okhttp.getInstance().getImage(imagePath, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        byte[] bt = response.body().bytes();//得到字节数组
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bt, 0, bt.length);
                        if (bitmap == null) {
                            return;
                        }
                        Matrix matrix = new Matrix();
                        float s = 0.5f;
                        // Halves both sides: a 200 by 100 image becomes 100 by 50.
                        matrix.setScale(s, s);
                        final Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // imagePath may change through setData while the download runs;
                                // the bitmap is applied only if it still belongs to the current
                                // point, so a slow response cannot show another marker's image.
                                if (requestedPath.equals(imagePath)) {
                                    picture.setImageBitmap(bm);
                                }

                            }
                        });
                    }

                });
            }
        }

        title.setText(name);
        message.setText(hint);

        String xunS = "";
        // With no hint the message line is hidden and the name is spoken instead.
        if(hint==null || hint.equals("")){
            xunS = this.name;
            message.setVisibility(View.GONE);
        }else{
            xunS = hint;
            message.setVisibility(View.VISIBLE);
        }

        XunFeiManage.startPlay(xunS);
    }

    private void resetEletment() {
        picture.setImageDrawable(context.getResources().getDrawable(R.drawable.pip_default_image));
        title.setText("");
        message.setText("");

    }
}
