/*
 * Stand-in for the maker's system library: a part that can drop its content to free memory and
 * build it again.
 */
package com.tallarix.common.oglml.utils;

public interface IUnloadable {

	public boolean isUnloadable();

	public boolean isUnloaded();

	public void unload() throws UnloadableException;

	public void reload() throws UnloadableException;
}
