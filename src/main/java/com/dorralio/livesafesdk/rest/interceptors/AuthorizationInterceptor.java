/*
 * OkHttp interceptor that rebuilds each outgoing request with two credentials read fresh from the
 * SDK singleton. It always adds a vendor header holding Base64 of "key:token". When a user is
 * present, it also adds a bearer Authorization header with that user's token.
 */
package com.dorralio.livesafesdk.rest.interceptors;

import android.util.Base64;

import com.dorralio.livesafesdk.auth.ZensaRixAuth;
import com.dorralio.livesafesdk.base.ZensaRixSDK;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class AuthorizationInterceptor implements Interceptor {

  /**
   * NO_WRAP keeps the encoded value on one line, since a line break inside an HTTP header value is
   * not allowed.
   */
  private String toBase64(ZensaRixAuth sdkAuth) throws UnsupportedEncodingException {
    return Base64.encodeToString(
        String.format("%s:%s", sdkAuth.getKey(), sdkAuth.getToken()).getBytes("UTF-8"), Base64.NO_WRAP);
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request originalRequest = chain.request();
    ZensaRixAuth sdkAuth = ZensaRixSDK.getInstance().getSdkAuth();
    Request.Builder builder = originalRequest.newBuilder()
        .header("LVSF-Vendor", toBase64(sdkAuth))
        .method(originalRequest.method(), originalRequest.body());

    if (ZensaRixSDK.getInstance().getUser() != null) {
      builder.header("Authorization", "Bearer " + ZensaRixSDK.getInstance().getUser().getAuthToken());
    }

    Request request = builder.build();
    return chain.proceed(request);
  }
}
