package com.selbero.azimov.view.emptyview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

/**
 * View states: 0 is empty, 1 is loading, 2 is disabled until the user acts.
 */
public class EmptyView extends FrameLayout {

    private static final String TAG = EmptyView.class.getName();

    /**
     * The current state.
     */
    private int state;

    /**
     * The current views.
     */
    public SparseArray<View> views;

    /**
     * Constructor.
     *
     * @param context  The context.
     */
    public EmptyView(Context context) {
        super(context);

        // Keys are state numbers: 0 empty, 1 loading, 2 disabled. Each state holds at most one
        // child view.
        views = new SparseArray<>();

        // Every instance starts with a hidden progress view registered as the loading state.
        initProgress();
    }

    /**
     * Constructor.
     *
     * @param context  The context.
     * @param attrs The attribute set.
     */
    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);

        views = new SparseArray<>();

        initProgress();
    }

    /**
     * Constructor.
     *
     * @param context  The context.
     * @param attrs        The attribute set.
     * @param defStyleAttr The style attribute.
     */
    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        views = new SparseArray<>();

        initProgress();
    }

    /**
     * Init the default for the empty progress view.
     */
    private void initProgress() {
        View progress = LayoutInflater.from(getContext()).inflate(R.layout.view_empty_progress, this, false);
        // Stays hidden until setState selects state 1.
        progress.setVisibility(View.GONE);

        // loading state
        setView(1, progress);
    }

    /**
     * Shows the view of the current state and hides all other children.
     */
    private void updateChildVisibility() {
        // If no view is registered for the state, this is null and every child gets hidden.
        final View visibleView = views.get(state);

        for(int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);

            // Children added other than through setView never match a stored view, so they are
            // hidden whenever a state is applied.
            if(child.equals(visibleView)) {
                visibleView.setVisibility(View.VISIBLE);
                continue;
            }

            child.setVisibility(View.GONE);
        }

    }

    /**
     * Add a view.
     */
    @Override
    public void addView(View child) {

        // A null child is logged and dropped, and the current empty view is kept.
        if(child == null) {
            Log.verbose(TAG, "Ignoring empty view set");
            return;
        }

        // clear out existing empty views.
        final View emptyView = views.get(0);
        // Only the previous state-0 view is replaced; views for other states stay.
        if(emptyView != null) {
            removeView(emptyView);
        }

        // add it to the view as the empty state
        setView(0, child);

    }

    /**
     * @return the current state
     */
    public int getState() {
        return state;
    }

    /**
     * Set the view state.
     *
     * @param state The current state.
     */
    public void setState(int state) {

        // The state is stored at once, but visibility changes are posted to the main thread.
        // getState can therefore report a state that is not yet shown, and setState may be called
        // from any thread.
        this.state = state;

        Util.runOnMainThread(() -> updateChildVisibility());
    }

    /**
     * Get a child view at a particular index.
     *
     * @param index State of the view.
     *
     * @return The view
     */
    public View getView(int index) {
        // Returns null when no view is stored for that state.
        return views.get(index);
    }

    /**
     * Set a view for a given state.
     *
     * @param index State of the view.
     *
     * @param view The view to use
     */
    public void setView(int index, View view) {

        // clear out existing views for this index
        final View indexedView = views.get(index);
        // Replacing a state's view also detaches the old one, keeping one attached view per state.
        if(indexedView != null) {
            removeView(indexedView);
        }

        // set the new view
        views.put(index, view);
        // Calls super directly, because the overridden addView would store the view as state 0.
        // Visibility is not updated here, so the new view stays as inflated until setState runs.
        super.addView(view);
    }

    /**
     * Empty view builder utility.
     */
    public static class Builder {
        private EmptyView emptyView;
        /**
         * Whatever layout is used must contain empty_message, empty_title, empty_subtitle,
         * empty_picture and btn_utility, since inflateView looks up each one.
         */
        private int layoutRes = R.layout.empty_message;

        // to be set
        private int stateType = 0;
        private String title = "";
        private String subtitle = "";
        private String buttonText;
        private Drawable icon;
        private View.OnClickListener clickListener;
        private boolean hasButton;

        private Builder(EmptyView emptyView) {
            this.emptyView = emptyView;
        }

        /**
         * Create a new builder for the passed in empty view.
         *
         * @param emptyView The passed in empty view.
         *
         * @return A new builder.
         */
        public static Builder of(EmptyView emptyView) {
            return new Builder(emptyView);
        }

        /**
         * Set the layout res for the default empty view.
         *
         * @param layoutRes The layout res
         *
         * @return A builder.
         */
        public Builder setLayoutRes(int layoutRes) {
            this.layoutRes = layoutRes;

            return this;
        }

        /**
         * Set the state type for this view.
         *
         * @param stateType Type of the state.
         *
         * @return A builder.
         */
        public Builder setStateType(int stateType) {
            this.stateType = stateType;

            return this;
        }

        /**
         * Set the subtitle resource.
         *
         * @param subtitleRes The subtitle res.
         *
         * @return A builder.
         */
        public Builder setSubtitleRes(int subtitleRes) {
            // Ids of 0 or below are ignored and leave the current subtitle unchanged.
            if(subtitleRes > 0) {
                subtitle = Controller.getAppContext().getString(subtitleRes);
            }

            return this;
        }

        /**
         * Set the title resource.
         *
         * @param titleRes The string res.
         *
         * @return A builder.
         */
        public Builder setTitleRes(int titleRes) {
            // Ids of 0 or below are ignored and leave the current title unchanged.
            if(titleRes > 0) {
                title = Controller.getAppContext().getString(titleRes);
            }

            return this;
        }

        /**
         * Set the subtitle.
         *
         * @param subtitle The subtitle.
         *
         * @return A builder.
         */
        public Builder setSubtitle(String subtitle) {
            this.subtitle = subtitle;

            return this;
        }

        /**
         * Set the title.
         *
         * @param title The title.
         *
         * @return A builder.
         */
        public Builder setTitle(String title) {
            this.title = title;

            return this;
        }

        /**
         * Set the drawable icon.
         *
         * @param icon The icon drawable.
         *
         * @return A builder.
         */
        public Builder setIcon(Drawable icon) {
            this.icon = icon;

            return this;
        }

        /**
         * Set the icon from a resource.
         *
         * @param iconRes The icon.
         *
         * @return A builder.
         */
        public Builder setIconRes(int iconRes) {
            // Ids of 0 or below are ignored and leave the current icon unchanged.
            if(iconRes > 0) {
                icon = Theme.DrawableBuilder.of(Controller.getAppContext()).setDefaultRes(iconRes)
                        .build();
            }

            return this;
        }

        /**
         * A login button used to setup a utility method for an empty state.
         *
         * @param activity        The parent activity.
         *
         * @return A builder.
         */
        public Builder setLoginAction(FragmentActivity activity) {
            final String text = Controller.getAppContext().getString(R.string.login);

            // Login is the attendee action with the login label and no activation listener.
            setAttendeeAction(activity, text, null);

            return this;
        }

        /**
         * A custom button used to setup a utility method for an empty state.
         *
         * @param activity        The parent activity.
         * @param text            The text for the button to show.
         * @param clickListener   The listener notified when the attendee is activated.
         *
         * @return A builder.
         */
        public Builder setAttendeeAction(FragmentActivity activity, final String text,
                                                 final AttendeeApi.OnAttendeeActivatedListener clickListener) {

            // disabled state
            stateType = 2;

            // Overwrites any earlier setStateType with 2. A later setStateType call still wins.
            hasButton = true;
            this.activity = activity;
            this.buttonText = text;
            this.activatedListener = clickListener;
            // The lambda reads activity and activatedListener at click time, so the values from
            // the last call are the ones used.
            this.clickListener = (View view) -> {
                // Switches to the loading state and makes the whole view visible before activation
                // starts. When there is no empty view, only activation runs.
                if(emptyView != null) {
                    // loading state
                    emptyView.setState(1);
                    emptyView.setVisibility(View.VISIBLE);
                }

                AttendeeApi.getInstance().activate(this.activity, this.activatedListener);
            };

            return this;
        }

        private AttendeeApi.OnAttendeeActivatedListener activatedListener;
        private FragmentActivity activity;

        /**
         * A custom button used to setup a utility method for an empty state.
         *
         * @param clickListener     The click listener for the button.
         * @param buttonTextRes     String res for the button text.
         *
         * @return A builder.
         */
        public Builder setButtonTextRes(View.OnClickListener clickListener, int buttonTextRes) {
            // An id of 0 or below gives an empty label. The button is still shown if the listener
            // is not null.
            final String text = buttonTextRes > 0 ? Controller.getAppContext().getString(buttonTextRes) : "";
            setButton(clickListener, text);

            return this;
        }

        /**
         * A custom button used to setup a utility method for an empty state.
         * If the click listener is null it won't be shown.
         *
         * @param buttonText      The text for the button to show.
         * @param clickListener   The click listener for the button.
         *
         * @return A builder.
         */
        public Builder setButton(final View.OnClickListener clickListener, final String buttonText) {
            this.clickListener = clickListener;
            this.buttonText = buttonText;
            // A null listener hides the button, even if setAttendeeAction set one earlier.
            this.hasButton = clickListener != null;

            return this;
        }

        /**
         * the final build method, used to create an empty view.
         *
         * @return The empty view.
         */
        public EmptyView build() {

            if(emptyView == null) {
                // With no view supplied, a new one is created on the application context.
                emptyView = new EmptyView(Controller.getAppContext());
            }

            // create and add the view for this empty view
            emptyView.setView(stateType, inflateView(emptyView));

            return emptyView;
        }

        /**
         * Inflate the given view.
         *
         * @param container The container to inflate the view into.
         *
         * @return A new empty view
         */
        private View inflateView(EmptyView container) {

            // load the view
            final View view = LayoutInflater.from(container.getContext()).inflate(layoutRes, container, false);

            // grab the inner view with all the content.
            final View emptyContent = view.findViewById(R.id.empty_message);
            // The built view starts hidden; setState shows it once its state is selected.
            view.setVisibility(View.GONE);

            // show the empty title
            final TextView titleView = emptyContent.findViewById(R.id.empty_title);
            ViewUtil.setTextOrHide(titleView, title);

            // the subview message
            final TextView subtitleView = emptyContent.findViewById(R.id.empty_subtitle);
            ViewUtil.setTextOrHide(subtitleView, subtitle);

            // set the image
            final ImageView pictureView = emptyContent.findViewById(R.id.empty_picture);
            // Without an icon, the picture view is removed from the layout.
            if(icon != null) {
                pictureView.setImageDrawable(icon);
            } else {
                pictureView.setVisibility(View.GONE);
            }

            // custom utility button
            final Button actionButton = emptyContent.findViewById(R.id.btn_utility);
            // hasButton is true only after setAttendeeAction or a setButton call with a non-null
            // listener.
            if(hasButton) {
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setOnClickListener(clickListener);
                actionButton.setText(buttonText);
            } else {
                actionButton.setVisibility(View.GONE);
            }

            return view;

        }

    }
}
