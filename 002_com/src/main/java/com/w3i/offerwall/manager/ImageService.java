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
import java.io.InputStream;

public class ImageService {

	public Drawable getDrawableImage(Context context, String name) {		
		Drawable drawableImage = null;
		
		try (InputStream stream = context.getAssets().open(name)) {
			// Returns null if the asset cannot be opened, so callers must handle a null drawable.
			drawableImage = Drawable.createFromStream(stream, "image");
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
		
		try (InputStream stream = context.getAssets().open(name)) {
			movie = Movie.decodeStream(stream);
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
		
		try (InputStream stream = context.getAssets().open(name)) {
			Bitmap bitmapImage = BitmapFactory.decodeStream(stream);
	        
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
