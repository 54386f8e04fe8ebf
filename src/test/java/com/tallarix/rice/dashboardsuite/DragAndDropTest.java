package com.tallarix.rice.dashboardsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tallarix.rice.dashboardsuite.advanced.dnd.AdaptableObjectDrag;
import com.tallarix.rice.dashboardsuite.advanced.dnd.AdaptableObjectTransfer;
import com.tallarix.rice.dashboardsuite.advanced.tree.AdvancedProductTreeRoot;
import com.tallarix.rice.dashboardsuite.advanced.tree.IdentifiableTreeObjectWrapper;
import com.tallarix.rice.dashboardsuite.advanced.tree.TreeFolder;
import com.tallarix.rice.dashboardsuite.tree.ProductTreeRoot;
import com.tallarix.rice.dashboardsuite.unknown.UnknownProductNode;
import com.tallarix.rice.dashboardsuite.util.ProductTreeDragSourceRegistry;
import com.tallarix.rice.dashboardsuite.util.ProductTreeTransferRegistry;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The adaptable-object transfer and drag listener contributed for the tree views carry
 * dragged nodes to a custom folder's drop listener, which moves or copies them into the folder.
 */
public class DragAndDropTest {

	@Test
	public void droppedNodesAreMovedOrCopiedIntoFolders() throws Exception {
		TestSupport.registry("dnd.test", null);
		Shell shell = new Shell(Display.getDefault());
		platformInitialized(true);
		try {
			assertTrue(Arrays.stream(ProductTreeTransferRegistry.getDefault().getTransfers()).anyMatch(
					t -> t.getTransfer() == AdaptableObjectTransfer.getInstance() && "Both".equals(t.getAddType())));
			assertTrue(Arrays.stream(ProductTreeDragSourceRegistry.getDefault().getListeners())
					.anyMatch(l -> l instanceof AdaptableObjectDrag));

			UnknownProductNode device = AdvancedTreeViewTest.device("dnd-1", "Router");
			ProductTreeRoot products = new ProductTreeRoot(null, false);
			products.addChild(device);
			AdvancedProductTreeRoot root = new AdvancedProductTreeRoot(products);
			TreeFolder a = new TreeFolder("A");
			TreeFolder b = new TreeFolder("B");
			root.getCustomFolderRoot().addChild(a);
			root.getCustomFolderRoot().addChild(b);

			// a device of the device list gets a wrapper in the folder and stays in the list
			drop(shell, a, root.getProductTreeRoot().getChildren()[0], DND.DROP_MOVE);
			IdentifiableTreeObjectWrapper inA = (IdentifiableTreeObjectWrapper) a.getChildren()[0];
			assertSame(device, inA.getWrappedObject());
			assertEquals(1, root.getProductTreeRoot().getChildren().length);

			drop(shell, b, inA, DND.DROP_MOVE);
			assertEquals(0, a.getChildren().length);
			assertSame(inA, b.getChildren()[0]);

			drop(shell, a, inA, DND.DROP_COPY);
			assertSame(inA, b.getChildren()[0]);
			assertNotSame(inA, a.getChildren()[0]);
			assertEquals("dnd-1", ((IdentifiableTreeObjectWrapper) a.getChildren()[0]).getPrimaryIdentifier());

			// no folder goes into one of its own folders
			TreeFolder c = new TreeFolder("C");
			b.addChild(c);
			drop(shell, c, b, DND.DROP_MOVE);
			assertSame(root.getCustomFolderRoot(), b.getParent());
		} finally {
			platformInitialized(false);
			shell.dispose();
		}
	}

	/** The transfer asks Platform for the adapter manager, which needs no running platform. */
	private static void platformInitialized(boolean on) throws Exception {
		Field f = InternalPlatform.class.getDeclaredField("initialized");
		f.setAccessible(true);
		f.set(InternalPlatform.getDefault(), on);
	}

	/**
	 * Passes the dragged object through the transfer to the folder's drop listener, as a drop on
	 * the middle of the folder's item does.
	 */
	private void drop(Shell shell, TreeFolder folder, Object dragged, int detail) throws Exception {
		AdaptableObjectTransfer transfer = AdaptableObjectTransfer.getInstance();
		TransferData data = transfer.getSupportedTypes()[0];
		transfer.javaToNative(new StructuredSelection(dragged), data);
		Class<?> dndEvent = Class.forName("org.eclipse.swt.dnd.DNDEvent");
		java.lang.reflect.Constructor<?> c = dndEvent.getDeclaredConstructor();
		c.setAccessible(true);
		Event e = (Event) c.newInstance();
		e.widget = shell;
		DropTargetEvent event = (DropTargetEvent) DropTargetEvent.class.getConstructor(dndEvent).newInstance(e);
		event.data = transfer.nativeToJava(data);
		event.detail = detail;
		folder.getDropTargetListener().drop(event);
		transfer.clearMap();
	}
}
