/*
 * Tree model limited to the root and its direct children: every node other than the root is a leaf
 * and reports zero children, whatever it contains.
 */
package ui.composent.model;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

public class JTreeEnveloppesModel extends DefaultTreeModel {

  public JTreeEnveloppesModel(MutableTreeNode racine) {
    super(racine);
  }

  public Object getChild(Object parent,
                         int index) {
    // Still returns any node's child by index; only getChildCount and isLeaf hide deeper levels.
    return ((DefaultMutableTreeNode) parent).getChildAt(index);
  }

  public int getChildCount(Object parent) {
    if (parent != root) {
      return 0;
    } else {
      DefaultMutableTreeNode myTreeNode = (DefaultMutableTreeNode) parent;
      return myTreeNode.getChildCount();
    }
  }

  public boolean isLeaf(Object node) {
    if (node == root) {
      return false;
    } else {
      return true;
    }
  }

}
