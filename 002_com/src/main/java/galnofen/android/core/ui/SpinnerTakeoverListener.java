/*
 * Gives ProgressTakeoverListener a ready-made indeterminate, cancelable progress dialog titled
 * "Connecting...", so callers pass only the takeover listener and the activity.
 */
package galnofen.android.core.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.plugin.Listeners.TakeoverListener;

public class SpinnerTakeoverListener extends ProgressTakeoverListener {

	
	/**
	 * Protected, so subclasses can supply their own dialog instead.
	 */
	protected SpinnerTakeoverListener(Dialog pDialog,
			TakeoverListener takeoverListener, Activity activity) throws GalnofenException {
		super(pDialog, takeoverListener, activity);
	}
	
	public SpinnerTakeoverListener(final TakeoverListener takeoverListener, Activity activity) throws GalnofenException{
		this((new ProgressDialog(activity){

			{
			this.setIndeterminate(true);
			this.setCancelable(true);
			this.setTitle("Connecting...");
			this.setMessage("Please wait.");
			// This empty listener is replaced when the parent constructor sets its own cancel
			// listener, so a cancel still reaches the parent's handler.
			this.setOnCancelListener(new OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {}
			
			});
			 
			}
		}), takeoverListener, activity);
		
	}
	



}
