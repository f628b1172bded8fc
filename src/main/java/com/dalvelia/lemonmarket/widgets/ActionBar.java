/*
 * A title bar built by inflating the action_bar layout into itself, holding a title, a left and a
 * right text button, and a left and a right image button. init styles it by context: in
 * MainActivity the left button gets an icon and white text and the title is white; elsewhere a
 * bordered background drawable replaces the bar color. The setters attach click listeners and make
 * the matching child visible. The text setters hide a button when given empty text.
 */
package com.dalvelia.lemonmarket.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvelia.lemonmarket.MainActivity;
import com.dalvelia.lemonmarket.R;
import com.dalvelia.lemonmarket.util.CommonUtil;

/**
 * ActionBar
 *
 */
public class ActionBar extends RelativeLayout {

    /**
     * Looked up once in init from the inflated layout; every public method relies on init having
     * run, which both constructors ensure.
     */
    private TextView title, btnL, btnR;
    private ImageView imgBtnL, imgBtnR;

    public ActionBar(Context context) {
        super(context);
        init(context);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Applied first for every context; the else branch below overrides it outside
        // MainActivity.
        setBackgroundResource(R.color.actionbar_bg);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.action_bar, this);

        title = (TextView) findViewById(R.id.action_bar_title);

        btnL = (TextView) findViewById(R.id.action_bar_Back);
        btnR = (TextView) findViewById(R.id.action_bar_button);

        imgBtnL = (ImageView) findViewById(R.id.action_bar_image_back);
        imgBtnR = (ImageView) findViewById(R.id.action_bar_image_btn);

        if (context instanceof MainActivity) {
            btnL.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_nav_dw, 0, 0, 0);
            // Gap of 4dp between the icon and the left button's text.
            btnL.setCompoundDrawablePadding(CommonUtil.dpToPx(context, 4.0F));

            btnL.setTextColor(context.getResources().getColor(R.color.white));
            title.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            setBackgroundResource(R.drawable.shape_top_bottom_line_bg);
        }
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Also makes the left button visible through showBtnL, which undoes a GONE or INVISIBLE set
     * earlier.
     */
    public void setBtnLListener(OnClickListener l) {
        btnL.setOnClickListener(l);
        showBtnL(true);
    }

    public void setBtnLListener(String text, OnClickListener l) {
        // With empty text the button is hidden and the listener is not attached, so any earlier
        // listener stays on the hidden button.
        if (CommonUtil.isEmpty(text)) {
            btnL.setVisibility(View.GONE);
        } else {
            btnL.setText(text);
            setBtnLListener(l);
        }
    }

    /**
     * Unlike setBtnLListener, this changes only the text and visibility and leaves the click
     * listener as it was.
     */
    public void setBtnLText(String text) {
        if (CommonUtil.isEmpty(text)) {
            btnL.setVisibility(View.GONE);
        } else {
            btnL.setText(text);
            btnL.setVisibility(View.VISIBLE);
        }
    }

    public void setBtnRListener(OnClickListener l) {
        btnR.setOnClickListener(l);
        btnR.setVisibility(View.VISIBLE);
    }

    /**
     * Same rule as the left version: empty text hides the button and skips attaching the listener.
     */
    public void setBtnRListener(String text, OnClickListener l) {
        if (CommonUtil.isEmpty(text)) {
            btnR.setVisibility(View.GONE);
        } else {
            btnR.setText(text);
            setBtnRListener(l);
        }
    }

    public void setImgBtnLListener(OnClickListener l) {
        imgBtnL.setOnClickListener(l);
        imgBtnL.setVisibility(View.VISIBLE);
    }

    /**
     * The res argument is a drawable resource id set as the image before the button is shown.
     */
    public void setImgBtnRListener(int res, OnClickListener l) {
        imgBtnR.setImageResource(res);
        imgBtnR.setOnClickListener(l);
        imgBtnR.setVisibility(View.VISIBLE);
    }

    public void setImgBtnRListener(OnClickListener l) {
        imgBtnR.setOnClickListener(l);
        imgBtnR.setVisibility(View.VISIBLE);
    }

    /**
     * An Integer is taken as a string resource id and a String as literal text; any other type
     * leaves the text as it was, but the title and the whole bar are still made visible, which
     * undoes hide().
     */
    public void setTitle(Object obj) {
        if (obj instanceof Integer) {
            title.setText((int) obj);
        } else if (obj instanceof String) {
            title.setText((String) obj);
        }

        title.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }

    public void setTitleTextColor(int color) {
        title.setTextColor(color);
    }

    public void showBtnL(boolean isVisible) {
        // false gives INVISIBLE rather than GONE, so the button keeps its space in the layout.
        btnL.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }
}
