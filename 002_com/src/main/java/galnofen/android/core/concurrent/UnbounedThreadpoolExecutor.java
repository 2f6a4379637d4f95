/*
 * A thread pool with an unbounded queue whose rejected tasks are kept instead of thrown. They go
 * into one static list shared by all instances, and each later execute call submits them again
 * before the new command.
 */
package galnofen.android.core.concurrent;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class UnbounedThreadpoolExecutor extends ThreadPoolExecutor implements RejectedExecutionHandler {
	
	private static final AtomicReference<ArrayList<Runnable>> rejectedList = new AtomicReference<ArrayList<Runnable>>(new ArrayList<Runnable>());

	public UnbounedThreadpoolExecutor(int corePoolSize, int maxPoolSize, long threadKeepAlive, TimeUnit unit) {
		super(corePoolSize, maxPoolSize, threadKeepAlive, unit, new LinkedBlockingQueue<Runnable>());
		// With this handler registered, rejections add the task to the list and do not raise
		// RejectedExecutionException.
		this.setRejectedExecutionHandler(this);
		// One core thread is started up front, so the first task does not have to create it.
		this.prestartCoreThread();
	}

	@Override
	public void execute(Runnable command) {
		ArrayList<Runnable> list = rejectedList.get();
		// Each task rejected so far is resubmitted once; one rejected again goes back to the end.
		synchronized (list) {
			for(int n=list.size();n>0;n--){
				super.execute(list.remove(0));
			}
		}
		super.execute(command);
	};

	@Override
	public void rejectedExecution(Runnable command,
			ThreadPoolExecutor executor) {
		ArrayList<Runnable> list = rejectedList.get();
		// This lock is reentrant, so a rejection raised by the resubmit loop in execute, which
		// already holds it on the same thread, does not block.
		synchronized (list) {
			list.add(command);
		}
	}

}
