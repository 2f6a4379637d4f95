package com.w3i.offerwall.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.w3i.common.Log;
import com.w3i.offerwall.ui.ComplexVideoOfferActivity;
import com.w3i.offerwall.ui.HistoryActivity;
import com.w3i.offerwall.ui.OfferDescriptionActivity;
import com.w3i.offerwall.ui.OfferwallActivity;

/**
 * The Activity Manager
 * <p>
 * The job of this class is to simplify the calls to the Android system for changing
 * activities by creating the Intents.
 * </p>
 * <p>
 * This class will contain methods to start other activities in the application as needed.
 * </p>
 *
 */
public class ActivityManager {

	/**
	 * Moves to the market page for the offer. This method will signal to the Android
	 * system to begin a new activity that views the given URI.
	 * 
	 * @param context
	 * 		The parent activity.
	 * @param packageName
	 * 		The URI to view.
	 */
	public void moveToMarket(Context context, String packageName) {
		// packageName is parsed as a complete URI, so it must already carry its scheme.
		// FLAG_ACTIVITY_NEW_TASK is always set, so any Context can start it. A failure, such as no
		// app handling the URI, is logged and not thrown.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
																	
			intent.setData(Uri.parse(
											packageName
										)
			);
			
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		

			context.startActivity(intent);
		} catch (Exception e) {
			Log.e("ActivityManager: Unexpected exception caught in moveToMarket()", e);
			e.printStackTrace();
		}
	}	
	
	/**
	 * Starts the activity for the complex video.
	 * 
	 * @param context
	 * 		The parent activity.
	 * @param videoUrl
	 * 		The URL of the video.
	 * @param actionUrl
	 * 		The URL for triggering the offer to save.
	 */
	public void startComplexVideoOfferActivity(Context context, String videoUrl, String actionUrl, long parentOfferId) {
		try {
			Intent intent = new Intent(context, ComplexVideoOfferActivity.class);
			
			// If started from the application context, then add the appropriate flags.
			if (context.getApplicationContext() == context) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			
			intent.putExtra("VideoURL", videoUrl);
			intent.putExtra("ActionURL", actionUrl);
			// This is stored as a long extra, so it must be read back as a long.
			intent.putExtra("ParentOfferId", parentOfferId);
			
			context.startActivity(intent);
		} catch (Exception e) {
			Log.e("ActivityManager: Unexpected exception caught in startComplexVideoOffer()", e);
			e.printStackTrace();
		}
	}	
	
	/**
	 * Method to start the history activity
	 * 
	 * @param context
	 * 		The parent activity.
	 */
	public void startHistoryActivity(Context context) {
		try {
			Intent intent = new Intent(context, HistoryActivity.class);
			
			// Set the flags, if called from the application context.
			if (context == context.getApplicationContext()) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			
			context.startActivity(intent);			
		} catch (Exception e) {
			Log.e("ActivityManager: Unexpected exception caught in startHistoryActivty()", e);
			e.printStackTrace();		
		}
	}
	
	/**
	 * Method to start the offer description activity
	 * 
	 * @param context
	 * 		The parent activity.
	 */
	public void startOfferDescriptionActivity(Context context) {
		try {
			Intent intent = new Intent(context, OfferDescriptionActivity.class);
			// Unlike the other starters, this one always sets NEW_TASK, whatever the context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			context.startActivity(intent);			
		} catch (Exception e) {
			Log.e("ActivityManager: Unexpected exception caught in startOfferDescriptionActivity()", e);
			e.printStackTrace();			
		}
	}
	
	/**
	 * Method to start the offerwall activity
	 * 
	 * @param context
	 * 		The parent activity.
	 */
	public void startOfferwallActivity(Context context) {
		try {
			Intent intent = new Intent(context, OfferwallActivity.class);
			
			// If started from the application context, then add the appropriate flag.
			if (context == context.getApplicationContext()) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			
			context.startActivity(intent);			
		} catch (Exception e) {
			Log.e("ActivityManager: Unexpected exception caught in startOfferwallActivity()", e);
			e.printStackTrace();
		}
	}
}
