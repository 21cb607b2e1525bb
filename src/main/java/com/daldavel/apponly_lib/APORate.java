/*
 * Tracks whether the user counts as having rated the app, and opens store pages. The state lives
 * in the private "apponly-lib" SharedPreferences. openRateView and openAppListView stamp RateTime
 * when they send the user to a store page, and isRated treats a stamp younger than 30 days as
 * rated. askForRateAfterTimes keeps a call counter in the same file and shows the rate dialog at a
 * threshold; the dialog's positive button leads back through openRateView. Store links try the
 * market: scheme first and fall back to a web URL if starting that activity throws.
 */
package com.daldavel.apponly_lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.Locale;

public class APORate {
	
    private Activity mActivity;
    private Context mContext;
    private String mLang;

    public APORate(Activity activity) {
    	mActivity = activity;
    	// The application context serves SharedPreferences, while the activity itself is still
    	// needed to start intents and build dialogs.
    	mContext = mActivity.getApplicationContext();
    	// A language code such as "en" or "zh"; it picks the dialog text and is passed to the
    	// fallback web page.
    	mLang = Locale.getDefault().getLanguage();
    }
    
    public boolean isRated() {
        boolean rated = true;
        
        SharedPreferences sp = mContext.getSharedPreferences("apponly-lib", Context.MODE_PRIVATE);
        boolean isRated = sp.getBoolean("IsRated", false);
        long rateTime = sp.getLong("RateTime", 0);
        // When the IsRated flag is set but no RateTime was stored, RateTime is stamped now and the
        // result stays true.
        if (isRated && rateTime <= 0) {
            setRateStatus();
        } else {
            long now = System.currentTimeMillis();
            // With no stamp, rateTime is 0, so the elapsed time is the whole epoch time in
            // seconds, far past 30 days (2,592,000 s), and the result is false; a stamp from 10
            // days ago gives 864,000 s and true.
            int elapsedSeconds = (int) ((now - rateTime) / 1000);
            // rating counts for 30 days
            if (elapsedSeconds > 30 * 24*60*60) {
            	rated = false;
            } else {
            	rated = true;
            }
        }
        return rated;
    }

    private void setRateStatus() {
    	SharedPreferences sp = mContext.getSharedPreferences("apponly-lib", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = sp.edit();
    	editor.putLong("RateTime", System.currentTimeMillis());
    	editor.commit();
    }

    public void openRateView() {
        // Opening the page counts as rating, whether or not a review is actually left.
        setRateStatus();
        String packageName = mActivity.getPackageName();

        openAppView(packageName);
    }
    
    public void openAppListView() {
        setRateStatus();
        
        try {
        	Uri uri = Uri.parse("market://search?q=pub:Sample+Studio");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mActivity.startActivity(intent);
        } catch (Exception e) {
        	String url = "https://play.google.com/store/apps/developer?id=Sample+Studio";
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            mActivity.startActivity(intent);
        }
    }

    public void openAppView(String packName) {
        try {
            Uri uri = Uri.parse("market://details?id=" + packName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mActivity.startActivity(intent);
        } catch (Exception e) {
        	String siteUrl = "http://appvendor.example/interface/game/detail/";
        	String siteParams = "?id=" + packName + "&sdkver=10&lang=" + mLang;
            Intent intent = new Intent();
            String url = siteUrl + siteParams;
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            mActivity.startActivity(intent);
        }
    }
    
    private void showRateDialog(String dialogMsg) {
        String str_tip = "Rate Me";
        String str_msg = "If you enjoy this game, would you mind taking a moment to rate it? It won't take more than a minute.\nThanks for your support!";
        String str_ok  = "Rate It Now";
        String str_cancel  = "Remind Me Later";
        // Only Chinese gets translated text; every other language keeps the English defaults.
        if (mLang.equalsIgnoreCase("zh")) {
        	str_tip = "邀请评价";
            str_msg = "非常感谢您支持我们的游戏，我们邀请您在应用市场中给予评价，您的评价对我们非常重要，一个五星的评价可以鼓励我们坚持不懈的改进产品";
            str_ok  = "评价";
            str_cancel  = "稍后提示";
        }
        // A custom message must be longer than one character; null, empty or one-character values
        // keep the default.
        if (dialogMsg != null && dialogMsg.length() > 1) {
        	str_msg = dialogMsg;
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // Not cancelable, so only the two buttons close it, and only the positive one records
        // RateTime.
        builder.setMessage(str_msg)
               .setCancelable(false).setTitle(str_tip)
               .setPositiveButton(str_ok, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   openRateView();
                   }
               })
               .setNegativeButton(str_cancel, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                   }
               });
        AlertDialog alert = builder.create();
        alert.show();    	
    }
    
    public void showRateDialog() {
    	showRateDialog(null);
    }

    /**
     * With needTimes 3 the stored count becomes 1, 2, 3 on the first three calls, and the fourth
     * call shows the dialog and resets it to 0, so the dialog appears on every needTimes+1-th
     * call; needTimes 0 or below shows it on every call.
     */
    public void askForRateAfterTimes(int needTimes) {
        SharedPreferences sp = mContext.getSharedPreferences("apponly-lib", Context.MODE_PRIVATE);
        int callTimes = sp.getInt("CallTimes", 0);
    	if (callTimes >= needTimes) {
    		callTimes = 0;
    		showRateDialog(null);
    	} else {
    		callTimes++;
    	}
    	SharedPreferences.Editor editor = sp.edit();
        editor.putInt("CallTimes", callTimes);
        editor.commit();
    }
    
}
