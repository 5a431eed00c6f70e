/*
 * Declares a byte buffer source with validity, capacity, a buffer per status, an access action and
 * discard.
 */
package com.cynolia.data;

import java.nio.ByteBuffer;

public interface PodSource
{
	boolean isValid();
	int capacity();
	ByteBuffer getBuffer(final int status);
	void perform(final int access);
	void discard();
}
