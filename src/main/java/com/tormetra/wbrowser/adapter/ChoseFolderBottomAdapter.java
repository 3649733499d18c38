/*
 * Lists UrlEntity folder titles as plain text rows with no check state, and reports taps on a
 * title to the listener registered through setOnItemClickListener. The list is kept by reference
 * from the constructor, so getItemCount and binding always reflect the caller's current contents.
 */
package com.tormetra.wbrowser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.wbrowser.R;

import java.util.ArrayList;
import java.util.List;

public class ChoseFolderBottomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<UrlEntity> entities = new ArrayList<>();
    private Context context;
    private OnItemClickListener listener;

    public interface OnItemClickListener{
        void onItemClick(View v,int position);
    }

    public ChoseFolderBottomAdapter(List<UrlEntity> list, Context context){
        this.entities = list;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder builds only ChoseFolderBottomViewHolder.
        final ChoseFolderBottomViewHolder viewHolder = (ChoseFolderBottomViewHolder)holder;
        viewHolder.titleText.setText(entities.get(position).getTitle());
        // Only the title view is clickable here, not the whole row; the callback receives that
        // TextView and the position from this bind.
        viewHolder.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(viewHolder.titleText,position);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_chose_folder_bottom,null,false);
        return new ChoseFolderBottomViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        // Needs to be called before any title is tapped, because the click handler calls the
        // listener directly.
        this.listener = listener;
    }

    class ChoseFolderBottomViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        public ChoseFolderBottomViewHolder(View view){
            super(view);
            titleText = view.findViewById(R.id.folder_bottom_title);
        }
    }
}
