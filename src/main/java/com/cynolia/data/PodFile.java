package com.cynolia.data;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

/**
 * A file that contains entries, called pods.
 * Pods may be moved to compact the file, so clients should not keep pointers to pods. (Or exposing pods to clients at all!)
 * Pods currently are allocated contiguous regions in the file, and can not be partially written.
 * Unlike most filesystems, there can be no loose pieces of data --- all file data is contained in the Pods.
 * Get and release are synchronized on the PodFile. So if two threads each release two adjoining blocks at the same time they are merged into one.
 * Pods have pointers up to the PodFile, and it can't be (re)transmitted.
 */
public class PodFile
{
	final FileChannel channel;
	private final ArrayList<Extent> blocks;
	private final Comparator<Extent> positionOrder;
	private final Comparator<Extent> sizeOrder;

	private final ByteBuffer readBuffer;
	private final ByteBuffer writeBuffer;

	static final AtomicLong allocations = new AtomicLong(0);
	static final AtomicLong moves = new AtomicLong(0);
	static final AtomicLong commits = new AtomicLong(0);
	static final AtomicLong loads = new AtomicLong(0);

	public static final void main(final String... args)
	{
		System.out.println("====");
		System.out.println("PodFile:");

		try
		{
			System.out.println("---- PodFile:");
			final Path path = Files.createTempFile("Test_", ".pod");
			System.out.println("File " + path);
			final PodFile file = new PodFile(path);
			System.out.println("0:\n" + dump(file));
			file.takeFreeBlock(30);
			System.out.println("1:\n" + dump(file));
			Pod pod2 = file.takeFreeBlock(50);
			System.out.println("2:\n" + dump(file));
			file.takeFreeBlock(20);
			System.out.println("3:\n" + dump(file));
			file.releaseBlock(new Extent(file, pod2.start, pod2.length, true));
			System.out.println("4:\n" + dump(file));
			file.takeFreeBlock(40);
			System.out.println("5:\n" + dump(file));
			checkFile(file, null);

			final long start = System.currentTimeMillis();

			final int stests = 10;
			final int ltests = 10;
			final int tests = Math.max(stests, ltests);
			int sPassed = 0;
			int lPassed = 0;

			for (int i = 0; i < tests; ++i)
			{
				if (i < stests)
				{
					System.out.println("---- testWithData " + i);
					if (runDataTest(file, 50 * (i + 1), 100 * (i + 2))) ++sPassed;
				}

				if (i < ltests)
				{
					System.out.println("---- testWithLists " + i);
					if (runListTest(file, 100, 1000, 10000, 0.99)) ++lPassed;
				}
			}

			System.out.println("====");
			System.out.println("Elapsed: " + (System.currentTimeMillis() - start));
			System.out.println("Summary: Passed: Data: " + sPassed + " of " + tests + "; List: " + lPassed + " of " + tests);
			System.out.println(sPassed >= stests && lPassed >= ltests ? "PodFile Passed" : "*** PodFile Failed");

			file.close();
		}
		catch (Exception ee)
		{
			ee.printStackTrace();
		} // TC
	}

	private static boolean runDataTest(final PodFile file, final int fibers, final int bothers)
	{
		file.clear();
		final Set<Pod> common = ConcurrentHashMap.newKeySet();

		final Set<Pod> pods = ConcurrentHashMap.newKeySet();

		final ExecutorService exec = Executors.newCachedThreadPool();

		final long start = System.currentTimeMillis();
		final List<StressWorker> sw = new ArrayList<>(fibers);
		final AtomicLong progress = new AtomicLong(0);
		for (int i = 0; i < fibers; ++i) sw.add(new StressWorker(file, bothers, common, pods, progress));
		sw.stream().forEach(w -> exec.execute(w));

		// monitor progress
		long last = 0;
		while (sw.stream().anyMatch(s -> { return !s.isDone(); }))
		{
			final long pct;
			if ((pct = 100 * progress.get() / (fibers * bothers)) > last)
			{
				System.out.print(".");
				last = pct;
			} // if

			// wwaaiiitt.
			try { Thread.sleep(200); } catch (InterruptedException ig) { }
		} // while
		System.out.println(":");

		final long elapsed = System.currentTimeMillis() - start;
		exec.shutdown();
		System.out.println("testWithData Elapsed " + elapsed + " " + common.size());

		return checkFile(file, common) & checkPods(file);
	}

	private static boolean checkPods(final PodFile file)
	{
		boolean success = true;
		int block = 0;
		int n = 0;
		int ok = 0;
		int invalid = 0;
		int total = 0;
		for (Extent ext : file.blocks)
		{
			++block;
			if (!(ext instanceof Pod)) continue;
			++n;

			final boolean pass;
			if (!(pass = checkPod(block, n, file, (Pod)ext, true))) success = false;
			ok += pass ? 1 : 0;
			invalid += pass ? 0 : 1;
			++total;
		} // for
		System.out.println(ok + " correct, " + invalid + " incorrect of " + total + " pods after " + moves.get() + " moves, " + commits.get() +
			" commits, " + loads.get() + " loads");
		System.out.println(success ? "Pod Data OK" : "*** Pod Data Error");

		return success;
	}

	static boolean checkPod(final int block, final int n, final PodFile file, final Pod pod, final boolean verbose)
	{
		boolean success = true;

		try
		{
			final var errors = block < 0 && n < 0 ? "" : " at block " + block + ", pod " + n;
			final ByteBuffer buffer = ByteBuffer.allocate(pod.length);
			pod.getBuffer(PodStatus.READ);

			if (!file.readAt(pod.start, buffer))
			{
				if (verbose) System.out.println("*** Error: Load failed" + errors);
				success = false;
			}
			else
			{
				final long number;
				if ((number = buffer.getLong(0)) == pod.id)
					for (int i = Long.BYTES; i < pod.length; ++i)
					{
						final byte b;
						if ((b = buffer.get(i)) != (i % 128))
						{
							if (verbose) System.out.println("*** Error: Incorrect byte" + errors + ", byte " + i + ": expected " + (i % 128) + ", read " + b);
							success = false;
							break;
						} // if
					} // for
				else
				{
					if (verbose) System.out.println("*** Error: Incorrect number" + errors + ": expected " + pod.id + ", read " + number + " " + Long.toHexString(number));
					success = false;
				} // if
			} // if

			pod.perform(Access.READ);
		}
		catch (Exception ig)
		{
			if (verbose) System.out.println("*** Error: Check failed at block " + block + ", pod " + n);
			success = false;
		} // TC

		return success;
	}

	private static boolean runListTest(final PodFile file, final int lists, final int acts, final int bother, final double chance)
	{
		// a new world
		try
		{
			file.clear();

			// prepare threads
			final ExecutorService exec = Executors.newCachedThreadPool();

			// set up bothers
			final List<StressTest> bothers = new ArrayList<>(lists);
			final AtomicLong sid = new AtomicLong(0);
			for (int i = 0; i < lists; ++i) bothers.add(new StressTest(file, exec, acts, bother, chance, sid));

			// go!
			final long start = System.currentTimeMillis();
			bothers.parallelStream().forEach(b -> exec.execute(b));

			Thread.sleep(500);
			while (bothers.stream().anyMatch(b -> !b.isDone())) Thread.sleep(200);

			exec.shutdown();
			final long elapsed = System.currentTimeMillis() - start;
			System.out.println("testWithLists Elapsed " + elapsed);

			// check
			boolean failed = false;
			int ok = 0;
			int invalid = 0;
			int c = 0;
			int total = 0;
			for (int i = 0; i < bothers.size(); ++i)
			{
				final StressTest bb = bothers.get(i);
				if (bb.isEmpty()) ++c;
				if (!bb.verify())
				{
					System.out.println("*** Error: Bother failed: " + i);
					++invalid;
					failed = true;
				}
				else ++ok;
				++total;
			} // for
			if (checkFile(file, null)) ;
			else failed = true;

			System.out.println(ok + " correct, " + invalid + " incorrect, " + c + " empty of " + total + " bothers after " + moves.get() + " moves, " + commits.get() +
				" commits, " + loads.get() + " loads");
			System.out.println(!failed ? "List Tests OK" : "*** List Tests Error");

			return !failed;
		}
		catch (Exception ee)
		{
			ee.printStackTrace();
			return false;
		} // TC
	}

	static boolean checkFile(final PodFile file, final Collection<Pod> validPods)
	{
		if (file == null)
		{
			System.out.println("Check: null");
			return true;
		}

		if (file.blocks.isEmpty())
		{
			System.out.println("Check: empty");
			return true;
		}

		final List<Extent> all = file.blocks;
		final List<Extent> assigned = file.blocks.stream().filter(e -> e.dirty).collect(Collectors.toList());
		final List<Extent> available = file.blocks.stream().filter(e -> !e.dirty).collect(Collectors.toList());
		System.out.println("Check: " + assigned.size() + " used, " + available.size() + " free, " + all.size() + " total");

		boolean ok = true;

		// all sorted?
		if (!isSorted(all, file.positionOrder))
		{
			System.out.println("*** Error: Blocks unsorted");
			ok = false;
		} // if

		// anything to check?
		if (assigned.isEmpty() && !available.isEmpty())
		{
			System.out.println("*** Error: " + available.size() + " available with no assigned");
			ok = false;
		}

		// content should match
		if (validPods != null)
		{
			// what we found in the file should agree with what we found in the pods
			if (!validPods.containsAll(assigned) || !assigned.containsAll(validPods))
			{
				System.out.println("*** Error: Content mismatch");
				ok = false;
			} // if
		} // if

		// sort blocks and snapshots to agree
		Collections.sort(all, file.positionOrder);
		Collections.sort(assigned, file.positionOrder);
		Collections.sort(available, file.positionOrder);

		boolean wasAvailable = false;
		long assignedBytes = 0;
		long availableBytes = 0;
		for (int i = 0; i < all.size(); ++i)
		{
			final Extent e = all.get(i);

			final boolean isAvailable = available.contains(e);
			final boolean isAssigned = assigned.contains(e);
			if (isAvailable & e.dirty || isAssigned & !e.dirty)
			{
				System.out.println("*** Error: Mismarked block " + i + ": " + describe(e));
				ok = false;
			} // if

			// contains either, and only one, assigned or available
			if (!isAvailable & !isAssigned)
			{
				// not a single byte left behind
				System.out.println("*** Error: Extraneous block " + i + ": " + describe(e));
				ok = false;
			} // if

			if (isAvailable & isAssigned)
			{
				System.out.println("*** Error: Assigned available block " + i + ": " + describe(e));
				ok = false;
			}

			if (e instanceof Pod)
			{
				final Pod pod = (Pod)e;
				if (!pod.alive)
				{
					System.out.println("*** Error: Invalid assigned block " + i + ": " + describe(e));
					ok = false;
				}
			} // if

			// illegal states
			if (e instanceof Pod)
			{
				final Pod pod = (Pod)e;
				boolean illegal = true;
				try { pod.checkState(); illegal = false; } catch (IllegalStateException ig) { }
				if (illegal)
				{
					System.out.println("*** Error: Illegal pod state " + i + ": " + describe(e));
					ok = false;
				}
			} // if

			if (isAvailable) availableBytes += e.length;
			if (isAssigned) assignedBytes += e.length;

			// clean setup
			if (e.start < 0 || e.length <= 0 || e.end != e.start + e.length - 1)
			{
				System.out.println("*** Error: Invalid block " + i + ": " + describe(e));
				ok = false;
			} // if

			// check adjacent
			if (i + 1 < all.size())
			{
				final Extent f = all.get(i + 1);

				// no overlapping
				if (e.start <= f.end && f.start <= e.end)
				{
					System.out.println("*** Error: Overlapping blocks:");
					System.out.println("    " + i + ": " + describe(e));
					System.out.println("    " + (i + 1) + ": " + describe(f));
					ok = false;
				} // if

				// no gaps
				if (e.end + 1 < f.start)
				{
					System.out.println("*** Error: Block gap:");
					System.out.println("    " + i + ": " + describe(e));
					System.out.println("    " + (i + 1) + ": " + describe(f));
					ok = false;
				} // if
			} // if

			// no two free blocks in a row!
			if (isAvailable && wasAvailable)
			{
				System.out.println("*** Error: Consecutive available blocks at " + i + ": " + describe(e));
				ok = false;
			} // if

			// last block must be assigned
			if (isAvailable && i + 1 == all.size())
			{
				System.out.println("*** Error: Last block is available " + i + ": " + describe(e));
				ok = false;
			} // if

			wasAvailable = isAvailable;
		} // for

		final long totalBytes = assignedBytes + availableBytes;
		final long pctAssigned = 100 * assignedBytes / totalBytes;
		final long pctAvailable = 100 * availableBytes / totalBytes;

		System.out.println(assignedBytes + "(" + pctAssigned + "%) assigned, " + availableBytes + "(" + pctAvailable + "%) available, " + totalBytes + " total after " +
			moves.get() + " moves, " + commits.get() + " commits, " + loads.get() + " loads");
		System.out.println(ok ? "PodFile OK" : "*** PodFile Error");

		return ok;
	}

	private static boolean isSorted(final List<Extent> list, final Comparator<Extent> comparator)
	{
		for (int i = 0; i < list.size() - 1; ++i)
			if (!(comparator.compare(list.get(i), list.get(i + 1)) < 0)) return false;
		return true;
	}

	static String describe(final Extent e)
	{
		if (e == null) return "[null]";
		return e.id + (e.dirty ? ":U" : ":F") + ":[" + e.start + "~" + e.length + "~" + e.end + "]";
	}

	private static String dump(final PodFile file)
	{
		final StringBuilder sb = new StringBuilder();
		sb.append(file.blocks.size()).append(":");
		file.blocks.stream().forEach(e -> sb.append(" ").append(describe(e)));
		return sb.toString();
	}

	// random value between min and max, both inclusive
	static int random(final int min, final int max)
	{
		return Math.min(Math.max(min, min + (int)Math.round((max - min + 1) * Math.random())), max);
	}

	boolean isValid(final Extent e)
	{
		return e != null && e.start >= 0 && e.length > 0 && channel != null && channel.isOpen();
	}

	public PodFile(final Path path) throws IOException
	{
		if (path == null) throw new IllegalArgumentException("Path must not be null");

		channel = FileChannel.open(
			path,
			StandardOpenOption.CREATE,
			StandardOpenOption.DELETE_ON_CLOSE,
			StandardOpenOption.READ,
			StandardOpenOption.WRITE
		);

		assert channel != null;

		blocks = new ArrayList<>();
		positionOrder = new ExtentComparator(0);
		sizeOrder = new ExtentComparator(1);

		readBuffer = ByteBuffer.allocateDirect(64 * 1024);
		writeBuffer = ByteBuffer.allocateDirect(64 * 1024);
	}

	private void clear()
	{
		blocks.clear();

		moves.set(0);
		commits.set(0);
		loads.set(0);
	}

	public final void close() throws IOException
	{
		try
		{
			// subsequent access may still be messy
			channel.close();
		}
		finally
		{
			// locks should ensure if there is no lock, we have access; any access attempt will fail
			blocks.clear();
		}
	}

	public final Pod allocate(final int length)
	{
		// excessive concurrency overhead? make complete synch faster?
		if (length <= 0) throw new IllegalArgumentException("Length must be positive: " + length);
		synchronized (this)
		{
			return takeFreeBlock(length);
		} // sync
	}

	private Pod takeFreeBlock(final int length)
	{
		assert length > 0;

		// source
		final Extent snapshot;
		synchronized (this)
		{
			if ((snapshot = blocks.stream().filter(p -> !p.dirty && p.length >= length).min(sizeOrder).orElse(null)) == null)
			{
				// must create new pod; advance end beyond current last block
				final Pod pod = new Pod(this, (blocks.isEmpty() ? -1 : blocks.get(blocks.size() - 1).end) + 1, length);
				blocks.add(pod);
				return pod;
			} // if
			assert snapshot.length >= length;

			// reuse a free pod
			final int myPos;
			if ((myPos = Collections.binarySearch(blocks, snapshot, positionOrder)) < 0 || myPos >= blocks.size()) assert false;

			final Pod pod = new Pod(this, snapshot.start, length);

			if (snapshot.length == length)
			{
				// the right length
				blocks.set(myPos, pod);
			}
			else
			{
				// might perform better to growing at start of availables.
				final int leftover = (int)(snapshot.end - pod.end);
				final Extent a = new Extent(this, pod.end + 1, leftover, false);
				blocks.set(myPos, a); // first fragment replaces found pod
				blocks.add(myPos, pod);
			} // if
			return pod;
		} // sync
	}

	final Extent releaseBlock(final Extent snapshot)
	{
		synchronized (this)
		{
			if (snapshot == null || !snapshot.dirty) return snapshot;

			// get what we release
			final int myPos;
			if ((myPos = Collections.binarySearch(blocks, snapshot, positionOrder)) < 0 || myPos >= blocks.size())
			{
				snapshot.dirty = false;
				return snapshot;
			}
			final Extent f = blocks.get(myPos);

			// check we actually commit to freeing block
			if (!f.clearDirty()) return f; // ignore freed/invalid blocks

			final Extent a = myPos <= 0 ? null : blocks.get(myPos - 1);
			final Extent b = myPos >= blocks.size() - 1 ? null : blocks.get(myPos + 1);

			// prepare to insert a continuous
			int replacePos = myPos;
			long start = f.start;
			int length = f.length;

			if (b != null && !b.dirty)
			{
				// extend with free block 'below'
				length += b.length;
				blocks.remove(myPos + 1); // smaller
			} // if
			blocks.remove(myPos); // found replaced with continuous

			if (a != null && !a.dirty)
			{
				// replace prev free block with our new one
				replacePos = myPos - 1;
				start = a.start;
				length += a.length;
				blocks.remove(replacePos);
			} // if

			// insert continuous at position of prev free block, or adjacent free block, or if neither (or we're more adjacent to ourself) of former dirty block
			if (replacePos < blocks.size()) blocks.add(replacePos, new Extent(this, start, length, false));

			// consolidate
			synchronized (this)
			{
				long reset = System.currentTimeMillis();
				for (int i = 0; i < blocks.size(); ++i)
				{
					final Extent e = blocks.get(i);
					if (e.dirty) continue;
					if (i < blocks.size() - 1)
					{
						final Extent n = blocks.get(i + 1);
						if (n.dirty)
						{
							// move the following pod down into this free space, while within the time budget
							if (System.currentTimeMillis() < reset + 5 && n.setStart(e.start))
							{
								// advance in list
								e.setStart(n.end + 1);
								blocks.remove(i);
								blocks.add(i + 1, e);
							}
						}
						else
						{
							// touching frees, simply consolidate
							blocks.remove(i + 1);
							if (i == blocks.size() - 1)
								// remove us once we have consumed all
								blocks.remove(i);
							else
							{
								// consume since we are not the last block
								final Extent c = new Extent(this, e.start, e.length + n.length, false);
								blocks.set(i, c);
							} // if
						} // if
					}
					else
						// last is available to remove
						blocks.remove(i);
				} // for
			} // sync consolidated

			return f;
		} // sync
	}

	boolean readAt(final long start, final ByteBuffer buffer)
	{
		try
		{
			// constrain read to file size
			long pos = start;
			final long end;
			int count;
			if ((count = (int)((end = Math.min(start + buffer.capacity() - 1, channel.size() - 1)) - pos + 1)) > 0)
			{
				int pos1 = 0;
				int left1 = Math.min(count, buffer.capacity());

				// can not gc native resources
				while (left1 > 0)
					synchronized (readBuffer)
					{
						final int s = Math.min(left1, readBuffer.capacity());
						readBuffer.clear();
						readBuffer.limit(s);

						int read = 0;
						try (final FileLock lock = channel.lock(pos, s, true))
						{
							read = channel.read(readBuffer, pos);
						}
						catch (Exception ee)
						{
							ee.printStackTrace();
						}
						if (read <= 0) break;

						// transfer
						final int right = Math.min(read, left1);
						for (int i = 0; i < right; ++i) buffer.put(pos1 + i, readBuffer.get(i));

						pos += right;
						pos1 += right;
						left1 -= right;
					} // while

				if (left1 > 0) return false;
			} // if
		}
		catch (OutOfMemoryError ee)
		{
			System.gc();
			return false;
		}
		catch (Throwable ig)
		{
			ig.printStackTrace();
			return false;
		}

		return true;
	}

	final boolean writeAt(final long start, final ByteBuffer buffer)
	{
		try
		{
			long pos = start;
			int pos1 = 0;
			int left = buffer.capacity();

			// can not gc native resources
			while (left > 0)
				synchronized (writeBuffer)
				{
					writeBuffer.clear();
					final int s = Math.min(writeBuffer.capacity(), left);

					for (int i = 0; i < s; ++i) writeBuffer.put(i, buffer.get(pos1 + i));
					writeBuffer.position(0);
					writeBuffer.limit(s);

					// lock corresponding region
					int written = 0;
					try (final FileLock lock = channel.lock(pos, s, false))
					{
						written = channel.write(writeBuffer, pos);
					}
					catch (Exception ee)
					{
						ee.printStackTrace();
					}
					if (written > 0)
					{
						pos += written;
						pos1 += written;
						left -= written;
					}
					else break;
				} // while

			if (left > 0) return false;
		}
		catch (OutOfMemoryError ee)
		{
			System.gc();
			return false;
		}
		catch (Throwable ig)
		{
			ig.printStackTrace();
			return false;
		}

		return true;
	}
}
