// Stand-in for the bundled SDK's public API: error handed to a command callback's failure.
package galnofen.android;

public class CommandError {

    private final String message;

    public CommandError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
