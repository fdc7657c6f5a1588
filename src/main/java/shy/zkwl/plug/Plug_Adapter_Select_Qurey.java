/*
 * Shows a list of JSON entries as labelled rows, with one row at a time drawn with the selected
 * background. Until the first click, rows whose "select_stata" is "1" are selected; after that,
 * selectPosition alone decides. setArrayData resets selectPosition to -1, so a new list again uses
 * its own preselection. view_select points at the row view currently painted as selected, so a
 * click can repaint the previous row directly without rebinding the list. Positions travel through
 * the row view's tag, which is set at bind time and read in the click handlers.
 */
package shy.zkwl.plug;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

public class Plug_Adapter_Select_Qurey extends RecyclerView.Adapter {
    private static final String TAG = Plug_Adapter_Select_Qurey.class.getSimpleName();
    /**
     * item事件点击事件
     */
    private OnRecyclerViewListener onRecyclerViewListener;

    String     data        = null;
    View       view_select = null;
    Context    context     = null;
    private JSONArray  ArrayData   = new JSONArray();
    /**
     * -1 means no row has been clicked since the data was last set, which lets the "select_stata"
     * flag decide the selection.
     */
    private int        selectPosition = -1;

    public void setData(String data){
        this.data = data;
    }

    public void setArrayData(JSONArray datas){
        this.ArrayData = datas;
        this.selectPosition = -1;
    }

    public JSONArray getArrayData(){
        return this.ArrayData;
    }

    /**
     * 点击事件
     * @param recyclerViewListener
     */
    public void setOnRecyclerViewListener(OnRecyclerViewListener recyclerViewListener){
        this.onRecyclerViewListener = recyclerViewListener;
    }

    public Plug_Adapter_Select_Qurey(Context context){
        this.context   = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_type_item, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The margins are 10 raw pixels each, because LayoutParams takes pixel values.
        layoutParams.setMargins(10,10,10,10);
        view.setLayoutParams(layoutParams);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        myViewHolder.title_rootview.setTag(position);
        JSONObject json = ArrayData.optJSONObject(position);
        if(json!=null){
            myViewHolder.title.setText(json.optString("label"));

            // Only the string "1" in select_stata marks an item as preselected until a row is clicked.
            // The selected row also becomes view_select.
            if(selectPosition==position||(selectPosition<0&&json.optString("select_stata")!=null&&json.optString("select_stata").equals("1"))){
                myViewHolder.title_rootview.setBackground(context.getDrawable(R.drawable.shape_select_type_item_true));
                view_select = myViewHolder.title_rootview;
            }else{
                myViewHolder.title_rootview.setBackground(context.getDrawable(R.drawable.shape_select_type_item));
                if(view_select==myViewHolder.title_rootview){
                    view_select = null;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return ArrayData == null?0:ArrayData.length();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public LinearLayout title_rootview;
        public TextView     title;

        public MyViewHolder(View view){
            super(view);
            title_rootview = view.findViewById(R.id.title_rootview);
            title     = view.findViewById(R.id.title);

            title_rootview.setOnClickListener(this);
            title_rootview.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(onRecyclerViewListener != null) {
                onRecyclerViewListener.onItemClick((Integer) v.getTag());
            }
            if(view_select!=null){
                view_select.setBackground(context.getDrawable(R.drawable.shape_select_type_item));
            }
            view_select = v;
            selectPosition = (Integer) v.getTag();
            v.setBackground(context.getDrawable(R.drawable.shape_select_type_item_true));
        }

        @Override
        public boolean onLongClick(View v) {
            if(onRecyclerViewListener != null) {
                return onRecyclerViewListener.onItemLongClick((Integer)v.getTag());
            }
            return false;
        }
    }

    public interface OnRecyclerViewListener{
        void onItemClick(int position);
        boolean onItemLongClick(int position);
    }
}
