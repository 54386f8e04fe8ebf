package com.tallarix.rice.dashboardsuite.advanced.dnd;

import com.tallarix.rice.dashboardsuite.dnd.ISelectionSensitiveDragListener;

import java.util.Iterator;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.ui.IPersistableElement;

/**
 * Base class for dragging adaptable elements. When combined with
 * <code>AdaptableObjectTransfer</code> class, one should pass in an instance of
 * this class as a drag listener, and also pass in the transfer class
 * (<code>AdaptableObjectTransfer.getInstance()</code> to get the instance that
 * will need to be used while dragging elements from one place to another).
 * 
 * This implementation will set the <code>doit</code> flag when a selected
 * adaptable element adapts to <code>IPersistableElement</code>. Any extra
 * checks that might be required for dragging will need to be overriden from
 * this class.
 * 
 * Objects that are dragged using this class should adapt to the
 * <code>IPersistableElement</code> interface. The factory id returned from
 * <code>getFactoryId()</code> should name an <code>IElementFactory</code> that
 * can recreate the element. When the object is an identifiable object, its
 * primary identifier is stored into the memento and can be used by the
 * receiving side to look up the element. If the receiving side has the
 * 'original' element around, it can access it using the lookup key.
 * 
 * {@link IAdaptable}<br>
 * {@link IPersistableElement}<br>
 * {@link AdaptableObjectTransfer}<br>
 */
public class AdaptableObjectDrag implements ISelectionSensitiveDragListener
{
	/**
	 * Selection that is returned by the listener from the
	 * <code>selectionChanged</code> method.
	 */
	private ISelection selection;

	/**
	 * Implementation of this method will determine if the drag is acceptable, and
	 * will set the flag accordingly on the drag source event.
	 * 
	 * @see ISelectionSensitiveDragListener#dragStart(org.eclipse.swt.dnd.DragSourceEvent)
	 */
	public void dragStart(DragSourceEvent event)
	{
		// Without a structured selection, doit is left as the event delivered it.
		if (selection == null || !(selection instanceof IStructuredSelection))
			return;
		IStructuredSelection sel = (IStructuredSelection) selection;
		Iterator<?> it = sel.iterator();
		while (it.hasNext())
		{
			Object selObj = it.next();
			if (selObj instanceof IAdaptable)
			{
				IAdaptable adaptable = (IAdaptable) selObj;
				IPersistableElement persistable = adaptable.getAdapter(IPersistableElement.class);
				if (persistable != null)
				{
					// One persistable adaptable is enough to allow the drag. doit is never set to
					// false here, so a selection with none keeps its incoming value.
					event.doit = true;
				}
			}
		}
	}

	/**
	 * Implementation of this method will try to set the appropriate payload for
	 * the selection that is transferred.
	 * 
	 * @see ISelectionSensitiveDragListener#dragSetData(org.eclipse.swt.dnd.DragSourceEvent)
	 */
	public void dragSetData(DragSourceEvent event)
	{
		if (selection == null || !(selection instanceof IStructuredSelection))
			return;
		if (AdaptableObjectTransfer.getInstance().isSupportedType(event.dataType))
		{
			IStructuredSelection sel = (IStructuredSelection) selection;
			// The whole selection is passed on; AdaptableObjectTransfer.javaToNative skips entries
			// that are not IAdaptable.
			event.data = sel;
		}
	}

	/**
	 * Implementation of this method will clean the used storage for the
	 * current transfer.
	 * @see ISelectionSensitiveDragListener#dragFinished(org.eclipse.swt.dnd.DragSourceEvent)
	 */
	public void dragFinished(DragSourceEvent event)
	{
		// The shared map is cleared however the drag ended; keys stored by this drag stop
		// resolving and drop targets must fall back to the registry or the memento.
		AdaptableObjectTransfer.getInstance().clearMap();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
	 */
	@Override
	public void selectionChanged(SelectionChangedEvent event)
	{
		// The selection is cached here, so the drag methods see the last reported selection rather
		// than querying at drag time.
		this.selection = event.getSelection();
	}
}
