/*
 * A row of five text buttons, inflated from layout_input_button, that report taps to one listener.
 * Each tap passes the tapped button's current text to SuggestionClickListener.onSuggestionClick,
 * and taps are dropped while no listener is set. hide takes the whole row out of layout by setting
 * it GONE.
 */
package com.tormetra.wbrowser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormetra.wbrowser.R;

/**
 *    input  suggestion
 */

public class InputQuickView extends RelativeLayout{

    private TextView firstButton;
    private TextView secondButton;
    private TextView thirdButton;
    private TextView fourthButton;
    private TextView fifthButton;


    private Context context;

    /**
     * The argument is the tapped button's visible text, whatever it holds, not a URL built here.
     */
    public interface SuggestionClickListener{
        void onSuggestionClick(String url);
    }

    /**
     * Null until setOnButtonClickListener is called; each click handler checks it first.
     */
    private SuggestionClickListener listener;



    /**
     * All three constructors route to initViews, so the row is built the same way from XML or from
     * code.
     */
    public InputQuickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public InputQuickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public InputQuickView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context){
        this.context = context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflating with this as root adds the layout's views as children of this view; the five
        // ids looked up next must exist in that layout, or setting their listeners fails on a null
        // button.
        layoutInflater.inflate(R.layout.layout_input_button, this);
        firstButton =  findViewById(R.id.btn_gm);
        secondButton =  findViewById(R.id.btn_blbl);
        thirdButton =  findViewById(R.id.btn_c);
        fourthButton =  findViewById(R.id.btn_r);
        fifthButton =  findViewById(R.id.btn_mo);

        firstButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    // The text is read at tap time, so changing a button's label changes what is
                    // sent.
                    listener.onSuggestionClick(firstButton.getText().toString());
                }
            }
        });
        secondButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    listener.onSuggestionClick(secondButton.getText().toString());
                }
            }
        });
        thirdButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    listener.onSuggestionClick(thirdButton.getText().toString());
                }
            }
        });
        fourthButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    listener.onSuggestionClick(fourthButton.getText().toString());
                }
            }
        });
        fifthButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    listener.onSuggestionClick(fifthButton.getText().toString());
                }
            }
        });
    }

    public void hide(){
        this.setVisibility(GONE);
    }

    /**
     * A later call replaces the earlier listener; passing null turns reporting off.
     */
    public void setOnButtonClickListener(SuggestionClickListener listener){
        this.listener = listener;
    }
}
