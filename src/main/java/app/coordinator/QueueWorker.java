/*
 * Worker loop that blocks on a shared queue, runs each CoordRunner it takes, then pauses through
 * TaskRunner.throttle before the next take.
 */
package app.coordinator;

import app.curve2.TaskRunner;

import java.util.concurrent.BlockingQueue;

final class QueueWorker implements Runnable {
	private BlockingQueue queue=null;

	// .................................................................

	QueueWorker (final BlockingQueue queue) {
		super();
		this.queue=queue;
	}

	@Override public final void run () {
		CoordRunner task=null;
		if(null==this.queue) {
			return;
		}
		while(true) {
			try {
				task=(CoordRunner)this.queue.take();
				if(null!=task) {
					task.run();
				}
				// .......................................................
				TaskRunner.throttle(1,1,25);
				// .......................................................
			} catch (Exception exc) {
				// Exceptions from a task or an interrupted take() are printed and the loop keeps
				// going.
				exc.printStackTrace();
			}
		}
	}
}
