// Stand-in for the bundled SDK's public API: an alert message from the server.
package galnofen.android.messaging;

public class AlertMessage {

    private final String text;

    public AlertMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
