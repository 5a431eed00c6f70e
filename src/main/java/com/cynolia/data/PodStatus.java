/*
 * Defines the int constants READ and WRITE, which a private array also holds.
 */
package com.cynolia.data;

public final class PodStatus
{
	public static final int READ = 1;
	public static final int WRITE = 2;

	private static final int[] VALUES = { READ, WRITE };
}
