/*
 * Adapter for one domain's marked ad rules, showing each rule's content, the time it was added and
 * a delete action. bindItem derives the display time from the part of the title after "##", read
 * as epoch milliseconds. It writes the formatted text back onto the entity before showing it.
 * Delete taps are forwarded to the OnRuleClickListener, which does the actual removal and which
 * SettingAdBlockRuleActivity sets together with the items.
 */
package com.tormetra.wbrowser.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormetra.publiccode.adapter.BaseAdapter;
import com.tormetra.publiccode.util.TextViewUtils;
import com.tormetra.wbrowser.entity.ScriptEntity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.adblockplus.libadblockplus.R;

/**
 * 广告拦截-标识广告-标识规则
 */
public class AdBlockRuleAdapter extends BaseAdapter<ScriptEntity, AdBlockRuleAdapter.AdBlockDomainHolder> {

    protected OnRuleClickListener listener;

    public void setOnRuleClickListener(OnRuleClickListener listener) {
        this.listener = listener;
    }

    public AdBlockRuleAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindItem(AdBlockDomainHolder holder, final ScriptEntity entity, int position) {
        final String title = entity.getTitle();
        // For "rule##123", the second part 123 is parsed as milliseconds since the epoch and
        // formatted as yyyy-MM-dd HH:mm:ss in the device's default time zone. A title without "##"
        // gives a single part and the placeholder text instead.
        final String[] items = title.split("##");
        if (items != null && items.length > 1) {
            entity.setAddtime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(items[1]))));
        } else {
            entity.setAddtime("暂无时间");
        }

        // The entity's jshtml value is shown as the row content.
        TextViewUtils.setText(holder.contentView, entity.getJshtml());

        TextViewUtils.setText(holder.timeView, entity.getAddtime());
        // The handler captures this row's entity, so the listener receives the rule currently
        // bound even on a recycled holder.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                listener.onRuleClick(entity);

            }
        });

    }

    @Override
    protected AdBlockDomainHolder createViewHolder(View itemView) {
        return new AdBlockDomainHolder(itemView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_adblock_rule;
    }

    public static class AdBlockDomainHolder extends RecyclerView.ViewHolder {

        TextView contentView, timeView, deleteView;

        public AdBlockDomainHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.content_tv);
            deleteView = itemView.findViewById(R.id.delete_tv);
            timeView = itemView.findViewById(R.id.time_tv);
        }
    }


    public interface OnRuleClickListener {
        void onRuleClick(ScriptEntity entity);
    }
}
