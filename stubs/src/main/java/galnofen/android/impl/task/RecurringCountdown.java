// Stand-in for the bundled SDK's core: a task re-run every given number of seconds.
package galnofen.android.impl.task;

public abstract class RecurringCountdown implements Runnable {

    private final int seconds;

    public RecurringCountdown(int seconds) {
        this.seconds = seconds;
    }

    public int getSeconds() {
        return seconds;
    }
}
