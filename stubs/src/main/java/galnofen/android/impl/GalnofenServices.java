// Stand-in for the bundled SDK's core: the service locator handed to plugins.
package galnofen.android.impl;

import android.os.Handler;

import galnofen.android.impl.api.ApiHandlerRegistry;
import galnofen.android.impl.api.ApiManager;
import galnofen.android.impl.method.MethodHandlerRegistry;
import galnofen.android.impl.optout.OptOut;
import galnofen.android.impl.serializer.SerializerManager;
import galnofen.android.impl.services.CheckList;
import galnofen.android.impl.task.TaskRunner;
import galnofen.android.impl.vars.ModvarsManager;

public interface GalnofenServices {

    GalnofenContext getGalnofenContext();

    ActivityLifecycleHandler getActivityLifecycleHandler();

    NetworkStatusHandler getNetworkStatusHandler();

    MethodHandlerRegistry getMethodHandlerRegistry();

    ApiHandlerRegistry getApiHandlerRegistry();

    ApiManager getApiManager();

    Store getStore();

    Handler getHandler();

    SerializerManager getSerializerManager();

    ModvarsManager getModvarsManager();

    OptOut getOptOut();

    AppTracker getAppTracker();

    CheckList getCheckList();

    TaskRunner getTaskrunner();

    DownloadManager getDownloadManager();
}
