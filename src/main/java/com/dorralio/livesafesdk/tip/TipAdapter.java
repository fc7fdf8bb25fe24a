/*
 * A RecyclerView adapter for a list of tips. Each row shows the tip type's icon cropped to a
 * circle over a background tinted with the theme's primary color, the type name and the creation
 * date. The date is shown as a time of day for tips created today and as a full date otherwise.
 * Row clicks are passed to an optional listener.
 */
package com.dorralio.livesafesdk.tip;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dorralio.livesafesdk.R;
import com.dorralio.livesafesdk.common.Theme;

import java.util.ArrayList;
import java.util.List;

public class TipAdapter extends RecyclerView.Adapter<TipAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<Tip> tipList;
    private OnTipClickListener onTipClickListener;
    private Theme theme;
    /**
     * One drawable instance, tinted once in the constructor, is set as the background of every
     * row's icon.
     */
    private Drawable circleBackground;

    public TipAdapter(Theme theme, Context context) {
        this.theme = theme;
        mContext = context;

        circleBackground = mContext.getResources().getDrawable(R.drawable.ls_blue_circle);
        circleBackground.setColorFilter(theme.getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public int getItemCount() {
        // Until setData is called the list is null, and the adapter shows zero rows.
        return tipList != null ? tipList.size() : 0;
    }

    public void setData(List<Tip> tipList) {
        // The cast requires an ArrayList, and any other List implementation throws
        // ClassCastException here.
        this.tipList = (ArrayList<Tip>) tipList;
        notifyDataSetChanged();
    }

    public void setOnTipClickListener(OnTipClickListener listener) {
        this.onTipClickListener = listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Tip tip = tipList.get(position);

        Glide.with(mContext).load(tip.getType().getIcon()).apply(new RequestOptions().circleCrop()).into(holder.ivTypeIcon);

        holder.ivTypeIcon.setBackground(circleBackground);

        holder.tvTypeName.setText(tip.getType().getName());

        // The platform DateUtils decides "today", while the SDK's DateUtils formats the date.
        // "hh:mm aa" gives a 12-hour time with an AM/PM marker.
        if (DateUtils.isToday(tip.getDateCreated().getTime())) {
            holder.tvTipDate.setText(com.dorralio.livesafesdk.utils.DateUtils.dateToString(
                    tip.getDateCreated(), "hh:mm aa"));
        } else {
            holder.tvTipDate.setText(com.dorralio.livesafesdk.utils.DateUtils.dateToString(
                    tip.getDateCreated(), "MM/dd/yyyy"));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives
                // clicks.
                if (onTipClickListener == null) return;

                onTipClickListener.onTipClicked(tip);
            }
        });
    }

    @Override
    public TipAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ls_cell_tip_history, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public long getItemId(int i) {
        return -1;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivTypeIcon;
        TextView tvTypeName;
        TextView tvTipDate;

        public ViewHolder(View itemView) {
            super(itemView);
            ivTypeIcon = (ImageView) itemView.findViewById(R.id.ivTypeIcon);
            tvTypeName = (TextView) itemView.findViewById(R.id.tvTypeName);
            tvTipDate = (TextView) itemView.findViewById(R.id.tvTipDate);
        }
    }

    public interface OnTipClickListener {
        void onTipClicked(Tip tip);
    }
}
