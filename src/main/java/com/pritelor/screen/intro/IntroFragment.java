/*
 * Shows one intro page: its image, title, description, a positive action and an optional skip
 * button. newInstance stores the Intro in the arguments and createPresenter reads it back for the
 * presenter; views bound in onViewCreated are filled in onActivityCreated from the presenter's
 * intro. Button taps and permission results are handed to the presenter. When the user has a sync
 * account, the title's full-name placeholder is replaced with the profile name.
 */
package com.pritelor.screen.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.config.CONFIG;
import com.pritelor.core.fragment.MVPAzimovFragmentImpl;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Intro;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.NavUtil;

import java.io.Serializable;

/**
 * Renders a single intro
 */
public class IntroFragment extends MVPAzimovFragmentImpl<IntroView, IntroPresenter> implements IntroView {


    /**
     * View references bound in onViewCreated; populate relies on them being set before
     * onActivityCreated runs.
     */
    private ImageView image;
    private TextView title;
    private TextView description;
    private Button positiveButton;
    private Button negativeButton;

    public static IntroFragment newInstance(Intro intro) {
        final Bundle args = createArguments(intro);
        // A Nav with the "/intro" path is written into the same bundle as the intro, so both
        // travel as fragment arguments.
        NavUtil.toBundle(new Nav("/intro"), args);

        final IntroFragment fragment = new IntroFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void finishIntro() {
        if (title != null) {
            final String titleText = title.getText().toString();
            if (titleText.contains("{:user_full_name:}")) {
                // Falls back to the app's user string when the profile name is null;
                // String.replace swaps every occurrence of the placeholder, not just the first.
                final String profileDisplayName = AttendeeApi.getInstance().getProfile().getName();
                final String fullName = (profileDisplayName == null) ? getAppContext().getString(R.string.user) : profileDisplayName;
                title.setText(titleText.replace("{:user_full_name:}", fullName));
            }
        }
    }

    @Override
    protected IntroView createMvpView() {
        return asIntroView();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onViewCreated, so the view fields used by populate are already bound.
        final Intro intro = getPresenter().getIntro();
        populate(intro);


    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro, container, false);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String permissions[],
                                           final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Permission outcomes are forwarded with their request code so the presenter can match
        // them to its own requests.
        getPresenter().onPermissionsResult(requestCode, grantResults);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        image = (ImageView) view.findViewById(R.id.image);
        title = (TextView) view.findViewById(R.id.title);
        description = (TextView) view.findViewById(R.id.desc);
        positiveButton = (Button) view.findViewById(R.id.action_positive);
        negativeButton = (Button) view.findViewById(R.id.action_negative);
    }

    private void populate(final Intro intro) {
        ImageUtil.PopulateImageView.create(image, intro.getPictureBigUrl()).load();

        title.setText(intro.name());

        // Placeholder substitution has to follow setting the name, since finishIntro rewrites the
        // text already in the title.
        if(AttendeeApi.getInstance().hasSyncAccount()) {
            finishIntro();
        }

        description.setText(intro.getDescription());
        positiveButton.setText(intro.getActionText());

        // The click handler asks the presenter for its intro at tap time instead of using the
        // populate argument.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final IntroPresenter presenter = getPresenter();
                final Intro intro = presenter.getIntro();
                presenter.handleIntroAction(IntroFragment.this, intro);
            }
        });

        // only enable an action for non-plain intros
        final Intro.IntroType type = intro.getIntroType();
        // This page's own skip button is used only when the pager's bottom-bar skip is off and the
        // intro is not mandatory; otherwise the button is removed from layout.
        if (type != Intro.IntroType.PLAIN && !CONFIG.introEnableBottomBarNegativeButton() && !intro.isMandatory()) {
            negativeButton.setText(intro.getActionSkip());
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    IntroPresenter presenter = getPresenter();
                    presenter.skipToNextPage();
                }
            });
        } else {
            negativeButton.setVisibility(View.GONE);
        }
    }

    private static Bundle createArguments(Intro intro) {
        final Bundle args = new Bundle();
        // The "ARG_INTRO" key must match the one read in createPresenter.
        args.putSerializable("ARG_INTRO", intro);
        return args;
    }

    @Override
    protected IntroPresenter createPresenter() {
        final Serializable intro =
            getArguments().getSerializable("ARG_INTRO");
        // The cast assumes the arguments came from newInstance; any other value under that key
        // makes it throw ClassCastException.
        return new IntroPresenter(getNav(), (Intro) intro);
    }

    @Override
    protected boolean isThemeEnabled() {
        return false;
    }

    protected IntroView asIntroView() {
        return this;
    }
}
