/*
 * Adapter for the list of domains that have marked ad rules, one row per ScriptEntity showing its
 * name, domain, rule count and an on/off switch icon. bindItem trims the stored title to the part
 * before "##", fills the text views, picks the toggle drawable from the switch type, and routes
 * taps on the switch to the registered OnDomainClickListener. The listener must be set before rows
 * are bound, because the click handler is attached during binding.
 */
package com.tormetra.wbrowser.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormetra.publiccode.adapter.BaseAdapter;
import com.tormetra.publiccode.util.ContextHolder;
import com.tormetra.publiccode.util.TextViewUtils;
import com.tormetra.wbrowser.entity.ScriptEntity;

import org.adblockplus.libadblockplus.R;

/**
 * 广告拦截-已标识广告-域名列表
 */
public class AdBlockDomainAdapter extends BaseAdapter<ScriptEntity, AdBlockDomainAdapter.AdBlockDomainHolder> {

    protected OnDomainClickListener listener;

    public void setOnDomainClickListener(OnDomainClickListener listener) {
        this.listener = listener;
    }

    public AdBlockDomainAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindItem(AdBlockDomainHolder holder, final ScriptEntity entity, int position) {
        final String title = entity.getTitle();
        // Titles may carry extra data after "##". For "news##123" the split gives ["news", "123"]
        // and the row shows "news". The entity is changed in place, so a later rebind splits the
        // already trimmed "news" into ["news"] and shows the same text.
        final String[] parts = title.split("##");
        if (parts != null && title.length() > 1) {
            entity.setTitle(parts[0]);
        }

        TextViewUtils.setText(holder.titleView, entity.getTitle());
        TextViewUtils.setText(holder.countView, "已标识" + entity.getRulecount() + "种广告");
        TextViewUtils.setText(holder.domainView, entity.getDomain());
        // The adapter's context is stored in the shared ContextHolder on every bind.
        ContextHolder.setContext(context);


        if (holder.switchView != null) {
            // Switch type 1 shows the on icon; any other value shows the off icon.
            holder.switchView.setImageResource(entity.getSwitchtype() == 1 ? R.drawable.script_toggle_on : R.drawable.script_toggle_off);
        }
        if (listener != null) {
            // The handler captures this row's entity, so a recycled holder reports the entity it
            // currently shows.
            holder.switchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDomainClick(entity);
                }
            });
        }

    }

    @Override
    protected AdBlockDomainHolder createViewHolder(View itemView) {
        return new AdBlockDomainHolder(itemView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_adblock_domain;
    }

    public static class AdBlockDomainHolder extends RecyclerView.ViewHolder {

        TextView titleView, domainView, countView;
        ImageView switchView;
        View lineView;

        public AdBlockDomainHolder(View itemView) {
            super(itemView);
            domainView = itemView.findViewById(R.id.domain_tv);
            titleView = itemView.findViewById(R.id.title_tv);
            countView = itemView.findViewById(R.id.count_tv);
            switchView = itemView.findViewById(R.id.adblock_domain_switch_iv);
            lineView = itemView.findViewById(R.id.line);
        }
    }


    public interface OnDomainClickListener {
        void onDomainClick(ScriptEntity entity);
    }
}
