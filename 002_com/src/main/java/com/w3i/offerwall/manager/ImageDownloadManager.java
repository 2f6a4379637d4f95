package com.w3i.offerwall.manager;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.w3i.common.AsyncTaskManager;
import com.w3i.common.Log;
import com.w3i.common.OnRequestCompletedListener;
import com.w3i.common.Response;
import com.w3i.offerwall.communication.requests.GetImageRequest;
import com.w3i.offerwall.communication.responses.GetImageResponse;
import com.w3i.offerwall.interfaces.IImageDownloader;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageDownloadManager implements IImageDownloader {

	/**
	 * updateRequired is true only when a bitmap was set on v. The pair (null, false) reports a
	 * failed or empty download.
	 */
	public static interface OnDownloadComplete { public void downloadComplete(View v, boolean updateRequired); }
	
	private static ImageDownloadManager instance = null;
	
	/**
	 * Maps each URL to the views waiting for it. An entry lives until the first request for that
	 * URL completes, whether it succeeds or fails.
	 */
	private HashMap<String, ArrayList<ImageView>> storage = null;
	
	/**
	 * Singleton constructor.
	 */
	private ImageDownloadManager() {
		storage = new HashMap<String, ArrayList<ImageView>>();
	}
	
	/**
	 * Downloads the bitmap.
	 * 
	 * @param imageUrl
	 */
	private void downloadBitmap(String imageUrl, final OnDownloadComplete listener) {
		try {
			GetImageRequest request = new GetImageRequest(imageUrl);
			request.setListener(new OnRequestCompletedListener() {
				
				@Override
				public void requestCompleted(boolean success, Response response) {
					boolean completeCalled = false;
					
					try {
						// Process the response.
						if (success && storage != null) {
							// Every queued call starts its own request. The first to complete sets
							// the bitmap on all views queued under the URL, using its own
							// listener, and removes the entry. Later completions find no list and
							// report (null, false).
							ArrayList<ImageView> imageViews = storage.get(response.getUrl());
							
							if (imageViews != null && imageViews.size() > 0) {
								// Retrieve the downloaded image.
								GetImageResponse imageResponse = (GetImageResponse) response;
								Bitmap bitmap = imageResponse.getBitmapResponse();
								
								ImageCacheManager.getInstance().add(response.getUrl(), bitmap);
								
								// Set the bitmap to all of the image views in the list.
								if (bitmap != null) {
									for (ImageView v : imageViews) {
										setImageViewBitmap(v, bitmap, listener);
										completeCalled = true;
									}
								}
							}
						}
					
						// Remove the queue.
						if (storage != null && response != null) {
							storage.remove(response.getUrl());
						}
						
						// Otherwise the listener is told per view with true, so each request
						// notifies its listener at least once unless an exception interrupts it.
						if (!completeCalled && listener != null) {
							listener.downloadComplete(null, false);
						}
					} catch (Exception e) {
						Log.d("ImageDownloadManager: Unexpected exception caught in downloadBitmap() requestCompleted()");
						e.printStackTrace();
					}
				}
			});
			
			AsyncTaskManager.getInstance().executeImmediate(request);
			
		} catch (Exception e) {
			Log.d("ImageDownloadManager: Unexpected exception caught in downloadBitmap()");
			e.printStackTrace();						
		}
	}
	
	/**
	 * Singleton accessor method.
	 * 
	 * @return The only ImageDowloadManager in the application.
	 */
	public static synchronized ImageDownloadManager getInstance() {
		if (instance == null) {
			instance = new ImageDownloadManager();
		}
		
		return instance;		
	}
	
	/**
	 * Sets the specified image view's bitmap with the bitmap.
	 * 
	 * @param v
	 * @param bitmap
	 */
	private void setImageViewBitmap(ImageView v, Bitmap bitmap, OnDownloadComplete listener) {
		try {
			v.setImageBitmap(bitmap);
			
			if (listener != null) {
				listener.downloadComplete(v, true);
			}
		} catch (Exception e) {
			Log.d("ImageDownloadManager: Unexpected exception caught in setImageViewBitmap()");		
			e.printStackTrace();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.w3i.offerwall.interfaces.IImageDownloader#clear()
	 */
	@Override
	public void clear() {
		if (storage != null) {
			storage.clear();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.w3i.offerwall.interfaces.IImageDownloader#downloadBitmapToImageView(android.widget.ImageView, java.lang.String)
	 */
	@Override
	public void downloadBitmapToImageView(ImageView imageView, String imageUrl) {
		downloadBitmapToImageView(imageView, imageUrl, null);
	}
	
	/**
	 * Sets the image from the cache or downloads it, notifying the listener once it is set.
	 */
	public void downloadBitmapToImageView(ImageView imageView, String imageUrl, OnDownloadComplete listener) {		
		try {
			Bitmap bitmap = ImageCacheManager.getInstance().get(imageUrl);
			
			// If available in the cache, use that.
			if (bitmap != null) {
				// A cache hit sets the bitmap and calls the listener before this method returns,
				// and no request is made.
				setImageViewBitmap(imageView, bitmap, listener);
			
			// Otherwise, download it.
			} else {
				// Add this image view to the appropriate download queue.
				if (storage != null) {
					// Get the list of ImageViews for this URL.
					ArrayList<ImageView> list = storage.get(imageUrl);
					
					// If absent, create the list and add it to the storage.
					if (list == null) {
						list = new ArrayList<ImageView>();
						storage.put(imageUrl, list);
					}
					
					// Add the current image view to the list.
					list.add(imageView);
					
					// Download the image.
					downloadBitmap(imageUrl, listener);
				}
			}
		} catch (Exception e) {
			Log.d("ImageDownloadManager: Unexpected exception caught in downloadBitmapToImageView()");
			e.printStackTrace();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.w3i.offerwall.interfaces.IImageDownloader#release()
	 */
	@Override
	public void release() {
		clear();
		// Pending requests still complete but find no queued views, so their listeners get (null,
		// false).
		instance = null;
	}
}
