/*
 * Chooses the icon and colors for each node of a tree whose nodes hold Dce objects. Each call
 * builds and configures a fresh DefaultTreeCellRenderer, then asks it for the component, so no
 * setting leaks from one node to another. A leaf whose Dce has a file gets a folder icon, or an
 * explorer variant when selected. Leaves without a file are grayed out and disabled, and inner
 * nodes are disabled with a box icon.
 */
package ui.composent.renderer;

import mellemex.Dce;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public class JTreeDcesCellRenderer implements TreeCellRenderer {
	
	DefaultTreeCellRenderer def = new DefaultTreeCellRenderer();
	
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean sel, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		ImageIcon icon;
		// Creating the renderer per call keeps the disabled and gray settings of one node from
		// reaching the next, at the cost of a new renderer and new image loads on every paint.
		DefaultTreeCellRenderer custom = new DefaultTreeCellRenderer();
		TreeCellRenderer r = def;
		
		if(leaf){
			// The casts assume each node is a DefaultMutableTreeNode holding a Dce. Any other type
			// throws ClassCastException, and a null user object throws NullPointerException at
			// getFichier.
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
			Dce dce = (Dce) node.getUserObject();
			// Feuilles final
			if(dce.getFichier() != null){
				if(sel){
					icon = new ImageIcon(custom.getToolkit().createImage(getClass().getResource("/data/image/folder_explore.png")));
				}
				else{
					icon = new ImageIcon(custom.getToolkit().createImage(getClass().getResource("/data/image/folder.png")));
				}
				custom.setLeafIcon(icon);
			}
			// Feuille intermédiaire
			else{
				// A disabled label paints its disabled icon, so that icon is set to the same
				// folder image to keep the folder visible while the node is disabled.
				icon = new ImageIcon(custom.getToolkit().createImage(getClass().getResource("/data/image/folder.png")));
				custom.setLeafIcon(icon);
				custom.setDisabledIcon(icon);			
				Color newColor = Color.GRAY;
			    custom.setTextSelectionColor(newColor);
			    custom.setTextNonSelectionColor(newColor);
			    custom.setFocusable(false);			
				custom.setEnabled(false);
			}
		}
		else{
			// Inner nodes show the same box image open or closed. The disabled icon reuses it, so
			// the box still appears after setEnabled(false).
			custom.setClosedIcon(new ImageIcon(custom.getToolkit().createImage(getClass().getResource("/data/image/box.png"))));
			custom.setOpenIcon(new ImageIcon(custom.getToolkit().createImage(getClass().getResource("/data/image/box.png"))));
			custom.setDisabledIcon(custom.getClosedIcon());		
			custom.setEnabled(false);
		}
		
		r = custom;
		
		return r.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
	}	

}
