/*
 * Fetches only the ETag header for a URL, which FileDownloader compares with its saved ETag before
 * resuming a partial download.
 */
package com.selbero.azimov.services;

import com.selbero.azimov.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Processes a GET request to the given Url
 */
public class HttpHeadRequest {

	public static class HeadParams{

		public String eTag = null;

	}



	public static HeadParams fetchHeadParams(String downloadPath) {


		HeadParams params = null;

		


		try {
			// HeadParams is created before connecting, so a failed request still returns an object
			// whose eTag is null.
			params = new HeadParams();
			URL url =  new URL(downloadPath);
			HttpURLConnection httpConnection = (HttpURLConnection)url.openConnection();

		    httpConnection.setRequestProperty("Accept-Encoding", "gzip");
			httpConnection.setRequestProperty("Accept", "*/*");
            httpConnection.setRequestProperty("User-Agent", HttpRequest.defaultUserAgent());
			httpConnection.connect();

			// Stays null when the server sends no ETag.
			String etag = httpConnection.getHeaderField("ETag");
			params.eTag = etag;

			httpConnection.disconnect();

			


		} catch (IOException e) {
			Log.info("HttpHeadRequest","Http Error",e);
		}

		return params;


	}



}
