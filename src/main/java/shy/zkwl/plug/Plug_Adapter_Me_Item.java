/*
 * Shows a list of JSON entries as rows, each with a text title and an image, and passes row clicks
 * and long clicks to a listener by position. Every bind reads from the data array, so an array
 * given to setArrayData appears only after the caller tells the RecyclerView to refresh. Each
 * row's root view carries its adapter position as a tag. The tag is set during binding and read
 * back in the view holder's click handlers.
 */
package shy.zkwl.plug;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.meltenex.base.manage.util.Util_Glide;

import org.json.JSONArray;
import org.json.JSONObject;

public class Plug_Adapter_Me_Item extends RecyclerView.Adapter {
    private static final String TAG = Plug_Adapter_Me_Item.class.getSimpleName();

    /**
     * item事件点击事件
     */
    private OnRecyclerViewListener onRecyclerViewListener;

    View       view_select = null;
    Context    context     = null;
    /**
     * Each element is expected to be an object with a "title" string and an "image" int that is a
     * drawable resource id, in the shape of the menu arrays in Plug_Datas.
     */
    private JSONArray  ArrayData   = new JSONArray();

    public void setArrayData(JSONArray datas){
        this.ArrayData = datas;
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

    public Plug_Adapter_Me_Item(Context context){
        this.context   = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with no parent drops the layout's own root params, so the row is given full
        // width and content height here by hand.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.plug_me_item, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        // The tag is set again on every bind because a recycled holder shows a different row each
        // time; onClick and onLongClick depend on it.
        myViewHolder.title_rootview.setTag(position);
        JSONObject json = ArrayData.optJSONObject(position);
        if(json!=null){
            myViewHolder.title.setText(json.optString("title"));
            // optInt yields the drawable resource id. Glide loads it with both memory and disk
            // caching off and first shows a thumbnail at one tenth of the size.
            Util_Glide.CreatedGlide().load(json.optInt("image")).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).thumbnail(0.1f).into(myViewHolder.title_img);
        }
    }

    @Override
    public int getItemCount() {
        return ArrayData.length();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public LinearLayout title_rootview;
        public TextView     title;
        public ImageView    title_img;

        public MyViewHolder(View view){
            super(view);
            title_rootview = view.findViewById(R.id.title_rootview);
            title_rootview.setOnClickListener(this);
            title_rootview.setOnLongClickListener(this);
            title     = view.findViewById(R.id.title);
            title_img = view.findViewById(R.id.title_img);

        }

        @Override
        public void onClick(View v) {
            if(onRecyclerViewListener != null) {
                onRecyclerViewListener.onItemClick((Integer) v.getTag());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // With no listener the result is false, so the long press is left unconsumed.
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
