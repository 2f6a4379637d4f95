// Stand-in for the bundled SDK's public API: a message granting a virtual item bundle.
package galnofen.android.messaging;

import galnofen.android.virtualitem.VirtualItemBundle;

public class VirtualItemBundleMessage {

    private final VirtualItemBundle virtualItemBundle;
    private final String text;
    private final SourceAddress source;

    public VirtualItemBundleMessage(VirtualItemBundle virtualItemBundle, String text, SourceAddress source) {
        this.virtualItemBundle = virtualItemBundle;
        this.text = text;
        this.source = source;
    }

    public VirtualItemBundle getVirtualItemBundle() {
        return virtualItemBundle;
    }

    public String getText(String defaultText) {
        return text != null ? text : defaultText;
    }

    public SourceAddress getSource() {
        return source;
    }
}
