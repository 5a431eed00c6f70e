/*
 * Drives one randomized stress run against a page allocated from a PodFile. Each step mirrors the
 * same edit onto a LockedList of DoubleVector tuples kept in the page and onto a plain ArrayList
 * reference, so verify can later compare the two tuple by tuple. run picks one edit per step from
 * cumulative probability thresholds and runs it either inline or on the shared executor. Every
 * task on this instance locks the same lockId monitor, so tasks run one at a time. pendingOps lets
 * run wait for queued work before setting done.
 */
package com.cynolia.data;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Use for repeated stress test.
 */
final class StressTest implements Runnable {
    //
    // Members.
    //
    private volatile boolean done = false;
    /**
     * Bounds handed to PodFile.random to pick how many steps one run performs.
     */
    private final int minSteps;
    private final int maxSteps;
    /**
     * Chance in [0,1] that a task runs on the calling thread instead of the executor; 0.3 runs
     * about three tasks in ten inline.
     */
    private final double inlineProbability;
    private final PodFile file;
    private final AtomicLong counter;
    private final ExecutorService executor;
    private final int tupleSize;
    private final int batchSize;
    private final int capacity;
    /**
     * Raised once when a task is queued and again while it executes, so it stays above zero until
     * every queued task has finished.
     */
    private final AtomicLong pendingOps;
    /**
     * A String built at run time for each instance, used as the monitor that serializes this
     * instance's tasks without blocking other StressTest instances.
     */
    private final String lockId = "" + PodFile.allocations.incrementAndGet(); // Unique, exclusive.
    
    private Pod page;
    private LockedList<DoubleVector> data;
    private ArrayList<DoubleVector> reference;

    public StressTest(
        final PodFile file,
        final ExecutorService executor,
        final int minSteps,
        final int maxSteps,
        final double inlineProbability,
        final AtomicLong counter)
    {
        this.file = file;
        this.executor = executor;
        this.minSteps = minSteps;
        this.maxSteps = maxSteps;
        this.inlineProbability = inlineProbability;
        this.counter = counter;

        // Tuple width and batch length are drawn once per instance, so every page this instance
        // allocates has the same size.
        this.tupleSize = PodFile.random(2, 20);
        this.batchSize = PodFile.random(100, 100_000);
        // Eight bytes per double: tupleSize 4 and batchSize 1000 give 32,000 bytes.
        this.capacity = 8 * this.tupleSize * this.batchSize;
        this.pendingOps = new AtomicLong(0);
    }

    public final boolean isDone() {
        return this.done;
    }
    
    public final boolean isEmpty() {
        return this.data == null || this.data.isEmpty();
    }

    /**
     * Two null lists count as equal. Otherwise sizes must match and each reference tuple must
     * equal, by DoubleVector.equals, the copy read back from the buffer. The first mismatch is
     * printed and ends the check.
     */
    public final boolean verify() {
        
        if (this.reference == null && this.data == null) {
            return true;
        } else if (this.reference == null || this.data == null) {
            System.out.println("*** Error: Bother list nullities: " + (this.reference == null) + " " + (this.data == null));
            return false;
        }

        // Verify data equality to check for successful persistence.
        if (this.reference.size() != this.data.size()) {
            System.out.println("*** Error: Bother lists sizes: " + this.reference.size() + ", " + this.data.size());
            return false;
        }
        for (int index = 0; index < reference.size(); ++index) {
            final DoubleVector left = reference.get(index);
            final DoubleVector right = this.data.read(index, null);

            if (!left.equals(right)) {
                System.out.println("*** Error: Bother tuple mismatch: " + index);
                System.out.println("    A: " + Arrays.toString(left.getValues()));
                System.out.println("    B: " + Arrays.toString(right.getValues()));
                return false;
            }
        }

        return true;
    }

    /**
     * Each component is an integer from PodFile.random(1, 1,000,000) scaled by a factor in [-0.5,
     * 0.5). For example, 200,000 times 0.25 gives 50,000, so values can have either sign.
     */
    private DoubleVector randomTuple() {

        final double maximum = 1_000_000;
        final DoubleVector tuple = new DoubleVector(tupleSize);
        final double[] data = tuple.getValues();
        for (int index = 0; index < data.length; ++index) {
            data[index] = PodFile.random(1, (int) maximum) * (Math.random() - 0.5d);
        }

        return tuple;
    }

    @Override
    public final void run() {
        
        // Cumulative thresholds.
        final double clearRate = .002d;
        final double gcRate = .0025d;
        final double releaseRate = .005d;
        final double appendRate = .29d;
        final double insertRate = .54d;
        final double modifyRate = .73d;
        final double removeRate = .995d;
        // Remaining space is do-nothing rate.
        
        try {
            // Random sleep to stagger in time.
            Thread.sleep(PodFile.random(5, 100));
            
            final int steps = PodFile.random(this.minSteps, this.maxSteps);
            // The pre-increment test makes the loop run steps - 1 times; steps = 5 gives four
            // iterations.
            for (int step = 0; ++step < steps; ) {
                final double test = Math.random();
                Runnable task = null;
                
                // A fresh instance has no lists or page, so its first step always takes this
                // branch and builds them. The later branches also need non-null state or a
                // non-empty list. With test = 0.4 and an empty list, the insert, modify and remove
                // branches all fail and the step just sleeps.
                if (test < clearRate || this.reference == null || this.page == null || this.data == null) {    // C 0.2%
                    task = () -> {
                        // Branch conditions are checked on the driver thread without this monitor,
                        // so state can change before a queued task runs. Each task therefore
                        // rechecks under the lock and ignores index and capacity exceptions.
                        synchronized (this.lockId) {
                            this.pendingOps.incrementAndGet();
                            try {
                                // Discard buffer and create new.
                                if (this.page != null) {
                                    this.page.perform(Access.READ);
                                }
                                // Mark reference subject for GC.
                                if (this.reference != null) {
                                    this.reference.clear();
                                    this.reference = null;
                                }
                                // Mark reference subject for GC.
                                if (this.data != null) {
                                    // flush discards the holder's buffer under the list's write
                                    // lock. Setting page to null here makes the later page-discard
                                    // branch run only when a page existed without a list.
                                    this.data.clear();
                                    this.data.flush();
                                    this.data = null;
                                    this.page = null;
                                }
                                // Mark page subject for GC.
                                if (this.page != null) {
                                    this.page.discard();
                                    this.page = null;
                                }
                                // Fill new data.
                                this.reference = new ArrayList<>(this.batchSize);
                                // The new page, list and reference are created together, so the
                                // next steps see all three non-null or, if allocation threw, skip
                                // to this branch again.
                                this.page = this.file.allocate(this.capacity);
                                this.data = new LockedList<>(this.page, DoubleVector.createSupplier(this.tupleSize));
                                this.page.getBuffer(PodStatus.READ); // Quickly claim lock.
                            } catch (Exception ioe) {
                                ioe.printStackTrace();
                            } finally {
                                this.pendingOps.decrementAndGet();
                            }
                        }
                    };
                } else if (test < gcRate) {                                                                 // G 0.05%
                    task = () -> {
                        System.gc();
                    };
                } else if (test < releaseRate && this.page != null) {                                       // R 0.25%
                    // Commits the page, then clears its buffer reference and cached buffer and
                    // resets position and dirty, so the next list access must obtain the buffer
                    // again. verify then checks that the data came through intact.
                    task = () -> {
                        synchronized (this.lockId) {
                            this.pendingOps.incrementAndGet();
                            try {
                                // Release buffer without closing to check movement.
                                if (this.page != null) {
                                    this.page.commit();
                                    if (this.page.bufferRef != null) {
                                        if (this.page.bufferRef.get() != null) {
                                            // Force the weak reference clear.
                                            this.page.commit();
                                            this.page.bufferRef.clear();
                                        }
                                        this.page.buffer = null;
                                    }
                                    this.page.position = 0L;
                                    this.page.dirty = false;
                                }
                            } catch (NullPointerException npe) {
                                
                            } catch (Exception ioe) {
                                ioe.printStackTrace();
                            } finally {
                                this.pendingOps.decrementAndGet();
                            }
                        }
                    };
                } else if (test < appendRate && this.reference != null && this.data != null
                && this.data.size() < this.data.capacity()) {                                               // A 28.5%
                    task = () -> {
                        synchronized (this.lockId) {
                            this.pendingOps.incrementAndGet();
                            try {
                                final DoubleVector tuple = randomTuple();
                                // AbstractList.add(E) calls add(size(), e), which reaches insert
                                // at index == count, the append path with no byte shifting.
                                this.data.add(tuple);
                                this.reference.add(tuple);
                            } catch (IndexOutOfBoundsException ioobe) {
                            } catch (IllegalStateException ise) {
                            } finally {
                                this.pendingOps.decrementAndGet();
                            }
                        }
                    };
                } else if (test < insertRate && this.reference != null && this.data != null
                && this.data.size() > 0) {                                                                  // I 25%
                    task = () -> {
                        synchronized (this.lockId) {
                            this.pendingOps.incrementAndGet();
                            try {
                                final DoubleVector tuple = randomTuple();
                                if (this.data.size() <= 0) {
                                    this.data.add(tuple);
                                    this.reference.add(tuple);
                                } else {
                                    // insert accepts an index equal to the current size, so this
                                    // range can also append at the end.
                                    final int index = PodFile.random(0, this.data.size());
                                    this.data.insert(index, tuple);
                                    this.reference.add(index, tuple);
                                }
                            } catch (IndexOutOfBoundsException ioobe) {
                            } catch (IllegalStateException ise) {
                            } finally {
                                this.pendingOps.decrementAndGet();
                            }
                        }
                    };
                } else if (test < modifyRate && this.reference != null && this.data != null
                && this.data.size() > 0) {                                                                  // M 19%
                    task = () -> {
                        synchronized (this.lockId) {
                            this.pendingOps.incrementAndGet();
                            try {
                                final DoubleVector tuple = randomTuple();
                                if (this.data.size() <= 0) {
                                    this.data.add(tuple);
                                    this.reference.add(tuple);
                                } else {
                                    // replace needs an index below the size, so the range stops at
                                    // size - 1.
                                    final int index = PodFile.random(0, this.data.size() - 1);
                                    this.data.replace(index, tuple);
                                    this.reference.set(index, tuple);
                                }
                            } catch (IndexOutOfBoundsException ioobe) {
                            } catch (IllegalStateException ise) {
                            } finally {
                                this.pendingOps.decrementAndGet();
                            }
                        }
                    };
                } else if (test < removeRate && this.reference != null && this.data != null
                && this.data.size() > 0) {                                                                  // D 26.5%
                    task = () -> {
                        synchronized (this.lockId) {
                            this.pendingOps.incrementAndGet();
                            try {
                                if (this.data.size() <= 0) {
                                    final DoubleVector tuple = randomTuple(); 
                                    this.data.add(tuple);
                                    this.reference.add(tuple);
                                } else {
                                    final int index = PodFile.random(0, this.data.size() - 1);
                                    // Passing an int makes ArrayList.remove remove by position,
                                    // matching removeAt on the buffered list.
                                    this.data.removeAt(index);
                                    this.reference.remove(index);
                                }
                            } catch (IndexOutOfBoundsException ioobe) {
                            } catch (IllegalStateException ise) {
                            } finally {
                                this.pendingOps.decrementAndGet();
                            }
                        }
                    };
                } else {    // 0.5% do-nothing.
                    
                    // The step that runs no task just pauses the driver for a short random time.
                    Thread.sleep(PodFile.random(10, 100));
                }
                
                if (task != null) {
                    final double debug = Math.random();
                    // Inline execution runs the task on this thread at once, so it holds the
                    // lockId monitor while the next step is chosen.
                    if (debug < this.inlineProbability) {
                        task.run(); // Directly execute next task.
                    } else {
                        
                        final Runnable queued = task;
                        // The count is raised before execute, so the wait loop below cannot see
                        // zero while the task is still queued.
                        this.pendingOps.incrementAndGet(); // Count while still queued.
                        executor.execute(() -> {
                            try {
                                queued.run();
                            } finally {
                                this.pendingOps.decrementAndGet();
                            }
                        });
                    }
                }
            }

            // Pending stress operations.
            while (this.pendingOps.get() > 0) {
                // Wait for the reference data to settle down.
                Thread.sleep(200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Set in finally, so isDone reports true even when the run ended by an exception or an
            // interrupted sleep.
            this.done = true;
        }
    }
}
