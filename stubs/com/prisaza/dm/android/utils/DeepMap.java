package com.prisaza.dm.android.utils;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Stand-in for the indoor-map SDK's map package (com.prisaza DeepMap SDK): one version of a
 * customer's project. A remote version is read from the server's maps.json; a downloaded package
 * unzips to a folder whose package.json names it; installing moves that folder to
 * files/deepmaps/customer/project/creationDate, where getInstalledMaps finds it again.
 */
public class DeepMap implements Parcelable {

    private static final String PACKAGE_INFO = "package.json";
    private static final String PREFS = "deepmaps";
    private static final String PREF_LATEST = "latest";

    /** A project of a customer, as the server's project list names it. */
    public static class DeepMapProject {
        @SerializedName("project_name")
        public String projectName;
        @SerializedName("last_update")
        public String last_update;
        public String customerName;
        public boolean isLive;
        public long lastUpdate;
    }

    @SerializedName("file")
    public String mapFile;
    @SerializedName("updated")
    public String updated;
    @SerializedName("comment")
    public String mapComment;
    @SerializedName("size")
    public long size;
    @SerializedName("customer_name")
    public String customerName;
    @SerializedName("project_name")
    public String projectName;
    @SerializedName("live")
    public boolean isLive;
    /** The SDK version the package was made for. */
    @SerializedName("target_sdk_version")
    public String targetSDKVersion;
    public transient long creationDate;
    public transient String sourcePath;

    public DeepMap() {
    }

    public DeepMap(Context context) {
    }

    public void init(Context context, String customerName, String projectName, boolean isLive, String comment, long size) {
        this.customerName = customerName;
        this.projectName = projectName;
        this.isLive = isLive;
        this.mapComment = comment;
        this.size = size;
        this.creationDate = parseTime(updated);
    }

    public boolean isValid(Context context) {
        return notEmpty(customerName) && notEmpty(projectName) && notEmpty(mapFile);
    }

    /** Where the package lies under the server's base url. */
    public String getRemotePath() {
        return customerName + "/" + (isLive ? "live" : "testing") + "/" + mapFile;
    }

    /** Reads the package.json of an unzipped package folder. */
    public void initWithPackageInfo(String path) throws IOException {
        try (Reader reader = new FileReader(new File(path, PACKAGE_INFO))) {
            DeepMap info = new Gson().fromJson(reader, DeepMap.class);
            mapFile = info.mapFile;
            updated = info.updated;
            mapComment = info.mapComment;
            size = info.size;
            customerName = info.customerName;
            projectName = info.projectName;
            isLive = info.isLive;
            targetSDKVersion = info.targetSDKVersion;
        }
        creationDate = parseTime(updated);
        sourcePath = path;
    }

    /** Moves the unzipped package into the installed maps. */
    public boolean installMap(Context context) {
        if (!notEmpty(customerName) || !notEmpty(projectName) || sourcePath == null) {
            return false;
        }
        File target = new File(getMapFilesPath(context), customerName + File.separator + projectName
                + File.separator + creationDate);
        target.mkdirs();
        File[] files = new File(sourcePath).listFiles();
        if (files == null) {
            return false;
        }
        for (File file : files) {
            if (!file.renameTo(new File(target, file.getName()))) {
                return false;
            }
        }
        sourcePath = target.getAbsolutePath();
        try (Writer writer = new FileWriter(new File(target, PACKAGE_INFO))) {
            new Gson().toJson(this, writer);
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    public static List<DeepMap> getInstalledMaps(Context context) {
        List<DeepMap> maps = new ArrayList<>();
        File[] customers = new File(getMapFilesPath(context)).listFiles();
        for (File customer : customers == null ? new File[0] : customers) {
            File[] projects = customer.listFiles();
            for (File project : projects == null ? new File[0] : projects) {
                File[] versions = project.listFiles();
                for (File version : versions == null ? new File[0] : versions) {
                    if (new File(version, PACKAGE_INFO).isFile()) {
                        try {
                            DeepMap map = new DeepMap();
                            map.initWithPackageInfo(version.getAbsolutePath());
                            maps.add(map);
                        } catch (IOException | RuntimeException e) {
                            // an unreadable package is not installed
                        }
                    }
                }
            }
        }
        return maps;
    }

    /** The map installed last, or null. */
    public static DeepMap getLatestDeepMap(Context context) {
        String path = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PREF_LATEST, null);
        if (path == null) {
            return null;
        }
        DeepMap map = new DeepMap(context);
        try {
            map.initWithPackageInfo(path);
        } catch (IOException | RuntimeException e) {
            return null;
        }
        return map;
    }

    public static void setLatestDeepMap(Context context, DeepMap map) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(PREF_LATEST, map.sourcePath).apply();
    }

    public static void resetLatestDeepMap(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(PREF_LATEST).apply();
    }

    /** The app bundles no map in its assets. */
    public static DeepMap getAssetsDeepMap(Context context) {
        return null;
    }

    public static String getMapCachePath(Context context) {
        File dir = new File(context.getCacheDir(), "deepmaps");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getMapFilesPath(Context context) {
        File dir = new File(context.getFilesDir(), "deepmaps");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    private static long parseTime(String time) {
        if (time == null) {
            return 0;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static boolean notEmpty(String text) {
        return text != null && !text.isEmpty();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof DeepMap)) {
            return false;
        }
        DeepMap map = (DeepMap) other;
        return isLive == map.isLive && creationDate == map.creationDate
                && Objects.equals(customerName, map.customerName) && Objects.equals(projectName, map.projectName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(customerName, projectName, creationDate, isLive);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mapFile);
        dest.writeString(updated);
        dest.writeString(customerName);
        dest.writeString(projectName);
        dest.writeInt(isLive ? 1 : 0);
        dest.writeLong(creationDate);
        dest.writeString(sourcePath);
    }

    public static final Creator<DeepMap> CREATOR = new Creator<DeepMap>() {
        @Override
        public DeepMap createFromParcel(Parcel source) {
            DeepMap map = new DeepMap();
            map.mapFile = source.readString();
            map.updated = source.readString();
            map.customerName = source.readString();
            map.projectName = source.readString();
            map.isLive = source.readInt() != 0;
            map.creationDate = source.readLong();
            map.sourcePath = source.readString();
            return map;
        }

        @Override
        public DeepMap[] newArray(int size) {
            return new DeepMap[size];
        }
    };
}
