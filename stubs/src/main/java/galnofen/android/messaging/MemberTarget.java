// Stand-in for the bundled SDK's public API: a message target that is a member on a channel.
package galnofen.android.messaging;

import galnofen.android.App;
import galnofen.android.membership.Member;

public class MemberTarget implements Address {

    private final Member member;
    private final String channelId;
    private final App app;

    public MemberTarget(Member member, String channelId, App app) {
        this.member = member;
        this.channelId = channelId;
        this.app = app;
    }

    public Member getMember() {
        return member;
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
