// Stand-in for the bundled SDK's core: (owner, name) key of an app state value.
package galnofen.android.appstate.impl;

public class Key {

    public final String owner;
    public final String name;

    public Key(String owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Key && ((Key) o).owner.equals(owner) && ((Key) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return owner.hashCode() * 31 + name.hashCode();
    }
}
