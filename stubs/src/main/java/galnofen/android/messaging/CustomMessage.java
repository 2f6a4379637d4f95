// Stand-in for the bundled SDK's public API: a free-form message.
package galnofen.android.messaging;

public class CustomMessage {

    private final Object body;

    public CustomMessage(Object body) {
        this.body = body;
    }

    public Object getBody() {
        return body;
    }
}
