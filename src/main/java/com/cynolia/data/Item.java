package com.cynolia.data;

import java.nio.ByteBuffer;

/**
 * Fixed-size item stored in buffered lists.
 */
public interface Item {

    /** Size of this data structure in bytes. */
    int byteSize();
    
    /** Flush the value to the target buffer at indicated offset. */
    void write(final ByteBuffer target, final int offset);
    
    /** Read from buffer at offset. */
    void read(final ByteBuffer source, final int offset);
}
