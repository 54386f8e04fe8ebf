/*
 * Stand-in for the maker's system library: the base type of a device system. The project calls
 * no member of it.
 */
package com.tallarix.common.oglml.system;

public interface ISystem {
}
