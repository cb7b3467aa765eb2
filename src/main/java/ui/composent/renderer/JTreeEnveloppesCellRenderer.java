/*
 * Chooses icons for a tree whose leaves hold Enveloppe objects, picking one of four envelope
 * images from two flags: whether everything in the envelope is signed and whether the row is
 * selected. Inner nodes get a box icon and are rendered disabled. Unlike the Dce tree renderer,
 * one DefaultTreeCellRenderer field is reconfigured on every call and then produces the returned
 * component.
 */
package ui.composent.renderer;

import mellemex.Enveloppe;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public class JTreeEnveloppesCellRenderer implements TreeCellRenderer {
	
	DefaultTreeCellRenderer def = new DefaultTreeCellRenderer();
	/**
	 * This renderer is shared by all calls, so any property one call sets stays set for the calls
	 * that follow. For leaves, only the leaf icon is changed.
	 */
	DefaultTreeCellRenderer custom = new DefaultTreeCellRenderer();
	
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean sel, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		
		TreeCellRenderer r = def;
		
		if(leaf){
			// The casts assume each leaf is a DefaultMutableTreeNode holding an Enveloppe; any
			// other user object throws ClassCastException.
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
			Enveloppe env = (Enveloppe)node.getUserObject();
			ImageIcon icon = null;
			
			// The four cases are: signed and selected gives the open signed envelope, signed only
			// gives the signed envelope, selected only gives the open envelope, and neither gives
			// the plain envelope. The last else is reached only when both flags are false.
			if(env.isAllSigned() && sel){
				icon = new ImageIcon(custom.getToolkit().createImage(getClass().getResource("/data/image/email_open_signed.png")));
			}
			else{
				if(env.isAllSigned() && !sel){
					icon = new ImageIcon(custom.getToolkit().createImage(getClass().getResource("/data/image/email_signed.png")));
				}
				else{					
					if(!env.isAllSigned() && sel){
							icon = new ImageIcon(custom.getToolkit().createImage(getClass().getResource("/data/image/email_open.png")));
					}
					else{
						icon = new ImageIcon(custom.getToolkit().createImage(getClass().getResource("/data/image/email.png")));
					}
				}
			}
			custom.setLeafIcon(icon);
		}
		else{
			// Inner nodes show one box image open or closed, and the disabled icon reuses it so it
			// still shows once the node is disabled.
			custom.setClosedIcon(new ImageIcon(custom.getToolkit().createImage(getClass().getResource("/data/image/box.png"))));
			custom.setOpenIcon(new ImageIcon(custom.getToolkit().createImage(getClass().getResource("/data/image/box.png"))));
			custom.setDisabledIcon(custom.getClosedIcon());		
			custom.setEnabled(false);
		}
		
		r = custom;
		
		return r.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
	}	

}
