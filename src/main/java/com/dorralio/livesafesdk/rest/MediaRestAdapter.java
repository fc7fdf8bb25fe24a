package com.dorralio.livesafesdk.rest;

/**
 * The rest adapter for media uploads and downloads (TipWebService's MediaService). It builds its
 * client the same way as the SDK's other calls.
 */
public class MediaRestAdapter extends ZensaRixRestAdapter {
}
