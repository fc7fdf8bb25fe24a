/*
 * Wraps a Retrofit interface for the user endpoints. Each public method builds the path values or
 * request body, calls the matching UserService method and returns an Observable. That Observable
 * runs the request on the io scheduler and delivers results on the Android main thread. The
 * current user id is read when the method is called, not when the Observable is subscribed. The
 * request itself is sent only once a caller subscribes.
 */
package com.dorralio.livesafesdk.login;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dorralio.livesafesdk.base.ZensaRixSDK;
import com.dorralio.livesafesdk.base.User;
import com.dorralio.livesafesdk.common.Name;
import com.dorralio.livesafesdk.common.PhoneNumber;
import com.dorralio.livesafesdk.rest.ZensaRixRestAdapter;
import com.dorralio.livesafesdk.utils.ActivityHelper;
import com.dorralio.livesafesdk.utils.Validate;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * REST calls for the current user; every call except createUser puts ZensaRixSDK's current user id
 * in the path.
 */
public final class UserWebService {
    private static final String TAG = UserWebService.class.getSimpleName();

    /**
     * Built once from ZensaRixRestAdapter and shared by every call on this instance.
     */
    private final UserService userService;

    /**
     * Read once at construction. It is sent in the body of both createUser and updateDeviceToken.
     */
    private String appVersion;

    public UserWebService(final Context context) {
        ZensaRixRestAdapter zensaRixRestAdapter = new ZensaRixRestAdapter();
        userService = zensaRixRestAdapter.build(context).create(UserService.class);
        appVersion = ActivityHelper.getAppVersion(context);
    }

    /**
     * Response body of addPhone. Only its verificationId is passed on to callers.
     */
    private static class VerificationId {
        private int verificationId;
    }

    /**
     * Serves as the body for both createUser and updateDeviceToken. updateDeviceToken never sets
     * organizationId, so that field stays null there.
     */
    private static class CreateUserBody {
        private Integer organizationId;
        private String deviceToken;
        private String appVersion;
        private OS os;
        private SdkVersion sdkVersionNumber;
    }

    private static class VerificationCodeBody {
        private String code;
    }

    /**
     * type is fixed to "android". Callers fill in version from Build.VERSION.RELEASE.
     */
    private static class OS {
        private String type = "android";
        private String version;
    }

    public interface UserService {

        @POST("users/{userId}/phone")
        Observable<VerificationId> addPhone(
                @Path("userId") int id, @Body PhoneNumber phoneNumber);

        @PUT("users/{userId}")
        Observable<Void> updateName(
                @Path("userId") int userId, @Body Name name);

        @POST("users/{userId}/organizations/{orgId}")
        Observable<Void> setOrganization(@Path("userId") int id, @Path("orgId") int orgId);

        @PUT("users/{userId}/devices")
        Observable<Void> updateDeviceToken(@Path("userId") int id, @Body CreateUserBody deviceToken);

        @POST("users/{userId}/phone/verify/{verificationId}")
        Observable<Name> verifyPhone(
                @Path("userId") int userId,
                @Path("verificationId") int verificationId,
                @Body VerificationCodeBody verificationCodeBody);

        @POST("users")
        Observable<User> createUser(@Body CreateUserBody createUserBody);

        @DELETE("users/{userId}")
        Observable<Void> delete(
                @Path("userId") int userId);
    }

    public Observable<Integer> addPhone(final PhoneNumber phoneNumber) {
        Validate.notNull(phoneNumber, "phoneNumber");
        // The verification id in the response is unwrapped into a plain Integer. For example, a
        // response with verificationId 42 emits 42, which callers later pass to verifyPhone.
        return userService.addPhone(ZensaRixSDK.getInstance().getUser().getId(), phoneNumber)
                .map(new Func1<VerificationId, Integer>() {
                    @Override
                    public Integer call(final VerificationId verificationId) {
                        return verificationId.verificationId;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * This is the only call without a user id in its path. organizationId is a boxed Integer and
     * can be passed as null.
     */
    public Observable<User> createUser(final String deviceToken, final Integer organizationId) {
        CreateUserBody createUserBody = new CreateUserBody();
        createUserBody.deviceToken = deviceToken;
        createUserBody.organizationId = organizationId;
        createUserBody.appVersion = appVersion;
        createUserBody.os = new OS();
        createUserBody.os.version = Build.VERSION.RELEASE;
        // "5.0.0" splits into the parts 5, 0 and 0.
        createUserBody.sdkVersionNumber = SdkVersion.fromString("5.0.0");
        return userService.createUser(createUserBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Void> delete() {
        return userService.delete(ZensaRixSDK.getInstance().getUser().getId()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The POST returns no body, so the map emits the orgId that was passed in. For example,
     * setOrganization(7) emits 7 when the request succeeds.
     */
    public Observable<Integer> setOrganization(final int orgId) {
        Validate.bool(orgId > 0, "invalid organization id: " + orgId);
        return userService.setOrganization(
                ZensaRixSDK.getInstance().getUser().getId(),
                orgId
        ).map(new Func1<Void, Integer>() {
            @Override
            public Integer call(final Void aVoid) {
                return orgId;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    public Observable<Void> updateDeviceToken(final String deviceToken) {
        // Apart from the user id in the path, the body is built the same way as in createUser,
        // minus the organization id.
        Validate.bool(!TextUtils.isEmpty(deviceToken), "deviceToken cannot be null or empty!");
        CreateUserBody createUserBody = new CreateUserBody();
        createUserBody.deviceToken = deviceToken;
        createUserBody.appVersion = appVersion;
        createUserBody.os = new OS();
        createUserBody.os.version = Build.VERSION.RELEASE;
        createUserBody.sdkVersionNumber = SdkVersion.fromString("5.0.0");
        return userService.updateDeviceToken(
                ZensaRixSDK.getInstance().getUser().getId(),
                createUserBody
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * lastName is not checked and may be empty. On success, the emitted Name is rebuilt from the
     * arguments rather than read from the server.
     */
    public Observable<Name> updateUser(final String firstName, final String lastName) {
        Validate.bool(!TextUtils.isEmpty(firstName), "firstName cannot be null or empty!");
        return userService.updateName(
                ZensaRixSDK.getInstance().getUser().getId(),
                new Name(firstName, lastName))
                .map(new Func1<Void, Name>() {
                    @Override
                    public Name call(final Void aVoid) {
                        return new Name(firstName, lastName);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Both the code and the positive id are checked before the request is built. The Name the
     * server returns is emitted unchanged.
     */
    public Observable<Name> verifyPhone(final int verificationId, final String verificationCode) {
        Validate.bool(!TextUtils.isEmpty(verificationCode), "verificationCode cannot be null or empty!");
        Validate.bool(verificationId > 0, "invalid verification id: " + verificationId);
        VerificationCodeBody verificationCodeBody = new VerificationCodeBody();
        verificationCodeBody.code = verificationCode;
        return userService.verifyPhone(
                ZensaRixSDK.getInstance().getUser().getId(),
                verificationId,
                verificationCodeBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    static class SdkVersion {
        private int major;
        private int minor;
        private int patch;

        SdkVersion(final int major, final int minor, final int patch) {
            this.major = major;
            this.minor = minor;
            this.patch = patch;
        }

        public static SdkVersion fromString(final String versionName) {
            String[] components = versionName.split("\\.");
            try {
                return new SdkVersion(
                        Integer.parseInt(components[0]),
                        Integer.parseInt(components[1]),
                        Integer.parseInt(components[2]));
            }
            catch (Exception e) {
                // Malformed version string: fall back to 5.0.0
                return new SdkVersion(5, 0, 0);
            }
        }

        /**
         * Two versions are equal only when all three parts match.
         */
        @Override
        public boolean equals(final Object obj) {
            if (!(obj instanceof SdkVersion)) {
                return false;
            }
            SdkVersion other = (SdkVersion)obj;
            return this.major == other.major && this.minor == other.minor && this.patch == other.patch;
        }
    }
}
