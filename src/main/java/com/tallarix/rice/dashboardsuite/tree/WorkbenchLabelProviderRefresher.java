package com.tallarix.rice.dashboardsuite.tree;

import com.tallarix.rice.dashboardsuite.decorators.ClearableDecoratorManager;

import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;

/**
 * Wrapper to assist with keeping the labels of a Tree Viewer updated. 
 * This assistant will take control of assigning a new label provider. It will also listen for the NESTED text 
 * label updates and images after a one minute pause after which it will trigger a re-query of the icons in the editor
 * as well as re-applying the decorator icons as well. 
 *
 */
public class WorkbenchLabelProviderRefresher 
{
	private TreeViewer viewer;
	/**
	 * Volatile so the refresh thread sees a stop set from the UI thread.
	 */
	private volatile boolean keepAlive = true;
	private Object mutex = new Object();
	
	private ILabelProviderListener labelUpdateListener = new ILabelProviderListener()
	{
		@Override
		public void labelProviderChanged(LabelProviderChangedEvent event) 
		{
			//Only trigger the update
			if(viewer != null && event != null && event.getElement() != null && !viewer.getControl().isDisposed())
				viewer.update(event.getElement(), null);
		}
	};
	
	/**
	 * Creates a new assistant for updating the text labels of this viewer's items for 
	 * workbench type label providers. 
	 * @param viewer
	 */
	public WorkbenchLabelProviderRefresher(TreeViewer viewer)
	{
		//Short circuit if the viewer is already disposed
		if(viewer.getControl().isDisposed())
			return;
		
		// If the control was already disposed, the viewer stays null and no refresh thread is
		// started.
		this.viewer = viewer;
		this.viewer.getControl().addDisposeListener(new DisposeListener() 
		{
			@Override
			public void widgetDisposed(DisposeEvent e) {
				dispose();
			}
		});
		//Set up a new label provider, so that we can inject the notifications around the original provider
		IBaseLabelProvider newProvider = new MyDecoratingLabelProvider();
		// Listener is added before the provider is installed, so change events from the first
		// labelling reach the viewer.
		newProvider.addListener(labelUpdateListener);
		this.viewer.setLabelProvider(newProvider);
		
		startRefreshThread();
	}
	
	protected void startRefreshThread()
	{
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				runRefreshThread();
			}
		};
		
		Thread myThread = new Thread(runnable, "Label provider refresh thread");
		// Daemon so this thread never keeps the JVM alive.
		myThread.setDaemon(true);
		myThread.start();
	}
	
	/**
	 * Cycle: wait up to 60 s, or less if notified, then schedule a refresh. Wait until the UI
	 * thread finishes it and notifies, then sleep 60 s. Interruption ends the thread.
	 */
	protected void runRefreshThread()
	{
		try 
		{
			//Do not initially refresh till after a minute delay
			synchronized(mutex)
			{
				mutex.wait(60000L);
			}
			
			while(viewer != null && keepAlive)
			{
				//Actually run the thread updater
				synchronized(mutex)
				{
					forceRefresh();
					// wait releases the mutex so the UI thread can enter forceRefresh and notify
					// when done.
					mutex.wait();
				}
				
				//Now delay till the next refresh
				if(keepAlive)
					Thread.sleep(60000L);
			}
		} 
		catch (InterruptedException e) 
		{
			//Ignore
		}		
	}
	
	/**
	 * Forces the refresh of the viewer item images.
	 * This needs to be called on the UI thread since it is updating UI elements.
	 */
	protected void forceRefresh()
	{
		// Off the UI thread, the work is re-queued on the UI thread and the notify comes from that
		// later run.
		if(Display.getCurrent() == null)
		{
			if(!Display.getDefault().isDisposed())
			{
				Display.getDefault().asyncExec(new Runnable()
				{
					@Override
					public void run() 
					{
						//From the UI thread retry calling this method
						forceRefresh();
					}
					
				});
			}
			else 
			{
				//Otherwise the display has been disposed of.  Shutdown the update thread
				keepAlive = false;
				synchronized(mutex)
				{
					mutex.notifyAll();
				}
			}
			
			return;
		}
		
		try
		{
			//Short circuit if the viewer is no longer available
			if(Display.getCurrent().isDisposed() || viewer.getControl().isDisposed())
			{
				//Otherwise the display has been disposed of.  Shutdown the update thread
				keepAlive = false;
				synchronized(mutex)
				{
					mutex.notifyAll();
				}
				
				return;
			}

			IBaseLabelProvider oldProvider = viewer.getLabelProvider();
			if(oldProvider instanceof MyDecoratingLabelProvider)
			{
				((MyDecoratingLabelProvider)oldProvider).markRefreshStarted();

				// Completion is marked in finally, so a failing walk still closes the refresh
				// window.
				try
				{
					//And refresh the viewer
					updateImagesRecusrive(((MyDecoratingLabelProvider)oldProvider), viewer.getTree().getItems());
				}
				finally
				{
					((MyDecoratingLabelProvider)oldProvider).markRefreshComplete();
				}
			}
			else	
			{
				//Otherwise the label provider is of a type we do not know how to process.
				//Immediate shutdown
				keepAlive = false;
				synchronized(mutex)
				{
					mutex.notifyAll();
				}
			}			
		}
		finally
		{
			//In case of error set the notify so that the thread goes back to processing
			synchronized(mutex)
			{
				// Always wakes the refresh thread waiting for this pass, whatever the outcome.
				mutex.notifyAll();
			}
		}
	}
	
	/**
	 * Call this method when the workbench part we are associated with has been disposed.
	 * This will terminate the refresh thread so that it does not spin.
	 */
	public void dispose()
	{
		// Can be called repeatedly; the thread stops at its next keepAlive check.
		keepAlive = false;
		synchronized(mutex)
		{
			mutex.notifyAll();
		}
	}
	
	/**
	 * Forces the images to update with the given provider for the given items being traversed.
	 * It is called recursively on child items across the tree.
	 * @param provider
	 * @param items
	 */
	protected void updateImagesRecusrive(MyDecoratingLabelProvider provider, TreeItem[] items )
	{
		// Only images are reset; text is left as is. Only items that already exist in the tree are
		// visited.
		for(TreeItem item : items) 
		{
			//Do not set the text here
			item.setImage(provider.getImage(item.getData()));
			
			if(item.getItemCount() > 0)
				updateImagesRecusrive(provider, item.getItems());
		}
	}
	
	/**
	 * Modifies the currently label provider with a decorator in order to implement the events functionality
	 *
	 */
	public class MyDecoratingLabelProvider extends DecoratingLabelProvider
	{
		public MyDecoratingLabelProvider(ILabelDecorator decorator)
		{
			super(new ExtendedWorkbenchLabelProvider(), decorator);
		}
		
		public MyDecoratingLabelProvider()
		{
			// The default decorator is the workbench decorator wrapped so it can take part in
			// refresh marking.
			super(new ExtendedWorkbenchLabelProvider(), 
					new ClearableDecoratorManager(PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator()));
		}
		
		/**
		 * Marks the refresh as having started for the label provider and decorator
		 */
		public void markRefreshStarted()
		{
			// Providers or decorators of other types are skipped.
			ILabelProvider lp = getLabelProvider();
			if(lp instanceof ClearableWorkbenchLabelProvider)
				((ClearableWorkbenchLabelProvider)lp).markRefreshStarted();
			
			ILabelDecorator ld = getLabelDecorator();
			if(ld instanceof ClearableDecoratorManager)
				((ClearableDecoratorManager)ld).markRefreshStarted();
		}
		
		/**
		 * Marks the refresh as having completed for the label provider and decorator
		 */
		public void markRefreshComplete()
		{
			ILabelProvider lp = getLabelProvider();
			if(lp instanceof ClearableWorkbenchLabelProvider)
				((ClearableWorkbenchLabelProvider)lp).markRefreshComplete();
			
			ILabelDecorator ld = getLabelDecorator();
			if(ld instanceof ClearableDecoratorManager)
				((ClearableDecoratorManager)ld).markRefreshComplete();
		}
		
		@Override
		public void dispose() {
			// Detaches the refresher's listener before the base disposal.
			removeListener(labelUpdateListener);
			super.dispose();
		}
	}
}
