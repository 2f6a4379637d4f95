// Stand-in for the bundled SDK's core: community <-> {"id"}.
package galnofen.android.membership.impl;

import galnofen.android.impl.serializer.Serializer;
import galnofen.android.impl.serializer.SerializerManager;
import galnofen.android.membership.Community;

import org.json.JSONObject;

public class CommunitySerializer implements Serializer<Community> {

    @Override
    public Class<Community> getHandlingClass() {
        return Community.class;
    }

    @Override
    public Object serialize(Community community, SerializerManager manager) throws Exception {
        return new JSONObject().put("id", community.getCommunityId());
    }

    @Override
    public Community deserialize(JSONObject json, SerializerManager manager) throws Exception {
        return new Community(json.getString("id"));
    }
}
