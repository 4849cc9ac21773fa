/*
 * Checked exception that HttpConnection raises for any failed call, with or without the underlying
 * cause attached.
 */
package com.dr.patterns.util;

/**
 * Exception thrown when a HTTP call fails.
 * 
 * 
 */
public class HttpConnectionException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpConnectionException(String summary, Throwable throwable) {
		super(summary, throwable);
	}

	public HttpConnectionException(String message) {
		super(message);
	}
	
	
}
