/*
 * Static entry points that forward login, logout and login-state queries to the plugin registered
 * as "facebook" in the core's plugin manager. Each call first checks Galnofen.isReady(); when the
 * core is not ready it only logs a warning. In that case the listener of fbAccess or fbLogout is
 * never called, and isFbLoggedIn reports false.
 */
package galnofen.android.social;

import android.app.Activity;

import galnofen.android.core.Galnofen;
import galnofen.android.core.exception.GalnofenException;
import galnofen.android.facebook.FacebookListener;
import galnofen.android.plugins.FacebookPlugin;
import galnofen.android.util.Logger;

public class Social
{
    private static Logger logger = new Logger(Social.class);


    /**
     * Initiates the login process.
     *
     * @param activity   the current activity
     * @param listener   notified of errors
     */
    public static void fbAccess(Activity activity, FacebookListener listener)
    {
        if(!Galnofen.isReady()){
            logger.w("galnofen core is not ready");
            return;
        }

        try{
            ((FacebookPlugin) Galnofen.INSTANCE.getPluginManager().getPlugin("facebook")).fbAccess(activity, listener);
        }catch(GalnofenException e){
            // A GalnofenException from the plugin lookup or the plugin call reaches the listener
            // as an error with a null argument, so listeners must accept null.
            listener.onFbError(null);
            e.printStackTrace();
        }
    }
    
    /**
     * Logs out of a session
     *
     * @param activity   the current activity
     * @param listener   notified of errors
     */
    public static void fbLogout(Activity activity, FacebookListener listener)
    {
        if(!Galnofen.isReady()){
            logger.w("galnofen core is not ready");
            return;
        }

        try{
            ((FacebookPlugin) Galnofen.INSTANCE.getPluginManager().getPlugin("facebook")).fbLogout(activity, listener);
        }catch(GalnofenException e){
            // Reports the failure the same way as fbAccess, with a null error argument.
            listener.onFbError(null);
            e.printStackTrace();
        }
    }

    /**
     * Returns true if a session is logged in
     */
    public static boolean isFbLoggedIn()
    {
        // Stays false both when the core is not ready and when the plugin lookup or call throws,
        // so false does not prove that no session exists.
        boolean loggedIn = false;

        if(!Galnofen.isReady()){
            logger.w("galnofen core is not ready");
            return loggedIn;
        }

        try{
            loggedIn = ((FacebookPlugin) Galnofen.INSTANCE.getPluginManager().getPlugin("facebook")).isFbLoggedIn();
        }catch(GalnofenException e){
            e.printStackTrace();
        }

        return loggedIn;
    }
}
