package ui.composent.renderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import ui.composent.appletaws.AppletAWS;

public class JTableDocumentsCellRendererPictoSign extends JLabel implements TableCellRenderer{

	   public JTableDocumentsCellRendererPictoSign(){
	      super();
	      setOpaque(true);
	   }

	   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col){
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
		   
		    switch( newValue) {
		      case 0 :
			         icon = new ImageIcon(this.getToolkit().createImage(getClass().getResource("/data/image/error.png")));
			         toolTipText = AppletAWS.getLang("signature.erreur.nonsigne");
			         break;
		      case 1 :
			         icon = new ImageIcon(this.getToolkit().createImage(getClass().getResource("/data/image/accept.png")));
			         toolTipText = AppletAWS.getLang("signature.valide");
			         break;
		      case 2 :
		         icon = new ImageIcon(this.getToolkit().createImage(getClass().getResource("/data/image/exclamation.png")));
		         toolTipText = AppletAWS.getLang("signature.erreur.invalid");
		         break;
		      case 3 :
		         icon = new ImageIcon(this.getToolkit().createImage(getClass().getResource("/data/image/exclamation.png")));
		         toolTipText = AppletAWS.getLang("signature.erreur.unknownAC");
		         break;      
		      case 4 :
		         icon = new ImageIcon(this.getToolkit().createImage(getClass().getResource("/data/image/exclamation.png")));
		         toolTipText = AppletAWS.getLang("signature.erreur.autoSigned");
		         break; 
		      case 5 :
		         icon = new ImageIcon(this.getToolkit().createImage(getClass().getResource("/data/image/exclamation.png")));
		         toolTipText = AppletAWS.getLang("signature.erreur.expire");
		         break; 
		      case 6 :
		         icon = new ImageIcon(this.getToolkit().createImage(getClass().getResource("/data/image/exclamation.png")));
		         toolTipText = AppletAWS.getLang("signature.erreur.pris");
		         break;
		      case 7 :
		         icon = new ImageIcon(this.getToolkit().createImage(getClass().getResource("/data/image/exclamation.png")));
		         toolTipText = AppletAWS.getLang("signature.erreur.invalid.cert");
		         break;  
		      case 8 :
		         icon = new ImageIcon(this.getToolkit().createImage(getClass().getResource("/data/image/exclamation.png")));
		         toolTipText = AppletAWS.getLang("signature.erreur.cert.aws");
		         break;
		      case 9 :
		         icon = new ImageIcon(this.getToolkit().createImage(getClass().getResource("/data/image/exclamation.png")));
		         toolTipText = AppletAWS.getLang("signature.erreur.invalid.alteredData");
		         break;
		      case 10 :
		         icon = new ImageIcon(this.getToolkit().createImage(getClass().getResource("/data/image/error.png")));
		         toolTipText = AppletAWS.getLang("signature.unknown");
		         break;
		      default :
		         icon = new ImageIcon(this.getToolkit().createImage(getClass().getResource("/data/image/exclamation.png")));
		         toolTipText = AppletAWS.getLang("signature.erreur.nonsigne");
		         break;
		    }
	    	   
	     setIcon(icon);
	     this.setToolTipText(toolTipText);
	     setVisible(true);
	     setBackground(Color.white);
	     setHorizontalAlignment(SwingConstants.CENTER);
	     return this;
	   }

	}
