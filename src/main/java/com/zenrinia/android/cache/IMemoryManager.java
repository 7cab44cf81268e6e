package com.zenrinia.android.cache;

/**
 * {@link IMemoryManager} provides mechanism to free up memory.
 */
public interface IMemoryManager {
	/**
	 * Releases memory held by the implementing cache or loader.
	 */
	public void freeMemory();
}
