/*
 * Renders a table cell as a centered icon with a localized tooltip describing a document's
 * signature status. The value is turned into an int the same way as for the encryption column and
 * matched against the signature status constants. A valid signature gets the accept image,
 * unsigned and unknown statuses get the error image, and every invalid-signature reason shares the
 * exclamation image but has its own tooltip key.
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

/**
 * One JLabel is both the renderer and the component it returns, so a single instance paints every
 * cell of the column.
 */
public class JTableDocumentsCellRendererPictoSign extends JLabel implements TableCellRenderer{

	   /**
	    * Opacity is required for the white background set on each call to be painted at all.
	    */
	   public JTableDocumentsCellRendererPictoSign(){
	      super();
	      setOpaque(true);
	   }

	   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col){
		   // A null cell leaves the status at 0, and a non-numeric String throws
		   // NumberFormatException from Integer.parseInt.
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
		   
		    // Because of the default branch, any value outside the listed constants still gets an
		    // icon and a tooltip. That includes the 0 produced for a null cell, unless 0 is itself
		    // one of the constants.
		    switch( newValue) {
		      case Constantes.NO_SIGN :
			         icon = new ImageIcon(this.getToolkit().createImage(getClass().getResource("/data/image/error.png")));
			         toolTipText = AppletAWS.getLang("signature.erreur.nonsigne");
			         break;
		      case Constantes.SIGN_VALID :
			         icon = new ImageIcon(this.getToolkit().createImage(getClass().getResource("/data/image/accept.png")));
			         toolTipText = AppletAWS.getLang("signature.valide");
			         break;
		      // This case and the invalid cases after it, through the altered-data case, differ
		      // only in their tooltip key. The tooltip is therefore the only way a user can tell
		      // these reasons apart.
		      case Constantes.SIGN_INVALID :
		         icon = new ImageIcon(this.getToolkit().createImage(getClass().getResource("/data/image/exclamation.png")));
		         toolTipText = AppletAWS.getLang("signature.erreur.invalid");
		         break;
		      case Constantes.SIGN_INVALID_UNKNOWNAC :
		         icon = new ImageIcon(this.getToolkit().createImage(getClass().getResource("/data/image/exclamation.png")));
		         toolTipText = AppletAWS.getLang("signature.erreur.unknownAC");
		         break;      
		      case Constantes.SIGN_INVALID_AUTOSIGNEDCERTIF :
		         icon = new ImageIcon(this.getToolkit().createImage(getClass().getResource("/data/image/exclamation.png")));
		         toolTipText = AppletAWS.getLang("signature.erreur.autoSigned");
		         break; 
		      case Constantes.SIGN_INVALID_CERTIFEXPRIRE :
		         icon = new ImageIcon(this.getToolkit().createImage(getClass().getResource("/data/image/exclamation.png")));
		         toolTipText = AppletAWS.getLang("signature.erreur.expire");
		         break; 
		      case Constantes.SIGN_INVALID_CERTIFPRIS :
		         icon = new ImageIcon(this.getToolkit().createImage(getClass().getResource("/data/image/exclamation.png")));
		         toolTipText = AppletAWS.getLang("signature.erreur.pris");
		         break;
		      case Constantes.SIGN_INVALID_CERTIFINVALIDE :
		         icon = new ImageIcon(this.getToolkit().createImage(getClass().getResource("/data/image/exclamation.png")));
		         toolTipText = AppletAWS.getLang("signature.erreur.invalid.cert");
		         break;  
		      case Constantes.SIGN_INVALID_CERTIFAWS :
		         icon = new ImageIcon(this.getToolkit().createImage(getClass().getResource("/data/image/exclamation.png")));
		         toolTipText = AppletAWS.getLang("signature.erreur.cert.aws");
		         break;
		      case Constantes.SIGN_INVALID_ALTEREDDATA :
		         icon = new ImageIcon(this.getToolkit().createImage(getClass().getResource("/data/image/exclamation.png")));
		         toolTipText = AppletAWS.getLang("signature.erreur.invalid.alteredData");
		         break;
		      // An unknown status shares the error image with an unsigned document rather than
		      // using the exclamation image.
		      case Constantes.SIGN_UNKNOWN :
		         icon = new ImageIcon(this.getToolkit().createImage(getClass().getResource("/data/image/error.png")));
		         toolTipText = AppletAWS.getLang("signature.unknown");
		         break;
		      // The default pairs the exclamation image with the unsigned tooltip key, so the icon
		      // looks like an invalid signature while the text reads as unsigned.
		      default :
		         icon = new ImageIcon(this.getToolkit().createImage(getClass().getResource("/data/image/exclamation.png")));
		         toolTipText = AppletAWS.getLang("signature.erreur.nonsigne");
		         break;
		    }
	    	   
	     // The label is reused for every cell, so each property is reset here to keep one cell's
	     // icon or tooltip from carrying over to the next.
	     setIcon(icon);
	     this.setToolTipText(toolTipText);
	     setVisible(true);
	     setBackground(Color.white);
	     setHorizontalAlignment(SwingConstants.CENTER);
	     return this;
	   }

	}
