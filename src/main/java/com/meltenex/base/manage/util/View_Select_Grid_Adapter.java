/*
 * A RecyclerView adapter that draws each element of ArrayData as a tile with a text label. When
 * key is null the element itself is the label; otherwise the element is parsed as a JSON object
 * and the value under key is shown. A tile whose position appears in select_array gets the
 * highlighted drawable, and every other tile gets the background its layout started with.
 * Positions are stored as view tags when a row is bound, and taps on a row send that position to
 * OnRecyclerViewListener.
 */
package com.meltenex.base.manage.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltenex.base.manage.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class View_Select_Grid_Adapter extends RecyclerView.Adapter {

    /**
     * Used to load the highlighted drawable while binding rows.
     */
    Context context;

    public View_Select_Grid_Adapter(Context context) {
        this.context = context;
    }

    private static final String TAG = View_Select_Grid_Adapter.class.getSimpleName();
    private JSONArray ArrayData = new JSONArray();
    private JSONArray select_array = new JSONArray();
    /**
     * Null means the elements are plain strings, not objects.
     */
    String key = null;
    String data = null;

    public void setData(String data) {
        this.data = data;
    }

    /**
     * The setters store the arrays themselves and do not refresh the list, so the caller must
     * notify the adapter afterwards. This overload leaves key and select_array unchanged.
     */
    public void setArrayData(JSONArray jsonArray) {
        this.ArrayData = jsonArray;
    }

    public void setArrayData(JSONArray jsonArray, String key) {
        this.ArrayData = jsonArray;
        this.key = key;
    }

    /**
     * A null selection array is allowed, and binding then highlights nothing.
     */
    public void setArrayData(JSONArray jsonArray, JSONArray jsonArray_select) {
        this.ArrayData = jsonArray;
        this.select_array = jsonArray_select;
    }

    public void setArrayData(JSONArray jsonArray, JSONArray jsonArray_select, String key) {
        this.ArrayData = jsonArray;
        this.select_array = jsonArray_select;
        this.key = key;
    }

    public JSONArray getArrayData() {
        return ArrayData;
    }

    public JSONArray getArrayDataSelect() {
        return select_array;
    }

    private OnRecyclerViewListener onRecyclerViewListener;

    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the row's params are set by hand: full width, wrap height,
        // and 10 px margins on each side. The cast holds because the object was just created as
        // LinearLayout.LayoutParams.
        View layout = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.select_type_item, null);
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) layoutParams;
        layoutParams1.setMargins(10, 10, 10, 10);
        layout.setLayoutParams(layoutParams);
        return new View_Select_Grid_Adapter.MyViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        View_Select_Grid_Adapter.MyViewHolder myViewHolder = (View_Select_Grid_Adapter.MyViewHolder) holder;
        // Recycled holders get a new position, so the tag is reset on every bind for the click
        // handlers to read.
        myViewHolder.title_rootview.setTag(position);
        // Restores the plain background first, so that a recycled holder that was highlighted
        // before does not stay highlighted.
        myViewHolder.title_rootview.setBackground(myViewHolder.defaultBackground);
        if (key == null) {
            myViewHolder.title.setText(ArrayData.optString(position));
            if (select_array != null) {
                // Linear scan of the selection. For example, with select_array [0, 3], position 3
                // matches at i = 1 and is highlighted. optInt returns 0 for an entry that is not a
                // number, so such an entry matches position 0.
                for (int i = 0; i < select_array.length(); i++) {
                    if (position == select_array.optInt(i)) {
                        myViewHolder.title_rootview.setBackground(context.getDrawable(R.drawable.shape_select_type_item_true));
                        return;
                    }
                }
            }
        } else {
            try {
                // optString returns an object element as its JSON text, which is parsed again
                // here. For example, {"name":"A"} with key "name" shows A, and a missing key shows
                // an empty string.
                JSONObject jsonObject = new JSONObject(ArrayData.optString(position));
                myViewHolder.title.setText(jsonObject.optString(key));
                if (select_array != null) {
                    for (int i = 0; i < select_array.length(); i++) {
                        if (position == select_array.optInt(i)) {
                            myViewHolder.title_rootview.setBackground(context.getDrawable(R.drawable.shape_select_type_item_true));
                            return;
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null array shows no rows.
        if (ArrayData == null) {
            return 0;
        }
        return ArrayData.length();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public LinearLayout title_rootview;
        public TextView title;
        /**
         * Captured once from the inflated layout, so each bind can restore the unselected look.
         */
        public Drawable defaultBackground;

        public MyViewHolder(View view) {
            super(view);
            title_rootview = view.findViewById(R.id.title_rootview);
            title = view.findViewById(R.id.title);
            defaultBackground = title_rootview.getBackground();
            // Label size is 13 sp, the default unit of setTextSize.
            title.setTextSize(13);
            title_rootview.setOnClickListener(this);
            title_rootview.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (onRecyclerViewListener != null) {
                // The tag is the Integer position stored in onBindViewHolder.
                onRecyclerViewListener.onItemClick((Integer) view.getTag());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (onRecyclerViewListener != null) {
                // Passes on the listener's result. View_Select_Grid's listener returns false, so
                // its long presses are not consumed.
                return onRecyclerViewListener.onItemLongClick((Integer) view.getTag());
            }
            return false;
        }
    }

    public interface OnRecyclerViewListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }
}
