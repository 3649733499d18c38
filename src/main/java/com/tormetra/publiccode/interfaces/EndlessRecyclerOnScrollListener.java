/*
 * Fires onLoadMore when a RecyclerView using a LinearLayoutManager comes to rest with its last
 * item fully visible after a downward scroll. onScrolled records the direction of each scroll
 * step, and onScrollStateChanged reads it once scrolling goes idle; subclasses supply the loading.
 */
package com.tormetra.publiccode.interfaces;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    private boolean scrolledDown = false;
    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
        if(newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1 && scrolledDown){
            onLoadMore();
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Only the latest step's sign is kept, so a final upward or zero step stops the load from
        // firing.
        scrolledDown = dy > 0;
    }

    public abstract void onLoadMore();
}
