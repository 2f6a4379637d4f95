// Stand-in for the bundled SDK's public API: a member (player identity).
package galnofen.android.membership;

import galnofen.android.Record;

public class Member implements Record {

    private final String memberId;

    public Member(String memberId) {
        this.memberId = memberId;
    }

    public String getMemberId() {
        return memberId;
    }

    public FindMemberCommunitiesCommand findCommunities() {
        return new FindMemberCommunitiesCommand(this, 1);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Member && ((Member) o).memberId.equals(memberId);
    }

    @Override
    public int hashCode() {
        return memberId.hashCode();
    }
}
