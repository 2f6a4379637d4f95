// Stand-in for the bundled SDK's public API: a message source that is a member.
package galnofen.android.messaging;

import galnofen.android.membership.Member;

public interface MemberSource extends SourceAddress, Address {

    Member getMember();
}
