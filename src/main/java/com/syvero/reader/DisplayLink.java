/*
 * Opens a cross-reference link: it either shows a page of linked HTML text in place, or resolves
 * the link to a text row and hands off to the main display activity. onCreate picks the route from
 * the intent extras or the data URI. It then calls openByRowId or openByLinkId, which set up the
 * layout and fields and start one of two AsyncTasks. The tasks pass results through the activity's
 * fields (linkedRowId, linkTarget, dbCode, host, htmlContent) from the background step to
 * onPostExecute, which also dismisses the progress dialog shown at the start when one was shown.
 */
package com.syvero.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.Window;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

public class DisplayLink extends Activity {
	/**
	 * Raw HTML of the linked page, rewritten in the background before being parsed into
	 * spannedText.
	 */
	private String htmlContent;
	Spannable spannedText;
	private ProgressDialog progressDialog;
	private String linkTarget;
	/**
	 * Zero means no row: as input to LinkedTextLoader it switches the lookup to linkTarget, and as
	 * the resolver's result it means the target was not found.
	 */
	private long linkedRowId;
	private String dbCode;
	/**
	 * Set only from a gr URI's host; it selects the database together with dbCode and is passed on
	 * as the language extra.
	 */
	private String host;
	private boolean linkedDatabase;
	private FirebaseAnalytics analytics;
    private Context context;
	private String referenceTitle;
	private TextView htmlView;

	
	@Override
	public void onCreate (Bundle savedInstanceState) {
	    try {
            AppUtils.applyThemeFromPrefs(this);
            super.onCreate(savedInstanceState);
            analytics = FirebaseAnalytics.getInstance(this);
            this.context = this;
            analytics.logEvent(PrefKeys.openLink, null);
            // Everything below runs only when this license check passes; otherwise the activity
            // stays open with no content view set.
            if (AppUtils.licenseChecker.checkFeature(6745632, this, true)) {
                Bundle params = new Bundle();
                params.putString("uid",
                        (AppUtils.accountEmail != null) ? AppUtils.accountEmail : "-");
                analytics.logEvent(PrefKeys.openLink2, params);
                Bundle extras = getIntent().getExtras();
                // A nonzero "LinkRowID" extra takes precedence over "LinkID" and the data URI; 0
                // is both the default and the "absent" value.
                int gbLinkRowId = 0;
                if(extras != null) {
                    gbLinkRowId = extras.getInt("LinkRowID", 0);
                }
                if (gbLinkRowId != 0) {
                    openByRowId(savedInstanceState, gbLinkRowId, "");
                } else {
                    String linkId = null;
                    if(extras != null) {
                        linkId = extras.getString("LinkID");
                    }
                    // With neither extra, the intent must carry a data URI, whose path has its
                    // single and double quotes removed before being split.
                    if (linkId == null) {
                        Uri data = getIntent().getData();
                        boolean newUri = data.getScheme().equals("gr") ? false : true;
                        String path = data.getPath().replace("'", "").replace("\"", "");
                        String[] paths = path.split("/");
                        if (!newUri) {
                            dbCode = paths[1];
                            host = data.getHost();
                            openByLinkId(path, true);
                        } else {
                            // Any other scheme: a one-character first segment shows text looked up
                            // by path, e.g. "/a/3" becomes openByRowId(..., 0, "/a/3"); longer
                            // segments are resolved to a row.
                            if (paths[1] != null) {
                                if (paths[1].length() == 1) {
                                    openByRowId(savedInstanceState, 0, path);
                                } else {
                                    openByLinkId(path, false);
                                }
                            }
                        }
                    } else {
                        openByLinkId(linkId, false);
                    }
                }
            }
        } catch (Exception ex) {
            String msg = ex.getMessage();
            Toast.makeText(this.getApplicationContext(), "Error: " + msg,
                    Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
	}

	/**
	 * requestWindowFeature has to run before setContentView. The text-size preference is stored as
	 * a string, defaulting to "17", and is parsed to a float. A paramRowId of 0 makes the loader
	 * look up by paramLinkTarget instead.
	 */
	public void openByRowId(Bundle savedInstanceState, int paramRowId, String paramLinkTarget) {
        try {
            requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
            AppUtils.applyThemeFromPrefs(this);
            setContentView(R.layout.displink);
            htmlView = (TextView) findViewById(R.id.HTML);
            float txtSize = Float.valueOf(
                    AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_text_size), "17"));
            htmlView.setTextSize(txtSize);
            progressDialog = ProgressDialog.show(this, "", "Please wait...");
            linkedRowId = paramRowId;
            linkTarget = paramLinkTarget;
            LinkedTextLoader loader = new LinkedTextLoader();
            loader.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	/**
	 * The progress dialog is created only in the old design, and the resolver's onPostExecute
	 * dismisses it under the same condition.
	 */
	public void openByLinkId(String paramLinkTarget, boolean paramLinkedDatabase) {
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.displink);
        if (!AppUtils.isNewDesignEnabled()) {
            progressDialog = ProgressDialog.show(this, "", "Please wait...");
        }
        linkTarget = paramLinkTarget;
        linkedDatabase = paramLinkedDatabase;
        LinkTargetResolver r = new LinkTargetResolver();
        r.execute();
    }
	
	private class LinkedTextLoader extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... arg0) {
			if (linkedRowId != 0) {
				htmlContent = AppUtils.getDatabase().getLinkTextById(linkedRowId);
				referenceTitle = AppUtils.getDatabase().getLinkWordById(linkedRowId);
			} else {
				htmlContent = AppUtils.getDatabase().getLinkText(linkTarget);
				referenceTitle = AppUtils.getDatabase().getLinkWord(linkTarget);
			}
			// Content shorter than five characters counts as not found: a toast is posted to the
			// UI thread and the activity is finished.
			if (htmlContent.equals("") || (htmlContent.length() < 5)) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast toast = Toast.makeText(getApplicationContext(), "Linked page not found", Toast.LENGTH_LONG);
						toast.show();
					}
					
				});
				finish();
			}
			htmlContent = htmlContent.replaceAll("<A HREF=", "<A HREF=gb://pro");
			htmlContent = htmlContent.replaceAll("<A", "<font color=\"#6B3908\"><A");
			htmlContent = htmlContent.replaceAll("</A>", "</A></font>");
			spannedText = (Spannable) Html.fromHtml(htmlContent);
			return 1;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			htmlView.setText(spannedText, BufferType.SPANNABLE);
			// LinkMovementMethod makes the link spans respond to taps.
			MovementMethod m = LinkMovementMethod.getInstance();
	        htmlView.setMovementMethod(m);
			// The title is stored as HTML, so it is decoded before display.
			setTitle("References to: " + Html.fromHtml(referenceTitle));
			progressDialog.dismiss();
		}
	}

	/**
	 * Looks up the row id for linkTarget, either in the current database or in the one named by
	 * dbCode and host.
	 */
	private class LinkTargetResolver extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... arg0) {
			if (linkedDatabase) {
				GitaDatabase db = AppUtils.libraryManager.getDatabase(dbCode, host);
				// When the other database is absent, a dialog offers to open the list of
				// downloadable languages; both Yes and No finish this activity.
				if (db == null) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							String msg =
                                    String.format(AppUtils.resources.getString(R.string.msg_LinkedDatabaseMissing), dbCode.toUpperCase(), host.toUpperCase());
							new AlertDialog.Builder(DisplayLink.this)
						    .setIcon(R.drawable.gitabase)
						    .setTitle(AppUtils.resources.getString(R.string.title_LinksOpener) + ":" + linkTarget)
						    .setMessage(msg)
						    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int which) {
						        	Intent intent = new Intent(DisplayLink.this, ShowDownloadableLangs.class);
									startActivity(intent);
									DisplayLink.this.finish();
						        }
						     })
						    .setNegativeButton("No", new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int which) { 
						            DisplayLink.this.finish();
						        }
						     })
						     .show();
						}
					});
					return 1;
				} else {
					// Removes each occurrence of "/" + dbCode, so "/bg/1/2" becomes "/1/2" before
					// lookup in that database.
					linkTarget = linkTarget.replace("/" + dbCode, "");
					linkedRowId = db.findTextRowId(linkTarget);
				}
			} else {
				linkedRowId = AppUtils.getDatabase().findTextRowId(linkTarget);
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// On a match, the row id, host and dbCode are forwarded; host and dbCode are null
			// unless the link came from a gr URI. finish() removes this activity from the back
			// stack.
			if (linkedRowId != 0) {
				Intent intent = new Intent(DisplayLink.this, AppUtils.getDisplayActivityClass());
				intent.putExtra(PrefKeys.rowId, linkedRowId);
				intent.putExtra(PrefKeys.language, host);
				intent.putExtra(PrefKeys.dbTypePref, dbCode);
                try {
                    AppUtils.showLoadingDialog(context);
                    startActivity(intent);
                    finish();
                } catch (Exception ex) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(
                                    getApplicationContext(),
                                    "Error opening text",
                                    Toast.LENGTH_LONG);
                            toast.show();
                        }
                    });
                }
            } else {
				// Not found: a toast names the target, and the activity stays open.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String msg =
                                String.format(AppUtils.resources.getString(R.string.msg_LinkedTextNotFound), linkTarget);
						Toast toast = Toast.makeText(
                                getApplicationContext(),
                                msg,
                                Toast.LENGTH_LONG);
						toast.show();
					}
				});
			}
			if (!AppUtils.isNewDesignEnabled()) {
				progressDialog.dismiss();
			}
		}
		
	}
	
}
