/*
 * Renders BottomItemBean entries as grid cells with an icon, a title, an optional red dot and a
 * lock icon, reusing inflated cells through a view holder. Special cells are recognised by
 * comparing their title with localized string resources rather than by an id. Renaming those
 * strings therefore changes which cells get the lock icon or the plain background.
 */
package com.tormetra.wbrowser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormetra.wbrowser.BrowserApplication;
import com.tormetra.wbrowser.entity.BottomItemBean;
import com.tormetra.wbrowser.utils.PrefUtils;

import java.util.List;

import org.adblockplus.libadblockplus.R;

/**
 * Grid of bottom menu items. Colours and backgrounds switch on BrowserApplication.nightMode.
 */
public class BottomGridViewAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<BottomItemBean> mDatas;
    private final Context mContext;

    public BottomGridViewAdapter(Context context,List<BottomItemBean> list) {
        inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mDatas = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem and getView still read the list directly, so they
        // are only reached when this count is above zero.
        return mDatas!=null ? mDatas.size():0;
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position,View convertView,ViewGroup parent){
        BottomGridViewHolder holder;
        if (convertView == null){
            convertView = View.inflate(mContext,R.layout.bottom_grid_layout,null);
            holder = new BottomGridViewHolder();
            holder.leftIcon = convertView.findViewById(R.id.left_icon);
            holder.redDot = convertView.findViewById(R.id.redpoint);
            holder.iconView = convertView.findViewById(R.id.iv_img);
            holder.titleText = convertView.findViewById(R.id.tv_title);
            holder.container = convertView.findViewById(R.id.layout_gridview_item);
            convertView.setTag(holder);
        }else{
            holder = (BottomGridViewHolder) convertView.getTag();
        }

        BottomItemBean itemBean = mDatas.get(position);
        // This night-mode colour is overwritten a few lines down by the item's own name colour, so
        // the item colour is what shows.
        int textColorId = BrowserApplication.nightMode ? R.color.wonderful_item_dark_color : R.color.wonderful_item_color;
        holder.titleText.setTextColor(mContext.getResources().getColor(textColorId));
        holder.iconView.setImageResource(itemBean.getIconUrl());
        holder.redDot.setVisibility(itemBean.isRedDot() ? View.VISIBLE : View.GONE);
        // Concatenating with "" keeps name non-null (a null name becomes the text "null"), so the
        // equals checks below cannot throw.
        String name = ""+itemBean.getName();
        holder.titleText.setText(name);
        holder.titleText.setTextColor(itemBean.getNamecolor());

        if(mContext.getResources().getString(R.string.gaming_accelerator).equals(name)) {
            // The lock icon shows only on the gaming accelerator cell and only while
            // PrefUtils.isFeatureEnabled is true; every other cell hides it so a recycled cell
            // does not keep it.
            boolean isLock = PrefUtils.isFeatureEnabled(BrowserApplication.appContext);
            holder.leftIcon.setVisibility(isLock ? View.VISIBLE : View.GONE);
        } else {
            holder.leftIcon.setVisibility(View.GONE);
        }

        boolean isnoadd = itemBean.getIsNoAddSelect();
        String addname = mContext.getResources().getString(R.string.menu_add);
        String editname = mContext.getResources().getString(R.string.menu_adblock_exception);

        // The default background is set first on every bind, so a recycled cell that got a plain
        // colour below is reset.
        holder.container.setBackgroundResource(
            BrowserApplication.nightMode ? R.drawable.popupwin_bg : R.drawable.popupwindow_selector);
        // The add and adblock exception cells get flat white, or the dialog background at night,
        // unless the item is flagged by getIsNoAddSelect.
        if((addname.equals(name) || editname.equals(name)) && !isnoadd){
            holder.container.setBackgroundResource(
                BrowserApplication.nightMode ? R.color.dialogbg : R.color.white);
        }
        return convertView;
    }

    private class BottomGridViewHolder{
        private ImageView leftIcon;
        private ImageView redDot;
        private ImageView iconView;
        private TextView titleText;
        private RelativeLayout container;
    }
}
