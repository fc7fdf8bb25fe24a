/*
 * Shows one social message and its comments in a RecyclerView: position 0 is the message itself,
 * and every later position is a comment. Both holder types read the shared message field when they
 * bind, so replacing it through setMessage changes what later binds show. The main holder fills in
 * the author, the text with hashtag links, the picture, the time and the names of users who liked
 * it, limited to two lines with a count for the overflow. Tapping the name list opens the profile
 * of a single liker, or for several likers posts a picker dialog on the event bus whose choice
 * opens that attendee.
 */
package com.selbero.azimov.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.EllipseHolder;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Comment;
import com.selbero.azimov.model.SocialMessage;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.DialogPostWrapper;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.PSNUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.AzimovTextView;
import com.selbero.azimov.view.EllipseFlowLayout;
import com.selbero.azimov.view.LikeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the main message and the comments
 * <p/>
 */
public class SocialMessageAdapter extends RecyclerView.Adapter<SocialMessageAdapter.BindByPositionViewHolder> {


    /**
     * The main message container
     */
    private SocialMessage message;

    /**
     * Activity container
     */
    private Activity activity;

    /**
     * The message must be non-null, because the item count and every bind read it; the activity
     * supplies themed colours and the overflow text view.
     */
    public SocialMessageAdapter(SocialMessage message, Activity activity) {
        this.message = message;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // One row for the main message plus one per comment; with 3 comments there are 4 rows, and
        // row 0 is never a comment.
        return message.countComments() + 1;
    }

    @Override
    public void onBindViewHolder(BindByPositionViewHolder holder, int position) {
        // Each holder looks up its own data from the position, so binding needs nothing beyond the
        // index.
        holder.bind(position);
    }

    @Override
    public BindByPositionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // View type 0 comes only from position 0 (see getItemViewType), so only that row gets the
        // main layout; every other type gets a comment holder.
        if(viewType == 0) {
            View mainView = inflater.inflate(R.layout.view_psn_main, parent, false);
            return new MainViewHolder(mainView);

        } else {
            View view = inflater.inflate(R.layout.social_message_comment, parent, false);
            return new CommentViewHolder(view);
        }
    }

    /**
     * Set a new version of this message
     * @param message
     */
    public void setMessage(SocialMessage message) {
        // Only the reference is swapped and no notify call is made, so the caller must trigger a
        // refresh before rows already on screen rebind.
        this.message = message;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 for the main message row and 1 for every comment row.
        return position == 0 ? 0 : 1;
    }

    /**
     * Base class for view holders which bind by their position in the adapter
     */
    protected abstract class BindByPositionViewHolder extends RecyclerView.ViewHolder {

        /**
         * Constructor
         *
         * @param itemView the main view
         */
        public BindByPositionViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Bind a message to the view
         *
         * @param position the current position in the adapter
         */
        public abstract void bind(int position);
    }

    /**
     * Class which represents a comment
     */
    private class CommentViewHolder extends BindByPositionViewHolder {


        /**
         * Text view for the name
         */
        private final TextView nameView;

        /**
         * Text view for the message
         */
        private final TextView messageView;

        /**
         * Image view for the thumb
         */
        private final ImageView thumbView;

        /**
         * Text view for the time
         */
        private final TextView timeView;

        /**
         * Header view for the item
         */
        private final View headerView;

        /**
         * Default constructor
         *
         * @param view the main view
         */
        public CommentViewHolder(View view) {
            super(view);

            nameView  = (TextView) view.findViewById(R.id.tv_name);
            messageView = (TextView) view.findViewById(R.id.tv_message);
            thumbView = (ImageView) view.findViewById(R.id.riv_thumb);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            headerView = view.findViewById(R.id.rl_attendee_header);
        }

        @Override
        public void bind(int position) {

            // Adapter positions are shifted by one because row 0 holds the message, so position 1
            // maps to comment 0. A null comment is tolerated: every field is blanked and the
            // header gets no click listener, which clears any listener left from a recycled row.
            final Comment comment = message.getComment(position - 1);

            headerView.setOnClickListener(
                    comment == null ? null  :
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The commenter's profile is opened by attendee id alone.
                            ReplaceInfoUtil.refreshObject(new Attendee(comment.getAttendeeId()));
                        }
                    });

            // Relative time such as "5 minutes ago", resolved to the second and measured against
            // the current clock.
            CharSequence time = comment == null ? "" :
                    DateUtils.getRelativeTimeSpanString(comment.getSentDate().getTime(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);

            timeView.setText(time);
            nameView.setText(comment == null ? "" : comment.getAttendeeName());
            messageView.setText(comment == null ? "" : comment.getText());

            // A null picture URL still goes through the loader with the attendee placeholder, so
            // no image from a recycled row stays visible.
            ImageUtil.PopulateImageView v =
                    ImageUtil.PopulateImageView.create(thumbView,  comment == null ? null : comment.getAttendeePictureUrl());
            v.setPlaceholder(ViewUtil.PLACEHOLDER_TYPE.ATTENDEE);
            v.load();
        }
    }

    /**
     * Manages the view for the main message
     */
    private class MainViewHolder extends BindByPositionViewHolder {

        /**
         * Text view for the message
         */
        private final TextView messageView;

        /**
         * Text view for the name
         */
        private final TextView nameView;

        /**
         * Flow layout for the users who liked the message
         */
        private final EllipseFlowLayout likedUsersLayout;

        /**
         * Image view for the thumb
         */
        private final ImageView thumbView;

        /**
         * Image view for the picture
         */
        private final ImageView pictureView;

        /**
         * Text view for the time
         */
        private final TextView timeView;

        /**
         * View for the like controls
         */
        private final LikeView likeView;

        /**
         * Header view for the item
         */
        private final View headerView;

        /**
         * Default constructor
         *
         * @param view the main view
         */
        public MainViewHolder(View view) {
            super(view);

            messageView  = (TextView) view.findViewById(R.id.tv_message);
            nameView  = (TextView) view.findViewById(R.id.tv_name);
            likedUsersLayout = (EllipseFlowLayout) view.findViewById(R.id.efl_liked_users);
            thumbView = (ImageView) view.findViewById(R.id.riv_thumb);
            pictureView  = (ImageView) view.findViewById(R.id.iv_picture);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            likeView = (LikeView) view.findViewById(R.id.lv_icon);
            headerView = view.findViewById(R.id.rl_attendee_header);
        }

        /**
         * Populate the likes
         */
        private void populateLikes() {

            // Cleared first because this runs on every bind and after every tap on the like
            // control; without it the names would pile up.
            likedUsersLayout.removeAllViews();

            List<SocialMessage.Like> likes = message.getLikes();
            if(likes.size() > 0) {
                for(int i = 0; i < likes.size(); i++) {
                    String likeText = likes.get(i).userName;
                    // Every name except the last gets a trailing comma, so likes from A, B and C
                    // become three text views "A,", "B," and "C" that the flow layout wraps.
                    if(i < likes.size() - 1) {
                        likeText += ",";
                    }

                    TextView tv = new AzimovTextView(Controller.getAppContext());
                    tv.setTextColor(Theme.getColor(activity, R.color.psn_like_text_color));
                    tv.setText(likeText);

                    likedUsersLayout.addView(tv);
                }
            } else {
                // With no likes, a single placeholder text is shown instead of an empty area.
                TextView tv = new AzimovTextView(Controller.getAppContext());
                tv.setTextColor(Theme.getColor(activity, R.color.psn_like_text_color));
                tv.setText(R.string.psn_no_likes);
                likedUsersLayout.addView(tv);
            }
        }

        /**
         * Populates the message text from the model
         */
        private void bindMessageText() {
            SpannableString spannedString = PSNUtil.linkHashtags(message);
            // The movement method is what makes the hashtag link spans respond to taps; without it
            // they are drawn but do nothing.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            messageView.setText(spannedString);
        }

        /**
         * Every part of the message is rebound each time, click listeners included, so a recycled
         * holder keeps nothing from an earlier bind.
         */
        @Override
        public void bind(int position) {
            bindMessageText();
            headerView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ReplaceInfoUtil.refreshObject(new Attendee(message.getAuthorId()));
                        }
                    });

            nameView.setText(message.getAuthorName());

            pictureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Nav n = new Nav("/view_image");
                    String imageUrl = "";
                    // The regular picture takes precedence over the big one; if neither exists or
                    // the URL is empty, the tap does nothing.
                    if (message.getPicture() != null) {
                        imageUrl = message.getPicture().getUrl();
                    } else if (message.getBigPicture() != null) {
                        imageUrl = message.getBigPicture().getUrl();
                    }

                    if (!TextUtils.isEmpty(imageUrl)) {
                        n.setTargetUrl(imageUrl);
                        ReplaceInfoUtil.handleNav(n);
                    }

                }
            });

            PSNUtil.populateImage(message, pictureView);

            ImageUtil.PopulateImageView v =
                    ImageUtil.PopulateImageView.create(thumbView,  message.getAuthorAvatarUrl());
            v.setPlaceholder(ViewUtil.PLACEHOLDER_TYPE.ATTENDEE);
            v.load();

            CharSequence time =
                    DateUtils.getRelativeTimeSpanString(message.getSentDate().getTime(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);

            timeView.setText(time);
            // setupLikes runs before populateLikes so that the line limit and the overflow view
            // are in place when the names are added.
            setupLikes();
            populateLikes();
        }

        /**
         * Setup the likes control
         */
        private void setupLikes() {


            // Names beyond two lines are hidden and summarised by the overflow view.
            likedUsersLayout.setMaxLines(2);
            likedUsersLayout.setEllipseView(new EllipseHolder() {

                // One text view per holder, returned each time the layout asks for the overflow
                // marker.
                TextView ellipseText = new AzimovTextView(activity);

                @Override
                public View getView() {
                    ellipseText.setTextColor(Theme.getColor(activity, R.color.psn_like_text_color));
                    return ellipseText;
                }

                @Override
                public void setEllipseSize(int size) {
                    // Shows how many names were cut; for example, 4 hidden names show "4+".
                    ellipseText.setText(size + "+");
                }
            });

            // The name list uses one listener shared by the adapter, which reads the adapter's
            // current message when tapped.
            likedUsersLayout.setOnClickListener(likesClickListener);

            likeView.setMessage(message);
            likeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // After a tap on the like control, the name list is rebuilt from the message's
                    // likes, so any change made through the like view shows up in the list.
                    populateLikes();
                }
            });
        }

    }

    /**
     * Listener for the click on the liked users
     */
    private View.OnClickListener likesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The likes are copied into an ArrayList because the Bundle's parcelable-list setter
            // takes an ArrayList; the copy also fixes the likes as they were at tap time.
            ArrayList<SocialMessage.Like> likes = new ArrayList<SocialMessage.Like>(message.getLikes());

            // One liker opens that attendee directly, several open a picker, and with none the tap
            // does nothing.
            if(likes.size() == 1) {
                long attendeeSerial = likes.get(0).attendeeId;
                ReplaceInfoUtil.refreshObject(new Attendee(attendeeSerial));
            } else if (likes.size() > 1) {
                LikePickerDialogFragment likesDialog = new LikePickerDialogFragment();

                Bundle b = new Bundle();
                b.putParcelableArrayList(LikePickerDialogFragment.ARG_LIKES, likes);
                likesDialog.setArguments(b);

                // The dialog is not shown here; it is posted on the event bus, wrapped with the
                // name like_picker, for the subscriber that displays dialogs.
                BusProvider.post(new DialogPostWrapper(likesDialog, "like_picker"));
            }
        }


    };

    /**
     * Picker for the likes
     */
    public static class LikePickerDialogFragment extends DialogFragment {

        /**
         * Key for the likes
         */
        public static final String ARG_LIKES = "arg_likes";

        /**
         * Override this to return the dialog instance
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {


            // The likes arrive through the fragment arguments, which are kept when the fragment is
            // recreated; a missing list gives a dialog with no entries.
            final List<SocialMessage.Like> likes = getArguments().getParcelableArrayList(ARG_LIKES);

            String[] users = new String[likes == null ? 0 : likes.size()];
            if (likes != null) {
                for (int i = 0; i < likes.size(); i++) {
                    users[i] = likes.get(i).userName;
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.dialog_title_psn_message_liked_list);

            builder.setItems(users, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (likes != null) {
                        // which is the tapped row, and row i was built from likes.get(i), so the
                        // index maps straight back to the attendee.
                        long attendeeSerial = likes.get(which).attendeeId;

                        ReplaceInfoUtil.refreshObject(new Attendee(attendeeSerial));
                    }
                }
            });


            // Create the AlertDialog object and return it
            return builder.create();
        }

    }
}
