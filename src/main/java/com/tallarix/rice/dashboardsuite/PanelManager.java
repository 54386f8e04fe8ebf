package com.tallarix.rice.dashboardsuite;

import com.tallarix.common.memory.provider.IMemoryManager;
import com.tallarix.common.memory.provider.IMemoryUsageListener;
import com.tallarix.common.memory.provider.MemoryManagerService;
import com.tallarix.common.memory.provider.MemoryUsageEvent;
import com.tallarix.common.memory.provider.MemoryUsageState;
import com.tallarix.common.oglml.utils.IUnloadable;
import com.tallarix.common.oglml.utils.UnloadableException;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages the loading and unloading of panels. Panels should not be loaded or unloaded by anything
 * outside of this class, with the exception of initial loading and permanent closing of a panel.
 */
public class PanelManager {

  private static Logger cat = LoggerFactory.getLogger(PanelManager.class);

  private volatile boolean unloading = false;
  private Display currentDisplay = null;

  private LinkedList<IEditorPart> lruEditor;
  private WindowListeners partListener;


  private IMemoryManager memoryManager;

  private long lastUnloadCheck;
  private static final long MS_BETWEEN_UNLOAD_CHECKS = 2000;


  /**
   * The display is kept so the memory listener can hand work to the UI thread. It stays null when
   * there is no window or shell, and then every DANGER event is only logged.
   */
  public PanelManager(IWorkbenchWindow window) {
    if (window == null || window.getShell() == null) {
      cat.error("window is null cannot start panel manager");
      return;
    }
    // The display must be set before init registers the memory listener, and init must create
    // lruEditor before the restore steps call editorOpened.
    currentDisplay = window.getShell().getDisplay();
    init(window);
    restoreAllEditors(window);
    restoreAllViews(window);
  }
  
  
/**
   * restore all open panels
   * 
   */
  private void restoreAllEditors(IWorkbenchWindow window) {
    if (window.getActivePage() == null) {
      return;
    }
    IEditorReference[] editors = window.getActivePage().getEditorReferences();
    if (editors == null) {
      return;
    }
    for (int i = 0; i < editors.length; i++) {
      // getEditor(true) restores the editor if it has not been created yet. A null result is
      // ignored by editorFocused.
      IEditorPart thisEdit = editors[i].getEditor(true);
      // have the editor opened to force it to load...
      this.editorOpened(thisEdit);
    }
  }

  /**
   * Restore the open views
   *  
   */
  private void restoreAllViews(IWorkbenchWindow window) {
    if (window.getActivePage() == null) {
      return;
    }
    IViewReference[] views = window.getActivePage().getViewReferences();

    for (IViewReference view : views) {
      // getView(true) forces each view to be created. Views are not tracked in the LRU list, so
      // they are never unloaded here.
      view.getView(true);
    }
  }

  
  public void init(IWorkbenchWindow window) {
   lruEditor = new LinkedList<IEditorPart>();
   IWorkbench bench = PlatformUI.getWorkbench();
   partListener = new WindowListeners(bench, window);
   registerMemoryManager();
  }
  
  public void registerMemoryManager(){
    memoryManager = MemoryManagerService.getInstance();
    // Only a change to DANGER triggers unloading. asyncExec queues freeLRUMemory onto the
    // display's UI thread, so it runs there whichever thread reports the state.
    memoryManager.registerListener(new IMemoryUsageListener(){
      public void memoryUsageStateChanged(MemoryUsageEvent event) {
        if(currentDisplay == null || currentDisplay.isDisposed()){
          cat.error("display is null or disposed cannot free lru panel");
          return;
        }
        if(event.getState().equals(MemoryUsageState.DANGER)){
          currentDisplay.asyncExec(new Runnable(){
              public void run(){
                freeLRUMemory();
              }
          });
        }
      }
    });
  }


  /**
   * Notification that an editor has been opened, put it on the lru list
   * (it will be the last editor in the list - therefore shouldn't be unloaded
   *  before anything older)  
   * @param editorPart
   */
  public void editorOpened(IEditorPart editorPart) {
    editorFocused(editorPart); //initially "focus" the editor
  }

  /**
   * The editor has been focused, therefore, it shouldn't be
   * the next lru- which means move it to the back of the list
   * 
   * @param editorPart
   */
  public void editorFocused(IEditorPart editorPart) {
    if(editorPart == null) {
      return;
    }
    
    // move to the back of the list
    if (lruEditor.contains(editorPart)) {
      lruEditor.remove(editorPart);
    }
    lruEditor.add(editorPart);
    
    
    if (editorPart instanceof IUnloadable) {
      IUnloadable unloadable = (IUnloadable) editorPart;
      try {
        // A focused editor that was unloaded is reloaded at once. If the reload fails, this is
        // only logged and the editor still stays at the back of the list.
        if (unloadable.isUnloaded()) {
          unloadable.reload();
        }
      } catch (UnloadableException e) {
        cat.warn("Unable to reload panel " + editorPart.getTitle() + " " + e.getMessage());
      }

    }
  }

  /**
   * the editor has been closed
   * @param editorPart
   */
  public void editorClosed(IEditorPart editorPart) {
    if (editorPart != null) {
      if (lruEditor.contains(editorPart)) { 
        lruEditor.remove(editorPart);
      }
    }
  }

  private void printList() {
    cat.info("Currently Opened Panels (in order of LRU)");
    cat.info("=========================================");
    for (IEditorPart editor : lruEditor) {
      cat.info("  " + editor.getTitle());
    }
    cat.info("=========================================");
  }

  /**
   * Free memory from the lru editor
   * The oldest editor that is not visible (and not active) and has an unloadable interface
   * will be unloaded
   */
  public void freeLRUMemory() {
    if(!unloadEnabled()){
      return;
    }
    
    
    // The lock is on the class, so the throttle is shared by all PanelManager instances.
    // lastUnloadCheck starts at 0, so the first call always passes. After a check at t=1000 ms, a
    // call at t=2500 ms returns because 1500 < 2000.
    synchronized (PanelManager.class) {
      // don't let panels be unloaded too often
      long current = System.currentTimeMillis();
      // A call that arrives while another unload is in progress also returns here.
      if(current - this.lastUnloadCheck < MS_BETWEEN_UNLOAD_CHECKS || unloading){
        return;
      }
      
      lastUnloadCheck = System.currentTimeMillis();
    }
    
    // get the active panel
    IEditorPart active = partListener.getActivePart();

    // The list is walked oldest first, so the least recently focused editor that qualifies is
    // unloaded.
    for (IEditorPart editor : lruEditor) {

      // check if this editor is visible
      boolean isVisible = partListener.isPartVisible(editor);
      if (editor == active) {
        continue;
      }
      else if (isVisible) {
        continue;
      }

      // it's not the active or visible editor so we can probably unload this one

      if (!(editor instanceof IUnloadable)) {
        cat.debug("editor for " + editor.getTitle() + " is not unloadable.   Type is "
            + editor.getClass());
        continue;
      }

      // is unloadable
      IUnloadable unloadable = (IUnloadable) editor;
      if (!unloadable.isUnloadable()) {
        continue;
      }
  
      // The flag is set only around unload(), so overlapping calls stop at the throttle check
      // while it runs.
      unloading = true;
      // it's not either the active or visible editor so unload this one
      try {
        unloadable.unload();
      } catch (UnloadableException e) {
        cat.error(e.getMessage(), e);
      }
      unloading = false;
      // At most one editor is unloaded per call, even when its unload() threw. Further relief must
      // wait for the next DANGER event and the 2000 ms gap.
      break;
    }
  }

  /**
   * @return <code>true</code> if unloading is enabled.
   * </p> Unloading defaults to enabled unless the preference
   * "unloadingEnabled" is set to something other than true.
   */
  private boolean unloadEnabled() {
    IPreferenceStore preferences = Activator.getDefault().getPreferenceStore();
    // A missing store or a missing key means enabled.
    if (preferences == null || !preferences.contains(Activator.PROP_UNLOAD_ENABLED)) {
      return true;
    }
    // The comparison is exact and case-sensitive against "true", so a value such as "TRUE"
    // disables unloading.
    return (Boolean.TRUE.toString().equals(preferences.getString(Activator.PROP_UNLOAD_ENABLED)));
  }

 
  private class WindowListeners implements IWindowListener, IPartListener2 {
    /**
     * The set stops the part listener from being added twice to the same window.
     */
    private Set<IWorkbenchWindow> registeredWindows = new HashSet<IWorkbenchWindow>();
    private IWorkbench bench;
    private IWorkbenchWindow window;

    /**
     * Hook up so we know when an editor has been opened, viewed, focused
     * @param bench
     * @param workbenchWindow - the current workbench window to monitor
     */
    public WindowListeners(IWorkbench bench, IWorkbenchWindow workbenchWindow) {
      this.bench = bench;
      bench.addWindowListener(this);
      this.window = workbenchWindow;
      if (this.window == null) {
        return;
      }
      if (registeredWindows.add(this.window)) {
        if (this.window.getActivePage() != null) {
          // Only the page that is active when this is constructed gets the part listener.
          this.window.getActivePage().addPartListener(this);
        }
      }
    }

    /**
     * Test if the given part is visible (i.e. is focused or shares the screen with the focused item)
     * (Note:  could there be a problem here where this screen part is on a different workbench
     * window than the others?
     * @param part
     * @return <code>true</code> if the given part is currently shown on the screen
     */
    public boolean isPartVisible(IEditorPart part) {
      if (this.window == null) {
        return false;
      }
      if (part == null) {
        return false;
      }
      if (this.window.getActivePage() == null) {
        return false;
      }
      // This relies on the page's own visibility test, so it only covers the page that is active
      // now.
      return this.window.getActivePage().isPartVisible(part);
    }

    /**
     * Query the focused part
     * @return the focused part
     */
    public IEditorPart getActivePart() {
      if (this.window == null) {
        return null;
      }
      if (this.window.getActivePage() == null) {
        return null;
      }
      // This can be null when no editor is active, and then no editor is skipped as active.
      return this.window.getActivePage().getActiveEditor();
    }

    public void partActivated(IWorkbenchPartReference partRef) {

      // getPart(false) does not create the part. It returns null for parts that were never
      // instantiated, and the instanceof check rejects that null.
      IWorkbenchPart part = partRef.getPart(false);
      if (part instanceof IEditorPart) {
        editorFocused((IEditorPart) part);
      }
    }

    public void partBroughtToTop(IWorkbenchPartReference partRef) {}

    public void partClosed(IWorkbenchPartReference partRef) {
      IWorkbenchPart part = partRef.getPart(false);
      if (part instanceof IEditorPart) {
        editorClosed((IEditorPart) part);
      }
    }

    public void partDeactivated(IWorkbenchPartReference partRef) {}

    public void partOpened(IWorkbenchPartReference partRef) {}

    public void partHidden(IWorkbenchPartReference partRef) {}

    public void partVisible(IWorkbenchPartReference partRef) {
      IWorkbenchPart part = partRef.getPart(false);
      if (part == null) {
        return;
      }
      if (part instanceof IUnloadable) {
        IUnloadable unloadablePart = (IUnloadable) part;
        // An unloaded part that becomes visible gets its content back here, because freeLRUMemory
        // only ever unloads hidden parts.
        if (!unloadablePart.isUnloaded()) {
          return;
        }
        try {
          unloadablePart.reload();
        } catch (UnloadableException e) {
          cat.warn(e.getMessage());
          cat.debug("Exception while unloading:", e.getCause());
        }
      }
      
    }

    public void partInputChanged(IWorkbenchPartReference partRef) {}

    public void windowActivated(IWorkbenchWindow window) {}

    public void windowDeactivated(IWorkbenchWindow window) {}

    public void windowOpened(IWorkbenchWindow window) {}

    public void windowClosed(IWorkbenchWindow window) {
      if (window == null) {
        return;
      }
      this.registeredWindows.remove(window);
      if (window.getActivePage() != null) {
        window.getActivePage().removePartListener(this);  
      }
      // This removes the single window listener registered on the workbench, so closing any window
      // ends window notifications for this manager.
      this.bench.removeWindowListener(this);

    }
  }

}
