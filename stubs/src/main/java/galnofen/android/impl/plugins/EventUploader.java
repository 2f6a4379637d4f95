// Stand-in for the bundled SDK's core: uploads one closed app-event session ("logEvents"); once the server has it, it is deleted.
package galnofen.android.impl.plugins;

import java.util.Map;

import galnofen.android.impl.GalnofenServices;
import galnofen.android.impl.method.MethodHandler;
import galnofen.android.impl.util.Logger;

public class EventUploader {

    private static final Logger LOGGER = new Logger(EventUploader.class);
    private final GalnofenServices services;
    private final EventSession session;

    public EventUploader(GalnofenServices services, EventSession session) {
        this.services = services;
        this.session = session;
    }

    /** uploadPass: the plugin's upload pass that found the session; a session not uploaded waits for a later pass. */
    public void upload(Runnable uploadPass) {
        try {
            services.getApiManager().execute("logEvents", session.toJSON(), new MethodHandler() {
                @Override
                public void onPrepareHeaders(Map<String, Object> headers) {
                }

                @Override
                public void onReceiveResponse(Map<String, Object> headers) {
                    session.remove();
                }
            });
        } catch (Exception e) {
            LOGGER.d("Session %s not uploaded: %s", session.getSessionId(), e);
        }
    }
}
