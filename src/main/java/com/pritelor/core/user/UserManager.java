/*
 * Keeps the signed-in User in memory and mirrors it into preference stores and the attendee
 * database. initialize starts an executor task that rebuilds the user from stored preferences,
 * then registers on the event bus. Attendee bus events rebuild the profile from the attendee
 * record. The public mutators build a new User under the instance lock, reusing whatever the
 * current user already has, and then persist the changed parts. A profile whose database write
 * could not run yet is parked in pendingProfile and retried on the next refresh.
 */
package com.pritelor.core.user;

import android.content.ContentValues;

import com.pritelor.core.AppComponent;
import com.pritelor.core.model.Product;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.interfaces.Preference;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.otto.BadgeUpdate;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.PushServiceAdapter;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

/**
 * Manages the interactions from logged in accounts and other auth managers
 */
public class UserManager implements AppComponent {
    /**
     * Keeps the role-replacement subscriptions from updateRoles, so that clear can dispose them.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set when a profile's database write has to wait and cleared once it runs.
     * refreshProfileFromAttendee takes it and clears it in one step under the instance lock.
     */
    private volatile Profile pendingProfile;
    private final Helper helper;
    private final ExecutorService executor;
    /**
     * Replaced as a whole, never edited, and read or written only while holding this instance's
     * lock.
     */
    private User user;
    /**
     * Created lazily, and replaced on logout by onAttendeeLogout.
     */
    private RoleStore roleStore;

    /**
     * Starting values for rebuilding a User. With no current user, they stay a null profile, an
     * empty role list and an empty account set.
     */
    private class UserDefaults {
        private Profile profile = null;
        private List<Role> roles = new ArrayList<>();
        private Set<Account> accounts = new HashSet<>();

        /**
         * Copies the profile, or null when it is absent, along with the role list reference. The
         * accounts come as the new set from getAccounts, so callers may change that set freely.
         */
        UserDefaults copyFrom(User user) {
            if(user != null) {
                profile = user.getProfile().orElse((Profile)null);
                roles = user.getRoles();
                accounts = user.getAccounts();
            }
            return this;
        }
    }

    public UserManager() {
        // Uses the real helper and the shared disk executor. The package-private constructor
        // accepts substitutes.
        this(new Helper(), ThreadManager.diskManager().getExecutorService());
    }

    /**
     * Runs on the executor and rebuilds the user from stored preferences. Roles are read first,
     * then the Eventbase account and profile, then any external and social accounts.
     */
    private void loadUserFromPreferences() {
        executor.submit(() -> {
            RoleStore store;
            // Creates the store under the lock if needed and copies the reference, so the blocking
            // read below runs without holding the lock.
            synchronized (UserManager.this) {
                if (roleStore == null) {
                    roleStore = helper.createRoleStore();
                }
                store = roleStore;
            }

            // Blocks this executor thread until the store has emitted every role.
            List<Role> roles = store.getRoles().toList().blockingGet();

            String modelId = helper.getModelId();
            Preference accountPrefs = helper.getAccountPreference(modelId);
            long userId = accountPrefs.getLong("Sync_user_id", -1L);
            // -1 means no Eventbase login was ever saved. The current user then stays as it was,
            // which is null after construction.
            if (-1 == userId) {
                return;
            }

            Preference profilePrefs = helper.getProfilePreference();
            String firstName = profilePrefs.getString("external_user_first_name", "");
            String lastName = profilePrefs.getString("external_user_last_name", "");
            String profileName = profilePrefs.getString("external_user_profile_name", "");
            String pictureUrl = profilePrefs.getString("external_user_picture_url", "");
            String pictureBigUrl = profilePrefs.getString("external_user_picture_big_url", "");
            String email = profilePrefs.getString("external_user_profile_email", "");
            // Defaults give an active profile with display type "a" when nothing was saved.
            Boolean active = profilePrefs.getBoolean("external_user_profile_active", true);
            String displayType = profilePrefs.getString("external_user_profile_display_type", "a");
            Profile profile = new EventbaseProfile(firstName, lastName, profileName, pictureUrl, pictureBigUrl, email,
                                                   active, displayType);

            List<Account> accounts = new ArrayList<>();
            String token = accountPrefs.getString("Sync_token", "");
            String refreshToken = accountPrefs.getString("Sync_refresh_token", "");
            long tokenExpires = accountPrefs.getLong("Sync_token_expires", 0L);
            Account account = new EventbaseAccount(userId, token, refreshToken, tokenExpires);
            accounts.add(account);

            Preference syncPrefs = helper.getSyncPreference();
            String providerId = syncPrefs.getString("external_provider_id", "");
            String externalUserId = syncPrefs.getString("external_user_id", "");
            // The external account is added only when both its provider id and its user id are
            // non-empty.
            if (Util.isNotEmpty(providerId) && Util.isNotEmpty(externalUserId)) {
                String externalToken = syncPrefs.getString("external_token", "");
                long externalTokenExpires = syncPrefs.getLong("external_token_expires", 0L);
                String externalRefreshToken = syncPrefs.getString("external_refresh_token", "");
                Account externalAccount = new ExternalAccount(providerId, externalUserId, externalToken, externalRefreshToken,
                                                              externalTokenExpires);
                accounts.add(externalAccount);
            }

            Preference prefs = helper.getGlobalPreference();
            String stringId = prefs.getString("Sync_social_network_id", "");
            // The combined id has the form provider:::user. For example, "x:::42" splits into
            // ["x","42"]. A user id that itself contains ":::" gives more than two parts, and the
            // account is skipped.
            if (Util.isNotEmpty(stringId) && stringId.contains(":::")) {
                String[] providerParts = stringId.split(":::");
                if (providerParts.length == 2) {
                    // The separate keys win when they are present. Otherwise the parts of the
                    // combined id serve as defaults.
                    String socialProviderId = prefs.getString("Sync_social_network_provider_id", providerParts[0]);
                    String socialUserId = prefs.getString("Sync_social_network_user_id", providerParts[1]);
                    String socialNetworkToken = prefs.getString("Sync_social_network_network_token", null);
                    String socialNetworkRefreshToken = prefs.getString("Sync_social_network_refresh_token", null);
                    long expires = prefs.getLong("Sync_social_network_token_expires", 0L);
                    Account socialAccount = new SocialNetworkAccount(socialProviderId, socialUserId, socialNetworkToken,
                                                                     socialNetworkRefreshToken, expires);
                    accounts.add(socialAccount);
                }
            }

            // Publishes the rebuilt user under the lock, so getCurrentUser on other threads sees
            // it.
            setUser(new User(userId, profile, roles, accounts));
        });
    }

    private synchronized User getCurrentUser() {
        return user;
    }

    /**
     * Runs on the executor. It either retries a parked database write or reloads the profile from
     * the attendee record. It does nothing when no user is set.
     */
    private void refreshProfileFromAttendee() {
        executor.submit(() -> {
            User u = getCurrentUser();
            if (u == null) {
                return;
            }

            long userId = u.getUserId();
            if (-1 == userId) {
                return;
            }

            Profile pending;
            // Takes the parked profile and clears it in one step, so only one refresh consumes it.
            synchronized (UserManager.this) {
                if (pendingProfile != null) {
                    pending = pendingProfile;
                    pendingProfile = null;
                } else {
                    pending = null;
                }
            }

            // The parked profile is retried only when it still equals the current profile. A
            // parked profile that differs is dropped, and the attendee record is used instead.
            if (pending != null && u.getProfile().isPresent() && pending.equals(u.getProfile().get())) {
                saveProfileToDb(u.getUserId(), pending);
                // no need to do anything else
                return;
            }

            Attendee attendee = new Attendee(userId);
            // With no attendee row for this id, neither the profile nor the user changes.
            if (attendee.hasSerial()) {
                String firstName = attendee.getFirstName();
                String lastName = attendee.getLastName();
                String profileName = attendee.name();
                String pictureUrl = attendee.getPictureUrl();
                String pictureBigUrl = attendee.getPictureBigUrl();
                // The email is kept only when the record's has_email flag is "1". Otherwise the
                // profile gets an empty string.
                String email = "1".equals(attendee.getStringOrDefault("has_email", "")) ? attendee.getStringOrDefault("email", "") : "";

                boolean active = attendee.getIntegerValue("active", 0) == 1;
                String displayType = attendee.getDetailsDisplayType();
                Profile profile = new EventbaseProfile(firstName, lastName, profileName, pictureUrl, pictureBigUrl, email,
                                                       active, displayType);

                saveProfileToPrefs(profile);
                // Inside the lambda, "this" is still the UserManager, so this takes the same lock
                // as the synchronized methods. If the user was cleared meanwhile, the rebuilt user
                // gets empty roles and accounts.
                synchronized (this) {
                    UserDefaults userDefaults = new UserDefaults();
                    userDefaults.copyFrom(user);
                    user = new User(u.getUserId(), profile, userDefaults.roles, userDefaults.accounts);
                }
            }
        });
    }

    @Override
    public void initialize() {
        // The load is asynchronous, so bus events that arrive before it finishes find no user and
        // do nothing.
        loadUserFromPreferences();
        BusProvider.register(this);
    }

    public User getUser() {
        return getCurrentUser();
    }

    /**
     * Clears only in-memory state and disposes pending role subscriptions. Stored preferences and
     * database rows stay.
     */
    public synchronized void clear() {
        this.user = null;
        this.pendingProfile = null;
        this.disposables.clear();
    }

    @Subscribe
    public void onAttendeeDbReady(AttendeeApi.OnAttendeeDbReady e) {
        refreshProfileFromAttendee();
    }

    /**
     * Keeps the current user but drops any parked profile, and gives later role work a fresh
     * store.
     */
    @Subscribe
    public synchronized void onAttendeeLogout(AttendeeApi.OnAttendeeLogout e) {
        pendingProfile = null;
        roleStore = helper.createRoleStore();
    }

    @Subscribe
    public void onAttendeeProfileUpdated(AttendeeApi.OnAttendeeProfileUpdated e) {
        refreshProfileFromAttendee();
    }

    UserManager(Helper helper, ExecutorService executor) {
        this.helper = helper;
        this.executor = executor;
    }

    /**
     * Skips the write and parks the profile while the attendee database, the database object or
     * its write connection is missing. A later OnAttendeeDbReady refresh then retries it.
     * Otherwise it writes the data extensions and the attendee row in one transaction.
     */
    private void saveProfileToDb(long userId, Profile profile) {
        if (!helper.getAttendeeApi().isDbAttached()) {
            // delay until attached
            pendingProfile = profile;
            return;
        }

        SqliteDB db = Database.getDatabase();
        if (db == null) {
            // delay until attached
            pendingProfile = profile;
            return;
        }

        SQLiteDatabase writeDatabase = db.getDatabase();
        if (writeDatabase == null) {
            // delay until attached
            pendingProfile = profile;
            return;
        }

        pendingProfile = null;
        boolean success = true;
        // read before the transaction: the lookup takes a settings lock, whose holder may be waiting for this connection
        boolean known = new Attendee(userId).hasSerial();
        try {
            writeDatabase.beginTransaction();
            insertDataExtension(writeDatabase, userId, "first_name", profile.getFirstName());
            insertDataExtension(writeDatabase, userId, "last_name", profile.getLastName());
            insertDataExtension(writeDatabase, userId, "picture_url", profile.getPictureUrl());
            insertDataExtension(writeDatabase, userId, "picture_big_url", profile.getPictureBigUrl());
            // Derived from the email: "1" when it is non-empty, otherwise "0".
            insertDataExtension(writeDatabase, userId, "has_email", Util.isNotEmpty(profile.getEmail()) ? "1" : "0");
            insertDataExtension(writeDatabase, userId, "email", profile.getEmail());

            // Raw profile entries become extra key/value rows, written after the named fields.
            Map<String, String> rawData = profile.getRawData();
            if (rawData != null) {
                for (Map.Entry<String, String> map : rawData.entrySet()) {
                    insertDataExtension(writeDatabase, userId, map.getKey(), map.getValue());
                }
            }

            ContentValues cv = new ContentValues();
            cv.put("first_name", profile.getFirstName());
            cv.put("last_name", profile.getLastName());
            cv.put("picture_url", profile.getPictureUrl());
            cv.put("active", profile.getActive());
            cv.put("details_display_type", profile.getDisplayType());

            // Uses the existence check made before the transaction. A known serial is updated, and
            // an unknown one gets a new row that carries the serial.
            if (known) {
                writeDatabase.update("attendees.attendee", cv,
                                     "serial=?",
                                     new String[]{String.valueOf(userId)});
            } else {
                cv.put("serial", userId);
                writeDatabase.insert("attendees.attendee", null, cv);
            }

            // Reached only if every statement succeeded. endTransaction then commits, while after
            // a SQLiteException it rolls back everything written above.
            writeDatabase.setTransactionSuccessful();
        } catch (SQLiteException e) {
            Log.verbose("UserManager", "Error updating profile in db: " + e.getMessage());
            success = false;
        } finally {
            writeDatabase.endTransaction();
        }
        // This manager receives the event too and reloads the profile from the row just written.
        // pendingProfile is null by then, so the reload takes the attendee path.
        if (success) {
            BusProvider.getBus().post(new AttendeeApi.OnAttendeeProfileUpdated());
        }
    }

    //region - save the user to `this.user`
    private synchronized void setUser(User user) {
        this.user = user;
    }
    //endregion

    //region - methods to modify `this.user`
    public User findUser(long userId) {
        User u = getCurrentUser();
        if (u != null && u.getUserId() == userId) {
            return u;
        }

        return null;
    }

    /**
     * Replaces the user, then writes the profile to preferences and the database, starts role
     * persistence, and stores each account. All of it runs on the caller's thread while holding
     * the lock.
     */
    public synchronized void login(long userId,
                      String accountModelId,
                      Profile profile,
                      List<Role> roles,
                      List<Account> accounts) {
        user = new User(userId, profile, roles, accounts);

        saveProfileToPrefs(profile);
        saveProfileToDb(userId, profile);
        updateRoles(userId, accountModelId, roles);
        for (Account account : accounts) {
            saveAccount(accountModelId, account);
        }
    }

    /**
     * Copies every non-null field of the incoming profile onto the existing one.
     */
    public Profile mergeProfile(Profile existing, Profile incomingProfile) {
        if (existing.equals(incomingProfile)) {
            return existing;
        }

        String firstName = incomingProfile.getFirstName();
        String lastName = incomingProfile.getLastName();
        String profileName = incomingProfile.getProfileName();
        String pictureUrl = incomingProfile.getPictureUrl();
        String pictureBigUrl = incomingProfile.getPictureBigUrl();
        String email = incomingProfile.getEmail();
        Map<String, String> rawData = incomingProfile.getRawData();
        Boolean active = incomingProfile.getActive();
        String displayType = incomingProfile.getDisplayType();

        if (firstName != null) {
            existing.setFirstName(firstName);
        }
        if (lastName != null) {
            existing.setLastName(lastName);
        }
        if (profileName != null) {
            existing.setProfileName(profileName);
        }
        if (pictureUrl != null) {
            existing.setPictureUrl(pictureUrl);
        }
        if (pictureBigUrl != null) {
            existing.setPictureBigUrl(pictureBigUrl);
        }
        if (email != null) {
            existing.setEmail(email);
        }
        if (rawData != null) {
            existing.setRawData(rawData);
        }
        if (active != null) {
            existing.setActive(active);
        }
        if (displayType != null) {
            existing.setDisplayType(displayType);
        }

        return existing;
    }

    /**
     * A null profile is ignored. Otherwise it keeps the current roles and accounts, takes the
     * given user id, and persists the profile.
     */
    public synchronized void updateProfile(long userId, Profile profile) {
        if (profile == null) {
            return;
        }

        UserDefaults userDefaults = new UserDefaults();
        userDefaults.copyFrom(user);
        user = new User(userId, profile, userDefaults.roles, userDefaults.accounts);

        saveProfileToPrefs(profile);
        saveProfileToDb(userId, profile);
    }

    /**
     * Runs under the caller's lock. The replacement runs on the io scheduler and posts BadgeUpdate
     * when done. An error is only logged, so the in-memory roles can differ from the store.
     */
    private void updateRoles(long userId, String accountModelId, List<Role> roles) {
        if (roleStore == null) {
            roleStore = helper.createRoleStore();
        }

        RolesUseCase useCase = new RolesUseCase(helper.getAccountPreference(accountModelId), roleStore, helper.getPushAdapter());
        // ignoreElements turns the stream into a completion signal, so only success or failure
        // matters here.
        Disposable d = useCase.replaceRoles(userId, roles)
                              .ignoreElements()
                              .subscribeOn(Schedulers.io())
                              .subscribe(() -> BusProvider.post(new BadgeUpdate()),
                                 e -> Log.verbose("UserManager", e.getMessage()));
        disposables.add(d);
    }

    /**
     * Starts the asynchronous store update first, but replaces the in-memory roles right away
     * without waiting for it.
     */
    public synchronized void setRoles(long userId, String accountModelId, List<Role> roles) {
        updateRoles(userId, accountModelId, roles);

        UserDefaults userDefaults = new UserDefaults();
        userDefaults.copyFrom(user);
        user = new User(userId, userDefaults.profile, roles, userDefaults.accounts);
    }

    public synchronized void setAccounts(long userId, String accountModelId, Collection<Account> accounts) {
        UserDefaults userDefaults = new UserDefaults();
        userDefaults.copyFrom(user);
        Set<Account> newAccounts = userDefaults.accounts;
        // Accounts are equal by class and provider, and HashSet.add keeps an existing equal
        // element. Removing first lets an incoming account replace the old one: an Eventbase
        // account with a new token displaces the one with the old token.
        newAccounts.removeAll(accounts);
        newAccounts.addAll(accounts);
        user = new User(userId, userDefaults.profile, userDefaults.roles, newAccounts);

        // Saves every resulting account, including ones left unchanged.
        for (Account account : newAccounts) {
            saveAccount(accountModelId, account);
        }
    }
    //endregion

    private void saveProfileToPrefs(Profile profile) {
        if (profile == null) {
            return;
        }

        String userPictureUrl = profile.getPictureUrl();
        String userPictureBigUrl = profile.getPictureBigUrl();
        String email = profile.getEmail();
        String firstName = profile.getFirstName();
        String lastName = profile.getLastName();
        String profileName = profile.getProfileName();
        Boolean active = profile.getActive();
        String displayType = profile.getDisplayType();

        Preference prefs = helper.getProfilePreference();
        if (userPictureUrl != null) {
            prefs.putString("external_user_picture_url", userPictureUrl);
            Sync.setUserData("picture_url", userPictureUrl);
        }
        if (userPictureBigUrl != null) {
            prefs.putString("external_user_picture_big_url", userPictureBigUrl);
            Sync.setUserData("picture_big_url", userPictureBigUrl);
        }
        if (email != null) {
            prefs.putString("external_user_profile_email", email);
            Sync.setUserData("has_email", Util.isNotEmpty(email) ? "1" : "0");
            Sync.setUserData("email", email);
        }
        if (firstName != null) {
            prefs.putString("external_user_first_name", firstName);
            Sync.setUserData("first_name", firstName);
        }
        if (lastName != null) {
            prefs.putString("external_user_last_name", lastName);
            Sync.setUserData("last_name", lastName);
        }
        if (profileName != null) {
            prefs.putString("external_user_profile_name", profileName);
        }
        if (active != null) {
            prefs.putBoolean("external_user_profile_active", active);
        }
        if (displayType != null) {
            prefs.putString("external_user_profile_display_type", displayType);
        }
    }

    /**
     * Writes one key/value row for the serial, replacing any row it conflicts with.
     */
    private void insertDataExtension(SQLiteDatabase db, long userId, String key, String value) {
        ContentValues cv = new ContentValues();
        cv.put("serial_ref", userId);
        cv.put("key", key);
        cv.put("value", value);
        db.insertWithOnConflict("attendees.data_extensions", null, cv,
                                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Picks the preference store from the account's runtime type. Accounts of any other type are
     * not saved.
     */
    private void saveAccount(String accountModelId, Account account) {
        if (account instanceof EventbaseAccount) {
            // A non-numeric id is saved as -1, which loadUserFromPreferences reads as no stored
            // user.
            Long id = MathUtil.parseLongOrDefault(account.getUserId(), -1L);
            long userId = id == null ? -1L : id;
            Preference prefs = helper.getAccountPreference(accountModelId);
            prefs.putLong("Sync_user_id", userId);
            prefs.putString("Sync_token", account.getToken());
            prefs.putLong("Sync_token_expires", account.getTokenExpires());
            prefs.putString("Sync_refresh_token", account.getRefreshToken());
        } else if (account instanceof ExternalAccount) {
            Preference prefs = helper.getSyncPreference();
            prefs.putString("external_provider_id", account.getProvider());
            prefs.putString("external_token", account.getToken());
            prefs.putLong("external_token_expires", account.getTokenExpires());
            prefs.putString("external_refresh_token", account.getRefreshToken());
            prefs.putString("external_user_id", account.getUserId());
        } else if (account instanceof SocialNetworkAccount) {
            // Joined with ":::" so that loadUserFromPreferences can split it back into provider
            // and user id.
            String stringId = account.getProvider() + ":::" + account.getUserId();

            Preference prefs = helper.getGlobalPreference();
            prefs.putString("Sync_social_network_id", stringId);
            prefs.putString("Sync_social_network_provider_id", account.getProvider());
            prefs.putString("Sync_social_network_user_id", account.getUserId());
            prefs.putString("Sync_social_network_network_token", account.getToken());
            prefs.putString("Sync_social_network_refresh_token", account.getRefreshToken());
            prefs.putLong("Sync_social_network_token_expires", account.getTokenExpires());
        }
    }

    /**
     * Wraps the static stores and singletons this manager uses, so they can be replaced through
     * the package-private constructor.
     */
    static class Helper {
        Preference getAccountPreference(String modelId) {
            return Sync.getPrefs(modelId);
        }

        AttendeeApi getAttendeeApi() {
            return AttendeeApi.getInstance();
        }

        String getModelId() {
            return Model.getDbName();
        }

        Preference getSyncPreference() {
            return Sync.getExternalPrefs();
        }

        Preference getProfilePreference() {
            // Returns the same store as getSyncPreference, so profile keys and external-account
            // keys live together.
            return Sync.getExternalPrefs();
        }

        PushServiceAdapter getPushAdapter() {
            return Product.getInstance().getAppComponent(PushServiceAdapter.class);
        }

        Preference getGlobalPreference() {
            return PrefsGlobal.getInstance();
        }

        /**
         * Makes sure the role table exists, then wraps the user-data database in a new store on
         * each call.
         */
        RoleStore createRoleStore() {
            UserData userData = UserData.getInstance();
            userData.createTable(new RoleTable());
            SQLiteDatabase db = userData.getDatabase();
            return new DefaultRoleStore(db);
        }
    }
}
