package com.selbero.azimov.services;

import android.text.TextUtils;

import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.interfaces.OnProgressListener;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Downloads a file based on an http url
 */
public class FileDownloader extends HttpRequest {

	/**
	 * LOG TAG
	 */
	private static final String LOG_TAG = "FileDownloader";
	
	/**
	 * The file to temporarily store the response
	 */
	private File outputFile;

	/**
	 * The url to fetch
	 */
	private final String url;
	
	/**
	 * The progress listener
	 */
	private OnProgressListener progressListener;
	
	/**
	 * The finish listener
	 */
	private OnFinishListener finishListener;

    /**
     * The range header for the request (if any)
     */
    private String rangeHeader;
    
    /**
     * True to use the sync account authorization
     */
    private boolean useAuthorization;
    
    /**
     * The content type filter
     */
    private String contentType;

    /**
     * The authorization to use
     */
    private String authorization;

    /**
     * True to use condition request params (Last-Modified or ETag).
     */
    private boolean useConditionalRequest;

    /**
     * Set when the response is not the expected content; the body is then not read.
     */
    private String error;

    /**
     * Constructor
     * 
     * @param outputFile the file to temporarily store the response
     * @param url the url to fetch
     * @param progressListener the progress listener for updating the download progress
     */
    public FileDownloader(File outputFile, String url, OnProgressListener progressListener) {
        // Conditional headers are on by default, but prepareConnection sends them only when no
        // Range header has been set.
        this.outputFile = outputFile;
        this.url = url;
        this.progressListener = progressListener;
        this.useAuthorization = false;
        this.useConditionalRequest = true;
    }
    
    /**
     * Constructor with a finish listener
     * 
     * @param outputFile the file to temporarily store the response
     * @param url the url to fetch
     * @param progressListener the progress listener for updating the download progress
     * @param finishListener the finish listener for notifying connection results
     */
    public FileDownloader(File outputFile, String url, OnProgressListener progressListener, OnFinishListener finishListener) {
    	this(outputFile, url, progressListener);
    	this.finishListener = finishListener;
    }

    public void setFinishListener(OnFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    protected void setError(String error) {
        this.error = error;
    }

    public String getError() {
        return error;
    }
    
    /**
     * Constructor.
     * 
     * @param outputFile the file to temporarily store the response
     * @param url the url to fetch
     * @param progressListener the progress listener for updating the download progress
     * @param useAuthorization true to use authorization from the sync account
     * @param contentType the content type filter (text/html, application/octet-stream, etc)
     */
    public FileDownloader(File outputFile, String url, OnProgressListener progressListener, boolean useAuthorization, String contentType) {
        this(outputFile, url, progressListener);
        this.useAuthorization = useAuthorization;
        this.contentType = contentType;
    }
    
    /**
     * Delete download.
     * 
     * @param path the file path
     * @return true upon success
     */
    public static boolean deleteDownload(String path) {
    	// The non-short-circuit |= makes sure both deletes run. The result is true if either the
    	// body file or its ".header" file was removed.
    	boolean result = new File(path).delete();
    	result |= new File(path+".header").delete();
    	return result;
    }

    @Override
    public String getUrl() {
        return url;
    }

    /* (non-Javadoc)
     * @see com.selbero.azimov.services.HttpRequest#validateResponse(java.net.HttpURLConnection)
     */
    @Override
    protected boolean shouldProcess(HttpURLConnection connection) throws IOException {
    	// check content type
    	if (!TextUtils.isEmpty(this.contentType)) {
    	    // This is a case-insensitive substring match on the lowered header, so the filter
    	    // itself must be lowercase. For example, "application/pdf" matches "application/pdf;
    	    // charset=binary".
    	    if (connection.getHeaderField("Content-Type") == null
    	            || !connection.getHeaderField("Content-Type").toLowerCase().contains(this.contentType)) {
        		// Once the error is set, onRead returns without touching the body or the saved
        		// headers.
        		setError("incompatible file content");
        		return false;
    	    }
    	}
    	
    	return true;
    }
    
	/**
     * Gets the output file.
     *
     * @return the output file
     */
    public File getOutputFile() {
        return outputFile;
    }

    /* (non-Javadoc)
     * @see com.selbero.azimov.services.HttpRequest#prepareConnection(java.net.HttpURLConnection)
     */
    @Override
	protected boolean prepareRequest(HttpURLConnection connection) throws IOException {
    	// add support for gzipped content
    	connection.setRequestProperty("Accept-Encoding", "gzip");
    	
    	// resume support
        if (rangeHeader == null) {
            // conditional requests are only used if no range header was specified
            if (this.useConditionalRequest) {
            	// Range and the conditional headers are never sent together. A resumed request
            	// must not come back as 304.
            	addConditionalHeaders(connection);
            }
        } else {
            // rangeHeader is set only by onPreExecute, after the saved ETag matched a fresh one
            // from the server.
            connection.setRequestProperty("Range", rangeHeader);
        }
        
        // see if we will use the account's authorization header
        if (useAuthorization) {
            // An explicit authorization from setAuthorization wins over the sync account's value.
            // Neither is sent unless useAuthorization is true.
            connection.setRequestProperty("Authorization", TextUtils.isEmpty(authorization) ? Sync.getToken(dbName) : authorization);
        }
        
		return super.prepareRequest(connection);
	}

	/**
     * Save headers to a file.
     *
     * @param connHeaders the ehaders to save
     */
    private void saveHeaders(Map<String, List<String>> connHeaders) {
        // The headers are written as a HashMap because loadHeaders only accepts a HashMap when it
        // reads them back.
        HashMap<String, List<String>> headers = new HashMap<>(connHeaders);

        FileOutputStream fout = null;
        try {
            // The ".header" file sits next to the output file. deleteDownload and loadHeaders use
            // the same suffix.
            fout = new FileOutputStream(outputFile.getAbsolutePath() + ".header");
        } catch (FileNotFoundException e) {
            // Failures are only logged. The download still proceeds, but the next run will have no
            // saved ETag or Last-Modified to resume or revalidate with.
            Log.verbose(LOG_TAG, "saveHeadersToFile: " + e.getMessage());
        }

        if (fout != null) {
            ObjectOutputStream oos = null;
            try {
                oos = new ObjectOutputStream(fout);
                oos.writeObject(headers);
            } catch (IOException e) {
                Log.verbose(LOG_TAG, "saveHeadersToFile: " + e.getMessage());
            } finally {
                if (oos != null) {
                    try {
                        oos.close();
                    } catch (IOException e) {
                        Log.verbose(LOG_TAG, "saveHeadersToFile: " + e.getMessage());
                    }
                }
                
                if (fout != null) {
                    try {
                        fout.close();
                    } catch (IOException e) {
                        Log.verbose(LOG_TAG, "saveHeadersToFile: " + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Find an existing downloader for the given url.
     *
     * @param url the url to find
     * @return the downloader if there is one running or null if not
     */
    public static FileDownloader findByUrl(String url) {
        Task t = HttpQueue.getInstance().findTask(url);
        if (t instanceof FileDownloader) {
            return (FileDownloader)t;
        }
        return null;
    }

    /**
     * Load the headers if stored
     *
     * @return the headers if any or null if not
     */
    @SuppressWarnings("unchecked")
    private Map<String, List<String>> loadHeaders() {
        HashMap<String, List<String>> headers = new HashMap<>();

        String headerFilePath = outputFile.getAbsolutePath() + ".header";

        File headerFile = new File(headerFilePath);
        if (headerFile.exists()) {
	        try {
	            try (FileInputStream fin = new FileInputStream(headerFilePath);
		            	ObjectInputStream ois = new ObjectInputStream(fin)) {
	
	                Object value = ois.readObject();
	                if (value instanceof HashMap) {
	                    headers = (HashMap<String, List<String>>) value;
	                }
	            }
	        } catch (IOException | ClassNotFoundException e) {
	            Log.verbose(LOG_TAG, "loadHeadersFromFile: " + e.getMessage());
	        }
        }

        // An empty, missing or unreadable header file all come back as null, which callers treat
        // as "no saved headers".
        return Util.isNotEmpty(headers) ? new HashMap<>(headers) : null;
    }
    
    /**
     * Checks if is gzipped.
     *
     * @param headers the headers
     * @return true, if is gzipped
     */
    private boolean isGzipped(Map<String, List<String>> headers) {
    	String contentEncoding = getHeader(headers, "Content-Encoding");
    	// Only the first Content-Encoding value is checked. The key lookup is exact-case because
    	// the saved map is a plain HashMap.
    	return (contentEncoding != null) ? contentEncoding.equalsIgnoreCase("gzip") : false;
    }
    
    /**
     * Gets the header.
     *
     * @param headers the headers
     * @param name the name
     * @return the header
     */
    private String getHeader(Map<String, List<String>> headers, String name) {
        if (headers != null) {
            List<String> lst = headers.get(name);
            if ((lst != null) && (lst.size() > 0)) {
                return lst.get(0);
            }
        }
        return null;
    }
    
    /**
     * Adds the conditional headers.
     *
     * @param connection the connection
     */
    protected void addConditionalHeaders(HttpURLConnection connection) {
        // load the existing headers if we have any
        Map<String, List<String>> headers = this.loadHeaders();
        
        // set the If-Modified-Since header if the output file exists
        if (outputFile.exists()) {
            // use the saved Last-Modified header if available, else the file's modification time
            if (headers != null) {
            	// The saved Last-Modified is echoed back verbatim rather than reformatted.
            	connection.setRequestProperty("If-Modified-Since", getHeader(headers, "Last-Modified"));
            } else {
                // This is the fallback when no headers were saved. The file's modification time is
                // formatted in GMT as weekday, day, month name, year and time.
                SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                connection.setRequestProperty("If-Modified-Since", dateFormat.format(new Date(outputFile.lastModified())) + " GMT");
            }
        }
        
        // get and set ETag if available
        String eTag = getHeader(headers, "ETag");
        if (eTag != null && outputFile.exists()) {
        	connection.setRequestProperty("If-None-Match", eTag);
        }
    }
    
    /**
     * Sets the authorization header
     *
     * @param authorization the new authorization
     */
    public void setAuthorization(String authorization) {
    	this.authorization = authorization;
    }
    
    /* (non-Javadoc)
     * @see com.selbero.azimov.services.HttpRequest#handleResponse(int, java.net.HttpURLConnection)
     */
    @Override
    protected boolean handleResponse(int method, HttpURLConnection connection) throws IOException {
    	return super.handleResponse(method, connection);
    }
    
    /* (non-Javadoc)
     * @see com.selbero.azimov.services.HttpRequest#onFinish(boolean)
     */
    @Override
    protected void onComplete(boolean cancelled) {
    	if (finishListener != null) {
    		finishListener.onFinish(cancelled);
    	}
    }

    @Override
    protected boolean runRequest() {
        // existing headers available
        Map<String, List<String>> headers = loadHeaders();
        // A resume needs a saved ETag and a positive Content-Length. Without both, normal
        // execution runs and the existing file is later overwritten by a full response.
        if (headers != null) {
        	// without an etag and a content length a partial download cannot be resumed
        	String eTag = getHeader(headers, "ETag");
        	Integer contentLength = MathUtil.parseIntOrDefault(getHeader(headers, "Content-Length"), null);
        	if (TextUtils.isEmpty(eTag) || (contentLength == null) || (contentLength <= 0)) {
        		return super.runRequest();
        	}
        	
        	// While the transfer is incomplete, a gzipped body lives in the ".gzip" file, so that
        	// is the file whose length decides the resume offset.
        	File downloadFile = isGzipped(headers) ? new File(outputFile.getAbsolutePath() + ".gzip") : outputFile;
            if (downloadFile.exists()) {
                long existingLength = downloadFile.length();

                // we may have a partial download if the size on the server is bigger than the saved file size
                if (contentLength > existingLength) {
                    HttpHeadRequest.HeadParams httpHeadParams = HttpHeadRequest.fetchHeadParams(getUrl());
                    // The HEAD result is never null. A failed HEAD has a null eTag, so it fails
                    // this comparison just as a changed ETag does.
                    if (httpHeadParams != null && eTag.equalsIgnoreCase(httpHeadParams.eTag)) {
                        rangeHeader = "bytes=" + existingLength + "-";
                    } else {
                        // A stale partial file is deleted and the file is downloaded whole.
                        downloadFile.delete();
                        return super.runRequest();
                    }
                }
            }
        }

        return super.runRequest();
    }

	@Override
	public void processResponse(HttpURLConnection connection) throws IOException {
		// validateResponse may have recorded an error, such as a content-type mismatch.
		if (!TextUtils.isEmpty(getError())) return;
		
		InputStream is = null;
		FileOutputStream output = null;
		try {
			is = connection.getInputStream();
			// This is -1 when the server sends no length. On a 206 it covers only the remaining
			// range.
			int contentLength = connection.getContentLength();
            String contentEncoding = connection.getHeaderField("Content-Encoding");
            String contentMd5 = connection.getHeaderField("Content-MD5");
            
            // 200 is full response and 206 is partial response (range)
            boolean partialResponse = connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
            
            // if looking at the headers for comparison, make sure we always
            // have an etag for a partial response
			String eTag = connection.getHeaderField("ETag");
            // A 206 is accepted only when its ETag matches the saved one, ignoring case. Otherwise
            // the download fails before writing anything or replacing the saved headers.
            if (partialResponse) {
                if (eTag == null) {
                    setError("partial response does not match");
                    throw new IOException("partial response does not match");
                }

                // grab the existing etag from the headers
                Map<String, List<String>> existingHeaders = loadHeaders();
                String existingETag = (existingHeaders != null) ? getHeader(existingHeaders, "ETag") : null;

                if ((existingETag != null) && existingETag.equalsIgnoreCase(eTag)) {
                	// we have a match - allow the download to continue
                } else {
                    setError("partial response does not match");
                    throw new IOException("partial response does not match");
                }
            }

            // ------------------------------------------------------------------------------
            // the folder is made here when nothing made it before, e.g. files/databases on a fresh install
            outputFile.getParentFile().mkdirs();
            if (!partialResponse) saveHeaders(connection.getHeaderFields());
            
            File downloadFile = outputFile;
            
            // if we have a gzipped header then use the .gzip file until finished
            boolean gzipped = "gzip".equalsIgnoreCase(contentEncoding);
            if (gzipped) {
            	downloadFile = new File(outputFile.getAbsolutePath() + ".gzip");
            }
            
            // create the file if it does not exist
            if(!downloadFile.exists()) {
            	downloadFile.createNewFile();
            }

            long existingLength = downloadFile.length();
            // Only a 206 appends. A 200 truncates any partial file and starts over.
            output = new FileOutputStream(downloadFile, partialResponse);
            StreamFromStream sfs = new StreamFromStream(output, is, this.progressListener, existingLength, contentLength, outputFile);
            if (gzipped) {
            	sfs.setGzipFile(downloadFile);
            }

            sfs.setHeaderMd5(contentMd5);
			sfs.copyStream();
		} finally {
			// The output is closed before the input. Close failures are only logged so they don't
			// mask an exception from the copy.
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
		            Log.verbose(LOG_TAG, "onRead could not close output: " + e.getMessage());
				}
			}
			
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
		            Log.verbose(LOG_TAG, "onRead could not close input: " + e.getMessage());
				}
			}
		}
	}
}
