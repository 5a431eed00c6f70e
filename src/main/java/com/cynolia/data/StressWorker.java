/*
 * Runs a randomized stress loop against a shared PodFile. On each pass it may allocate a pod, fill
 * it with a byte pattern and verify it, then give it a random countdown, age every pending
 * countdown, release the pods that expire, and resize one live pod. The pods and retired sets and
 * the counter come from the caller and may be shared with other workers. The static stalled flag
 * makes every worker pause while any worker is checking the file or resizing a pod.
 */
package com.cynolia.data;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

final class StressWorker implements Runnable {
	
	/**
	 * Static, so when one worker sets it, every StressWorker in the JVM sleeps in 100 ms steps at
	 * its next check.
	 */
	private static AtomicBoolean stalled = new AtomicBoolean(false);

	/**
	 * Volatile, so a thread polling isDone sees the write made on the worker thread.
	 */
	private volatile boolean done = false;
	private PodFile podFile;
	private int remaining;
	private Set<Pod> pods;
	private Set<Pod> retired;
	/**
	 * Holds pods whose position field is reused as a release countdown.
	 */
	private List<Extent> pending;
	private AtomicLong counter;
	
	public StressWorker(PodFile podFile, int scans, Set<Pod> pods, Set<Pod> retired, AtomicLong counter) {
		
		this.podFile = podFile;
		this.remaining = scans;
		this.pods = pods;
		this.retired = retired;
		this.pending = new ArrayList<>();
		this.counter = counter;
		
	}
	
	@Override
	public final void run() {
		
		try {
			
			// The loop keeps running after the scans run out, until every pending pod has counted
			// down.
			while (remaining > 0 || ! pending.isEmpty()) {
	
				// Occasionally sleep briefly, otherwise yield
				
				if (Math.random() < 0.05) {
					Thread.sleep(PodFile.random(1,20));
				} else {
					Thread.yield();
				}
				
				if (stalled.get()) {
					Thread.sleep(100);
					continue;
				}
				
				// Allocate a new pod while scans remain
				
				remaining--;
				// remaining is decremented before this test, so 3 scans allocate when it drops to
				// 2, 1 and 0; later passes drive it negative and only age pending pods.
				if (remaining >= 0) {
				
					int size = PodFile.random(50,1000000);
					Pod pod = podFile.allocate(size);
					ByteBuffer buffer = pod.getBuffer(PodStatus.WRITE);
					for (int i = 0; i < size; i++) {
						buffer.put(i,(byte)(i % 128));
					}
					// The id is written after the fill, so it overwrites the first eight pattern
					// bytes.
					buffer.putLong(0,pod.id);
					pod.perform(Access.WRITE);
					pods.add(pod);
					
					if (! PodFile.checkPod(-1, -1, podFile, pod, true)) {
						try {
							// Failed scan checking the pod
							stalled.set(true);
							System.out.println("Test pod initialized incorrectly: " + pod.id + " Length " + size);
							Thread.sleep(100);
							// The finally clears stalled even if the sleep is interrupted.
							if (! PodFile.checkFile(podFile,null)) {
								System.out.println("*** PodFile corrupt adding " + pod.id + "!");
							}
						} finally {
							stalled.set(false);
						}
					}
					
					// Randomly decide to keep it or not:
					//		most pods are dropped, the rest get a positive
					//		countdown and are appended to the list of pending pods
					
					long what = PodFile.random(-5000,1000);
					// Only values of 2 or more are kept; a value of 300 leaves the pod pending for
					// 300 more passes.
					if (what >= 2) {

						// Schedule a release
						pod.position = what;
						pending.add(pod);
						
					}
					
					counter.incrementAndGet();
					
				}
				
				if (stalled.get()) {
					Thread.sleep(100);
					continue;
				}
				
				//	- is any pod ready to count down?
				
				List<Extent> release = pending.stream()
						   .map(p -> { p.position--; return p; })
						   .filter(p -> p.position <= 0)
						   .collect(Collectors.toList());
				
				// The stream above decrements every pending position on each pass and collects
				// those at zero or below.
				if (release != null && ! release.isEmpty()) {
					
					pending.removeAll(release);
					
					//	- release them and move them to the retired set
					
					release.stream().filter(p -> p.dirty)
									.forEach(p -> {
					
						// Only dirty extents are released; a returned extent that is no longer
						// dirty moves from pods to retired, and a still-dirty one stays in pods.
						Extent ret = podFile.releaseBlock(p);
						if (ret != null) {
							if (! ret.dirty) {
								pods.remove(ret);
								retired.add((Pod) ret);
							}
						} else {
							System.out.println("Remove pod not found: " + PodFile.describe(p));
						}
										
					});
					
				}
				
				if (stalled.get()) {
					Thread.sleep(100);
					continue;
				}
				
				// Resize a random live pod
				
				if (remaining > 0 && ! pods.isEmpty() ) {
					
					// With 10 pods the bound is (10*4)/5 = 8; skipping past the dirty pods yields
					// null, and then no resize happens.
					int index = PodFile.random(0,(pods.size()*4)/5);
					Pod resize = (Pod)pods.stream()
			   							  .filter(b -> b.dirty)
			   							  .map(b -> (Pod)b)
										  .skip(index)
										  .findAny()
										  .orElse(null);
					
					if (resize != null) {

						stalled.set(true);
						int prev = resize.length;
						// For a previous length of 80 the new length lies between max(50, 40) = 50
						// and min(1000000, 160) = 160.
						int nLen = PodFile.random(Math.max(50,prev/2),Math.min(1000000,prev<<1));
						Pod replaced = resize.resize(nLen);
						stalled.set(false);
						
						// When resize returns the same pod, none of the steps below run.
						if (replaced != resize) {
							
							// Fill the lengthened part of the buffer with placeholder values
							if (nLen > prev) {
								// Only bytes from the old length up are filled, and then the id is
								// written at offset 0 again.
								ByteBuffer buffer = replaced.getBuffer(PodStatus.WRITE);
								for (int i = prev; i < nLen; i++) {
									buffer.put(i,(byte)(i % 128));
								}
								buffer.putLong(0,replaced.id);
								replaced.perform(Access.WRITE);
							}
							
							if (! PodFile.checkPod(-1, -1, podFile, replaced, true)) {
								
								try {
									// Failed scan checking the pod
									stalled.set(true);
									System.out.println("Test pod resized incorrectly: " + replaced.id + ": " + prev + " to " + nLen);
									Thread.sleep(100);
									if (! PodFile.checkFile(podFile,null)) {
										System.out.println("*** PodFile corrupt resizing " + resize.id + "!");
									}
								} finally {
									stalled.set(false);
								}
							}
							
							// Replace in the pod set
							pods.remove(resize);
							pods.add(replaced);
						}
						
					}

				}
				
			}
			
		} catch (Exception x) {
			x.printStackTrace();
		}
		
		// Set whether the loop ends normally or by a caught exception.
		done = true;
		
	}
	
	public final boolean isDone() {
		
		return done;
		
	}
	
}
