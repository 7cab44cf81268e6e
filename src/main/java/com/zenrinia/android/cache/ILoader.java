package com.zenrinia.android.cache;

/**
 * {@link ILoader} interface provides the basic IO loader operations
 *
 * @param <T> type of the loaded content
 */
public interface ILoader<T> {
	
	/**
	 * Provides load mechanism
	 * @param url location of the content to load
	 * @return the loaded content
	 */
	public T load(String url);
}
