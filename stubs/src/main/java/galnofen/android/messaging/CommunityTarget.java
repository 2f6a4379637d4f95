// Stand-in for the bundled SDK's public API: a message target that is a community on a channel.
package galnofen.android.messaging;

import galnofen.android.App;
import galnofen.android.membership.Community;

public class CommunityTarget implements Address {

    private final Community community;
    private final String channelId;
    private final App app;

    public CommunityTarget(Community community, String channelId, App app) {
        this.community = community;
        this.channelId = channelId;
        this.app = app;
    }

    public Community getCommunity() {
        return community;
    }

    @Override
    public String getChannelId() {
        return channelId;
    }

    @Override
    public App getApp() {
        return app;
    }
}
