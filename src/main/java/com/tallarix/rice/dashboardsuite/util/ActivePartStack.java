package com.tallarix.rice.dashboardsuite.util;

import java.util.Iterator;
import java.util.Stack;

import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Helper class for tracking the last active parts of the contributing window.
 */
public class ActivePartStack {

	private Stack<IWorkbenchPart> partStack = new Stack<IWorkbenchPart>();
	private IWorkbenchWindow window;

	/**
	 * Constructs a new ActivePartStack for a window.
	 * @param window the window
	 */
	public ActivePartStack(IWorkbenchWindow window) {
		this.window = window;
	}

	/**
	 * Gets the window associated with the active part stack.
	 *
	 * @return the window
	 */
	public IWorkbenchWindow getWindow() {
		return window;
	}

	/**
	 * Pushes a workbench part on to the stack.  If the part is already in the stack
	 * it is moved to the top.
	 * @param part the part
	 */
	public void pushPart(IWorkbenchPart part) {
		if (part == null) return;
		// Removing before pushing keeps each part in the stack at most once, so pushing it again
		// moves it to the top.
		partStack.remove(part);
		partStack.push(part);
	}
	
	/**
	 * Notifies the active part stack that a part is being disposed and it should
	 * remove the part from the stack.
	 * @param part the part
	 */
	public void partDisposed(IWorkbenchPart part) {
		if (part == null) return;
		partStack.remove(part);
	}
	
	/**
	 * Gets an array of the parts currently in the active parts stack.  The most recently
	 * used part will be first in the array, the last will be last in the array.
	 * @return the array of workbench parts.
	 */
	public IWorkbenchPart[] toArray() {
		int counter = 0;
		IWorkbenchPart[] retArray = new IWorkbenchPart[partStack.size()];
		Iterator<IWorkbenchPart> partIt = partStack.iterator();
		while (partIt.hasNext()) {
			// Stack iterates from bottom to top, so filling from the end puts the most recent part
			// first: stack [a, b, c] with c on top gives {c, b, a}.
			retArray[retArray.length - counter - 1] = partIt.next();
			counter++;
		}
		return retArray;
	}
}
