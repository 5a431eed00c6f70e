/*
 * Routes values posted under a key to the callbacks registered for that key. For non-String keys,
 * it also reaches callbacks of other keys that sameKey treats as equal. A single instance owns the
 * key-to-callbacks map and two blocking queues, and each queue is drained by a QueueWorker started
 * in the constructor. Each match becomes a CoordRunner that is run inline, handed to TaskRunner or
 * queued by priority, and queued progress entries and collections can be merged into a waiting
 * runner.
 */
package app.coordinator;

import app.curve2.TaskRunner;
import app.memory.MathUtil;
import app.model.ParamEntry;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

public final class InfoCoordinator {
	/**
	 * Maps each key to a ConcurrentLinkedQueue of its callbacks; register fills it and dispatch
	 * reads it.
	 */
	private Map listenersByKey=null;
	private BlockingQueue pendingQueue=null;
	/**
	 * Takes runners posted with priority -1; pendingQueue takes every priority other than -1, -2
	 * and -3.
	 */
	private BlockingQueue priorityQueue=null;
	static InfoCoordinator instance=new InfoCoordinator();
	/**
	 * When false, priority -3 runners run on the posting thread instead of through TaskRunner.
	 */
	volatile boolean active=true;

	// ................................................................

	public static void setActive (final boolean active) {
		getInstance().active=active;
	}

	// registers a callback for a key
	public static void register (Object key,PairCallback callback) {
		// A null key or callback is ignored, a key's queue is created once by computeIfAbsent, and
		// a callback already present by equals is not added twice.
		InfoCoordinator local=getInstance();
		PairCallback call=callback;
		Object sup=key;
		if(null!=sup&&null!=call) {
			Queue<PairCallback> callbacks=null;
			callbacks=(Queue)local.listenersByKey.computeIfAbsent(
				sup,(x) -> (new ConcurrentLinkedQueue<PairCallback>()));
			if(!(callbacks.contains(call))) {
				callbacks.add(call);
			}
		}
	}

	// posts a value for a key
	public static void post (Object key,Object val) {
		post(key,val,false,false);
	}

	public static void post (Object key,Object val,
			boolean mustRespond) {
		post(key,val,mustRespond,false);
	}

	private static void post (Object key,Object val,boolean mustRespond,
			boolean flagL) {
		postWithFlags(key,val,0,true,mustRespond,false);
	}

	public static void postWithPriority (Object key,Object val,int priority) {
		postWithPriority(key,val,priority,true);
	}

	public static void postWithPriority (Object key,Object val,int priority,
			boolean mustRespond) {
		postWithFlags(key,val,priority,mustRespond,false,false);
	}

	public static void postWithFlags (Object key,Object val,int priority,
			boolean mustRespond,boolean toBackBuffer,boolean toggle) {
		dispatch(key,val,null,priority,mustRespond,toBackBuffer);
	}

	public static void dispatch (Object key,Object leading,Object oldVal,int priority,
			boolean mustRespond,boolean isAWTEventThread) {
		getInstance().dispatch(key,leading,oldVal,
			priority,mustRespond,isAWTEventThread,false);
	}

	/**
	 * Returns false only when each of the two queues is null or empty.
	 */
	public static boolean hasPending () {
		InfoCoordinator local=getInstance();
		if((null==local.pendingQueue||local.pendingQueue.isEmpty())&&
				(null==local.priorityQueue||local.priorityQueue.isEmpty())) {
			return false;
		}
		return true;
	}

	/**
	 * instance is created eagerly, so this branch only matters if the field is later set to null,
	 * and each new instance starts two more workers.
	 */
	private static InfoCoordinator getInstance () {
		if(instance==null) {
			instance=new InfoCoordinator();
		}
		return instance;
	}

	private InfoCoordinator () {
		super();
		this.listenersByKey=new ConcurrentHashMap();
		this.pendingQueue=new LinkedBlockingQueue();
		this.priorityQueue=new PriorityBlockingQueue();
		this.active=true;
		TaskRunner.executeTracked(new QueueWorker(this.pendingQueue));
		TaskRunner.executeTracked(new QueueWorker(this.priorityQueue));
	}

	/**
	 * Builds one CoordRunner per matching key before handing any of them off, so every runner of
	 * one post gets the same leading and oldVal references.
	 */
	private void dispatch (Object key,Object leading,Object oldVal,int priority,
			boolean isAWTEventThread,boolean mustRespond,boolean flagL) {
		List posts=null;
		Object sup=null;
		if(null==key) {
			return;
		}
		// find callbacks
		Queue<PairCallback> callbacks=null;
		// notify listeners
		callbacks=(Queue<PairCallback>)this.listenersByKey.get(key);
		if(null!=callbacks&&!(callbacks.isEmpty())) {
			if(null==posts) {
				posts=new ArrayList();
			}
			posts.add(new CoordRunner(key,leading,oldVal,callbacks,false));
		}
		Set sups=null;
		// String keys only reach their own entry, while other keys are compared with every
		// non-String registered key, so posting Long 5 also reaches callbacks under Integer 5 or
		// int[]{5}.
		if(!(key instanceof String)) {
			sups=this.listenersByKey.keySet();
			if(null!=sups&&!(sups.isEmpty())) {
				Iterator iter=sups.iterator();
				Object val=null;
				while(iter.hasNext()) {
					val=iter.next();
					sup=val;
					if(sup instanceof String) {
						continue;
					} else if(sameKey(key,sup)) {
						// This skips only the identical key object, which the direct lookup above
						// already covered.
						if(key==sup) {
							continue;
						}
						callbacks=(Queue<PairCallback>)
							this.listenersByKey.get(sup);
						if(null!=callbacks&&!(callbacks.isEmpty())) {
							if(null==posts) {
								posts=new ArrayList();
							}
							posts.add(new CoordRunner(sup,leading,
								oldVal,callbacks,false));
						}
					}
				}
			}
		}
		// post callbacks in background
		if(null==posts||posts.isEmpty()) {
			return;
		}
		Iterator iter=posts.iterator();
		while(iter.hasNext()) {
			CoordRunner task=(CoordRunner)iter.next();
			// A priority -3 runner runs on the current thread when the fifth flag is set or the
			// coordinator is inactive, and otherwise goes to TaskRunner.executeTracked.
			if(priority==-3&&(mustRespond||!(this.active))) {
				task.run();
				continue;
			}
			if(priority==-3) {
				String val=""+key;
				if(leading instanceof ParamEntry) {
					val+=" "+((ParamEntry)leading).name;
				}
				new StringBuilder("M3InfoCoordinator || ").append(
					val);
				TaskRunner.executeTracked(task);
				continue;
			}
			// Priority -2 runners go to TaskRunner.runSafely, labelled with the key.
			if(priority==-2) {
				TaskRunner.runSafely(task,
					new StringBuilder("M3InfoCoordinator AWT ").append(
					key).toString(),true,mustRespond);
				continue;
			}
			// real work post
			final BlockingQueue<CoordRunner> queue=priority==-1?
				this.priorityQueue:this.pendingQueue;
			// With isAWTEventThread set, a runner equal to one already queued is not queued again.
			boolean merged=isAWTEventThread&&queue.contains(task);
			CoordRunner inProgress=null;
			// A "998_Progress" post is folded into an unstarted queued runner with the same name
			// and stage. At stage 2 the minimums add, so 3 then 4 gives 7; at other stages the
			// larger is kept, so 3 and 4 give 4. A non-empty value replaces the old one.
			if(isAWTEventThread&&!merged&&
					"998_Progress".equals(key)&&
					(leading instanceof ParamEntry)) {
				final String txt=((ParamEntry)leading).name;
				final int stage=((ParamEntry)leading).index;
				inProgress=(CoordRunner)queue.stream().filter(
					(z) -> {
						if((!z.isRunning())&&
								z.isProgressFor(txt,stage)) {
							return true;
						}
						return false;
					}).findFirst().orElse(null);
				if(null!=inProgress) {
					ParamEntry entry=(ParamEntry)inProgress.target;
					ParamEntry val=(ParamEntry)leading;
					if(stage==2) {
						entry.minimum+=val.minimum;
					} else {
						entry.minimum=Math.max(entry.minimum,
							val.minimum);
					}
					if(MathUtil.isNotEmpty(val.value)) {
						entry.value=val.value;
					}
					merged=true;
					// repost?
					if(inProgress.isRunning()) {
						merged=false;
					}
				}
			} else if(isAWTEventThread&&!merged&&
					leading instanceof Collection) {
				// A posted collection is appended with addAll to an unstarted queued runner for
				// the same key that also carries a collection, instead of being queued on its own.
				final Object k=key;
				inProgress=(CoordRunner)queue.stream().filter(
					(t) -> {
						if((!t.isRunning())&&(t.key.equals(k))&&
								t.target instanceof Collection) {
							return true;
						}
						return false;
					}).findFirst().orElse(null);
				if(null!=inProgress) {
					((Collection)inProgress.target).addAll(
						(Collection)leading);
					merged=true;
					// repost?
					if(inProgress.isRunning()) {
						merged=false;
					}
				}
			}
			// The runner to wait on is the queued one that absorbed this post, the equal runner
			// already queued, or this new runner.
			if(mustRespond) {
				if(merged&&null==inProgress) {
					final CoordRunner check=task;
					inProgress=(CoordRunner)queue.stream().filter(
						(x) -> (check.equals(x))).findFirst().orElse(null);
				} else if(!merged) {
					inProgress=task;
				}
			}
			if(!merged) {
				queue.add(task);
			}
			if(mustRespond&&null!=inProgress) {
				// Blocks the posting thread on the chosen runner after it has been queued or
				// merged.
				inProgress.await();
			}
		}
	}

	/**
	 * Null matches only null, and equals is tried in both directions. After that, a String never
	 * matches, and other objects match when keyOf gives the same long.
	 */
	private boolean sameKey (Object l,Object r) {
		boolean same=false;
		if(l==null&&r==null) {
			same=true;
		} else if(l==null||r==null) {
			// one is null and one is not null
		} else if(l==r) {
			same=true;
		} else if(l.equals(r)) {
			same=true;
		} else if(r.equals(l)) {
			same=true;
		} else if(l instanceof String||r instanceof String) {
			same=false;
		} else if(keyOf(l)==keyOf(r)) {
			same=true;
		}
		return same;
	}

	/**
	 * Reduces a key to a long. Numbers use longValue, empty arrays use their hashCode, and
	 * one-element arrays use their element, with floats rounded. Longer arrays combine the first
	 * two elements: byte[]{3,4} gives 12, short[]{3,4} gives 7, int[]{7,2} gives 7/(1+2)=2 and
	 * long[]{4,1} gives 5.
	 */
	private static long keyOf (Object o) {
		if(o instanceof Number) {
			return ((Number)o).longValue();
		} else if(o instanceof byte[]) {
			byte[] values=(byte[])o;
			if(values.length<=0) {
				return o.hashCode();
			}
			if(values.length==1) {
				return values[0];
			}
			return values[0]*values[1];
		} else if(o instanceof short[]) {
			short[] values=(short[])o;
			if(values.length<=0) {
				return o.hashCode();
			}
			if(values.length==1) {
				return values[0];
			}
			return values[0]+values[1];
		} else if(o instanceof int[]) {
			int[] values=(int[])o;
			if(values.length<=0) {
				return o.hashCode();
			}
			if(values.length==1) {
				return values[0];
			}
			return values[0]/(1+(long)Math.abs(values[1]));
		} else if(o instanceof long[]) {
			long[] values=(long[])o;
			if(values.length<=0) {
				return o.hashCode();
			}
			if(values.length==1) {
				return values[0];
			}
			return values[0]|values[1];
		} else if(o instanceof float[]) {
			float[] values=(float[])o;
			if(values.length<=0) {
				return o.hashCode();
			}
			if(values.length==1) {
				return Math.round(values[0]);
			}
			// Rounded ratio of the larger to the smaller magnitude, so {2,-6} gives round(6/2)=3.
			return Math.round(Math.max(Math.abs(values[0]),
				Math.abs(values[1]))/Math.min(Math.abs(values[0]),
				Math.abs(values[1])));
		} else if(o instanceof double[]) {
			double[] values=(double[])o;
			if(values.length<=0) {
				return o.hashCode();
			}
			if(values.length==1) {
				return Math.round(values[0]);
			}
			// {7.5,2} gives round(1.5)=2.
			return Math.round(values[0]%values[1]);
		} else if(o instanceof BigInteger) {
			return ((BigInteger)o).longValue();
		}
		// Other types fall back to hashCode, so two different keys with equal hashes also count as
		// the same key.
		return o.hashCode();
	}
}
