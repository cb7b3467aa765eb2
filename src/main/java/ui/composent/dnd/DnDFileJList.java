/*
 * JList of files that keeps the ArrayList it was filled from, so drops can append to that list.
 * Dropping goes through DnDFileTransfertHandler with no filter, and dragging out is turned off.
 */
package ui.composent.dnd;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JList;

public class DnDFileJList extends JList {

  /**
   * Backing list of the shown items; null after the no-argument constructor until setListData is
   * called.
   */
  private ArrayList<File> contentList;

  public DnDFileJList()
  {
   this.setDragEnabled(false);
    this.setTransferHandler(new DnDFileTransfertHandler());
  }

  public DnDFileJList(ArrayList<File> list)
    {
      super(list.toArray());
      this.contentList = list;
      this.setDragEnabled(false);
      this.setTransferHandler(new DnDFileTransfertHandler());

    }


  public void setListData(ArrayList list)
  {
    super.setListData(list.toArray());
    this.contentList = list;
  }


  public ArrayList<File> getListedData() {
    return this.contentList;
  }

}
