/*
 * Stand-in for the AdMob banner, which is not served here and is not rebuilt. It fetches no ad:
 * once loaded it shows a plain solid bar with a word on it, where the banner would be.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
    }

    public void loadAd(AdRequest request) {
        setBackgroundColor(Color.parseColor("#01a5ae"));
        setText("Реклама");
    }

    public void destroy() {
        setBackground(null);
        setText(null);
    }
}
