// Stand-in for the Supersonic mediation SDK: client-side settings of the Supersonic network.
package com.supersonic.adapters.supersonicads;

public class SupersonicConfig {
    private static final SupersonicConfig INSTANCE = new SupersonicConfig();
    boolean clientSideCallbacks;
    String language;
    String privateKey;
    int maxVideoLength;

    public static SupersonicConfig getConfigObj() {
        return INSTANCE;
    }

    public void setClientSideCallbacks(boolean value) {
        clientSideCallbacks = value;
    }

    public void setLanguage(String value) {
        language = value;
    }

    public void setPrivateKey(String value) {
        privateKey = value;
    }

    public void setMaxVideoLength(int value) {
        maxVideoLength = value;
    }
}
