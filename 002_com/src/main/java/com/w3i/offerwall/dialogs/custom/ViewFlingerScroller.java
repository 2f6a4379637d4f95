package com.w3i.offerwall.dialogs.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.w3i.common.Log;
import com.w3i.offerwall.custom.views.CustomImageView;
import com.w3i.offerwall.manager.ImageDownloadManager;
import com.w3i.offerwall.manager.ImageService;

/**
 * ViewFlipper's scroller UI element.
 */
public class ViewFlingerScroller extends LinearLayout {
	/**
	 * Each child carries one of these as its tag. Only DEFAULT children swap between the selected
	 * and unselected dot drawables. DRAWABLE and URL children keep their image and change alpha
	 * only. INVALID is always overwritten by a branch of createScrollItem.
	 */
	private enum ITEM_ICON_TYPE { DEFAULT, DRAWABLE, URL, INVALID };
	
	private Drawable selected;
	private Drawable unselected;
		
	/**
	 * Sizes and margins are in pixels. A default dot takes 10 + 5 + 5 = 20 px of row width, and a
	 * drawable icon takes 34 px.
	 */
	private static int ITEM_SIZE_DEFAULT	= 10;
	private static int ITEM_SIZE_DRAWABLE	= 24;
	/**
	 * Alpha runs from 0 to 255, so unselected items draw at 96/255, roughly 38% opacity.
	 */
	private static int ITEM_ALPHA_SELECTED	= 255;
	private static int ITEM_ALPHA_UNSELECTED = 96;
	
	/**
	 * -1 means nothing is selected. An index may be stored before any child exists; it is applied
	 * when the item at that index is added.
	 */
	private int selectedIndex = -1;
	private boolean noItems = true;
	
	public ViewFlingerScroller(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * Creates a new scroller item and adds it to the holder layout.
	 * 
	 * @param drawable
	 * @param url
	 */
	private void addItem(Drawable drawable, String url) {
		try {
			createScrollItem(getContext(), drawable, url);		
			
			// Apply a selection that was made before any item existed.
			if (noItems) {
				// Checked on each add until the stored index fits the children present, so it is
				// applied once its item has been added.
				if (selectedIndex >= 0 && selectedIndex < getChildCount()) {
					selectChild(selectedIndex);
					noItems = false;
				}
			}
		} catch (Exception e) {
			Log.e("ViewFlingerScroller: Unexpected exception caught in addItem()");
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates and loads a scroller image item onto the scroller layout.
	 * 
	 * @param context
	 * @param drawable
	 * @param url
	 */
	private void createScrollItem(Context context, Drawable drawable, String url) {
		try {
			LinearLayout.LayoutParams params = null;
			CustomImageView	imageIcon = new CustomImageView(context);
			
			ITEM_ICON_TYPE type = ITEM_ICON_TYPE.INVALID;
			
			// If no parameters passed in, create a small, default circular item.
			if (drawable == null && url == null) {
				imageIcon.setImageDrawable(unselected);
				type = ITEM_ICON_TYPE.DEFAULT;
				params = new LinearLayout.LayoutParams(ITEM_SIZE_DEFAULT, ITEM_SIZE_DEFAULT);
				
			// If a Drawable was passed in, use it.
			} else if (drawable != null) {
				type = ITEM_ICON_TYPE.DRAWABLE;
				params = new LinearLayout.LayoutParams(ITEM_SIZE_DRAWABLE, ITEM_SIZE_DRAWABLE);
				imageIcon.setImageDrawable(drawable);
			
			// Otherwise, attempt to download the passed-in icon from the web.
			} else {
				// Show the default dot until the icon is downloaded.
				imageIcon.setImageDrawable(unselected);
				
				// Download and set the passed-in icon from the web.
				imageIcon.setImageFromInternet(url, new ImageDownloadManager.OnDownloadComplete() {
					
					@Override
					public void downloadComplete(View view, boolean updateRequired) {
						if (updateRequired == true) {
							LinearLayout.LayoutParams params = 
								new LinearLayout.LayoutParams(ITEM_SIZE_DRAWABLE, ITEM_SIZE_DRAWABLE);
							params.setMargins(5, 0, 5, 0);
							view.setLayoutParams(params);
							
							view.setTag(ITEM_ICON_TYPE.URL);
						}
					}
				});
				// Until the download completes, a URL item is sized and behaves like a default
				// dot.
				type = ITEM_ICON_TYPE.DEFAULT;
				params = new LinearLayout.LayoutParams(ITEM_SIZE_DEFAULT, ITEM_SIZE_DEFAULT);
			}
			
			imageIcon.setTag(type);
			
			// New items start in the unselected state.
			imageIcon.setAlpha(ITEM_ALPHA_UNSELECTED);
					
			params.setMargins(5, 0, 5, 0);
			imageIcon.setLayoutParams(params);
			addView(imageIcon);
			
			// Make the scroller visible.
			this.setVisibility(View.VISIBLE);
			
		} catch (Exception e) {
			Log.e("ViewFlingerScroller: Unexpected exception caught in createScrollItem()");
			e.printStackTrace();
		}
	}
	
	/**
	 * Will set the scroller item at the specific index to the de-selected state.
	 * 
	 * @param index
	 */
	private void deselectChild(int index) {
		try {
			// A child that is not an ImageView is skipped silently through the ClassCastException
			// handler.
			ImageView imageView = (ImageView) getChildAt(index);
			
			Object tag = imageView.getTag();
			
			if (tag != null && tag instanceof ITEM_ICON_TYPE) {
				switch ((ITEM_ICON_TYPE) tag) {
				case DEFAULT:
					imageView.setImageDrawable(unselected);
					break;
					
				default: break;
				}
			}			
			
			imageView.setAlpha(ITEM_ALPHA_UNSELECTED);
		} catch (ClassCastException e) {
			// Intentionally supressed
		} catch (Exception e) {
			Log.e("ViewFlingerScroller: Unexpected exception caught in deselectChild()");
			e.printStackTrace();
		}
	}
	
	/**
	 * Initialize method.
	 * 
	 * @param context
	 */
	private void init(Context context) {
		// These are loaded once per instance. If an asset cannot be opened, the drawable is null
		// and default dots show no image.
		selected = new ImageService().getDrawableImage(context, "cta_dot-active@2x.png");
		unselected = new ImageService().getDrawableImage(context, "cta_dot-inactive@2x.png");
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER);
		
		// Forcefully set to GONE; only show once a scroller item has been added.
		this.setVisibility(View.GONE);
	}
	
	/**
	 * Will set the scroller item at the specific index to the selected state.
	 * 
	 * @param index
	 */
	private void selectChild(int index) {
		try {
			ImageView imageView = (ImageView) getChildAt(index);
			
			Object tag = imageView.getTag();
			
			if (tag != null && tag instanceof ITEM_ICON_TYPE) {
				switch((ITEM_ICON_TYPE) tag) {
				case DEFAULT:
					imageView.setImageDrawable(selected);
					break;
					
				default: break;
				}
			}			
			
			imageView.setAlpha(ITEM_ALPHA_SELECTED);
		} catch (ClassCastException e) {
			// Intentionally supressed
		} catch (Exception e) {
			Log.e("ViewFlingerScroller: Unexpected exception caught in selectChild()");
			e.printStackTrace();
		}
	}
	
	/**
	 * Calls the real addItem() with null parameters, to create a small, default circular item.
	 */
	public void addItem() {
		addItem(null, null);
	}
	
	/**
	 * @param drawable
	 * 
	 * Calls the real addItem() with the passed-in drawable.
	 */
	public void addItem(Drawable drawable) {
		addItem(drawable, null);
	}
	
	/**
	 * @param url
	 * 
	 * Calls the real addItem() with the passed-in icon url.
	 */
	public void addItem(String url) {
		addItem(null, url);
	}
	
	/**
	 * @param count
	 * 
	 * Calls the real addItem() in a loop "count" times. This method will create
	 * "count" number of small, default circular items in the scroller.
	 */
	public void addItems(int count) {
		// A zero or negative count adds nothing.
		for(int i=0; i<count; i++) {
			try {
				addItem();
				
			} catch (Exception e) {
				Log.e("ViewFlingerScroller: Unexpected exception caught in addItem(int)");
				e.printStackTrace();
				break;
			}
		}
	}
	
	/**
	 * @param index
	 * 
	 * Removes the item on the specific index.
	 */
	public void removeItem(int index) {
		try {
			// selectedIndex follows the selected item: it is cleared when that item is removed and
			// moves down one when an item before it is removed.
			removeView(getChildAt(index));
			if (index == selectedIndex) {
				selectedIndex = -1;
			} else if (index >= 0 && index < selectedIndex) {
				selectedIndex--;
			}
		} catch (Exception e) {
			Log.e("ViewFlingerScroller: Unexpected exception caught in removeItem()");
			e.printStackTrace();
		}
	}
	
	/**
	 * @param index
	 * 
	 * Sets the scroller item at the specified index as the currently selected scroller item.
	 */
	public void setSelected(int index) {
		try {
			// Re-selecting the current index does nothing. An out-of-range index is still stored:
			// it deselects the old item, and if no item exists yet, it is applied once its item is
			// added. Passing -1 clears the selection.
			if (index != selectedIndex) {
				// Select the new child.
				if (index >= 0 && index < getChildCount()) {
					selectChild(index);
				}
				
				// If something was previously selected, deselect it.
				if (selectedIndex >= 0 && selectedIndex < getChildCount()) {
					deselectChild(selectedIndex);
				}
				
				selectedIndex = index;
			}
		} catch (Exception e) {
			Log.e("ViewFlingerScroller: Unexpected exception caught in setSelected()");
			e.printStackTrace();
		}
	}
}
