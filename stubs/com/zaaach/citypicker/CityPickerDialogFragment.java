// Stand-in for CityPicker's picker screen (zaaach, modified copy; not served): province → city → district list over the app's areaData.json.
package com.zaaach.citypicker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.HotCity;
import com.zaaach.citypicker.model.LocatedCity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class CityPickerDialogFragment extends DialogFragment {
    private int animationStyle;
    private LocatedCity locatedCity;
    private List<HotCity> hotCities;
    private OnPickListener listener;

    private JSONArray provinces = new JSONArray();
    private JSONObject province, city;
    private final List<Object> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView pathView, locateView;

    void setUp(int animationStyle, LocatedCity locatedCity, List<HotCity> hotCities, OnPickListener listener) {
        this.animationStyle = animationStyle;
        this.locatedCity = locatedCity;
        this.hotCities = hotCities;
        this.listener = listener;
    }

    void locationChanged(LocatedCity location) {
        locatedCity = location;
        showLocated();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        provinces = readAreaData(context);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (listener != null) {
                listener.onCancel();
            }
        });
        TextView title = new TextView(context);
        title.setText("选择城市");
        title.setTextSize(17);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER);
        top.addView(cancel);
        top.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(top);

        locateView = new TextView(context);
        locateView.setPadding(pad, pad, pad, pad);
        locateView.setOnClickListener(v -> {
            if (locatedCity != null) {
                pick(0, locatedCity);
            } else if (listener != null) {
                locateView.setText("当前定位：正在定位…");
                listener.onLocate();
            }
        });
        root.addView(locateView);

        pathView = new TextView(context);
        pathView.setPadding(pad, pad / 2, pad, pad / 2);
        pathView.setBackgroundColor(Color.parseColor("#F0F0F0"));
        pathView.setOnClickListener(v -> up());
        root.addView(pathView);

        ListView list = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> onRowClick(position));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setOnKeyListener((d, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && province != null) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    up();
                }
                return true;
            }
            return false;
        });
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (animationStyle != 0) {
                window.setWindowAnimations(animationStyle);
            }
        }
        showLocated();
        showRows();
        return dialog;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancel();
        }
    }

    private static JSONArray readAreaData(Context context) {
        try (InputStream in = context.getAssets().open("areaData.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            JSONArray all = new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
            // The first entry is the nationwide one, which is no place to pick.
            all.remove(0);
            return all;
        } catch (IOException | JSONException e) {
            return new JSONArray();
        }
    }

    private void showLocated() {
        if (locateView != null) {
            locateView.setText("当前定位：" + (locatedCity != null ? locatedCity.getName() : "点击定位"));
        }
    }

    private void showRows() {
        rows.clear();
        List<String> names = new ArrayList<>();
        JSONArray level = city != null ? city.optJSONArray("cities") : province != null ? province.optJSONArray("cities") : provinces;
        if (province == null && hotCities != null) {
            for (HotCity hot : hotCities) {
                rows.add(hot);
                names.add("热门：" + hot.getName());
            }
        }
        for (int i = 0; level != null && i < level.length(); i++) {
            JSONObject item = level.optJSONObject(i);
            if (item != null) {
                rows.add(item);
                names.add(item.optString("name"));
            }
        }
        adapter.clear();
        adapter.addAll(names);
        pathView.setText("全部" + (province != null ? " > " + province.optString("name") : "")
                + (city != null ? " > " + city.optString("name") : ""));
    }

    private void onRowClick(int position) {
        Object row = rows.get(position);
        if (row instanceof City) {
            pick(position, (City) row);
            return;
        }
        JSONObject item = (JSONObject) row;
        JSONArray children = item.optJSONArray("cities");
        if (city == null && children != null && children.length() > 0) {
            if (province == null) {
                province = item;
            } else {
                city = item;
            }
            showRows();
            return;
        }
        String provinceName = province != null ? province.optString("name") : item.optString("name");
        String cityName = city != null ? city.optString("name") : item.optString("name");
        pick(position, new City(item.optString("name"), provinceName, item.optString("code"), cityName));
    }

    private void up() {
        if (city != null) {
            city = null;
        } else {
            province = null;
        }
        showRows();
    }

    private void pick(int position, City data) {
        dismissAllowingStateLoss();
        if (listener != null) {
            listener.onPick(position, data);
        }
    }
}
