/*
 * Shows a list of UrlEntity folders, one row per entity, with the entity's title and a check icon
 * that is visible only when the entity is marked checked. The adapter keeps the caller's list by
 * reference. The caller therefore changes selection on the entities themselves and then has the
 * adapter rebind. A tap on a row goes only to the listener set through setOnItemClickListener, and
 * that listener must be set before any row is tapped.
 */
package com.tormetra.wbrowser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.wbrowser.R;

import java.util.ArrayList;
import java.util.List;

public class ChoseFolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The same list object the caller passed to the constructor; getItemCount and binding read it
     * directly.
     */
    private List<UrlEntity> entities = new ArrayList<>();
    private Context context;
    private OnItemClickListener listener;

    public interface OnItemClickListener{
        void onItemClick(View v,int position);
    }

    public ChoseFolderAdapter(List<UrlEntity> list, Context context){
        this.entities = list;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates ChoseFolderViewHolder.
        final ChoseFolderViewHolder viewHolder = (ChoseFolderViewHolder)holder;
        viewHolder.titleText.setText(entities.get(position).getTitle());
        // Both branches set visibility, so a reused row never keeps the icon state of the entity
        // it showed before.
        if(entities.get(position).isCheck()){
            viewHolder.checkIcon.setVisibility(View.VISIBLE);
        }else{
            viewHolder.checkIcon.setVisibility(View.GONE);
        }
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the listener the whole row container and the position captured when this
                // row was bound.
                listener.onItemClick(viewHolder.container,position);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_chose_folder,null,false);
        return new ChoseFolderViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    class ChoseFolderViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        RelativeLayout container;
        ImageView checkIcon;
        public ChoseFolderViewHolder(View view){
            super(view);
            titleText = view.findViewById(R.id.folder_title);
            container = view.findViewById(R.id.folder_item);
            checkIcon = view.findViewById(R.id.folder_check);
        }
    }
}
