/*
 * Displays one tip type as a circular icon with a caption and reports taps on it. init inflates
 * the layout into this view and keeps the caption and icon views. setTipType stores the type and
 * fills both views, with the icon loaded from a URL by Glide. A tap on the container reaches the
 * listener only after both setListener and setTipType have been called, and it passes the stored
 * type.
 */
package com.dorralio.livesafesdk.broadcast;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dorralio.livesafesdk.R;
import com.dorralio.livesafesdk.tip.TipType;

public class TipCircle extends FrameLayout {
    TipType tipType;
    Context context;
    TextView text;
    ImageView circle;

    RfiLiteView.ClickListener clickListener = null;

    public TipCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public TipCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TipCircle(Context context) {
        super(context);
        init(context);
    }

    private void setIconText(String text) {
        this.text.setText(text);
    }

    /**
     * Glide loads the image asynchronously, tied to the context given to init, and circleCrop
     * clips it to a circle before it is set into the icon view.
     */
    private void setImage(String imageUrl) {
        Glide.with(context)
                .load(imageUrl)
                .apply(new RequestOptions().circleCrop())
                .into(circle);
    }

    public void init(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ls_tip_circle, this, true);

        text = (TextView) findViewById(R.id.tip_text);
        circle = (ImageView) findViewById(R.id.tip_icon);

        findViewById(R.id.container).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null && tipType != null) {
                    clickListener.tipClicked(tipType);
                }
            }
        });
    }

    public void setListener(RfiLiteView.ClickListener listener) {
        clickListener = listener;
    }

    /**
     * tipType must be non-null, since its name and icon are read right away.
     */
    public void setTipType(TipType tipType) {
        this.tipType = tipType;

        setIconText(tipType.getName());
        setImage(tipType.getIcon());
    }
}
