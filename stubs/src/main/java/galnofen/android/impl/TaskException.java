// Stand-in for the bundled SDK's core: task runner refused a task.
package galnofen.android.impl;

import galnofen.android.GalnofenException;

public class TaskException extends GalnofenException {

    public TaskException(String message) {
        super(message);
    }
}
