/*
 * Keeps per-item unlock state in static strings of 23 colon-separated slots, fills them from an
 * encrypted SharedPreferences cache or from encrypted server posts, and decides whether a feature
 * may be used. startCheck runs first: it loads the cache, or starts a background sync when the
 * cache is missing or older than the 20-day window. checkFeature then tries the flags, reloads the
 * cache, tries a per-item timed trial, and otherwise shows dialogs that lead to a permission
 * request, a trial request or a donation screen. The timestamp, flag and per-item time records all
 * start with productId, and a read is ignored when that prefix differs from the current productId.
 * Because the fields are static, every instance shares them, and constructing a new checker resets
 * what earlier ones see.
 */
package com.syvero.reader;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import com.syvero.reader.compare.ErrorReporter;
import com.syvero.reader.compare.UiUtils;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

// Item ids are offset by 6745623; cached state stays valid for 1728000000 ms (20 days).
public class LicenseChecker {
	/**
	 * Slot i (item id minus the offset) holds "1" when that item is unlocked; setFlags replaces
	 * the whole string at once.
	 */
	private static String flags = "";
	/**
	 * Only resetState writes this; nothing shown reads it.
	 */
	private static String spareFlags = "";
	/**
	 * Integer per slot, reset to -1; checkFeature and hasAnyUnlocked treat 0 and -1 as "no rate".
	 */
	public static String itemValues = "";
	/**
	 * Per-slot strings written by applyItemValues; getFormattedExpiry parses a slot as epoch
	 * milliseconds.
	 */
	private static String itemData = "";
	public static String productId;
	public static String clientTag;
	private static String deviceInfo;
	public static String deviceKey;
	/**
	 * Refreshed from PrefKeys.cookies2 before every isFeatureUnlocked, so a rewritten timestamp
	 * takes effect without restarting.
	 */
	private static long storedTime;
	
	/**
	 * Created by the first constructor; the static postToServer needs it too, and before that it
	 * fails and returns "".
	 */
	public static Base64Encoder cipher = null;
	
	Context context = null;
	private Handler handler;
	private ProgressDialog progressDialog;
	
	/**
	 * Uses background=false so saveState runs on this thread instead of through handler. A Thread
	 * object can be started only once per instance; a second start throws
	 * IllegalThreadStateException, which startCheck's catch reports.
	 */
	private Thread checkThread = new Thread() {
        public void run() {
        	try {
        		syncWithServer(false);     		
        	} catch (Exception e) {
        		ErrorReporter.reportError(e);
        		resetState();
        	}
        }
     };
     
    /**
     * Posted to the handler created in startCheck, so a background sync saves on the thread that
     * called startCheck.
     */
    private Runnable saveRunnable = new Runnable() {	 		
 		@Override
 		public void run() {				
 			saveState();
 		}
 	};
    
	/**
	 * A pid of "-" means "use the stored account". resetState runs before the timestamp is read,
	 * so every feature starts locked.
	 */
	public LicenseChecker(String pid, String clientid, String deviceUid) {
		try {
			productId = pid;
			if (productId.equals("-")) productId = AppUtils.loadStoredAccount();			
			clientTag = clientid;
			deviceInfo = Build.MANUFACTURER+" & "+Build.MODEL;
			deviceKey = deviceUid;
			if (cipher == null) cipher = new Base64Encoder();
			
			resetState();
			refreshStoredTime();
		} catch (Exception e) {
			ErrorReporter.reportError(e);
		}		
	}
	
	/**
	 * Decodes a "productId;time;" record: "abc;1000;" splits into ["abc","1000"] and yields 1000.
	 * Absent, unreadable or foreign-product records give 0, which puts every window check far in
	 * the past.
	 */
	private long readStoredTimestamp() {
		try {
			String o = AppUtils.prefs.getString(PrefKeys.cookies2, "");
			if (o.equals("")) return 0;
			String decoded = new String(cipher.decrypt(o));
			String parts[] = decoded.split(";");
			if (parts[0].equals(productId)) return Long.valueOf(parts[1]);
			
		} catch (Exception e) {
			ErrorReporter.reportError(e);
		}
		
		return 0;
	}
	
	private void refreshStoredTime() {
		storedTime = readStoredTimestamp();
	}
	
	private void openHelp() {
		AppUtils.openTermsHelp();
	}
	
	/**
	 * Tags shorter than 4 characters are replaced by the device id. A reply of
	 * "productId;t0:…:t22" is handed to applyItemTimes.
	 */
	private void sendStats() {
		String tag = clientTag;

		try {
			if (tag!=null&&tag.length()<4) tag = AppUtils.deviceId;
			if (tag==null) tag = "";		
		
			String versionCode = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
	
			String text = productId+":"+tag+":"+versionCode;
			String response = postToServer("/upd/sstats4.php", text);
			
			String parts[] = response.split(";");
			if (parts.length==2 && parts[0].equals(productId))
			{	
				applyItemTimes(parts[1]);
			}
		} catch (Exception e) {
			ErrorReporter.reportError(e);
		}
	}
	
	/**
	 * Builds "0:0:…:0" with 23 entries (and "-1:…" for itemValues); the separator is added only
	 * once the string is non-empty.
	 */
	public void resetState() {	
		flags = "";
		spareFlags = "";
		itemData = "";
		itemValues = "";
		
		for (int i=0; i<23; i++)
			flags = flags+(flags.equals("")? "":":")+Character.toString('0');
		for (int i=0; i<23; i++)
			spareFlags = spareFlags+(spareFlags.equals("")? "":":")+Character.toString('0');
		for (int i=0; i<23; i++)
			itemData = itemData+(itemData.equals("")? "":":")+Character.toString('0');
		for (int i=0; i<23; i++)
			itemValues = itemValues+(itemValues.equals("")? "":":")+"-1";
	}
	
	/**
	 * A slot that is still at its default "0" formats epoch 0; a non-numeric slot gives "".
	 */
	public String getFormattedExpiry(int itemId) {
		try {
			String s = getItemData(itemId);
			return AppUtils.formatDateTime(Long.parseLong(s));
		} catch (Exception e) {
			ErrorReporter.reportError(e);
			return "";
		}
		
	}
	
	/**
	 * Example: id 6745625 maps to slot 2. The result is true only while now is within 1728000000
	 * ms of the stored timestamp and slot 2 is "1". A negative slot throws inside the try and
	 * gives false.
	 */
	public boolean isFeatureUnlocked(int itemId) {
		int i = itemId-6745623;	    
		boolean result = false;	    
		
		try {
			long time = System.currentTimeMillis();  
			refreshStoredTime(); //make sure the timestamp didn't change since app started
			// With storedTime 0 (no record), any current time exceeds the bound, so nothing is
			// unlocked until saveState writes a timestamp.
			if (time>storedTime+1728000000L) return false; //device subscription expired
				
			String[] arr = flags.split(":");
			if (arr!=null && i<23 && i<arr.length && arr[i].equals(Character.toString('1'))) 
				result = true;
		}
		catch (Exception e) {}
		
		return result;
	}
	
	/**
	 * Blank input resets all four slot strings, not just flags.
	 */
	private void setFlags(String flags) {
		LicenseChecker.flags = flags.trim();
		if (LicenseChecker.flags.equals("")) resetState();
	}
	
	/**
	 * The key uses the slot index, matching the key getItemTime builds after subtracting the
	 * offset.
	 */
	private void clearItemTime(int itemId) {
		if (AppUtils.prefs.contains(PrefKeys.cookies2+"_"+itemId))
			AppUtils.prefs.edit().remove(PrefKeys.cookies2+"_"+itemId).commit();
	}
	
	/**
	 * Indexes flags directly with its argument, without subtracting the offset.
	 */
	private boolean hasFlag(int itemId) {
		String[] arr = flags.split(":");
		return (arr!=null && itemId<23 && itemId<arr.length && arr[itemId].equals(Character.toString('1')));
	}

	/**
	 * Returns 0 when the slot is missing or not an integer; an untouched slot yields -1 after
	 * resetState.
	 */
	public int getItemValue(int itemId) {
		int i = itemId-6745623;
		
		int rate = 0;
		
		try {
			String[] arr = itemValues.split(":");
			if (i<arr.length) rate = Integer.valueOf(arr[i]);
		}
		catch (Exception e) {}
		
		return rate;
	}
	
	public void setProductId(String productId) {
		LicenseChecker.productId = productId;
	}
	
	/**
	 * Produces the encrypted "productId;flags" record that loadState and startCheck split,
	 * expecting exactly two parts.
	 */
	public String encodeState() {
		String result = "";
		try {
			result = Base64Encoder.encode(cipher.encrypt(productId+";"+LicenseChecker.flags));
		} catch (Exception e) {
			ErrorReporter.reportError(e);
		}
		return result;
	}
	
	/**
	 * Slot 0 set to "1" alone returns true; other slots count only when their value is neither 0
	 * nor -1. Arrays shorter than 23 throw inside the try, which reports the error and returns
	 * false.
	 */
	public boolean hasAnyUnlocked() {
		try {
		    String[] values = itemValues.split(":");
		    String[] myflags = flags.split(":");
		    if (myflags[0].equals(Character.toString('1'))) return true;
		    for (int i=0; i<23; i++) {
		    	if (values[i].equals("0") || values[i].equals("-1")) continue;
		    	if (myflags[i].equals(Character.toString('1'))) return true;
		    }
		}
		catch (Exception e) {ErrorReporter.reportError(e);}
		return false;
	}
	
	/**
	 * Looks up an English title with a 1-based position; position 0 indexes -1, throws, and gives
	 * "".
	 */
	public String getItemName(int position) {
		String title = "";
		try {
			Resources localized = UiUtils.localizedResources(AppUtils.appContext, new Locale("en")); 								
			String [] namearray = localized.getStringArray(R.array.citems);
			if (position-1<namearray.length) title = namearray[position-1];
		}
		catch (Exception e) {}
		
		return title;
	}
	
	/**
	 * The trailing ";" keeps the record splittable into productId and time. Saving restarts the
	 * 20-day window from now, and all three keys go out in one commit.
	 */
	public void saveState() {
		try {				
			//save timestamp
			long time = System.currentTimeMillis();		
			String data = productId+";"+String.valueOf(time)+";";			
			String o = Base64Encoder.encode(cipher.encrypt(data));
			SharedPreferences.Editor e = AppUtils.prefs.edit();
			e.putString(PrefKeys.cookies2, o);
			//save flags
			e.putString(PrefKeys.cookies, encodeState());
			e.putString(PrefKeys.weights, itemValues);
			e.commit();
		} catch (Exception e) {
			ErrorReporter.reportError(e);
		}
	}
	
	/**
	 * A null active network throws inside the try and counts as offline.
	 */
	public boolean isOnline(Context context) {
	    try {
	        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo netInfo = cm.getActiveNetworkInfo();
	        return netInfo.isConnectedOrConnecting();
	    }
	    catch (Exception e) {
	        e.getMessage();
	    }
	    return false;
	}
	
	/**
	 * The default "0" is returned for out-of-range slots.
	 */
	public String getItemData(int itemId) {
		int i = itemId-6745623;
		String s = Character.toString('0');
		
		try {
			String[] arr = itemData.split(":");
			if (i<arr.length) s = arr[i];
		}
		catch (Exception e) {}
		
		return s;
	}
	
	/**
	 * Runs only inside the window. itemValues is replaced even when the flags record belongs to
	 * another product; a missing weights entry leaves "", so getItemValue then returns 0.
	 */
	private void loadState() {
		try {
			long timestamp = readStoredTimestamp();
			if (System.currentTimeMillis()<timestamp+1728000000L) //check tolerance period
			{
				String o = AppUtils.prefs.getString(PrefKeys.cookies, "");				
				String decoded = new String(cipher.decrypt(o));
				String parts[] = decoded.split(";");
				if (parts.length==2 && parts[0].equals(productId))
				{
					setFlags(parts[1]);
				}
				
				itemValues = AppUtils.prefs.getString(PrefKeys.weights, "");
			}
		} catch (Exception e) {
			ErrorReporter.reportError(e);
		}
	}
	
	/**
	 * Returns true on unlocked flags or an unexpired trial. Otherwise, when offline or without
	 * popup, it returns false; with popup it shows a dialog and still returns false, except for
	 * the unexpired-item branch below.
	 */
	public boolean checkFeature(final int itemId, final Context context, final boolean popup) {
	    //first, try quick check
		boolean result = isFeatureUnlocked(itemId);
		try {		
			this.context = context;
		
			if (result) return true; //feature is already enabled
	
			loadState();
			//2nd sanity check
			result = isFeatureUnlocked(itemId);		
			if (result) return true; //feature is already enabled
		
			//check timed trial	
			long t = getItemTime(itemId);
			long currentTime = System.currentTimeMillis();		
			long stored = readStoredTimestamp();
			if (t>currentTime && currentTime<stored+1728000000L) return true; //item is timed, but not expired yet and global sub is not expired yet		
		
			if (!isOnline(context)) {
				if (popup) Toast.makeText(this.context, this.context.getString(R.string.msg_not_online_cookies), Toast.LENGTH_LONG).show();
				return result;
			}
			
			// Without popup no dialogs are shown, and nothing is sent from this method.
			if (!popup) return result;
			
			String title = getItemTitle(itemId);
						
			int dailyRate = getItemValue(itemId);
			// An item without a usable rate cannot be trialled or bought, so the only action
			// offered is a refresh through the permission request.
			if (dailyRate==0 || dailyRate==-1 || hasFlag(itemId)) {
				AlertDialog.Builder alert = new AlertDialog.Builder(context);
			    alert.setTitle(context.getResources().getString(R.string.header_feature_not_supported));
			    alert.setMessage(String.format(context.getResources().getString(R.string.text_feature_not_supported), title));			    
			    alert.setPositiveButton(R.string.btn_YES, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {			        	
			        	requestAccountsPermission(LicenseChecker.this.context); 
			        }
			    });
			    alert.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {			        	
			        }
			    });
			    alert.setNeutralButton(R.string.btn_help, new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int whichButton) {
			    		openHelp();
			    	}
			    });
			    alert.show();
			    return result;
			}
			
			// A future expiry here passes the feature even though the earlier trial check failed,
			// which happens when the global window has lapsed.
			long expdate = getItemTime(itemId);
			boolean expired = false;		
			if (expdate!=0)
			{							
				long time = System.currentTimeMillis();		
				if (time<expdate) return true; //unexpired
				// When time equals expdate exactly, expired stays false and expdate is nonzero, so
				// the dialog below is skipped.
				if (time>expdate) expired = true;				
			}
							
			if (popup && (expired || expdate==0))
			{
				try {
					// do not show "Trial" option, if the app is not registered.. 
					if (AppUtils.accountEmail.equals("-") || productId.equals("-")) {
						requestAccountsPermission(this.context);
						
						return false;
					}
				}
				catch (Exception e) {
					ErrorReporter.reportError(e);
				}
				
				AlertDialog.Builder alert = new AlertDialog.Builder(context);
			    alert.setTitle(context.getResources().getString(R.string.header_feature_not_supported));
				String text = "";
				if (expired) text = String.format(context.getResources().getString(R.string.text_feature_trial_expired), 
						AppUtils.formatDateTime(expdate));	
			    text = text + String.format(context.getResources().getString(R.string.text_feature_requires_donation), title);						
			    
			    alert.setMessage(text);
			    // The sponsor button passes feature 0 and amount -1, not the current item.
			    alert.setPositiveButton(AppUtils.resources.getString(R.string.btn_become_sponsor), new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {		        		        	
			        	Intent intent = new Intent(LicenseChecker.this.context, cRequestDonationInfo.class);
			    		intent.putExtra(PrefKeys.featureId, 0);
			    		intent.putExtra(PrefKeys.recommendedAmount, -1);
			    		LicenseChecker.this.context.startActivity(intent);
			        }
			    });
			    
			    // expdate 0 means no trial yet, so a trial is offered; after expiry the pay button
			    // passes this item and its rate.
			    if (!expired) alert.setNegativeButton(AppUtils.resources.getString(R.string.btn_try_feature), new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {			        	
			            new ItemTrialTask(itemId).execute();
			        }
			    });
			    else alert.setNegativeButton(AppUtils.resources.getString(R.string.btn_pay), new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {			        	
			        	Intent intent = new Intent(LicenseChecker.this.context, cRequestDonationInfo.class);
			    		intent.putExtra(PrefKeys.featureId, itemId);
			    		intent.putExtra(PrefKeys.recommendedAmount, dailyRate);
			    		LicenseChecker.this.context.startActivity(intent);
			        }
			    });
			    
			    alert.setNeutralButton(AppUtils.resources.getString(R.string.btn_refresh), new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int whichButton) {			        	
			        	dialog.dismiss();
			        	requestAccountsPermission(LicenseChecker.this.context);
			        }
			    });
			    
			    alert.show();
			}
		}
		catch (Exception e) {
			ErrorReporter.reportError(e);
		}
		
		return result;
	}
	
	/**
	 * Reads the per-slot "productId;time;" record; 0 means no trial recorded.
	 */
	public long getItemTime(int itemId) {
		int i = itemId-6745623;
		long t = 0;
		
		try {
			String o = AppUtils.prefs.getString(PrefKeys.cookies2+"_"+i, "");
			if (o.equals("")) return 0;
			String decoded = new String(cipher.decrypt(o));
			String parts[] = decoded.split(";");
			if (parts[0].equals(productId)) t = Long.parseLong(parts[1]);					
		} catch (Exception e) {
			ErrorReporter.reportError(e);
		}
		
		return t;
	}
	
	/**
	 * Requires exactly 23 parts and skips slot 0. Nonzero values are saved and zero removes the
	 * record; a non-numeric part stops the loop with earlier slots already written.
	 */
	private void applyItemTimes(String values) {
		try {
			String[] parts = values.split(":");
			if (parts.length!=23) return;
			for (int i=1; i<23; i++) {
				long expdate = Long.valueOf(parts[i]); 
				if (expdate!=0) saveItemTime(i, expdate); //update
				else clearItemTime(i);
			}
		}
		catch (Exception e) {
			ErrorReporter.reportError(e);
		}
	}
	
	/**
	 * Uses the app's current resources with a 1-based index after the offset: slot 1 maps to
	 * citems[0].
	 */
	public String getItemTitle(int itemId) {
		int i = itemId-6745623;
		String s = "";
		
		try {
			String [] list = AppUtils.resources.getStringArray(R.array.citems);
			if (i-1<list.length) s = list[i-1];
		}
		catch (Exception e) {}
		
		return s;
	}
	
	/**
	 * Expects "id:value;id:value"; for example "3:1700;5:0" sets slots 3 and 5. A malformed entry
	 * throws and the remaining entries are skipped.
	 */
	private void applyItemValues(String data) {
		try {
			String[] arr = data.split(";");
			for (int i=0; i<arr.length; i++) {
				String[] parts = arr[i].split(":");
				setItemData(Integer.valueOf(parts[0]), parts[1]);
			}
		} catch (Exception e) {
			ErrorReporter.reportError(e);
		}		
	}
	
	/**
	 * Checks connectivity through the shared AppUtils.licenseChecker. The context must be an
	 * Activity, because of the cast. A grant loads the account and runs SubscriptionLoader; a
	 * denial shows the rationale message.
	 */
	public void requestAccountsPermission(final Context context) {
		
		if (!AppUtils.licenseChecker.isOnline(context)) {
	        Toast.makeText(context, context.getString(R.string.msg_not_online_cookies), Toast.LENGTH_SHORT).show();
	        return;
		}
		
		this.context = context;
		
	    Dexter.withActivity((Activity) context)
        .withPermissions(Manifest.permission.GET_ACCOUNTS)
        .withListener(new MultiplePermissionsListener() {
          @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) { 
              token.continuePermissionRequest(); 
          }
          @Override public void onPermissionsChecked(MultiplePermissionsReport report) { 
              if (report.areAllPermissionsGranted()) {
                  AppUtils.loadAccount(LicenseChecker.this.context);
                  SubscriptionLoader subl = new SubscriptionLoader();
                  subl.execute();
              }
              else {
                  // Only GET_ACCOUNTS is requested, so the first denied response is the one to
                  // check.
                  PermissionDeniedResponse pdr = report.getDeniedPermissionResponses().get(0);
                  if (pdr.getPermissionName().equals(Manifest.permission.GET_ACCOUNTS)) { 
				       AppUtils.showMessageWithAction(LicenseChecker.this.context,
							   context.getString(R.string.txt_perm_request_title),
							   context.getString(R.string.txt_perm_accounts_rationale),
							   	null);
                  }
              }
          }
        }).check();
	    
	}
	
	/**
	 * The no-argument Handler binds to the calling thread's Looper, so this must run on a thread
	 * that has one. syncWithServer(true) later relies on this handler.
	 */
	public void startCheck() {
		try {
			long timestamp = readStoredTimestamp();
			long time = System.currentTimeMillis();		
			
			handler = new Handler();
			
			if (time>timestamp+1728000000L) //check tolerance period
			{
				checkThread.start(); //if expired, try to refresh
			}
			else
			{
				// A fresh cache is used without contacting the server.
				String o = AppUtils.prefs.getString(PrefKeys.cookies, "");
				if (o.equals("")) checkThread.start(); //nothing cached, refresh from server			
				else {
					String decoded = new String(cipher.decrypt(o));
					String parts[] = decoded.split(";");
					if (parts.length==2 && parts[0].equals(productId))
					{
						setFlags(parts[1]);
					}
					itemValues = AppUtils.prefs.getString(PrefKeys.weights, "");
				}
			}
		} catch (Exception e) {
			ErrorReporter.reportError(e);
		}		
	}
	
	/**
	 * Sends the device and component summary, and applies a "productId;flags;values" reply. It
	 * then fetches per-item data and saves everything. Any exception resets the in-memory state.
	 */
	public void syncWithServer(boolean background) {
		try {            
            String osversion = String.valueOf(android.os.Build.VERSION.SDK_INT);
            ArrayList<String> list = AppUtils.libraryManager.listTextLabels();
            String componenttext = list.toString();
            int componentcount = list.size(); 
            		 
        	//send account to server		  
			if (productId.equals("-")) productId = AppUtils.loadStoredAccount();
			if (productId.equals("-")) return;
			
			// An empty device key is replaced by the app version name.
			if (deviceKey.equals("")) //sanity check
			{
				AppUtils.initAccountAndVersion(context);
				deviceKey = AppUtils.appVersionName;
				deviceInfo = Build.MANUFACTURER+" & "+Build.MODEL;
			}
			
			String query = productId+":"+deviceKey+":"+clientTag+":"+deviceInfo+":"+osversion+":1:"+
	         			componenttext+":"+String.valueOf(componentcount);
	          
			String response = LicenseChecker.postToServer("/upd/review2.php", query);
			
			// postToServer also returns "" on any failure, so a network error is handled like a
			// rejection: everything is locked and saved with a fresh timestamp.
			if (response!=null && response.equals("")) //rejected by server
			{
				resetState();
				saveState();
			}
			
			String[] parts = response.split(";");
			if (parts.length==3 && parts[0].equals(productId))
			{					
					setFlags(parts[1]);
					itemValues = parts[2];
					saveState();
			}
            
			String s = postToServer("/support/upd/get_info.php", productId);
			applyItemValues(s);
			// SubscriptionLoader calls this with background=true, so the save is posted back to
			// the handler thread.
			if (background) handler.post(saveRunnable);
			else saveState();
		}
		catch (Exception e) {
			ErrorReporter.reportError(e);
			resetState();
		}		
	}
		
	/**
	 * Same record format as the global timestamp, stored under a per-slot key.
	 */
	private void saveItemTime(int itemId, long time) {
		try {
			String data = productId+";"+String.valueOf(time)+";";			
			String o = Base64Encoder.encode(cipher.encrypt(data));
			SharedPreferences.Editor e = AppUtils.prefs.edit();
			e.putString(PrefKeys.cookies2+"_"+itemId, o);
			e.commit();			
		} catch (Exception e) {
			ErrorReporter.reportError(e);
		}
	}

	/**
	 * Encrypts the payload and sends it as the "input" form field, then decrypts the trimmed
	 * reply. Any failure returns "".
	 */
	public static String postToServer(String path, String data) {
		
		String response = "";
		try {			
			data = Base64Encoder.encode(cipher.encrypt(data)); //add encryption
			HashMap<String, String> params = new HashMap<>();
			params.put("input", data);
					
			response = AppUtils.httpPost(AppUtils.serverUrl+path, params).trim();
			response = new String(cipher.decrypt(response)).trim(); //decrypt here
		} catch (Exception e) {
			ErrorReporter.reportError(e);
			response = "";
		}
		
		return response;
	}
	
	/**
	 * An id past the end leaves the string unchanged; a negative id throws and is reported.
	 */
	private void setItemData(int itemId, String data) {
		try {
			String[] arr = itemData.split(":");
			if (itemId<arr.length) arr[itemId] = data;
			itemData = "";
			for (int k=0; k<arr.length; k++)
				itemData = itemData+(itemData.equals("")? "":":")+arr[k];			
		} catch (Exception e) {
			ErrorReporter.reportError(e);
		}
	}
		
	/**
	 * Turns the id into a slot index and shows a non-cancelable progress dialog. It posts the
	 * trial request in the background, then saves and reports the returned end time.
	 */
	private class ItemTrialTask extends AsyncTask<Void, Void, Integer> {
		private int itemIndex;		
		private long trialEnd;
		ProgressDialog dialog;
		
		public ItemTrialTask(final int id) {
			itemIndex = id-6745623;
			trialEnd = 0;
		}
		
		protected Integer doInBackground(Void... args) {
			try {
				
			 	String tag = clientTag;
			 	String versionCode = "";
			 	
			 	try {
			 		if (tag!=null&&tag.length()<4) tag = AppUtils.deviceId;
				 	if (tag==null) tag = "";
				 	
			 		versionCode = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);			 		
			 	} catch (PackageManager.NameNotFoundException e) {
			 		ErrorReporter.reportError(e);
			 	}
				
				String response = LicenseChecker.postToServer("/upd/sstats2.php", productId+":"+itemIndex+":"+tag+":"+versionCode);
				String parts[] = response.split(";");
				if (parts.length==2 && parts[0].equals(productId))
				{	
					trialEnd = Long.valueOf(parts[1]);
				}				
				
			} catch (Exception e) {
	        	String s = "Error220: "+e.getMessage();
	        	ErrorReporter.reportError(e);
			}
			return 1;
		}
		
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(context);
            dialog.setMessage(AppUtils.resources.getString(R.string.msg_pls_wait));
            dialog.setIndeterminate(false);
            dialog.setCancelable(false);
            dialog.show();
		}
		
		@Override
        protected void onPostExecute(final Integer len) {
			super.onPostExecute(len);
	            
			dialog.dismiss();
            
            // On failure trialEnd stays 0; getItemTime then returns 0, so checkFeature offers the
            // trial again, and the message reports an expired trial at epoch 0.
            saveItemTime(itemIndex, trialEnd);			
            String msg;
            String text = AppUtils.resources.getString(R.string.header_feature_not_supported);
            String format = (trialEnd>System.currentTimeMillis()) ? 
            		AppUtils.resources.getString(R.string.msg_trial_period_enabled) : 
            		AppUtils.resources.getString(R.string.msg_trial_period_expired);
            // Adds the offset back because getItemTitle subtracts it.
            msg = String.format(format, getItemTitle(itemIndex+6745623), AppUtils.formatDateTime(trialEnd));				
            AppUtils.showMessageDialog(context, text, msg);
		}					
	}
	
	/**
	 * Syncs with the server and sends stats off the UI thread, showing a progress dialog on the
	 * stored Activity, then opens SubscriptionManager.
	 */
	public class SubscriptionLoader extends AsyncTask<Void, Void, Integer> {
		
		protected Integer doInBackground(Void... args) {
			try {				
				AppUtils.licenseChecker.syncWithServer(true);
				AppUtils.licenseChecker.sendStats();				
				
			} catch (Exception e) {
	        	String s = "Error220: "+e.getMessage();
	        	ErrorReporter.reportError(e);
			}
			return 1;
		}
		
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            final Activity activity = (Activity) context;
            if (activity != null) {
            	activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    	progressDialog = ProgressDialog.show(context, "",
                    			context.getResources().getString(R.string.msg_PleaseWait));  
                    }
                });
            }
		}
		
		@Override
        protected void onPostExecute(final Integer len) {
			super.onPostExecute(len);
	            
			try {
				if (progressDialog!=null) progressDialog.dismiss();
				
				// Falls back to the application context; FLAG_ACTIVITY_NEW_TASK lets startActivity
				// work from a non-Activity context.
				if (context==null) context = AppUtils.appContext;
	            Intent intent = new Intent(context, SubscriptionManager.class);
		        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        context.startActivity(intent);
			
			} catch (Exception e) {
				ErrorReporter.reportError(e);
			}			
		}
		
	}	
	
}
