/*
 * Holds one pattern's text fields in a Properties map under fixed keys, plus an optional bitmap
 * and the image task last started for it. marshall and unmarshall turn the fields into CSV and
 * back through StringsUtil, while the bitmap and task stay only in memory. Equality and hash code
 * use only the id, so two patterns with the same id match even when their titles or bitmaps
 * differ.
 */
package com.dr.patterns;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.dr.patterns.task.DownloadImageTask;
import com.dr.patterns.util.StringsUtil;

import java.util.Properties;
import java.util.concurrent.RejectedExecutionException;

public class Pattern {
	
	private static final String ID_KEY = "ID";
	private static final String TITLE_KEY = "TITLE";
	private static final String USERNAME_KEY = "USERNAME";
	private static final String NUM_HEARTS_KEY = "NUM_HEARTS";
	private static final String IMAGE_URL_KEY = "IMAGE_URL";
	
	/**
	 * Every getter and setter reads or writes this map, and a missing key makes the getter return
	 * null. Properties is a Hashtable, so passing a null value to a setter throws
	 * NullPointerException.
	 */
	private Properties properties = new Properties();	
	private DownloadImageTask task;
	private Bitmap bm;
	
	public Pattern() {
		super();
	}
	
	/**
	 * Used only by unmarshall, which supplies the parsed map in place of the empty default.
	 */
	private Pattern(Properties properties) {
		super();
		this.properties = properties;
	}

	public String getId() {
		return properties.getProperty(ID_KEY);
	}
	
	public void setId(String id) {
		this.properties.put(ID_KEY, id);
	}
	
	public String getTitle() {
		return properties.getProperty(TITLE_KEY);
	}
	
	public void setTitle(String title) {
		this.properties.put(TITLE_KEY, title);
	}
	
	public String getUsername() {
		return properties.getProperty(USERNAME_KEY);
	}
	
	public void setUsername(String username) {
		this.properties.put(USERNAME_KEY, username);
	}
	
	public String getNumHearts() {
		return properties.getProperty(NUM_HEARTS_KEY);
	}
	
	public void setNumHearts(String numHearts) {
		this.properties.put(NUM_HEARTS_KEY, numHearts);
	}
	
	public String getImageUrl() {
		return properties.getProperty(IMAGE_URL_KEY);
	}
	
	public void setImageUrl(String imageUrl) {
		this.properties.put(IMAGE_URL_KEY, imageUrl);
	}
	
    public Bitmap getBm() {
		return bm;
	}

	public void setBm(Bitmap bm) {
		this.bm = bm;
	}
	
	/**
	 * Each call replaces the stored task, so destroy can only cancel the latest one. A task the
	 * executor rejects is dropped without any report.
	 */
	public void fetch(ImageView patternView) {		
		task = new DownloadImageTask();
		try {
			task.execute(patternView, this);
		} catch(RejectedExecutionException ex) {
			// Do nothing.
		}
	}
	
	/**
	 * Nulling the field after recycle keeps later getBm callers from using a recycled bitmap. A
	 * task that is pending or finished is not cancelled and stays referenced.
	 */
	public void destroy() {
		if(bm != null) {
			bm.recycle();
			bm = null;
		}				
		if(task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
			task = null;
		}		
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.getId() == null) ? 0 : this.getId().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Pattern other = (Pattern) obj;
		if (this.getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!this.getId().equals(other.getId()))
			return false;
		return true;
	}

	/**
	 * Only the properties map is written, so a pattern rebuilt by unmarshall has no bitmap and no
	 * task.
	 */
	public String marshall() {
		return StringsUtil.propsToCsv(properties);
	}
	
	public static Pattern unmarshall(String csv) {
		return new Pattern(StringsUtil.csvToProps(csv));
	}
	
}
