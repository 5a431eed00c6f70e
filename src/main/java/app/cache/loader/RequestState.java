/*
 * Holds a request's ID, result, counters and start and end times, keeping all but the ID in atomic
 * holders that threads may update without locking.
 */
package app.cache.loader;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

final class RequestState {

    /** Request ID */
    String ID = null;

    final AtomicReference result = new AtomicReference<>(null);

    final AtomicInteger attempts = new AtomicInteger(0);

    final AtomicInteger failures = new AtomicInteger(0);

    /**
     * Both times start at zero until something stores them.
     */
    final AtomicLong startTime = new AtomicLong(0L);

    final AtomicLong endTime = new AtomicLong(0L);

    /**
     * Private constructor - prevents construction from outside the class.
     */
    RequestState() {
    }
}
