package com.tallarix.rice.dashboardsuite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * A window listing the graphics objects the display tracks (a display made with
 * DeviceData.tracking), to find resources that are never disposed.
 */
public class Sleak {

	private Shell shell;
	private List list;

	public void open() {
		shell = new Shell(Display.getCurrent());
		shell.setText("Sleak");
		shell.setLayout(new GridLayout());
		list = new List(shell, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Button refresh = new Button(shell, SWT.PUSH);
		refresh.setText("Refresh");
		refresh.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				refresh();
			}
		});
		refresh();
		shell.setSize(400, 500);
		shell.open();
	}

	/**
	 * Lists the objects the display holds now, after a line with their count.
	 */
	private void refresh() {
		Object[] objects = shell.getDisplay().getDeviceData().objects;
		list.removeAll();
		list.add(objects.length + " objects");
		for (Object object : objects) {
			list.add(String.valueOf(object));
		}
	}
}
