/*
 * Builds a vertical feedback form for one owner (id and type) and one question set. initialize
 * reads the stored attendance status, buildQuestionViews creates one IFeedbackView per supported
 * question type and links child questions to their parents, and then an optional legend and a
 * submit row are added. Each question view reports changes to this group. A changed answer starts
 * attendee activation and a background sync, while the submit button validates the visible views,
 * checks connectivity and activation, and hands the collected answers to FeedbackSyncApi. The
 * built flag makes initialize run once, and a successful submit that leaves sync disallowed clears
 * the flag and rebuilds the form.
 */
package com.selbero.azimov.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.FeedbackValidationController;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.interfaces.IFeedbackView;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.FeedbackQuestionObj;
import com.selbero.azimov.model.FeedbackQuestionSet;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.FeedbackAnswer;
import com.selbero.azimov.model.userData.FeedbackAnswers;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.FeedbackSyncApi;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IActionableAlertBuilder;
import com.selbero.azimov.util.alert.IAlertBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View that contains a series of FeedbackViews
 *
 */
public class FeedbackViewGroup extends LinearLayout implements IFeedbackView.FeedbackChangeListener {

    /**
     * Log tag
     */
    private static final String LOG_TAG = "FeedbackViewGroup";

    //set in the constructor / setupLayout()
    private FragmentActivity activity;
    /**
     * Holds the question container and the submit row. setupLayout replaces it, so any reference
     * to the old instance stops being shown after a rebuild.
     */
    private LinearLayout contentLayout;

    //updated in initialize
    private String ownerId;
    private String ownerType;
    /**
     * Stored answer string compared against "[\"0\"]" and "[\"-1\"]". The did-not-attend button
     * sets "[\"-1\"]". A null value or "[\"0\"]" makes submitFeedback record a yes answer first.
     */
    private String attendanceStatus;
    private FeedbackQuestionSet questionSet;
    private int questionSetId;
    /**
     * Gets one entry per question handled before any thank-you break and is passed to the sync API
     * on submit. When multi-set validation is enabled, submitFeedback replaces it with the
     * controller's list.
     */
    private ArrayList<FeedbackAnswer> answers = new ArrayList<>();
    /**
     * Set at the end of initialize so that repeated calls, for example from bindDataObject, do
     * nothing until a rebuild clears it.
     */
    private boolean built;

    //updated in buildQuestionViews();
    private LinearLayout questionContainer;
    /**
     * Despite its name, this flag becomes true when a thank-you row replaces the questions or when
     * any saved answer is already synchronised. It then suppresses the legend and can hide the
     * submit button.
     */
    private boolean hasRequiredQuestion;
    /**
     * Keyed by question serial. Only questions whose type produced a view appear here, so only
     * those are validated or linked to parents.
     */
    private Map<Long, IFeedbackView> viewsByQuestionId = new HashMap<Long, IFeedbackView>();

    //updated in addSubmitButton()
    private AzimovButton didNotAttendButton;
    private Button submitButton;
    /**
     * Set when onFeedbackChanged asks for activation and never cleared in this class, so answer
     * changes prompt for activation at most once per group.
     */
    private boolean attendeeRequestPending;
    /**
     * Assigned only by bindDataObject. The event-link and slider views read it, game tracking uses
     * it, and the post-submit rebuild needs it to be non-null.
     */
    private DataObject dataObject;
    /**
     * Optional form settings. Only "submitted_confirmation_text" and "hide_submit_btn" are read.
     */
    private JSONObject formConfig;
    /**
     * Used instead of validateViews when multi-set validation is enabled, and it supplies the
     * answers list in that mode.
     */
    private final FeedbackValidationController validationController;

    public FeedbackViewGroup( FragmentActivity activity, FeedbackValidationController validationController, JSONObject formConfig ) {
        super( activity );
        this.activity = activity;
        this.formConfig = formConfig;
        this.validationController = validationController;
        setOrientation( VERTICAL );
        // Creates the header and contentLayout up front, because buildQuestionViews and
        // addSubmitButton add their views into contentLayout.
        setupLayout();
    }

    /**
     * Main method used to initialize the group
     *  @param ownerId         id of the owner of the questions
     * @param ownerType       type of the owner
     * @param questionSetId   id of the question set
     */
    public void initialize( String ownerId, String ownerType, int questionSetId ) {

        // After the first build, new owner or set values are ignored. Callers must clear built, as
        // the rebuild path does, to load a different form.
        if( built ) {
            return;
        }

        this.ownerId = ownerId;
        this.ownerType = ownerType;
        // Loaded before the views are built so that addSubmitButton can decide whether to show the
        // did-not-attend button.
        this.attendanceStatus = FeedbackAnswers.getObjectAnswer( this.ownerId, this.ownerType );
        this.questionSetId = questionSetId;
        this.questionSet = new FeedbackQuestionSet( this.questionSetId );
        buildQuestionViews();

        // This branch is empty on purpose: when a synced answer or thank-you row exists and sync
        // is skipped, the required legend is not added.
        if( hasRequiredQuestion && Product.getInstance().getFeedbackSyncApi().isSyncSkipped() ) {
            //no-op
        } else {
            // Adds the legend at most once if any question is required. It is appended to this
            // group after contentLayout, so it sits below the questions and the submit row.
            for( FeedbackQuestionObj question : questionSet.getQuestions() ) {
                if( question.isRequired() ) {
                    addIntroText();
                    break;
                }
            }

        }

        // Runs after the question views exist, because the did-not-attend row and the
        // submit-visibility check depend on state set during the build.
        if( shouldShowSubmitButton() ) {
            addSubmitButton();
        }

        built = true;
    }

    /**
     * Validate the views
     *
     * @return true if all the views are valid
     */
    public boolean validateViews() {
        // Besides returning the result, this call marks each unanswered visible view, so it has
        // side effects on the UI.
        return allViewsValid( viewsByQuestionId );
    }

    public void submitViaValidationController() {
        // The controller validates this group itself and decides how the submit continues.
        validationController.validateGroup( this );
    }

    /**
     * Generate a {@link LinearLayout.LayoutParams}
     *
     * @return layout params
     */
    protected LinearLayout.LayoutParams getChildLayoutParams() {

        // A new instance is returned on every call, so callers such as addSubmitButton can change
        // gravity without affecting other views. The horizontal margins are 8dp added on each
        // side.
        final LinearLayout.LayoutParams params = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
        int dpMargin = Util.dipToPixels( 8 );

        params.setMargins(
                params.leftMargin + dpMargin,
                params.topMargin,
                params.rightMargin + dpMargin,
                params.bottomMargin );

        return params;
    }

    protected boolean getHasRequiredQuestion() {
        return hasRequiredQuestion;
    }

    /**
     * Allows for customizing the submit button
     *
     * @param submitButton
     */
    protected void setSubmitButton( Button submitButton ) {
        // Only sets the label. The field has already been assigned by the caller, so subclasses
        // can restyle the button here.
        submitButton.setText( getResources().getString( R.string.submit_feedback ) );
    }

    /**
     * Lets sub-classes add view to the container
     *
     * @param container
     */
    protected void onContentAdded( final ViewGroup container ) {
    }

    /**
     * Build the views that hold the questions
     */
    protected void buildQuestionViews() {

        // A fresh container is made on each build. The previous one is discarded together with the
        // views that setupLayout removes.
        questionContainer = new LinearLayout( activity );
        questionContainer.setOrientation( LinearLayout.VERTICAL );
        JSONArray array;
        IFeedbackView view;
        // Holds parsed saved answers by question serial, so that each child question can be seeded
        // with its parent's answer after every view exists.
        Map<Long, JSONArray> arraysByQuestionId = new HashMap<>();


        for( FeedbackQuestionObj question : questionSet.getQuestions() ) {

            FeedbackAnswer answer = new FeedbackAnswer( ownerId, ownerType, questionSet.getSetId(), question.getSerial() );
            view = null;

            // Once a question is already synchronised and sync is skipped, a thank-you row is
            // shown and the loop stops. Views created for earlier questions stay, and later
            // questions get neither views nor answers.
            if( answer.isSynchronised() && Product.getInstance().getFeedbackSyncApi().isSyncSkipped() ) {
                View thankYouLayout = View.inflate( activity, R.layout.feedback_title_row, null );
                TextView title = (TextView) thankYouLayout.findViewById( R.id.feedback_title );
                title.setText( R.string.feedback_thank_you );
                questionContainer.addView( thankYouLayout, new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT ) );
                hasRequiredQuestion = true;
                break;
            }

            // Added before the type switch, so questions with an unknown type still have their
            // answers synced.
            answers.add( answer );

            // An empty array is the default when there is no saved answer or when the saved text
            // fails to parse.
            array = new JSONArray();

            // load answer
            String savedAnswer = answer.loadAnswer();

            if( !TextUtils.isEmpty( savedAnswer ) ) {
                try {
                    // Only answers that parse are put in the map. On a JSONException the array
                    // stays empty and the child linking later gets null for that parent.
                    array = new JSONArray( savedAnswer );
                    arraysByQuestionId.put( question.getSerial(), array );
                } catch( JSONException e ) {
                    Log.verbose( LOG_TAG, e.getMessage() );
                }

                // The flag only becomes true here, for a non-empty saved answer that is already
                // synchronised. It is never reset to false.
                hasRequiredQuestion |= answer.isSynchronised();
            }

            FeedbackQuestionObj.FeedbackQuestionType questionType = question.getQuestionType();
            // A null or unlisted type leaves view null, so nothing is added to the container or to
            // the map.
            if( questionType != null ) {
                switch( questionType ) {
                    case NUMBER:
                        // NUMBER questions render either as a scale or as star rating, depending
                        // on a global config flag.
                        if( CONFIG.feedbackUseScaleRating() ) {
                            view = createScaleRatingView( answer, question, array );
                        } else {
                            view = createRatingView( answer, question, array );
                        }
                        break;
                    case DESCRIPTION:
                        view = createTextView( answer, question, array );
                        break;
                    case YESNO:
                        view = createYesNoView( answer, question, array );
                        break;
                    case SLIDER:
                        view = createSliderView( answer, question, array );
                        break;
                    case SINGLE:
                        view = createSingleView( answer, question, array );
                        break;
                    case MULTI:
                        view = createMultiView( answer, question, array );
                        break;
                    case EVENT_TYPE_LINK:
                        view = createEventLinkView( answer, question, array );
                        break;
                    case BUTTON:
                        view = createButtonView( answer, question, array );
                        break;
                    case DROPDOWN:
                        view = createDropdownView( answer, question, array );
                        break;
                }
            }

            if( view != null ) {
                viewsByQuestionId.put( question.getSerial(), view );
            }
            //add decorator
            onContentAdded( questionContainer );
        }

        // we now need to loop through questions and set the feedback listeners and inject an array of choices into all children questions
        for( FeedbackQuestionObj question : questionSet.getQuestions() ) {
            // A parent value above zero marks a dependent question. The parent id is cast to long
            // because the map keys are serials.
            if( question != null && question.getParent() > 0 ) {
                // find the parent's view
                IFeedbackView parent = viewsByQuestionId.get( (long) question.getParent() );
                if( parent != null ) {
                    // we have the parent now get the child
                    IFeedbackView child = viewsByQuestionId.get( question.getSerial() );
                    if( child == null ) {
                        // A child with no view is skipped, so the parent keeps the listener it was
                        // given when it was created.
                        continue;
                    }
                    // set feedback listener on parent to call child
                    parent.setFeedbackChangeListener( child.getFeedbackChangeListener() );
                    // pass the parent's saved answer on to the child
                    JSONArray ans = arraysByQuestionId.get( (long) question.getParent() );
                    // Sends the parent's saved answer, which may be null, with answerChanged
                    // false. The child is seeded this way without a user change being reported.
                    child.getFeedbackChangeListener().onFeedbackChanged( false, ans );
                }
            }
        }

        // The container is added only after linking, so each child already reflects its parent's
        // answer when it is shown.
        contentLayout.addView( questionContainer, getChildLayoutParams() );
    }

    /**
     * Shows a validation message if the required questions aren't answered,
     * otherwise checks the connection and attendee activation and submits.
     *
     * @param finished true if all required questions are answered
     */
    public void requestSubmit( final boolean finished ) {

        // check if we have completed
        if( !finished ) {
            // The checks run in order: required answers first, then connectivity, then attendee
            // activation. The first one that fails stops the submit.
            final IActionableAlertBuilder alertBuilder = AlertUtil.newSnackbarBuilder( this );
            alertBuilder.setText( SEMANTICS.feedbackRequiredAlertMessage() );
            alertBuilder.setDuration( IAlertBuilder.Duration.SHORT );
            alertBuilder.show();
            return;
        }

        if( !NetworkUtil.isOnline() ) {
            final IActionableAlertBuilder alertBuilder = AlertUtil.newSnackbarBuilder( this );
            alertBuilder.setText( R.string.feedback_internet_connection_required );
            alertBuilder.setDuration( IAlertBuilder.Duration.SHORT );
            alertBuilder.show();
            return;
        }

        if( !AttendeeApi.getInstance().hasSyncAccount() ) {

            // Activation is asynchronous. On success the submit continues on the main thread, and
            // a decline or cancel leaves the form as it was.
            AttendeeApi.getInstance().activate( activity, new AttendeeApi.OnAttendeeActivatedListener() {
                @Override
                public void onActivated( boolean newlyActivated ) {
                    Util.runOnMainThread( new Runnable() {
                        @Override
                        public void run() {
                            onSubmitClicked();
                        }
                    } );
                }

                @Override
                public void onDeclined() {

                }

                @Override
                public void onCancel() {

                }
            } );
        } else {
            onSubmitClicked();
        }
    }

    /**
     * Check that each question is valid
     *
     * @param viewMap map of questions
     * @return if valid true
     */
    private boolean allViewsValid( Map<Long, IFeedbackView> viewMap ) {
        // Views that are not visible, such as hidden child questions, are skipped. An empty map
        // therefore counts as valid.
        boolean allSubmitted = true;

        for( IFeedbackView view : viewMap.values() ) {
            if( view.isFeedbackVisible() ) {
                if( !view.isSubmitted() ) {
                    allSubmitted = false;
                    // set error on items
                    view.setFeedbackEnabled( true );
                }
            }
        }
        return allSubmitted;
    }

    @Override
    public void onFeedbackChanged( final boolean answerChanged, JSONArray value ) {
        // Only real answer changes lead to a sync. The seeding calls made during the build pass
        // false and are ignored here.
        if( answerChanged ) {
            if( AttendeeApi.getInstance().hasSyncAccount() ) {
                submitFeedbackIfActivated();
            } else if( !attendeeRequestPending ) {
                attendeeRequestPending = true;
                AttendeeApi.getInstance().activate( activity, new AttendeeApi.OnAttendeeActivatedListener() {
                    @Override
                    public void onActivated( boolean newlyActivated ) {
                        submitFeedbackIfActivated();
                    }

                    @Override
                    public void onDeclined() {
                        // no-op
                    }

                    @Override
                    public void onCancel() {
                        // no-op
                    }
                } );
            }
        }
    }

    private void submitFeedbackIfActivated() {

        // Does nothing unless the sync API reports that sync is required, even when the attendee
        // is activated.
        if( !Product.getInstance().getFeedbackSyncApi().isSyncRequired() ) {
            return;
        }

        if( AttendeeApi.getInstance().hasSyncAccount() ) {
            // Starts a sync with no completion listener, then posts OnFeedbackChanged so
            // subscribers on the bus can refresh.
            Product.getInstance().getFeedbackSyncApi().sync( (OnFinishListener) null );
            FeedbackAnswers.OnFeedbackChanged event = new FeedbackAnswers.OnFeedbackChanged();
            BusProvider.getBus().post( event );
        }
    }

    private void onSubmitClicked() {
        // In offline mode the user confirms in a dialog first, and submitFeedback runs only on OK.
        if( Product.getInstance().getFeedbackSyncApi().isOfflineMode() ) {
            showSubmitConfirmation();
        } else {
            submitFeedback();
        }
    }

    /**
     * Creates the dropdown feedback view
     *
     * @param answer   {@link FeedbackAnswer}
     * @param question {@link FeedbackQuestionObj}
     * @param value    the value
     * @return the view
     */
    private IFeedbackView createDropdownView( FeedbackAnswer answer, FeedbackQuestionObj question, JSONArray value ) {
        AzimovSpinnerFeedbackView spinnerView = new AzimovSpinnerFeedbackView( getContext() );
        spinnerView.bind( question, answer, value );
        spinnerView.setFeedbackChangeListener( this );
        questionContainer.addView( spinnerView, getChildLayoutParams() );
        return spinnerView;
    }

    /**
     * Creates the event link feedback view
     *
     * @param answer   {@link FeedbackAnswer}
     * @param question {@link FeedbackQuestionObj}
     * @param value    the value
     * @return the view
     */
    private IFeedbackView createEventLinkView( FeedbackAnswer answer, FeedbackQuestionObj question, JSONArray value ) {
        Cursor cursor = null;
        if( dataObject instanceof Event ) {
            // The types cursor is loaded synchronously on the calling thread, and only when the
            // bound object is an Event.
            cursor = ((Event) dataObject).createTypesLoader( getContext() ).loadInBackground();
        }

        // With no cursor or no rows, the question gets no view. A non-null empty cursor is closed
        // here, while a cursor with rows is handed over to the view.
        if( cursor == null || cursor.getCount() == 0 ) {
            if( cursor != null ) {
                cursor.close();
            }

            return null;
        }

        AzimovIndexRatingRatingFeedbackView eventTypeView = new AzimovIndexRatingRatingFeedbackView( activity );
        eventTypeView.setCursor( cursor );
        eventTypeView.bind( question, answer, value );
        eventTypeView.setFeedbackChangeListener( this );

        questionContainer.addView( eventTypeView, getChildLayoutParams() );
        return eventTypeView;
    }

    /**
     * Creates a multi-choice feedback view
     *
     * @param answer   {@link FeedbackAnswer}
     * @param question {@link FeedbackQuestionObj}
     * @param value    the value
     * @return the view
     */
    private IFeedbackView createMultiView( FeedbackAnswer answer, FeedbackQuestionObj question, JSONArray value ) {
        AzimovMultiFeedbackView multiView = new AzimovMultiFeedbackView( activity );
        multiView.bind( question, answer, value );
        multiView.setFeedbackChangeListener( this );
        questionContainer.addView( multiView, getChildLayoutParams() );
        return multiView;
    }

    /**
     * Creates a single-choice feedback view
     *
     * @param answer   {@link FeedbackAnswer}
     * @param question {@link FeedbackQuestionObj}
     * @param value    the value
     * @return the view
     */
    private IFeedbackView createSingleView( FeedbackAnswer answer, FeedbackQuestionObj question, JSONArray value ) {
        AzimovSingleFeedbackView singleView = new AzimovSingleFeedbackView( activity );
        singleView.bind( question, answer, value );
        singleView.setFeedbackChangeListener( this );
        questionContainer.addView( singleView, getChildLayoutParams() );
        return singleView;
    }

    /**
     * Creates a text feedback view
     *
     * @param answer   {@link FeedbackAnswer}
     * @param question {@link FeedbackQuestionObj}
     * @param value    the value
     * @return the view
     */
    private IFeedbackView createTextView( FeedbackAnswer answer, FeedbackQuestionObj question, JSONArray value ) {
        AzimovTextFeedbackView textView = new AzimovTextFeedbackView( activity );
        // Unlike the other creators, this one sets the listener before bind and adds the view with
        // default layout params, so it has no 8dp side margins.
        textView.setFeedbackChangeListener( this );
        textView.bind( question, answer, value );
        questionContainer.addView( textView );
        return textView;
    }

    /**
     * Creates the intro text
     */
    private void addIntroText() {
        // Gated by config, so a required question may still show no legend.
        if( CONFIG.feedbackShowRequiredLegend() ) {
            AzimovTextView introTxt = new AzimovTextView( activity );
            introTxt.setText( SEMANTICS.feedbackRequiredLegend() );
            introTxt.setPadding( Util.dipToPixels( 5 ), 0, 0, 0 );
            addView( introTxt, getChildLayoutParams() );
        }
    }

    /**
     * Adds the submit button to the layout
     */
    private void addSubmitButton() {
        // An empty question set gets neither a submit button nor a did-not-attend button.
        if( questionSet.getQuestions().size() <= 0 ) {
            return;
        }

        submitButton = new AzimovButton( activity, Typeface.DEFAULT_BOLD );
        submitButton.setBackgroundResource( R.drawable.btn_default );
        submitButton.setTextColor( ContextCompat.getColor( getContext(), R.color.default_btn_text_color ) );
        submitButton.setTextSize( 16f );

        setSubmitButton( submitButton );

        LayoutParams params = getChildLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL;

        // The click clears focus from any child that has a feedbackEditText and hides the keyboard
        // before validating, so pending text input is not left in an edited state.
        submitButton.setOnClickListener( new OnClickListener() {
            /* (non-Javadoc)
             * @see android.view.View.OnClickListener#onClick(android.view.View)
             */
            @Override
            public void onClick( View v ) {

                for( int i = 0; i < questionContainer.getChildCount(); i += 1 ) {
                    View childView = questionContainer.getChildAt( i ).findViewById( R.id.feedbackEditText );
                    if( childView != null ) {
                        childView.clearFocus();
                    }
                }

                Util.hideKeyboardFromWindow( activity, v.getWindowToken() );
                // See if all required questions have been answered
                if( CONFIG.feedbackMultiSetValidationEnabled() ) {
                    submitViaValidationController();
                } else {
                    requestSubmit( validateViews() );
                }
            }
        } );

        // Attendance not recorded yet: show the "did not attend" button next to the submit button.
        if( attendanceStatus != null && attendanceStatus.equals( "[\"0\"]" )
                && CONFIG.feedbackEnableDidNotAttendButton() ) {

            final LinearLayout horizontalLayout = new LinearLayout( activity );
            horizontalLayout.setOrientation( LinearLayout.HORIZONTAL );

            // Width 0 with weight 1 gives the two buttons equal halves of the row. The same params
            // object is shared by both.
            LinearLayout.LayoutParams buttonLayout = new LinearLayout.LayoutParams( 0, LayoutParams.WRAP_CONTENT, 1f );

            didNotAttendButton = new AzimovButton( activity, Typeface.DEFAULT_BOLD );
            didNotAttendButton.setText( R.string.feedbacks_did_not_attend );
            didNotAttendButton.setBackgroundResource( R.drawable.btn_default );
            didNotAttendButton.setTextColor( ContextCompat.getColor( getContext(), R.color.default_btn_text_color ) );
            didNotAttendButton.setTextSize( 16f );

            didNotAttendButton.setOnClickListener( new OnClickListener() {
                @Override
                public void onClick( View v ) {
                    //save the answer to the database
                    FeedbackAnswer answer = new FeedbackAnswer( ownerId, ownerType, questionSetId, -1L );
                    // The status is set before submitFeedback, so that call skips recording a yes
                    // answer and shows progress on this button instead of the submit button.
                    // Submitting this way does not run any validation.
                    attendanceStatus = "[\"-1\"]"; // update status
                    answer.setAnswerNotApplicable();
                    answer.save();

                    submitFeedback();

                    BusProvider.getBus().post( new FeedbackAnswers.OnRequiredFeedbackChanged() );
                }
            } );

            horizontalLayout.addView( didNotAttendButton, buttonLayout );
            horizontalLayout.addView( submitButton, buttonLayout );

            // Both branches use params with CENTER_HORIZONTAL gravity.
            contentLayout.addView( horizontalLayout, params );

        } else {
            contentLayout.addView( submitButton, params );
        }

        // The submit button is hidden when a synced answer or thank-you row exists and the sync
        // API disallows further syncs.
        if( getHasRequiredQuestion() && !Product.getInstance().getFeedbackSyncApi().allowsSync() ) {
            submitButton.setVisibility( View.GONE );
        }
    }

    /**
     * Creates a button feedback view
     *
     * @param answer   {@link FeedbackAnswer}
     * @param question {@link FeedbackQuestionObj}
     * @param value    the value
     * @return the view
     */
    private IFeedbackView createButtonView( FeedbackAnswer answer, FeedbackQuestionObj question, JSONArray value ) {
        AzimovButtonFeedbackView feedbackView = new AzimovButtonFeedbackView( activity );
        feedbackView.bind( question, answer, value );
        feedbackView.setFeedbackChangeListener( this );

        // Uses full width with no side margins, unlike most question views.
        LayoutParams params = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );

        questionContainer.addView( feedbackView, params );
        return feedbackView;
    }

    /**
     * Creates a rating feedback view: star rating
     *
     * @param answer   {@link FeedbackAnswer}
     * @param question {@link FeedbackQuestionObj}
     * @param value    the value
     * @return the view
     */
    private IFeedbackView createRatingView( FeedbackAnswer answer, FeedbackQuestionObj question, JSONArray value ) {
        AzimovRatingFeedbackView ratingView = new AzimovRatingFeedbackView( activity );
        ratingView.bind( question, answer, value );
        ratingView.setFeedbackChangeListener( this );
        questionContainer.addView( ratingView, getChildLayoutParams() );
        return ratingView;
    }

    /**
     * Submit the feedback to the synchronizer
     */
    private void submitFeedback() {

        // record attendance if the status isn't set or is "0"
        if( attendanceStatus == null || attendanceStatus.equals( "[\"0\"]" ) ) {
            // Records the attendance answer under set -1 and serial -1. The bus event tells
            // listeners that required feedback changed.
            FeedbackAnswer attendeanceAnswer = new FeedbackAnswer( ownerId, ownerType, -1, (long) -1 );
            attendeanceAnswer.setAnswerYes();
            attendeanceAnswer.save();
            BusProvider.getBus().post( new FeedbackAnswers.OnRequiredFeedbackChanged() );
        }

        // The button that started the submit shows progress. When the status is "[\"-1\"]" but no
        // didNotAttendButton was built, the submit button is used.
        Button clickedButton = submitButton;
        // Progress shows on the button that started the submit. For example, with status
        // "[\"-1\"]" and a did-not-attend button present, that button is disabled. Otherwise the
        // submit button is used.
        if( attendanceStatus != null && attendanceStatus.equals( "[\"-1\"]" ) && didNotAttendButton != null ) {
            clickedButton = didNotAttendButton;
        }


        clickedButton.setEnabled( false );
        clickedButton.setText( R.string.submiting );

        if( CONFIG.actionsFeedbackActionEnabled() ) {
            GameApi.getInstance().trackAction( GameActionType.ADD_FEEDBACK, dataObject );
        }

        final FeedbackSyncApi syncApi = Product.getInstance().getFeedbackSyncApi();

        // In multi-set mode the controller's answers replace this group's own list before it is
        // handed to sync.
        if( CONFIG.feedbackMultiSetValidationEnabled() ) {
            answers = validationController.getAnswers();
        }

        // The sync API is given the owner, the set and the answers, and its syncing flag is reset,
        // before sync starts with a completion callback.
        syncApi.onTypeChanged( ownerId );
        syncApi.onEventChanged( questionSetId );
        syncApi.onFeedbackChanged( answers );
        syncApi.setSyncing( false );
        syncApi.sync( new OnFinishListener() {
            @Override
            public void onFinish( Boolean successful ) {
                // Success: show the form's confirmation text, or the default when it is empty. A
                // snackbar is used, with a toast if no snackbar builder is available.
                if( successful ) {
                    Util.runOnMainThread( new Runnable() {
                        @Override
                        public void run() {

                            String formText = null;
                            if( formConfig != null ) {
                                formText = formConfig.optString( "submitted_confirmation_text" );
                            }

                            if( TextUtils.isEmpty( formText ) ) {
                                formText = SEMANTICS.feedbackSubmitSuccessBody();
                            }

                            IAlertBuilder builder = AlertUtil.newSnackbarBuilder( FeedbackViewGroup.this );
                            if( builder == null ) {
                                builder = AlertUtil.newToastBuilder();
                            }

                            builder.setText( formText )
                                    .setDuration( IAlertBuilder.Duration.SHORT ).show();

                            // Views are updated only while the activity is still alive.
                            // FeedbackSent is posted in either case.
                            if( activity != null && !activity.isFinishing() ) {

                                // When further syncs are disallowed, the layout is cleared and
                                // rebuilt from dataObject. This requires the group to have been
                                // bound through bindDataObject.
                                if( !syncApi.allowsSync() ) {
                                    // rebuild the form
                                    submitButton.setVisibility( View.GONE );
                                    questionContainer.setVisibility( View.GONE );
                                    setupLayout();
                                    built = false;
                                    initialize(
                                            Long.toString( dataObject.getSerial() ),
                                            dataObject.getPrefix(), questionSetId );
                                } else {
                                    submitButton.setEnabled( true );
                                    submitButton.setText( R.string.submit_feedback );
                                }

                                if( didNotAttendButton != null ) {
                                    didNotAttendButton.setVisibility( View.GONE );
                                }
                            }

                            BusProvider.post( new FeedbackSyncApi.FeedbackSent() );
                        }
                    } );
                } else {
                    Util.runOnMainThread( new Runnable() {
                        @Override
                        public void run() {

                            // The error message is shown only when no sync is running. The label
                            // of whichever button started the submit is then restored and the
                            // button re-enabled.
                            if( !Product.getInstance().getFeedbackSyncApi().isSyncing() ) {
                                String message = SEMANTICS.feedbackFavsSyncErrorMessage();
                                IAlertBuilder builder = AlertUtil.newSnackbarBuilder( FeedbackViewGroup.this );
                                if( builder == null ) {
                                    builder = AlertUtil.newToastBuilder();
                                }
                                builder.setText( message ).setDuration( IAlertBuilder.Duration.SHORT ).show();

                            }
                            if( activity == null || activity.isFinishing() ) {
                                return;
                            }

                            Button clickedButton = submitButton;

                            if( attendanceStatus != null && attendanceStatus.equals( "[\"-1\"]" ) && didNotAttendButton != null ) {
                                clickedButton = didNotAttendButton;
                                clickedButton.setText( R.string.feedbacks_did_not_attend );
                            } else {
                                clickedButton.setText( R.string.submit_feedback );
                            }

                            clickedButton.setEnabled( true );
                        }
                    } );
                }
            }
        } );
    }

    private void showSubmitConfirmation() {
        // Cancel dismisses the dialog without any action, and only OK calls submitFeedback.
        new AlertDialog.Builder( activity )
                .setTitle( R.string.feedback_dialog_title )
                .setMessage( R.string.feedback_confirmation )
                .setNegativeButton( R.string.cancel, null )
                .setPositiveButton( R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        submitFeedback();
                    }
                } )
                .create().show();
    }

    /**
     * Return true if we should show the submit button
     *
     * @return true to show button
     */
    protected boolean shouldShowSubmitButton() {
        // The button shows if sync is not required, the set has a description, or config forces
        // it. formConfig can then hide it with hide_submit_btn set to anything other than 0. For
        // example, sync required, no description and the flag off gives no button.
        return (!Product.getInstance().getFeedbackSyncApi().isSyncRequired()
                || questionSet.hasDescription() || CONFIG.feedbackShowSubmitButton())
                && (formConfig == null || formConfig.optInt( "hide_submit_btn", 0 ) == 0);
    }

    public void bindDataObject( DataObject dataObject, int questionSetId ) {
        // Assigned before initialize so that the event-link and slider views can use it. Because
        // initialize runs only once, a later call changes dataObject but not the views.
        this.dataObject = dataObject;
        initialize( Long.toString( this.dataObject.getSerial() ), this.dataObject.getPrefix(), questionSetId );
    }

    public ArrayList<FeedbackAnswer> getAnswers() {
        // Returns the live list, which submitFeedback may replace in multi-set mode.
        return answers;
    }

    private void setupLayout() {
        // Removes everything, including the legend and any submit row, and then recreates an empty
        // header and a new contentLayout.
        removeAllViews();

        LinearLayout header = new LinearLayout( getContext() );
        header.setId( R.id.header_layout );
        addView( header );

        contentLayout = new LinearLayout( getContext() );
        contentLayout.setId( R.id.content_layout );
        contentLayout.setOrientation( LinearLayout.VERTICAL );
        addView( contentLayout );
    }

    private IFeedbackView createScaleRatingView( FeedbackAnswer answer, FeedbackQuestionObj question, JSONArray value ) {
        AzimovScaleRatingFeedbackView scaleRatingView = new AzimovScaleRatingFeedbackView( activity );
        scaleRatingView.bind( question, answer, value );
        scaleRatingView.setFeedbackChangeListener( this );
        questionContainer.addView( scaleRatingView, getChildLayoutParams() );
        return scaleRatingView;
    }

    private IFeedbackView createYesNoView( FeedbackAnswer answer, FeedbackQuestionObj question, JSONArray value ) {
        AzimovYesNoFeedbackView yesNoFeedbackView = new AzimovYesNoFeedbackView( activity );
        yesNoFeedbackView.bind( question, answer, value );
        yesNoFeedbackView.setFeedbackChangeListener( this );
        questionContainer.addView( yesNoFeedbackView, getChildLayoutParams() );
        return yesNoFeedbackView;
    }

    private IFeedbackView createSliderView( FeedbackAnswer answer, FeedbackQuestionObj question, JSONArray value ) {
        AzimovSliderFeedbackView sliderFeedbackView = new AzimovSliderFeedbackView( activity );
        // The event is set before bind, and only when the bound object is an Event.
        if( dataObject instanceof Event ) {
            sliderFeedbackView.setEvent( (Event) dataObject );
        }
        sliderFeedbackView.bind( question, answer, value );
        sliderFeedbackView.setFeedbackChangeListener( this );
        questionContainer.addView( sliderFeedbackView, getChildLayoutParams() );
        return sliderFeedbackView;
    }
}
