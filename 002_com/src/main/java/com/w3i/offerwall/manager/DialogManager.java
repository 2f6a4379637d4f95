/*
 * Builds and shows the offerwall's popup dialogs through one lazily created shared instance.
 * showMessagesDialog turns message and violation lists into a title and body via
 * createDialogStrings, then empties the caller's lists. showFeaturedOfferDialog records the offer
 * as selected in OfferManager, and its button either opens the offer description screen or saves
 * the offer click. The other methods create the no-network dialog and a loading ProgressDialog.
 */
package com.w3i.offerwall.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.View;

import com.w3i.common.Log;
import com.w3i.offerwall.business.GetFeaturedOfferResponseData;
import com.w3i.offerwall.business.Message;
import com.w3i.offerwall.business.OfferFull;
import com.w3i.offerwall.business.Violation;
import com.w3i.offerwall.communication.ServerRequestManager;
import com.w3i.offerwall.dialogs.CustomAlertDialog;
import com.w3i.offerwall.dialogs.custom.FeaturedOfferDialog;
import com.w3i.offerwall.listeners.OnDialogButtonClick;

import java.util.ArrayList;

/**
 * Handles the initializing and dismissing of all popup dialogs
 * including pop-up messages, pop-up yes/no questions/prompts
 * and progress (waiting) dialogs.
 *
 */
public class DialogManager {

	/**
	 * Created on the first getInstance call and set back to null by release, so the next
	 * getInstance call builds a fresh instance.
	 */
	private static DialogManager instance = null;
	
	/**
	 * Singleton constructor.
	 */
	private DialogManager(){}	
	
	/**
	 * @param messages Dialog message list.
	 * @param violations Dialog violation list.
	 * @return Title and body text for the dialog built from the messages and violations.
	 */
	private DialogTextHolder createDialogStrings(ArrayList<Message> messages,
												 ArrayList<Violation> violations
	) {
		// Both lists must be non-null because size is called on them directly.
		int messagesCount = messages.size();
		int dialogBoxesCount = violations.size();
		
		StringBuilder sb = new StringBuilder();
		
		String dialogTitle = null, dialogText = null;
		DialogTextHolder dialogTextHolder = new DialogTextHolder();
		
		// If only one message or violation, set the title based on the message/violation.
		if (messagesCount + dialogBoxesCount <= 1) {
			if (messagesCount > 0) {
				Message m = messages.get(0);
				
				dialogTitle = m.getDisplayName();
				
				sb.append(m.getDisplayText());
				
				Log.d("SaveOfferClickResponse Message -> Reference Name: "
						+ m.getReferenceName() + " Display Name: "
						+ m.getDisplayName() + "Display Text"
						+ m.getDisplayText()
				);							
			} else {
				Violation v = violations.get(0);
				
				dialogTitle = v.getEntity();
				
				sb.append(v.getMessage());
				
				Log.d("SaveOfferClickResponse Violation -> Entity: " 
						+ v.getEntity() + " Message: "
						+ v.getMessage() 
				);
			}
			
		// If more than one message or violation, set the title to the app title.
		} else {
			// Keep track of the number of notices/violations.
			int counter = 1;
			
			if (messagesCount > 0) {
				for (Message message : messages) {
					sb.append(Integer.toString(counter));
					sb.append(". ");
					sb.append(message.getDisplayName());
					sb.append("\n");
					sb.append(message.getDisplayText());
					sb.append("\n\n");
					counter++;
					
					Log.d("SaveOfferClickResponse Message -> Reference Name: "
							+ message.getReferenceName() + " Display Name: "
							+ message.getDisplayName() + "Display Text"
							+ message.getDisplayText()
					);
				}
			}
			
			if (dialogBoxesCount > 0) {
				for (Violation violation : violations) {
					sb.append(Integer.toString(counter));
					sb.append(". ");
					sb.append(violation.getEntity());
					sb.append("\n");
					sb.append(violation.getMessage());
					sb.append("\n\n");
					counter++;					
					
					Log.d("SaveOfferClickResponse Violation -> Entity: " 
							+ violation.getEntity() + " Message: "
							+ violation.getMessage() 
					);
				}
			}
			
			// With several entries, no single entry's name fits as the title, so the application
			// name is used instead.
			dialogTitle = PublisherSharedDataManager.getApplicationName();
			// Drops the "\n\n" left after the last entry. At least two entries were appended in
			// this branch, so the builder always holds those two characters.
			sb.delete(sb.length()-2, sb.length());
		}
		
		dialogText = sb.toString();
		dialogTextHolder.setTitle(dialogTitle);
		dialogTextHolder.setBody(dialogText);
		
		return dialogTextHolder;
	}
	
	/**
	 * 	Gets the singleton instance.
	 * @return the singleton
	 */
	public static synchronized DialogManager getInstance() {
		if (instance == null) {
			instance = new DialogManager();
		}
		return instance;
	}
	
	/**
	 * Releases the singleton.
	 */
	public void release() {
		instance = null;
	}
	
	public FeaturedOfferDialog showFeaturedOfferDialog(final Context context, GetFeaturedOfferResponseData data) {
		final OfferFull offer = data.getOfferFull();
		
		final FeaturedOfferDialog dialog = new FeaturedOfferDialog(context);
		// The offer is selected when the dialog opens and again in onClick. This makes the shared
		// selection match this offer at the moment the button is pressed.
		OfferManager.getInstance().setSelectedOffer(offer);
		
		dialog.setTitle(data.getMessageBoxTitle());
		dialog.setOffer(offer);
		dialog.setOfferDescription(data.getMessageBoxDescription());
		dialog.setOnButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OfferManager.getInstance().setSelectedOffer(offer);
				offer.selectDefaultCurrency();
				
				// A non-blank conversion action message sends the user to the description screen
				// first. Otherwise the click is saved directly. The dialog is dismissed in both
				// cases.
				if (offer.getFullConversionActionMessage() != null && offer.getFullConversionActionMessage().trim().length() > 0) {
					new ActivityManager().startOfferDescriptionActivity(context);
				} else  {
					ServerRequestManager.getInstance().saveOfferClick(context, offer);
				}			
						
				dialog.dismiss();
			}
		});
		
		dialog.show();
		
		return dialog;
	}
	
	/**
	 * @param messages List of message objects.
	 * @param violations List of violation objects.
	 * @return The dialog to show to the user.
	 */
	public CustomAlertDialog showMessagesDialog(Context context, ArrayList<Message> messages, ArrayList<Violation> violations) {
		CustomAlertDialog messagesDialog = null;
		
		if (context == null) {
			Log.d("DialogManager.showMessageDialog: No parent context set");
		} else {
			// An empty pair of lists returns null, as a null context does, so callers must handle
			// a null dialog.
			if(messages.size() + violations.size() <= 0) {
				Log.d("No messages or violations to display");
			} else {
				DialogTextHolder dialogTextHolder = createDialogStrings(messages, violations);
				
				// Clearing happens after the text is built, so the same items are not shown again
				// on a later call with these lists.
				messages.clear();
				violations.clear();
				
				messagesDialog = new CustomAlertDialog(context, dialogTextHolder.getTitle(), dialogTextHolder.getBody(),
						"", "Ok", null, new OnDialogButtonClick() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			}
		}
		
		return messagesDialog;
	}
	
	public CustomAlertDialog showNoNetrowkConnectivityDialog(final Context context) {
		CustomAlertDialog networkDialog = null;
		
		if (context == null) {
			Log.d("DialogManager: showNoNetworkConnectivityDialog - No context set.");
		} else {
			Drawable dialogIcon = new ImageService().getDrawableImage(context, "w3i_logo.png");

			networkDialog = new CustomAlertDialog(context, "W3i Mobile Solutions", "No Network Connectivity", "Dismiss", 
					"Connect", dialogIcon, new OnDialogButtonClick() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only BUTTON_NEGATIVE opens the Wi-Fi settings screen. FLAG_ACTIVITY_NEW_TASK
					// lets a non-activity context start it. Every button dismisses the dialog.
					switch (which) {
					case DialogInterface.BUTTON_NEGATIVE:
						Intent networkSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
						networkSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			            
						context.startActivity(networkSettingsIntent);
						break;
					}
					
					dialog.dismiss();
				}
			});				
		}
		
		return networkDialog;
	}
	
	/**
	 * @param context
	 * @return The progress dialog.
	 */
	public ProgressDialog showProgressDialog(Context context) {
		// The dialog is shown at once, and the caller must keep the returned reference to dismiss
		// it.
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Loading, please wait...");
		progressDialog.show();		
		
		return progressDialog;
	}
	
	/**
	 * Pairs the title and body that createDialogStrings produces; both stay null until set.
	 */
	private class DialogTextHolder {
		private String title;
		private String body;
		
		public DialogTextHolder() {
			title = null;
			body = null;
		}
		
		public String getTitle() {
			return title;
		}
		
		public String getBody() {
			return body;
		}
		
		/**
		 * @param title the title to set
		 */
		public void setTitle(String title) {
			this.title = title;
		}

		/**
		 * @param body the body to set
		 */
		public void setBody(String body) {
			this.body = body;
		}		
	}
}
