// Stand-in for net.iharder.dnd.FileDrop (public-domain drop helper, served by no registry): makes
// a component a drop target for files and hands the dropped files to a Listener; written on
// java.awt.dnd.
package net.iharder.dnd;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;

public class FileDrop {

	/** Told the files of each accepted drop. */
	public interface Listener {
		void filesDropped(File[] files);
	}

	public FileDrop(Component c, final Listener listener) {
		new DropTarget(c, DnDConstants.ACTION_COPY, new DropTargetAdapter() {
			@Override
			public void dragEnter(DropTargetDragEvent evt) {
				if (evt.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
					evt.acceptDrag(DnDConstants.ACTION_COPY);
				else
					evt.rejectDrag();
			}

			@Override
			public void drop(DropTargetDropEvent evt) {
				if (!evt.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
					evt.rejectDrop();
					return;
				}
				evt.acceptDrop(DnDConstants.ACTION_COPY);
				try {
					List<?> files = (List<?>) evt.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
					listener.filesDropped(files.toArray(new File[0]));
					evt.dropComplete(true);
				} catch (UnsupportedFlavorException | IOException e) {
					evt.dropComplete(false);
				}
			}
		}, true);
	}
}
