/*
 * Shows a list of saved URL entries in a RecyclerView, with an optional grid of hot sites as an
 * extra first row. When the hot list is non-empty, position 0 is the grid and each entry sits one
 * position later. The caller switches edit mode through the public inEditMode flag and selection
 * state through setAllSelected. In edit mode, rows show checkboxes, a drag handle and a rename or
 * edit action. In favorite mode, rows show an add or open button based on the favorites held by
 * the manager. The click, long-click and check-all listeners and the ItemTouchHelper are used
 * without null checks, so they must be set before the user touches a row.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.publiccode.util.DensityUtils;
import com.tormetra.publiccode.util.ErrorReporter;
import com.tormetra.wbrowser.AddFavoriteActivity;
import com.tormetra.wbrowser.BrowserApplication;
import com.tormetra.wbrowser.database.DownloadViewHolder;
import com.tormetra.wbrowser.entity.FavoriteEntity;
import com.tormetra.wbrowser.utils.SettingsManager;
import com.tormetra.wbrowser.utils.ActivityUtils;
import com.tormetra.wbrowser.utils.ConfigUtils;
import com.tormetra.wbrowser.utils.HotSiteItem;
import com.tormetra.wbrowser.utils.ImageLoader;
import com.tormetra.wbrowser.utils.LoginUtils;
import com.tormetra.wbrowser.view.HomeListviewHeader;
import com.tormetra.wbrowser.view.dialog.RenameDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.adblockplus.libadblockplus.R;

public class MyFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Grid adapter for the hot row. It is built lazily on the first bind and set back to null by
     * setHotItems, so the next bind builds a fresh one.
     */
    private HotFragmentAdapter hotAdapter;

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface ItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    /**
     * Receives taps on a row outside edit mode; the position passed includes the hot row.
     */
    private ItemClickListener clickListener;
    private ItemLongClickListener longClickListener;
    private ItemTouchHelper touchHelper;
    /**
     * True when the caller has selected every entry; in edit mode it hides the more button and
     * disables the drag handle.
     */
    private boolean allSelected = false;
    private Context context;
    /**
     * Starts empty and is replaced by the manager's list in the constructor when a manager is
     * given. Favorite mode compares each row's URL against it.
     */
    private ArrayList<FavoriteEntity> favorites = new ArrayList<>();
    /**
     * Fixed at construction. When true, rows swap the drag handle for add or open buttons and take
     * a wider right margin.
     */
    private boolean inFavoriteMode;
    /**
     * Public and read on every bind, so callers must call notifyDataSetChanged after flipping it
     * for visible rows to update.
     */
    public boolean inEditMode = false;
    /**
     * Held by reference, not copied, so changes the caller makes to the list show up on the next
     * bind. Check state lives on the entities themselves.
     */
    private ArrayList<UrlEntity> entities;
    /**
     * Tells the item binder whether to shift positions by one; set by setHotItems and also turned
     * on by getItemViewType whenever the hot list is non-empty.
     */
    private boolean hasHotItems = false;
    private SearchFragmentPagerAdapter.SearchListener urlListener;
    /**
     * Row whose more button was tapped last; the rename confirm handler writes the new title into
     * it.
     */
    private UrlEntity selectedEntity;
    private DownloadViewHolder favoriteManager;
    private List<HotSiteItem> hotItems = new ArrayList<>();
    private SharedPreferences prefs;
    /**
     * View type codes returned by getItemViewType; onCreateViewHolder and onBindViewHolder branch
     * on these same two values.
     */
    private final int viewTypeHot = 1;
    private final int viewTypeItem = 2;
    /**
     * Reused across more-button taps until its input or cancel button sets it back to null.
     */
    private RenameDialog renameDialog;

    public MyFragmentAdapter(Context context, ArrayList<UrlEntity> entities, boolean isInFavorites, DownloadViewHolder favoriteManager, SearchFragmentPagerAdapter.SearchListener urlListener) {
        this.context = context;
        this.entities = entities;
        this.inFavoriteMode = isInFavorites;
        this.favoriteManager = favoriteManager;
        if (favoriteManager != null) {
            this.favorites = favoriteManager.getFavorites();
        }
        this.urlListener = urlListener;
        // Private preferences file that only holds a flag; the add button sets it once a favorite
        // has been attempted.
        prefs = context.getSharedPreferences("LableisChanged", Context.MODE_PRIVATE);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public void setLongClickListener(ItemLongClickListener itemLongClickListener) {
        this.longClickListener = itemLongClickListener;
    }

    /**
     * A null or empty list drops the hot row. The grid's adapter is built again on the next bind,
     * for the new list.
     */
    public void setHotItems(List<HotSiteItem> list) {
        hotItems = list;
        hasHotItems = list != null && list.size() > 0;
        hotAdapter = null;
    }

    @Override
    public int getItemViewType(int position) {
        if (this.hotItems != null && this.hotItems.size() > 0) {
            hasHotItems = true;
        }
        if (this.hotItems != null && this.hotItems.size() > 0 && position == 0) {
            return viewTypeHot;
        }
        return viewTypeItem;
    }


    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == viewTypeHot) {
            View rootView = LayoutInflater.from(context).inflate(R.layout.hot_listview_item_layout, null, false);
            viewHolder = new HotListHolder(rootView);
        } else if (viewType == viewTypeItem) {
            View rootView = LayoutInflater.from(context).inflate(R.layout.recently_listview_item_layout, null, false);
            viewHolder = new ItemViewHolder(rootView);
        }
        return viewHolder;
    }

    public void notifyHotDataChanged() {
        if (hotAdapter != null) {
            hotAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the hot row when there are hot items. For example, 3 hot items and 5
        // entries give 6; 3 hot items and no entries give 1; no hot items and 5 entries give 5;
        // both empty give 0.
        int count = 0;
        if (this.hotItems != null && this.hotItems.size() > 0) {
            if (this.entities != null && this.entities.size() > 0) {
                count = entities.size() + 1;
            } else {
                count = 1;
            }
        } else {
            if (this.entities != null && this.entities.size() > 0) {
                count = entities.size();
            }
        }
        return count;
    }

    /**
     * Holder for the single hot row: a GridView filled from hotItems.
     */
    class HotListHolder extends RecyclerView.ViewHolder {
        GridView hotGrid;
        LinearLayout hotContainer;

        public HotListHolder(View rowView) {
            super(rowView);
            hotGrid = rowView.findViewById(R.id.hot_gridview_item);
            hotContainer = rowView.findViewById(R.id.hot_container);
        }
    }

    /**
     * Holder for one entry row; the edit-mode controls, favorite buttons and text fields are all
     * looked up once here.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        CheckBox checkBox;
        View normalModeView;
        ImageView dragHandle;
        ImageView moreButton;
        View itemContainer;
        TextView primaryText;
        TextView dividerView;
        ImageView iconView;
        TextView titleText;
        TextView urlText;
        Button addButton;
        Button openButton;
        RelativeLayout rowLayout;

        public ItemViewHolder(View rowView) {
            super(rowView);
            itemLayout = rowView.findViewById(R.id.item_fragment_listview_item_rlyout);
            checkBox = rowView.findViewById(R.id.item_fragment_listview_item_delete_cbt);
            // Despite the field name, this view is shown outside edit mode and hidden inside it.
            normalModeView = rowView.findViewById(R.id.delete_mode_ll);
            dragHandle = rowView.findViewById(R.id.item_fragment_listview_item_more);
            moreButton = rowView.findViewById(R.id.item_fragment_listview_item_changemore);
            itemContainer = rowView.findViewById(R.id.item_lay);
            dividerView = rowView.findViewById(R.id.item_line_neww_tv);
            iconView = rowView.findViewById(R.id.item_icon);
            titleText = rowView.findViewById(R.id.item_title);
            urlText = rowView.findViewById(R.id.item_url);
            addButton = rowView.findViewById(R.id.item_add_btn);
            openButton = rowView.findViewById(R.id.item_open_btn);
            rowLayout = rowView.findViewById(R.id.item_fragment_listview_ll);
            primaryText = rowView.findViewById(R.id.item_fragment_listview_item_mesg);

        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            // The view type is computed again from the position rather than taken from the holder,
            // so it reflects the hot list as it is now.
            int viewType = getItemViewType(position);
            if (viewType == viewTypeHot) {
                final HotListHolder hotHolder = (HotListHolder) holder;
                // The listener is replaced on every bind. It reads hotItems when the tap happens,
                // so it sees the current list.
                hotHolder.hotGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int hotPosition, long id) {
                        if (urlListener == null) {
                            return;
                        }

                        // Picks the URL to open from the hot item. Names containing either of two
                        // marker strings get a URL from config or LoginUtils. Otherwise certain
                        // URL patterns are replaced through SettingsManager, but only for
                        // particular channels. One fixed news URL falls back to a fixed page when
                        // news is turned off in config. Every other item opens its own URL.
                        String name = hotItems.get(hotPosition).getName();
                        String url = hotItems.get(hotPosition).getUrl();

                        if (name.contains("游戏")) {
                            url = ConfigUtils.getString(context, "spgameurl", "http://wap.gamersky.com/news/");
                        } else if (name.contains("小说")) {
                            url = LoginUtils.getNovelUrl();
                        } else if (url.contains("opgirl.cn")) {
                            if (LoginUtils.isSpecialChannel() || DensityUtils.getChannel(context).equals("oppo")) {
                                url = SettingsManager.getInstance().getReplacementUrl();
                            }
                        } else if (url.contains("s=myfilm")) {
                            if (LoginUtils.isSpecialChannel()) {
                                url = SettingsManager.getInstance().getFilmUrl(context);
                            }
                        } else if (url.equals("https://news.portal.example/newshome?deviceid=") && !ConfigUtils.isNewsEnabled(context)) {
                            url = "http://m.people.cn/";

                        }
                        urlListener.onSearch(url);
                    }
                });

                // One grid adapter is created on the first bind after setHotItems and reused; later
                // binds and notifyHotDataChanged only refresh it.
                if (this.hotAdapter == null) {
                    hotAdapter = new HotFragmentAdapter(context, hotItems);
                    hotHolder.hotGrid.setAdapter(hotAdapter);
                } else {
                    hotAdapter.notifyDataSetChanged();

                }

                return;
            } else if (viewType != viewTypeItem) {
                return;
            }
        } catch (Exception e) {
            // A failure while binding the hot row is only printed, and the item-row logic is
            // skipped.
            e.printStackTrace();
            return;
        }

        try {
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // Edit mode shows the checkbox and hides the normal view. The more button appears only
            // in edit mode while not everything is selected. The handle image becomes the drag
            // logo in the same case.
            itemHolder.checkBox.setVisibility(inEditMode ? View.VISIBLE : View.GONE);
            itemHolder.normalModeView.setVisibility(inEditMode ? View.GONE : View.VISIBLE);
            itemHolder.moreButton.setVisibility(inEditMode ? (allSelected ? View.GONE : View.VISIBLE) : View.GONE);
            itemHolder.dragHandle.setImageResource(inEditMode ? (allSelected ? R.drawable.search_img_copy : R.drawable.search_drag_logo) : R.drawable.search_img_copy);

            // These visibilities are set before the empty check, so a stale holder still matches
            // the current mode even when no entity is bound.
            if (entities == null || entities.size() == 0) {
                return;
            }

            UrlEntity entity;
            // Maps the adapter position to an entity index. With the hot row present, position 3
            // reads entities.get(2). Without it, position 3 reads entities.get(3).
            if (hasHotItems && position != 0) {
                entity = entities.get(position - 1);
            } else {
                entity = entities.get(position);
            }

            itemHolder.checkBox.setChecked(entity.isCheck);
            itemHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!inEditMode) {
                        // Uses the holder's live layout position rather than the captured bind
                        // position, so the value stays right after drags. It still counts the hot
                        // row, so a listener that indexes entities must subtract one when hot
                        // items are shown.
                        int position = holder.getLayoutPosition();
                        clickListener.onItemClick(itemHolder.itemLayout, position);
                    }
                }
            });
            itemHolder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!inEditMode) {
                        int position = holder.getLayoutPosition();
                        longClickListener.onItemLongClick(itemHolder.itemLayout, position);
                    }
                    // Consumes the long press in every mode, so no normal click follows it, even
                    // in edit mode where nothing else happens.
                    return true;
                }
            });

            // Final copy so the listeners below act on the entity bound now, not on whatever the
            // holder shows later.
            final UrlEntity rowEntity = entity;
            itemHolder.checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Toggles the entity's own flag; the checkbox redraws itself because it
                    // received the click.
                    if (rowEntity.isCheck) {
                        rowEntity.setCheck(false);
                    } else {
                        rowEntity.setCheck(true);
                    }
                    List<UrlEntity> list = getCheckedEntities();
                    // Reports "all checked" when the number of checked entries equals the whole
                    // list size. For example, 4 of 4 gives true and 3 of 4 gives false.
                    checkAllListener.onCheckChanged(list.size() == entities.size());
                }
            });


            itemHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedEntity = rowEntity;
                    // File type 1 opens the rename dialog pre-filled with the current title; this
                    // adapter's onClick handles its buttons. Any other type opens
                    // AddFavoriteActivity in edit mode with this entity and a root parent id.
                    if (selectedEntity.getFiletype() == 1) {
                        if (renameDialog == null) {
                            renameDialog = new RenameDialog(context, MyFragmentAdapter.this::onClick, 2);
                        }
                        renameDialog.setInputText(selectedEntity.getTitle());
                        renameDialog.show();
                    } else {
                        Intent editIntent = new Intent(context, AddFavoriteActivity.class);
                        editIntent.putExtra("collecttype", 1);
                        editIntent.putExtra("UrlEntity", selectedEntity);
                        editIntent.putExtra("parentfileid", 0);
                        editIntent.putExtra("createfoldername", "收藏");
                        DensityUtils.startActivity(context, editIntent);
                    }
                }
            });

            itemHolder.dragHandle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Starts a drag as soon as the finger goes down on the handle. It returns true
                    // so the touch is not passed on.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        touchHelper.startDrag(holder);
                    }
                    return true;
                }
            });

            // Tapping the row body toggles selection like the checkbox. Here the checkbox must be
            // updated by hand because it did not receive the click.
            itemHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rowEntity.isCheck) {
                        rowEntity.setCheck(false);
                        itemHolder.checkBox.setChecked(false);
                    } else {
                        rowEntity.setCheck(true);
                        itemHolder.checkBox.setChecked(true);
                    }
                    List<UrlEntity> list = getCheckedEntities();
                    checkAllListener.onCheckChanged(list.size() == entities.size());
                }
            });

            // Edit mode enables selection by tapping the checkbox or the row and turns off normal
            // row taps. The handle can drag only while not everything is selected. Outside edit
            // mode all of this is reversed.
            if (inEditMode) {
                itemHolder.checkBox.setClickable(true);
                itemHolder.rowLayout.setClickable(true);
                itemHolder.dragHandle.setEnabled(!allSelected);
                itemHolder.itemLayout.setEnabled(false);
            } else {

                itemHolder.checkBox.setClickable(false);
                itemHolder.rowLayout.setClickable(false);
                itemHolder.dragHandle.setEnabled(false);
                itemHolder.dragHandle.setClickable(false);
                itemHolder.itemLayout.setEnabled(true);
            }
            // The global night-mode flag is read on each bind, so a theme change shows once rows
            // are bound again.
            if (BrowserApplication.nightMode) {
                itemHolder.titleText.setTextColor(Color.parseColor("#999999"));
                itemHolder.primaryText.setTextColor(Color.parseColor("#999999"));
                itemHolder.dividerView.setBackgroundColor(Color.parseColor("#5c5c5c"));

            } else {
                itemHolder.titleText.setTextColor(Color.parseColor("#333333"));
                itemHolder.primaryText.setTextColor(Color.parseColor("#333333"));
                itemHolder.dividerView.setBackgroundColor(Color.parseColor("#E1E1E1"));

            }

            itemHolder.itemContainer.setVisibility(View.VISIBLE);
            // Type 0 rows show title and URL on two lines when a title exists. Otherwise the
            // display URL goes in the single primary line. Other types show only their title in
            // the primary line. Fields not used are cleared so text from a recycled row does not
            // remain.
            if (entity.getFiletype() == 0) {
                if (TextUtils.isEmpty(entity.getTitle())) {
                    itemHolder.primaryText.setText(ActivityUtils.getDisplayUrl(context, entity.getUrl()));
                    itemHolder.titleText.setText("");
                    itemHolder.urlText.setText("");

                } else {
                    itemHolder.titleText.setText(entity.getTitle());
                    itemHolder.urlText.setText(ActivityUtils.getDisplayUrl(context, entity.getUrl()));
                    itemHolder.primaryText.setText("");
                }
            } else {
                itemHolder.primaryText.setText(entity.getTitle());
                itemHolder.titleText.setText("");
                itemHolder.urlText.setText("");
            }
            // Cached site icons are looked up by host name under the app's data directory. Type 0
            // rows use the cached PNG when it exists and a default browser icon otherwise. Other
            // types always get the folder icon.
            String iconPath = "/data/data/" + context.getPackageName() + "/app_icons/" + ActivityUtils.getHost(entity.getUrl()) + ".png";
            if (entity.getFiletype() == 0) {
                File iconFile = new File(iconPath);
                if (iconFile.exists()) {
                    ImageLoader.loadFile(context, itemHolder.iconView, iconFile);
                } else {
                    ImageLoader.loadResource(context, itemHolder.iconView, R.drawable.app_web_browser_sm);

                }
            } else {
                itemHolder.iconView.setImageResource(R.drawable.delete_folder_icon_2x);

            }
            // The margins are set again on every bind because holders are recycled across modes.
            // The right margin is 60dp in favorite mode and 15dp otherwise, and edit mode
            // overrides both with 35dp.
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) itemHolder.rowLayout.getLayoutParams();
            layoutParams.topMargin = ActivityUtils.dp2px(8);
            layoutParams.bottomMargin = ActivityUtils.dp2px(8);
            layoutParams.leftMargin = ActivityUtils.dp2px(10);
            if (inFavoriteMode) {
                itemHolder.dragHandle.setVisibility(View.GONE);
                itemHolder.addButton.setVisibility(View.VISIBLE);
                itemHolder.openButton.setVisibility(View.GONE);
                // Stops at the first favorite with the same URL and shows the open button. With no
                // match, or an empty favorites list, the add button stays visible.
                for (int i = 0; i < favorites.size(); i++) {
                    if (favorites.get(i).getUrl().equals(entity.getUrl())) {
                        itemHolder.addButton.setVisibility(View.GONE);
                        itemHolder.openButton.setVisibility(View.VISIBLE);
                        break;
                    } else {
                        itemHolder.addButton.setVisibility(View.VISIBLE);
                        itemHolder.openButton.setVisibility(View.GONE);
                        continue;
                    }
                }
                layoutParams.rightMargin = ActivityUtils.dp2px(60);//收藏状态为true的时候，rightmargin=60
            } else {
                itemHolder.dragHandle.setVisibility(View.VISIBLE);
                itemHolder.addButton.setVisibility(View.GONE);
                itemHolder.openButton.setVisibility(View.GONE);
                layoutParams.rightMargin = ActivityUtils.dp2px(15);//收藏状态为false的时候，rightmargin=15
            }
            if (inEditMode) {
                layoutParams.rightMargin = ActivityUtils.dp2px(35);
            }
            itemHolder.rowLayout.setLayoutParams(layoutParams);
            itemHolder.openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adds an http scheme when the stored URL has no "://", so a bare host name
                    // can still be loaded. URLs that already carry any scheme pass through
                    // unchanged.
                    if (urlListener != null && rowEntity.getUrl() != null) {

                        System.out.println(rowEntity.getUrl()); //打印地址
                        String url = rowEntity.getUrl();//点击打开按钮，找到这个地址
                        if (!url.contains("://")) {    //判断下是否是http或者是file://
                            url = "http://" + url;
                        }
                        urlListener.onSearch(url);
                    }

                }
            });

            itemHolder.addButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    FavoriteEntity favorite = new FavoriteEntity();

                    // The title comes from formatTitle applied to the URL when the entry has no
                    // title, or to the title otherwise. The raw value is used when formatTitle
                    // returns null.
                    if (rowEntity.getTitle().isEmpty()) {
                        favorite.setTitle((ActivityUtils.formatTitle(rowEntity.getUrl()) == null) ? rowEntity.getUrl() : ActivityUtils.formatTitle(rowEntity.getUrl()));

                    } else {
                        favorite.setTitle((ActivityUtils.formatTitle(rowEntity.getTitle()) == null) ? rowEntity.getTitle() : ActivityUtils.formatTitle(rowEntity.getTitle()));
                    }

                    // The icon URL is built from the host and the conventional favicon path; it is
                    // not checked to exist.
                    favorite.setIconUrl("http://" + ActivityUtils.getHost(rowEntity.getUrl()) + "/favicon.ico");
                    favorite.setUrl(rowEntity.getUrl());
                    // Reads the saved favorites again instead of the cached field, so entries
                    // added elsewhere still count as duplicates and stop the add with a toast.
                    ArrayList<FavoriteEntity> savedFavorites = favoriteManager.getFavorites();
                    for (FavoriteEntity saved : savedFavorites) {
                        if (saved.getUrl().equals(rowEntity.getUrl())) { //判断要添加的网址已经存在的话，toast提示网址已存在
                            Toast.makeText(context, "添加失败，网址已存在！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // On success the row swaps to the open button, the cached favorites are
                    // refreshed for later binds, and the home header is flagged for refresh.
                    if (favoriteManager.addFavorite(favorite)) {
                        Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();
                        itemHolder.addButton.setVisibility(View.GONE);
                        itemHolder.openButton.setVisibility(View.VISIBLE);
                        favorites.clear();
                        favorites = favoriteManager.getFavorites();
                        HomeListviewHeader.needRefresh = true;
                    }
                    // Runs whether addFavorite succeeded or not, but not after the duplicate
                    // return. The flag is written only while it is still false.
                    if (!prefs.getBoolean("ischanged", false)) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("ischanged", true);
                        editor.commit();
                    }


                }
            });

        } catch (Exception e) {
            try {
                // The report call is itself guarded, so a failure while reporting cannot escape
                // onBindViewHolder.
                ErrorReporter.report(context, e);
            } catch (Exception reportError) {
                reportError.printStackTrace();
            }

        }
    }

    /**
     * Told after each checkbox or row toggle whether every entry is now checked.
     */
    private CheckAllListener checkAllListener;

    public void setCheckAllListener(CheckAllListener checkAllListener) {
        this.checkAllListener = checkAllListener;
    }

    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
    }

    public void setItemTouchHelper(ItemTouchHelper itemTouchHelper) {
        this.touchHelper = itemTouchHelper;
    }

    /**
     * Returns the checked entities in list order; a null list gives an empty result.
     */
    public List<UrlEntity> getCheckedEntities() {
        ArrayList<UrlEntity> list = new ArrayList<>();
        if (entities != null) {
            for (int i = 0; i < entities.size(); i++) {
                if (entities.get(i).isCheck()) {
                    list.add(entities.get(i));
                }
            }
        }
        return list;
    }

    /**
     * Replaces the list by reference without notifying, so the caller must call a notify method
     * afterwards.
     */
    public void setEntities(ArrayList<UrlEntity> entities) {
        this.entities = entities;
    }

    public interface CheckAllListener {
        void onCheckChanged(Boolean allChecked);
    }

    public ArrayList<UrlEntity> getEntities() {
        return entities;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_dialog_input_btn:
                // The input and cancel buttons drop the dialog so the next more-button tap builds
                // a new one.
                renameDialog.dismiss();
                renameDialog = null;

                break;
            case R.id.delete_dialog_confirm_btn:
                EditText inputText = renameDialog.getEditText();
                ArrayList<UrlEntity> bookmarks = favoriteManager.getBookmarks();
                String newTitle = inputText.getText().toString();
                boolean isExists = false;
                // An empty title shows a toast and returns, leaving the dialog open for another
                // try.
                if (newTitle.equals("")) {
                    ActivityUtils.showToast(context.getString(R.string.enter_title));
                    return;
                }
                // Rejects a title that exactly matches any bookmark's title, including the entry's
                // own unchanged title.
                for (UrlEntity urlEntity : bookmarks) {
                    if (newTitle.equals(urlEntity.getTitle())) {
                        isExists = true;
                        break;
                    }
                }
                if (isExists) {
                    ActivityUtils.showToast(context.getString(R.string.enter_title_exists));
                    return;
                }
                // The title is changed in memory before the database update. Any exception from
                // the update is swallowed, so the success toast appears only when updateBookmark
                // returns normally.
                selectedEntity.setTitle(newTitle);
                try {
                    favoriteManager.updateBookmark(selectedEntity);
                    ActivityUtils.showToast(context.getString(R.string.rename_success));
                } catch (Exception e) {
                }
                // Clears the input so the reused dialog opens empty next time, then redraws all
                // rows to show the new title.
                inputText.setText("");
                renameDialog.dismiss();
                notifyDataSetChanged();
                break;
            case R.id.delete_dialog_cancle_btn:
                renameDialog.dismiss();
                renameDialog = null;


                break;

        }
    }

}
