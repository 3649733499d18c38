/*
 * Binds the bookmark entries (UrlEntity) of one folder to rows that switch between two modes. In
 * normal mode, a tap or long press is reported to listeners. In edit mode, rows show a checkbox,
 * an edit button and a drag handle. The public editMode flag is read on every bind, so after
 * changing it the caller has to rebind rows before they switch. Check state lives on each entity's
 * isCheck field and is gathered by getCheckedEntities; reordering depends on an ItemTouchHelper
 * handed in through setItemTouchHelper.
 */
package com.tormetra.wbrowser.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.publiccode.util.DensityUtils;
import com.tormetra.wbrowser.AddFavoriteActivity;
import com.tormetra.wbrowser.BrowserApplication;
import com.tormetra.wbrowser.database.DownloadViewHolder;
import com.tormetra.wbrowser.utils.ActivityUtils;
import com.tormetra.wbrowser.utils.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.adblockplus.libadblockplus.R;

/**
 * 描述：收藏详情页
 *
 */
public class FolderDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<UrlEntity> entities;
    private Context context;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;
    /**
     * Toggled from outside; read at bind time to lay out the row and at click time to ignore
     * normal taps while editing.
     */
    public boolean editMode = false;
    private DownloadViewHolder bookmarkStore;
    private SharedPreferences prefs;
    /**
     * Must be set before a drag handle is touched, because the touch listener calls startDrag on
     * it directly.
     */
    private ItemTouchHelper touchHelper;
    /**
     * Passed on to AddFavoriteActivity, together with createFolderName, when an entry is edited.
     */
    private long parentFileId;
    private String createFolderName;

    public interface OnItemClickListener{
        void onItemClick(View v,int position);
    }

    public interface OnItemLongClickListener{
        void onItemLongClick(View v,int position);
    }

    public FolderDetailAdapter(Context context, ArrayList<UrlEntity> entities,DownloadViewHolder bookmarkStore,long parentFileId,String createFolderName){
        this.context = context;
        this.entities = entities;
        this.bookmarkStore = bookmarkStore;
        this.parentFileId = parentFileId;
        this.createFolderName = createFolderName;
        prefs = context.getSharedPreferences("LableisChanged", Context.MODE_PRIVATE);
    }
    @Override
    public int getItemCount() {
        // Returns zero for both a null list and an empty list.
        if(entities != null && entities.size() > 0){
            return entities.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final FolderDetailViewHolder viewHolder = (FolderDetailViewHolder)holder;
        // Edit mode shows the checkbox and edit button, hides the normal area and swaps the drag
        // handle image. Both branches set every one of these views, so recycled rows carry nothing
        // over.
        if(editMode){
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.normalArea.setVisibility(View.GONE);
            viewHolder.editButton.setVisibility(View.VISIBLE);
            viewHolder.dragHandle.setImageResource(R.drawable.search_drag_logo);
        }else{
            viewHolder.checkBox.setVisibility(View.GONE);
            viewHolder.normalArea.setVisibility(View.VISIBLE);
            viewHolder.editButton.setVisibility(View.GONE);
            viewHolder.dragHandle.setImageResource(R.drawable.search_img_copy);
        }

        final UrlEntity entity = entities.get(position);
        // Syncs the checkbox with the entity on each bind, since the holder may have shown another
        // entry before.
        viewHolder.checkBox.setChecked(entity.isCheck);

        if (clickListener != null) {
            viewHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!editMode) {
                        // Reads the holder's current layout position instead of the bound
                        // position, so a row moved by dragging reports where it is now.
                        int pos = holder.getLayoutPosition();
                        clickListener.onItemClick(viewHolder.root, pos);
                    }
                }
            });
        }

        if (longClickListener != null) {
            viewHolder.root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(!editMode) {
                        int pos = holder.getLayoutPosition();
                        longClickListener.onItemLongClick(viewHolder.root, pos);
                    }
                    // Returns true even in edit mode, so a long press is always consumed and never
                    // falls through to a click.
                    return true;
                }
            });
        }

        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CheckBox has already toggled its own display on click; this only mirrors the
                // new state onto the entity.
                if(entity.isCheck){
                    entity.isCheck = false;
                }else{
                    entity.isCheck = true;
                }
            }
        });

        viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentEdit = new Intent(context, AddFavoriteActivity.class);
                // Sends the whole entity, collecttype 1, and this folder's id and name as extras.
                intentEdit.putExtra("UrlEntity",entity);
                intentEdit.putExtra("collecttype",1);
                intentEdit.putExtra("parentfileid", parentFileId);
                intentEdit.putExtra("createfoldername",createFolderName);
                DensityUtils.startActivity(context, intentEdit);
            }
        });

        viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the content area toggles the same flag and also updates the checkbox,
                // because in this case the checkbox receives no click of its own.
                if(entity.isCheck){
                    entity.isCheck = false;
                    viewHolder.checkBox.setChecked(false);
                }else{
                    entity.isCheck = true;
                    viewHolder.checkBox.setChecked(true);
                }
            }
        });

        viewHolder.dragHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the press starts a drag; ItemTouchHelper then follows the rest of the
                // gesture. Returning true consumes every touch on the handle.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    touchHelper.startDrag(holder);
                }
                return true;
            }
        });

        // Clickability follows the mode. In edit mode the checkbox and content area take taps and
        // the root is disabled; in normal mode the checkbox and content area are not clickable and
        // the root is enabled.
        if(editMode){
            viewHolder.checkBox.setClickable(true);
            viewHolder.contentLayout.setClickable(true);
            viewHolder.dragHandle.setClickable(false);
            viewHolder.dragHandle.setEnabled(true);
            viewHolder.root.setEnabled(false);
        }else{
            viewHolder.checkBox.setClickable(false);
            viewHolder.contentLayout.setClickable(false);
            viewHolder.dragHandle.setEnabled(false);
            viewHolder.dragHandle.setClickable(false);
            viewHolder.root.setEnabled(true);
        }

        // Night mode picks a different row background and a lighter title color; both branches set
        // both values, so a reused row matches the current mode.
        if(BrowserApplication.nightMode){
            viewHolder.root.setBackgroundResource(R.drawable.popupwindow_selector_night);
            viewHolder.titleText.setTextColor(Color.parseColor("#999999"));
        }else{
            viewHolder.root.setBackgroundResource(R.drawable.searchistory_item_bg_day);
            viewHolder.titleText.setTextColor(Color.parseColor("#333333"));
        }
        viewHolder.itemLayout.setVisibility(View.VISIBLE);
        // With no title, the display URL moves to the subtitle line and the title and URL lines
        // are cleared. Otherwise the title and URL are shown and the subtitle is cleared. The
        // clearing matters because holders are reused between entries.
        if(TextUtils.isEmpty(entity.getTitle())){
            viewHolder.subtitleText.setText(ActivityUtils.getDisplayUrl(context,entity.getUrl()));
            viewHolder.subtitleText.setTextColor(-10724260);
            viewHolder.titleText.setText("");
            viewHolder.urlText.setText("");
        }else{
            viewHolder.titleText.setText(entity.getTitle());
            viewHolder.urlText.setText(ActivityUtils.getDisplayUrl(context,entity.getUrl()));
            viewHolder.subtitleText.setText("");
        }
        // The host of the entry's URL names the cached icon file looked up below.
        String iconName = ActivityUtils.getHost(entity.getUrl());
        // Icons are cached PNGs, named by the URL's host, in the app's app_icons
        // directory. If the file is missing, the default browser icon is used.
        String iconPath = "/data/data/" + context.getPackageName() + "/app_icons/" + iconName + ".png";
        File iconFile = new File(iconPath);
        if (iconFile.exists()) {
            ImageLoader.loadFile(context,viewHolder.icon,iconFile);
        } else {
            ImageLoader.loadResource(context,viewHolder.icon,R.drawable.app_web_browser_sm);
        }
        // Margins are reset on every bind, so the right margin is 35 dp only while editMode is
        // true and 15 dp otherwise, even on a recycled row.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)viewHolder.contentLayout.getLayoutParams();
        lp.topMargin = ActivityUtils.dp2px(8);
        lp.bottomMargin= ActivityUtils.dp2px(8);
        lp.leftMargin = ActivityUtils.dp2px(10);
        lp.rightMargin = ActivityUtils.dp2px(15);
        if(editMode){
            lp.rightMargin = ActivityUtils.dp2px(35);
        }
        viewHolder.contentLayout.setLayoutParams(lp);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_folder_detail,null,false);
        return new FolderDetailViewHolder(view);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it show up on the next
     * bind.
     */
    public ArrayList<UrlEntity> getEntities(){
        return entities;
    }

    /**
     * Only swaps the list reference; no change notification is sent here.
     */
    public void setEntities(ArrayList<UrlEntity> entities){
        this.entities = entities;
    }

    /**
     * Collects checked entries in list order; a null list gives an empty result, never null.
     */
    public List<UrlEntity> getCheckedEntities(){
        List<UrlEntity> checkedentities = new ArrayList<>();
        if(entities != null){
            for(int i=0;i<entities.size();i++){
                if(entities.get(i).isCheck()){
                    checkedentities.add(entities.get(i));
                }
            }
        }
        return checkedentities;
    }

    public void setItemTouchHelper(ItemTouchHelper helper){
        this.touchHelper = helper;
    }

    class FolderDetailViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout root;
        View itemLayout;
        CheckBox checkBox;
        View normalArea;
        ImageView dragHandle;
        ImageView editButton;
        ImageView icon;
        TextView titleText;
        TextView urlText;
        TextView subtitleText;
        RelativeLayout contentLayout;
        TextView extraText;

        public FolderDetailViewHolder(View view){
            super(view);
            root = view.findViewById(R.id.folder_detail_root);
            checkBox = view.findViewById(R.id.folder_detail_check);
            normalArea = view.findViewById(R.id.folder_detail_normal);
            dragHandle = view.findViewById(R.id.folder_detail_drag);
            editButton = view.findViewById(R.id.folder_detail_edit);
            itemLayout = view.findViewById(R.id.item_lay);
            extraText = view.findViewById(R.id.folder_detail_extra);
            icon = view.findViewById(R.id.item_icon);
            titleText = view.findViewById(R.id.item_title);
            urlText = view.findViewById(R.id.item_url);
            contentLayout = view.findViewById(R.id.item_fragment_listview_ll);
            subtitleText = view.findViewById(R.id.folder_detail_subtitle);
        }
    }
}
