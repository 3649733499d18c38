/*
 * Binds a list of ReadSpeedBean items to rows that each hold two text views with the same speed
 * label. A picked item shows the picked-style view, and any other item shows the normal-style
 * view. BaseAdapter supplies the item list, inflates the layout named by getLayoutId and wraps
 * each row with createViewHolder before bindItem runs.
 */
package com.tormetra.wbrowser.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormetra.publiccode.adapter.BaseAdapter;
import com.tormetra.publiccode.utils.TextViewUtils;
import com.tormetra.publiccode.utils.ViewUtils;
import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.entity.ReadSpeedBean;

public class ReadSpeedAdapter extends BaseAdapter<ReadSpeedBean, ReadSpeedAdapter.ReadSpeedHolder> {

    public ReadSpeedAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindItem(ReadSpeedHolder holder, ReadSpeedBean speed, int position) {
        // Both views get the label, so whichever one is made visible below already shows the right
        // text.
        TextViewUtils.setText(holder.speedNormal, speed.getSpeedstr());
        TextViewUtils.setText(holder.speedPicked, speed.getSpeedstr());
        if (speed.isPick()) {
            ViewUtils.setVisibility(holder.speedPicked, View.VISIBLE);
            ViewUtils.setVisibility(holder.speedNormal, View.GONE);
        } else {
            // Unpicked rows at either end of the list get their own top or bottom background. With
            // one item, position 0 takes the top branch, so the bottom background is not applied.
            if (position == 0) {
                ViewUtils.setBackgroundResource(holder.speedNormal, R.drawable.nov2_speed_normal_top_bg);
            } else if (position == items.size() - 1) {
                ViewUtils.setBackgroundResource(holder.speedNormal, R.drawable.nov2_speed_normal_bot_bg);
            }
            ViewUtils.setVisibility(holder.speedPicked, View.GONE);
            ViewUtils.setVisibility(holder.speedNormal, View.VISIBLE);
        }
    }

    @Override
    protected ReadSpeedHolder createViewHolder(View view) {
        return new ReadSpeedHolder(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.nov2_read_speed_list_item_layout;
    }


    public static class ReadSpeedHolder extends RecyclerView.ViewHolder {

        TextView speedNormal;
        TextView speedPicked;

        /**
         * Both views are looked up once per row here, so bindItem reuses them instead of searching
         * the view tree on every bind.
         */
        public ReadSpeedHolder(View view) {
            super(view);
            speedNormal = view.findViewById(R.id.speed_normal);
            speedPicked = view.findViewById(R.id.speed_picked);
        }
    }

}
