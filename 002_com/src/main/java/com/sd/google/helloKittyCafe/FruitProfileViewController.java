/*
 * Profile chooser view that inflates its layout, wires list and button listeners to the base class
 * actions, and adds license-dependent background art and fade animations. Tapping a row stores
 * that profile's index in mCurrentSelection and refreshes the interface. The rename, delete and
 * select buttons then act on that index, and the delete view holds the erase and cancel buttons.
 * The delete view is shown and hidden with alpha fades, and selecting a profile sets a fade-out
 * exit transition on the host activity.
 */
package com.sd.google.helloKittyCafe;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.Localization;
import com.velvovan.dcgt.profile.ProfileViewController;
import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.utilities.Utilities;

public class FruitProfileViewController extends ProfileViewController{

	
	public FruitProfileViewController(Context context) {
		super(context);
	}
	public FruitProfileViewController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public FruitProfileViewController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	/**
	 * Creates the profile listing view.
	 */
	 @Override
	 public void inflateView() {
		  // setup class variables
		  mListViewActive = true;
		  mUIThreadHandler = new Handler();

		  // inflate the view from the XML layout definition
		  final LayoutInflater layoutInflater = (LayoutInflater) this
		    .getContext().getSystemService(
		      Context.LAYOUT_INFLATER_SERVICE);
		  // The layout name is resolved to a resource id at runtime through GameSetting, and the
		  // layout is attached to this view, so every lookup below searches this view's children.
		  layoutInflater.inflate(
		    GameSetting.AutoLayout("profileviewcontroller"), this);

		  // Each widget is found by an id name resolved against the running package, and it is
		  // localized as it is found.
		  mDeleteView = (ViewGroup) Localization
		    .findViewByIdANDLocalize(
		      GameSetting.getIdentifier("ui_profile_deleteview", "id"
		        , NSObject.sharedActivity.getPackageName()), this);

		  // get references to important interface items
		  mListView = (ListView) Localization
		    .findViewByIdANDLocalize(
		      GameSetting.getIdentifier("ui_profile_listview", "id"
		        , NSObject.sharedActivity.getPackageName()), this);
		  mDeleteLabel = (TextView) Localization
		    .findViewByIdANDLocalize(
		      GameSetting.getIdentifier("ui_profile_delete_label",
		        "id", NSObject.sharedActivity.getPackageName()),
		      this);
		  mRenameButton = (Button) Localization
		    .findViewByIdANDLocalize(
		      GameSetting.getIdentifier("ui_profile_rename_button",
		        "id", NSObject.sharedActivity.getPackageName()),
		      this);
		  mDeleteButton = (Button) Localization
		    .findViewByIdANDLocalize(
		      GameSetting.getIdentifier("ui_profile_delete_button",
		        "id", NSObject.sharedActivity.getPackageName()),
		      this);
		  mSelectButton = (Button) Localization
		    .findViewByIdANDLocalize(
		      GameSetting.getIdentifier("ui_profile_select_button",
		        "id", NSObject.sharedActivity.getPackageName()),
		      this);
		  mDeleteConfirmButton = (Button) Localization
		    .findViewByIdANDLocalize(
		      GameSetting.getIdentifier("ui_profile_erase_button",
		        "id", NSObject.sharedActivity.getPackageName()),
		      this);
		  mDeleteCancelButton = (Button) Localization
		    .findViewByIdANDLocalize(
		      GameSetting.getIdentifier("ui_profile_cancel_button",
		        "id", NSObject.sharedActivity.getPackageName()),
		      this);
		  mFocusSink = Localization
		    .findViewByIdANDLocalize(
		      GameSetting.getIdentifier("ui_profile_focus_sink",
		        "id", NSObject.sharedActivity.getPackageName()),
		      this);

		  // set up click eating on sink
		  mDeleteView.setClickable(true);

		  // get the data
		  mAdapter = new ProfileListAdapter(this.getContext());
		  mListView.setAdapter(mAdapter);

		  // Starts from the profile manager's current index so the first updateTableInterface call
		  // below sees the active profile.
		  mCurrentSelection = DCProfileManager.sharedManager()
		    .getCurrentProfileIndex();

		  // click events are handled when views are clicked
		  mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		   @Override
		   public void onItemClick(
		     final AdapterView<?> parentView,
		     final View childView, final int position,
		     final long id) {
		    // Taps are ignored while mListViewActive is false; it is set true at the top of this
		    // method.
		    if (mListViewActive) {
		     playClickSound();

		     // update the colors
		     for (int i = 0; i < mListView
		       .getChildCount(); ++i) {
		      // Resets the background of each visible row to the selector drawable before the
		      // tapped row is marked selected below.
		      mListView.getChildAt(i)
		        .setBackgroundDrawable(
		          getContext()
		            .getResources()
		            .getDrawable(
		              GameSetting
		                .getDrawableByName(
		            "profilecellselector")));
		     }

		     
		     // The creation row is recognised only by its text matching the localized
		     // create-profile label. After createProfile runs, the code still falls through to the
		     // profile lookup below.
		     TextView tv =  (TextView)childView.findViewById(GameSetting.getIdentifier("ui_profilecell_name", "id"
				        , NSObject.sharedActivity.getPackageName())) ;
		     String ss =tv.getText().toString();
		     // check if this was creation cell
		     if(ss.equals(Localization.localizingLabel(getResources().getString(GameSetting.getIdentifier("ui_profile_createprofile", "string", NSObject.sharedActivity.getPackageName()))))) {
		      createProfile();
		     }

		     final DCProfile profile = (DCProfile) mListView
		       .getItemAtPosition(position);

		     // update the current selection
		     if (profile != null) {
		      // The selection is stored as the profile's own index, not the list position, so
		      // showDeleteView searches by that index.
		      mCurrentSelection = profile.index;
		      System.out.println(String.format("profile cell on click : %d",profile.index));
		      childView.setSelected(true);
		      
		      // update the interface with the new info
		      updateTableInterface();
		     }
		    }
		   }
		  });

		  // run initial update
		  updateTableInterface();

		  mRenameButton.setOnClickListener(new OnClickListener() {
		   @Override
		   public void onClick(final View v) {
			   renameOnClick();
		   }
		  });

		  mDeleteButton.setOnClickListener(new OnClickListener() {

		   @Override
		   public void onClick(final View v) {
			   deleteOnClick();
		   }
		  });

		  mSelectButton.setOnClickListener(new OnClickListener() {
		   @Override
		   public void onClick(final View v) {
			   selectOnClick();
		   }
		  });

		  mDeleteConfirmButton.setOnClickListener(new OnClickListener() {
		   @Override
		   public void onClick(final View v) {
			   deleteConfirmOnClick();
		   }
		  });

		  mDeleteCancelButton.setOnClickListener(new OnClickListener() {
		   @Override
		   public void onClick(final View v) {
			   deleteCancelOnClick();
		   }
		  });
		  // Posted so it runs after layout, when the button width is known; during inflation
		  // getWidth returns 0. It fits the text to 70% of the width, passing the current size and
		  // a size 10 below it as bounds.
		  this.post(new Runnable() {
			  @Override
			  public void run() {
				  Utilities.shrinkTextToFit(mRenameButton.getWidth()*0.7f, mRenameButton,
						  mRenameButton.getTextSize(),mRenameButton.getTextSize()-10);
			  }
		  });
		  
		  // These two views use compiled R ids directly rather than names resolved at runtime.
		  mTitleTextView = (TextView) Localization
			    .findViewByIdANDLocalize(
			      R.id.ui_profile_change_title, this);
		  profileBg = (ImageView)Localization.findViewByIdANDLocalize(R.id.ui_profile_bg, this);
		  
		  // US and KR builds each get their own title background; every other license uses the
		  // shared one.
		  if (FruitGameSetting.getBuildLiscense().equals(
					"US")) {
				profileBg.setImageResource(R.drawable.ui_titlescreen_bg);
				
			} else	if (FruitGameSetting.getBuildLiscense().equals(
					"KR")) {
				profileBg.setImageResource(R.drawable.ui_titlescreen_bg_kr);
			}else{
				profileBg.setImageResource(R.drawable.ui_titlescreen_bg_other);
			}
	 }
	 
	 /**
		 * Displays the alert promoting the user to confirm profile deletion.
		 */
		@Override
		protected void showDeleteView() {
			// check the currently selected profile name
			DCProfile profile = null;
			// Linear search for the row whose profile index equals mCurrentSelection. profile is
			// reset to null after every miss, so it stays null when no row matches or the list is
			// empty.
			for (int i = 0; i < mListView.getCount(); ++i) {
				profile = (DCProfile) mListView.getItemAtPosition(i);
				if (profile.index == mCurrentSelection) {
					break;
				}
				// not found
				profile = null;
			}

			// get the most recent name and bail if not found
			if (profile == null) {
				return;
			}

			// check for create
			if (profile.name
					.matches(Localization
							.localizingLabel(this
									.getResources()
									.getString(
											GameSetting
													.getIdentifier(
															"ui_profile_createprofile",
															"string", NSObject.sharedActivity.getPackageName()))))) {
				// The creation row has no profile to delete, so the confirmation view is not shown
				// for it.
				return;
			}

			// Made visible before the fade starts so the animation has something to draw;
			// hideDeleteView reverses this.
			mDeleteView.setVisibility(View.VISIBLE);

			// update it's label
			mDeleteLabel.setText(Localization
					.localizingLabel(
							// format for the profile name
							this.getResources().getString(
									GameSetting.getIdentifier(
											"ui_profile_delete_format",
											"string", NSObject.sharedActivity.getPackageName()),
							profile.name)));

			// animate into view
			final Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
			// Fades in from fully transparent to opaque over 500 ms and plays once.
			alphaAnimation.setDuration(500);
			alphaAnimation.setRepeatCount(0);
			mDeleteView.startAnimation(alphaAnimation);
		}

		/**
		 * Hides the profile deletion view.
		 */
		@Override
		protected void hideDeleteView() {
			// hide the delete view
			if (mDeleteView != null) {
				// animate out of view
				final Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
				alphaAnimation.setDuration(500);
				alphaAnimation.setRepeatCount(0);
				// Visibility is dropped only when the fade-out ends; setting it at once would cut
				// the animation off.
				alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(final Animation animation) {
					}

					@Override
					public void onAnimationEnd(final Animation animation) {
						mDeleteView.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onAnimationRepeat(final Animation animation) {
					}
				});
				mDeleteView.startAnimation(alphaAnimation);
			}
		}
		
		
		/**
		 * Sets the current profile as selected and closes the view.
		 */
		@Override
		protected void selectOnClick() {
			super.selectOnClick();
			
			// The transition can only be set on an Activity, so with any other context the base
			// behaviour is left as it is. Passing 0 gives no enter animation, while the closing
			// screen uses the fadeout animation.
			if(getContext() instanceof Activity) {
				Activity currentActivity = (Activity) getContext();
				currentActivity.overridePendingTransition(0, R.anim.fadeout);
			}
		}
		
		
	// ===========================================================
	// Fields
	// ===========================================================
		
	protected TextView mTitleTextView;
	/**
	 * Title text and background art of the profile screen, both filled in at the end of
	 * inflateView.
	 */
	protected ImageView profileBg;
	
}
