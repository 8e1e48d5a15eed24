// Stand-in for the TextBannerView library (com.superluo.textbannerlibrary) used by this app.
package com.superluo.textbannerlibrary;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * One-line text banner: shows its items one at a time, sliding the next one up from below every
 * few seconds while started. A tap reports the text and index of the item on screen.
 */
public class TextBannerView extends FrameLayout {

    /** Receives the tapped item's text and its index in the data list. */
    public interface ITextBannerItemClickListener {
        void onItemClick(String data, int position);
    }

    private static final int INTERVAL_MS = 3000;
    private static final int ANIM_MS = 500;

    private final ViewFlipper flipper;
    private ITextBannerItemClickListener itemClickListener;

    public TextBannerView(Context context) {
        this(context, null);
    }

    public TextBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        flipper = new ViewFlipper(context);
        flipper.setFlipInterval(INTERVAL_MS);
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        in.setDuration(ANIM_MS);
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
        out.setDuration(ANIM_MS);
        flipper.setInAnimation(in);
        flipper.setOutAnimation(out);
        flipper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                View current = flipper.getCurrentView();
                if (itemClickListener != null && current instanceof TextView) {
                    itemClickListener.onItemClick(((TextView) current).getText().toString(),
                            flipper.getDisplayedChild());
                }
            }
        });
        addView(flipper, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Replaces the items; each item is shown as its toString(). */
    public void setDatas(List<?> datas) {
        flipper.removeAllViews();
        for (Object item : datas) {
            TextView tv = new TextView(getContext());
            tv.setText(String.valueOf(item));
            tv.setSingleLine(true);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setTextColor(Color.DKGRAY);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            flipper.addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setItemOnClickListener(ITextBannerItemClickListener listener) {
        itemClickListener = listener;
    }

    /** Starts cycling when there is more than one item. */
    public void startViewAnimator() {
        if (flipper.getChildCount() > 1) {
            flipper.startFlipping();
        } else {
            flipper.stopFlipping();
        }
    }

    public void stopViewAnimator() {
        flipper.stopFlipping();
    }
}
