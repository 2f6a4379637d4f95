// Stand-in for the bundled SDK's public API: paging status of a record command (subclassed by paging commands).
package galnofen.android;

import galnofen.android.impl.method.MethodHandler;

public class CommandStatus {

    private final boolean nextRecords;

    public CommandStatus(boolean hasNextRecords) {
        this.nextRecords = hasNextRecords;
    }

    public boolean hasNextRecords() {
        return nextRecords;
    }

    public void loadMoreRecords(Callback callback, MethodHandler methodHandler) {
    }
}
