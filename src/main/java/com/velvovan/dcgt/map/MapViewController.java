/*
 * Builds the stage-select screen from the DNADict of StageDNA.plist. inflateView() adds a centred
 * LinearLayout, and viewFirstLoad() fills it through loadMap(), which needs that layout to exist.
 * Stages appear in numeric id order, and a click stores the chosen id in the current profile under
 * "currentStageDNAID", then asks the root controller for the loading state.
 */
package com.velvovan.dcgt.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velvovan.dcgt.PROGRAM_STATE;
import com.velvovan.dcgt.standardviewcontroller.StandardViewController;
import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.prettytemplate.PrettyManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stage select: a button per StageDNA entry (tag = stage DNA id, text = its name, background
 * getLabelResource()); a stage whose DNA has "locked" true shows getLockResource() and cannot be
 * chosen. Choosing a stage stores it in the profile and goes to loading.
 */
public class MapViewController extends StandardViewController {
	/**
	 * A LinearLayout is horizontal by default, so the stage buttons form one row.
	 */
	protected LinearLayout mStageButtons;

	public MapViewController(Context c) {
		super(c);
	}

	public MapViewController(Context c, AttributeSet a) {
		super(c, a);
	}

	public MapViewController(Context c, AttributeSet a, int d) {
		super(c, a, d);
	}

	@Override
	protected void inflateView() {
		super.inflateView();
		mStageButtons = new LinearLayout(getContext());
		mStageButtons.setGravity(Gravity.CENTER);
		// Wraps its buttons and is centred in the parent by the rule on the next line.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(mStageButtons, lp);
	}

	@Override
	public void viewFirstLoad() {
		super.viewFirstLoad();
		loadMap();
	}

	/**
	 * 0 means no background; subclasses return a drawable id.
	 */
	protected int getLabelResource() {
		return 0;
	}

	/**
	 * 0 means no lock icon; subclasses return a drawable id.
	 */
	protected int getLockResource() {
		return 0;
	}

	protected void loadMap() {
		// Clearing first keeps a repeated call from doubling the buttons.
		mStageButtons.removeAllViews();
		NSDictionary stages = (NSDictionary) PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData("DNADict");
		List<Integer> ids = new ArrayList<Integer>();
		// Keys are numeric strings; a non-numeric key throws NumberFormatException.
		for (Object k : stages.allKeys()) ids.add(Integer.valueOf((String) k));
		// Numeric sorting puts 2 before 10, where sorting the strings would put "10" first.
		Collections.sort(ids);
		for (Integer id : ids) {
			Button b = new Button(getContext());
			b.setTag(id);
			// Looks up the name by path, e.g. id 3 reads "3/name".
			b.setText((String) stages.getData(id + "/name"));
			if (getLabelResource() != 0) b.setBackgroundResource(getLabelResource());
			// A stage without a "locked" entry counts as unlocked.
			NSNumber locked = stages.getNSNumber(id + "/locked");
			if (locked != null && locked.boolValue()) {
				b.setEnabled(false);
				// A disabled button takes no clicks, and the lock icon goes on its right side.
				b.setCompoundDrawablesWithIntrinsicBounds(0, 0, getLockResource(), 0);
			}
			b.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					stageOnClick(v);
				}
			});
			mStageButtons.addView(b);
		}
	}

	protected void stageOnClick(View sender) {
		playClickSound();
		DCProfile profile = DCProfileManager.sharedManager().getCurrentProfile();
		// The cast relies on loadMap() having put an Integer in the tag.
		profile.dict().setObject(NSNumber.numberWithInt((Integer) sender.getTag()), "currentStageDNAID");
		// With no root controller the profile is still updated, but the screen does not change.
		if (rootViewController != null) rootViewController.setNextProgramState(PROGRAM_STATE.PROGRAM_LOADING_STATE);
	}
}
