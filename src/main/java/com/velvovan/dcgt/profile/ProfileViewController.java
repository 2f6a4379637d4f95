/*
 * Manages player profiles in a list backed live by DCProfileManager, with rename, delete and
 * select actions. mCurrentSelection holds a profile index, not a list position; the adapter
 * highlights by it, selected() resolves it, and updateTableInterface() enables the buttons from
 * it. The adapter reads the manager's list on every call, so after a change notifyDataSetChanged()
 * is enough. Deleting opens a confirmation panel with the list marked inactive; confirming
 * deletes, moves the selection to the manager's current profile and saves.
 */
package com.velvovan.dcgt.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.Localization;
import com.velvovan.dcgt.standardviewcontroller.StandardViewController;
import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;

import java.util.List;

/**
 * Player profiles: a list (the profiles, then a "create profile" row) and rename, delete (with a
 * confirmation panel) and select buttons. The game's inflateView finds the views; selecting makes
 * the profile current, saves and closes the hosting activity.
 */
public class ProfileViewController extends StandardViewController {
	/**
	 * False while the delete confirmation panel is open.
	 */
	protected boolean mListViewActive;
	protected Handler mUIThreadHandler;
	protected ViewGroup mDeleteView;
	protected ListView mListView;
	protected TextView mDeleteLabel;
	protected Button mRenameButton, mDeleteButton, mSelectButton, mDeleteConfirmButton, mDeleteCancelButton;
	protected View mFocusSink;
	protected ProfileListAdapter mAdapter;
	/**
	 * A profile index; the create row uses -1.
	 */
	protected int mCurrentSelection;

	public ProfileViewController(Context c) {
		super(c);
	}

	public ProfileViewController(Context c, AttributeSet a) {
		super(c, a);
	}

	public ProfileViewController(Context c, AttributeSet a, int d) {
		super(c, a, d);
	}

	/**
	 * Looks up the string resource by name at run time and localizes it.
	 */
	private static String createLabel(Context c) {
		return Localization.localizingLabel(c.getResources().getString(
				GameSetting.getIdentifier("ui_profile_createprofile", "string", c.getPackageName())));
	}

	/** The profiles in number order, then a row named after the create label (index -1). */
	public class ProfileListAdapter extends BaseAdapter {
		private final Context context;
		/**
		 * A placeholder that is never stored in the manager; its index -1 matches no real profile
		 * in selected().
		 */
		private final DCProfile createRow = new DCProfile();

		public ProfileListAdapter(Context context) {
			this.context = context;
			createRow.index = -1;
			createRow.name = createLabel(context);
		}

		private List<DCProfile> profiles() {
			return DCProfileManager.sharedManager().getProfiles();
		}

		@Override
		public int getCount() {
			// One extra row for "create"; with no profiles the count is 1.
			return profiles().size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// Any position past the profiles maps to the create row.
			return position < profiles().size() ? profiles().get(position) : createRow;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given and inflates "profilecell" only otherwise.
			View row = convertView != null ? convertView
					: LayoutInflater.from(context).inflate(GameSetting.AutoLayout("profilecell"), parent, false);
			DCProfile p = (DCProfile) getItem(position);
			((TextView) row.findViewById(GameSetting.getIdentifier("ui_profilecell_name", "id", context.getPackageName()))).setText(p.name);
			row.setBackgroundResource(GameSetting.getDrawableByName("profilecellselector"));
			// Highlights by index, so when mCurrentSelection is -1 the create row is the
			// highlighted one.
			row.setSelected(p.index == mCurrentSelection);
			return row;
		}
	}

	/**
	 * Searches by index rather than by position; returns null for -1 or any deleted index.
	 */
	private DCProfile selected() {
		for (DCProfile p : DCProfileManager.sharedManager().getProfiles()) {
			if (p.index == mCurrentSelection) return p;
		}
		return null;
	}

	protected void createProfile() {
		DCProfileManager m = DCProfileManager.sharedManager();
		// Named from the count, e.g. with 2 profiles the new one is "Player 3".
		DCProfile p = m.createProfile("Player " + (m.getProfiles().size() + 1));
		m.saveAllProfiles();
		// The new profile becomes the selection.
		mCurrentSelection = p.index;
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Rename, delete and select work only on a real profile, so all three are disabled for the
	 * create row or no selection.
	 */
	protected void updateTableInterface() {
		boolean has = selected() != null;
		mRenameButton.setEnabled(has);
		mDeleteButton.setEnabled(has);
		mSelectButton.setEnabled(has);
		mAdapter.notifyDataSetChanged();
	}

	protected void renameOnClick() {
		final DCProfile p = selected();
		if (p == null) return;
		final EditText input = new EditText(getContext());
		input.setSingleLine(true);
		// Names are capped at 15 characters.
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
		input.setText(p.name);
		new AlertDialog.Builder(getContext()).setView(input)
				.setPositiveButton(Localization.localizingLabel("OK"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int w) {
						// A blank name after trimming keeps the old one; the list refreshes either
						// way.
						String name = input.getText().toString().trim();
						if (name.length() > 0) {
							p.name = name;
							DCProfileManager.sharedManager().saveAllProfiles();
						}
						updateTableInterface();
					}
				})
				.setNegativeButton(Localization.localizingLabel("CANCEL", "CANCEL"), null).show();
	}

	protected void deleteOnClick() {
		if (selected() == null) return;
		mListViewActive = false;
		showDeleteView();
	}

	protected void deleteConfirmOnClick() {
		DCProfileManager m = DCProfileManager.sharedManager();
		m.deleteProfile(mCurrentSelection);
		// The manager's current profile must exist after deletion, since its index becomes the new
		// selection.
		mCurrentSelection = m.getCurrentProfile().index;
		m.saveAllProfiles();
		hideDeleteView();
		mListViewActive = true;
		updateTableInterface();
	}

	protected void deleteCancelOnClick() {
		hideDeleteView();
		mListViewActive = true;
	}

	protected void selectOnClick() {
		if (selected() == null) return;
		DCProfileManager.sharedManager().setCurrentProfileIndex(mCurrentSelection);
		DCProfileManager.sharedManager().saveAllProfiles();
		// Closes the screen only when it is hosted by an Activity, such as ProfileViewActivity.
		if (getContext() instanceof Activity) ((Activity) getContext()).finish();
	}

	protected void showDeleteView() {
		// Assumes inflateView() has assigned mDeleteView.
		mDeleteView.setVisibility(View.VISIBLE);
	}

	protected void hideDeleteView() {
		// INVISIBLE hides the panel but keeps its layout space.
		mDeleteView.setVisibility(View.INVISIBLE);
	}
}
