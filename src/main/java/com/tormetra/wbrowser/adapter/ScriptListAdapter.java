/*
 * Lists ScriptEntity rows in a RecyclerView, each showing a title, a domain, an on/off toggle icon
 * and the first 100 characters of its script. Tapping the toggle flips the entity's switchtype
 * between 1 (on) and 2 (off), both in memory and in the database through LabelDao, then redraws
 * the icon. Taps on the actions area and on the row itself go to the two listeners. setScripts
 * replaces the list and refreshes every row.
 */
package com.tormetra.wbrowser.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormetra.publiccode.util.UiUtil;
import com.tormetra.wbrowser.BrowserApplication;
import com.tormetra.wbrowser.database.DatabaseManager;
import com.tormetra.wbrowser.database.LabelDao;
import com.tormetra.wbrowser.entity.ScriptEntity;

import java.util.List;

import org.adblockplus.libadblockplus.R;

public class ScriptListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnDetailClickListener detailListener;
    private OnSwitchClickListener switchListener;
    private Context context;
    private List<ScriptEntity> scripts;
    /**
     * A scratch value shared by every bind and click; each one recomputes it before use, so it
     * holds no meaning between calls.
     */
    private boolean scriptEnabled;
    private LabelDao scriptDao;

    public interface OnDetailClickListener {
        void onDetailClick(View view, ScriptEntity entity);
    }

    public interface OnSwitchClickListener {
        void onSwitchClick(View view, int position);
    }

    public ScriptListAdapter(Context context, List<ScriptEntity> scripts) {
        this.context = context;
        this.scripts = scripts;
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // When no database is open at construction, scriptDao stays null, yet the toggle click
        // uses it.
        if (db != null) {
            scriptDao = new LabelDao(db, BrowserApplication.getInstance());
        }
    }

    public void setScripts(List<ScriptEntity> scripts) {
        this.scripts = scripts;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // scripts must not be null from the constructor onward.
        return scripts.size();
    }

    public void setDetailListener(OnDetailClickListener listener) {
        detailListener = listener;
    }

    public void setSwitchListener(OnSwitchClickListener listener) {
        switchListener = listener;
    }

    public class ScriptHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        RelativeLayout itemLayout;
        TextView domainText;
        ImageView switchIcon;
        TextView jsText;
        LinearLayout actionsLayout;

        public ScriptHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.layout_item);
            titleText = itemView.findViewById(R.id.title_text);
            domainText = itemView.findViewById(R.id.domain_text);
            switchIcon = itemView.findViewById(R.id.switch_cb);
            jsText = itemView.findViewById(R.id.js_text);
            actionsLayout = itemView.findViewById(R.id.layout_actions);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ScriptHolder scriptHolder = (ScriptHolder) holder;
        scriptEnabled = scripts.get(position).getSwitchtype() == 1;
        scriptHolder.titleText.setText(scripts.get(position).getTitle());
        scriptHolder.domainText.setText(scripts.get(position).getDomain());
        scriptHolder.switchIcon.setBackgroundResource(scriptEnabled ? R.drawable.script_toggle_on : R.drawable.script_toggle_off);
        String js = scripts.get(position).getJshtml();
        // The text is set on a later pass of the view's message queue, using the js captured at
        // bind; anything longer than 100 characters is cut to the first 100.
        scriptHolder.jsText.post(new Runnable() {
            @Override
            public void run() {
                scriptHolder.jsText.setText(js.length() > 100 ? js.substring(0, 100) : js);
                UiUtil.onTextUpdated();
            }
        });
        scriptHolder.actionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind; switchListener has no null check, so it must
                // be set before rows can be clicked.
                switchListener.onSwitchClick(v, position);
            }
        });
        scriptHolder.switchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any switchtype other than 1 counts as off, so a click turns 1 into 2 and any
                // other value into 1.
                scriptEnabled = scripts.get(position).getSwitchtype() != 1;
                scripts.get(position).setSwitchtype(scriptEnabled ? 1 : 2);
                // 1 为开启，2 为关闭
                scriptDao.updateSwitchType(scriptEnabled ? 1 : 2, scripts.get(position).getId());
                scriptHolder.switchIcon.setBackgroundResource(scriptEnabled ? R.drawable.script_toggle_on : R.drawable.script_toggle_off);
            }
        });
        scriptHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // detailListener has no null check, so it must be set before a row is tapped.
                ScriptEntity script = scripts.get(position);
                detailListener.onDetailClick(view, script);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.script_item, parent, false);
        return new ScriptHolder(view);
    }
}
