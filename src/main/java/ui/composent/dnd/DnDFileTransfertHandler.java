/*
 * Accepts file lists dropped onto a DnDFileJList, appends them to the list's backing ArrayList and
 * refreshes the display. With a filter, directories are expanded through the filter and plain
 * files are kept only when accepted. Without a filter, plain files are kept as they are and
 * directories are expanded unfiltered.
 */
package ui.composent.dnd;

import mellemex.outil.Divers;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Permet le drag&drop directement dans les JList
 *
 */
public class DnDFileTransfertHandler extends TransferHandler {

  private FileFilter filter;

  public DnDFileTransfertHandler(FileFilter filtre)
  {
    filter = filtre;
  }

  public DnDFileTransfertHandler()
  {

  }

  /**
   * Only the offered flavors are checked, so any drop that carries a Java file list is accepted,
   * whatever the target component.
   */
  public boolean canImport(JComponent cp, DataFlavor[] df)
  {
    // On n'accepte que les listes de fichiers
    for (int i = 0; i < df.length; i++) {
      if (df[i].equals(DataFlavor.javaFileListFlavor)) {
        return true;
      }
    }
    return false;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public boolean importData(JComponent cp, Transferable tr)
  {
    // The cast is outside the try, so dropping on any other component type throws instead of
    // returning false.
    DnDFileJList list = (DnDFileJList)cp;
    ArrayList<File> contentList = list.getListedData();
    if (contentList == null) {
      // A fresh list is used when none exists yet; setListData below makes it the backing list.
      contentList = new ArrayList<File>();
    }

    try {
      List<File> files = (java.util.List<File>)tr.getTransferData(DataFlavor.javaFileListFlavor);
      for(File file : files)
    {
        if(filter != null)
        {
          if (file.isDirectory()) {
            Divers.getArrayListFileFromDir(file, contentList, filter);
          } else {
            if (filter.accept(file)) {
              contentList.add(file);
            }
          }
        }
        else{
          if (file.isFile()) {
            contentList.add(file);
          }
          else if(file.isDirectory()){
            Divers.getArrayListFileFromDir(file, contentList);
          }
        }
      }

      // Resets both the display and the backing list to the grown list; files dropped twice appear
      // twice, since add does no duplicate check.
      list.setListData(contentList);
      return true;
    } catch (Exception e) {
      Divers.printStackTrace(e);
      return false;
    }
  }
}
