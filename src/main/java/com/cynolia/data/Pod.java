package com.cynolia.data;

import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import lombok.SneakyThrows;

/**
 * <p>Block of a {@link PodFile} whose contents are held in a weakly
 * referenced buffer and written back to the file on commit.</p>
 * 
 * <p>A read/write lock coordinates buffer access with relocation
 * of the block within the file.</p>
 */
public final class Pod extends Extent implements PodSource {
			
	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	
	/**
	 * The weak reference lets an unheld buffer be collected; the strong field keeps it alive while
	 * held or awaiting commit.
	 */
	volatile Reference bufferRef = null;
	volatile ByteBuffer buffer;
	
	/**
	 * Number of getBuffer calls not yet matched by perform.
	 */
	volatile long holdCount = 0l;
	
	volatile boolean alive;
	volatile boolean written;
	volatile boolean commitPending;
	
	private PodFile podFile;
	
	Pod(PodFile file, long start, int length) {
		
		super(file,start,length,true);
		
		podFile = file;
		
		// Initialize the buffer
		
		buffer = null;
				
		// State
		
		alive = true;
		written = false;
		commitPending = false;
		
	}

	@Override
	protected final boolean setStart(long pending) {
		
		// Blocks only move toward the file start, so copying chunks in ascending order never
		// overwrites source bytes not yet read, even when the ranges overlap.
		assert 0l <= pending && pending <= start;
		
		if (pending != start) {
			
			// Does not wait: if the read lock is held for a load or commit, the move is skipped
			// and false is returned.
			if (lock.writeLock().tryLock()) {
				
				try {
					
					// move the buffer
					// - do not set pending start until the move is successful
					
					try {
						
						// Copy through an intermediate buffer
						int remains = length;
						long mover = start;
						long pos = pending;
						ByteBuffer buff = null;
						while (remains > 0) {
							
							// Chunks are at most 32768 bytes, so a length of 70000 copies 32768,
							// 32768, then 4464.
							int rd = Math.min(32768,remains);
							if (buff == null || buff.capacity() != rd) buff = ByteBuffer.allocate(rd);
							buff.clear();
							boolean res = podFile.readAt(mover, buff);
							if (! res || ! podFile.writeAt(pos, buff)) {
								// start keeps the old location, so the block is still read from
								// there; the finally block releases the lock.
								return false;
							}
							remains -= rd;
							mover += rd;
							pos += rd;
							
						}
						
						if (remains <= 0) {
							
							// Successful move of pending to start
							start = pending;
							// end is inclusive: start 100 and length 10 give end 109.
							end = start + length - 1;
							
							PodFile.moves.incrementAndGet();
							
						}
						
					} catch (OutOfMemoryError ex) {
						
						// Out of memory, can't move this one
						System.out.println("Move: Memory: #" + id + ", " +
								"[" + start + "~" + length + "~" + end + "] " +
								"File " + podFile.channel.size());
						
					}
					
				} catch (IOException iox) {
					
					System.out.println("iox");
					
				} finally {
					lock.writeLock().unlock();
				}			
							
			}
			
		}
		
		boolean ret = start == pending;
		return ret;
		
	}
	
	@Override
	protected final boolean clearDirty() {
		
		// Succeeds only if the write lock is free; afterwards checkState rejects every use of this
		// block.
		if (dirty && lock.writeLock().tryLock()) {
			dirty = false;
			buffer = null;
			if (bufferRef != null) {
				bufferRef.clear();
				bufferRef = null;
			}
				
		}
		
		return ! dirty;
		
	}
	
	/**
	 * Only grows. Returns this when no growth is needed, allocation fails or either lock is busy;
	 * on success this block is released and the caller must use the returned one.
	 */
	public final Pod resize(int newMin) {
		
		Pod nuBlock = this;
		
		if (newMin > length) {
			
			// Allocate a larger block; on a successful copy it replaces this one
			Pod allocated = podFile.allocate(newMin);
			if (allocated != null) {
				
				boolean success = false;
				boolean locked = false;
				// The new block's lock is tried only once this block's lock is held; both are
				// released after the release decision below.
				boolean writeLocked = false;
				
				// Move contents of this block to the new block
				if ((locked = lock.writeLock().tryLock()) && (writeLocked = allocated.lock.writeLock().tryLock())) {
					
					try {
						
						try {
							
							// Copy through an intermediate buffer
							int remains = length;
							long mover = start;
							long pos = allocated.start;
							ByteBuffer buff = null;
							while (remains > 0) {
								
								int rd = Math.min(32768,remains);
								if (buff == null || buff.capacity() != rd) buff = ByteBuffer.allocate(rd);
								buff.clear();
								boolean res = podFile.readAt(mover, buff);
								if (res && podFile.writeAt(pos, buff)) {
									remains -= rd;
									mover += rd;
									pos += rd;								

								} else {
									// Read/Write failure attempting to move block
									break;
								}
							}
							
							if (remains <= 0) {
								
								success = true;
								PodFile.moves.incrementAndGet();
								
							}

						} catch (OutOfMemoryError ex) {
							
							// Out of memory, can't move this one
							System.out.println("Resize: Memory: #" + id + ", " +
									"[" + start + "~" + length + "~" + end + "] " +
									"File " + podFile.channel.size());
							
						}
						
					} catch (IOException iox) {
						
						System.out.println("Resize iox");
						
					}			 
							
				}

				if (success) {
					
					// Release this block and use the new one
					podFile.releaseBlock(this);
					nuBlock = allocated;
					
				} else {
					
					// Discard the new block
					podFile.releaseBlock(allocated);
				
				}
				
				if (writeLocked) {
					allocated.lock.writeLock().unlock();
				}
				
				if (locked) {
					lock.writeLock().unlock();					
				}
				
			}
			
		}
		
		return nuBlock;
		
	}
	
	@Override
	public final boolean isValid() {
		
		if (alive && start >= 0 && length > 0 && podFile.isValid(this)) {
			return true;
		} else {
			return false;
		}
	
	}
	
	@Override
	public final int capacity() {
		
		checkState();
		return length;
		
	}
	
	/**
	 * Holds the buffer until the {@link #perform(int)} method is called
	 * to acknowledge the use of the buffer.
	 * 
	 * @param mode
	 * @return {@link ByteBuffer} corresponding to mode (read only or read/write) 
	 */
	@Override
	@SneakyThrows
	public final synchronized ByteBuffer getBuffer(int mode) {
		
		checkState();
		
		// If the buffer hasn't been initialized, read in the file data 
		if (buffer == null && bufferRef != null) {
			// Recovers a buffer that is no longer held but not yet collected, avoiding a reread.
			buffer = (ByteBuffer)bufferRef.get();
		}
		boolean read = buffer == null;
		if (read) {
			
			//Allocate a buffer
			
			buffer = ByteBuffer.allocate(length);
			bufferRef = new WeakReference<ByteBuffer>(buffer);
			
			// A freshly allocated buffer cannot have outstanding holds.
			holdCount = 0l;
			
			// Read in the data to the buffer from the file
			
			try {
				
				// The read lock keeps setStart and resize from moving the block during the load.
				lock.readLock().lock();				
				long traverse = podFile.channel.size() - 1;
				long scan = Math.min(traverse,end);
				// A block starting past the end of the file is not read and stays zero-filled;
				// with a 100 byte file, a block at 120 is skipped.
				if (start <= scan) {
					try {
						if (! podFile.readAt(start,buffer)) {
							System.out.println("Read failed for " + id + ": [" + start + "~" + length + "~" + end + "]");
							// Clearing both makes the next call retry the read.
							buffer = null;
							bufferRef = null;
							throw new IOException("Read failed for " + id);
						}
						PodFile.loads.incrementAndGet();
					} catch (OutOfMemoryError ex) {
						// Out of memory
						System.out.println("Hold: Memory: #" + id + ", " +
								"[" + start + "~" + length + "~" + end + "] " +
								"File " + podFile.channel.size());
						buffer = null;
						bufferRef = null;
						throw ex;
					}
				}
			} finally {
				lock.readLock().unlock();
			}
			
			written = false;
			commitPending = false;
			
		}

		assert buffer != null;
		holdCount++;
		
		// ByteBuffer
		
		if (mode == PodStatus.READ) {
			// The read-only view shares content with the held buffer; any other mode hands out the
			// buffer itself and marks it written.
			return buffer.asReadOnlyBuffer();
		} else {
			written = true;
			return buffer;
		}			
		
	}

	@Override
	public final synchronized void perform(int performed) {
		
		checkState();
		
		if (performed == Access.WRITE) {
			commitPending = true;
		}

		// Clamped so extra perform calls cannot drive the count negative.
		holdCount = Math.max(0, holdCount-1);
		
		if (holdCount <= 0) {
		
			// Commit runs only when the last hold is released. If the write fails, commitPending
			// stays true and the strong reference is kept so the data is not lost; otherwise only
			// the weak reference remains.
			if (holdCount == 0 && written && commitPending) {
				commit();
			}
			
			// Completing the last hold on a buffer disposes of the buffer
			// unless its commit is still pending
			
			if (! (written && commitPending)) buffer = null;
			holdCount = 0;

		}
	
	}
	
	@SneakyThrows
	public final synchronized void commit() {

			
		checkState();
	
		ByteBuffer writeBuffer = buffer;
		// Falls back to a weakly held buffer that is not yet collected; with neither, nothing is
		// written.
		if (writeBuffer != null || bufferRef != null && (writeBuffer = (ByteBuffer)bufferRef.get()) != null) {

			try {
				
				// A shared lock is enough because writing does not move the block, and it still
				// excludes setStart and resize.
				lock.readLock().lock();
				try {
					// Write the buffer to storage
					
					if (podFile.writeAt(start, writeBuffer)) {
						
						commitPending = false;
						
					} else {
						
						System.out.println("Commit: Write failed for " + id);
						
					}
					
					// Counts attempts, including failed writes.
					PodFile.commits.incrementAndGet();
					
				} catch (OutOfMemoryError ex) {
					
					// Out of memory, can't commit to file
					System.out.println("Commit: Memory: #" + id + ", " +
							"[" + start + "~" + length + "~" + end + "] " +
							"File " + podFile.channel.size());
					
				}
			
			} finally {
				
				lock.readLock().unlock();				
				
			}
	
		}
		
	}
	
	@Override
	public final void discard() {
		
		// Synchronized so it cannot interleave with getBuffer, perform or commit.
		synchronized (this) {
			
			// The write lock is taken and kept so the block
			// is not moved or read again once discarded
			
			lock.writeLock().lock();
			
			// Mark discarded
			
			alive = false;
			
			// Permit garbage collection
			
			buffer = null;
			if (bufferRef != null) {
				bufferRef.clear();
				bufferRef = null;
			}

			// Return the block to the file

			podFile.releaseBlock(this);
	
		}

	}	
	
	final void checkState() {
		
		// Guards the invariants: a positive hold count needs a strong buffer, and a strong buffer
		// must be the one the weak reference points to.
		if (! dirty || ! alive) {
			throw new IllegalStateException("Pod has been discarded");
		} else if (buffer == null && holdCount > 0) {
			throw new IllegalStateException("Held buffer has been lost");
		}else if (buffer != null && (bufferRef == null || bufferRef.get() != buffer)) {
			throw new IllegalStateException("Held buffer not referenced");
		}

	}

	
}
