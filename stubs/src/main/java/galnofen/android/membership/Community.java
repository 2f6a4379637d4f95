// Stand-in for the bundled SDK's public API: a community (group) of members.
package galnofen.android.membership;

import galnofen.android.Record;

public class Community implements Record {

    private final String communityId;

    public Community(String communityId) {
        this.communityId = communityId;
    }

    public String getCommunityId() {
        return communityId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Community && ((Community) o).communityId.equals(communityId);
    }

    @Override
    public int hashCode() {
        return communityId.hashCode();
    }
}
