/*
 * Uncaught exceptions are turned into a text report of the exception, one level of cause, and
 * device and storage details. The report is written to the app's private files before the crash is
 * passed on to whichever default handler existed when this handler was constructed. On a later
 * start an activity calls checkForErrorsAndEmail, which hands the file's text to an email chooser
 * and then deletes the file.
 */
package com.dr.patterns.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 
 * This class handles uncaught exceptions. Once a crash happens, the application 
 * stores the report in a file called stack.trace. checkForErrorsAndEmail later 
 * checks for the existence of that file, offers to send its content by e-mail 
 * and deletes it.
 * 
 *
 */
public class TopExceptionHandler implements Thread.UncaughtExceptionHandler {


	private Context context = null;
	/**
	 * Holds whatever handler was the default at construction; calling it last keeps the crash
	 * handling that was already in place.
	 */
	private Thread.UncaughtExceptionHandler defaultUEH;

	


	public TopExceptionHandler(Context context) {
		this.context = context;
		this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
	}

	public void uncaughtException(Thread t, Throwable e) {
		// Write the stack trace in a file in the phone storage 

		StackTraceElement[] arr = e.getStackTrace();
		// Plain string concatenation builds the report: the exception's toString, then one
		// indented line per stack frame.
		String report = e.toString()+"\n\n";
		report += "--------- Stack trace ---------\n\n";
		for (int i=0; i<arr.length; i++) {
			report += "    "+arr[i].toString()+"\n";
		}
		report += "\n--------- Cause ---------\n\n";

		// Only the immediate cause is included; causes nested deeper are not followed.
		Throwable cause = e.getCause();
		if(cause != null) {
			report += cause.toString() + "\n\n";
			arr = cause.getStackTrace();
			for (int i=0; i<arr.length; i++) {
				report += "    "+arr[i].toString()+"\n";
			}
		}

		// Getting the Device brand,model and sdk verion details.
		report += "\n--------- System Info ---------\n\n";
		report += getOtherInfo(context.getApplicationContext());
		
		try {
			// MODE_PRIVATE overwrites any earlier report, so only the latest crash is kept until
			// it is sent.
			FileOutputStream trace = context.openFileOutput("stack.trace", Context.MODE_PRIVATE);
			trace.write(report.getBytes());
			trace.close();
		} catch(IOException ioe) {
			// A failed write is only logged, so the crash still reaches the chained handler below.
			LogUtil.e(TopExceptionHandler.class.getSimpleName(), "Problem writing Error File", ioe);
		}

		defaultUEH.uncaughtException(t, e);
	}

	public static void checkForErrorsAndEmail(Activity act) {
		String trace = "";
		try (BufferedReader reader = new BufferedReader( new InputStreamReader(act.openFileInput("stack.trace"))))
		{
			String line;
			while( (line = reader.readLine()) != null ) {
				trace += line+"\n";
			}
		} catch( FileNotFoundException e ) {
			LogUtil.i(TopExceptionHandler.class.getSimpleName(), "No error file not found");
			// No file means no crash has been recorded since the last report, which is the normal
			// case, so the method quietly returns.
			return;
		} catch( IOException ioe ) {
			LogUtil.e(TopExceptionHandler.class.getSimpleName(), "Problem checking for Error File", ioe);
			return;
		}      

		Intent sendIntent = new Intent(Intent.ACTION_SEND );		
		String subject = "Pattern Wallpapers Crash Report - " + getVersion(act);
		String body = "Pattern Wallpapers appears to have crashed at some point - sorry!\n" +
				"Send this crash report to help me fix this issue.\n\n"
				+ trace+"\n\n"; 
		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"crash-reports@patterns.example"});	
		sendIntent.putExtra(Intent.EXTRA_TEXT, body); 		
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject); 		
		// The message/rfc822 type narrows the chooser to apps that handle email.
		sendIntent.setType("message/rfc822");
		act.startActivity(Intent.createChooser(sendIntent, "Title:"));        
		// The file is deleted as soon as the chooser starts, whether or not the user sends it, so
		// each report is offered only once.
		act.deleteFile("stack.trace");
	}

	/**
	 * Returns the version of the application.
	 * 
	 * @param cur
	 * @return
	 */
	private static String getVersion(Context cur) {
		// Shown as the version in the report subject when the package lookup fails.
		String ret = "?";
		
		PackageManager pm = cur.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(cur.getPackageName(), 0);
			ret = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {}
		

		return ret;
	}
	
	/**
	 * Returns version name along with phone info and storage sizes.
	 * 
	 * @return
	 */
	private String getOtherInfo(Context context) {
		
		StringBuffer buffer = new StringBuffer();
		PackageManager pm = context.getPackageManager();
		
		try {
			// A failed package lookup just omits these two lines; the build and storage details
			// still follow.
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			buffer.append("VersionName: " + pi.versionName + "\n");
			buffer.append("PackageName: " + pi.packageName + "\n");	
			
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		
		buffer.append("PhoneModel: " + android.os.Build.MODEL + "\n");	
		buffer.append("AndroidVersion: " + android.os.Build.VERSION.RELEASE + "\n");
		
		buffer.append("Board: " + android.os.Build.BOARD + "\n");
		buffer.append("Brand: " + android.os.Build.BRAND + "\n");
		buffer.append("Device: " + android.os.Build.DEVICE + "\n");
		buffer.append("Display: " + android.os.Build.DISPLAY + "\n");
		buffer.append("Fingerprint: " + android.os.Build.FINGERPRINT + "\n");
		buffer.append("Host: " + android.os.Build.HOST + "\n");
		buffer.append("ID: " + android.os.Build.ID + "\n");
		buffer.append("Display: " + android.os.Build.DISPLAY + "\n");
		buffer.append("Model: " + android.os.Build.MODEL + "\n");
		buffer.append("Product: " + android.os.Build.PRODUCT + "\n");
		buffer.append("Tags: " + android.os.Build.TAGS + "\n");
		buffer.append("Time: " + android.os.Build.TIME + "\n");
		buffer.append("Type: " + android.os.Build.TYPE + "\n");
		buffer.append("User: " + Build.USER + "\n");	
		
		
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Free bytes on the data partition are block size times free blocks, for example 4096 ×
        // 250000 = 1,024,000,000; long arithmetic keeps large partitions from overflowing.
        long availableMemory = blockSize * availableBlocks;
        buffer.append("AvailableMemory: " + availableMemory + "\n");	
        
        
        long totalBlocks = stat.getBlockCount();
        long totalMemory = blockSize * totalBlocks;
        buffer.append("TotalMemory: " + totalMemory + "\n");	        

		
		

		return buffer.toString();
	}	
	



}
