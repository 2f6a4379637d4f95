/*
 * Fans one message check out to every registered messages plugin and merges their answers into a
 * single result for one listener. start copies the plugin list and asks each plugin to check the
 * requested message types, with this object as the plugin's listener. Each plugin reply, or each
 * error a plugin throws, raises a shared counter. Once the counter reaches the plugin count,
 * callback posts one outcome to the services' callback handler: the merged messages if any plugin
 * succeeded, otherwise a failure naming the plugins.
 */
package galnofen.android.core.messages;

import android.os.Handler;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import galnofen.android.core.Galnofen;
import galnofen.android.core.GalnofenContext;
import galnofen.android.core.GalnofenServices;
import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.plugin.Listeners.MessagesListener;
import galnofen.android.core.plugin.interfaces.MessagesPlugin;
import galnofen.android.util.Logger;

public class MessageRequest implements MessagesListener {

    private static Logger log = new Logger(MessageRequest.class);
    /**
     * Counts successes and failures alike and is compared against plugins.size() to tell when
     * every plugin has answered.
     */
    private AtomicInteger noOfCallback = new AtomicInteger(0);
    private final GalnofenContext context;
    /**
     * Collects messages from every successful plugin, in the order their replies arrive.
     */
    private List<Message> messages = new LinkedList<Message>();
    /**
     * One success is enough: once set, the final outcome is success even if other plugins failed.
     */
    private boolean success;
    private MessagesListener listener;
    private MessageType[] messageTypes;
    private List<MessagesPlugin> plugins;
    private final GalnofenServices services;

    public MessageRequest(final GalnofenServices services, final GalnofenContext context, MessagesListener listener, MessageType... messageTypes) {
        this.listener = listener;
        this.messageTypes = messageTypes;
        this.context = context;
        this.services = services;
    }

    /**
     * Runs after each reply but delivers only when the count has reached the plugin count; with 3
     * plugins, the first two calls do nothing and the third posts the result. Needs start to have
     * set plugins first.
     */
    public void callback() {
        if (noOfCallback.get() >= plugins.size()) {
            Handler handler = services.getCallbackHandler();
            if (success) {
                final List<Message> messages = this.messages;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onMessagesReceived(messages);
                        } catch (Exception e) {
                            // Listener exceptions are logged here so they do not escape into the
                            // handler's thread.
                            log.e(e);
                        }
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onMessagesFailed(new GalnofenException("All messages plugin failed " + plugins.toString()));
                        } catch (Exception e) {
                            log.e(e);
                        }
                    }
                });
            }
        }
    }

    public LinkedList<MessagesPlugin> getPlugins() throws GalnofenException {
        return Galnofen.INSTANCE.getPluginManager().getPlugins(MessagesPlugin.class);
    }

    @Override
    public void onMessagesFailed(GalnofenException exception) {
        noOfCallback.incrementAndGet();

        callback();

    }

    @Override
    public void onMessagesReceived(List<Message> messages) {
        success = true;
        noOfCallback.incrementAndGet();
        this.messages.addAll(messages);
        callback();
    }

    public void start() throws GalnofenException {
        // A fresh copy, so the size that callback compares against stays fixed for this request.
        plugins = new LinkedList<MessagesPlugin>();
        plugins.addAll(getPlugins());
        if (plugins.size() > 0) {
            for (MessagesPlugin plugin : plugins) {
                try {
                    plugin.checkMessages(this, messageTypes);
                } catch (Throwable e) {
                    // A plugin that throws is counted as a failure, so the total can still reach
                    // the plugin count.
                    onMessagesFailed(new GalnofenException(e));
                    log.d(new GalnofenException(e));
                }
            }
        } else {
            // With no plugins, this single failure makes the count 1, which is at least 0, so the
            // failure is posted at once.
            this.onMessagesFailed(new GalnofenException("No Plugin Avaiable"));
        }

    }
}
