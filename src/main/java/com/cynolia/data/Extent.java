package com.cynolia.data;

class Extent {

    //
    // Members.
    //
    private PodFile file;                               // Parent object.
    final long id;                                      // Extent handle.
    /** Relative position in allocated extent. */
    long position;
    long start;                                         // Absolute extent beginning.
    final int length;                                   // Extent length in bytes.
    long end;                                           // Absolute extent ending.
    boolean dirty;                                      // Flag for persistence.

    //
    // Accessors.
    //

    protected boolean setStart(final long start) {
        this.start = start;
        this.end = this.start + this.length - 1;
        return true;
    }

    protected boolean clearDirty() {
        this.dirty = false;
        return true;
    }

    //
    // Construction/Initialization.
    //
    protected Extent(final PodFile file, final long start, final int length, final boolean dirty) {

        this.file = file;
        assert start >= 0 && length > 0;

        this.id = PodFile.allocations.incrementAndGet();
        this.position = 0;
        this.start = start;
        this.length = length;
        this.end = this.start + this.length - 1;
        this.dirty = dirty;
    }
}
