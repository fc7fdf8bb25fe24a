package com.dorralio.livesafesdk.tip;

/**
 * The server's answer to a media upload: {"media": {...}}.
 */
public final class MediaRsp {
    private Media media;

    public Media getMedia() {
        return media;
    }
}
