/*
 * Accepts files dragged onto a Swing component and hands them to a GroupShareController for
 * import. Creating the DropTarget in the constructor registers this listener with the component,
 * so no other setup is needed. Drags are offered as copies. dragOver rejects payloads that are not
 * file lists, and drop reads the file list and the drop point, then reports success or failure.
 */
package ky.mindshare.ui.groupshare;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JComponent;

public class ImportDragDropListener implements DropTargetListener {
	private DropTarget dropTarget;
	private JComponent component;
	private GroupShareController controller;
	
	public  ImportDragDropListener(JComponent component, GroupShareController controller) {
		this.component = component;
		this.controller = controller;
		dropTarget = new DropTarget(component,this);
	}

	public void dragEnter(DropTargetDragEvent dtde) {
		// Accepts a copy without checking the data flavor. dragOver, which fires repeatedly while
		// the pointer moves, does that check.
		dtde.acceptDrag (DnDConstants.ACTION_COPY);
	}
	
	public void dragExit(DropTargetEvent dte) { }

	public void dragOver(DropTargetDragEvent dtde) {
		if (! dtde.isDataFlavorSupported( DataFlavor.javaFileListFlavor )) {
			dtde.rejectDrag();
			return;
		}

		dtde.acceptDrag (DnDConstants.ACTION_COPY);
	}

	public synchronized void drop(DropTargetDropEvent dtde) {
		Transferable transferable = dtde.getTransferable();

		if (transferable.isDataFlavorSupported( DataFlavor.javaFileListFlavor)) {
			// In AWT drag and drop, the drop must be accepted before getTransferData is called.
			dtde.acceptDrop (DnDConstants.ACTION_COPY);
			try {
				// get at the transfer data
				List<File> data = (List<File>)transferable.getTransferData( DataFlavor.javaFileListFlavor );
				// The drop point is given in the component's own coordinate space.
				Point location = dtde.getLocation();
				controller.importFiles(data, component, location);
				dtde.dropComplete(true);
								
			} catch ( UnsupportedFlavorException e) {
				e.printStackTrace();
				// Both failure paths report the drop as unsuccessful, so the drag source is told
				// that no copy took place.
				dtde.dropComplete(false);
			} catch (IOException e) {
				e.printStackTrace();
				dtde.dropComplete(false);
			}
		} else {
			dtde.rejectDrop();
		}
	}
	
	public void dropActionChanged(DropTargetDragEvent e) { }

}
