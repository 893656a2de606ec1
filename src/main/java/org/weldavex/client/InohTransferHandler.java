/*
 * Accepts drag-and-drop of file lists and opens each dropped ".inoh" file as a document in the
 * main frame's document pane. canImport gates both the drop feedback and importData. importData
 * walks the dropped files in order and stops at the first one that fails to open. openFile is
 * static, so it can also be called outside a drop: it activates a document that is already open
 * under the file's canonical path, or loads it otherwise, and updates the recent-files list either
 * way, removing the path when opening fails.
 */
package org.weldavex.client;

import com.jidesoft.document.DocumentPane;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.weldavex.client.action.OpenAction;

public class InohTransferHandler extends TransferHandler {


  /**
   * FileNameExtensionFilter also accepts directories, which is why importData checks isDirectory
   * before using it.
   */
  private FileNameExtensionFilter inohFilter
  = new FileNameExtensionFilter("INOH (*.inoh)", "inoh");


  public boolean canImport(TransferSupport support) {
    // Only real drops are handled; clipboard pastes are refused.
    if (!support.isDrop()) return false;

    if (!support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) return false;

    support.setShowDropLocation(true);
    return true;
  }

  public int getSourceActions(JComponent c) {
    return COPY_OR_MOVE;
  }

  public boolean importData(TransferSupport support) {
    // Checked again because importData can be reached without a prior canImport call.
    if (!canImport(support)) return false;

    try {
      Transferable transferable = support.getTransferable();

      @SuppressWarnings("unchecked")
      List<File> dropFiles = (List<File>)transferable.getTransferData(DataFlavor.javaFileListFlavor);

      // For a drop of a.inoh, notes.txt and b.inoh, notes.txt is skipped silently; if a.inoh
      // fails, b.inoh is never tried and the drop returns false.
      for (File dropFile : dropFiles) {
        if (!dropFile.isDirectory() && inohFilter.accept(dropFile)) {
          if (!openFile(dropFile)) {
            return false;
          }
        }
      }
    } catch (UnsupportedFlavorException e) {
      InohUtil.errorMessage(e.getMessage());
      return false;
    } catch (IOException e) {
      InohUtil.errorMessage(e.getMessage());
      return false;
    }

    return true;
  }


  public static boolean openFile(File file) {
    try {
      InohFrame frame = InohApp.getApp().getMainFrame();

      // The canonical path is the document key, so the same file reached through different paths
      // matches one open document.
      String docPath = file.getCanonicalPath();

      if (docPath.toLowerCase(Locale.ROOT).endsWith(".inoh")) {
        DocumentPane documentPane = frame.getDocumentPane();

        // An already open document is only brought to the front, not reloaded.
        if (documentPane.getDocument(docPath) != null) {
          documentPane.setActiveDocument(docPath);
          OpenAction.updateRecentFiles(docPath, false);
          return true;

        } else if (OpenAction.loadDocument(frame, documentPane, docPath)) {
          OpenAction.updateRecentFiles(docPath, false);
          return true;

        } else {
          // if error, remove recent file
          OpenAction.updateRecentFiles(docPath, true);
          return false;
        }
      } else {
        // Anything not ending in ".inoh" (in any case) is reported and removed from the recent-files list.
        InohUtil.errorMessage("Can't open file.\nname = '" + docPath + "'");
        // if error, remove recent file
        OpenAction.updateRecentFiles(docPath, true);
        return false;
      }
    } catch (IOException e) {
      InohUtil.errorMessage(e.getMessage());
      return false;
    }
  }


} /* end of class InohTransferHandler */
