/*
 * A compound view that wraps a vertical RecyclerView in a SwipeRefreshLayout. setItemView must be
 * called before any data method, because those methods go through the adapter it creates. Each row
 * is inflated from the given layout id and filled by OnShyRecyclerListBack, which receives the
 * whole JSONArray. Pull-to-refresh calls OnRefresh. Stopping at the last item after scrolling
 * toward the end calls OnLoading with the adapter's page counter, which addDataArray increments.
 */
package com.meltenex.base.manage.base.RecyList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.meltenex.base.manage.R;

import java.lang.ref.WeakReference;

import org.json.JSONArray;

public class ShyRecyclerListView extends LinearLayout  {

    public RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    WeakReference<Context> reference;
    OnShyRecyclerListBack OnShyRecyclerListBack;
    ShyAdapte shyAdapte;
    LinearLayoutManager linearLayoutManager;
    LinearLayout linearLayout ;
    /**
     * Written by the scroll listener that setItemView installs, and read when scrolling goes idle.
     */
    private boolean isSlidingUpward = false;
    /**
     * Read only in init, which runs from the constructors, so a later SetShyRecyclerListView call
     * does not by itself change whether the swipe layout is enabled.
     */
    boolean isPudown=true;

    public ShyRecyclerListView(Context context) {
        super(context);
        init(context);
    }

    public ShyRecyclerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShyRecyclerListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * All three constructors funnel here; the layout is inflated directly into this view.
     */
    private void init(Context context) {
        reference = new WeakReference<Context>(context);
        LayoutInflater.from(context).inflate(R.layout.shy_recycler_list, this);
        swipeRefreshLayout = findViewById(R.id.swiperefreshLayout);
        swipeRefreshLayout.setEnabled(isPudown);
        recyclerView = findViewById(R.id.recyclerView);
        linearLayoutManager =new LinearLayoutManager(reference.get(), LinearLayoutManager.VERTICAL, false);


        recyclerView.setLayoutManager(linearLayoutManager);

    }

    private void addTopButtom() {
        Button button=new Button(getContext());
        button.setBackgroundResource(R.drawable.totop);
    }

    public void SetShyRecyclerListView(boolean isPudown){
        this.isPudown=isPudown;
    }

    public LinearLayoutManager getLinearLayoutManager() {
        return linearLayoutManager;
    }

    /**
     * Returns the largest element, for example {3, 7, 5} gives 7; the array must not be empty,
     * because element 0 is read first.
     */
    private int findMax(int[] lastPositions) {
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    public void SetReFresh() {
        // Only shows the spinner; it does not call OnRefresh.
        swipeRefreshLayout.setRefreshing(true);
    }

    /**
     * ways is a layout resource id inflated for each row. Each call makes a new adapter, so the
     * data and the page counter start over at 1.
     */
    public void setItemView(int ways, OnShyRecyclerListBack shyRecyclerListBack, final OnLoading Loading, final OnRefresh Refresh) {
        OnShyRecyclerListBack=shyRecyclerListBack;
        this.shyAdapte = new ShyAdapte(reference.get(), ways);
        recyclerView.setAdapter(shyAdapte);
        // Without a Refresh callback, pull-to-refresh is disabled whatever isPudown holds.
        if (Refresh != null)
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    Refresh.Refresh();
                    // The spinner is cleared as soon as Refresh returns, even if that callback
                    // starts work that finishes later.
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        else
            swipeRefreshLayout.setEnabled(false);


        if(Loading!=null){
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        // 当不滑动时
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            // 获取最后一个完全显示的ItemPosition
                            int lastVisibleItemPosition = manager.findLastCompletelyVisibleItemPosition();
                            // The current pages value is passed before any increment: the first
                            // load-more passes 1, and after one addDataArray the next one passes
                            // 2.
                            int itemCount = manager.getItemCount();
                            // 判断是否滑动到了最后一个item，并且是向上滑动
                            if (lastVisibleItemPosition == (itemCount - 1) && isSlidingUpward) {
                                // 加载更多
                                Loading.Loading(shyAdapte.pages);
                            }
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        isSlidingUpward = dy > 0;
                    }

                });

        }

    }
    /**
     * Null until setItemView has run, so the three data methods below need that call first.
     */
    public ShyAdapte getShyAdapte(){
     return   shyAdapte;
    }
    public void addDataArray(JSONArray data){
        getShyAdapte().addDataArray(data);
    }
    public void setDataArray(JSONArray data){
        getShyAdapte().setDataArray(data);
    }
    public void clearDataArray(){
        getShyAdapte().clearDataArray();
    }


    class ShyHolder extends RecyclerView.ViewHolder {
        public View view;

        public ShyHolder(View itemView) {
            super(itemView);
            view = itemView;
        }
    }

    public class ShyAdapte extends RecyclerView.Adapter {

        Context context;
        JSONArray array = new JSONArray();
        int layout;
        public int pages=1;

        public ShyAdapte(Context context, int layout) {
            this.context = context;
            this.layout = layout;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);

            return new ShyHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The callback gets the position and the whole array, and picks its element from them.
            ShyHolder shyHolder = (ShyHolder) holder;
            if (OnShyRecyclerListBack != null) {
                OnShyRecyclerListBack.onBindViewHolder(shyHolder.view, position, array);
            }
        }

        @Override
        public int getItemCount() {
            return array.length();
        }

        public void setDataArray(JSONArray array) {
            // A null array is ignored and the current data stays. Otherwise the passed array
            // itself is kept, not copied.
            if (array != null) {
                this.array = array;
                this.notifyDataSetChanged();
            }
        }
        public void addDataArray(JSONArray array) {
            // The counter rises even when array is null; for example, pages 1 plus ten new items
            // gives pages 2 and ten more rows.
            pages++;
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                        this.array.put(array.opt(i));
                }
            }
            this.notifyDataSetChanged();
        }
        public JSONArray getArray() {
          return    this.array;
        }

        public void clearDataArray() {
            // The page counter is not reset here.
            this.array=new JSONArray();
            this.notifyDataSetChanged();
        }
    }

    public interface OnShyRecyclerListBack {
        void onBindViewHolder(View view, int position, JSONArray array);
    }

    public interface OnRefresh {
        void Refresh();
    }
    public interface OnLoading {
        void Loading(int position);
    }

}
