/*
 * Base editor that either uses the workbench editor toolbar or, when a subclass overrides
 * isToolBarPrivate to return true, builds its own toolbar above the content. createPartControl
 * gives subclasses their parent through createEditorPartControl. getToolBarManager returns
 * whichever manager applies; in the private case it is null until createPartControl has run.
 */
package com.tallarix.rice.dashboardsuite.editor;

import com.tallarix.common.thememanager.ThemeManager;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.part.EditorPart;

public abstract class EditorWithToolBar extends EditorPart {

	private IToolBarManager tbm;

	public EditorWithToolBar() {
		super();
	}
	protected IToolBarManager getToolBarManager() {
		if(!isToolBarPrivate()) {
			return this.getEditorSite().getActionBars().getToolBarManager();
		}
		else
			return tbm;
	}

	public abstract void createEditorPartControl(Composite parent);

	/**
	 * A private toolbar has it's own toolbar instead of using the workbenches initial editor toolbar
	 */
	protected boolean isToolBarPrivate(){
		return false;
	}
	
	public void createPartControl(Composite parent) {
		if(!isToolBarPrivate())
			createEditorPartControl(parent);
		else{
			Composite top = new Composite(parent,SWT.NO_BACKGROUND);
			// A single column with no margins or spacing puts the toolbar flush above the content
			// area, which takes the remaining space.
			GridLayout gl = new GridLayout(1,false);
				gl.horizontalSpacing =0;
				gl.verticalSpacing   =0;
				gl.marginHeight      =0;
				gl.marginWidth       =0;
			top.setLayout(gl);
			ToolBar cb = new ToolBar(top,SWT.NONE);
				cb.setBackgroundImage(ThemeManager.getInstance().getActiveTheme().getImageSWT("rcp.editor.toolbar.background.image",null,false));
				cb.setBackgroundMode(SWT.INHERIT_FORCE);
			tbm = new ToolBarManager(cb);
				cb.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false,1,1));
			Composite newParent   = new Composite(top,SWT.NONE);
				newParent.setLayout(new FillLayout());
				newParent.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,1,1));
				createEditorPartControl(newParent);
			// Updated after the content is built so that items contributed while creating it show
			// up, then the composite is laid out.
			tbm.update(false);
			top.layout();
		}
	}
}
