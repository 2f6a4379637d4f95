// Stand-in for the bundled SDK's core: thrown by ApiManager.execute.
package galnofen.android.impl;

import galnofen.android.GalnofenException;

public class ApiException extends GalnofenException {

    public ApiException(String message) {
        super(message);
    }
}
