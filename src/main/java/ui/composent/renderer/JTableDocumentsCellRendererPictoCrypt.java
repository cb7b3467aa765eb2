/*
 * Renders a table cell as a centered icon with a tooltip that shows whether a document is
 * encrypted. The cell value arrives as an Integer or a numeric String and is turned into an int.
 * That int is matched against two encryption status constants, and each match picks an image
 * resource and a localized tooltip from AppletAWS.getLang.
 */
package ui.composent.renderer;

import mellemex.Constantes;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import ui.composent.appletaws.AppletAWS;

public class JTableDocumentsCellRendererPictoCrypt extends JLabel implements TableCellRenderer{

	   /**
	    * setOpaque(true) is needed for the white background set on each call to be painted, since
	    * a JLabel is not opaque by default.
	    */
	   public JTableDocumentsCellRendererPictoCrypt(){
	      super();
	      setOpaque(true);
	   }

	   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col){
		   // A null value leaves the status at 0. A String that is not a whole number makes
		   // Integer.parseInt throw NumberFormatException, and any other non-Integer type fails
		   // the String cast.
		   int newValue = 0;
		   
		   if(value instanceof Integer){
			   newValue = (Integer)value;
		   }
		   else{
			   if(value != null){
				   newValue = Integer.parseInt((String)value);
			   }
		   }
		   
		   ImageIcon icon = null;
		   String toolTipText = "";
		   
		    // There is no default branch, so a value matching neither constant leaves the icon
		    // null and the tooltip empty, and the cell shows nothing.
		    switch( newValue) {
		      case Constantes.FILE_NOT_ENCRYPTED :
			         icon = new ImageIcon(this.getToolkit().createImage(getClass().getResource("/data/image/exclamation.png")));
			         toolTipText = AppletAWS.getLang("fichier.crypte.error");
			         break;
		      case Constantes.FILE_ENCRYPTED :
			         icon = new ImageIcon(this.getToolkit().createImage(getClass().getResource("/data/image/signed.png")));
			         toolTipText = AppletAWS.getLang("fichier.crypte");
			         break;
		    }		   
	     // The same label is returned for every cell, so icon, tooltip and background are set
	     // again on each call. Selection and focus are ignored, so selected rows stay white.
	     setIcon(icon);
	     this.setToolTipText(toolTipText);
	     setVisible(true);
	     setBackground(Color.white);
	     setHorizontalAlignment(SwingConstants.CENTER);
	     return this;
	   }

	}
