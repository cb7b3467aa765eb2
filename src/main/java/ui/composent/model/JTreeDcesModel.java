/*
 * Tree model that shows a single level: the root reports its children, while any other node
 * reports none and counts as a leaf, even if it holds children.
 */
package ui.composent.model;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

public class JTreeDcesModel extends DefaultTreeModel {

    public JTreeDcesModel(MutableTreeNode racine) {
        super(racine);
    }

    public Object getChild(Object parent,
                      int index) {
        return ((DefaultMutableTreeNode) parent).getChildAt(index);
    }

    public int getChildCount(Object parent) {
        // This is an identity comparison with the root given to the constructor; other nodes are
        // never expanded.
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
