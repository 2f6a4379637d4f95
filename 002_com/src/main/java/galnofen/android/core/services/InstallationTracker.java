/*
 * Stores an install referral intent and delivers it to the referral plugins and to a
 * "setInstallReferrer" API call. saveReferral writes the intent as a URI string into a Store, with
 * state "pending". schedule starts a timer that runs send every 15 seconds after a 5 second delay.
 * send passes the saved intent to each InstallReferralPlugin, starts an API call that retries
 * without limit and stops the timer; apiSuccess then marks the state "done". The static trying
 * flag blocks new saves and sends while a call is in flight.
 */
package galnofen.android.core.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.net.URISyntaxException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import galnofen.android.core.GalnofenServices;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiListener;
import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.plugin.PluginManager;
import galnofen.android.core.plugin.interfaces.InstallReferralPlugin;
import galnofen.android.util.Logger;

public class InstallationTracker implements ApiListener {

    private static final Logger log = new Logger(InstallationTracker.class);
    /**
     * Static, so it is shared by every instance in the process.
     */
    private static final AtomicBoolean trying = new AtomicBoolean(false);
    private AtomicReference<Store> store = new AtomicReference<Store>();
    private AtomicReference<Timer> timer = new AtomicReference<Timer>();
    private static final String KEY_INSTALLED = "installed";
    private static final String KEY_INTENT = "intent";

    private static final int period = 15000;

    public InstallationTracker(Context context) throws GalnofenException {
        if (store.get() == null)
            store.set(new Store(context, null, "PLAIN"));
    }

    /**
     * Reloads the store from its file before each read so values written elsewhere are seen; a
     * failed reload is only logged and the cached value is read. A failed read gives null, which
     * callers treat as absent.
     */
    private String get(String key) {
        try {
            try {
                store.get().updateFromFile(this);
            } catch (Exception e) {
                log.w(e);
            }
            return (String) store.get().get(key, this);
        } catch (GalnofenException e) {
            log.w(e);
            return null;
        }
    }

    /**
     * Parses the saved URI string back into an Intent, and throws when no intent has been saved.
     */
    private Intent getInstallRefererIntent() throws URISyntaxException, GalnofenException {
        String value = get(KEY_INTENT);
        if (value == null){
        	throw new GalnofenException("Installation tracking intent error");
        }
        return Intent.getIntent(value);
    }

    private boolean hasReferral() {
        return get(KEY_INTENT) != null;
    }

    private void save(String key, String value) {
    	
        store.get().save(key, value, this);
    }

    /**
     * Runs on the timer thread. Stops the timer once the state is "done" and an intent is stored.
     * Otherwise it sends only when a referral exists, no call is in flight and the timer is still
     * set.
     */
    private void send(final GalnofenServices services, final PluginManager pluginManager) throws GalnofenException {
        if (store.get() == null) {
            store.set(new Store(pluginManager.getPluginContext()
                        .getGalnofenContext().getContext(), null, "PLAIN"));
        }
        if (shouldInvalidateTimer() && timer.get() != null) {
        	log.d("should invalidate timer");
        	invalidateTimer();
        } else {
        	log.d("should not invalidate timer");
        	if (hasReferral() && !trying.get() && timer.get() != null) {
        		try {
        			Intent intent = getInstallRefererIntent();
        			try {
        				// A failure in one plugin is logged and the remaining plugins still run.
        				for (InstallReferralPlugin plugin : pluginManager.getPlugins(InstallReferralPlugin.class)) {
        					try {
    		            		
        						log.i("Installation tracking sending to plugin = %s",
        								plugin.getName());
        						plugin.onInstall(pluginManager.getPluginContext().getGalnofenContext().getContext(), intent);
    		            	} catch (Exception e) {
    	            			log.d(e);
    	            		}
        				}
        			} catch (Exception e) {
        				log.d(e.getMessage());
        			}
        			try {
        				Api api = services.getApiManager().Api().withMethod("setInstallReferrer").withListeners(this);
		
        				Bundle bundle =intent.getExtras() != null ? intent.getExtras() : new Bundle();
        				// Only String extras are sent; getString gives null for other types, so
        				// those keys are skipped. An intent without extras is sent with none.
        				for (String key : bundle.keySet()) {
			
        					String data = null;
        					if (bundle.containsKey(key)) {
        						data = bundle.getString(key);
        					}
        					if(data !=null)
        						api.withParams(key, data);
        					
        				}
		        
        				// Retries every 20 seconds without limit, so the timer is no longer needed
        				// to resend; trying stays true until apiSuccess or apiFailed clears it.
        				api.withRetryInterval(20000);
        				api.withInfiniteRetry();
        				api.execute();
        				// Set after execute, so saveReferral cannot overwrite the intent while
        				// this call is in flight.
        				trying.set(true);
        				invalidateTimer();
        				log.i("Sending Install Referral");
        			} catch (Exception e) {
        				log.w(e);
        			}
        		} catch (Throwable e) {
        			log.w(e.toString());
        		}
        	}
        }
    }
    
    /**
     * True only when the state is "done" and the saved intent still parses.
     */
    private boolean shouldInvalidateTimer() {
    	boolean should = false;
    	String installed = get(KEY_INSTALLED);
    	Intent intent = null;
    	try {
    		intent = getInstallRefererIntent();
		}catch (Exception e) {
			log.d(e.getMessage());
		}
		if(installed != null && installed.equals("done") && intent != null){
			should =true;
		}
		return should;
    }

    /**
     * Ignored while a call is in flight. Otherwise it replaces any earlier intent and resets the
     * state to "pending", so a later send delivers it again.
     */
    public void saveReferral(Intent intent) {
        if (!trying.get()) {
            Log.i(InstallationTracker.class.getSimpleName(), "saveReferral");
            save(KEY_INSTALLED, "pending");
            save(KEY_INTENT, intent.toURI());
        }
    }
    
    @Override
    public void apiFailed(Api api, List<GalnofenException> failures) {
        trying.set(false);
    }

    @Override
    public void apiSuccess(Api api) {
        log.i("Installation tracking sent. %s", api.getApiResponse().getParams().toString());
        // With "done" saved, any later timer run stops its timer instead of sending again.
        save(KEY_INSTALLED, "done");
        trying.set(false);
        invalidateTimer();
    }
    
    public void invalidateTimer() {
    	if (timer.get() != null) {
  			timer.get().cancel();
  			timer.set(null);
  		}
    }
    
    /**
     * Does nothing if a timer is already set. Otherwise the first run comes after 5000 ms and then
     * every 15000 ms, for example at 5 s, 20 s and 35 s.
     */
    public void schedule(final GalnofenServices services, final PluginManager pluginManager) {
        if (timer.get() == null) {
            Timer timer = new Timer("installReferral");
            this.timer.set(timer);

            final InstallationTracker self = this;

            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    synchronized (this) {
                        try {
                            self.send(services, pluginManager);
                        } catch (GalnofenException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }, 5000, period);
        }
    }
}
