/*
 * ItemTouchHelper callback for drag-only reordering. onMove swaps neighbouring entries in the list
 * the supplier returns, notifies the adapter and marks the order as changed. clearView, called
 * when the drag ends, saves the whole list once through the store and clears the mark. The list is
 * fetched from the supplier on every call, so it follows whatever list is current at that moment.
 */
package com.tormetra.wbrowser.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.wbrowser.database.DownloadViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Drag to reorder a bookmark list: the adapter starts a drag from a row's handle in edit mode, and
 * the new order is stored when the row is dropped. Rows move only while movable says so and a
 * store is at hand.
 */
public class BookmarkReorderCallback extends ItemTouchHelper.Callback {
    private final RecyclerView.Adapter<?> adapter;
    private final Supplier<ArrayList<UrlEntity>> entities;
    private final DownloadViewHolder bookmarkStore;
    private final BooleanSupplier movable;
    /**
     * Set by any successful move and cleared on save, so all the swaps of one drag end in a single
     * write.
     */
    private boolean orderChanged;

    public BookmarkReorderCallback(RecyclerView.Adapter<?> adapter, Supplier<ArrayList<UrlEntity>> entities,
                                   DownloadViewHolder bookmarkStore, BooleanSupplier movable) {
        this.adapter = adapter;
        this.entities = entities;
        this.bookmarkStore = bookmarkStore;
        this.movable = movable;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Asked when a drag begins. With movable false or no store the flags are 0 and the row
        // can't be dragged. Swipe flags are always 0.
        return makeMovementFlags(movable.getAsBoolean() && bookmarkStore != null
                ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // A drag starts only when the adapter calls startDrag, such as from a handle, never from a
        // long press.
        return false;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        ArrayList<UrlEntity> items = entities.get();
        // A position can be -1 (NO_POSITION) while the adapter updates. Such a move is refused and
        // the row stays in place.
        if (items == null || from < 0 || to < 0 || from >= items.size() || to >= items.size()) {
            return false;
        }
        // ItemTouchHelper calls onMove for each row passed, so neighbour swaps move the row step
        // by step. Example: dragging A from position 0 to 2 swaps 0 with 1, then 1 with 2, turning
        // A, B, C into B, C, A.
        Collections.swap(items, from, to);
        adapter.notifyItemMoved(from, to);
        orderChanged = true;
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // No swipe direction is enabled.
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // When the list is gone the save is skipped, and the mark stays set until a later drop.
        if (orderChanged && entities.get() != null) {
            orderChanged = false;
            try {
                bookmarkStore.saveOrder(entities.get());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
