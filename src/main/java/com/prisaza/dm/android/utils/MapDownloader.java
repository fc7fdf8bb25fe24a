/*
 * Downloads map packages and the map and project catalogues with OkHttp, stores them under the map
 * cache or map files directory, and parses the catalogues with Gson into DeepMap and
 * DeepMapProject objects. An instance is bound to one base URL, one customer and the live or
 * testing channel. fetchAvailableMaps refreshes the shared _availableMaps list, which
 * getAvailableMaps and checkForUpdate then read. Installation is static and runs in order:
 * download the package, unzip it into the map's source path, install a DeepMap built from that
 * folder, and only then record it as the latest map.
 */
package com.prisaza.dm.android.utils;

import util.text.format.builder.LogMessageBuilder;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okio.BufferedSink;
import okio.Okio;

public class MapDownloader {
	public static final String TAG = "sdk::MapDownloader";
	public static final String MAPS_CONFIG_FILENAME = "maps.json";
	public static final String MAPS_PROJECT_LIST_FILENAME = "customer_projects.json";

	/**
	 * Replaced in full by each successful fetchAvailableMaps; a failed fetch leaves it unchanged.
	 */
	public List<DeepMap> _availableMaps = new ArrayList<DeepMap>();

	public Map<String, DeepMap> _downloadingMaps = new HashMap<String, DeepMap>();

	public String _baseUrl;
	public String _customerName;
	public boolean _isLive;
	
	public Context context;

	public MapDownloader(Context context, String baseUrl, String customerName, boolean isLive) {
		this._baseUrl = baseUrl;
		this._customerName = customerName;
		this._isLive = isLive;
		this.context = context;
	}

	public MapDownloader(Context context, String customerName, boolean isLive) {
		this(context, "https://downloads.sdk-vendor.example/map/v2/", customerName, isLive);
	}

	/**
	 * Copies in 4096-byte chunks until read returns -1, overwriting targetFile. The output is
	 * closed before the input, and the input is closed even when opening or writing the file
	 * throws. An error while closing the input is printed, not rethrown, so it never replaces the
	 * copy's own IOException.
	 */
	public static void saveInputToFile(InputStream inputStream, File targetFile) throws IOException {
		OutputStream outputStream;
		try {
			outputStream = new FileOutputStream(targetFile);
			try {
				byte[] buffer = new byte[4096];
				int length;
				while ((length = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, length);
				}
				outputStream.flush();
			} finally {
				outputStream.close();
			}
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Saves the body in the map cache under the URL's last path segment, which is where
	 * getProjectsForCustomer reads customer_projects.json back from. A non-2xx response or a
	 * rejected name throws IOException after the body is closed.
	 */
	public static void saveUrlToFile(Context context, String url) throws IOException {
		OkHttpClient client = new OkHttpClient();
		Request request = new Request.Builder().url(url).build();
		Response response = client.newCall(request).execute();

		checkSuccessful(response);
		InputStream inputStream = response.body().byteStream();
		
		Uri uri = Uri.parse(url);
		String fileName = uri.getLastPathSegment();
		try {
			checkFileName(fileName);
		} catch (IOException e) {
			inputStream.close();
			throw e;
		}
		File targetFile = new File(DeepMap.getMapCachePath(context), fileName);
		
		saveInputToFile(inputStream, targetFile);
	}

	/** A failed response's body is closed before the failure is thrown. */
	private static void checkSuccessful(Response response) throws IOException {
		if (!response.isSuccessful()) {
			response.body().close();
			throw new IOException("Unexpected code " + response);
		}
	}

	/** A JSON file read into the type; the file is closed after. */
	private static <T> T readJson(Gson gson, File file, Class<T> type) throws IOException {
		JsonReader reader = new JsonReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			return gson.fromJson(reader, type);
		} finally {
			reader.close();
		}
	}

	/**
	 * Rejects a name containing '/' or the platform separator, and the exact names "." and "..". A
	 * null name passes.
	 */
	private static void checkFileName(String fileName) throws IOException {
		if (fileName != null && (fileName.indexOf('/') >= 0 || fileName.indexOf(File.separatorChar) >= 0
				|| ".".equals(fileName) || "..".equals(fileName))) {
			throw new IOException("Invalid file name " + fileName);
		}
	}

	public static void ld(String msg) {
		// Debug output is disabled.
	}

	public static void le(String msg) {
		Log.e(TAG, msg);
	}

	/**
	 * Writes the body into the map files directory under the URL's last path segment and returns
	 * that file's absolute path. The name is checked before any request is sent. bytes() reads the
	 * whole body into memory before writing.
	 */
	public static String download(Context context, String url) throws IOException {
		String mapFilePath = DeepMap.getMapFilesPath(context);
		Uri uri = Uri.parse(url);
		String fileName = uri.getLastPathSegment();
		checkFileName(fileName);
		String localPath = LogMessageBuilder.create(mapFilePath).append(File.separator).append(fileName).toString();
		File libraryFile = new File(localPath);

		OkHttpClient client = new OkHttpClient();
		Request request = new Request.Builder().url(url).build();
		Response response = client.newCall(request).execute();

		checkSuccessful(response);

		BufferedSink sink = Okio.buffer(Okio.sink(libraryFile));
		try {
			sink.write(response.body().bytes());
		} finally {
			sink.close();
		}

		return libraryFile.getAbsolutePath();
	}

	public static boolean downloadAndInstallMap(Context context, DeepMap remoteMap) throws IOException {
		return downloadAndInstallMap(context, "https://downloads.sdk-vendor.example/map/v2/", remoteMap);
	}

	/**
	 * When remoteMap fails isValid, the stored latest map is cleared and the bundled asset map is
	 * used instead; false is returned only when no asset map exists. A failed download, unzip or
	 * install throws IOException, and setLatestDeepMap is reached only after installMap succeeds.
	 */
	public static boolean downloadAndInstallMap(Context context, String baseUrl, DeepMap remoteMap) throws IOException {
		DeepMap mapToUse = remoteMap;

		if (!mapToUse.isValid(context)) {
			DeepMap.resetLatestDeepMap(context);
			mapToUse = DeepMap.getAssetsDeepMap(context);
		}

		if (mapToUse == null) return false;

		String mapUrl = LogMessageBuilder.create(baseUrl).append(File.separator).append(mapToUse.getRemotePath()).toString();

		String mapPackage = download(context, mapUrl);
		Decompress decompress = new Decompress(context, mapPackage, mapToUse.sourcePath);
		if (!decompress.unzip()) {
			le("Error loading map: Can't unzip mapPackage " + mapPackage + " into" + mapToUse.sourcePath);
			throw new IOException("Error loading map: Can't unzip mapPackage " + mapPackage + " into" + mapToUse.sourcePath);
		}
		ld("Unzipped file " + mapPackage);

		// The map that is installed and recorded is built from the unpacked folder's package info,
		// not the catalogue entry passed in.
		DeepMap localFolderMap = new DeepMap(context);
		localFolderMap.initWithPackageInfo(mapToUse.sourcePath);

		if (!localFolderMap.installMap(context)) {
			le("Installation failed for map " + mapUrl);
			throw new IOException("Installation failed for map " + mapUrl);
		}

		DeepMap.setLatestDeepMap(context, localFolderMap);
		ld("Downloaded and installed map " + mapUrl);

		return true;
	}

	/**
	 * The URL is the base, customer, "live" or "testing", then maps.json, joined by '/'. The
	 * response is saved to the cache, parsed and then deleted. On any caught failure the method
	 * returns null.
	 */
	public List<DeepMap> fetchAvailableMaps() {
		String mapsUrl = _baseUrl + "/" + _customerName + "/" + (_isLive ? "live" : "testing") + "/" + MAPS_CONFIG_FILENAME;

		Gson gson = new Gson();
		InputStream inputStream = null;
		try {
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(mapsUrl).build();
			Response response = client.newCall(request).execute();
			checkSuccessful(response);

			inputStream = response.body().byteStream();

			File targetFile = new File(DeepMap.getMapCachePath(context), MAPS_CONFIG_FILENAME);
			saveInputToFile(inputStream, targetFile);

			MapList configFile = readJson(gson, targetFile, MapList.class);
			// The new list and _availableMaps are separate lists, but both hold the same DeepMap
			// objects.
			ArrayList<DeepMap> availableMaps = new ArrayList<DeepMap>(configFile.getDeepMaps(context));
			targetFile.delete();

			_availableMaps.clear();
			_availableMaps.addAll(availableMaps);
			return availableMaps;
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is also closed on the success path, where saveInputToFile has already
			// closed it; an error from this close is ignored.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}

		return null;
	}

	/**
	 * Because && binds tighter than ||, a map matches when customer and project are equal and its
	 * creationDate is larger, or whenever the current project name is empty. In the second case
	 * the first remote map is returned. If the fetch fails or nothing matches, currentMap itself
	 * is returned.
	 */
	public DeepMap checkForUpdate(DeepMap currentMap) {
		List<DeepMap> remoteMaps = fetchAvailableMaps();

		if (remoteMaps != null) {
			for (DeepMap remoteMap : remoteMaps) {
				if (remoteMap.customerName.equals(currentMap.customerName) && remoteMap.projectName.equals(currentMap.projectName)
						&& remoteMap.creationDate > currentMap.creationDate || TextUtils.isEmpty(currentMap.projectName)) {
					return remoteMap;
				}
			}
		}

		return currentMap;
	}

	private List<DeepMap> checkForUpdates() {
		List<DeepMap> updatedMaps = new ArrayList<DeepMap>();
		List<DeepMap> oldMaps = fetchAvailableMaps();
		List<DeepMap> newMaps = fetchAvailableMaps();

		for (DeepMap oldMap : oldMaps) {
			for (DeepMap newMap : newMaps) {
				if (oldMap.creationDate > newMap.creationDate) {
					updatedMaps.add(oldMap);
				}
			}
		}

		return updatedMaps;
	}

	/**
	 * A null or empty projectName returns the cached list object itself, so changes the caller
	 * makes to it alter the cache.
	 */
	public List<DeepMap> getAvailableMaps(String projectName) {
		if (!TextUtils.isEmpty(projectName)) {
			List<DeepMap> selectedMaps = new ArrayList<DeepMap>();
			for (DeepMap map : _availableMaps) {
				if (projectName.equals(map.projectName)) {
					selectedMaps.add(map);
				}
			}

			return selectedMaps;
		} else {
			return _availableMaps;
		}
	}

	private boolean isMapDownloading(DeepMap remoteMap) {
		if (!remoteMap.isValid(context)) return false;
		String mapUrl = _baseUrl + File.separator + remoteMap.getRemotePath();

		DeepMap alreadyDownloading = _downloadingMaps.get(mapUrl);
		return remoteMap.equals(alreadyDownloading);
	}

	/**
	 * Only IOException is caught. When one is thrown the result is the empty list.
	 */
	public static List<DeepMap.DeepMapProject> getProjectsForCustomer(Context context, String customerName) {
		List<DeepMap.DeepMapProject> projects = new ArrayList<DeepMap.DeepMapProject>();

		String projectsUrl = LogMessageBuilder.create("https://downloads.sdk-vendor.example/map/v2/").append(File.separator).append(customerName)
				.append(File.separator).append(MAPS_PROJECT_LIST_FILENAME).toString();

		Gson gson = new Gson();

		try {
			saveUrlToFile(context, projectsUrl);
			File configFile = new File(DeepMap.getMapCachePath(context), MAPS_PROJECT_LIST_FILENAME);
			ProjectList projectList = readJson(gson, configFile, ProjectList.class);
			List<DeepMap.DeepMapProject> customerProjects = projectList.getProjects(customerName);
			projects.addAll(customerProjects);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return projects;
	}

	public class MapList {
		@SerializedName("customer_name")
		public String customer_name;
		@SerializedName("instance")
		public String instance;
		@SerializedName("maps")
		public ArrayList<RemoteMap> maps;

		/**
		 * Flattens every version of every project into one list. Each map gets the file's customer
		 * name, its project's name and a live flag that is true only when instance equals "live".
		 * sourcePath is set to the cache directory.
		 */
		public List<DeepMap> getDeepMaps(Context context) {
			String fileName = DeepMap.getMapCachePath(context);
			ArrayList<DeepMap> deepMaps = new ArrayList<DeepMap>();
			for (RemoteMap remoteMap : maps) {
				for (DeepMap map : remoteMap.versions) {
					map.init(context, customer_name, remoteMap.project_name, "live".equals(instance), map.mapComment, map.size);
					map.sourcePath = fileName;
					deepMaps.add(map);
				}
			}

			return deepMaps;
		}

		public class RemoteMap {
			@SerializedName("versions")
			public ArrayList<DeepMap> versions;
			@SerializedName("project_name")
			public String project_name;
			@SerializedName("current_map_updated")
			public String current_map_updated;
			@SerializedName("current_map_file")
			public String current_map;
			@SerializedName("current_map_comment")
			public String current_map_comment;
		}
	}

	public class ProjectList {
		@SerializedName("projects_live")
		public ArrayList<DeepMap.DeepMapProject> projects_live;
		@SerializedName("projects_testing")
		public ArrayList<DeepMap.DeepMapProject> projects_testing;
		@SerializedName("customer_name")
		public String remoteCustomerName;

		/**
		 * Live projects come first, then testing ones. customerName is the file's value when it is
		 * non-empty, otherwise the argument. last_update is parsed in the default time zone, and a
		 * parse failure sets lastUpdate to 0. A project is kept only with a project name, a
		 * customer name and a positive lastUpdate.
		 */
		public List<DeepMap.DeepMapProject> getProjects(String customerName) {
			ArrayList<DeepMap.DeepMapProject> projects = new ArrayList<DeepMap.DeepMapProject>();

			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

			for (DeepMap.DeepMapProject p : projects_live) {
				p.isLive = true;
				p.customerName = TextUtils.isEmpty(remoteCustomerName) ? customerName : remoteCustomerName;
				
				try {
					p.lastUpdate = formatter.parse(p.last_update).getTime();
				} catch (ParseException e) {
					p.lastUpdate = 0;
				}
				
				if (!(TextUtils.isEmpty(p.projectName) || TextUtils.isEmpty(p.customerName) || p.lastUpdate <= 0)) {
					projects.add(p);
				}
			}

			for (DeepMap.DeepMapProject p : projects_testing) {
				p.isLive = false;
				p.customerName = TextUtils.isEmpty(remoteCustomerName) ? customerName : remoteCustomerName;
				
				try {
					p.lastUpdate = formatter.parse(p.last_update).getTime();
				} catch (ParseException e) {
					p.lastUpdate = 0;
				}
				
				if (!(TextUtils.isEmpty(p.projectName) || TextUtils.isEmpty(p.customerName) || p.lastUpdate <= 0)) {
					projects.add(p);
				}
			}

			return projects;
		}
	}
}
