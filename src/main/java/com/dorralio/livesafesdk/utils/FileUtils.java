/*
 * Helpers for upload size limits and for mapping between MIME types and file extensions through
 * Android's MimeTypeMap, with a small built-in fallback table.
 */
package com.dorralio.livesafesdk.utils;

import android.webkit.MimeTypeMap;

public class FileUtils {

    private static final int MAX_UPLOAD_SIZE_MB = 100;

    public static boolean checkFileSizeExceedsMax(long sizeInBytes) {
        // Integer division truncates, so anything under 101 MiB passes. 104857601 bytes gives 100
        // and is allowed; 105906176 bytes (101 MiB) is the first size over the limit.
        return (sizeInBytes / 1024 / 1024) > MAX_UPLOAD_SIZE_MB;
    }

    public static String getFileExtFromMimeType(String mimeType) {
        if (mimeType != null) {
            return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        }
        return null;
    }

    /**
     * Takes the extension from the URL, asks the platform table for it, and falls back to
     * guessMimeType when the platform has no entry.
     */
    public static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String mimeType = null;
        if (extension != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (mimeType == null) {
                mimeType = guessMimeType(extension);
            }
        }
        return mimeType;
    }

    /**
     * Case-sensitive: "JPG" is not matched and gives null.
     */
    private static String guessMimeType(String extension) {
        switch (extension) {
            case "mp4":
                return "video/mp4";
            case "aac":
                return "audio/aac";
            case "jpg":
                return "image/jpeg";
            default:
                return null;
        }
    }
}
