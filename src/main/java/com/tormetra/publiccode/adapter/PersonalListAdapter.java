/*
 * Lists personal-info messages; each row shows a title, goal, scenario, collection count and a
 * content area that is either an image or coloured text. Tapping the content text goes to
 * openBookmarkHistory, which picks a screen position from the content wording. It starts an
 * activity inside the app's own package, with the class name resolved from the package name by
 * getHistoryActivityName. Data arrives only through setMessages.
 */
package com.tormetra.publiccode.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tormetra.publiccode.R;
import com.tormetra.publiccode.bean.PersonalInfoEntity;

import java.util.ArrayList;
import java.util.List;

public class PersonalListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    public PersonalListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // Zero until setMessages is called, since messages starts as an empty list.
        return messages.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PersonalHolder personalHolder = (PersonalHolder) holder;
        PersonalInfoEntity.MessageBean message = messages.get(position);
        personalHolder.titleView.setText(message.getMessageName());
        personalHolder.goalView.setText(message.getUserGoal());
        personalHolder.scenarioView.setText(message.getUserScenario());
        personalHolder.collectionsView.setText(message.getCollectNum());
        if (message.getCollectContent().startsWith("http://") ||
                message.getCollectContent().startsWith("https://")) {
            personalHolder.contentView.setVisibility(View.GONE);
            personalHolder.contentImageView.setVisibility(View.VISIBLE);
            Glide.with(context).load(message.getCollectContent()).into(personalHolder.contentImageView);
        } else if (message.getCollectContent().contains("前往")) {
            personalHolder.contentView.setVisibility(View.VISIBLE);
            personalHolder.contentImageView.setVisibility(View.GONE);
            personalHolder.contentView.setTextColor(context.getResources().getColor(R.color.color_31BB27));
            personalHolder.contentView.setText(message.getCollectContent());

        } else {
            personalHolder.contentView.setVisibility(View.VISIBLE);
            personalHolder.contentImageView.setVisibility(View.GONE);
            personalHolder.contentView.setTextColor(context.getResources().getColor(R.color.theme_text_day));
            personalHolder.contentView.setText(message.getCollectContent());
        }

        // Set on every row, but for image rows the text view is GONE and so cannot receive the
        // tap.
        personalHolder.contentView.setOnClickListener(view -> openBookmarkHistory(message, view));
    }

    /**
     * 点击查看历史记录或收藏界面
     */
    private void openBookmarkHistory(PersonalInfoEntity.MessageBean message, View view) {
        try {
            // An empty name means the package is not one getHistoryActivityName knows, so nothing
            // is launched.
            if (TextUtils.isEmpty(getHistoryActivityName())) {
                return;
            }
            // Checked before 历史, so content containing both words opens with position 0 rather
            // than 2.
            if (message.getCollectContent().contains("收藏")) {
                //在收藏界面
                Intent intent = new Intent();
                intent.putExtra("position", 0);
                intent.setClassName(context.getPackageName(), getHistoryActivityName());
                context.startActivity(intent);
            } else if (message.getCollectContent().contains("历史")) {
                //在历史界面
                Intent intent = new Intent();
                intent.putExtra("position", 2);
                intent.setClassName(context.getPackageName(), getHistoryActivityName());
                context.startActivity(intent);

            }
        } catch (Exception e) {
            // Any failure, such as the activity not being found, is only logged and the tap does
            // nothing.
            e.printStackTrace();
        }
    }

    /**
     * 不同包名对应的界面名称
     */
    private String getHistoryActivityName() {
        // Starting value, kept for the group of packages whose cases only break.
        String activityName = "com.cy.browser.BookmarkHistoryActivity";
        // Packages with their own case get a class name under their own package. Unlisted packages
        // reach default and return an empty string, which openBookmarkHistory treats as
        // unsupported.
        switch (context.getPackageName()) {
            case "com.yczj.mybrowser":
                activityName = "com.yczj.mybrowser.BookmarkHistoryActivity";
                break;
            case "com.sljh.qpbrowser":
                activityName = "com.sljh.qpbrowser.BookmarkHistoryActivity";
                break;
            case "com.jx.minibrowser":
            case "com.jx.browserpro":
            case "com.sljh.uabrowser":
            case "com.pcpop.popapk":
            case "com.jx.privatebrowser":
            case "com.moying.browserplus":
            case "com.jx.safebrowser":
            case "com.jx.fastbrowser":
                break;
            case "com.tormetra.ebrowser":
                activityName = "com.tormetra.ebrowser.BookmarkHistoryActivity";
                break;
            case "com.tormetra.wbrowser":
                activityName = "com.tormetra.wbrowser.BookmarkHistoryActivity";
                break;
            case "com.my.browserplus":
                activityName = "com.my.browserplus.BookmarkHistoryActivity";
                break;
            default:
                activityName = "";
        }
        return activityName;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_personal_data, null, false);
        return new PersonalHolder(view);
    }

    private List<PersonalInfoEntity.MessageBean> messages = new ArrayList<>();

    public void setMessages(List<PersonalInfoEntity.MessageBean> messages) {
        // Keeps the caller's list by reference rather than copying it, so later changes to that
        // list show up at the next bind.
        this.messages = messages;
        notifyDataSetChanged();
    }

    class PersonalHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView goalView;
        TextView scenarioView;
        TextView collectionsView;
        TextView contentView;
        ImageView contentImageView;

        public PersonalHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            goalView = itemView.findViewById(R.id.tv_goal);
            scenarioView = itemView.findViewById(R.id.tv_scenario);
            collectionsView = itemView.findViewById(R.id.tv_collections);
            contentView = itemView.findViewById(R.id.tv_content);
            contentImageView = itemView.findViewById(R.id.img_content);
        }

    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so an id follows the position rather than the message.
        return position;
    }
}
