/*
 * Shows the extra-feature and sponsorship status screen for the current account, built from a
 * string array of feature titles and queries to AppUtils.licenseChecker. onCreate applies the
 * theme, reads the stored account and its email list, computes the sponsored flag and calls
 * loadFeatures before wiring the sponsor, update-check and user-ID buttons. loadFeatures builds a
 * sorted list of DbEntryInfo rows and an adapter whose rows read the shared fields
 * subscriptionItems, sponsored, context and language when they are drawn or clicked. The update
 * check runs on UpdateChecker's thread and reports back through updateHandler, which dismisses the
 * progress dialog opened by the button. onRestart rebuilds the list, and onResume asks the user to
 * close the screen once the account has changed.
 */
package com.syvero.reader;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.core.widget.NestedScrollView;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvero.reader.compare.ErrorReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SubscriptionManager extends ListActivity {
	/**
	 * Rebuilt from scratch by each loadFeatures call and sorted by title, so adapter positions
	 * index this list directly.
	 */
	private List<DbEntryInfo> subscriptionItems;
	private ProgressDialog progressDialog;
	private ArrayAdapter<DbEntryInfo> adapter;
	private Button enterUidButton;
	private Button becomeSponsorButton;
	private Button checkUpdateButton;
	/**
	 * Set to true when the Enter UID button is pressed and reset at the end of onCreate; onResume
	 * shows its restart prompt only while this is true.
	 */
	private boolean awaitingUserId = false;
	private ArrayList<String> userIds;
	private String language = "eng";
	private TextView emailView;
	private ListView listView;
	/**
	 * Read by every row's getView to hide expiry text, so it must be set before the list is first
	 * drawn.
	 */
	private boolean sponsored = false;
	/**
	 * Account email captured before loadAccount runs, so onResume can tell whether a different
	 * account was chosen since the screen opened.
	 */
	private String previousEmail = "";
	/**
	 * Assigned near the end of onCreate; listeners and updateHandler read it only when they fire,
	 * by which time it is set.
	 */
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			AppUtils.applyThemeFromPrefs(this);
			setContentView(R.layout.subscriptions);
			// Taken before AppUtils.loadAccount below so it keeps the earlier account for
			// onResume's comparison.
			previousEmail = AppUtils.loadStoredAccount();		
		
	        TextView title = (TextView) findViewById(R.id.title);
	        if (title != null)
	        	title.setText(AppUtils.resources.getString(R.string.title_additional_features_screen));
	        ImageView headerIcon = (ImageView) findViewById(R.id.header_icon);
			if (headerIcon != null)
				headerIcon.setImageResource(R.drawable.gitabase_reader_icon);
	        ImageView imageView = (ImageView) findViewById(R.id.edit_tags);
	        if (imageView != null)
	        	imageView.setImageResource(R.drawable.ic_question_face);
	        imageView.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	String helpLang;

		        	// Help pages exist in two languages; Russian is picked whenever the library
		        	// has Russian content.
		        	if (AppUtils.libraryManager.hasRussian())
		        		helpLang = "rus";
		        	else 	
		        		helpLang = "eng";  
		        	String hid = "6"; // Additional Features info topic
		        	String url = "http://www.reader-help.example/help/term_desc.php?hid=" + hid +
		        		"&lang=" + helpLang; 
		        	Intent feedbackIntent = new Intent(Intent.ACTION_VIEW,   
		                	Uri.parse(url));  
		        	startActivity(feedbackIntent);  
		        }
	        });
	
			// ----------------  Retrieve list of user IDs -------------------
			AppUtils.loadAccount(this);
			// Device account emails offered by the Enter UID dialog; the click handler treats null
			// the same as an empty list.
			userIds = AppUtils.getAccountEmails(this);

			// The "gitabase_server" preference overrides the server URL, falling back to the value
			// already held; the row help links build on this URL.
			AppUtils.serverUrl = 
				AppUtils.prefs.getString("gitabase_server", AppUtils.serverUrl);
			listView = getListView();
	
			int[] colors = new int[] { 0, 0xFF833333, 0 }; 
			
	        emailView = (TextView) findViewById(R.id.email_id); 
	        if (emailView != null)
	        	emailView.setText(AppUtils.accountEmail);

	        // Without a license checker the user stays unsponsored, which keeps the sponsor button
	        // and hides the sponsors block.
	        if (AppUtils.licenseChecker != null)
        		sponsored = AppUtils.licenseChecker. 
        			isFeatureUnlocked(6745623); 
	        // Called after sponsored is set because every row reads that flag.
	        loadFeatures();
			
	        TextView durationView = (TextView) findViewById(R.id.offline_duration);
	        if (durationView != null)
	        	durationView.setText(AppUtils.getOffWorkMessage());

			becomeSponsorButton = (Button)findViewById(R.id.btn_become_sponsor);
			checkUpdateButton = (Button)findViewById(R.id.btn_check_update);
		    
			checkUpdateButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					progressDialog = ProgressDialog.show(context, "", 
							getResources().getString(R.string.msg_PleaseWait));
					
					// The check runs on UpdateChecker's thread; updateHandler receives its result
					// and closes progressDialog.
					new UpdateChecker(context, updateHandler).checkThread.start();
				}
			});	
			
			// Non-sponsors lose the sponsors block and get a sponsor button that opens the
			// donation screen with feature 0 and recommended amount -1.
			if (!sponsored) {
				LinearLayout sponsorsBlock = (LinearLayout) findViewById(R.id.sponsors_block);
				if (sponsorsBlock != null)
					sponsorsBlock.setVisibility(View.GONE);
			
		        becomeSponsorButton.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View v) {
			        	Intent intent = new Intent(context, cRequestDonationInfo.class);
	    	    		intent.putExtra(PrefKeys.featureId, 0);
	    	    		intent.putExtra(PrefKeys.recommendedAmount, -1);
						context.startActivity(intent);
					}
				});	
			} else {
				becomeSponsorButton.setVisibility(View.GONE);
		        TextView datetimeView = (TextView) findViewById(R.id.sponsorship_renewal_date);
				String renewalDate = (String) AppUtils.
	    			resources.getString(R.string.txt_sponsorship_renewal_date); 
				// A stored value of "0" means no renewal date, so the date view is hidden; any
				// other value formats the expiry into the string's placeholder.
				String recTime = "0";
				if (AppUtils.licenseChecker != null)
					recTime = AppUtils.licenseChecker.getItemData(13491246);
				if (recTime.equals("0"))
					datetimeView.setVisibility(View.GONE);
				else
				{
					renewalDate = String.format(renewalDate, 
							AppUtils.licenseChecker.getFormattedExpiry(13491246));
					if (datetimeView != null)
					{
						datetimeView.setText(renewalDate);
					}
				}
			}			
			boolean user_has_subscription = AppUtils.licenseChecker.isFeatureUnlocked(6745629);
			checkUpdateButton.setVisibility(user_has_subscription ? View.GONE : View.VISIBLE);		
			
		    context = this;
		    
		    if (AppUtils.libraryManager.hasRussian())
		    	language = "rus";
			if (AppUtils.licenseChecker != null && LicenseChecker.productId.equals(""))
			{
				((Button) findViewById(R.id.button_OK)).setEnabled(false);
				((TextView) findViewById(R.id.msg_donate)).setText(
					AppUtils.resources.getString(R.string.txt_all_features_unavailable));
			}
			// Keep the screen scrolled to the top after each layout pass
			final NestedScrollView scrollView = ((NestedScrollView)findViewById(R.id.scrlv));
			// Runs on every layout pass, so after fitHeightToContent grows the list the screen
			// returns to the top instead of keeping the new scroll offset.
			scrollView.getViewTreeObserver().addOnGlobalLayoutListener 
				(new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
				        scrollView.scrollTo(0, 0);
					}
				});
			
	        
	        enterUidButton = (Button)findViewById(R.id.btn_EnterUID);
		    TextView tvHint_EnterUID = (TextView) findViewById(R.id.tv_EnterUID_hint);

			// The "-" account marks no stored user: then only the Enter UID button shows, and
			// otherwise only the sponsor button remains.
			if (AppUtils.accountEmail.equals("-"))
				becomeSponsorButton.setVisibility(View.GONE);
			else
				enterUidButton.setVisibility(View.GONE);
			
			enterUidButton.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
					awaitingUserId = true;
			    	if (userIds == null)
			    		userIds = new ArrayList<String>();
			    	// With no device accounts the user types an ID in EnterUserID; CLEAR_TOP plus
			    	// finish means this screen is rebuilt later rather than resumed.
			    	if (userIds.size() == 0)
			    	{	// no accounts registered on the device
			    		Intent enterIntent = new Intent(AppUtils.appContext, EnterUserID.class);
			    		enterIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        	startActivity(enterIntent);
			        	finish();
			    	}
			    	else
			    	{
						final int styleId = AppUtils.getThemeStyle(context);
						final int theme = AppUtils.getThemeResourceId(context, styleId,
								R.attr.myAlertDialogTheme);
			    		AlertDialog.Builder upgradeDialog = new AlertDialog.Builder(
								new ContextThemeWrapper(context, theme));
			    		upgradeDialog.setTitle(AppUtils.resources.getString(R.string.title_change_user_id));
			   	
				    	 // Lists each device account email; the position passed to onClick indexes
				    	 // userIds.
				    	 upgradeDialog.setItems(userIds.toArray(new CharSequence[userIds.size()]), 
				    	   new DialogInterface.OnClickListener() {
			    		   public void onClick(DialogInterface dialog, int position) {
					    		// Switching account clears the stored cookies (commit writes
					    		// synchronously) and the cached license state before this screen
					    		// closes.
					    		SharedPreferences.Editor ed = AppUtils.prefs.edit();						
								// erase cookies
					        	ed.putString(PrefKeys.cookies2, "");
					        	ed.commit();
					        	AppUtils.saveAccount(userIds.get(position));
					        	
		    			        emailView.setText(AppUtils.accountEmail);
		    			        // reset enabled features
		    			        AppUtils.licenseChecker.resetState();
		    			        finish();
		    			        Toast.makeText(context, R.string.msg_reopen_to_refresh, Toast.LENGTH_LONG).show();
				    }
				    });
			    		AlertDialog dialog = upgradeDialog.create();
						dialog.setOnShowListener(AppUtils.dialogShowListener);
						dialog.show();
						AppUtils.styleDialogTitle(dialog);
	  	    	}	
	    }
		});
	    tvHint_EnterUID.setVisibility( ((AppUtils.accountEmail == "-") ? View.VISIBLE : View.GONE));

		// Reached only if no exception was thrown above; the catch below sends errors to
		// ErrorReporter instead.
		awaitingUserId = false;
	} catch (Exception e) {
		ErrorReporter.reportError(e);	
	}
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		// Re-queries the license checker so rows show any feature state that changed while the
		// activity was stopped.
		loadFeatures();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try
		{
	        // Shows the account email again since another screen may have saved a new one.
	        TextView emailView = (TextView) findViewById(R.id.email_id); 
	        if (emailView != null)
	        	emailView.setText(AppUtils.accountEmail);
	        
			// Prompt user to re-load the screen so that additional features status gets updated
	        if (!AppUtils.accountEmail.equals("-") &&
	        		awaitingUserId && 
	        		!previousEmail.equals(AppUtils.accountEmail))
	        {
	    		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	    		dialog.setTitle(AppUtils.resources.getString(R.string.title_enter_user_id));
	    		dialog.setMessage(AppUtils.resources.getString(R.string.msg_please_restart_additional_features));
	    		dialog.setPositiveButton(R.string.btn_OK, new DialogInterface.OnClickListener() {
	    	        public void onClick(DialogInterface dialog, int whichButton) {
	    	        	
	    	        	// Closing lets the user reopen the screen, which rebuilds it for the new
	    	        	// account.
	    	        	finish();
	    	        	return;
	    	        }    
	    	    });
	    		dialog.show();
	        }
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Exposed as a static helper so it can be used with any ListView, not only this screen's.
	 */
	public static class ListViewHelper {

	    /**
	     * Sets a ListView's height to match the height of its content so that all the list items
	     * can be displayed, letting the list be embedded in a scrolling container.
	     *
	     * @return <code>true</code> if ListView height was adjusted, <code>false</code> if it wasn't, because
	     * there is no adapter assigned to the ListView
	     */
	    public static boolean fitHeightToContent(ListView listView) {
	        ListAdapter adapter = listView.getAdapter();

	        if (adapter != null) {
	            int numberOfItems = adapter.getCount();

	            // Get total height of all items.
	            int totalItemsHeight = 0;

	            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
	                // Each row is inflated fresh with no recycled view; measure(0, 0) passes an
	                // UNSPECIFIED spec, so each row reports its natural height.
	                View item = adapter.getView(itemPos, null, listView);
	                item.measure(0, 0);
	                totalItemsHeight += item.getMeasuredHeight();
	            }

	            // Get total height of all item dividers.
	            int totalDividersHeight = listView.getDividerHeight() * (numberOfItems - 1);

	            // Set list height.
	            ViewGroup.LayoutParams params = listView.getLayoutParams();
	            params.height = totalItemsHeight + totalDividersHeight;
	            listView.setLayoutParams(params);
	            // The list then needs no scrolling of its own, so the enclosing NestedScrollView
	            // scrolls the whole screen.
	            listView.requestLayout();

	            return (true);
	        } else {
	            return (false);
	        }	        
	    }
	}
	
	public void loadFeatures() {
		try {
			// Each call replaces the list and the adapter instead of updating them, which is what
			// lets onRestart refresh the screen.
			subscriptionItems = new ArrayList<DbEntryInfo>();
        	String[] itemArray = getResources().getStringArray(R.array.citems);
        	DbEntryInfo dbe;
	        for (int i=0; i < itemArray.length; i++) 
	        {
	        	dbe = new DbEntryInfo();
	        	dbe.title = itemArray[i];
	        	// Feature ids are the base 6745623 plus this 1-based index, so the third array
	        	// entry (i = 2) uses 6745626 for its value, unlock state, trial time and data.
	        	dbe.fontSize = i + 1; // license checker index of the feature
	        	// path holds the feature's value as text; getView treats "0" and "-1" as having no
	        	// value.
	        	dbe.path = String.valueOf(AppUtils.licenseChecker.getItemValue(
	        		(6745623 + i+1)));
	        	dbe.enabled = AppUtils.licenseChecker.isFeatureUnlocked(6745623 + i+1);
	        	subscriptionItems.add(dbe);
	        }
	        
	        // Sorting happens after fontSize is set, so each item keeps its feature index whatever
	        // position it ends up in.
	        Collections.sort(subscriptionItems, new Comparator<DbEntryInfo>() {
	            @Override
	            public int compare(DbEntryInfo o1, DbEntryInfo o2) {
	            	return o1.title.compareTo(o2.title);
	            }
	        });
	        
	        adapter = new ArrayAdapter<DbEntryInfo>(this,
	            R.layout.subscr_checkboxlist, subscriptionItems) {
	        		
	        	@Override
	            public View getView(final int position, View convertView, ViewGroup parent) {
	                FeatureViewHolder holder = null;
	                View row = convertView;
	                // Rows are recycled, so the holder is built once per inflated row and each
	                // field is reset below before this item's state is applied.
	                if (row == null) {
	                	LayoutInflater inflater = getLayoutInflater();
	                	row = inflater.inflate(R.layout.subscr_checkboxlist, parent, false);
	                    holder = new FeatureViewHolder();
	                    holder.checkBox = (CheckBox) row.findViewById(R.id.list_checkbox);
	                    holder.titleView = (TextView) row.findViewById(R.id.list_text);
	                    holder.expiryView = (TextView) row.findViewById(R.id.exp_date);
	                    holder.helpIcon = (ImageView) row.findViewById(R.id.helpicon);
	                    holder.buyButton = (Button) row.findViewById(R.id.btn_buy);
	                    row.setTag(holder);
	                } else 
	                	holder = (FeatureViewHolder) row.getTag();
	                final DbEntryInfo item = subscriptionItems.get(position);
	                
	                holder.titleView.setText(item.title);
	                holder.titleView.setTypeface(null, Typeface.NORMAL);
	                holder.expiryView.setText("");
					holder.expiryView.setVisibility(View.GONE);
					holder.buyButton.setVisibility(View.GONE);
					
					// Only features with a value get a bold title, a buy button when locked and an
					// account is set, and any trial expiry from getItemTime.
					if (!item.path.equals("0") && !item.path.equals("-1"))
	                {	// feature has a value: offer purchase and show trial expiry
				        if (!item.enabled && !AppUtils.accountEmail.equals("-")) 
				        	holder.buyButton.setVisibility(View.VISIBLE);
	                	
	                	holder.titleView.setTypeface(null, Typeface.BOLD);
				
	                	long recTime = 0;
	                	if (AppUtils.licenseChecker != null)
	                		recTime = AppUtils.licenseChecker.
	                			getItemTime(6745623 + item.fontSize);
	        			if (recTime != 0)
	        			{
	        				String expDate = AppUtils.formatDateTime(recTime);
	        			
	        				holder.expiryView.setText(AppUtils.resources.getString(R.string.str_trial_expires) + 
	     						" " + expDate);
	        				holder.expiryView.setVisibility(View.VISIBLE);
	        			}
	                }
	                String recTime = "0";
	                if (AppUtils.licenseChecker != null)
	                	recTime = AppUtils.licenseChecker.getItemData(6745623 + item.fontSize);
	                // A non-"0" data value is parsed as a time and replaces the trial text with an
	                // expiry date; if parsing fails the trial text stays.
	                if (!recTime.equals("0") && item.fontSize != 0)
	                {
	                	try
	                	{
	        				String expiryTime = AppUtils.formatDateTime(Long.parseLong(recTime));
	                		
	                		holder.expiryView.setText(AppUtils.resources.getString(R.string.str_expires) + 
	                			" " + expiryTime);
	                	}
	                	catch (Exception e)
	                	{
	                		e.printStackTrace();
	                	}
	                }
					String expDate = holder.expiryView.getText().toString();
					// Expiry dates are hidden for sponsors even when a date was written.
					holder.expiryView.setVisibility((!expDate.equals("") && !sponsored) ? 
						View.VISIBLE : View.GONE);
					
					holder.checkBox.setChecked(item.enabled);  
					// The checkbox only mirrors the unlock state; the user cannot toggle it.
					holder.checkBox.setEnabled(false);
					holder.buyButton.setOnClickListener(new View.OnClickListener() {
				        public void onClick(View v) {
			        		Intent intent = new Intent(context, cRequestDonationInfo.class);
			        		// The donation screen receives the feature index and its value as the
			        		// recommended amount.
			        		intent.putExtra(PrefKeys.featureId, item.fontSize);
			        		intent.putExtra(PrefKeys.recommendedAmount, item.path);
							context.startActivity(intent);
						}
					});	
					holder.helpIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The position comes from the icon's parent row at click time, so a
							// recycled row opens help for the item it currently shows; the topic
							// id is 121 plus the feature index, so index 3 opens topic 124.
							int position = listView.getPositionForView((View) view.getParent());
							DbEntryInfo item = (DbEntryInfo)subscriptionItems.get(position);
							if (item != null)
				        	{
				        		String helpPage = AppUtils.serverUrl +
				        		"/help/feature.php?hid=" + 
				        		(121 + item.fontSize) +	"&lang=" + language;
				            	
				        		Intent feedbackIntent = new Intent(Intent.ACTION_VIEW,   
					                	Uri.parse(helpPage));  
					        	startActivity(feedbackIntent);
				        	}
						}
					});
	                return (row);
	        	}
	     }; 
	     
	     setListAdapter(adapter);
	     // Resize the list view so that it occupies the minimum required space, scroll not required
	     ListViewHelper.fitHeightToContent(listView); 
		
	     TextView activation_info = (TextView) findViewById(R.id.msg_donate);

		 String activationInfo = 
	        	(String) getString(R.string.msg_Donation);
	         	
	     // The donation text is HTML with a placeholder filled with the device key.
	     activation_info.setText(Html.fromHtml(
	        		String.format(activationInfo, LicenseChecker.deviceKey))); 
	     // attach event handler to the Cancel button
	     Button btn_Cancel = (Button) findViewById(R.id.button_CANCEL);
			
		 btn_Cancel.setOnClickListener(new View.OnClickListener() {			 			
		    	public void onClick(View v) {
		        	finish();
			     }
		     });
			
		} catch (Exception e)
		{
			// Any failure while building the list is shown to the user as a toast with the
			// exception message.
			String msg = "Error: " + e.getMessage();
    		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	        e.printStackTrace(); 
		}
	  
	}
	
	
	/**
	 * Caches a row's child views in the row's tag so getView avoids repeated findViewById calls on
	 * recycled rows.
	 */
	static class FeatureViewHolder {
        private CheckBox checkBox;
        private TextView titleView;
        private TextView expiryView;
        private ImageView helpIcon;
        private Button buyButton;
    }
	
	/**
	 * Created while the activity is constructed, so it handles messages on the main thread's
	 * looper.
	 */
	private Handler updateHandler = new Handler() 
	{
        public void handleMessage(Message msg) {
        	try
        	{
	        	obtainMessage();
	            // arg1 of 1 means the check finished and the progress dialog can close; 2 means
	            // the installed version is the latest and a toast is posted to the main looper.
	            if (msg.arg1 == 1)
	            	progressDialog.dismiss();
	            
	            if (msg.arg1 == 2)
	            {
	            	final Handler handler = new Handler(Looper.getMainLooper());
	            	handler.post(new Runnable() {
	            	    @Override
	            	    public void run() {
	                		Toast.makeText(context, 
	                			AppUtils.resources.getString(R.string.msg_latest_version_installed), 
	                			Toast.LENGTH_LONG).show();
	            	    }
	            	});
	            }
        	} catch (Exception e)
        	{
        		e.printStackTrace();
        	}
                
        }
    };
}
