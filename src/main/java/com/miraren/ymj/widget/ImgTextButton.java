/*
 * Builds its two children in code rather than from a layout: an ImageView followed by a TextView,
 * both wrap-content, in a horizontal row centred inside the view. Each setter only forwards to one
 * of those children.
 */
package com.miraren.ymj.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A centred row of an icon and a label.
 */
public class ImgTextButton extends LinearLayout {

    private ImageView mImage;
    private TextView mText;

    public ImgTextButton(Context context) {
        // The one-argument constructor goes through the attribute constructor with null, so code
        // and XML both build the same children.
        this(context, null);
    }

    public ImgTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mImage = new ImageView(context);
        addView(mImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mText = new TextView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A 4 dp gap between icon and label, turned into pixels by screen density, so a density of
        // 2.0 gives 8 px.
        lp.leftMargin = (int) (4 * getResources().getDisplayMetrics().density);
        addView(mText, lp);
    }

    public void setText(String text) {
        mText.setText(text);
    }

    public void setImgResource(int resId) {
        mImage.setImageResource(resId);
    }

    public void setTextColor(int color) {
        mText.setTextColor(color);
    }
}
