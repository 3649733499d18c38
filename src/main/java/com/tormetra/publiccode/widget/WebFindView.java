/*
 * A find-in-page bar. It inflates its layout, hands the search field to FindListener, and forwards
 * input as listener calls. Non-empty text goes to onFind. Buttons and clearing the text send
 * numeric codes: 1 for previous, 2 for next, 3 when the text is cleared, 4 for cancel.
 * setFindCount reports results back, which gates the previous and next buttons.
 */
package com.tormetra.publiccode.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormetra.publiccode.R;
import com.tormetra.publiccode.interfaces.FindListener;
import com.tormetra.publiccode.util.TextViewUtils;

public class WebFindView extends RelativeLayout implements View.OnClickListener {
    private ImageView upButton;
    private ImageView downButton;
    public EditText findEditText;
    private TextView cancelView;
    private TextView countView;

    /**
     * Stays false until setFindCount reports results. Until then, the previous and next taps are
     * ignored.
     */
    private boolean hasResults=false;

    private FindListener findListener;

    /**
     * The listener must be set before initViews, which calls it right away.
     */
    public WebFindView(Context context, FindListener listener) {
        super(context);
        findListener = listener;
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_webfind, this);
        cancelView = findViewById(R.id.tv_cannelfind);
        countView = findViewById(R.id.tv_find_count);
        upButton = findViewById(R.id.btn_find_up);
        downButton = findViewById(R.id.btn_find_down);
        findEditText = findViewById(R.id.et_find);

        // The root and the count label are registered, but onClick matches neither id, so taps on
        // them are consumed and do nothing.
        this.setOnClickListener(this);
        downButton.setOnClickListener(this);
        upButton.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        countView.setOnClickListener(this);

        findEditText.requestFocus();
        findListener.attachEditText(findEditText);

        // Returning true consumes every keyboard action, so the action key neither submits nor
        // moves focus.
        findEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return true;
            }
        });

        //监听文本框输入
        findEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String wordString = s.toString();
                if(!TextUtils.isEmpty(wordString)) {
                    findListener.onFind(wordString);
                }else {
                    TextViewUtils.setText(countView,"");
                    findListener.onFindAction(3);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cannelfind) {
            findListener.onFindAction(4);
        } else if (id == R.id.btn_find_up) {     //找上一个
            if(!hasResults)return;
            findListener.onFindAction(1);
        } else if (id == R.id.btn_find_down) { //找下一个
            if(!hasResults)return;
            findListener.onFindAction(2);
        }

    }

    /**
     * Called back with the search outcome. The count text is shown as given.
     */
    public void setFindCount(boolean hasResults,String count) {
        this.hasResults = hasResults;
        TextViewUtils.setText(countView,count);
    }

}
