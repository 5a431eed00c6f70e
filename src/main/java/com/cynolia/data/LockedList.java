package com.cynolia.data;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.AbstractList;
import java.util.RandomAccess;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Supplier;

/**
 * List of fixed-size items going back and forth to a ByteBuffer.
 */
public class LockedList<Type extends Item> extends AbstractList<Type> implements RandomAccess {
    //
    // Members.
    //
    private final ReentrantReadWriteLock lock;              // Lock access to buffer.
    private volatile int count;                             // Legal records count (so
                                                            // deletions do not release
                                                            // storage).
    private volatile int maxSize;                           // Maximum items per buffer.
    private volatile PodSource holder;                      // Buffer holder.
    private final int byteSize;                             // Tuple size in bytes.
    private final Supplier<Type> factory;

    public LockedList(final PodSource holder, final Supplier<Type> supplier) {
        //
        // Preconditions.
        //
        if (holder == null) {
            throw new IllegalArgumentException("BufferHolding cannot be null");
        }
        if (supplier == null) {
            throw new IllegalArgumentException("Supplier cannot be null");
        }

        assert holder != null && supplier != null;

        this.holder = holder;
        this.factory = supplier;
        this.byteSize = factory.get().byteSize();
        if (byteSize <= 0) {
            throw new IllegalArgumentException("Type must have positive size: getByteSize()=" + byteSize);
        }
        this.maxSize = this.holder.capacity() / byteSize;
        this.count = 0;
        this.lock = new ReentrantReadWriteLock();
    }
    
    /*
     * Accessors, not synchronized.
     */
    /** Get buffer frame capacity. */
    public final int capacity() {
        return holder.isValid() ? maxSize : 0;
    }
    
    /**
     * Get item by index.
     * 
     * @param index Item index.
     * @param item Optional holder, currently unused.
     * @return Item retrieved.
     */
    public final Type read(final int index, final Type item) {
        //
        // Preconditions.
        //
        if (index < 0 || count <= index) {
            throw new IndexOutOfBoundsException("Requested index " + index + " out of legal range [0," + count + ")");
        }
        
        final Type slot = factory.get();
        try (final Session session = new Session(LockedList.this, holder, false)) {
            slot.read(session.buffer, index * byteSize);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return null;
        }
        
        return slot;
    }
    
    @Override
    public boolean isEmpty() {
        return (holder.isValid() && count > 0) ? false : true;
    }
    
    @Override
    public int size() {
        return this.holder.isValid() ? this.count : 0;
    }
    
    public final void insert(final int index, final Type item) {
        //
        // Preconditions.
        //
        if (index < 0 || count < index) {
            throw new IndexOutOfBoundsException("Requested index " + index + " out of legal range [0," + count + "]");
        }
        if (item == null) {
            throw new NullPointerException("Null items are not supported");
        }
        if (item.byteSize() != byteSize) {
            throw new IllegalArgumentException("Incorrect size: required " + byteSize + ", requested " + item.byteSize());
        }
        if (count >= maxSize) {
            throw new IllegalStateException("Buffer is full: " + count);
        }
        try (final Session session = new Session(LockedList.this, holder, true)) {
            final ByteBuffer buffer = session.buffer;
            if (index >= count) {
                item.write(buffer, (count++) * byteSize);
            } else {
                // Relocate sequence.
                for (int byteIndex = (count++) * byteSize - 1, byteLimit = index * byteSize; byteIndex >= byteLimit; --byteIndex) {
                    buffer.put(byteIndex + byteSize, buffer.get(byteIndex));
                }
                item.write(buffer, index * byteSize);
            }
        } catch (IOException ioe) {
            throw new UncheckedIOException(ioe);
        }
    }
    
    public final Type replace(final int index, final Type item) {
        //
        // Preconditions.
        //
        if (index < 0 || count <= index) {
            throw new IndexOutOfBoundsException("Requested index " + index + " out of legal range [0," + count + ")");
        }
        if (item == null) {
            throw new NullPointerException("Null items are not supported");
        }
        if (item.byteSize() != byteSize) {
            throw new IllegalArgumentException("Incorrect size: required " + byteSize + ", requested " + item.byteSize());
        }
        
        final Type result = factory.get();
        try (final Session session = new Session(LockedList.this, holder, true)) {
            final ByteBuffer buffer = session.buffer;
            result.read(buffer, index * byteSize);
            item.write(buffer, index * byteSize);
        } catch (IOException ioe) {
            throw new UncheckedIOException(ioe);
        }
        
        return result;
    }
    
    public final Type removeAt(final int index) {
        //
        // Preconditions.
        //
        if (index < 0 || count <= index) {
            throw new IndexOutOfBoundsException("Requested index " + index + " out of legal range [0," + count + ")");
        }
        
        final Type result = factory.get();
        try (final Session session = new Session(LockedList.this, holder, true)) {
            final ByteBuffer buffer = session.buffer;
            result.read(buffer, index * byteSize);
            if (index >= count - 1) {
                --count;
            } else {
                // Relocate sequence. Forward scan shifts the tail down in place.
                for (int byteIndex = index * byteSize, byteLimit = (--count) * byteSize - 1; byteIndex <= byteLimit; ++byteIndex) {
                    buffer.put(byteIndex, buffer.get(byteIndex + byteSize));
                }
            }
        } catch (IOException ioe) {
            throw new UncheckedIOException(ioe);
        }
        
        return result;
    }

    @Override
    public void clear() {
        
        this.count = 0;
    }
    
    //
    // Locking.
    //
    
    /**
     * Call this prior to entering the method where the query is executed;
     * this will hold a lock on the accessed page for the duration. A lock on
     * the buffer used by the object is held for the duration of the method.
     */
    public final void lockRead() {
        //
        // Get lock, block on site.
        //
        // Avoid movement that would cause the buffer referenced by current calls
        // to point to the wrong data.
        this.lock.readLock().lock();
        // Call only to prevent page movement. Streams shall assume no movement
        // and avoid repeated get.
        this.holder.getBuffer(PodStatus.READ);
    }

    /**
     * Unlock, same as:
<code>
lockRead();           // Where query to execute was entered.
try {
    // ... execute query.
    
} catch (Exception e) {

} finally {
    unlockRead();     // Call after method finished, not at the end of the query.
}
</code>
     */
    public final void unlockRead() {
        this.holder.perform(Access.READ);
        this.lock.readLock().unlock();
    }

    /**
     * Discard the held buffer under the write lock.
     */
    public final void flush() {
        this.lock.writeLock().lock();
        this.holder.discard();
        this.lock.writeLock().unlock();
    }

    @Override
    public Type remove(final int index) {

        return removeAt(index);
    }
    
    @Override
    public void add(final int index, final Type item) {
        
        insert(index, item);
    }

    @Override
    public Type set(final int index, final Type item) {
        
        return replace(index, item);
    }
    
    @Override
    public Type get(final int index) {

        return read(index, null);
    }
}
