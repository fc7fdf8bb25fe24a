/*
 * Fragment for the game header: it shows the profile picture on a themed background, then either
 * the user's score and rank or a not-logged-in message. Stats come from GameApi.fetchGlobalStats
 * in onCreate, so they exist before onViewCreated first draws the header. Bus events keep the
 * header current: a login fetches stats again and redraws everything, while a stats change redraws
 * only the stats part and only while logged in. The fragment registers on the bus in
 * onActivityCreated and unregisters in onDestroyView.
 */
package com.selbero.azimov.game;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Profile;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ImageUtil;

public class GameHeader_F extends Fragment{
    private GameUserGlobalStats gameUserGlobalStats;

    /**
     * Reads the themed colour, falling back to the header's colour resource when the theme does
     * not set one.
     */
    private int getRoundedBorderColor() {
        final Theme.GetColor colorGetter = Theme.GetColor.of(getActivity());
        colorGetter.setDefaultRes(R.color.game_header_roundedBorderColor);
        return colorGetter.asInteger();
    }

    private int getTextColor() {
        final Theme.GetColor colorGetter = Theme.GetColor.of(getActivity());
        colorGetter.setDefaultRes(R.color.game_header_textColor);
        return colorGetter.asInteger();
    }

    private boolean isLoggedIn() {
        // LOGIN している user.
        return AttendeeApi.getInstance().hasSyncAccount();
    }

    /**
     * The picture and background are applied every time. Only the stats block and the
     * not-logged-in text switch with the login state.
     */
    private void refreshHeader(final View rootView) {
        loadProfilePicture(rootView);
        applyBackground(rootView);
        // ログイン状態かを確認する。
        if(isLoggedIn()) {
            showStats(rootView);
        } else {
            showNotLoggedIn(rootView);
        }
    }

    private void applyBackground(final View rootView) {
        // ヘッダー View の background をセットする。
        View root =  rootView.findViewById(R.id.game_header);
        // If the layout has no game_header view, the background goes on the root view instead.
        if(root == null) {
            root = rootView;
        }
        final Theme.DrawableBuilder drawableBuilder = Theme.DrawableBuilder.of(getActivity());
        drawableBuilder.setDefaultRes(R.color.game_header_bgColor);
        Reflect.setBackground(root, drawableBuilder.build());
    }

    // プロファイル写真をloadする。
    private void loadProfilePicture(final View rootView) {
        final RoundedImageView roundedImageView = (RoundedImageView) rootView.findViewById(R.id.game_header_profile_picture);

        final Profile profile = AttendeeApi.getInstance().getProfile();
        String profilePicture = null;
        if(profile != null) {
            profilePicture = profile.getPictureUrl();
            // An empty primary URL falls back to the alternate one. Without a profile the URL
            // stays null and the placeholder image is shown.
            if(TextUtils.isEmpty(profilePicture)) {
                profilePicture = profile.getAlternatePictureUrl();
            }
        }

        final ImageUtil.PopulateImageView populateImageView = ImageUtil.PopulateImageView.create(roundedImageView, profilePicture);
        populateImageView.setPlaceholder(R.drawable.profile_placeholder);
        populateImageView.load();

        roundedImageView.setBorderColor(getRoundedBorderColor());
    }

    private void showStats(final View rootView) {
        rootView.findViewById(R.id.game_header_stats).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.game_header_not_loggedin).setVisibility(View.GONE);

        // STATS の点数をセットする。
        final int statsTextColor = getTextColor();
        final TextView scoreTextLabel = (TextView) rootView.findViewById(R.id.game_header_stats_my_points_label);
        scoreTextLabel.setText(SEMANTICS.gameHeaderScoreHeading());
        scoreTextLabel.setTextColor(statsTextColor);
        final TextView scoreValue = (TextView) rootView.findViewById(R.id.game_header_stats_my_points_value);
        scoreValue.setTextColor(statsTextColor);
        final Integer score = gameUserGlobalStats.getScore();
        // A missing score shows "-" rather than a number.
        scoreValue.setText(score == null ? "-" : score.toString());
        // The score is filled in either way; the config only hides the label and the value.
        if(!CONFIG.actionsHeaderShowScore()) {
            scoreTextLabel.setVisibility(View.GONE);
            scoreValue.setVisibility(View.GONE);
        }

        // STATS のランク順位をセットする。
        final TextView rankTextLabel = (TextView) rootView.findViewById(R.id.game_header_stats_my_rank_label);
        rankTextLabel.setTextColor(statsTextColor);

        final TextView rankValue = (TextView) rootView.findViewById(R.id.game_header_stats_my_rank_value);
        rankValue.setTextColor(statsTextColor);

        final Integer userRank = gameUserGlobalStats.getRank();
        final String rankString = userRank == null ? "-" : userRank.toString();
        final Integer players = gameUserGlobalStats.getPlayers();
        final String playersString = players == null ? "-" : players.toString();
        // For example, rank 4 of 120 players shows "4/120", and missing values show "-/-".
        rankValue.setText(rankString + "/" + playersString);

        final ImageView rankBg = (ImageView) rootView.findViewById(R.id.game_header_stats_my_rank_bg);
        // The rank background view is optional in the layout. Every use of it checks for null.
        if(rankBg != null) {
            Drawable bgDrawable = null;
            // Ranks 1, 2 and 3 each get their own drawable, and any other rank up to 10 gets the
            // top-10 one. For rank 11 or higher, or no rank, the drawable stays null, which clears
            // any image left from an earlier draw.
            if (userRank != null && userRank == 1) {
                final Theme.DrawableBuilder indicatorBuilder = Theme.DrawableBuilder.of(getActivity());
                indicatorBuilder.setDefaultRes(R.drawable.game_header_stats_my_rank_first_bg);
                bgDrawable = indicatorBuilder.build();
            }
            else if(userRank != null && userRank == 2) {
                final Theme.DrawableBuilder indicatorBuilder = Theme.DrawableBuilder.of(getActivity());
                indicatorBuilder.setDefaultRes(R.drawable.game_header_stats_my_rank_second_bg);
                bgDrawable = indicatorBuilder.build();
            }
            else if(userRank != null && userRank == 3) {
                final Theme.DrawableBuilder indicatorBuilder = Theme.DrawableBuilder.of(getActivity());
                indicatorBuilder.setDefaultRes(R.drawable.game_header_stats_my_rank_third_bg);
                bgDrawable = indicatorBuilder.build();
            }
            else if(userRank != null && userRank <= 10) {
                final Theme.DrawableBuilder indicatorBuilder = Theme.DrawableBuilder.of(getActivity());
                indicatorBuilder.setDefaultRes(R.drawable.game_header_stats_my_rank_top10_bg);
                bgDrawable = indicatorBuilder.build();
            }
            rankBg.setImageDrawable(bgDrawable);
        }

        // Rank data is still filled in; the config only hides the label, the value and the
        // background.
        if(!CONFIG.actionsHeaderShowRank()) {
            rankTextLabel.setVisibility(View.GONE);
            rankValue.setVisibility(View.GONE);
            if(rankBg != null) {
                rankBg.setVisibility(View.GONE);
            }
        }
    }

    private void showNotLoggedIn(final View rootView) {
        final TextView textView = (TextView) rootView.findViewById(R.id.game_header_not_loggedin);
        textView.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.game_header_stats).setVisibility(View.GONE);
        final int color = getTextColor();
        textView.setTextColor(color);
        // Text gravity comes from a theme integer resource, so the theme decides how the message
        // is aligned.
        textView.setGravity(Theme.getInteger(R.integer.game_header_textGravity));
    }

    /**
     * This registration pairs with the unregister in onDestroyView, so events arrive only during
     * that span.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // bus に register する。
        BusProvider.register(this);
    }

    @Subscribe
    public void onAttendeeLogin(AttendeeApi.OnAttendeeLogin evt) {
        final View rootView = getView();
        // A login means the stats belong to a different user, so they are fetched again before the
        // whole header, including the picture, is redrawn.
        gameUserGlobalStats = GameApi.getInstance().fetchGlobalStats();
        refreshHeader(rootView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fetchGlobalStats never returns null, so showStats can read the stats without checking.
        gameUserGlobalStats = GameApi.getInstance().fetchGlobalStats();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.game_header, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // bus から unregister する。
        BusProvider.unregister(this);
    }

    @Subscribe
    public void onGameUserGlobalStatsChanged(OnGameUserGlobalStatsChanged evt) {
        gameUserGlobalStats = evt.getStats();
        // A stats event while logged out only stores the new stats; they are shown on the next
        // refreshHeader that finds a login.
        if(isLoggedIn()) {
            showStats(getView());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first full draw happens here, using the stats fetched in onCreate.
        refreshHeader(view);
    }

}
