// Stand-in for the bundled SDK's core: plugin loading/initialisation error.
package galnofen.android.impl;

import galnofen.android.GalnofenException;

public class PluginException extends GalnofenException {

    public PluginException(String message) {
        super(message);
    }
}
