package Int.ecb.gesmescb.application;

import Int.ecb.logging.Level;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Drag and drop target for AwUI.
 */
class CheckingTarget extends DropTarget
{
  /**
   * Every dropped file is handed to this AwUI for checking.
   */
  private final AwUI awui;

  /**
   * Construct CheckingTarget and connect to the AwUI.
   * 
   * @param awui the AwUI to connect to
   */
  public CheckingTarget(AwUI awui)
  {
    // No component is given here; the target has to be associated with a component elsewhere.
    super();
    this.awui = awui;
  }

  /**
   * Entrance to an area the component
   * where this drop target is associated.
   *
   * @param e the DropTargetDragEvent fired
   * @see java.awt.dnd.DropTargetListener#dragEnter(java.awt.dnd.DropTargetDragEvent)
   */
  public void dragEnter(DropTargetDragEvent e)
  {
    judgeDrag(e);
  }

  /**
   * Mouse hovering over the the drop target area.
   *
   * @param e the DropTargetDragEvent fired
   * @see java.awt.dnd.DropTargetListener#dragOver(java.awt.dnd.DropTargetDragEvent)
   */
  public void dragOver(DropTargetDragEvent e)
  {
    judgeDrag(e);
  }

  /**
   * On change of drag action (move, copy or reference; this
   * behaviour can be specified with the drag gesture).
   *
   * @param e the DropTargetDragEvent fired
   * @see java.awt.dnd.DropTargetListener#dragActionChanged(java.awt.dnd.DropTargetDragEvent)
   */
  public void dragActionChanged(DropTargetDragEvent e)
  {
    judgeDrag(e);
  }

  /**
   * Do the drop. This checks the Transferable for
   * supported data flavours before trying to load the file(s).
   *
   * @param e the DropTargetDropEvent fired
   * @see java.awt.dnd.DropTargetListener#drop(java.awt.dnd.DropTargetDropEvent)
   */
  public void drop(DropTargetDropEvent e)
  {
    // Only file lists are handled; a drop of any other flavour does nothing here.
    if (e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
      try {
        e.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
        final Transferable transferable = e.getTransferable();
        List files = (List) transferable.getTransferData(DataFlavor.javaFileListFlavor);
        Iterator iterator = files.iterator();
        while (iterator.hasNext()) {
          File file = (File) iterator.next();
          final String filename = file.getPath();
          // Files are checked one after another in list order. An IOException from one file skips
          // the remaining files, and the drop is then completed as failed.
          awui.checkFile(filename, false);
        }
        e.dropComplete(true);
      } catch (UnsupportedFlavorException ex) {
        awui.componentHelper.logger.log(
                Level.SEVERE, awui.componentHelper.logName,
                "CheckingTarget",
                "Drag and drop failed: " + ex.getMessage());
        e.dropComplete(false);
      } catch (IOException ioe) {
        awui.componentHelper.logger.log(
                Level.SEVERE, awui.componentHelper.logName,
                "CheckingTarget",
                "Opening file failed: " + ioe.getMessage());
        e.dropComplete(false);
      }
    }
  }

  /**
   * Decide if to accept the drop depending on the DataFlavor.
   *
   * @param e the DropTargetDragEvent fired
   * 
   */
  private void judgeDrag(DropTargetDragEvent e)
  {
    // Drag enter, drag over and action change all use this same test, so a drag is accepted or
    // rejected the same way whenever the user switches between move and copy.
    if (e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
      // accept copy or move drags
      e.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
    } else {
      // Ignore the drag
      e.rejectDrag();
    }
  }

} // class CheckingTarget
