/*
 * Asks a server whether a newer build of the host app exists and shows the answer in a dialog.
 * runUpdate records whether a no-update result should be shown, then runs updateRunnable on a new
 * thread. That runnable sends the package name, versionCode and language in a GET request, stores
 * the check time and parses the JSON reply. Every outcome reaches the UI as a Message to
 * updateHandler: what 1 carries the description and download URL for the update dialog, and -1
 * covers no update, an empty reply and any failure.
 */
package com.daldavel.apponly_lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;

public class APOUpdate {

	private Activity mActivity;
	private Context mContext;
    private String mLang;
    /**
     * Set by runUpdate before the worker starts and read later on the handler's thread; false
     * keeps a check silent unless an update exists.
     */
    private boolean mAlwaysShowResult;
    private final String keyCheckUpdateTime = "KeyUpdateCheckTime";
	
    public APOUpdate(Activity activity) {
    	mActivity = activity;
    	mContext = mActivity.getApplicationContext();
    	mLang = Locale.getDefault().getLanguage();
    }

    /**
     * Resolves the library's string resources through the application context.
     */
    private String txt(int resId) {
    	return mContext.getString(resId);
    }
    
    private void showUpdateDialog(String desc, final String downloadURL)
    {
        AlertDialog.Builder updateBuilder=new AlertDialog.Builder(mActivity);
        updateBuilder.setTitle(txt(R.string.app_update_title))
        				.setMessage(desc);
        updateBuilder.setPositiveButton(txt(R.string.app_update_button_update),
                new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int whichButton) {
            			Intent intent = new Intent();
            			intent.setAction(Intent.ACTION_VIEW);
            			Uri content_url = Uri.parse(downloadURL);
            			intent.setData(content_url);
            			mActivity.startActivity(intent);
	                    }
                });
        // A null listener makes the later button only dismiss the dialog.
        updateBuilder.setNegativeButton(txt(R.string.app_update_button_later), null).show();
    }
    
    private void showNoUpdateDialog()
    {
        // A no-update or failed check shows nothing unless runUpdate was called with true.
        if(mAlwaysShowResult)
        {
	            AlertDialog.Builder updateBuilder=new AlertDialog.Builder(mActivity);
	            updateBuilder.setTitle(txt(R.string.app_update_title))
	            				.setMessage(txt(R.string.app_no_update_desc));
	            updateBuilder.setNegativeButton(txt(R.string.app_update_button_ok), null).show();
        }
    }
    
    private void parseUpdateJsonString(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            int result = json.getInt("result");
            // A result above 0 means an update is available; a missing desc or download_url throws
            // and ends in the -1 message below.
            if (result > 0) {
                String desc = json.getString("desc");
                String downloadURL = json.getString("download_url");
                
                String appName = "";
				try {
					appName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).applicationInfo.loadLabel(mContext.getPackageManager()).toString();
				} catch (PackageManager.NameNotFoundException e) {
				}

				Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("desc", desc);
                bundle.putString("download_url", downloadURL);
                bundle.putString("app_name", appName);
                message.setData(bundle);
                
            	message.what = 1;
            	updateHandler.sendMessage(message);
            } else {
	            Message message = new Message();
	            message.what = -1;
	            updateHandler.sendMessage(message);
            }
        } catch (Exception e) {
	        Message message = new Message();
	        message.what = -1;
	        updateHandler.sendMessage(message);
        }
    }

    @SuppressLint("HandlerLeak")
    Handler updateHandler = new Handler() {
    	@Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
            	String desc = msg.getData().getString("desc");
            	String downloadURL = msg.getData().getString("download_url");
            	showUpdateDialog(desc, downloadURL);
            } else {
            	showNoUpdateDialog();
            }
    		super.handleMessage(msg);
    	}
    };
    
    /**
     * Returns the body lines joined without line breaks, or an empty string for a non-200 status
     * or any exception; connect and read each wait up to 30 seconds.
     */
    private String httpGet(String strUrl) {
		String response="";
		try {
			URL url = new URL(strUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(30000);
			conn.setConnectTimeout(30000);
			if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
				InputStream is = conn.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				String readLine = null;
				while ((readLine = br.readLine()) != null) {
					response += readLine;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;
	}

    private Runnable updateRunnable = new Runnable() {
        public void run() {

            try {
                String appPackName = mContext.getPackageName();
                int appVersion = mContext.getPackageManager().getPackageInfo(appPackName, 0).versionCode;

				// Locale.US keeps the %d version in ASCII digits whatever the device locale is.
				String urlString = String.format(Locale.US, "https://appvendor.example/interface/game/update/?id=%s&version=%d&lang=%s", appPackName, appVersion, mLang);
				String jsonString = httpGet(urlString);
                
                // httpGet returns an empty string rather than null on failure, so the empty check
                // is what catches a failed request.
                if(jsonString!=null && jsonString.length()>0)
                {
                    // The check time is saved as soon as a non-empty body arrives, even if parsing
                    // then reports -1.
                    APOUtil.setValue(mContext, keyCheckUpdateTime, System.currentTimeMillis());
                	parseUpdateJsonString(jsonString);
                    
                    Log.i("dev", "jsonString = " + jsonString );
                }
                else 
                {
                    Message message = new Message();
                    message.what = -1;
                    updateHandler.sendMessage(message);
                    
                    Log.i("dev", "jsonString is null" );
                }
            } catch (Exception e) {
                Log.i("dev", "runable error" );
                
            	Message message = new Message();
                message.what = -1;
                updateHandler.sendMessage(message);
                
                e.printStackTrace();
            }
        }
    };

    /**
     * Reads back the millisecond timestamp that updateRunnable stores after a non-empty reply.
     */
    public long getLastUpdateTime() {
    	return APOUtil.getLongByKey(mContext, keyCheckUpdateTime);
    }
    
    public void runUpdate(boolean alwaysShowResult) {
    	mAlwaysShowResult = alwaysShowResult;
    	
    	// Returns at once, and each call starts its own thread; the result arrives later through
    	// updateHandler.
    	new Thread(updateRunnable).start();
    }
    
    public void runUpdate() {
    	// Quiet variant in which only an available update produces a dialog.
    	runUpdate(false);
    }
}
