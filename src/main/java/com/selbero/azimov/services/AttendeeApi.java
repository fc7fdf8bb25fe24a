package com.selbero.azimov.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.annimon.stream.Objects;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.annimon.stream.function.Function;
import com.annimon.stream.function.Predicate;
import com.pritelor.analytics.events.AnalyticEvent;
import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.analytics2.AnalyticsComponent;
import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.encryption.SecureStorage;
import com.pritelor.core.interfaces.IShareScheduleSource;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.core.user.EventbaseAccount;
import com.pritelor.core.user.User;
import com.pritelor.core.user.UserManager;
import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.selbero.azimov.Controller;
import com.selbero.azimov.Loader;
import com.selbero.azimov.R;
import com.selbero.azimov.exceptions.FacebookLoginRequiredException;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.interfaces.OnFinishResultListener;
import com.selbero.azimov.interfaces.OnSocialNetworkProfileListener;
import com.selbero.azimov.interfaces.Preference;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.AttendeeCategory;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Intro;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.model.Profile;
import com.selbero.azimov.model.baseDb.CachePidTable;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.multievent.MultiEventPicker;
import com.selbero.azimov.pojo.DatabaseAccessRestrictionUpdater;
import com.selbero.azimov.pojo.ProfileImageUploadRequestBuilder;
import com.selbero.azimov.registration.RegistrationController;
import com.selbero.azimov.store.ShareMyScheduleStore;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.FileUtil;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API for the attendee database and the attendee web api.
 */
abstract public class AttendeeApi {

	// ongoing instance map, one per event db
	protected static HashMap<String, AttendeeApi> instances = new HashMap<String, AttendeeApi>();

	/**
	 * Get the instance for the current event db
	 *
	 * @return AttendeeApi instance
	 */
	public static synchronized AttendeeApi getInstance() {

		// One instance per event db name. The method is synchronized so two threads cannot create
		// two instances for the same name.
		String model = Model.getDbName();

		AttendeeApi api = instances.get(model);
		if (api == null) {
			api = Product.getInstance().getAttendeeApi();
			instances.put(model, api);
		}

		return api;

	}

	/**
	 * Forget all cached instances
	 */
	public static void clearInstances() {
		instances.clear();
	}

	/**
	 * The time the last sync check was done
	 */
	private long lastSyncCheck = 0;

	/**
	 * The cached attendee object
	 */
	private Attendee attendee = null;

	/**
	 * The most recently downloaded db file that has not been attached yet.
	 */
	private File pendingDb;

	/**
	 * Monitor object to update the pendingDb file
	 */
	private final Object pendingDbLock = new Object();

	/**
	 * Track the number of consecutive failed attempts to attach the database.
	 */
	private int attachFailures = 0;

	/**
	 * Whether currently busy syncing the attendee database.
	 */
	private volatile boolean syncing;

	/**
	 * The event db name this instance belongs to
	 */
	protected String accountKey = Model.getDbName();

	/**
	 * Holds the lock object for the database attached value, not the file on disk
	 */
	private final Object dbLock = new Object();

	/**
	 * True if the attendees database is attached
	 */
	private boolean dbAttached;

	/**
	 * The number of consecutive retries for the change list download
	 */
	private int retryCount = 0;

	/**
	 * Indicates to skip the login on the next logout
	 */
	private boolean skipLoginOnLogout = false;

	/**
	 * Empty constructor, called only through managed access
	 */
	protected AttendeeApi() {
		// nothing to do
	}

	/**
	 * Get the current attendees db path, backed by preference storage
	 *
	 * @return local path of the db
	 */
	public String getDbPath() {
		return PrefsGlobal.getInstance().getString("pref_db_version_path", "");
	}

	/**
	 * Bump the version
	 *
	 * @return the new version code
	 */
	private synchronized int nextDbVersion() {
		// Each call reads and persists the next number. With 4 stored, this stores and returns 5,
		// and that number is used up even if its file is never written.
		int dbVersion = getStoredDbVersion() + 1;
		PrefsGlobal.getInstance().putInt("attendee_version_key", dbVersion);
		return dbVersion;
	}

	/**
	 * Fetch the current stored db version, int backed by preference storage
	 */
	private synchronized int getStoredDbVersion() {
		return PrefsGlobal.getInstance().getInt("attendee_version_key", 0);
	}

	/**
	 * Return the version of the attached attendee db
	 *
	 * @return attached db version, null if the db is not attached
	 */
	public String fetchDbVersion(Context context) {
		if (attachDatabase()) {
			SqliteDB db = Database.getDatabase();
			if (db != null) {
				return db.queryString("SELECT value FROM attendees.info WHERE key='version'");
			}
		}
		return null;
	}

	/**
	 * Post that the attendee profile was updated
	 */
	private void postProfileUpdated() {
		BusProvider.getBus().post(new AttendeeApi.OnAttendeeProfileUpdated());
	}

	/**
	 * Whether the profile needs to be set up after activation
	 */
	public boolean needsProfileSetup() {
		return false;
	}

	/**
	 * Build an HMAC-SHA256 hash of the db info value keyed with the app's attendee db key
	 */
	private String computeHmac(String etagExpr) {
		if (TextUtils.isEmpty(etagExpr)) {
			return "";
		}
		String out = "";
		try {
			// The header must hold a ':::' separator. Only the segment after the first separator
			// is signed, so 'a:::b' signs 'b'.
			String etag = etagExpr.split(":::")[1];
			String plain = Controller.getAppContext().getString(R.string.attendee_db_key);
			// The result becomes the SQLCipher key of the downloaded file, stored by shouldProcess.
			// If the algorithm or key is rejected, an empty string is returned.
			out = MathUtil.hmac(plain, etag, "HmacSHA256");
		} catch (NoSuchAlgorithmException |InvalidKeyException e) {
			Log.verbose("AttendeeApi", "Error generating HMAC key: " + e.getMessage());
		}
		return out;
	}

	/**
	 * Get the filename of the attendees library db file
	 *
	 * @return file name of the db
	 */
	private String getDbFileName() {
		// With accountKey "ev1" this gives "ev1_attendees.sqlite". Versioned paths append the
		// counter with no separator, such as "ev1_attendees.sqlite5", which the cleanup patterns
		// read as version 5.
		return accountKey + "_attendees.sqlite";
	}

	/**
	 * Get the full local path for a new db file, with a freshly bumped version number appended
	 *
	 * @return full path to the db file
	 */
	synchronized private String getVersionedDbPath() {
		return getDbFullPath() + nextDbVersion();
	}

	/**
	 * Returns the pending db path in a thread-safe manner
	 */
	private File getPendingDb() {
		synchronized (pendingDbLock) {
			return pendingDb;
		}
	}

	/**
	 * The db folder joined with the db file name.
	 *
	 * @return full path to the db file without version
	 */
	public String getDbFullPath() {
		return Database.getDbDirectory(Controller.getAppContext()) + getDbFileName();
	}

	/**
	 * Whether the attendee profile has been marked as existing for this event
	 *
	 * @return True if the profile exists
	 */
	public boolean isDbPrepared(Context mContext) {
		return Sync.isProfileExists(accountKey);
	}

	/**
	 * retrieve the attendee id
	 *
	 * @return id of the attendee
	 */
	public long getAttendeeId() {
		return Sync.getUserId(accountKey);
	}

	/**
	 * Get the current attendee read from the database. This will attempt to attach the database if
	 * the attendee is not cached yet.
	 *
	 * @return current attendee row wrapper if present, null otherwise
	 */
	public Attendee getAttendee() {

		if (this.attendee == null) {

			// try to resolve the attendee
			if (attachDatabase()) {
				// The id comes from the instance of the current event db, which is this one only
				// while accountKey equals Model.getDbName().
				long attendeeId = AttendeeApi.getInstance().getAttendeeId();
				Attendee attendee = new Attendee(attendeeId);
				// A missing row is not cached, so the next call tries again.
				this.attendee = (attendee.hasSerial()) ? attendee : null;
			}
		}
		return this.attendee;
	}

	/**
	 * return the attendee name
	 *
	 * @return current name of the attendee
	 */
	public String getAttendeeName() {

		String name = null;
		// The serial stored by Sync takes precedence over the attendee row.
		String serial = Sync.getOriginalSerial(accountKey);
		if (serial != null) {
			name = serial;
		} else {

			DataObject attendee = this.getAttendee();
			if (attendee != null) {
				name = attendee.getOriginalSerial();
			}
		}
		return name;
	}

	/**
	 * Get the profile of the current user
	 *
	 * @return profile with the name and pictures of the user, or an empty one
	 */
	@Deprecated
	public Profile getProfile() {

		User u = Product.getInstance().getAppComponent(UserManager.class).getUser();

		if (u != null && u.getProfile().isPresent()) {

			com.pritelor.core.user.Profile p = u.getProfile().get();
			return new Profile(p.getProfileName(), p.getPictureUrl(),
					p.getPictureBigUrl());
		}

		return new Profile(null, null, null);
	}

	/**
	 * Check if the attendee list is opted out
	 *
	 * @return true if opted out
	 * @see Sync#isAttendeeListOptedOut()
	 */
	public boolean isAttendeeListOptedOut() {
		// Returns the opted-out flag as is.
		return Sync.isAttendeeListOptedOut();
	}

	/**
	 * Whether the current product allows access to the attendee listing
	 *
	 * @return true if permitted and not opted out
	 * @see #canViewConnections()
	 */
	public boolean canViewAttendeeList() {
		return Restrictions.getInstance().isPermitted(Restrictions.Permission.attendee_list)
				&& !Sync.isAttendeeListOptedOut();
	}

	/**
	 * Whether the current product allows access to the attendee connections
	 *
	 * @return true if permitted
	 * @see #canViewAttendeeList()
	 */
	public boolean canViewConnections() {
		return Restrictions.getInstance().isPermitted(Restrictions.Permission.action_connections);
	}

	/**
	 * Check if the database is currently ready to use.
	 *
	 * @return True if there is a sync account and the database is present
	 */
	public boolean isDbReady() {
		return hasSyncAccount() && isDbPresent();
	}

	/**
	 * True if the database is attached and available for queries
	 */
	public boolean isDbAttached() {
		synchronized (dbLock) {
			return dbAttached;
		}
	}

	/**
	 * Set the attached state of the database.
	 *
	 * @param attached True if the database is attached
	 */
	private void setAttached(boolean attached) {
		synchronized (dbLock) {
			this.dbAttached = attached;
		}
	}

	/**
	 * Returns true if there is a non-empty db on disk. Does not hold the database lock, since this
	 * is just checking the file
	 *
	 * @return true if the db is present
	 */
	public boolean isDbPresent() {
		// An empty saved path gives a file that does not exist, so this returns false.
		File database = new File(getDbPath());
		boolean dbExists = database.exists();
		// A missing file also has length 0, so the warning only fires for a file that exists but
		// is empty.
		boolean dbIsEmpty = database.length() == 0;

		if (dbExists && dbIsEmpty) {
			Log.warn("AttendeeApi", "Attendee DB is 0 bytes");
			trackEvent(new GenericAnalyticEvent("Error", "Attendee DB is 0 bytes", "isDBPresent"));
		}
		return dbExists && !dbIsEmpty;
	}

	/**
	 * Returns if the current sync is being executed
	 *
	 * @return true while syncing
	 */
	synchronized public boolean isSyncing() {
		return syncing;
	}

	/**
	 * Wrap the call to the sync to verify if the token is present
	 */
	public boolean hasSyncAccount() {
		return Sync.hasToken(accountKey);
	}

	/**
	 * Verify the attendees db attached to the schedule database
	 *
	 * @return True if the integrity check passes and the attached db has a version
	 */
	public boolean isScheduleDbValid() {

		SqliteDB schedule = Database.getDatabase();
		if (schedule != null) {
			try {
				Log.verbose("AttendeeApi", "Checking the schedule db for valid attendee db...");
				boolean valid;
				// QUICK_CHECK returns a single "ok" row when the file is intact. A non-empty
				// version must also exist, and any exception, including no attendees schema being
				// attached, yields false.
				try (Cursor cursor = schedule.rawQuery("PRAGMA QUICK_CHECK")) {
					valid = cursor.moveToFirst() && TextUtils.equals(cursor.getString(0), "ok");
				}
				if (valid) {
					try (Cursor cursor = schedule.rawQuery("SELECT value FROM attendees.info WHERE key='version'")) {
						valid = cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0));
					}
				}
				Log.verbose("AttendeeApi", "Closing schedule db attendee validity check...");
				return valid;
			} catch (Throwable te) {
				Log.info("AttendeeApi", "Attendee db in schedule db is valid", te);
			}
		}
		return false;
	}

	/**
	 * Whether we should prompt login to this app
	 */
	public boolean shouldPromptLogin() {

		boolean permitted = canViewAttendeeList();
		boolean registered = getAttendee() != null;
		boolean dbPrepared = isDbPrepared(Controller.getAppContext());

		boolean canViewConnections = this.canViewConnections();

		// With requiresLogin false by default, this class never prompts; subclasses enable it.
		return !registered && !dbPrepared && (permitted || canViewConnections) && requiresLogin();
	}

	/**
	 * Store the path of the current attendees db
	 */
	private void savePath(String localPath) {
		PrefsGlobal.getInstance().putString("pref_db_version_path", localPath);
	}


	/**
	 * Check if we should log in to the application on start
	 *
	 * @return True if we should log in rather than show the app content
	 */
	public static boolean isLoginRequiredOnStart(Context context) {
		return context.getResources().getBoolean(R.bool.needs_login_on_app_start);
	}

	/**
	 * Submit an empty profile
	 */
	private void fetchProfileDefault(Activity activity, final OnFinishListener finish) {
		loadEmptyProfile(activity, finish);
	}

	/**
	 * Mark the attendee profile as existing for this event
	 */
	public void onContextSync(Context context) {
		Sync.markProfileExists(accountKey);
	}

	/**
	 * Check if the data object is the current attendee
	 *
	 * @param object the data object
	 */
	public boolean isAttendeeObject(DataObject object) {
		boolean isIdAttendee = object != null && object.isType("attendee")
				&& object.getSerial() == Sync.getUserId(accountKey);
		return isIdAttendee;
	}

	/**
	 * Perform a sync of the attendee database if it is determined to be necessary.
	 */
	public void syncAttendeeDb(final Context ctx, final OnFinishListener finish) {
		// A busy sync or a hidden attendee list reports null rather than false, and
		// onActivationResult treats null as a cancel.
		if (isSyncing() || !canViewAttendeeList()) {
			if (finish != null) {
				finish.onFinish(null);
			}
			return;
		}

		Log.debug("AttendeeApi", "Attempting Sync");
		// From here on every outcome must call endSyncing, or isSyncing stays true and later syncs
		// return at once.
		beginSyncing();

		// When nothing is attached this is null and is sent as the request version.
		final String currentVersion = fetchDbVersion(ctx);

		ApiRequest request = EbApiRequest.create(EbApiEndpoint.attendee_list_get_updates);
		request.useGet();
		request.setVersion(currentVersion);
		request.setJsonObjectRequestListener((success, request1, result) -> {
			if (!success) {
				endSyncing();
				if (finish != null) {
					finish.onFinish(false);
				}
			} else {
				// We got some sort of an update (result specifies)
				String content;
				String version;

				if (result != null) {
					try {
						version = result.getString("version");
						content = result.getString("content");
					} catch (Exception e) {
						content = null;
						version = null;
						Log.warn("AttendeeApi", "Error during DB sync");
					}
				} else {
					content = null;
					version = null;
				}

				// A null result, a JSON error and an empty version are all treated as a failed
				// sync.
				if (TextUtils.isEmpty(version)) {
					// something went wrong with the update (just ignore it entirely)
					endSyncing();
					if (finish != null) {
						finish.onFinish(false);
					}
				} else if (version.equals(currentVersion)) {
					// We've already got the current version
					Log.debug("AttendeeApi", "No change");
					// The version is unchanged, so only the success time is recorded and nothing
					// is downloaded.
					Prefs.getInstance(ctx, accountKey)
							.putLong("lastDownloadSuccess", System.currentTimeMillis());
					endSyncing();
					if (finish != null) {
						finish.onFinish(true);
					}
				} else {

					OnFinishListener internalFinish = flag -> {
						if (flag != null && flag) {
							// record when the update was applied
							// the model restarts only on an open event database: an event picked in the catalogue
							// signs in before its database is installed, and the model starts when that one opens
							if (Database.getDatabase() != null) {
								Model.startUp(ctx, true);
							}
							Prefs.getInstance(ctx, accountKey)
									.putLong("lastDownloadSuccess",
											System.currentTimeMillis());
						}
						if (finish != null) {
							finish.onFinish(flag);
						}
					};

					// We need to download the new version

					if (AttendeeApi.getInstance().isDbAttached()) {
						// refresh the profile from the db once the new db is attached
						Prefs.getDefault().putBoolean("pref_read_profile_from_db", true);
					}

					// A content URL containing "/sqlite/" means a full database download. The sync
					// token is appended as a query parameter; any other content is fetched as a
					// change list.
					if (content.contains("/sqlite/")) {
						String doo = content + "?token=" + Sync.getToken(accountKey);
						// need to start downloading the full DB
						downloadFullDb(internalFinish, doo);
					} else {
						downloadChangeList(ctx, internalFinish, content);
					}
				}

			}
		});

		request.execute();
	}

	/**
	 * Download a change list and apply it to the attendee db
	 * @param ctx application context
	 * @param finish callback for when the change list is applied
	 * @param content content to download
	 */
	private void downloadChangeList(Context ctx, OnFinishListener finish, String content) {

		Log.debug("AttendeeApi", "Changelist");

			new XomoApiStringDownloaderWithAuth(ctx, content, (b, param, status) -> {
						// Syncing ends before the change list is applied, so the retry below can
						// begin a new sync.
						endSyncing();
						boolean fileSuccess = (b) ? applyChangeList(param) : b;
						if (fileSuccess) {
							// success
							retryCount = 0;
							if (finish != null) {
								finish.onFinish(true);
							}

							BusProvider.post(new OnAttendeeDbReady());
						} else {
							// try again, call from beginning
							++retryCount;
							// Worked count: the first two consecutive failures rerun the whole
							// sync, and the third resets the counter to 0 and stops retrying.
							if (retryCount < 3) {
								syncAttendeeDb(ctx, finish);
							} else {
								retryCount = 0;
								if (finish != null) {
									finish.onFinish(false);
								}
							}
						}
					}) {
						@Override
						protected Object getBody() throws IOException {
							// A null body makes this a request without a body.
							return null;
						}
					}.fetchWithAuth();
	}

	/**
	 * Apply a change list to a copy of the attendee db
	 *
	 * @param changeList the sql statements to execute, separated by ";;;;;"
	 */
	private boolean applyChangeList(String changeList) {
		// The change list is applied to a copy. The attached file is untouched until the copy
		// passes validation and becomes the pending db, which a later attachDatabase swaps in.
		File origDb = new File(getDbPath());
		File newDb = new File(getVersionedDbPath());

		SqliteDB currentDb = Database.getDatabase();
		if (currentDb == null) {
			return false;
		}

		SQLiteDatabase db = currentDb.getDatabase();
		if (db == null) {
			return false;
		}

		// Copy the current db to a new temp db file
		db.beginTransaction();
		try {
			FileUtil.copyFile(origDb, newDb);
			db.setTransactionSuccessful();
		} catch (IOException e) {
			Log.warn("AttendeeApi", "Error copying current db to a temp one when applying change list");
			return false;
		} finally {
			db.endTransaction();
		}

		// The copy is byte for byte, so it is opened with the key stored for the original file.
		String key = getFileVersionKey(origDb);

		boolean copySuccess = false;

		try {
			SqliteDB tempDb = new SqliteDB(key);
			Log.verbose("AttendeeApi", "Opening changelist tmp db...");
			tempDb.open(newDb);

			// Apply the update in a transaction
			tempDb.beginTransaction();
			try {
				String query = "";
				try {
					// Statements are separated by ";;;;;" with optional surrounding whitespace.
					// For example "A;;;;; ;;;;;B" splits into "A", "" and "B", and the empty piece
					// is skipped.
					String[] queries = changeList.split("\\s*;;;;;\\s*");
					for (String curQuery : queries) {
						if (Util.isNotEmpty(curQuery)) {
							// The statement is kept in query so the log shows which one failed.
							tempDb.execSql(query = curQuery);
						}
					}

					// Only reached after every statement ran. Any failure rolls back the whole
					// list, and the copy is then never made pending.
					tempDb.setTransactionSuccessful();
					copySuccess = true;
				} catch (Exception e1) {
					Log.warn("AttendeeApi", "Error while executing attendee incremental database update");
					Log.verbose("AttendeeApi", "\tquery='" + query + "', changeList='" + changeList + "'", e1);
					copySuccess = false;
				}
			} finally {
				tempDb.endTransaction();
				try {
					Log.verbose("AttendeeApi", "Closing changelist tmp db...");
					tempDb.close();
				} catch (IllegalStateException e) {
					copySuccess = false;
					Log.error("AttendeeApi", "Error while executing attendee incremental database update, endTransaction");
				}
			}

		} catch (SQLiteException e) {
			copySuccess = false;
			Log.warn("AttendeeApi", "Failed to open the db with the current key");
		}

		// The copy is checked again after it is closed, using the same key it was opened with.
		if (copySuccess && isDbFileValid(newDb, key)) {
			copySuccess = true;
		} else {
			copySuccess = false;
		}

		if (copySuccess) {

			// Save the new file version key
			storeFileVersionKey(getFileVersionKey(origDb), newDb);
			// The cached attendee is dropped so it is read again from the new file once that file
			// is attached.
			this.attendee = null;
			setPendingDb(newDb);
		}

		return copySuccess;
	}

	/**
	 * Download the full db content
	 * @param finish callback to notify when the db is done with download
	 * @param content the content to download
	 */
	private void downloadFullDb(OnFinishListener finish, String content) {

		Log.debug("AttendeeApi", "Full DB change");

		// The path is claimed before the download starts, so the version counter advances even
		// when the download later fails.
		final File downloadFile = new File(getVersionedDbPath());
		FileDownloader downloader = new FileDownloader(downloadFile,
				content, null, success -> {
					endSyncing();

					if (success != null && success) {
						if (downloadFile.length() == 0) {
							success = false;
							Log.warn("AttendeeApi", "Downloaded an Attendee DB of 0 bytes.");
							FileDownloader.deleteDownload(downloadFile.getPath());
						} else if (!isDbFileValid(downloadFile, getFileVersionKey(downloadFile))) {
							success = false;
							FileDownloader.deleteDownload(downloadFile.getPath());
						} else {
							setPendingDb(downloadFile);
							// If a database is already attached, the new file stays pending until
							// the next background attachDatabase call, for example from
							// getAttendee or fetchDbVersion.
							if (!isDbAttached()) {
								// nothing attached yet, attach the new db right away
								attachDatabase();
							}
						}
					}

					finish.onFinish(success);

				}) {
			@Override
			protected boolean shouldProcess(HttpURLConnection con) throws IOException {
				// shouldProcess runs before the body is written, so the key is stored under the
				// file's path hash before the validity check in the callback reads it back.
				String dbKey = computeHmac(con.getHeaderField("X-Db-Info"));
				storeFileVersionKey(dbKey, downloadFile);

				return super.shouldProcess(con);
			}
		};

		HttpQueue.enqueue(downloader);
	}

	/**
	 * Attach the attendees db after ensuring that it is a valid db file
	 *
	 * @return True if the attendees database is attached to the main database
	 */
	public boolean attachDatabase() {

		File freshDB = getPendingDb();

		SqliteDB currentDb = Database.getDatabase();
		if (currentDb == null) {
			return false;
		}

		SQLiteDatabase db = currentDb.getDatabase();
		if (db == null) {
			return false;
		}

		// On the main thread nothing is attached or detached. The call only reports whether the
		// file at getDbPath is already attached, and a pending download is ignored until a
		// background call runs.
		Looper main = Looper.getMainLooper();
		boolean inMain = main != null && main == Looper.myLooper();

		File dbFile = new File(getDbPath());
		boolean attached = SqliteDB.isDatabaseAttached(currentDb, "attendees", dbFile.getPath());

		// Don't block on the database attach operation from the main thread; if the db is already
		// attached just return true, otherwise return false.
		if (inMain) {
			if (attached) {
				if (!dbAttached) {
					Log.verbose("AttendeeApi", "Attendee DB ::  db attached nothing to do");
				}
				setAttached(true);
				return true;
			} else {
				return false;
			}
		}

		// Only one of these operations can occur at a time
		synchronized (db) {

			// A newer db is available, detach the one that's currently attached
			boolean justAttached = false;
			if (freshDB != null && freshDB.exists()) {
				Log.verbose("AttendeeApi", "Attendee DB :: New DB found. Use it.");
				//for data to be fetched from the new db file
				Prefs.getDefault().putBoolean("pref_read_profile_from_db", true);

				// The new file is swapped in only when the old one detached or nothing was
				// attached. Otherwise the pending file stays pending and the old database stays in
				// use until a later call.
				if (detachAttendeesDb() || !attached) {
					//if we successfully detached or we haven't previously attached, then we're ok to use the new database file
					Log.verbose("AttendeeApi", "Attendee DB ::  detached old db and preparing new");
					String path = freshDB.getPath();
					dbFile = new File(path);
					// The path is saved before the ATTACH is tried, so after a failed attach
					// getDbPath already names the new file.
					savePath(path);

					setAttached(false);
					// The pending file is cleared here so the same download is not swapped in a
					// second time.
					setPendingDb(null);
					attached = false;
					justAttached = true;
				}
			}

			if (!attached) {

				// We're not attached, attempt to open the file (if present)
				if (dbFile.exists()) {
					try {
						String curKey = getFileVersionKey(dbFile);
						// The KEY clause uses the key stored for this file. getFileVersionKey
						// never returns null, so a file without a stored key is attached with an
						// empty key.
						currentDb.execSql("ATTACH DATABASE '" + dbFile.getPath() + "' AS attendees KEY '" + curKey + "'");

						// Validation runs through the main connection against the attached schema.
						// A file that attaches but fails the check is detached and deleted, so the
						// next sync starts with no version.
						if (isScheduleDbValid()) {
							attached = true;
						} else {
							Log.error("AttendeeApi", "Attendee DB ::  the database is not properly attached delete it");
							detachAttendeesDb();
							dbFile.delete();
							attached = false;
						}

						// The counter is reset whenever the ATTACH statement itself succeeded,
						// even if validation then failed.
						attachFailures = 0;
					} catch (SQLiteException e) {
						// Worked count: the first and second failed attaches only raise the
						// counter to 1 and 2; the third finds 2, deletes the file and resets, then
						// the increment below leaves the counter at 1.
						if (attachFailures >= 2) {
							attachFailures = 0;
							Log.error("AttendeeApi", "Attendee DB ::  failed to attach 3 times Deleted? " + dbFile.delete());
						}
						attachFailures++;
						Log.info("AttendeeApi", "Attendee DB ::  error attaching attendees database attempt " + attachFailures, e);
						attached = false;
					}

					setAttached(attached);

					if (attached) {
						// justAttached is true only when this call replaced the saved path with a
						// pending download.
						BusProvider.post(new OnAttendeeDbReady(justAttached));
					}

					// Delete old files
					Preference prefs = Product.getInstance().getAppComponent(SecureStorage.class).getPreference(accountKey);
					Database.deleteMatchingFiles(getStoredDbVersion() - 1,
							getDbFileName(), Pattern.compile(accountKey + "_attendees\\.sqlite(\\d+).*"),
							prefs);
				}

				return attached;
			} else {
				if (!dbAttached) {
					Log.verbose("AttendeeApi", "Attendee DB ::  db attached nothing to do");
				}
				setAttached(true);
			}
		}


		return true;
	}

	/**
	 * Return the stored version key of a db file
	 *
	 * @param file db file the key belongs to
	 */
	private String getFileVersionKey(File file) {
		// Keys are stored under the SHA-256 hex of the file path, not the path itself. A file
		// reached through a different path string finds no key.
		String sha256 = MathUtil.sha256Hex(file.getPath());

		Preference storage = Product.getInstance().getAppComponent(SecureStorage.class).getPreference(accountKey);

		String vKey = storage.getString(sha256, null);
		// Lookup order is the secure prefs by hash, then the default prefs by hash, then the
		// default prefs by raw path. A raw-path entry is moved to the secure prefs and removed
		// from the default prefs.
		if (TextUtils.isEmpty(vKey)) {
			// not in the secure prefs, look for it in the Model prefs
			Prefs prefs = Prefs.getDefault();
			vKey = prefs.getString(sha256, null);
			if (TextUtils.isEmpty(vKey)) {
				vKey = prefs.getString(file.getPath(), null);
				if (vKey != null) {
					prefs.remove(file.getPath());
					storeFileVersionKey(vKey, file);
				}
			}

			// restore it in the secure prefs
			storeFileVersionKey(vKey, file);
			String pattern = accountKey + "_attendees\\.sqlite(\\d+).*";
			int currentVersion = getStoredDbVersion();

			// prune keys of old versions
			pruneOldDbFiles(pattern, currentVersion, prefs);

			Database.deleteMatchingFiles(currentVersion - 1, getDbFileName(), Pattern.compile(pattern), prefs);
		}

		// Callers always get a string; when no key is stored anywhere they get an empty one.
		if (vKey == null) {
			vKey = "";
		}

		return vKey;
	}

	/**
	 * Store the version key in the secure preference
	 *
	 * @param vKey key to store
	 * @param file db file the key belongs to
	 */
	private void storeFileVersionKey(String vKey, File file) {
		String sha256 = MathUtil.sha256Hex(file.getPath());

		Product.getInstance().getAppComponent(SecureStorage.class)
				.getPreference(accountKey)
				.putString(sha256, vKey);
	}

	/**
	 * Remove preference keys of db files older than the current version
	 *
	 * @param pattern file name pattern with the version as first group
	 * @param currentVersion current db version
	 * @param prefs preferences to prune
	 */
	private void pruneOldDbFiles(String pattern, int currentVersion, Preference prefs) {
		Pattern p = Pattern.compile(Database.getDbDirectory(Controller.getAppContext()) + pattern);
		Map<String, ?> all = prefs.getAll();
		for (String key : all.keySet()) {
			Matcher matcher = p.matcher(key);
			// find() is used, so the pattern may match anywhere in the key.
			if (matcher.find()) {
				// A version that cannot be parsed, including digits too large for an int, stays at
				// MAX_VALUE, so that key is never removed.
				int version = Integer.MAX_VALUE;
				String vStr = matcher.group(1);
				if (vStr != null) {
					try {
						version = Integer.parseInt(vStr);
					} catch (NumberFormatException e) {
						// nothing to do
					}
				}
				if (version < currentVersion) {
					prefs.remove(key);
				}
			}

		}

	}

	/**
	 * Detach the attendees db
	 *
	 * @return True if the attendees database was detached
	 */
	private boolean detachAttendeesDb() {
		boolean detached = false;

		synchronized (dbLock) {

			try {
				SqliteDB db = Database.getDatabase();
				if (SqliteDB.isDatabaseAttached(db, "attendees", null)) {
					db.execSql("DETACH DATABASE attendees");
				}

				// Counts as detached when nothing was attached as well.
				detached = true;
			} catch (SQLiteException e1) {
				Log.error("AttendeeApi", "Error detaching attendees database");
			}

			// still attached if the detach failed
			dbAttached = !detached;
		}
		return detached;
	}

	/**
	 * Checks if a column exists in a table of the attached DB.
	 *
	 * @param ctx context
	 * @param tableName table to check
	 * @param columnName column to look for
	 * @return true if the db is attached and the column exists
	 */
	public boolean isTableValid(Context ctx, String tableName, String columnName) {

		SqliteDB db = Database.getDatabase();

		boolean hasColumn = false;
		if (db != null && isDbAttached()) {
			hasColumn = SqliteDB.columnExists(db, tableName, columnName);
		}
		return hasColumn;
	}

	/**
	 * Check that a db file opens with the given key, passes the integrity check and has a version
	 *
	 * @param dbLocalPath db file
	 * @param curKey key of the db file
	 * @return true if valid
	 */
	public boolean isDbFileValid(File dbLocalPath, String curKey) {

		boolean valid = false;
		// Any failure while opening or querying, such as a wrong key or a file that is not a
		// database, yields false. The temp connection is closed on both paths.
		SqliteDB tempDb = new SqliteDB(curKey);
		try {
			Log.verbose("AttendeeApi", "Opening attendee db for validity check...");
			tempDb.open(dbLocalPath);

			try (Cursor cursor = tempDb.rawQuery("PRAGMA QUICK_CHECK")) {
				valid = cursor.moveToFirst() && TextUtils.equals(cursor.getString(0), "ok");
			}
			if (valid) {
				// The table is unqualified here because the file is opened on its own, while the
				// main connection checks 'attendees.info'.
				try (Cursor cursor = tempDb.rawQuery("SELECT value FROM info WHERE key='version'")) {
					valid = cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0));
				}
			}
			Log.verbose("AttendeeApi", "Closing attendee db for validity check...");
		} catch (Throwable te) {
			try {
				Log.warn("AttendeeApi", "isDbValid( <redacted> )", te);
			} finally {
				tempDb.close();
			}
			return false;
		}

		tempDb.close();
		return valid;
	}

	/**
	 * Logout and remove the sync account
	 */
	public void logout(final Activity context) {
		final Context applicationContext = context.getApplicationContext();

		// Resetting to 0 makes the next syncAllDataIfDue check due at once.
		lastSyncCheck = 0;
		this.attendee = null;

		// invoke the api request to logout externally
		ApiRequest logoutRequest = EbApiRequest.create(EbApiEndpoint.logout);
		logoutRequest.useGet();
		// The server logout is not awaited; local cleanup goes ahead regardless of its result.
		logoutRequest.execute();

		// Clear the hmac key when performing a logout
		NetworkUtil.clearHmacKey();

		// The permissions are read before clearSession so a change can be detected afterwards.
		List<String> prePermissions = Sync.getPermissions();

		Sync.clearSession(applicationContext);

		// only update the restrictions when the permissions changed
		if (Sync.getPermissions() != prePermissions) {
			ThreadManager.diskManager().execute(() -> (new DatabaseAccessRestrictionUpdater())
					.updateRestrictions(true));
		}

		clearStoredCredentials();

		Product.getInstance().getAnalyticsManager().reset();

		AnalyticsComponent analyticsComponent = Product.getInstance().getAppComponent(AnalyticsComponent.class);
		analyticsComponent.getTrackUseCase().track(
				new EbLogoutTrackEvent(), LogoutTrackHandler.instance);
		analyticsComponent.getManager().reset();

		Product.getInstance().getAppComponent(UserManager.class).clear();

		Product.getInstance().getAppComponent(AppInfoProvider.class).setAttendeeGroupCode("");

		UserData.getInstance().deleteDatabase();
		RegistrationController.getInstance().reset();
		// Detached before resetDatabase deletes the file it points to.
		detachAttendeesDb();

		ShareMyScheduleStore.getInstance().resetTables();

		PushServiceAdapter pushServiceAdapter = Product.getInstance().getAppComponent(PushServiceAdapter.class);
		pushServiceAdapter.removeRoleTags();
		pushServiceAdapter.clearAlias();

		resetDatabase();

		//clear any facebook session
		FacebookApi.getInstance().logout();

		Intent intent;
		if (CONFIG.multiDbPickerEnabled()) {

			// remove the cache pref
			PrefsGlobal.getInstance().remove("PREF_CACHE_MY_EVENTS");

			// go back to the multi event picker if a login is needed
			if (!skipLoginOnLogout &&
					(applicationContext.getResources().getBoolean(R.bool.needs_login_on_app_start)
							|| CachePidTable.getInstance(applicationContext)
							.isLoginRequired(Model.getDbName()))) {
				MultiEventPicker picker = new MultiEventPicker(context);
				picker.restartApp();
			}
		} else {
			SqliteDB db = Database.getDatabase();
			boolean needsLogin = applicationContext.getResources().getBoolean(R.bool.needs_login_on_app_start);
			if (db != null && Intro.isLoginMandatory()) {
				needsLogin = true;
				Intro.markLoginShown();
			}
			if (!skipLoginOnLogout && needsLogin) {
				// Take the user to the main activity
				intent = new Intent(applicationContext, Loader.getMainActivityClass());
				// Clearing the task stops Back from returning to screens of the logged-out
				// session.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				context.startActivity(intent);
			}
		}

		// The skip flag applies to one logout only and is cleared whatever branch ran.
		skipLoginOnLogout = false;

		// clear image cache
		ImageUtil.clearCache();

		// clear fileCache
		FileCache.getInstance().clearMemoryCache();

		// clear the secure preferences of this event
		Product.getInstance().getAppComponent(SecureStorage.class).clearPreference(accountKey);

		BusProvider.getBus().post(new OnAttendeeLogout());

	}

	/**
	 * Logout, optionally without showing the login afterwards.
	 *
	 * @param context   Context to work from (for ui stuff)
	 * @param withFlags Whether to skip the login after this logout
	 */
	public void logoutWithFlag(final Activity context, Boolean withFlags) {
		// A null flag keeps whatever skip setting was already set.
		if (withFlags != null) {
			skipLoginOnLogout = withFlags;
		}
		logout(context);
	}

	/**
	 * Called during logout
	 */
	public void clearStoredCredentials() {
		// nothing for default
	}

	/**
	 * Reset the attendee db, ripping out the current data so it can sync from the top.
	 */
	private void resetDatabase() {

		// Reset attendee instance ref
		this.attendee = null;

		// Delete the current attendee db file
		FileDownloader.deleteDownload(getDbPath());

		// Remove the attendees db path
		PrefsGlobal.getInstance().remove("pref_db_version_path");

		// Remove the attendees db version
		PrefsGlobal.getInstance().remove("attendee_version_key");

		// The version key was just removed, so the stored version reads as 0 here.
		Database.deleteMatchingFiles(getStoredDbVersion(), getDbFileName(),
				Pattern.compile(accountKey + "_attendees\\.sqlite(\\d+).*"),
				Product.getInstance().getAppComponent(SecureStorage.class).getPreference(accountKey));
	}

	/**
	 * Indicate that we're now busy updating the database
	 */
	synchronized private void beginSyncing() {
		syncing = true;
	}

	/**
	 * Indicate that the current sync is done
	 */
	synchronized private void endSyncing() {
		syncing = false;
	}

	/**
	 * Forget the last sync check, so the next one is due
	 */
	public void resetSync() {
		lastSyncCheck = 0;
	}

	/**
	 * Forget the attendee state of the previous event database: a newly opened database has no
	 * attendees db attached
	 */
	public void reset() {
		this.attendee = null;
		setAttached(false);
		resetSync();
	}

	/**
	 * Whether a sync check is due: the network is available and the configured interval has
	 * passed since the last check
	 */
	private boolean isSyncCheckDue() {
		if (!NetworkUtil.isOnline()) {
			return false;
		}
		long now = System.currentTimeMillis();
		// Seconds are converted with a long multiply, so 300 gives 300000 ms. Because
		// lastSyncCheck starts at 0, the first check is always due.
		long interval = CONFIG.syncCheckIntervalSeconds() * 1000L;
		if (now - lastSyncCheck > interval) {
			// The timestamp moves only when a check is due; without a network it is left
			// unchanged.
			lastSyncCheck = now;
			return true;
		}
		return false;
	}

	/**
	 * Sync all data if a sync check is due
	 */
	public void syncAllDataIfDue(Activity activity) {
		if (isSyncCheckDue()) {
			onSyncAllData(activity);
		}
	}

	/**
	 * Set the pending DB
	 *
	 * @param file db file def
	 */
	private void setPendingDb(File file) {
		synchronized (pendingDbLock) {
			pendingDb = file;
		}
	}

	/**
	 * Return whether the library should prompt users to login
	 *
	 * @return true if login is required
	 */
	public boolean requiresLogin() {
		return false;
	}

	/**
	 * Whether the app can be used without logging in
	 */
	public boolean allowsGuest() {
		return !requiresLogin();
	}

	public boolean isLoggedIn() {
		return hasSyncAccount();
	}

	public boolean isActivated() {
		return hasSyncAccount();
	}

	public boolean needsActivation() {
		return !hasSyncAccount();
	}

	/**
	 * Logged in, but the attendee directory is not set up for this account yet
	 */
	public boolean needsBadgeLink() {
		return hasSyncAccount() && !isDbReady();
	}

	public boolean isAttendeeListOptIn() {
		return !Sync.isAttendeeListOptedOut();
	}

	public boolean hasAttendeeListPermission() {
		return Restrictions.getInstance().isPermitted(Restrictions.Permission.attendee_list);
	}

	public boolean canEditTags() {
		return hasSyncAccount();
	}

	public void requestActivation(FragmentActivity context, OnAttendeeActivatedListener finishListener) {
		activate(context, finishListener);
	}

	public void showProfile(OnFinishListener finish) {
		optInAttendeeList(finish);
	}

	public void loginPasswordless(String token, String refreshToken, OnFinishListener finish) {
		loginWithTokens(token, refreshToken, finish);
	}

	/**
	 * Refresh the session token when it has expired
	 */
	public void ensureValidToken() {
		long expires = Sync.getTokenExpires(accountKey);
		if (hasSyncAccount() && expires > 0 && expires < System.currentTimeMillis()) {
			SyncRefreshTokenRequest.start(Controller.getAppContext(), (success, code) -> {
			});
		}
	}

	/**
	 * Attach the attendee directory, if there is one, so that it can be queried
	 */
	public void load() {
		if (isDbPresent() && !isDbAttached()) {
			attachDatabase();
		}
	}

	/**
	 * Activate the attendee profile and display registration view
	 *
	 * @param context activity to show the registration from
	 */
	public abstract void activateAccount(final FragmentActivity context, final OnFinishListener finish);

	/**
	 * Events this library posts
	 */
	public static class OnAttendeeDbReady {
		public OnAttendeeDbReady() { }
		public OnAttendeeDbReady(boolean fresh) { }
	}

	public static class OnAttendeeSyncAllData {}
	public static class OnAttendeeLogout {}
	public static class OnAttendeeLogin {}
	public static class OnAttendeeProfileUpdated {}
	public static class OnAttendeeBadgeActivated {}

	/**
	 * iface to define a callback function for the library user
	 */
	public interface OnAttendeeActivatedListener {
		/**
		 * Whether the attendee was activated or not
		 * @param attendeeFirstActivation whether it is the first time attendee was activated
		 */
		void onActivated(boolean attendeeFirstActivation);

		/**
		 * Notification that the activation was cancelled
		 */
		void onCancel();

		/**
		 * Notification that the activation was declined
		 */
		void onDeclined();
	}

	/**
	 * Whether the registration is open
	 */
	public boolean isRegistrationOpen() {
		return false;
	}

	/**
	 * Whether account creation is supported
	 */
	public boolean supportsCreateAccount() {
		return false;
	}

	/**
	 * Activate the attendee, showing the profile setup if needed
	 */
	public void activate(FragmentActivity context, OnAttendeeActivatedListener finishListener) {
		activateWithLoginFlag(context, finishListener, true);
	}

	/**
	 * Activate, telling the result as true (activated), false (declined) or null (cancelled)
	 */
	public void activate(FragmentActivity context, final OnFinishListener finish) {
		activate(context, new OnAttendeeActivatedListener() {
			@Override
			public void onActivated(boolean attendeeFirstActivation) {
				finish.onFinish(true);
			}

			@Override
			public void onCancel() {
				finish.onFinish(null);
			}

			@Override
			public void onDeclined() {
				finish.onFinish(false);
			}
		});
	}

	/**
	 * Callback to be called before finishing the profile setup and closing the profile update activity.
	 * @param activity Activity based from which the app will finish profile setup
	 * @param finish callback to be executed to close the activity
	 */
	public void onAttendeeActivity(Activity activity, OnFinishListener finish) {

	}

	/**
	 * Activate the attendee, optionally without the profile setup
	 */
	public void activateWithLoginFlag(FragmentActivity context,
									  final OnAttendeeActivatedListener finishListener,
									  boolean withLogin) {
		// Result flags mean true for success, false for declined and null for cancelled.
		OnFinishListener finish = flag -> {
			if (flag != null && flag) {
				BusProvider.getBus().post(new OnAttendeeLogin());

				// Profile setup runs in addition to the activation below, not instead of it.
				if (withLogin && needsProfileSetup()) {
					onAttendeeActivity(context, successProfile -> {
						if (finishListener != null) {
							if (successProfile != null) {
								if (successProfile) {
									// profile updated
									finishListener.onActivated(false);
								} else {
									// user declined
									finishListener.onDeclined();
								}
							} else {
								finishListener.onActivated(false);
							}
						}
					});
				}

				if (AttendeeApi.getInstance().canViewAttendeeList()) {
					onActivationNeeded(context, finishListener);
				} else {
					onActivationResult(context, true, finishListener, false);
				}
			} else {
				onActivationResult(context, flag, finishListener, false);
			}
		};

		// Account activation is skipped when a token exists and either profile sync is off or a db
		// file is already present.
		if (hasSyncAccount() && (!supportsProfileSync() || isDbPresent())) {
			finish.onFinish(true);
		} else {
			activateAccount(context, finish);
		}
	}

	/**
	 * Whether a profile sync can occur
	 * @return supports profile sync
	 */
	protected boolean supportsProfileSync() {
		return true;
	}

	/**
	 * Update the profile with empty pictures
	 *
	 * @param finish called with the update result
	 */
	public void syncWithDefaultProfile(final OnFinishListener finish) {
		HashMap<String, String> data = new HashMap<>();
		data.put("picture_url", "");
		data.put("picture_big_url", "");

		updateProfile(data, null, finish);

	}

	/**
	 * Method which triggers the pop-up dialog containing
	 * the different category selection options.
	 */
	private void showCategoryPicker(final Activity activity, final List<AttendeeCategory> categories, final OnCategorySelectedListener categorySelectedListener) {

		Util.runOnMainThread(() -> {

			final View view = View.inflate(activity, R.layout.attendee_select_category, null);

			String message = SEMANTICS.attendeeCategorySelectionMessage();
			((TextView) view.findViewById(R.id.message)).setText(message);

			final Spinner spinner = (Spinner) view.findViewById(R.id.category_selector);
			spinner.setAdapter(new ArrayAdapter<>(
					activity,
					android.R.layout.simple_spinner_dropdown_item,
					android.R.id.text1,
					categories
			));

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setView(view);
			builder.setTitle(R.string.attendee_profile_select_categories_title);
			// Not cancelable, so the positive button is the only way out. With an empty list the
			// selected item is null.
			builder.setCancelable(false);
			builder.create();
			builder.setPositiveButton(R.string.attendee_profile_select_categories_button, (dialog, which) -> {
				dialog.dismiss();
				AttendeeCategory selected = (AttendeeCategory) spinner.getSelectedItem();
				categorySelectedListener.onCategorySelected(selected);
			});
			builder.show();
		});
	}

	/**
	 * Fetch the active attendee categories.
	 */
	public void fetchCategories(final OnGetCategoriesListener getCategoriesListener) {

		ApiRequest request = EbApiRequest.create(EbApiEndpoint.profile_get_categories);
		request.setJsonArrayRequestListener((success, request1, categoriesResponse) -> {

			try {
				if(categoriesResponse != null) {

					List<AttendeeCategory> categories = new ArrayList<>(categoriesResponse.length());
					for (int i = 0; i < categoriesResponse.length(); i++) {
						JSONObject c = categoriesResponse.getJSONObject(i);
						// On Android getString turns a numeric 1 into "1" as well. Only active
						// categories are kept.
						if (c.getString("active").equals("1")) {
							int id = c.getInt("id");
							String category = c.getString("category");
							AttendeeCategory attendeeCategory = new AttendeeCategory(id);
							attendeeCategory.setName(category);
							categories.add(attendeeCategory);
						}
					}
					// A missing field in any entry makes the whole fetch report null.
					getCategoriesListener.onCategoriesFetched(categories);
				} else {
					getCategoriesListener.onCategoriesFetched(null);
				}
			} catch(Exception e) {
				Log.info("AttendeeApi", "Error retrieving attendee categories", e);
				getCategoriesListener.onCategoriesFetched(null);
			}

		});
		request.execute();
	}

	/**
	 * Allow external parts to update fields in the users profile.
	 *
	 * @param updates a map of the fields to update
	 */
	public void updateProfile(final Map<String, String> updates,
							  final AttendeeCategory attendeeCategory,
							  final OnFinishListener finisher) {
		updateProfileWithChangelist(updates, attendeeCategory, true, finisher);
	}

	/**
	 * Allow external parts to update fields in the users profile.
	 *
	 * @param updates a map of the fields to update
	 */
	public void updateProfileWithChangelist(final Map<String, String> updates,
											final AttendeeCategory attendeeCategory,
											final boolean fetchChanges, final OnFinishListener finisher) {
		sendProfileUpdate(updates, attendeeCategory, fetchChanges, finisher, null);
	}

	/**
	 * Build the profile update and send it to the backend
	 */
	public void sendProfileUpdate(final Map<String, String> updates, final AttendeeCategory attendeeCategory, final boolean fetchChanges, final OnFinishListener finisher, final Runnable preSyncRunnable) {
		JSONObject result = new JSONObject();
		try {
			// Convert the strings to json
			JSONObject data = new JSONObject();
			for (Map.Entry<String, String> curEntry : updates.entrySet()) {
				data.put(curEntry.getKey(), curEntry.getValue());
			}

			// Update the data node in the result object
			result.put("data", data);

			if (attendeeCategory != null) {
				result.put("categories", attendeeCategory.getSerial());
			}
		} catch (JSONException e) {
			Log.verbose("AttendeeApi", "updateAttendeeProfile", e);
		}

		this.sendProfileRequest(fetchChanges, finisher, preSyncRunnable, result);

	}

	/**
	 * Send the profile update request
	 */
	public void sendProfileRequest(final boolean fetchChanges, final OnFinishListener finisher, final Runnable preSyncRunnable, JSONObject result) {
		final Context ctx = Controller.getAppContext();

		final Map<String, Object> params = new HashMap<>(4);

		params.put("updates", result.toString());

		String authToken = Product.getInstance().getExternalToken();
		Log.verbose("AttendeeApi", "auth_token=<redacted>");
		params.put("auth_token", authToken);

		// ask for the change list if requested
		if (fetchChanges) {
			params.put("changelist", "1");
		}

		EbApiRequest request = EbApiRequest.create(EbApiEndpoint.profile_update);
		request.withAuthToken(true);
		request.setParams(params);

		request.setJsonObjectRequestListener((success, request1, response) -> {
			if (!success) {

				notifyProfileResult(false, finisher);
			} else if (!fetchChanges) {

				notifyProfileResult(true, finisher);
			} else {

				mergeSocialAccount(request1, result);

				try {

					// A null response passes null to the decoder and ends in the catch below,
					// reporting failure. An empty changelist decodes to an empty string and
					// reports success without a sync.
					String changelist = (response != null) ? response.optString("changelist", "") : null;

					// The decoded bytes are read with the platform default charset.
					final String decodedChangeList = new String(Base64.decode(changelist, Base64.DEFAULT));

					if (Util.isNotEmpty(decodedChangeList)) {

						final OnFinishListener changeListFinisher = flag -> {
							if (flag != null) {
								if (flag) {

									boolean success1 = applyChangeList(decodedChangeList);
									if (success1) {

										// make sure the model rebinds
										Model.startUp(ctx, true);
										BusProvider.getBus().post(new OnAttendeeProfileUpdated());

									}
									notifyProfileResult(success1, finisher);
								} else {
									notifyProfileResult(false, finisher);
								}
							}

						};

						// Without a local db, a full sync runs first and the change list is then
						// applied on top. preSyncRunnable runs before it because syncAttendeeDb
						// returns at once while the list is opted out.
						if (!isDbPresent()) {

							if (preSyncRunnable != null) {
								preSyncRunnable.run();
							}

							syncAttendeeDb(ctx, changeListFinisher);
						} else {
							changeListFinisher.onFinish(true);
						}

					} else {
						// change list string not there
						notifyProfileResult(true, finisher);
					}
				} catch (Exception e) {

					Log.verbose("AttendeeApi", "Error during attendee profile update: " + e.getMessage());

					notifyProfileResult(false, finisher);
				}
			}
		}).execute();
	}

	/**
	 * Notify the listener of a profile update result, if there is one.
	 *
	 * @param state flag
	 */
	protected void notifyProfileResult(boolean state, final OnFinishListener listener) {
		if (listener != null) {
			listener.onFinish(state);
		}
	}

	/**
	 * Merge the profile returned for the request's token into the stored user profile.
	 *
	 * @param request the profile update request
	 */
	private void mergeSocialAccount(ApiRequest request, JSONObject result) {
		Object token = request.getParams().get("token");

		if (result != null && token != null) {
			com.pritelor.core.user.Profile newProfile = SyncLoginRequest.makeProfile(result);

			final UserManager userManager = Product.getInstance().getAppComponent(UserManager.class);


			// find the user with an eventbase account matching the token
			final Optional<User> original = Optional.ofNullable(userManager.getUser())
					.filter((Predicate<User>) u ->

							Stream.of(u.getAccounts())

									// eventbase accounts
									.filter(account -> account instanceof EventbaseAccount)

									// matching the token
									.filter(eventbaseAccount -> Objects.equals(eventbaseAccount.getToken(), token.toString()))

									// any match
									.findFirst().isPresent());

			// attempt to update the profile information
			original.ifPresent((Consumer<User>) u -> {

				Stream.of(new com.pritelor.core.user.Profile[]{newProfile,
						u.getProfile().orElse(null)})

						.filter(profile -> profile != null)

						.reduce((profile, other) -> userManager.mergeProfile(other, profile))

						// persist the changes
						.ifPresent(profile -> userManager.updateProfile(u.getUserId(), profile));
			});

			// identify the user afterwards
			original.map((Function<User, User>) userInternal -> userManager.findUser(userInternal.getUserId()))
					.ifPresent(user -> Product.getInstance().getAppComponent(
							AnalyticsComponent.class).getIdentifyUseCase().identify(user));
		}
	}

	/**
	 * Submit an empty social profile
	 */
	protected void loadEmptyProfile(Activity activity, final OnFinishListener finish) {
		Map<String, String> r = Collections.emptyMap();
		fetchSocialProfile(activity, finish).onProfileFetched(r);
	}

	/**
	 * returns a new social network profile listener that submits the fetched profile
	 *
	 * @param finish finish to update once the profile is submitted
	 * @return profile listener
	 */
	public OnSocialNetworkProfileListener fetchSocialProfile(Activity activity, final OnFinishListener finish) {

		Context ctx = activity.getApplicationContext();

		// Held weakly so a slow category fetch does not keep the activity alive; if it is gone,
		// the result is false.
		final WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);


		return new OnSocialNetworkProfileListener() {
			@Override
			public void onProfileFetched(final Map<String, String> r) {

				final OnFinishListener lastAttempt = flag -> {
					if (flag != null && flag) {
						// Marking the profile as existing makes later activations take the sync
						// path in onActivationNeeded.
						onContextSync(ctx);
						finish.onFinish(true);
					} else {
						finish.onFinish(flag);
					}
				};

				if (CONFIG.attendeeCategoryMandatory()) {
					fetchCategories(categories -> {
						Activity subActivity = activityWeakReference.get();
						if (categories != null && subActivity != null) {
							showCategoryPicker(subActivity, categories, category -> updateProfile(r, category, lastAttempt));
						} else {
							finish.onFinish(false);
						}
					});
				} else {
					updateProfile(r, null, lastAttempt);
				}
			}

			@Override
			public void onProfileFetchFailed(String errorMessage_IGNORED) {
				finish.onFinish(false);
			}
		};
	}

	/**
	 * Sync the attendee db if the profile exists, otherwise submit an empty profile first
	 */
	public void onActivationNeeded(final Activity context, final OnAttendeeActivatedListener finishListener) {
		if (isDbPrepared(context)) {

			final OnFinishListener onFinishListener = flag -> {
				onActivationResult(context, flag, finishListener, false);
				postProfileUpdated();
			};

			// we need to sync the attendee db
			syncAttendeeDb(context, onFinishListener);

		} else {
			// first time: submit a profile to the API
			fetchProfileDefault(context, flag -> onActivationResult(context, flag, finishListener, true));
		}
	}

	/**
	 * result of the activation
	 */
	private void onActivationResult(final Activity context, Boolean flag, final OnAttendeeActivatedListener finishListener, boolean newActivation) {
		if (flag != null) {

			if (flag) {

				onSyncAllData(context);

				// finish
				if (finishListener != null) {
					finishListener.onActivated(newActivation);
				}
			} else if (finishListener != null) {
				finishListener.onDeclined();
			}
		} else if (finishListener != null) {
			finishListener.onCancel();
		}
	}

	public void uploadProfileImage(String imagePath, OnFinishListener finish) {
		// create the request build for this
		ProfileImageUploadRequestBuilder requestBuilder = new ProfileImageUploadRequestBuilder();
		requestBuilder.setImagePath(imagePath);
		requestBuilder.upload(finish);
	}

	/**
	 * Use the profile pictures of the social network for the profile
	 */
	public void linkSocialProfileImage(final Activity context, final SocialNetwork network, final OnFinishListener finish) {
		OnFinishResultListener<Pair<String, String>> imageFetchedResultListener = (success, imageUrl) -> {

			if (success != null && success) {

				HashMap data = new HashMap<>();
				data.put("picture_url", imageUrl.first);
				data.put("picture_big_url", imageUrl.second);

				updateProfile(data, null, finish);
			} else {
				finish.onFinish(success);
			}
		};

		// Only FACEBOOK is handled here.
		if (network == SocialNetwork.FACEBOOK) {

			try {
				FacebookApi.getInstance().fetchProfilePictures(imageFetchedResultListener);
			} catch (FacebookLoginRequiredException e) {

				// After a successful login the fetch is tried once more.
				FacebookApi.getInstance().login(context, flag -> {
					if (flag != null && flag) {
						try {

							FacebookApi.getInstance().fetchProfilePictures(imageFetchedResultListener);
						} catch (FacebookLoginRequiredException e1) {
							Log.warn("AttendeeApi", "Facebook error", e1);
							imageFetchedResultListener.onFinishResult(false, null);
						}
					} else {
						imageFetchedResultListener.onFinishResult(flag, null);
					}
				});
			}
		}
	}

	/**
	 * Perform a full sync of the attendee data
	 *
	 * @param context activity to sync from
	 */
	protected void onSyncAllData(final Activity context) {

		if (hasSyncAccount()) {
			FavoriteSyncApi.getInstance().syncFavorites(null);

			Product.getInstance().getNoteSyncApi().syncNotes();
			Product.getInstance().getFeedbackSyncApi().sync((OnFinishListener) null);

			IShareScheduleSource share = Product.getInstance().getShareScheduleSource();
			if (share.isEnabled()) {
				share.enableShareSchedule((b, s) -> {});
			}

			Product.getInstance().getAppComponent(MeetingsApi.class).syncMeetings();

			GameApi.getInstance().refreshGameData();

			// sync the attendee db
			syncAttendeeDb(context, success -> {
				AttendeeMessagingApi.getInstance().syncDirectMessages(Controller.getAppContext());

				//register the user for push
				if (success != null) {
					// The push alias is set only for a finished sync; a null result skips it.
					pushSyncId(success);
				}
			});

			SocialMessageApi.getInstance().syncAll();

			// post that we are synced
			BusProvider.post(new OnAttendeeSyncAllData());
		}
	}

	/**
	 * Register this user's id as push alias.
	 *
	 * @param finish true if the sync succeeded
	 */
	protected void pushSyncId(boolean finish) {
		if (finish) {
			// Uses the current event db name, not accountKey.
			long id = Sync.getUserId(Model.getDbName());
			Product.getInstance().getAppComponent(PushServiceAdapter.class).setAliasValue(Long.toString(id));
		}
	}

	/**
	 * Call the listener with false, if there is one
	 *
	 * @return false
	 */
	public boolean loginWithStoredCredentials(OnFinishListener finish, boolean flag) {
		if (finish != null) {
			finish.onFinish(false);
		}
		return false;
	}

	/**
	 * Log in with the supplied tokens and refresh them against the server
	 */
	public void loginWithTokens(String token, String refreshToken, OnFinishListener finish) {
		Preference preference = Sync.getUserPrefs();
		preference.putString("Sync_token", token);
		preference.putLong("Sync_token_expires", 0L);
		preference.putString("Sync_refresh_token", refreshToken);
		SyncRefreshTokenRequest.start(Controller.getAppContext(), (success, code) -> {
			if (!success) {
				// clear the tokens again
				Preference failed = Sync.getUserPrefs();
				// On a failed refresh all three token values are reset, so a failed login leaves
				// no tokens stored.
				failed.putString("Sync_token", (String) null);
				failed.putLong("Sync_token_expires", 0L);
				failed.putString("Sync_refresh_token", (String) null);
			}
			trackEvent(new GenericAnalyticEvent("Login", "Passwordless", success ? "Success" : "Failure"));
			onPasswordlessLoginResult(success, code, finish);
		});
	}

	/**
	 * Result of the token login
	 */
	protected void onPasswordlessLoginResult(boolean success, int code, OnFinishListener finish) {
		finish.onFinish(success);
	}

	/**
	 * Make the profile visible in the attendee list
	 */
	public void optInAttendeeList(OnFinishListener finish) {
		HashMap<String, String> data = new HashMap<>(3);
		data.put("profile_visible", "1");
		// Clearing the opt-out before the sync is needed because syncAttendeeDb refuses to run
		// while opted out.
		sendProfileUpdate(data, null, true, finish, () -> Sync.setAttendeeListOptOut(false));
	}

	/**
	 * Hide the profile from the attendee list and drop the local attendee db
	 */
	public void optOutAttendeeList(Context context, OnFinishListener finish) {
		HashMap<String, String> data = new HashMap<>(3);
		data.put("profile_visible", "0");
		// Hiding the profile requests no change list; on success the local attendee db is detached
		// and deleted.
		updateProfileWithChangelist(data, null, false, flag -> {
			if (flag != null && flag) {
				Sync.setAttendeeListOptOut(true);
				detachAttendeesDb();
				resetDatabase();
				if (finish != null) {
					finish.onFinish(true);
				}
			} else if (finish != null) {
				finish.onFinish(flag);
			}
		});
	}

	/**
	 * @see SocialNetwork for the set of social networks
	 */
	public void linkSocialNetwork(final Activity activity,
								  final SocialNetwork network, final OnFinishListener finish) {

		OnSocialNetworkProfileListener profileCallback = new OnSocialNetworkProfileListener() {
			@Override
			public void onProfileFetched(final Map<String, String> r) {
				updateProfile(r, null, finish);

				if (CONFIG.shareScheduleForceSignup()) {
					//Activate share schedule when logging with a social network
					Product.getInstance().getShareScheduleSource().updateShareStatus((success, error) -> {
						//do nothing
					});
				}

			}

			@Override
			public void onProfileFetchFailed(String facebookFetchFailed) {
				finish.onFinish(false);
			}
		};

		if (network == SocialNetwork.FACEBOOK) {
			try {
				FacebookApi.getInstance().fetchSocialProfile(profileCallback);
			} catch (FacebookLoginRequiredException e) {
				// log in to Facebook first
				FacebookApi.getInstance().login(activity, flag -> {
					if (flag != null && flag) {
						try {

							FacebookApi.getInstance().fetchSocialProfile(profileCallback);
						} catch (FacebookLoginRequiredException e1) {
							Log.warn("AttendeeApi", "Facebook share error", e1);
							profileCallback.onProfileFetchFailed(null);
						}
					} else {
						profileCallback.onProfileFetchFailed(null);
					}
				});
			}
		}
	}

	/**
	 * Handle the fields of a created account.
	 *
	 * @param finish called with the result
	 */
	public void onCreateAccountFields(Collection<CreateAccountField> fields, OnFinishListener finish) {

	}

	/**
	 * Callback for the selected attendee category
	 */
	private interface OnCategorySelectedListener {
		public void onCategorySelected(AttendeeCategory category);
	}

	private void trackEvent(AnalyticEvent event) {
		Product.getInstance().getAnalyticsManager().trackEvent(event);
	}

	private interface OnGetCategoriesListener {
		public void onCategoriesFetched(List<AttendeeCategory> categories);
	}

}
