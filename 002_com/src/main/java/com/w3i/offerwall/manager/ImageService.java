package com.w3i.offerwall.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.graphics.NinePatch;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.w3i.common.Log;

import java.io.IOException;

public class ImageService {

	public Drawable getDrawableImage(Context context, String name) {		
		Drawable drawableImage = null;
		
		try {
			// Returns null if the asset cannot be opened, so callers must handle a null drawable.
			drawableImage = Drawable.createFromStream(context.getAssets().open(name), "image");
		} catch (IOException e) {
			Log.e("Exception caught in ImageService in getDrawableImage:"+e );				
			e.printStackTrace();
		}
		
		return drawableImage;
	}
	
	/**
	 * @param context Context.
	 * @param name Asset name.
	 * @return Movie object loaded from the asset name; null if an exception is thrown.
	 */
	public Movie getMovie(Context context, String name) {
		Movie movie = null;
		
		try {
			movie = Movie.decodeStream(context.getAssets().open(name));
		} catch (IOException e) {
			Log.e("Exception caught in ImageService in getDrawableImage:"+e );
			e.printStackTrace();
		}
		
		return movie;
	}
	
	/**
	 * @param context Context.
	 * @param name Asset name.
	 * @return NinePatchDrawable object loaded from the asset name; null if an exception is thrown.
	 */
	public NinePatchDrawable getNinePatchDrawableImage(Context context, String name) {
		NinePatchDrawable drawableImage = null;
		
		try {
			Bitmap bitmapImage = BitmapFactory.decodeStream(context.getAssets().open(name));
	        
			// A plain bitmap has no nine-patch chunk, so the result stays null and the method
			// returns null.
			byte[] chunks = bitmapImage.getNinePatchChunk();
	        
	        if (NinePatch.isNinePatchChunk(chunks)) {
	        	NinePatch patch = new NinePatch(bitmapImage, chunks, "image");
	        	drawableImage = new NinePatchDrawable(patch);
	        }
		} catch (IOException e) {
			Log.e("Exception caught in ImageService in getNinePatchDrawableImage:"+e );
			e.printStackTrace();
		}
		
		return drawableImage;
	}
}
