// Stand-in for the bundled SDK's core: background tasks, one at a time per task class.
package galnofen.android.impl.task;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.TaskException;

public class TaskRunner {

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Set<Class<?>> running = Collections.synchronizedSet(new HashSet<Class<?>>());

    public void run(final Runnable task) throws TaskException {
        if (!running.add(task.getClass())) {
            throw ExceptionManager.newException(TaskException.class, "Already running: " + task.getClass().getName());
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    running.remove(task.getClass());
                }
            }
        });
    }
}
