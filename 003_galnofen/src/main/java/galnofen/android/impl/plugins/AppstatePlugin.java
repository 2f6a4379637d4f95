/*
 * Keeps per-owner name/value application state in an in-memory cache in front of a SQLite store,
 * and holds edits as dirty entries until saveChanges writes them. Reads go through getStateVH,
 * which fills the cache from the database on a miss. setState and removeState check the configured
 * limits, then put a new dirty holder in the cache; a null value means removal. saveChanges copies
 * an owner's dirty holders under the write lock, writes them with one openHelper.save call under a
 * separate save lock, and clears their dirty flags on success. init wires the helper and backup
 * manager into the set and get API handlers, and the limits are reread from envars on every load
 * or update.
 */
package galnofen.android.impl.plugins;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.appstate.AppStateConstraintException;
import galnofen.android.appstate.AppStateException;
import galnofen.android.appstate.AppStateRestoreFailedException;
import galnofen.android.appstate.AppStateSaveFailedException;
import galnofen.android.appstate.AppStateTimeoutException;
import galnofen.android.appstate.BackupAppStateCallback;
import galnofen.android.appstate.RestoreAppStateCallback;
import galnofen.android.appstate.impl.AppStateBackup;
import galnofen.android.appstate.impl.AppStateBackupManager;
import galnofen.android.appstate.impl.AppStateSQLiteOpenHelper;
import galnofen.android.appstate.impl.GetAppStateApiHandler;
import galnofen.android.appstate.impl.Key;
import galnofen.android.appstate.impl.SetAppStateApiHandler;
import galnofen.android.appstate.impl.ValueHolder;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.api.ApiHandlerRegistry;
import galnofen.android.impl.optout.ChildSafe;
import galnofen.android.impl.plugin.BaseSystemPlugin;
import galnofen.android.impl.plugin.anotations.Plugin;
import galnofen.android.impl.plugin.callbacks.EnvarsLifecycleCallback;
import galnofen.android.impl.plugin.interfaces.SystemPlugin;
import galnofen.android.impl.util.JsonHelper;
import galnofen.android.impl.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

@ChildSafe
@Plugin (preload=true, version = "5.7.2")
public class AppstatePlugin
    extends BaseSystemPlugin
    implements galnofen.android.impl.plugin.interfaces.Plugin, EnvarsLifecycleCallback, SystemPlugin {


    // Envars keys: the limits sit in a "limits" object as rowCount, nameSize and valueSize, the
    // same shape getDefaultEnvars builds.
    private static final String KEY_LIMITS = "limits";
    private static final String KEY_ROW_COUNT = "rowCount";
    private static final String KEY_NAME_SIZE = "nameSize";
    private static final String KEY_VALUE_SIZE = "valueSize";
    // Defaults serve twice: getDefaultEnvars publishes them, and updateSettings passes them as the
    // fallback to asInt.
    private static final int defaultRowCount = 1000;
    private static final int defaultNameSize = 50;
    private static final int defaultValueSize = 250;

    // Static, so every instance shares them; they are zero until updateSettings first runs, and
    // updateSettings overwrites them on each envars load or update.
    private static int rowCountLimit;
    private static int nameSizeLimit;
    private static int valueSizeLimit;

    private AppStateBackupManager backupManager;
    private AppStateSQLiteOpenHelper openHelper;

    // Lookups take rlock and cache writes take wlock. slock only serializes database writes in
    // saveChanges.
    private ReentrantReadWriteLock rwlock = new ReentrantReadWriteLock();
    private ReentrantReadWriteLock.ReadLock rlock = rwlock.readLock();
    
    private ReentrantReadWriteLock.WriteLock wlock = rwlock.writeLock();
    private ReentrantLock slock = new ReentrantLock();
    
    // Keyed by owner and name and also handed to GetAppStateApiHandler. A holder with dirty set is
    // an unsaved change, and a holder with a null value is a pending removal.
    private ConcurrentHashMap<Key, ValueHolder> cache = new ConcurrentHashMap<Key, ValueHolder>();

    private AtomicBoolean isRestoring = new AtomicBoolean(false);
    
    // Timeout for every tryLock in this class; when it expires, the caller gets
    // AppStateTimeoutException.
    private static final long lockTimeoutSeconds = 3;
    
    private static final Logger log = new Logger(AppstatePlugin.class);

    @Override
    public void init() {
        try
        {
            // openHelper and backupManager are built first because both API handlers take them.
            // Any exception here is only logged, so init itself never throws.
            openHelper = new AppStateSQLiteOpenHelper(this.getGalnofenServices().getStore());
            backupManager = new AppStateBackupManager(this.getGalnofenServices().getApiManager(), this.getCallbackCenter(),
                this.openHelper);
            // register api handler
            ApiHandlerRegistry reg = this.getGalnofenServices().getApiHandlerRegistry();
            reg.registerApiHandler(new SetAppStateApiHandler(this.getCallbackCenter(), backupManager, openHelper,
                getGalnofenServices().getStore().getEncryptor()));
            reg.registerApiHandler(new GetAppStateApiHandler(this.getCallbackCenter(),
                this.getGalnofenServices().getHandler(), backupManager, openHelper, this.getGalnofenServices().getApiManager(),
                cache, getGalnofenServices().getStore().getEncryptor()));

            // Limits are read after the handlers are registered; onEnvarsLoad and onEnvarsUpdate
            // call this again later.
            updateSettings();
        } catch (Exception e) {
            log.d(e);
        }
    }

    @Override
    public JSONObject getDefaultEnvars() throws JSONException {
        // With the defaults this yields
        // {"limits":{"rowCount":1000,"nameSize":50,"valueSize":250}}.
        JSONObject defaultEnvars = new JSONObject();
        JSONObject limits = new JSONObject();
        limits.put(KEY_ROW_COUNT, defaultRowCount);
        limits.put(KEY_NAME_SIZE, defaultNameSize);
        limits.put(KEY_VALUE_SIZE, defaultValueSize);
        defaultEnvars.put(KEY_LIMITS, limits);
        return defaultEnvars;
    }

    public void removeState(final String owner, final String name) throws AppStateException {
        this.removeState(new Key(owner, name));
    }
    
    // Removal is a set to null: the cache gets a dirty holder with a null value, which getNames
    // and containsName treat as absent and saveChanges passes on to the database.
    private void removeState(final Key key) throws AppStateException {
        this.setState(key, null);
    }

    public void setState(String owner, String name, String value) throws AppStateException {
        this.setState(new Key(owner, name), value);
    }
    
    private void setState(final Key key, final String value) throws AppStateException {
        try {
        // The value length is checked first; a null value always passes this check.
        if (value != null && value.length() > valueSizeLimit)
        {
            throw ExceptionManager.newException(AppStateConstraintException.class);
        }

        // Counts the names the owner has now, as getNames merges them from the database and the
        // cache.
        int count = 0;
        Iterator<String> iterator = this.getNames(key.owner);
        while (iterator.hasNext())
        {
            count++;
            iterator.next();
        }
        // Name length and row count limits apply only to new names. Example: with rowCount 1000
        // and 1000 stored names, overwriting an existing name succeeds but adding a new one
        // throws.
        if (this.containsName(key.owner, key.name) == false)
        {
            // no change if value is NULL
            if (value == null)
            {
                // Removing a name that does not exist is a no-op and leaves no dirty entry.
                return;
            }
            // can add, lets check limits
            if (key.name.length() > nameSizeLimit)
            {
                throw ExceptionManager.newException(AppStateConstraintException.class);
            }
            if (value != null && count >= rowCountLimit)
            {
                throw ExceptionManager.newException(AppStateConstraintException.class);
            }
        }
        // acquire writelock
        if (wlock.tryLock(lockTimeoutSeconds, TimeUnit.SECONDS) == false) {
            throw ExceptionManager.newException(AppStateTimeoutException.class);
        } else {
            log.d("set wlock locked");
            try {
                ValueHolder cachedValue = new ValueHolder(value, getGalnofenServices().getStore().getEncryptor(), false);
                // Marked dirty so saveChanges picks it up. It replaces any holder for the key,
                // including one loaded from the database.
                cachedValue.dirty = true;
                cache.put(key, cachedValue);
            } finally {
                wlock.unlock();
                log.d("set wlock unlocked");
            }
        }
        } catch (InterruptedException e) {
            log.d("set wlock unable to lock for writing");
            throw ExceptionManager.newException(AppStateTimeoutException.class);
        }
    }

    public String getState(String owner, String name) throws AppStateException {
        return this.getState(new Key(owner, name));
    }
    
    // Returns null both for an unknown name and for a name with a pending removal.
    public String getState(Key key) throws AppStateTimeoutException {
        ValueHolder vh = this.getStateVH(key);
        return vh != null ? vh.getValue() : null;
    }
    
    // Returns the cached holder, loading it from the database on a miss. The holder's value may be
    // null for a pending removal. If rlock is not taken within 3 seconds, AppStateTimeoutException
    // is thrown.
    private ValueHolder getStateVH(final Key key) throws AppStateTimeoutException {
        try {
            ValueHolder result = null;
            if (this.rlock.tryLock(lockTimeoutSeconds, TimeUnit.SECONDS)){
                log.d("getStateVH rlock locked");
                try {
                    // Fast path: a cache hit is served under the read lock alone.
                    result = cache.get(key);
                    if (result == null) {
                        // unlock read first
                        this.rlock.unlock();
                        log.d("getStateVH rlock unlocked");
                        if (wlock.tryLock(lockTimeoutSeconds, TimeUnit.SECONDS)) {
                            log.d("getStateVH wlock locked");
                            try {
                                // Checked again because another thread may have loaded the key
                                // between releasing rlock and taking wlock.
                                result = cache.get(key);
                                if (result == null) {
                                    String tempValue = openHelper.getAppStateByKey(key);
                                    // A database miss is not cached, so every later lookup of an
                                    // absent key queries the database again.
                                    if (tempValue != null) {
                                        result = new ValueHolder(tempValue, getGalnofenServices().getStore().getEncryptor(), true);
                                        cache.put(key, result);
                                    }
                                }
                            } finally {
                                // Taking rlock while still holding wlock is a permitted downgrade;
                                // it keeps the outer finally's unlock balanced.
                                this.rlock.lock();
                                log.d("getStateVH rlock locked");
                                wlock.unlock();
                                log.d("getStateVH wlock unlocked");
                            }
                        } else {
                            throw ExceptionManager.newException(AppStateTimeoutException.class);
                        }
                    }
                } finally {
                    // rlock is not held again when wlock was not taken.
                    if (rwlock.getReadHoldCount() > 0) {
                        this.rlock.unlock();
                        log.d("getStateVH rlock unlocked");
                    }
                }
            } else {
                throw ExceptionManager.newException(AppStateTimeoutException.class);
            }
            return result;
        } catch (InterruptedException e) {
            log.d("getStateVH rlock unable to lock for reading");
            throw ExceptionManager.newException(AppStateTimeoutException.class);
        }
    }

    public Iterator<String> getNames(String owner) throws AppStateException {
        owner = this.getOwner(owner);
        // Starts from the database names, and cache entries take precedence: a non-null value adds
        // the name, a null value removes it. Example: database {a,b} with cached b to null and c
        // to "x" gives {a,c}.
        HashSet<String> dbNames = this.openHelper.getAppStateNames(owner);
        // TODO enumeration of the map should happen under cache's locks
        for (Map.Entry<Key, ValueHolder> entry : cache.entrySet()) {
            if (entry.getKey().owner.equals(owner)) {
                // owner matches
                // since this is the value we have, we override dbset
                if (entry.getValue().getValue() != null) {
                    dbNames.add(entry.getKey().name);
                } else {
                    dbNames.remove(entry.getKey().name);
                }
            }
        }
        // The iterator walks a freshly built set, so it does not follow later cache changes.
        return dbNames.iterator();
    }

    public boolean containsName(String owner, String name) throws AppStateException {
        // Goes through getStateVH, so a check also caches a database hit; a pending removal yields
        // false.
        ValueHolder vh = this.getStateVH(new Key(owner, name));
        return vh != null && vh.getValue() != null;
    }

    public void saveChanges(String owner) throws AppStateException {
        owner = this.getOwner(owner);
        // Works in three phases: snapshot the dirty holders, write them to the database, then
        // clear their dirty flags.
        HashMap<Key, ValueHolder> editBuffer = new HashMap<Key, ValueHolder>();
        // first get all the unsaved data into a buffer
        try {
            if (wlock.tryLock(lockTimeoutSeconds, TimeUnit.SECONDS)) {
                log.d("save wlock locked");
                try {
                    for (Map.Entry<Key, ValueHolder> entry : cache.entrySet()) {
                        Key key = entry.getKey();
                        ValueHolder value = entry.getValue();
                        // Only the owner's dirty holders are buffered; the buffer references the
                        // same holder objects that sit in the cache.
                        if (owner.equals(key.owner) && value.dirty) {
                            editBuffer.put(key, entry.getValue());
                        }
                    }
                } finally {
                    wlock.unlock();
                    log.d("save wlock unlocked");
                }
            } else {
                throw ExceptionManager.newException(AppStateTimeoutException.class);
            }
        } catch (InterruptedException e) {
            log.d("save wlock unable to lock for writing");
            throw ExceptionManager.newException(AppStateTimeoutException.class);
        }
        try {
            // then apply to db
            boolean txSuccessful = false;
            // If slock is not obtained within the timeout, txSuccessful stays false and the caller
            // gets AppStateSaveFailedException rather than a timeout.
            if (slock.tryLock(lockTimeoutSeconds, TimeUnit.SECONDS)) {
                log.d("save slock locked");
                try {
                    // An empty buffer returns without error and never touches the database; the
                    // finally block still releases slock.
                    if (editBuffer.size() <= 0) {
                        // nothing to save
                        return;
                    }
                    txSuccessful = this.openHelper.save(owner, editBuffer);
                } finally {
                    slock.unlock();
                    log.d("save slock unlocked");
                }
            }
            // then if successful, clear all dirty flag in cache
            if (txSuccessful) {
                // Unlike the other acquisitions, this one waits without a timeout.
                wlock.lock();
                log.d("save wlock locked");
                try {
                    for (Map.Entry<Key, ValueHolder> entry : editBuffer.entrySet()) {
                        // Flags are cleared on the buffered objects. A holder that setState put in
                        // the cache after the snapshot is a different object, so it stays dirty.
                        entry.getValue().dirty = false;
                    }
                    editBuffer.clear();
                } finally {
                    wlock.unlock();
                    log.d("save wlock unlocked");
                }
            } else {
                // On failure the dirty flags stay set, so the same changes are sent again on the
                // next save.
                throw ExceptionManager.newException(AppStateSaveFailedException.class);
            }
        } catch (InterruptedException e) {
            log.d("save slock unable to lock for writing");
            throw ExceptionManager.newException(AppStateTimeoutException.class);
        }
    }

    public void backup(String owner, BackupAppStateCallback appStateBackupCallback, CallbackContext callbackContext,
        boolean alsoInvokeCallbackCenter) {
        // Only bundles the arguments into an AppStateBackup and hands it to the backup manager.
        this.backupManager.backup(new AppStateBackup(owner, appStateBackupCallback, callbackContext,
            alsoInvokeCallbackCenter));
    }

    public void restore(String owner, RestoreAppStateCallback appStateCallback, CallbackContext callbackContext,
        boolean alsoInvokeCallbackCenter) throws AppStateException {
        // The callback is resolved before the try block so that both catch blocks can report
        // through it.
        RestoreAppStateCallback cb = (RestoreAppStateCallback)this.getCallbackCenter()
            .getCallbackOnDefaultAndSystemChannel(RestoreAppStateCallback.class, appStateCallback,
                alsoInvokeCallbackCenter);
        try {
            owner = this.getOwner(owner);
            JSONObject json = new JSONObject();
            // The owner is sent only when it is not blank.
            if (owner != null && owner.trim().length() > 0) {
                json.put("owner", owner);
            }
            // Sends the checksum of the state currently stored for this owner along with the
            // request.
            json.put("appChecksum", this.openHelper.getCurrentAppstateChecksum(owner));

            JSONObject cargo = new JSONObject();
            // The cargo carries the callback context and the key of the stored callback, so the
            // response can be routed back to cb.
            CallbackContext.bindToCargo(cargo, callbackContext);
            this.getCallbackCenter().storeCallback(cb).bindKeyToCargo(cargo);
            json.put("cargo", cargo);

            // The restored state is delivered through the stored callback, not returned from this
            // method.
            this.getGalnofenServices().getApiManager().execute("getAppState", json);
        } catch (GalnofenException e) {
            log.d(e);
            // Failures are not thrown; cb receives a null state and an
            // AppStateRestoreFailedException that wraps the cause.
            cb.onRestoreAppState(owner, null, callbackContext,
                ExceptionManager.newException(AppStateRestoreFailedException.class, e));
        } catch (Exception e) {
            log.d(e);
            cb.onRestoreAppState(owner, null, callbackContext,
                ExceptionManager.newException(AppStateRestoreFailedException.class, e));
        }
    }
    
    private void undo(String owner) throws AppStateException {
        try {
            if (wlock.tryLock(lockTimeoutSeconds, TimeUnit.SECONDS)) {
                owner = this.getOwner(owner);
                for (Map.Entry<Key, ValueHolder> entry : cache.entrySet()) {
                    if (entry.getKey().owner.equals(owner) && entry.getValue().dirty) {
                        cache.remove(entry.getKey());
                    }
                }
            } else {
                throw ExceptionManager.newException(AppStateTimeoutException.class);
            }
        } catch (InterruptedException e) {
            log.d("clearChanges unable to lock for writing");
            throw ExceptionManager.newException(AppStateTimeoutException.class);
        } finally {
            if (wlock.isHeldByCurrentThread()) {
                wlock.unlock();
                log.d("clearChanges wlock unlocked");
            }
        }
    }

    private void undoAll() throws AppStateTimeoutException {
        try {
            if (wlock.tryLock(lockTimeoutSeconds, TimeUnit.SECONDS)) {
                for (Map.Entry<Key, ValueHolder> entry : cache.entrySet()) {
                    if (entry.getValue().dirty) {
                        cache.remove(entry.getKey());
                    }
                }
            } else {
                throw ExceptionManager.newException(AppStateTimeoutException.class);
            }
        } catch (InterruptedException e) {
            log.d("clearChanges unable to lock for writing");
            throw ExceptionManager.newException(AppStateTimeoutException.class);
        } finally {
            if (wlock.isHeldByCurrentThread()) {
                wlock.unlock();
                log.d("clearChanges wlock unlocked");
            }
        }        
    }

    private String getOwner(String owner) throws AppStateException {
        // Trims surrounding whitespace, so " game " and "game" name the same owner.
        owner = owner.trim();
        return owner;
    }

    private void updateSettings() {
        // Each limit is read from the limits object and falls back to its default when the entry
        // is absent.
        rowCountLimit = JsonHelper.traverse(this.getEnvars(), KEY_LIMITS, KEY_ROW_COUNT).asInt(defaultRowCount);
        nameSizeLimit = JsonHelper.traverse(this.getEnvars(), KEY_LIMITS, KEY_NAME_SIZE).asInt(defaultNameSize);
        valueSizeLimit = JsonHelper.traverse(this.getEnvars(), KEY_LIMITS, KEY_VALUE_SIZE).asInt(defaultValueSize);
    }

    @Override
    public void onEnvarsUpdate() {
        // Both envars callbacks reread the limits, so changed values apply to the next setState.
        updateSettings();
    }

    @Override
    public void onEnvarsLoad() {
        updateSettings();
    }

    
}
