/*
 * Lists personal-information messages for one category over a span of 7, 30 or 90 days. The
 * category title arrives as an Intent extra set by start. It is shown in the title bar and,
 * together with dayCount, keys the lookup in loadData, which hands the result to the adapter.
 * Tapping the day row opens a popup menu under it, flips the arrow and fades in a dimming mask.
 * Picking an option dismisses the popup, updates the label and dayCount, and reloads. Any
 * dismissal fades the mask out and resets the arrow.
 */
package com.tormetra.publiccode.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormetra.publiccode.R;
import com.tormetra.publiccode.adapter.PersonalListAdapter;
import com.tormetra.publiccode.bean.PersonalInfoEntity;

public class PersonInfoDetailActivity extends Activity implements View.OnClickListener {

    private LinearLayoutCompat dayLayout;
    private ImageView arrowImage;
    private ImageView backImage;
    /**
     * Created on the first menu open and reused on later opens; null until then, which showMask
     * and hideMask check.
     */
    private View maskView;
    private TextView titleView;
    private TextView calculateView;
    /**
     * Used only to look up the day-span label strings.
     */
    private ContextWrapper context;
    private RecyclerView messageList;
    private PersonalListAdapter adapter;
    /**
     * Null if the activity is launched without the extra instead of through start.
     */
    private String pageFromId;
    /**
     * Initial span of 7 days, used by the first loadData call from initViews.
     */
    private int dayCount = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info_detail);
        initViews();
    }

    private void initViews() {
        // The key must match the one start writes.
        pageFromId = getIntent().getStringExtra("KEY_PAGE_FROM_ID");
        titleView = findViewById(R.id.tv_title);
        titleView.setText(pageFromId);

        context = new ContextWrapper(this);
        backImage = findViewById(R.id.img_back);
        dayLayout = findViewById(R.id.ll_show_detail_day);
        arrowImage = findViewById(R.id.img_arrows);
        calculateView = findViewById(R.id.tv_calculate);

        messageList = findViewById(R.id.rv_message_list);
        messageList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new PersonalListAdapter(this);
        messageList.setAdapter(adapter);
        // Must run after the adapter is attached and pageFromId is read, since loadData uses both.
        loadData();

        backImage.setOnClickListener(this);
        dayLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == backImage) {
            finish();
        } else if (v == dayLayout) {
            showDayMenu(v);
        }
    }

    private void showDayMenu(View anchorView) {
        if (maskView == null) {
            maskView = new View(this);
            maskView.setBackgroundColor(Color.parseColor("#80000000"));
            ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
            // Added to the decor view at full window size so it covers everything. Its top edge is
            // then moved down below the anchor on each open.
            rootView.addView(maskView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // The dimming mask starts just below the anchor view
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int y = location[1];
        int height = anchorView.getHeight();
        // For example, an anchor at screen y 200 with height 48 puts the mask's top at 248, so the
        // day row itself stays undimmed.
        maskView.setY(y + height);

        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_menu, null);
        // A fresh content view and popup are built on every open. The listeners below are
        // therefore bound to this popup instance. Passing true makes the popup focusable, so it
        // takes input while shown.
        PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.showAsDropDown(anchorView);
        arrowImage.setRotation(180f);
        showMask();
        // Every dismissal path, whether an option tap or an outside touch, runs hideMask through
        // this listener.
        popupWindow.setOnDismissListener(() -> {
            hideMask();
        });
        ConstraintLayout clChoseSevenDay = contentView.findViewById(R.id.cl_chose_seven_day);
        ConstraintLayout clChoseThirtyDay = contentView.findViewById(R.id.cl_chose_thirty_day);
        ConstraintLayout clChoseNinetyDay = contentView.findViewById(R.id.cl_chose_ninety_day);
        clChoseSevenDay.setOnClickListener(view -> {
            selectSevenDays(popupWindow, view);
        });
        clChoseThirtyDay.setOnClickListener(view -> {
            selectThirtyDays(popupWindow, view);
        });
        clChoseNinetyDay.setOnClickListener(view -> {
            selectNinetyDays(popupWindow, view);
        });
    }

    /**
     * Dismissing first starts the mask fade-out through the dismiss listener. The label and
     * dayCount are updated before loadData reads dayCount, so the new span is queried. The thirty-
     * and seven-day variants below follow the same order.
     */
    private void selectNinetyDays(PopupWindow popupWindow, View view) {
        popupWindow.dismiss();
        calculateView.setText(context.getString(R.string.str_personal_ninety_day));
        dayCount = 90;
        loadData();
    }

    private void selectThirtyDays(PopupWindow popupWindow, View view) {
        popupWindow.dismiss();
        calculateView.setText(context.getString(R.string.str_personal_thirty_day));
        dayCount = 30;
        loadData();
    }

    private void selectSevenDays(PopupWindow popupWindow, View view) {
        popupWindow.dismiss();
        calculateView.setText(context.getString(R.string.str_personal_seven_day));
        dayCount = 7;
        loadData();
    }

    /**
     * Makes the mask visible before fading its alpha from 0 to 1 over 300 ms. Without that, a mask
     * left GONE by hideMask would stay hidden.
     */
    private void showMask() {
        if (maskView != null) {
            maskView.setVisibility(View.VISIBLE);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(maskView, "alpha", 0f, 1f);
            alphaAnimator.setDuration(300);
            alphaAnimator.start();
        }
    }

    /**
     * Launches the detail page for a category; pageFromId is both the shown title and the lookup
     * key.
     */
    public static void start(Activity activity, String pageFromId) {
        Intent intent = new Intent(activity, PersonInfoDetailActivity.class);
        intent.putExtra("KEY_PAGE_FROM_ID", pageFromId);
        activity.startActivity(intent);
    }

    /**
     * Fetches the messages for the current title and dayCount and passes them to the adapter.
     */
    private void loadData() {
        adapter.setMessages(PersonalInfoEntity.getPersonalMessageByTitle(this, pageFromId, dayCount));
    }

    /**
     * Fades the mask from 1 to 0 over 300 ms.
     */
    private void hideMask() {
        if (maskView != null) {
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(maskView, "alpha", 1f, 0f);
            alphaAnimator.setDuration(300);
            alphaAnimator.start();
            alphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hidden only after the fade ends so the fade stays visible. The arrow reset
                    // waits for the same moment.
                    maskView.setVisibility(View.GONE);
                    arrowImage.setRotation(0f);
                }
            });
        }
    }
}
