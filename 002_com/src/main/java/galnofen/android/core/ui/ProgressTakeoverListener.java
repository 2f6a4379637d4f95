/*
 * Wraps a takeover listener so that a progress dialog appears while the takeover loads. The
 * constructor schedules the dialog for 200 ms later, so a load that finishes sooner never shows
 * it. Any finish, failure or dismissal hides the dialog and then passes the event on. Cancelling
 * the dialog stops the timer, reports a dismissal and makes shouldShowTakeover answer false from
 * then on.
 */
package galnofen.android.core.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.plugin.Listeners.TakeoverListener;

public class ProgressTakeoverListener implements TakeoverListener {

	private Timer timer;
	TakeoverListener takeoverListener;
	private Dialog pDialog;
	
	/**
	 * Checked on the UI thread just before showing; once cleared by hideDialog it stays false.
	 */
	private AtomicBoolean shouldShowdailog = new AtomicBoolean(true);
	private Activity activity;
	/**
	 * Set only by a cancel, after which shouldShowTakeover always answers false.
	 */
	private Boolean forceFailShouldShow = false;
	
	public ProgressTakeoverListener(Dialog pDialog,
			TakeoverListener takeoverListener, Activity activity) throws GalnofenException {
		// All three are used later without null checks, so they are required here.
		if(takeoverListener==null ||pDialog==null|| activity==null){
			throw new GalnofenException("illegal argument");
		}
		
		this.takeoverListener = takeoverListener;
		this.activity =activity;
		this.pDialog = pDialog;
		this.pDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				forceFailShouldShow = true;
				timer.cancel();
				ProgressTakeoverListener.this.takeoverListener.onDismissTakeover();
				
			}});
		this.pDialog.setCancelable(true);
		// Created before the delayed show, and so before any cancel can reach the listener that
		// cancels it.
		timer = new Timer();
		delayDialog();
	
	}
	
	private void delayDialog(){
		timer.schedule(new TimerTask(){

			@Override
			public void run() {
				showDialog();
				
			}}, 200);
	}
	
	private void hideDialog(){
		// Cleared before posting, so a show still queued on the UI thread does nothing. The timer
		// is no longer needed once the takeover has finished, failed or been dismissed.
		shouldShowdailog.set(false);
		timer.cancel();
		activity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				if(pDialog!=null && pDialog.isShowing()) 
					pDialog.dismiss();
			}
		});
		

	}
	private void showDialog(){
		activity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				// Skips the show if hideDialog ran first or the dialog is already up.
				if(pDialog!=null && !pDialog.isShowing() && shouldShowdailog.get()){
					pDialog.show();
				}
				

			}
		});
	}


	@Override
	public void didFinishedLoadingTakeover() {
		hideDialog();
		takeoverListener.didFinishedLoadingTakeover();
	}

	@Override
	public void didFailedToLoadTakeover() {
		hideDialog();
		takeoverListener.didFailedToLoadTakeover();

	}

	@Override
	public void onDismissTakeover() {
		hideDialog();
		takeoverListener.onDismissTakeover();

	}
	
	@Override
	public boolean shouldShowTakeover(){
		// Hides a dialog still showing, then answers false if the user cancelled; for example,
		// wrapped listener true but dialog cancelled gives false.
		if(pDialog.isShowing())
			hideDialog();
		return takeoverListener.shouldShowTakeover()&&!forceFailShouldShow;

	}

	



}
