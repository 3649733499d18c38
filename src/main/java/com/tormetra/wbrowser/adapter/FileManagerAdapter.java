/*
 * Shows one row per file category on the download manager screen. Each FileManagerEntity supplies
 * a category name and an item count, and the name also selects the row's icon. Tapping a row opens
 * DownloadDetailActivity for that category through startActivityForResult on the hosting activity,
 * so the adapter needs a context that is a DownloadManagerActivity. The list is held by reference
 * and may be null, in which case the list shows as empty.
 */
package com.tormetra.wbrowser.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormetra.wbrowser.DownloadDetailActivity;
import com.tormetra.wbrowser.DownloadManagerActivity;
import com.tormetra.wbrowser.entity.FileManagerEntity;

import java.util.ArrayList;

import org.adblockplus.libadblockplus.R;

public class FileManagerAdapter extends RecyclerView.Adapter<FileManagerAdapter.FileManagerViewHolder> {

    private ArrayList<FileManagerEntity> entities;
    private Context context;
    private LayoutInflater inflater;

    public FileManagerAdapter(Context context,ArrayList<FileManagerEntity> entities){
        this.context = context;
        this.entities = entities;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows rather than failing.
        return entities == null ? 0:entities.size();
    }

    @Override
    public void onBindViewHolder(@NonNull FileManagerViewHolder holder, final int position) {
        // The listener captures the position from this bind and looks up the entity again only
        // when the row is tapped.
        holder.container.setOnClickListener((v) -> {
            openCategoryDetail(position,v);
        });
        FileManagerEntity fileManagerEntity = entities.get(position);
        holder.nameText.setText(fileManagerEntity.getCategryName());
        // Shows the count followed by a fixed suffix; for example, a count of 12 is shown as "12"
        // with that suffix appended.
        holder.countText.setText(fileManagerEntity.getCategryNum() + "项");
        // Compares the category name exactly against six known names, each with its own drawable;
        // a name that matches none of them sets no icon in this call.
        switch (fileManagerEntity.getCategryName()){
            case "文档":{
                holder.icon.setImageResource(R.drawable.icon_wd);
                break;
            }
            case "视频":{
                holder.icon.setImageResource(R.drawable.icon_video);
                break;
            }
            case "音频":{
                holder.icon.setImageResource(R.drawable.icon_music);
                break;
            }
            case "安装包":{
                holder.icon.setImageResource(R.drawable.icon_apk);
                break;
            }
            case "压缩文件":{
                holder.icon.setImageResource(R.drawable.icon_ys);
                break;
            }
            case "其它":{
                holder.icon.setImageResource(R.drawable.icon_other);
                break;
            }
        }
    }

    @NonNull
    @Override
    public FileManagerAdapter.FileManagerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_file_manager,null);
        return new FileManagerViewHolder(view);
    }

    class FileManagerViewHolder extends RecyclerView.ViewHolder{
        private ImageView icon;
        private TextView nameText;
        private TextView countText;
        private RelativeLayout container;

        public FileManagerViewHolder(View view){
            super(view);
            icon = view.findViewById(R.id.file_type_icon);
            nameText = view.findViewById(R.id.file_type_name);
            countText = view.findViewById(R.id.file_type_count);
            container = view.findViewById(R.id.file_type_item);
        }
    }

    /**
     * Reads the entity at click time and sends its category name under the key "categryName". The
     * cast below throws ClassCastException unless the adapter was built with a
     * DownloadManagerActivity context.
     */
    private void openCategoryDetail(int position,View v){
        FileManagerEntity fileManagerEntity = entities.get(position);
        Intent intentDownloadActivity = new Intent(context, DownloadDetailActivity.class);
        intentDownloadActivity.putExtra("categryName", fileManagerEntity.getCategryName());
        ((DownloadManagerActivity)context).startActivityForResult(intentDownloadActivity, 100);
    }
}
