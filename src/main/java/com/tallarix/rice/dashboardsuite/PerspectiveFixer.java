package com.tallarix.rice.dashboardsuite;

import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.internal.Perspective;
import org.eclipse.ui.internal.WorkbenchPage;
import org.eclipse.ui.internal.registry.PerspectiveDescriptor;

/**
 * Restores missing entries of the active perspective's memento from a freshly reverted copy
 * of that perspective.
 * 
 */
public class PerspectiveFixer {

  /**
   * Fill in action and wizard entries of the active perspective that the restored memento lacks
   * 
   * @param window the current window - it will not be set when restoreState is called
   *              so we just pass in the current workbench window in its place
   * @param memento restoreState memento

   * @return the active perspective id
   * @throws WorkbenchException
   */
  public String updatePerspectiveFromMemento(IWorkbenchWindow window,
                                             IMemento memento) throws WorkbenchException  {    
    // A memento without a page/perspectives child yields null and changes nothing.
    if (memento == null) {
      return null;
    }
    IMemento perspectivesTag = memento.getChild("page");
    if (perspectivesTag == null) {
      return null;
    }
    perspectivesTag = perspectivesTag.getChild("perspectives");
    if (perspectivesTag == null) {
      return null;
    }
    
    IMemento revertedMemento = null;
    IMemento mementoToFix = null;
    
    String activePerspective = perspectivesTag.getString("activePerspective");

    IPerspectiveDescriptor descriptor = window.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId(activePerspective);
    // A perspective that is no longer registered has no defaults to fill in from.
    if (descriptor == null) {
      return activePerspective;
    }
    
    
    // The registry's descriptor is reset to its defaults. A new Perspective built from it is saved
    // as a reference memento that holds the default action and wizard entries.
    window.getWorkbench().getPerspectiveRegistry().revertPerspective(descriptor);
    Perspective persp = new Perspective((PerspectiveDescriptor)descriptor, (WorkbenchPage)window.getActivePage());
    revertedMemento = XMLMemento.createWriteRoot("perspective");
    persp.saveState(revertedMemento);    
    
    // now find our activeperspective from the memento set
    IMemento[] perspectives = perspectivesTag.getChildren("perspective");
    // The saved perspective is matched by its descriptor id. If none matches, nothing is copied,
    // but the id is still returned.
    for (int i = 0; i < perspectives.length; i++) {
      if (activePerspective.equals(perspectives[i].getChild("descriptor").getString("id"))) {
        mementoToFix = perspectives[i];
        break;
      }
    }

  
    // Existing entries are never removed or changed. Default entries are only added where the
    // saved perspective lacks them.
    if (revertedMemento != null && mementoToFix != null) {
      // fill in any new wizard actions from our fresh (reverted) 
      // perspective that have not been restored from the workbench
      // memento
      copyMissing(revertedMemento, mementoToFix, "new_wizard_action", "id");

      //   similarly for alwaysOffActionSet
      copyMissing(revertedMemento, mementoToFix, "alwaysOffActionSet", "id");

      //    similarly for alwaysOnActionSet
      copyMissing(revertedMemento, mementoToFix, "alwaysOnActionSet", "id");

      // similarly for actionSet
      copyMissing(revertedMemento, mementoToFix, "actionSet", "id");

      // similarly for showView
      copyMissing(revertedMemento, mementoToFix, "show_view_action", "id");      
    }

    return activePerspective;
  }
  
  /**
   * Compare the elements of type tagType of children of revertedMemento to
   * same-type elements in mementoToFix. If any elements in revertedMemento 
   * that have a matchID that is not present in mementoToFix, add that element
   * in the memento tree mementoToFix.
   * @param revertedMemento
   * @param mementoToFix
   * @param tagType the type of the child element to be tested
   * @param matchID the field set/get that is component of the test to filter based
   *                on whether it has already been copied
   */
  private void copyMissing(IMemento revertedMemento, IMemento mementoToFix, String tagType, String matchID) {
  
    IMemento[] revertedNewWizardActions = revertedMemento.getChildren(tagType);
    // This array is taken before anything is appended, so a repeated id in revertedMemento is
    // appended once per occurrence.
    IMemento[] mementoToFixNewWizardActions = mementoToFix.getChildren(tagType);
    
    for (int i = 0; i < revertedNewWizardActions.length; i++) {
      boolean found = false;
      // For example, if the reverted entries have ids a and b and the saved ones have only a, then
      // b is appended as a new child at the end.
      for (int j = 0; j < mementoToFixNewWizardActions.length; j++) {
        if (revertedNewWizardActions[i].getString(matchID).equals(mementoToFixNewWizardActions[j].getString(matchID))) {
          found = true;
        }
      }
      if (!found) {
        mementoToFix.createChild(tagType).putMemento(revertedNewWizardActions[i]);
      }
    }
  }
}
