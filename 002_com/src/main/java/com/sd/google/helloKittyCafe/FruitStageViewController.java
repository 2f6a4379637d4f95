/*
 * Specializes the stage play screen. inflateView hides the change labels, the dim filter and the
 * game menu, and wires the report button to reportOnClick. reportOnClick switches between pausing
 * the game with the result report shown and resuming with the report hidden, and a flag drops
 * repeated taps while a switch is in progress. The pause, purchase and transfer-point views show
 * or hide the bottom banner and play sound effects. The report is filled in two steps:
 * showReportView looks up its views and detaches the stage-requirement view, and setReportView
 * writes the numbers and reattaches that view only when a next stage is given.
 */
package com.sd.google.helloKittyCafe;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovan.dcgt.CHANGE_STYLE;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.STAGEVIEW_BTN_TYPE;
import com.velvovan.dcgt.stage.StageViewController;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.prettytemplate.PrettyManager;
import com.velvovan.sound.SoundEngine;
import com.velvovan.utilities.BANNER_POSITION;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

public class FruitStageViewController extends StageViewController 
{
	private TextView mChangeScoreLabel;
	private TextView mChangeMoneyLabel;
	private View mDimFilter;
	private Button mShowReportButton;
	/**
	 * True while a report toggle is in progress, so further taps are ignored; the runnable posted
	 * at the end of reportOnClick clears it.
	 */
	private boolean mReportDisabled;
	
	public FruitStageViewController(Context context) 
	{
		super(context);
	}
	public FruitStageViewController(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	public FruitStageViewController(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void inflateView()
	{
		super.inflateView();

		// Reset on every inflate so a fresh layout always starts with the report button accepting
		// taps.
		mReportDisabled = false;
		
		mChangeMoneyLabel = (TextView)findViewById(R.id.stage_change_money);
		mChangeScoreLabel = (TextView)findViewById(R.id.stage_change_score);
		mChangeMoneyLabel.setVisibility(View.INVISIBLE);
		mChangeScoreLabel.setVisibility(View.INVISIBLE);

		mDimFilter = findViewById(R.id.stage_dim_filter_view);
		mDimFilter.setVisibility(View.INVISIBLE);
		
		mShowReportButton = (Button)findViewById(R.id.stage_report_button);
		mShowReportButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				reportOnClick(v);
			}
		});

		
		// GONE rather than INVISIBLE, so the menu takes no layout space at all.
		findViewById(R.id.stage_gamemenu_view).setVisibility(View.GONE);

	}
	
	@Override
	public void viewFirstLoad() {
		super.viewFirstLoad();
	}
	@Override
	public void viewWillAppear() {
		super.viewWillAppear();

		// Keeps the bottom banner shown if the screen reappears while the report or purchase view
		// is still open; this call passes false as its second argument, while showPauseView passes
		// true.
		if( mReportView != null
			|| mStage.purchaseView != null
			)
		{
			rootViewController.showBannerAdView(BANNER_POSITION.BOTTOM, false);
		}
	}
	
	@Override
	public void updateGamePointLabel() {
		super.updateGamePointLabel();
	}
	
	@Override
	public void overAllGamePointDidChange() {
		super.overAllGamePointDidChange();
	}
	
	@Override
	public void setTime(float seconds) {
		super.setTime(seconds);
	}

	@Override
	public void reportOnClick(Object object) 
	{
		// The check and the set happen under one lock, so only one of two quick taps gets past
		// this block.
		synchronized (this) 
		{
			if(mReportDisabled)
			{
				return;
			}
			mReportDisabled = true;
		}

		// Toggles only when there is no report view, or its animation is absent or has ended; a
		// report that is still animating is left alone.
		if( mReportView == null 
			|| mReportView.getAnimation() == null
			|| mReportView.getAnimation().hasEnded()
			)
		{
			
			// A paused game means the report is up, so this tap closes it; otherwise the tap opens
			// it.
			if(mStage.isPausingGame() )
			{
				setPauseButtonEnabled(true);
				mStage.resumeGame();
				// Hiding the report and clearing the flag are deferred to a later UI pass, after
				// the game has resumed.
				post(new Runnable() {
					@Override
					public void run() {
						hideReportView();
						synchronized (this) {
							mReportDisabled = false;
						}
					}
				});
			}
			else
			{
				// Pauses first so play is stopped before displayResult produces the report.
				mStage.pauseGame();
				if(mReportOKButton != null)
				{
					mReportOKButton = null;
				}
				mStage.displayResult();
				post(new Runnable() {
					@Override
					public void run() {
						// The OK button is bound back to reportOnClick, so pressing OK takes the
						// paused branch and resumes; the method is named by a string here, so
						// renaming reportOnClick is not caught by the compiler.
						setReportViewButton(STAGEVIEW_BTN_TYPE.STAGEVIEW_BTN_OK, FruitStageViewController.this, "reportOnClick");
						// The pause button stays disabled while the report is open; the resume
						// branch enables it again.
						setPauseButtonEnabled(false);
						synchronized (this) {
							mReportDisabled = false;
						}
					}
				});
			}
			
		}
	}

	@Override
	public void hideTransferPointView() 
	{
		super.hideTransferPointView();
	
		SoundEngine.sharedManager().playSoundEffect("click.wav");
		rootViewController.hideBannerAdView(true);
	}
	
	//*** Show levels on game play screen ********** 

	public void updateDimFilter(float seconds, boolean level_backGroundSet)
	{
	}

	/* Experience bar on game play screen.
		Currently not in use. */
	public void setExpPercent(float percent, boolean animation) {
		
	}

	//*** Button on game play screen **********

	/*
	 Change score and change money indicators.
	 Currently not in use.
	 */
	public void showChangeScore(String text, CHANGE_STYLE style)
	{
	}

	public void showChangeMoney(String text, CHANGE_STYLE style)
	{
	}

	@Override
	public void showPauseView(boolean showLabel) 
	{
		SoundEngine.sharedManager().playSoundEffect("purchase.wav"); 
		super.showPauseView(showLabel);
		rootViewController.showBannerAdView(BANNER_POSITION.BOTTOM, true);
	}

	@Override
	public void hidePauseView(boolean hideLabel) 
	{
		super.hidePauseView(hideLabel);
		rootViewController.hideBannerAdView(true);
	}

	@Override
	public void hidePurchaseView() 
	{
		super.hidePurchaseView();
		
		SoundEngine.sharedManager().playSoundEffect("click.wav");
		
		hideBanner();
	}
	
	@Override
	public void showPrepareView() 
	{
		super.showPrepareView();
	}
	
	@Override
	public void setPrepareViewButton(STAGEVIEW_BTN_TYPE type, final Object obj, final String selType) 
	{
		try 
		{
			// getMethod finds only a public method that takes one Object parameter. If there is
			// none, the exception is thrown before the switch, so neither the map listener nor the
			// parent's handling runs for any button type.
			final Method m = obj.getClass().getMethod(selType, Object.class);

			switch (type) 
			{
			case STAGEVIEW_BTN_MAP:
				if (mMapButton != null)
					this.mMapButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// The handler receives the clicked View as its single argument.
								m.invoke(obj, v);
							} catch (IllegalArgumentException e) {
								Log.wtf("StageViewController", "this should not happen. Fix it please");
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								Log.e("StageViewController", "attempted invocation of private/protected scope method");
								e.printStackTrace();
							} catch (InvocationTargetException e) {
								e.printStackTrace();
							}
						}
					});
				break;
			default:
				// Every other button type is handed to the parent class unchanged.
				super.setPrepareViewButton(type, obj, selType);
				break;
			}

		} catch (SecurityException e) 
			{
				e.printStackTrace();
			} catch (NoSuchMethodException e) 
			{
				e.printStackTrace();
			}
	}

	//*** Result screen ********** 
	private TextView mReportTodayMoneyLabel;
	private TextView mReportTodayScoreLabel;
	private TextView mReportTodayExpLabel;
	private TextView mReportPerfectProductLabel;
	private TextView mReportNormalProductLabel;
	private TextView mReportWastedProductLabel;
	private TextView mReportNextLevelExpLabel;
	private TextView mReportNextLevelStageLabel;
	View mReportLevelUpImageView;
	private ImageView mReportPerfectImageView;
	private View mReportReqStageView;
	private ViewGroup mReportReqStageViewParent;
	private View mReportReqExpView;
	private ImageView mReportReqStageImageView;
	boolean mWillShowRating;
	
	@Override
	public void showReportView(boolean levelUp) 
	{
		super.showReportView(levelUp);
		
		// These lookups rely on mReportView already being set when the parent call returns.
		mReportLevelUpImageView = mReportView.findViewById(R.id.ui_report_lv_up);
		mReportReqStageView = mReportView.findViewById(R.id.ui_report_stagereq);
		mReportReqStageViewParent = (ViewGroup)mReportView.findViewById(R.id.ui_report_lvreq_group);
		mReportTodayMoneyLabel = (TextView)mReportView.findViewById(R.id.ui_report_money_txt);
		mReportTodayScoreLabel = (TextView)mReportView.findViewById(R.id.ui_report_score_txt);
		mReportTodayExpLabel = (TextView)mReportView.findViewById(R.id.ui_report_exp_txt);
		mReportPerfectProductLabel = (TextView)mReportView.findViewById(R.id.ui_report_perfect_txt);
		mReportNormalProductLabel = (TextView)mReportView.findViewById(R.id.ui_report_good_txt);
		mReportWastedProductLabel = (TextView)mReportView.findViewById(R.id.ui_report_failed_txt);
		mReportNextLevelExpLabel = (TextView)mReportView.findViewById(R.id.ui_report_expreq_txt);
		mReportPerfectImageView = (ImageView)mReportView.findViewById(R.id.ui_report_perfect_icon);
		mReportReqExpView = mReportView.findViewById(R.id.ui_report_expreq);
		mReportNextLevelStageLabel = (TextView)mReportView.findViewById(R.id.ui_report_stagereq_txt);
		mReportReqStageImageView = (ImageView)mReportView.findViewById(R.id.ui_report_stagereq_thumb);
		
		// Removing the requirement view from its parent frees its space. setReportView adds it
		// back only when there is a next stage, and releaseReportView adds it back before release.
		mReportReqStageView.setVisibility(View.INVISIBLE);
		mReportReqStageViewParent.removeView(mReportReqStageView);
		mReportReqStageViewParent.invalidate();
		
		if (levelUp)
		{
			mReportLevelUpImageView.setVisibility(View.VISIBLE);
		}
		else
		{
			mReportLevelUpImageView.setVisibility(View.INVISIBLE);
		}
	}
	
	
	public void setReportView(
			int todayMoney, int todayScore, int todayExp, 
			int perfectProduct,	int normalProduct,	int wastedProduct, 
			int maxExp,	NSDictionary nextStageDict) 
	{
		mReportTodayMoneyLabel.setText(Integer.toString(todayMoney));
		mReportTodayScoreLabel.setText(Integer.toString(todayScore));
		mReportTodayExpLabel.setText(Integer.toString(todayExp));
		mReportPerfectProductLabel.setText(Integer.toString(perfectProduct));
		mReportNormalProductLabel.setText(Integer.toString(normalProduct));
		mReportWastedProductLabel.setText(Integer.toString(wastedProduct));
		
		// A negative maxExp means there is no further level. For example, -1 shows "Coming soon",
		// while 0 shows "EXP 0".
		if( maxExp >= 0)
		{
			mReportNextLevelExpLabel.setText("EXP " + Integer.toString(maxExp));
		}
		else
		{
			mReportNextLevelExpLabel.setText("Coming soon");
		}
		
		// Shown only when every product is perfect: counts 5,0,0 show the icon; 5,1,0 and 0,0,0
		// hide it.
		if( perfectProduct > 0 
				&& normalProduct == 0
				&& wastedProduct == 0)
		{
			mReportPerfectImageView.setVisibility(View.VISIBLE);
		}
		else
		{
			mReportPerfectImageView.setVisibility(View.INVISIBLE);
		}
		
		if(nextStageDict == null)
		{
			mReportReqStageView.setVisibility(View.INVISIBLE);
		}
		else
		{
			mReportReqStageView.setVisibility(View.VISIBLE);
			// Reattaches the view that showReportView detached.
			mReportReqStageViewParent.addView(mReportReqStageView);
			mReportReqStageViewParent.invalidate();
			
			// Only the first required stage is shown
			Iterator<Object> iter = nextStageDict.allKeys().iterator();
			while (iter.hasNext())
			{
				// Keys must be Strings and values NSNumbers; any other type makes the cast throw.
				String key = (String)iter.next();
				int reqLv = ((NSNumber)nextStageDict.objectForKey(key)).intValue();
				// If the first required level is zero or less, the image and label keep their
				// current content.
				if( reqLv > 0 )
				{
					NSDictionary dict = PrettyManager.sharedManager().getDNADict("StageDNA.plist");
					// Image and name are looked up under "DNADict/<key>/img" and
					// "DNADict/<key>/name" in the stage data dictionary.
					String imageName = (String)dict.getData("DNADict/"+key+"/img");
					if(imageName != null)
					{
						imageName = GameSetting.getAssetPath("image", imageName);
						BitmapDrawable btnDrawable = null;
						// Try-with-resources closes the asset stream. On an IOException the error
						// is only logged, and the image view keeps its previous drawable.
						try (InputStream in = getContext().getAssets().open(imageName))
						{
							btnDrawable = new BitmapDrawable( getResources(), in);
							btnDrawable.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_VERTICAL | Gravity.FILL_HORIZONTAL | Gravity.FILL_VERTICAL);
							mReportReqStageImageView.setImageDrawable(btnDrawable);
							
						} 
						catch (IOException e) 
						{
							Log.e("DC main", "FruitStageViewController: Missing stage icon:" + imageName);
							e.printStackTrace();
						}
						
					}
					String name = (String)dict.getData("DNADict/"+key+"/name");
					if(name != null)
					{
						// For a stage name N and reqLv 3, this gives "N Level 3".
						mReportNextLevelStageLabel.setText(name + " Level " + reqLv);
					}
				}
				// Unconditional break, so the loop handles at most the first key the iterator
				// returns.
				break;
			}
		}

	}

	@Override
	public void hideReportView() 
	{
		super.hideReportView();
		
		// The report and the banner close together.
		hideBanner();
		
		if(mWillShowRating)
		{
			if( rootViewController != null )
			{
			}
			mWillShowRating = false;
		}
	}
	
	@Override
	public void releaseReportView() 
	{
		// The stage requirement view may be detached from its parent; reattach it before releasing
		if(mReportReqStageView != null && mReportReqStageView.getParent() == null)
		{
			// Reattaching and releasing are deferred to a later UI pass. The condition is checked
			// again inside because the view may have been reattached before the runnable runs.
			post(new Runnable() {
				@Override
				public void run() {
					if(mReportReqStageView != null && mReportReqStageView.getParent() == null)
					{
						mReportReqStageViewParent.addView(mReportReqStageView);
						mReportReqStageViewParent.invalidate();
					}
					// The parent release also runs inside the runnable, so it always comes after
					// the reattach.
					FruitStageViewController.super.releaseReportView();
				}
			});
		}
		else
		{
			super.releaseReportView();
		}
	}
	
	@Override
	public void showTransferPointView() 
	{
		super.showTransferPointView();
		
		if(mTransferBuyPetPoints != null)
		{
			// Replaces whatever listener the parent set. The root controller is cast to the
			// activity class, so this tap works only when it is that type.
			mTransferBuyPetPoints.setOnClickListener(new OnClickListener()  {
				@Override
				public void onClick(View v) 
				{
					if( rootViewController != null )
					{
						SoundEngine.sharedManager().playSoundEffect("click.wav");
						((PrettyPetTycoonActivity)rootViewController).showInAppPurchaseView();
					}
				}
			});
		}
		
	}
	
	@Override
	public void playTransferAnimation() 
	{
		// There is no super call, so this override only plays the sound.
		SoundEngine.sharedManager().playSoundEffect("moneyUp.wav");
	}
	
	/**
	 * Banner helpers that always target the bottom position and pass true.
	 */
	public void showBanner()
	{
		rootViewController.showBannerAdView(BANNER_POSITION.BOTTOM, true);
	}
	public void hideBanner()
	{
		rootViewController.hideBannerAdView(true);
	}
}
