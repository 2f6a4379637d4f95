// Stand-in for the bundled SDK's core: member message addresses.
package galnofen.android.messaging.impl;

import galnofen.android.App;
import galnofen.android.membership.Member;
import galnofen.android.messaging.AddressType;
import galnofen.android.messaging.MemberSource;

public class MemberAddressFactory {

    public static class MemberSourceImpl implements MemberSource {

        private final Member member;
        private final String channelId;
        private final App app;

        public MemberSourceImpl(Member member, String channelId, App app) {
            this.member = member;
            this.channelId = channelId;
            this.app = app;
        }

        @Override
        public Member getMember() {
            return member;
        }

        @Override
        public AddressType getType() {
            return AddressType.Member;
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
}
