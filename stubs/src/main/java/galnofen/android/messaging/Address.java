// Stand-in for the bundled SDK's public API: an address on a message channel.
package galnofen.android.messaging;

import galnofen.android.App;

public interface Address {

    String getChannelId();

    App getApp();
}
