/*
 * Pairs buffer acquisition with its release. The constructor takes a read or write buffer from the
 * holder, and close reports the matching read or write access back to it, which suits
 * try-with-resources.
 */
package com.cynolia.data;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Wrap buffer acquisition and closing.
 */
final class Session implements AutoCloseable {
    //
    // Members.
    //
    private LockedList owner;
    private final PodSource holder;                                  // Buffer holder.
    ByteBuffer buffer;                                          // Acquired buffer.
    private boolean writable;                                   // Open mode.
    
    Session(final LockedList owner, final PodSource holder, final boolean writable) {
        
        this.owner = owner;
        
        assert holder != null;
        this.holder = holder;
        // The writable flag picks the buffer status here and the Access value in close.
        this.buffer = this.holder.getBuffer(writable ? PodStatus.WRITE : PodStatus.READ);
        this.writable = writable;
    }

    @Override
    public final void close() throws IOException {
        
        // Clears the field first, so the buffer is no longer reachable through this session once
        // access is reported.
        this.buffer = null;
        this.holder.perform(this.writable ? Access.WRITE : Access.READ);
    }
}
