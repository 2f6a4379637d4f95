// Stand-in for the bundled SDK's public API: the server's acknowledgment of a received virtual item bundle.
package galnofen.android.messaging;

public class VirtualItemBundleAcknowledgment {

    private final String messageId;

    public VirtualItemBundleAcknowledgment(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageId() {
        return messageId;
    }
}
