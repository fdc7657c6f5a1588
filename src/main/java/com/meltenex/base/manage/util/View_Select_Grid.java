/*
 * A compound view that inflates view_select_grid and shows a five-column grid of options taken
 * from a JSONArray, plus an optional free-text "other" row with a confirm button. Grid taps go
 * through View_Select_Grid_Adapter's listener and reach OnBack.back as a position. Typed text
 * reaches OnBack.sureClick wrapped between start and end. Highlighting comes only from the
 * selected positions passed to setData, so a tap does not highlight anything until the caller
 * passes new data.
 */
package com.meltenex.base.manage.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltenex.base.manage.R;

import java.lang.ref.WeakReference;

import org.json.JSONArray;

public class View_Select_Grid extends LinearLayout {

    RecyclerView recyclerView;
    View_Select_Grid_Adapter view_select_grid_adapter;
    View other_view;
    EditText other;
    WeakReference<Context> weakReference;
    OnBack onBack;
    View view;
    /**
     * Prefix and suffix joined around the typed text in sureClick; both stay empty until the
     * three-argument setOtherViewShow sets them, and a null passed there is joined as the text
     * "null".
     */
    String start = "";
    String end = "";

    public void setOnBack(OnBack onBack) {
        this.onBack = onBack;
    }

    /**
     * back gets the tapped grid position, and sureClick gets the wrapped text from the "other"
     * field.
     */
    public interface OnBack {
        void back(int index);

        void sureClick(String type);
    }

    public View_Select_Grid(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public View_Select_Grid(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public View_Select_Grid(Context context) {
        super(context);
        init(context);
    }

    /**
     * The layout is inflated with no parent, so its root gets MATCH_PARENT params set by hand
     * below. Both listeners read onBack when an event fires, so setOnBack may be called after
     * construction.
     */
    private void init(Context context) {
        weakReference = new WeakReference<>(context);
        view = LayoutInflater.from(weakReference.get()).inflate(R.layout.view_select_grid, null);
        other_view = view.findViewById(R.id.other_view);
        other = view.findViewById(R.id.other);
        other.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The confirm button is shown while the field holds text and hidden again as soon
                // as it is emptied.
                if (s.length() > 0) {
                    view.findViewById(R.id.sure).setVisibility(VISIBLE);
                } else {
                    view.findViewById(R.id.sure).setVisibility(GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        view.findViewById(R.id.sure).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText editText = View_Select_Grid.this.view.findViewById(R.id.other);
                if (onBack != null) {
                    onBack.sureClick(start + editText.getText().toString() + end);
                }
            }
        });
        // Fills this LinearLayout in both directions, because params from the inflated XML root
        // are not applied without a parent.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        addView(view);
        recyclerView = view.findViewById(R.id.recyclerView);
        // Five cells per row: for example 12 options fill rows of 5, 5 and 2.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 5);
        recyclerView.setLayoutManager(layoutManager);
        // One adapter is built here and reused by every setData call.
        view_select_grid_adapter = new View_Select_Grid_Adapter(weakReference.get());
        view_select_grid_adapter.setOnRecyclerViewListener(new View_Select_Grid_Adapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position) {
                if (onBack != null) {
                    onBack.back(position);
                }
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });
        recyclerView.setAdapter(view_select_grid_adapter);
        recyclerView.setHasFixedSize(true);
        // Turning off nested scrolling lets an enclosing scroll container scroll the grid together
        // with the rest of its content.
        recyclerView.setNestedScrollingEnabled(false);
    }

    public void setTitle(String title) {
        TextView textView = view.findViewById(R.id.title);
        textView.setText(title);
    }

    /**
     * With no key, each element's string form is its label. The adapter keeps any key and
     * selection set by an earlier call, because this overload replaces only the data.
     */
    public void setData(JSONArray jsonArray) {
        view_select_grid_adapter.setArrayData(jsonArray);
        view_select_grid_adapter.notifyDataSetChanged();
        recyclerView.setAdapter(view_select_grid_adapter);
    }

    /**
     * selectedPositions holds integer positions to highlight.
     */
    public void setData(JSONArray jsonArray, JSONArray selectedPositions) {
        view_select_grid_adapter.setArrayData(jsonArray, selectedPositions);
        view_select_grid_adapter.notifyDataSetChanged();
        recyclerView.setAdapter(view_select_grid_adapter);
    }

    /**
     * With a key, each element is parsed as a JSON object and the value under key becomes its
     * label.
     */
    public void setData(JSONArray jsonArray, String key) {
        view_select_grid_adapter.setArrayData(jsonArray, key);
        view_select_grid_adapter.notifyDataSetChanged();
        recyclerView.setAdapter(view_select_grid_adapter);
    }

    public void setData(JSONArray jsonArray, JSONArray selectedPositions, String key) {
        view_select_grid_adapter.setArrayData(jsonArray, selectedPositions, key);
        view_select_grid_adapter.notifyDataSetChanged();
        recyclerView.setAdapter(view_select_grid_adapter);
    }

    /**
     * Shows the "other" row but leaves its input type, prefix and suffix as they were.
     */
    public void setOtherViewShow() {
        other_view.setVisibility(VISIBLE);
    }

    /**
     * inputType is applied to the EditText as an android.text.InputType value.
     */
    public void setOtherViewShow(int inputType, String start, String end) {
        other_view.setVisibility(VISIBLE);
        other.setInputType(inputType);
        this.start = start;
        this.end = end;
    }

    public JSONArray getArrayData() {
        return view_select_grid_adapter.getArrayData();
    }

    /**
     * Returns the adapter's selection array, the same reference last passed to setData.
     */
    public JSONArray getArrayDataSelect() {
        return view_select_grid_adapter.getArrayDataSelect();
    }
}
