/*
 * A scroll listener that calls onLoadMore when scrolling stops with the last item fully visible
 * and the most recent scroll moving toward the end of the list. onScrolled records the direction
 * and onScrollStateChanged checks for the end on idle. The RecyclerView must use a
 * LinearLayoutManager because of the cast.
 */
package com.meltenex.base.manage.base.RecyList;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Direction of the latest onScrolled delta only; earlier deltas are overwritten.
     */
    private boolean isSlidingUpward = false;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // 当不滑动时
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // 获取最后一个完全显示的ItemPosition
            int lastVisibleItemPosition = manager.findLastCompletelyVisibleItemPosition();
            // The end is reached when the last fully visible position equals itemCount - 1, for
            // example position 19 of 20 items.
            int itemCount = manager.getItemCount();

            // 判断是否滑动到了最后一个item，并且是向上滑动
            if (lastVisibleItemPosition == (itemCount - 1) && isSlidingUpward) {
                // 加载更多
               onLoadMore();
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // A positive dy means the content moved toward the end of the list; zero or negative
        // clears the flag.
        isSlidingUpward = dy > 0;
    }

    public abstract void onLoadMore();
}
