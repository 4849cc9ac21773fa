/*
 * Performs one blocking HTTP GET and parses the response body as an XML document with dom4j. Each
 * call builds its own parameters, a scheme registry with only plain http on port 80, and a
 * thread-safe connection manager and client, so nothing is shared between calls. Transport,
 * empty-body and parse failures become HttpConnectionException, while a URL that HttpGet rejects
 * yields null.
 */
package com.dr.patterns.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Given a URL, connects to it, and returns a Document.
 * 
 * 
 */
public class HttpConnection {

	private static final String TAG = HttpConnection.class.getSimpleName();
	
	/**
	 * Both timeouts are in milliseconds, so connecting, and each wait for incoming data, may take
	 * up to one minute before failing.
	 */
	private static final int CONNECTION_TIMEOUT = 60000;
	private static final int SOCKET_TIMEOUT = 60000;
	private static final int MAX_TOTAL_CONNECTIONS = 30;

	private static final int HTTP_PORT = 80;
	
	
	/**
	 * Given a URL, makes a GET request and parses the response content
	 * as a Document.
	 */
	public static Document get(String url, String userAgent) throws HttpConnectionException {

		Document ret = null;
		
        LogUtil.d(TAG, "Calling " + url);
        
	    // Set up the client params
        HttpParams parameters = new BasicHttpParams();
        HttpProtocolParams.setVersion(parameters, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(parameters, "UTF-8");
		// no "Expect: 100-continue" handshake
        HttpProtocolParams.setUseExpectContinue(parameters, false);
        HttpProtocolParams.setUserAgent(parameters, userAgent);
	    ConnManagerParams.setMaxTotalConnections(parameters, MAX_TOTAL_CONNECTIONS);
	    HttpConnectionParams.setConnectionTimeout(parameters, CONNECTION_TIMEOUT);
	    HttpConnectionParams.setSoTimeout(parameters, SOCKET_TIMEOUT);
	    // Register the schemes
	    SchemeRegistry schReg = new SchemeRegistry();
	    // Only http is registered, so a URL with any other scheme has no socket factory to connect
	    // with.
	    schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), HTTP_PORT));
        // Get the client 
	    ClientConnectionManager conMgr = new ThreadSafeClientConnManager(parameters, schReg);
	    DefaultHttpClient httpclient = new DefaultHttpClient(conMgr, parameters);	    
		
		// Make the get request 
	    HttpGet httpget = null;
		try {
		    // HttpGet throws IllegalArgumentException for a URL it cannot parse; that case is
		    // logged and returns null instead of throwing, so callers must check for null.
		    httpget = new HttpGet(url);
		} catch (Exception ex) {
            LogUtil.e(TAG, "Problem making call to url:" + url, ex);		
            return ret;
		}
		
	    // Get the response 
        HttpResponse response;
		try {
			// Protocol and I/O failures are wrapped in one checked exception that names the URL.
			response = httpclient.execute(httpget);
		} catch (ClientProtocolException ex) {
        	throw new HttpConnectionException("Unable to make call: " + url, ex);			
		} catch (IOException ex) {
        	throw new HttpConnectionException("Unable to make call: " + url, ex);			
		}

	    HttpEntity entity = response.getEntity();
        // No body means nothing to parse, so it counts as a failed call.
        if (entity == null) {
        	throw new HttpConnectionException("Unable to make call: " + url);
        }

        InputStream is = null;
		try {
	        is = entity.getContent();
		} catch (IllegalStateException ex) {
        	throw new HttpConnectionException("Unable to make call: " + url, ex);			
		} catch (IOException ex) {
        	throw new HttpConnectionException("Unable to make call: " + url, ex);			
		}

        // Convert the inputStream to a Document 
        SAXReader reader = new SAXReader();
        // Any DTD or external entity the XML refers to is answered with empty input, so parsing
        // never opens another connection to fetch it.
        reader.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        try {
            // read consumes the whole stream; a malformed body is logged and then rethrown with
            // the URL attached.
            ret = reader.read(is);
        } catch (DocumentException ex) {
        	String msg = "Unable to read inputStream: " + url;
            LogUtil.e(TAG, msg, ex);
        	throw new HttpConnectionException(msg, ex);
		} finally {
			// Closes the connection under the stream, and the client's pool with it.
			conMgr.shutdown();
		}
        
        return ret;
	}

	
}
