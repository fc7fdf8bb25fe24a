/*
 * Builds a scrolling settings screen in code. A section header or item is added only when its
 * configuration flag and service checks allow it. Once the view exists, each created item is bound
 * to its backing service. onCreate resolves the analytics, push and beacon components and a
 * location permission helper; onCreateView creates the views and stores them in fields;
 * onViewCreated calls every bind method, and each of them returns early for an item left null.
 * Toggles write through to the attendee, messaging, push, beacon and analytics APIs, showing
 * progress dialogs or toasts for asynchronous calls. Location toggles request permission when it
 * is denied and finish the change in onRequestPermissionsResult, keyed by request code 1 (push
 * location) or 2 (beacon).
 */
package com.selbero.azimov.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.analytics2.AnalyticsComponent;
import com.pritelor.analytics2.domain.AnalyticsUseCase;
import com.pritelor.beacon.BeaconComponent;
import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.pritelor.core.user.UserManager;
import com.pritelor.push.PushAppComponent;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.DialogController;
import com.selbero.azimov.fragments.analytics.ScreenViewUtil;
import com.selbero.azimov.fragments.analytics.SettingsScreenView;
import com.selbero.azimov.helper.DangerousPermissionHelper;
import com.selbero.azimov.interfaces.IExternalOptInApi;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.AttendeeMessagingApi;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.DualScreenUtils;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IAlertBuilder;
import com.selbero.azimov.view.AzimovButton;
import com.selbero.azimov.view.SettingsItemView;
import com.selbero.azimov.view.SettingsSectionView;

import java.lang.ref.WeakReference;

/**
 * Fields are filled in onCreate and onCreateView. An item field stays null when its setting is not
 * shown, which is why every bind method checks it before use.
 */
public class Settings_Fragment extends AzimovFragmentImpl {

    /**
     * Builder that applies title, subtitle, state and listeners to a setting item.
     */
    private static class SettingsItemViewUpdater {

        /**
         * apply dereferences this without a check, so callers pass only non-null items; each bind
         * method ensures that by returning early when its field is null.
         */
        @Nullable
        private final SettingsItemView itemView;

        @Nullable
        private String title;

        @Nullable
        private String subtitle;

        private boolean checked;

        private boolean enabled;

        @Nullable
        private CompoundButton.OnCheckedChangeListener checkedListener;

        @Nullable
        private View.OnClickListener clickListener;

        /**
         * Starts from defaults: no title or subtitle, unchecked, enabled, no listeners. Anything a
         * caller never sets is written to the view in that default state on apply.
         */
        SettingsItemViewUpdater(@Nullable SettingsItemView itemView) {
            this.itemView = itemView;

            this.title = null;
            this.subtitle = null;
            this.checked = false;
            this.enabled = true;
            this.checkedListener = null;
            this.clickListener = null;
        }

        /**
         * Each setter only stores its value and returns this for chaining; nothing reaches the
         * view until apply runs.
         */
        @NonNull
        public SettingsItemViewUpdater setSubtitle(@Nullable String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        @NonNull
        public SettingsItemViewUpdater setTitle(@Nullable String title) {
            this.title = title;
            return this;
        }

        /**
         * Stored as given, but apply ANDs it with enabled, so this value only shows while the item
         * is enabled.
         */
        @NonNull
        public SettingsItemViewUpdater setChecked(boolean setChecked) {
            this.checked = setChecked;
            return this;
        }

        @NonNull
        public SettingsItemViewUpdater setEnabled(boolean setEnabled) {
            this.enabled = setEnabled;
            return this;
        }

        @NonNull
        public SettingsItemViewUpdater setOnCheckedChangeListener(@Nullable CompoundButton.OnCheckedChangeListener checkedListener) {
            this.checkedListener = checkedListener;
            return this;
        }

        @NonNull
        public SettingsItemViewUpdater setOnClickListener(@Nullable View.OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        /**
         * Writes every stored value to the view, including nulls, so a title, subtitle or listener
         * not set on this updater replaces whatever the view showed before.
         */
        public void apply() {
            final SettingsItemView itemView = this.itemView;
            itemView.setTitle(this.title);
            itemView.setSubtitle(this.subtitle);
            itemView.setEnabled(this.enabled);
            // A disabled item is always shown unchecked. For example, enabled false with checked
            // true gives setChecked(false); enabled true with checked true gives setChecked(true).
            itemView.setChecked(this.enabled && this.checked);
            // Listeners are attached after the checked state is written, so the state set just
            // above is never reported to these new listeners.
            itemView.setOnCheckedChangeListener(this.checkedListener);
            itemView.setOnClickListener(this.clickListener);
        }
    }

    /**
     * The three components are resolved once in onCreate from the product singleton and reused by
     * the bind methods and their listeners.
     */
    private AnalyticsComponent analyticsComponent;

    private PushAppComponent pushAppComponent;

    private BeaconComponent beaconComponent;

    /**
     * Item views are created in onCreateView only for settings that pass their availability check;
     * otherwise they remain null.
     */
    private SettingsItemView messagingItem;

    private SettingsItemView secondaryMessagingItem;

    private SettingsItemView attendeeListItem;

    private SettingsItemView pushAppItem;

    private SettingsItemView analyticsItem;

    private SettingsItemView privacyItem;

    private SettingsItemView pushLocationItem;

    private SettingsItemView beaconLocationItem;

    /**
     * Created only with a sync account and the logout configuration flag, and null otherwise.
     */
    private Button logoutButton;

    /**
     * Built in onCreate for fine location, plus background location on Android Q and later; shared
     * by both location toggles and the permission result callback.
     */
    private DangerousPermissionHelper permissionHelper;

    // Utilities / Helpers
    // --------------------------------------------------------------

    private void trackPrivacyChange(boolean anonymize) {
        // Reads the analytics-enabled flag before anything changes, so the tracked event carries
        // the state at the moment of the switch together with the new anonymize choice.
        final boolean wasChecked = analyticsComponent.getAnalyticsUseCase().isEnabled();
        final PrivacySettingTrackEvent event = new PrivacySettingTrackEvent(wasChecked, anonymize);
        analyticsComponent.getTrackUseCase().track(event, SettingsTrackHandler.INSTANCE);

        // Anonymizing turns user tracking off. For example, unchecking the privacy item gives
        // anonymize true, so setTrackingEnabled(false) is called.
        analyticsComponent.getAnalyticsUseCase().setTrackingEnabled(!anonymize);
        // Runs after the tracking flag is set, so identifying the current user happens with the
        // updated setting already in place.
        analyticsComponent.getIdentifyUseCase().identify(Product.getInstance().getAppComponent(UserManager.class).getUser());
    }

    private void toggleBeaconLocation(@NonNull CompoundButton buttonView, boolean isChecked) {
        // buttonView::setChecked is passed as the callback, which lets the beacon manager set the
        // switch's checked state itself rather than this method doing it.
        this.beaconComponent.getBeaconDelegateManager().setBluetoothEnabled(isChecked, buttonView::setChecked);
    }

    // Validation
    // --------------------------------------------------------------

    /**
     * If we should show our analytics option.
     *
     * @return true if we should show our analytics option, false otherwise
     */
    private static boolean isAnalyticsAvailable() {
        // Depends only on configuration, with no runtime service check.
        return CONFIG.settingsShowAnalyticsOptin();
    }

    /**
     * If we should show our privacy settings.
     *
     * @return true if we should show our privacy settings.
     */
    private static boolean isPrivacyAvailable() {
        // The privacy item is gated by the configuration's user-id tracking flag alone.
        return CONFIG.settingsShowAnalyticsTrackUserId();
    }

    /**
     * If we should show our attendee list opt-in.
     *
     * @return true if we should show our opt-in, false otherwise
     */
    private static Boolean isAttendeeListAvailable() {
        // Needs both the configuration flag and the attendee_list restriction. It returns a boxed
        // Boolean, which callers unbox inside boolean expressions.
        return CONFIG.settingsShowAttendeeOptin() && Restrictions.getInstance().isPermitted(Restrictions.Permission.attendee_list);
    }

    /**
     * If we should show our attendee section.
     *
     * @return true if we should show our attendee section, false otherwise
     */
    private boolean shouldShowAttendeeSection() {
      // True exactly when at least one of the three attendee items will be created, because it ORs
      // the same checks onCreateView uses for those items.
      return isAttendeeListAvailable() || isMessagingAvailable(getAppContext()) || isSecondaryMessagingAvailable(getAppContext());
    }

    /**
     * If we should show beacon configuration.
     *
     * @return true if we should show beacon configuration, false otherwise
     */
    private static boolean isBeaconAvailable() {
        // Also requires the beacon manager to report Bluetooth enabled, so with Bluetooth off the
        // beacon item is not created at all and the push section may disappear with it.
        return CONFIG.settingsShowIbeacon() && Product.getInstance().getAppComponent(BeaconComponent.class).getBeaconDelegateManager().isBluetoothEnabled();
    }

    /**
     * If we should show location sharing.
     *
     * @return <tt>true</tt> if we should show location sharing, <tt>false</tt> otherwise.
     */
    private static boolean isPushLocationAvailable() {
        // Besides the configuration flag, the push configuration must report geo push enabled.
        return CONFIG.settingsShowPushLocation() && Product.getInstance().getAppComponent(PushAppComponent.class).getConfig().isGeoPushEnabled();
    }

    /**
     * If we should show our push section.
     *
     * @return true if we should show our push section, false otherwise
     */
    private boolean shouldShowPushSection() {
        // Same pattern as the attendee section: ORs the checks for the push, beacon and push
        // location items so the header never stands alone.
        return isPushAppAvailable() || isBeaconAvailable() || isPushLocationAvailable();
    }

    /**
     * If we should show our privacy section.
     *
     * @return true if we should show our privacy section, false otherwise
     */
    private boolean shouldShowPrivacySection() {
        // ORs the analytics and privacy item checks, so the header appears only when one of those
        // items does.
        return isAnalyticsAvailable() || isPrivacyAvailable();
    }

    /**
     * If push notifications are available.
     *
     * @return true if we should show our push integration
     */
    private static boolean isPushAppAvailable() {
        // Also requires the push configuration to report credentials present; without them the
        // push item is not shown.
        return CONFIG.settingsShowPushNotifOptin() && Product.getInstance().getAppComponent(PushAppComponent.class).getConfig().hasAirmailCredentials();
    }

    // Methods
    // --------------------------------------------------------------

    private void bindAnalyticsItem() {
        if (this.analyticsItem == null) {
            return;
        }

        // The checked state mirrors the analytics use case, and the listener enables or disables
        // it immediately, with no dialog or confirmation.
        new SettingsItemViewUpdater(this.analyticsItem)
            .setTitle(SEMANTICS.analyticsOptinTitle())
            .setChecked(this.analyticsComponent.getAnalyticsUseCase().isEnabled())
            .setOnCheckedChangeListener((buttonView, isChecked) -> {
                final AnalyticsUseCase useCase = this.analyticsComponent.getAnalyticsUseCase();
                if (isChecked) {
                    useCase.enable();
                } else {
                    useCase.disable();
                }
            }).apply();
    }

    private void bindPrivacyItem() {
        if (this.privacyItem == null) {
            return;
        }

        // The switch shows whether tracking is allowed, so the anonymize flag is its inverse:
        // unchecking passes anonymize true to trackPrivacyChange.
        new SettingsItemViewUpdater(this.privacyItem)
            .setTitle(SEMANTICS.analyticsUserTrackingOptinTitle())
            .setChecked(analyticsComponent.getAnalyticsUseCase().isTrackingAllowed())
            .setOnCheckedChangeListener((buttonView, isChecked) -> trackPrivacyChange(!isChecked)).apply();
    }

    private void bindAttendeeListItem() {
        if (this.attendeeListItem == null) {
            return;
        }

        // Checked means not opted out of the attendee list. A change goes through
        // updateAttendeeOptIn, which shows a non-cancelable progress dialog and runs the callback
        // on the main thread once the API reports back.
        new SettingsItemViewUpdater(this.attendeeListItem)
            .setTitle(SEMANTICS.attendeeOptinTitle())
            .setSubtitle(SEMANTICS.attendeeOptinSubtitle())
            .setChecked(!AttendeeApi.getInstance().isAttendeeListOptedOut())
            .setOnCheckedChangeListener((buttonView, isChecked) -> updateAttendeeOptIn(isChecked, () -> {
                // Both messaging items take their enabled state from isAttendeeListOptedOut, so
                // they are rebound once the opt-in change finishes.
                bindMessagingItem();
                bindSecondaryMessagingItem();
            })).apply();
    }

    private void bindBeaconLocationItem() {
        if (this.beaconLocationItem == null) {
            return;
        }

        // The item shows checked only when fine location is fully or partially granted and the
        // beacon manager is scanning; a denied permission always shows unchecked.
        final DangerousPermissionHelper.PermissionResult permissionResult = this.permissionHelper.checkPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final boolean isPermissionGranted;

        switch (permissionResult) {
            case ALL_GRANTED:
            case PARTIAL_GRANTED:
                isPermissionGranted = this.beaconComponent.getBeaconDelegateManager().isScanning();
                break;
            case DENIED:
                isPermissionGranted = false;
                break;
            // Shouldn't be able to occur.
            default:
                // Any result beyond the three handled values throws during binding rather than
                // guessing a state.
                throw new IllegalStateException("Unexpected value: " + permissionResult);
        }

        new SettingsItemViewUpdater(this.beaconLocationItem)
            .setTitle(SEMANTICS.beaconsSettingsTitle())
            .setSubtitle(SEMANTICS.beaconsSettingsSubtitle())
            .setChecked(isPermissionGranted)
            .setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Turning on rechecks permission at click time, since it may have changed after
                // the item was bound.
                if (isChecked) {
                    switch (this.permissionHelper.checkPermissions(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        case ALL_GRANTED:
                            break;
                        case PARTIAL_GRANTED:
                            // A partial grant still proceeds to enable beacons, after showing a
                            // long toast.
                            AlertUtil.newToastBuilder()
                                .setText(R.string.error_message_location_required_bluetooth_app_in_use)
                                .setDuration(IAlertBuilder.Duration.LONG).show();
                            break;
                        case DENIED:
                            // Re-set the checkbox to false, we've displayed a permission modal.
                            buttonView.setChecked(false);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                // Request code 2 tells onRequestPermissionsResult to update the
                                // beacon item. Android Q and later get a different message
                                // resource than older releases.
                                this.permissionHelper.requestPermissionsWithMessage(R.string.error_message_location_required_bluetooth_all_the_time, this, 2);
                            } else {
                                this.permissionHelper.requestPermissionsWithMessage(R.string.error_message_location_required_bluetooth, this, 2);
                            }
                            // Return here, since we handle updating the beacon status in onRequestPermissionsResult.
                            return;
                        // Cannot fail
                        default:
                            return;
                    }
                    // Reached only for ALL_GRANTED and PARTIAL_GRANTED, because the other cases
                    // return first.
                    toggleBeaconLocation(buttonView, true);
                } else {
                    // Turning off needs no permission check and goes straight to the beacon
                    // manager.
                    toggleBeaconLocation(buttonView, false);
                }
            }).apply();
    }

    private void bindMessagingItem() {
        if (messagingItem == null) {
            return;
        }

        final String title = SEMANTICS.directMessageOptinTitle();
        final SettingsItemViewUpdater updater = new SettingsItemViewUpdater(messagingItem)
            .setTitle(title)
            .setSubtitle(SEMANTICS.directMessageOptinSubtitle());

        // While the attendee list is opted out, the item shows disabled and, through apply,
        // unchecked, with no click listener, so clicks do nothing.
        if (AttendeeApi.getInstance().isAttendeeListOptedOut()) {
            //Show in the UI that it's disabled, but don't actually respond if user clicks
            updater.setEnabled(false);
        } else {
            // Uses a click listener rather than a checked listener. It reads the item's checked
            // state when clicked and sends that value to the messaging API.
            updater
                .setChecked(AttendeeMessagingApi.isInstantAllowedForUser())
                .setOnClickListener(v -> {
                    boolean isChecked = ((SettingsItemView) v).isChecked();
                    // Progress title: the opt-out title when the value sent is false, otherwise
                    // the item title. For example, isChecked false shows directMessageOptoutTitle.
                    final DialogFragment dialog = DialogController.showProgressDialog(!isChecked ? SEMANTICS.directMessageOptoutTitle() : title, 0);
                    // The result arrives in a callback and goes through Util.runOnFragmentThread
                    // before the view or dialog is touched.
                    AttendeeMessagingApi.getInstance().setInstantAllowed(isChecked, status -> Util.runOnFragmentThread(
                            Settings_Fragment.this,
                            () -> {
                                // A null or false status counts as failure. An error toast is
                                // shown and the item is set to the opposite of the value that was
                                // sent.
                                if (status == null || !status) {
                                    AlertUtil.newToastBuilder().setText(R.string.generic_error_msg).show();
                                    ((SettingsItemView) v).setChecked(!isChecked);
                                }
                                // Dismissed on success and on failure alike;
                                // dismissAllowingStateLoss does not throw if the activity state
                                // has already been saved.
                                dialog.dismissAllowingStateLoss();
                            }));
                });
        }

        updater.apply();
    }

    /**
     * Same flow as bindMessagingItem, but for email. The item is disabled while opted out;
     * otherwise a click sends the checked state to setEmailAllowed and reverts the item on a null
     * or false status.
     */
    private void bindSecondaryMessagingItem() {
      if (this.secondaryMessagingItem == null) {
        return;
      }

      final String title = SEMANTICS.emailOptinTitle();
      final SettingsItemViewUpdater updater = new SettingsItemViewUpdater(secondaryMessagingItem)
          .setTitle(title)
          .setSubtitle(SEMANTICS.emailOptinSubtitle());

      if (AttendeeApi.getInstance().isAttendeeListOptedOut()) {
        //Show in the UI that it's disabled, but don't actually respond if user clicks
        updater.setEnabled(false);
      } else {
        // The initial state is read from the stored email permission using the app context.
        updater
            .setChecked(AttendeeMessagingApi.isEmailAllowed(getAppContext()))
            .setOnClickListener(v -> {
              boolean isChecked = ((SettingsItemView) v).isChecked();
              // For example, isChecked false shows emailOptoutTitle, and true shows the email
              // opt-in title.
              final DialogFragment dialog = DialogController.showProgressDialog(!isChecked ? SEMANTICS.emailOptoutTitle() : title, 0);
              AttendeeMessagingApi.getInstance().setEmailAllowed(isChecked, status -> Util.runOnFragmentThread(
                  Settings_Fragment.this,
                  () -> {
                    if (status == null || !status) {
                      AlertUtil.newToastBuilder().setText(R.string.generic_error_msg).show();
                      ((SettingsItemView) v).setChecked(!isChecked);
                    }
                    dialog.dismissAllowingStateLoss();
                  }));
            });
      }

      updater.apply();
    }

    private void bindPushLocationItem() {
        if (this.pushLocationItem == null) {
            return;
        }

        // Same rule as the beacon item, except the checked state comes from the push service's
        // location flag once permission is at least partially granted.
        final DangerousPermissionHelper.PermissionResult permissionResult = this.permissionHelper.checkPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final boolean isPermissionGranted;

        switch (permissionResult) {
            case ALL_GRANTED:
            case PARTIAL_GRANTED:
                isPermissionGranted = this.pushAppComponent.getService().isLocationEnabled();
                break;
            case DENIED:
                isPermissionGranted = false;
                break;
            // Shouldn't be able to occur.
            default:
                throw new IllegalStateException("Unexpected value: " + permissionResult);
        }

        new SettingsItemViewUpdater(this.pushLocationItem)
            .setTitle(SEMANTICS.pushLocationTitle())
            .setSubtitle(SEMANTICS.pushLocationSubtitle())
            .setChecked(isPermissionGranted)
            .setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    switch (this.permissionHelper.checkPermissions(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        case ALL_GRANTED:
                            break;
                        case PARTIAL_GRANTED:
                            // A partial grant still enables push location, after a long toast.
                            AlertUtil.newToastBuilder()
                                .setText(R.string.error_message_location_required_push_app_in_use)
                                .setDuration(IAlertBuilder.Duration.LONG).show();
                            break;
                        case DENIED:
                            // Re-set the checkbox to false, we've displayed a permission modal.
                            buttonView.setChecked(false);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                // Request code 1 tells onRequestPermissionsResult to update the
                                // push location item; the message resource again differs for
                                // Android Q and later.
                                this.permissionHelper.requestPermissionsWithMessage(R.string.error_message_location_require_push_all_the_time, this, 1);
                            } else {
                                this.permissionHelper.requestPermissionsWithMessage(R.string.error_message_location_require_push, this, 1);
                            }
                            // Return here, since we handle updating push location in onRequestPermissionsResult.
                            return;
                        // Cannot fail
                        default:
                            return;
                    }
                    // Reached for a full or partial grant only; the partial case has already shown
                    // its toast.
                    this.pushAppComponent.getService().setLocationEnabled(true);
                } else {
                    this.pushAppComponent.getService().setLocationEnabled(false);
                }
            }).apply();
    }

    private void bindLogoutButton() {
        if (logoutButton == null) {
            return;
        }

        // requireActivity throws if the fragment is detached. This runs from onViewCreated, while
        // the activity is present.
        Reflect.setBackground(logoutButton, ContextCompat.getDrawable(requireActivity(), R.drawable.btn_default_secondary_normal));
        ((LinearLayout.LayoutParams)logoutButton.getLayoutParams()).setMargins(0, Util.dipToPixels(8), 0, 0);
        logoutButton.setText(R.string.logout);

        // Text colour comes from the theme, with the secondary button text colour resource as the
        // default. If the lookup yields null, the button keeps its existing colour.
        final Theme.GetColor getColor = Theme.GetColor.of(getContext());
        getColor.setDefaultRes(R.color.default_btn_secondary_text_color);
        final Integer color = getColor.asInteger();
        if (color != null) {
            logoutButton.setTextColor(color);
        }

        // Logout happens only after the user confirms in a dialog; cancel just closes it.
        logoutButton.setOnClickListener(v -> new AlertDialog.Builder(getActivity())
            .setTitle(R.string.logout)
            .setMessage(R.string.logout_prompt)
            .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                // Logs out first, then passes a back press with the activity to DualScreenUtils.
                AttendeeApi.getInstance().logout(requireActivity());
                DualScreenUtils.handleBackPress(getActivity());
            })
            .setNegativeButton(android.R.string.cancel, null)
            .create()
            .show());
    }

    private void bindPushAppItem() {
        if (this.pushAppItem == null) {
            return;
        }

        // Reads and writes the push service's enabled flag through the product singleton on each
        // call rather than through the pushAppComponent field.
        new SettingsItemViewUpdater(this.pushAppItem)
            .setTitle(SEMANTICS.pushOptinTitle())
            .setSubtitle(SEMANTICS.pushOptinSubtitle())
            .setChecked(Product.getInstance().getAppComponent(PushAppComponent.class).getService().isEnabled())
            .setOnCheckedChangeListener((buttonView, isChecked) -> Product.getInstance().getAppComponent(PushAppComponent.class)
                    .getService().setEnabled(isChecked)).apply();
    }

    // Analytics
    // --------------------------------------------------------------

    protected void trackScreenView() {
        // Skips tracking when there is no nav object or the fragment is not attached. The activity
        // is held through a WeakReference, so the screen view object does not keep it alive.
        if (getNav() != null && getContext() != null) {
            ScreenViewUtil.trackScreenView(
                new SettingsScreenView(getNav(), new WeakReference<>(getActivity()))
            );
        }
    }

    // Overrides
    // --------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Components are fetched once here. The bind methods run later, from onViewCreated, and
        // rely on these fields being set.
        final Product product = Product.getInstance();
        this.analyticsComponent = product.getAppComponent(AnalyticsComponent.class);
        this.pushAppComponent = product.getAppComponent(PushAppComponent.class);
        this.beaconComponent = product.getAppComponent(BeaconComponent.class);

        // On Android Q and later, background location is added to the helper's permissions; older
        // releases use fine location only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            this.permissionHelper = new DangerousPermissionHelper(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        } else {
            this.permissionHelper = new DangerousPermissionHelper(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the layout in code: a vertically padded ScrollView wrapping a vertical
        // LinearLayout, with headers and items appended in display order.
        final FragmentActivity activity = getActivity();

        ScrollView scrollView = new ScrollView(activity);
        int padding = Util.dipToPixels(8);
        scrollView.setPadding(0, padding, 0, padding);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(layout);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );

        RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );

        //Each section of settings checks whether we should show the section and only
        //adds that section to avoid empty space in the middle of the settings
        if (shouldShowAttendeeSection()) {
            SettingsSectionView section = new SettingsSectionView(getActivity());
            section.setTitle(SEMANTICS.attendeeSectionTitle());
            section.setSubtitle(SEMANTICS.attendeeSectionSubtitle());
            layout.addView(section, params);
        }

        // Each item check here is one of the terms in the section check above, so the header
        // appears exactly when at least one of these items does.
        if (isAttendeeListAvailable()) {
            attendeeListItem = new SettingsItemView(getActivity());
            layout.addView(attendeeListItem, itemParams);
        }

        if (isMessagingAvailable(getAppContext())) {
            messagingItem = new SettingsItemView(getActivity());
            layout.addView(messagingItem, itemParams);
        }

        if (isSecondaryMessagingAvailable(getAppContext())) {
          secondaryMessagingItem = new SettingsItemView(getActivity());
          layout.addView(secondaryMessagingItem, itemParams);
        }

        if (shouldShowPushSection()) {
            SettingsSectionView section = new SettingsSectionView(getActivity());
            section.setTitle(SEMANTICS.notificationSectionTitle());
            section.setSubtitle(SEMANTICS.notificationSectionSubtitle());
            layout.addView(section, params);
        }

        if (isPushAppAvailable()) {
            pushAppItem = new SettingsItemView(getActivity());
            layout.addView(pushAppItem, itemParams);
        }

        if (isBeaconAvailable()) {
            beaconLocationItem = new SettingsItemView(getActivity());
            layout.addView(beaconLocationItem, itemParams);
        }

        if (isPushLocationAvailable()) {
            pushLocationItem = new SettingsItemView(getActivity());
            layout.addView(pushLocationItem, itemParams);
        }

        if (shouldShowPrivacySection()) {
            SettingsSectionView section = new SettingsSectionView(getActivity());
            section.setTitle(SEMANTICS.analyticsSectionTitle());
            layout.addView(section, params);
        }

        if (isAnalyticsAvailable()) {
            analyticsItem = new SettingsItemView(getActivity());
            layout.addView(analyticsItem, itemParams);
        }

        if (isPrivacyAvailable()) {
            privacyItem = new SettingsItemView(getActivity());
            layout.addView(privacyItem, itemParams);
        }

        // The logout button needs both a sync account and the configuration flag, and it is not
        // counted by hasAnySetting.
        if (AttendeeApi.getInstance().hasSyncAccount() && CONFIG.settingsShowLogout()) {
            logoutButton = new AzimovButton(getActivity());
            // One-shot layout listener: on the first layout pass it removes itself and sets 8dp
            // margins on the left, top and right.
            logoutButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing itself first keeps later layout passes from running this again. It
                    // fires after bindLogoutButton has set a top-only margin and replaces that
                    // with side margins too.
                    logoutButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) logoutButton.getLayoutParams();
                    int margin = Util.dipToPixels(8);
                    params.setMargins(margin, margin, margin, 0);
                }
            });
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
            layout.addView(logoutButton, buttonParams);
        }

        return scrollView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Picks the switch to update from the request code the bind methods used: 1 for push
        // location, 2 for beacon. Any other code returns without checking results.
        final Runnable updatePermissionToggle;
        switch (requestCode) {
            case 1:
                updatePermissionToggle = () -> pushLocationItem.setChecked(true);
                break;
            case 2:
                updatePermissionToggle = () -> beaconLocationItem.setChecked(true);
                break;
            default:
                return;
        }

        // The grant results are judged by the fine location permission.
        final DangerousPermissionHelper.PermissionResult result = permissionHelper.checkResults(grantResults, Manifest.permission.ACCESS_FINE_LOCATION);

        switch (result) {
            case ALL_GRANTED:
            case PARTIAL_GRANTED:
                // A full or partial grant checks the matching switch, which was set back to
                // unchecked when the request started.
                updatePermissionToggle.run();
                break;
            case DENIED:
                // On denial the helper receives the results and the activity; the switch stays
                // unchecked.
                permissionHelper.handleResult(grantResults, getActivity());
                break;
            // Cannot fail
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen view is tracked on every resume, not only the first time the screen appears.
        trackScreenView();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        // Runs after onCreateView, so the item fields are already set or left null. Messaging
        // items are bound here and again whenever the attendee opt-in change finishes.
        bindAttendeeListItem();
        bindMessagingItem();
        bindSecondaryMessagingItem();
        bindPushAppItem();
        bindAnalyticsItem();
        bindPrivacyItem();
        bindPushLocationItem();
        bindBeaconLocationItem();
        bindLogoutButton();
    }

    // Static Methods
    // --------------------------------------------------------------

    public static void updateAttendeeOptIn(boolean isAttendeeOptIn, final Runnable onFinished) {
        // The progress title follows the requested direction: the opt-in title for true, the
        // opt-out title for false.
        final DialogFragment dialog =
            DialogController.showProgressDialog(isAttendeeOptIn ? SEMANTICS.attendeeOptinTitle() : SEMANTICS.attendeeOptoutTitle() , 0);
        // Not cancelable, so it stays up until the listener dismisses it.
        dialog.setCancelable(false);

        // The stored opt-out flag changes only on a true status. A null or false status leaves it
        // as it was, but still dismisses the dialog, runs onFinished and posts the update event.
        final OnFinishListener attendeeOptinListener = (Boolean status) -> {
            if (status != null && status) {
                // Stores the inverse: opting in (true) saves opt-out false.
                Sync.setAttendeeListOptOut(!isAttendeeOptIn);
            }
            // Dismissal and onFinished are posted to the main thread; the fragment callback
            // rebinds views there.
            Util.runOnMainThread(() -> {
                // Dismisses only when the dialog still has a fragment manager.
                if (dialog.getFragmentManager() != null) {
                    dialog.dismissAllowingStateLoss();
                }
                onFinished.run();
            });

            // Posted on every completion, success or not, and not waiting for the main-thread work
            // above.
            BusProvider.getBus().post(new AttendeeApi.OnAttendeeProfileUpdated());
        };

        // When an external opt-in API exists, the choice and the action are handed to it instead
        // of the action running here directly.
        final IExternalOptInApi externalOptinApi = Product.getInstance().getExternalOptInApi();
        final Runnable optInAction = () -> {
            AttendeeApi api = AttendeeApi.getInstance();
            if (isAttendeeOptIn) {
                // Opting in goes through showProfile and opting out through optOutAttendeeList;
                // both report to the same listener.
                api.showProfile(attendeeOptinListener);
            } else {
                api.optOutAttendeeList(Controller.getAppContext(), attendeeOptinListener);
            }
        };

        // Without an external opt-in API the opt-in is updated directly.
        if (externalOptinApi == null) {
            optInAction.run();
        } else {
            externalOptinApi.setOptIn(isAttendeeOptIn, optInAction);
        }
    }

    /**
     * If we should show our setting.
     *
     * @param context the context to look for preferences if relevant
     * @return <tt>true</tt> if we should show the option, <tt>false</tt> otherwise
     */
    public static boolean hasAnySetting(@NonNull Context context) {
        // ORs every item check, so it is true when onCreateView would add at least one item. The
        // logout button does not count.
        return isAttendeeListAvailable() || isMessagingAvailable(context) || isSecondaryMessagingAvailable(context)
            || isPushAppAvailable() || isAnalyticsAvailable() || isPrivacyAvailable() || isPushLocationAvailable() || isBeaconAvailable();
    }

    /**
     * If we should show attendee <b>secondary</b> (email) messaging setting.
     *
     * @param context the context to look for preferences if relevant
     * @return <tt>true</tt> if we should show the option, <tt>false</tt> otherwise
     */
    private static Boolean isSecondaryMessagingAvailable(@NonNull Context context) {
      // Needs both the configuration flag and the email permission looked up through the given
      // context.
      return CONFIG.settingsShowEmailOptin() && AttendeeMessagingApi.hasEmailPermission(context);
    }

    /**
     * If we should show attendee primary (direct message) messaging setting.
     *
     * @param context the context to look for preferences if relevant
     * @return <tt>true</tt> if we should show the option, <tt>false</tt> otherwise
     */
    private static Boolean isMessagingAvailable(@NonNull Context context) {
        // Needs both the configuration flag and the instant messaging permission looked up through
        // the given context.
        return CONFIG.settingsShowDirectMessageOptin() && AttendeeMessagingApi.hasInstantPermission(context);
    }
}
