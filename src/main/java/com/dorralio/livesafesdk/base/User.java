/*
 * Represents the SDK's user and keeps it in preferences: the id, names and org id in plain form,
 * and the auth token as an encrypted preference through AuthUtils. create returns the saved user
 * without a network call, or creates one on the server and saves it when that succeeds. setName
 * and submitPhoneVerificationCode apply the Name the server returns through updateUserData, which
 * saves it again. destroy wipes the local data and returns the server delete request. Most methods
 * return observables whose doOnNext and doOnError steps run only when a caller subscribes.
 */
package com.dorralio.livesafesdk.base;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.dorralio.livesafesdk.common.Name;
import com.dorralio.livesafesdk.common.PhoneNumber;
import com.dorralio.livesafesdk.login.UserWebService;
import com.dorralio.livesafesdk.utils.Prefs;
import com.dorralio.livesafesdk.utils.Validate;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public final class User {

    /**
     * Sentinel read back by getSavedUser when no user id is stored.
     */
    public static final int NO_USER = -1;

    private static final transient String PREFS_AUTH_TOKEN_KEY = "pkUserAuthKey";
    private static final transient String PREFS_AUTH_TOKEN_CIPHER_TEXT = "pkCipherText";
    private static final transient String PREFS_FIRST_NAME = "User.firstName";
    private static final transient String PREFS_LAST_NAME = "User.lastName";
    /**
     * Package-private because Organization.saveOrg writes the organization id under this same key.
     */
    static final transient String PREFS_ORG_ID = "user.orgId";
    private static final transient String PREFS_ID = "User.id";

    /**
     * JSON keys userId, organizationId and token fill id, orgId and authToken.
     */
    @SerializedName("userId") private int id;

    private String firstName = "";
    private String lastName = "";

    @SerializedName("organizationId") private int orgId;
    @SerializedName("token") private String authToken;

	public User(int id) {
        this.id = id;
    }

	/**
	 * The vendor key is read before the clear and written back after it, so it is the only
	 * preference that survives; reversing the steps would lose it.
	 */
	static void clearUser(Context context) {
		final String hashedKey = Prefs.with(context).read(ZensaRixSDK.PK_VENDOR_KEY);
		Prefs.with(context).clear();
		Prefs.with(context).write(ZensaRixSDK.PK_VENDOR_KEY, hashedKey);
	}
	
    /**
     * When a saved user exists, it is returned without any network call and the device token
     * is ignored. Otherwise the user is created on the server and saved on success.
     */
    public static Observable<User> create(final Context context, String deviceToken) {

        Validate.notNull(context, "context");

        User user = getSavedUser(context);

        if (user != null) {
            return Observable.just(user);
        }

        final UserWebService userWebService = new UserWebService(context);
        final Observable<User> userObservable;
        // The SDK's org id is sent only when positive, so NO_ORG (-1) or 0 sends null instead.
        final Integer orgId = ZensaRixSDK.getInstance().getOrganizationId() <= 0 ? null : ZensaRixSDK.getInstance().getOrganizationId();
        // flatMap over just(deviceToken) delays the create request until subscription. Nothing
        // happens if the caller never subscribes.
        userObservable = Observable.just(deviceToken).flatMap(new Func1<String, Observable<User>>() {
            @Override
            public Observable<User> call(String deviceToken) {
                return userWebService.createUser(deviceToken, orgId);
            }})
                .doOnNext(new Action1<User>() {
                    @Override
                    public void call(User user) {
                        // The user is saved only on success; on failure the error is printed and
                        // still passed on to the subscriber.
                        saveUser(context, user);
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
        return userObservable;
    }


    static User getSavedUser(Context context) {
        User user = null;
        // No stored id gives NO_USER, and then null is returned, which makes create call the
        // server.
        int userId = Prefs.with(context).read(PREFS_ID, NO_USER);

        if (userId != NO_USER) {
            user = new User(userId);
            // The token is decrypted from the two preference keys that saveUser writes.
            user.authToken = AuthUtils.readEncryptedPref(context, PREFS_AUTH_TOKEN_KEY, PREFS_AUTH_TOKEN_CIPHER_TEXT);
            user.firstName = Prefs.with(context).read(PREFS_FIRST_NAME, "");
            user.lastName = Prefs.with(context).read(PREFS_LAST_NAME, "");
            // A user saved without an organization gets NO_ORG.
            user.orgId = Prefs.with(context).read(PREFS_ORG_ID, Organization.NO_ORG);
        }
        return user;
    }

    private static void saveUser(Context context, User user) {
        Prefs.with(context).write(PREFS_ID, user.getId());

        // An empty first name is not written, so any earlier stored first name stays in place.
        if (!TextUtils.isEmpty(user.firstName)) {
            Prefs.with(context).write(PREFS_FIRST_NAME, user.firstName);
        }
        // Unlike the first name, an empty last name is written, so it replaces a stored one; only
        // null is skipped.
        if (user.lastName != null) {
            Prefs.with(context).write(PREFS_LAST_NAME, user.lastName);
        }
        Prefs.with(context).write(PREFS_ORG_ID, user.orgId);
        // The token is stored encrypted under the same two keys that getSavedUser reads.
        AuthUtils.writeEncryptedPref(context, user.getAuthToken(), PREFS_AUTH_TOKEN_KEY, PREFS_AUTH_TOKEN_CIPHER_TEXT);
    }

    public static void updateUser() {
        ZensaRixSDK.getInstance().updateUser();
    }

    /**
     * Null name parts become empty strings before saving, and the SDK's context is used rather
     * than one passed by the caller.
     */
    private void updateUserData(Name name) {
        if (name == null) return;
        if (name.getFirstName() == null) {
            this.firstName = "";
        } else {
            this.firstName = name.getFirstName();
        }

        if (name.getLastName() == null) {
            this.lastName = "";
        } else {
            this.lastName = name.getLastName();
        }

        saveUser(ZensaRixSDK.getInstance().getContext(), this);
    }

    public Observable<Void> destroy(Context context) {
        // Local preferences and the encrypted token are wiped when this is called, whatever
        // becomes of the returned delete request.
        clearUser(context);
        AuthUtils.clearEncryptedPref(context, PREFS_AUTH_TOKEN_KEY, PREFS_AUTH_TOKEN_CIPHER_TEXT);
        return new UserWebService(context).delete();
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getFirstName() {
        return firstName;
    }

    public int getId() {
        return id;
    }

    public String getLastName() {
        return lastName;
    }

    public String getName() {
        // "Ann" and "Lee" give "Ann Lee"; an empty last name gives the first name alone.
        if (!TextUtils.isEmpty(lastName)) {
            return firstName + " " + lastName;
        }
        return firstName;
    }

    public int getOrgId() {
        return orgId;
    }

 
    public boolean isZensaRixUser() {
        // True once the user has a non-empty first name.
        return !TextUtils.isEmpty(firstName);
    }

    public Observable<Name> setName(Context context, String firstName, String lastName) {
        Validate.notNull(context, "context");
        // The first name must be non-empty, while the last name may be null or empty.
        Validate.bool(!TextUtils.isEmpty(firstName), "firstName");

        UserWebService userWebService = new UserWebService(context);

        // Local fields change only from the Name the server returns, not from the arguments passed
        // in.
        final Observable<Name> nameObservable = userWebService.updateUser(firstName, lastName)
                        .doOnNext(new Action1<Name>() {
                            @Override
                            public void call(Name name) {
                                updateUserData(name);
                            }
                        })
                        .doOnError(new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        });
        return nameObservable;
    }

    public Observable<Integer> setPhoneNumber(Context context, PhoneNumber phoneNumber) {
        Validate.notNull(context, "context");
        Validate.notNull(phoneNumber, "phoneNumber");

        UserWebService userWebService = new UserWebService(context);

        final Observable<Integer> userObservable;
        // Only errors are handled here, by printing them; the emitted Integer passes through and
        // no local state changes.
        userObservable = userWebService.addPhone(phoneNumber)
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
        return userObservable;
    }

    public Observable<User> submitPhoneVerificationCode(Context context,int userPhoneId, String code) {
        Validate.notNull(context, "context");
        UserWebService userWebService = new UserWebService(context);
        // On success, the server's Name is applied and saved, and then the stream emits this same
        // User instance.
        return userWebService.verifyPhone(userPhoneId, code)
                .doOnNext(new Action1<Name>() {
                    @Override
                    public void call(Name name) {
                        updateUserData(name);
                    }
                })
                .map(new Func1<Name, User>() {
                    @Override
                    public User call(Name name) {
                        return User.this;
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }
}
