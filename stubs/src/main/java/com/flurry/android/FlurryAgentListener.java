// Stand-in for the Flurry analytics SDK: told when a session has started.
package com.flurry.android;

public interface FlurryAgentListener {
    void onSessionStarted();
}
