/*
 * Generic RecyclerView adapter base that keeps rows in its own ArrayList and leaves layout, holder
 * creation and binding to subclasses. onCreateViewHolder inflates the one layout from getLayoutId
 * and passes the view to createViewHolder. onBindViewHolder attaches the optional click handlers
 * and then calls bindItem. Each list mutation here clears, adds to or removes from that list and
 * then calls notifyDataSetChanged.
 */
package com.tormetra.publiccode.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<E, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Context context;
    /**
     * Created once in the constructor and never reassigned; setItems copies into it, while
     * getItems returns this same list.
     */
    protected List<E> items;
    protected ItemClickListener itemClickListener;
    protected ItemLongClickListener itemLongClickListener;

    public BaseAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // Item and position are captured at bind time, so the handlers report the values from the
        // last bind of this holder.
        final E item = items.get(position);
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(item, position);
                }
            });
        }
        if (itemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return itemLongClickListener.onItemLongClick(item, position);
                }
            });
        }
        bindItem(holder, item, position);
    }

    @Override
    @NonNull
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutId = getLayoutId();
        // Every view type gets the same layout; attachToRoot is false because RecyclerView
        // attaches the row itself.
        return createViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    public void removeItem(E item) {
        // List.remove(Object) drops only the first element equal to item, and nothing changes if
        // none matches.
        items.remove(item);
        notifyDataSetChanged();
    }

    public List<E> getItems() {
        return items;
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    protected abstract VH createViewHolder(View itemView);

    protected abstract void bindItem(VH holder, E item, int position);

    protected abstract int getLayoutId();

    public interface ItemClickListener<E> {
        void onItemClick(E item, int position);
    }

    public interface ItemLongClickListener<E> {
        boolean onItemLongClick(E item, int position);
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setItems(List<E> items) {
        this.items.clear();
        // A null or empty argument leaves the adapter empty rather than failing.
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }
}
