/*
 * Image view that shows an a_2 drawable, created with this view, at full alpha and starts it only
 * while the view is made visible.
 */
package com.scwang.smart.refresh.header;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import bd.a_2;

public class NfProgressBar extends AppCompatImageView {

    a_2 drawable;


    /**
     * The style argument is ignored; construction matches the two-argument form.
     */
    public NfProgressBar(Context context, AttributeSet attrs, int style) {
        this(context,attrs);
    }

    public NfProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        drawable = new a_2(context, this);
        drawable.setAlpha(0xFF);
        setImageDrawable(drawable);

        setMaxHeight(30);
        setMaxWidth(30);
        setMinimumHeight(30);
        setMinimumWidth(30);
    }

    @Override
    public void setVisibility(int visibility) {
        // INVISIBLE and GONE both stop the drawable, before the new visibility is applied.
        if (visibility == VISIBLE) {
            drawable.start();
        } else {
            drawable.stop();
        }

        super.setVisibility(visibility);
    }
}
