/*
 * Stand-in for the maker's look-and-feel library (com.tallarix.common.lnf): the Serializable wrapper
 * that carries objects in Swing drag and drop; installDataFlavor maps its data flavor to a native
 * name so it also passes between separate (embedded) windows.
 */
package com.tallarix.common.lnf.util;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.SystemFlavorMap;
import java.io.Serializable;

public class SerializableWrapper implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final DataFlavor FLAVOR = new DataFlavor(SerializableWrapper.class, "Serializable Wrapper");

	public static void installDataFlavor() {
		SystemFlavorMap map = (SystemFlavorMap) SystemFlavorMap.getDefaultFlavorMap();
		String nativeName = FLAVOR.getMimeType();
		map.addUnencodedNativeForFlavor(FLAVOR, nativeName);
		map.addFlavorForUnencodedNative(nativeName, FLAVOR);
	}
}
