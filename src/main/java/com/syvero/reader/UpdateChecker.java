/*
 * Checks a server for a newer build of the app, then downloads the package and opens the system
 * installer for it. checkThread fetches the server's version number and compares it with the
 * installed versionCode. It reports through the handler, or posts showUpdateDialog when the
 * server's number is higher. The dialog's Yes button and checkForUpdate both create the shared
 * progressDialog before calling startDownload, because DownloadTask updates that dialog and
 * onPostExecute dismisses it. DownloadTask saves the file to a download folder and, on success,
 * launches the installer on the same path.
 */
package com.syvero.reader;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.FileProvider;
import android.widget.Toast;

import com.syvero.reader.compare.ErrorReporter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class UpdateChecker {
	Context  context;
	private ProgressDialog progressDialog;
	private Handler handler;
	private String whatsNew = "";
	
	UpdateChecker(Context ctx, Handler theHandler) {
		context = ctx;
		handler = theHandler;
	}
	
	/**
	 * Skips the version check entirely: shows the progress dialog and starts the download straight
	 * away.
	 */
	public void checkForUpdate() {
		try {
			progressDialog = new ProgressDialog(context);
			progressDialog.setCancelable(true);
			progressDialog.setMessage(AppUtils.resources.getString(R.string.msg_pls_wait_loading));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.show();
			startDownload();
		}
		catch (Exception e) {
			ErrorReporter.reportError(e);
		}
	}

	/**
	 * Held in a field, so it can be started only once; a second start() throws
	 * IllegalThreadStateException.
	 */
	public Thread checkThread = new Thread() {
	    public void run() {
			try {
				Message msg = new Message();
				
			    String apiVer = String.valueOf(android.os.Build.VERSION.SDK_INT);
				String ver = fetchUrl(AppUtils.serverUrl + "/support/upd/current_version.php?osv=" + apiVer);
				
				// A reply that does not parse leaves ver2 at 0, so it can never exceed versionCode
				// and counts as "no update". This includes the empty string fetchUrl returns on
				// failure. For example, a reply of "57" against versionCode 55 leads to the
				// dialog.
				int ver2 = 0;
				try {
					ver2 = Integer.valueOf(ver).intValue();
				} 
				catch (NumberFormatException e) {
					// skip
				}
				      
				PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				int versionNumber = pinfo.versionCode; 
				
				// dispatchMessage calls the handler's callback right away on this background
				// thread. The same Message is sent with arg1 1 after the check, then again with
				// arg1 2 when no update exists.
				msg.arg1 = 1;
				handler.dispatchMessage(msg);
				
				if (ver2 > versionNumber) {
				    String lang = AppUtils.libraryManager.hasRussian() ? "rus" : "eng";
					whatsNew = fetchUrl(AppUtils.serverUrl + "/support/upd/whatsnew_" + lang + ".php?osv=" + apiVer);
					// post queues the dialog to run on the handler's looper thread instead of this
					// worker thread.
					handler.post(showUpdateDialog);
				}
				else {
			      	msg.arg1 = 2;
			      	handler.dispatchMessage(msg);
				}   	
			}
			catch (Exception e) {
				ErrorReporter.reportError(e);
				e.printStackTrace();
			}
	    }
	  };

	private Runnable showUpdateDialog = new Runnable() {
	    public void run() {
			AlertDialog alertDialog = new AlertDialog.Builder(context).setIcon(R.drawable.gitabase)
					.setTitle(AppUtils.resources.getString(R.string.text_app_update_title))
					.setMessage(whatsNew + "\n\n" + AppUtils.resources.getString(R.string.text_app_update_message))
					.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							progressDialog = new ProgressDialog(context);
							progressDialog.setCancelable(true);
							progressDialog.setMessage(AppUtils.resources.getString(R.string.msg_pls_wait_loading));
							progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							progressDialog.show();
							
							startDownload();
						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).setNeutralButton(AppUtils.resources.getString(R.string.btn_whats_new), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						    // A Russian library selects the "-rus" page; otherwise the suffix is
						    // empty.
						    String lang = AppUtils.libraryManager.hasRussian() ? "-rus" : "";
							Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.reader-app.example/whats-new" + lang + ".html"));
				            context.startActivity(viewIntent);
						} 
					}).show();    	    	
	    }
	  };
	  
	private void startDownload() {
		new DownloadTask().execute();
	}	
	  
	private class DownloadTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Set in doInBackground and read in onPostExecute; an empty value means no toast is shown.
		 */
		String errorMessage = "";
		
	    @Override
	    protected Integer doInBackground(Void... params) {
    		int total = 0;
	    	try {
				errorMessage = "";
	    		URL url = new URL(AppUtils.serverUrl + "/support/upd/" + AppUtils.urlPrefix);
	    		
	    	    // Below API 24 the file goes to external storage, otherwise to the app's private
	    	    // files directory. onPostExecute rebuilds the same path, so the two must change
	    	    // together.
	    	    String filePath = (Build.VERSION.SDK_INT < 24 ? Environment.getExternalStorageDirectory() : context.getFilesDir()) + "/download/";
	    	    File fPath = new File(filePath);
	    	    fPath.mkdirs();
	    		
	    		File file = new File(fPath, AppUtils.urlPrefix);
	    		HttpURLConnection c = (HttpURLConnection) url.openConnection();
	    		c.setRequestMethod("GET");
	    		c.setRequestProperty("connection", "close");
	    		if (file.exists())
	    			file.delete();
	    			
	    		// getContentLength gives -1 when the server sends no length, and that value goes
	    		// to setMax.
	    		int totalSize = c.getContentLength();
	    		
	    		int code = c.getResponseCode();
	    		// Responses of 400 and above end the task with result 0 and a toast of the code.
	    		if (code >= 400) {
	    			errorMessage = "Server returned response code:" +code;
	    			return 0;
	    		}

	    		progressDialog.setMax(totalSize);
	    		
	    		BufferedInputStream inStream = new BufferedInputStream(c.getInputStream());
	    		
	    		FileOutputStream fos = new FileOutputStream(file);
	    		BufferedOutputStream bos = new BufferedOutputStream(fos, 1024);
	    		byte[] data = new byte[1024];
	    		int x=0;
	    		// read returns -1 only at end of stream. Each chunk of up to 1024 bytes is added
	    		// to total; a 3000-byte file might arrive as 1024, 1024 and 952.
	    		while((x=inStream.read(data,0,data.length))>=0){
	    			bos.write(data, 0, x);
	    			total += x;
	    			progressDialog.setProgress(total);
	    			// Cancellation is checked after every chunk, and the partial file stays on
	    			// disk.
	    			if (isCancelled()) {
	    				progressDialog.setProgress(0);
	    				bos.flush();
	    				bos.close();
	    				inStream.close();
	    				return 0;	
	    			}
	    		}
	    		bos.flush();
	    		bos.close();
	    		inStream.close();
	    	}
	    	catch (IOException e){
	    		ErrorReporter.reportError(e);
	    		return 0;
	    	}
			return 1;
	    }
	    
	    @Override
	    protected void onPreExecute() {
	    	super.onPreExecute();	
	    }
	    
	@Override
	    protected void onPostExecute(Integer result) {
	    	super.onPostExecute(result);
	    	
	    	try {
	    		progressDialog.dismiss();
		    	if (!errorMessage.equals(""))
					Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
		    	// The dialog is dismissed and any error toast shown before this early return, so
		    	// failure still clears the progress.
		    	if (result == null || result == 0)
		    		return;

	    	    Intent promptInstall;
	    	    if (Build.VERSION.SDK_INT < 24) {
	  	    	    promptInstall = new Intent(Intent.ACTION_VIEW);
	      			promptInstall.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/download/" + AppUtils.urlPrefix)), 
	      					"application/vnd.android.package-archive");
   	    	    }
	  	    	else {
	  	    		promptInstall = new Intent(Intent.ACTION_INSTALL_PACKAGE);
	  	    		// The authority must match the provider the app declares, namely the package
	  	    		// name plus ".fileprovider".
	  	    		Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", 
	  	    				new File(context.getFilesDir() + "/download/" + AppUtils.urlPrefix));
	  	    		promptInstall.setData(fileUri);
	  	    		promptInstall.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	  	    	}
	      			
	      	    context.startActivity(promptInstall);  
	    	}
	    	catch (Exception e) {
	    		AppUtils.showMessageDialog(context, context.getString(R.string.title_critical_error), e.getMessage());
	    		ErrorReporter.reportError(e);
	    	}
	    }
	}
	
	/**
	 * Reads the whole body one byte at a time into a buffer that starts at 50 bytes and grows. It
	 * decodes with the platform default charset. On any exception it reports the error and returns
	 * the empty string, never partial text.
	 */
	private String fetchUrl(String url) {
		String html = "";
		try {
    		URL realUrl = new URL(url);
    		URLConnection c = realUrl.openConnection();
    		InputStream inStream = c.getInputStream();
    		BufferedInputStream bis = new BufferedInputStream(inStream);
    		ByteArrayBuffer buf = new ByteArrayBuffer(50);
    		int result = bis.read();
    		while(result != -1) {
    			byte b = (byte)result;
    			buf.append(b);
    			result = bis.read();
    		}
    		html = new String( buf.toByteArray() );
    	} catch(Exception e){
    		ErrorReporter.reportError(e);
    	}

		return html;
	}
}
