/*
 * Starts the game's root activity and supplies its dialogs, callbacks and share-feed content.
 * onCreate initialises FruitGameSetting and rewrites the saved system profile before the base
 * RootActivity setup runs. The exit dialog and the restart dialog end with the same shutdown
 * sequence: set isClosingApp, post "ApplicationOnDestroy", stop the graphics and sound engines,
 * release the shared managers and finish. showForceCloseAlertBox builds its dialog through
 * mUIThreadHandler, while showExitDialogBox builds its dialog on the calling thread.
 */
package com.sd.google.helloKittyCafe;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgt.Localization;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.dcgt.storage.dcprofile.DCSystemProfile;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;
import com.velvovan.prettytemplate.CardCollection.PrettyCardCollectionManager;
import com.velvovan.prettytemplate.PrettyManager;
import com.velvovan.sound.SoundEngine;
import com.velvovan.text.TextFormatManager;

import java.util.HashMap;

import galnofen.android.Callbacks;
import galnofen.android.messaging.CustomMessage;
import galnofen.android.messaging.ReceiveCustomMessageCallback;

public class PrettyPetTycoonActivity extends RootActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		FruitGameSetting.init(this);

		DCProfileManager.setContext(getApplicationContext());
		// The profile may be null, and then no migration is attempted.
		DCSystemProfile SysProfile = DCProfileManager.sharedManager().getSystemProfile();
		if (SysProfile != null) {
			Object keyValue = SysProfile.dict().getData("RESOLUTION_KEY");
			Object enterMenuValue = SysProfile.dict().getData("enteredMenu");
			Object passedLoadingScreenValue = SysProfile.dict().getData("passedLoadingScreen");
			// A missing key (null) never triggers the rewrite. The flags are compared with Boolean
			// false, so only a stored boolean false matches and a string "false" does not. For
			// example, a stored RESOLUTION_KEY of "SD" with both flags true still qualifies, and
			// all three values are rewritten.
			if (((keyValue != null) && keyValue.equals("SD")) ||
					((enterMenuValue != null) && enterMenuValue.equals(false)) ||
					((passedLoadingScreenValue != null) && passedLoadingScreenValue.equals(false))) {
				// All three values are overwritten together, whichever condition matched, and they
				// are then saved in one saveAllProfiles call.
				SysProfile.dict().setObject("HD", "RESOLUTION_KEY");
				SysProfile.dict().setObject(true, "enteredMenu");
				SysProfile.dict().setObject(true, "passedLoadingScreen");
				DCProfileManager.sharedManager().saveAllProfiles();
			}
		}

		// The base onCreate is called only after the profile has been saved, so the migrated
		// values are already stored when it runs.
		super.onCreate(savedInstanceState);

	}
	// receive custom message callback

	public void initMessageCallback() {
		// Registers a listener that shows the body of each incoming custom message through
		// showMsgDialog. The body is converted with toString, so any body type is displayed as
		// text.
		Callbacks.add(new ReceiveCustomMessageCallback() {

			@Override
			public void onReceiveCustomMessage(
					final CustomMessage customMessage) {
				Log.i("Galnofen", "onTextMessageReceive");
				showMsgDialog(customMessage.getBody().toString());
			}
		});
	}
	@Override
	public void initIAPCallback() {
		super.initIAPCallback();
	}

	/**
	 * Builds the parameters for a social login feed post under the keys name, link, caption,
	 * picture and description. Text values are localized, and the English defaults are used when a
	 * key has no translation.
	 */
	public Bundle setupLogginFeedContent() {
		Bundle params = new Bundle();
		params.putString("name",Localization.localizingLabel("FB_LOGIN_TITLE","I am playing Hello Kitty Cafe now!"));
		params.putString("link",FruitGameSetting.getShareLink());
		params.putString("caption", Localization.localizingLabel("FB_LOGIN_CAPTION","Come and join with me :)"));
		// The picture URL is chosen by build license: "JP" builds get one icon, and every other
		// value gets the other icon.
		if (FruitGameSetting.getBuildLiscense().equals("JP")) {
			params.putString("picture","http://cdn.example/icons/icon256x256.png");
		}
		else {
			params.putString("picture", "https://images.example/icons/icon124.png");
		}
		params.putString("description",Localization.localizingLabel("FB_LOGIN_DESC","Manage a cafe with Hello Kitty! Why don't you come and join me now!"));
		return params;
	}

	public void showLastCrashAlert() {

	}
	@Override
	public void showProfile() {
		super.showProfile();
		// Passing 0 as the enter animation means the incoming screen has no animation, while the
		// current screen fades out with R.anim.fadeout.
		overridePendingTransition(0, R.anim.fadeout);
	}
	/**
	 * This override has an empty body and does not call super, so no out-of-memory box is shown.
	 */
	@Override
	public void showOOMBox()
	{

	}

	public void showExitDialogBox() {
		// A translucent full-screen theme with a wrap-content, centered window makes the popup
		// layout appear as a floating box over the game.
		final Dialog dialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.fruitpopupview);
		Window window = dialog.getWindow();
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);

		Button upperBtn = (Button)dialog.findViewById(R.id.ui_upper_button);
		upperBtn.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The flag is set before any resource is released, so code that reads isClosingApp
				// sees the app as closing during the shutdown.
				PrettyPetTycoonActivity.this.isClosingApp.set(true);

				System.runFinalization();
				// The sender passed here is the anonymous OnClickListener, not the activity,
				// because this refers to the listener inside onClick.
				NSNotificationCenter.defaultCenter().postNotification("ApplicationOnDestroy", this, null);
				DCGraphicEngine.sharedManager().detachAndStop();

				SoundEngine.sharedManager().releaseSoundEffectPool();
				SoundEngine.sharedManager().stopMusicTrack();

				PrettyManager.releaseManager();
				PrettyCardCollectionManager.releaseManager();

				Localization.releaseManager();
				TextFormatManager.releaseManager();
				dialog.dismiss();

				// finish is called last, after every engine and manager has been released.
				PrettyPetTycoonActivity.this.finish();;
			}
		});
		Button bottomBtn = (Button)dialog.findViewById(R.id.ui_lower_button);
		bottomBtn.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				dialog.dismiss();
			}
		});

		TextView titleLabel = (TextView)dialog.findViewById(R.id.ui_title_label);
		// Each label lookup is null-checked, so the layout may leave out any label. The buttons
		// are used without a check.
		if (titleLabel != null)
			titleLabel.setText("");

		// The label texts are localized when the dialog is built, before the OK handler releases
		// Localization.
		String message = Localization.localizingLabel("QUITAPP_DIALOG_MSG", "Do you want to quit the game?");
		TextView contentLabel = (TextView)dialog.findViewById(R.id.ui_content_label);
		if (contentLabel != null)
			contentLabel.setText(message);

		String upperString = Localization.localizingLabel("OK", "OK");
		upperString = upperString.toUpperCase();
		TextView upperLabel = (TextView)dialog.findViewById(R.id.ui_upper_label);
		if (upperLabel != null)
			upperLabel.setText(upperString);

		String lowerString = Localization.localizingLabel("CANCEL", "CANCEL");
		lowerString = lowerString.toUpperCase();
		TextView lowerLabel = (TextView)dialog.findViewById(R.id.ui_lower_label);
		if (lowerLabel != null)
			lowerLabel.setText(lowerString);

		dialog.show();
	}

	public void showForceCloseAlertBox(final HashMap<String, String> userInfo)
	{

		// The dialog is built inside a Runnable posted to mUIThreadHandler, so callers can request
		// it from any thread.
		PrettyPetTycoonActivity.this.mUIThreadHandler.post(new Runnable(){
			@Override
			public void run() {
				final Dialog dialog = new Dialog(PrettyPetTycoonActivity.this,
						android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				dialog.setContentView(R.layout.fruitpopupview);
				Window window = dialog.getWindow();
				window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT);
				window.setGravity(Gravity.CENTER);

				String message = Localization.localizingLabel("SETTING_RESTART_DIALOG", "You must restart the game to complete this operation.\nDo you want quit and apply the changes now?");

				Button upperBtn = (Button) dialog.findViewById(R.id.ui_upper_button);
				upperBtn.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PrettyPetTycoonActivity.this.isClosingApp.set(true);
						// Unlike the exit dialog, this handler dismisses first and then stores
						// userInfo through setSystemPorfile, so the requested settings are saved
						// before the shutdown steps run.
						dialog.dismiss();

						setSystemPorfile(userInfo);

						System.runFinalization();
						NSNotificationCenter.defaultCenter().postNotification("ApplicationOnDestroy", this, null);
						DCGraphicEngine.sharedManager().detachAndStop();

						SoundEngine.sharedManager().releaseSoundEffectPool();
						SoundEngine.sharedManager().stopMusicTrack();

						PrettyManager.releaseManager();
						PrettyCardCollectionManager.releaseManager();

						Localization.releaseManager();
						TextFormatManager.releaseManager();

						PrettyPetTycoonActivity.this.finish();
						;
					}
				});
				Button bottomBtn = (Button) dialog.findViewById(R.id.ui_lower_button);
				bottomBtn.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {

						dialog.dismiss();
					}
				});

				TextView titleLabel = (TextView) dialog.findViewById(R.id.ui_title_label);
				if (titleLabel != null)
					titleLabel.setText("");

				TextView contentLabel = (TextView) dialog.findViewById(R.id.ui_content_label);
				if (contentLabel != null)
					contentLabel.setText(message);

				String upperString = Localization.localizingLabel("OK", "OK");
				upperString = upperString.toUpperCase();
				TextView upperLabel = (TextView) dialog.findViewById(R.id.ui_upper_label);
				if (upperLabel != null)
					upperLabel.setText(upperString);

				String lowerString = Localization.localizingLabel("CANCEL", "CANCEL");
				lowerString = lowerString.toUpperCase();
				TextView lowerLabel = (TextView) dialog.findViewById(R.id.ui_lower_label);
				if (lowerLabel != null)
					lowerLabel.setText(lowerString);

				dialog.show();

			}
		});
	}
}
