/*
 * Adapts a list of GameLeader objects into leaderboard rows. Ranks 1 to 3 get their own background
 * colors and bold-italic text. The signed-in attendee's row outside the top three gets a distinct
 * background and text color. Colors go through Theme.GetColor with a resource default, and each
 * row's picture URL comes from an Attendee built from the leader's id.
 */
package com.selbero.azimov.game;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.ViewUtil;

import java.util.ArrayList;

/**
 * An adapter that handles the game leaderboard
 *
 */
public class GameLeaderboardAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied. setLeaders swaps it without notifying, so the caller must
     * call notifyDataSetChanged. The list must not be null, since getCount calls size() on it.
     */
    private ArrayList<GameLeader> leaders;

    public GameLeaderboardAdapter (ArrayList<GameLeader> leaders) {
        this.leaders = leaders;
    }

    public void setLeaders (ArrayList<GameLeader> leaders) {
        this.leaders = leaders;
    }

    @Override
    public int getCount() {
        return leaders.size();
    }

    @Override
    public Object getItem(int position) {
        return leaders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // GameLeader does not override hashCode, so this is an identity hash. Ids therefore change
        // whenever the list is replaced with freshly parsed objects.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Context context = Controller.getAppContext();

        // Recycled rows are reused as they are; every property set below is reassigned on each
        // call so no state leaks from a previous leader.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.game_leaderboard_row, parent, false);
        }

        GameLeader leader = (GameLeader)getItem(position);

        boolean isMe = AttendeeApi.getInstance().getAttendeeId() == leader.getId();

        // 0 means no highlight, which the bgColorRes > 0 test below relies on. For example, rank 5
        // for the current attendee gets the "me" color, while rank 5 for someone else falls
        // through to the selector drawable.
        int bgColorRes = 0;
        if (leader.getRank() == 1) {
            bgColorRes = R.color.game_leaderboard_first_bg;
        } else if (leader.getRank() == 2) {
            bgColorRes = R.color.game_leaderboard_second_bg;
        } else if (leader.getRank() == 3) {
            bgColorRes = R.color.game_leaderboard_third_bg;
        } else {
            if (isMe) {
                bgColorRes = R.color.game_leaderboard_me_bgColor;
            }
        }

        if (bgColorRes > 0 ) {
            Theme.GetColor bgColorResolver = Theme.GetColor.of(context);
            bgColorResolver.setDefaultRes(bgColorRes);

            view.setBackgroundColor(bgColorResolver.resolveColor());
        } else {
            view.setBackgroundResource(R.drawable.row_bg_selector);
        }

        int textStyle = Typeface.NORMAL;
        // Any rank below 4 is bold italic, including 0, which optInt yields when "rank" is
        // missing.
        if (leader.getRank() < 4) {
            textStyle = Typeface.BOLD_ITALIC;
        }

        int textColorRes = R.color.row_title_textColor;
        if (isMe) {
            // A rank of 0 or below also keeps the default text color, even for the current
            // attendee, because only ranks above 3 switch.
            if (leader.getRank() > 3) {
                // since it's me and not in the top 3, use my own text color
                textColorRes = R.color.game_leaderboard_me_textColor;
            }
        }
        Theme.GetColor textColorResolver = Theme.GetColor.of(context);
        textColorResolver.setDefaultRes(textColorRes);

        Integer textColor = textColorResolver.resolveColor();

        TextView rank = (TextView)view.findViewById(R.id.game_leaderboard_rank);
        rank.setText("#" + leader.getRank());
        // Typeface.create keeps the current font family and applies the chosen style.
        rank.setTypeface(Typeface.create(rank.getTypeface(), textStyle), textStyle);
        rank.setTextColor(textColor);

        TextView title = (TextView)view.findViewById(R.id.game_leaderboard_name);
        title.setText(leader.getName());
        title.setTypeface(Typeface.create(title.getTypeface(), textStyle), textStyle);
        title.setTextColor(textColor);

        TextView textView = (TextView)view.findViewById(R.id.game_leaderboard_points);
        // The points count both selects the plural form and fills the format argument. For
        // example, 1 can pick the singular form and 12 the plural.
        textView.setText(context.getResources().getQuantityString(R.plurals.game_leaderboard_points, leader.getPoints(), leader.getPoints()));
        textView.setTypeface(Typeface.create(textView.getTypeface(), textStyle), textStyle);
        textView.setTextColor(textColor);

        ImageView picture = (ImageView)view.findViewById(R.id.game_leaderboard_picture);
        // Only the id is set on this Attendee; the picture URL is derived from it.
        Attendee attendee = new Attendee(leader.getId());
        ImageUtil.PopulateImageView populator = ImageUtil.PopulateImageView.of(picture, attendee.getPictureUrl());
        populator.setPlaceholder(ViewUtil.PLACEHOLDER_TYPE.ATTENDEE);
        populator.load();

        return view;
    }

    public ArrayList<GameLeader> getLeaders() {
        return leaders;
    }
}
