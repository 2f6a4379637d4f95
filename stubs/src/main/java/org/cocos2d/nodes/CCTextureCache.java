// Stand-in for the cocos2d-android engine (no GL drawing): caches textures (image sizes) by asset path or key.
package org.cocos2d.nodes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import org.cocos2d.opengl.CCTexture2D;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Caches textures by asset path or key; unlike the engine, which decodes each image and uploads
 * its pixels as a GL texture, this stub reads only the image bounds and keeps just the width and
 * height.
 */
public class CCTextureCache
{
    private static CCTextureCache shared;
    private final Map<String, CCTexture2D> textures = new HashMap<String, CCTexture2D>();

    public static CCTextureCache sharedTextureCache()
    {
        if (shared == null) shared = new CCTextureCache();
        return shared;
    }

    /** The texture of an asset image; only its bounds are decoded. A missing image gives an empty texture. */
    public synchronized CCTexture2D addImage(String path)
    {
        CCTexture2D t = textures.get(path);
        if (t != null) return t;
        Context context = CCDirector.sharedDirector().getContext();
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        try
        {
            if (context == null) throw new IOException("no view attached to the director");
            InputStream in = context.getAssets().open(path);
            try
            {
                BitmapFactory.decodeStream(in, null, o);
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException e)
        {
            Log.w("CCTextureCache", "cannot read image " + path + ": " + e.getMessage());
            return new CCTexture2D(0, 0);
        }
        t = new CCTexture2D(Math.max(0, o.outWidth), Math.max(0, o.outHeight));
        textures.put(path, t);
        return t;
    }

    public synchronized CCTexture2D addImage(Bitmap bitmap, String key)
    {
        CCTexture2D t = new CCTexture2D(bitmap.getWidth(), bitmap.getHeight());
        textures.put(key, t);
        return t;
    }

    public synchronized void removeTexture(String key)
    {
        textures.remove(key);
    }

    public synchronized void removeAllTextures()
    {
        textures.clear();
    }
}
