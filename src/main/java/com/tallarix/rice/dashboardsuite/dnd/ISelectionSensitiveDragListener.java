package com.tallarix.rice.dashboardsuite.dnd;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.dnd.DragSourceListener;

/**
 * A drag listener that is told of the viewer's selection, so that it knows what is dragged.
 */
public interface ISelectionSensitiveDragListener extends DragSourceListener, ISelectionChangedListener {
}
