// Stand-in for the bundled SDK's core: an app event in the graph of events that report other events; resolves unless it reaches itself.
package galnofen.android.impl.plugins;

import java.util.ArrayList;
import java.util.List;

public class Artifact {

    private final String eventName;
    private final List<Artifact> dependencies = new ArrayList<Artifact>();
    private boolean resolving;

    public Artifact(String eventName) {
        this.eventName = eventName;
    }

    public void dependsOn(Artifact artifact) {
        dependencies.add(artifact);
    }

    /** False when the event reports itself, directly or through other events. */
    public boolean resolve() {
        if (resolving) {
            return false;
        }
        resolving = true;
        try {
            for (Artifact d : dependencies) {
                if (!d.resolve()) {
                    return false;
                }
            }
            return true;
        } finally {
            resolving = false;
        }
    }

    @Override
    public String toString() {
        return eventName;
    }
}
