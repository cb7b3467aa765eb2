/*
 * Runs an HTTP transfer thread for an HttpJPanel and maps the outcome to a status for
 * panel.onFinish. If panel.changement is set once the thread ends, a change of transfer mode is
 * logged and the run is reported as an error. Otherwise an "OK" response is a success, and a
 * download also checks its MD5 when an expected digest exists; a null or other response is an
 * error.
 */
package ui.composent.swingworker;

import mellemex.Constantes;
import mellemex.outil.Divers;
import mellemex.outil.MD5;
import mellemex.thread.transfert.TransfertHttpThread;

import java.io.File;

import javax.lang.model.type.NullType;
import javax.swing.SwingWorker;

import ui.composent.appletaws.AppletAWS;
import ui.composent.transfert.HttpJPanel;

public class TransfertHttpSwingWorker extends SwingWorker<NullType, NullType> {
	private HttpJPanel panel = null;
	private TransfertHttpThread toExec;
	
	public TransfertHttpSwingWorker(HttpJPanel panel, TransfertHttpThread toExec){
		this.panel = panel;
		this.toExec = toExec;
	}
	
	@Override
	protected NullType doInBackground() {
		try {
			toExec.start();
			// The panel is repainted continuously without a pause until the transfer thread dies.
			while(toExec.isAlive()){
				panel.repaint();
			}
			
			if(!panel.changement){
			
				AppletAWS.println("On finish");
				String reponse = panel.getReponse();
				AppletAWS.println("\nreponse = "+reponse+"\n");
				if (reponse != null){
					if (reponse.startsWith("OK")) {
						if(panel.getMode() == Constantes.TRANSFERT_DOWNLOAD) {
							File transfered = panel.getTransferedFile();
							String md5 = panel.getMD5();			
							  
							// A null expected digest skips the checksum test and counts the
							// download as successful.
							if(md5 != null) {
								if (md5.equalsIgnoreCase(MD5.checkSumMD5(transfered))) {
									panel.onFinish(Constantes.TRANSFERT_OK);
								} else {
									panel.onFinish(Constantes.TRANSFERT_MD5);
								}
							}
							else {
								panel.onFinish(Constantes.TRANSFERT_OK);
							}
						} 
						else {
							panel.onFinish(Constantes.TRANSFERT_OK);
						}
					} 
					else {
						panel.onFinish(Constantes.TRANSFERT_ERREUR);
					}
				} 
				else {
					panel.onFinish(Constantes.TRANSFERT_ERREUR);
				}
			}
			else{
				AppletAWS.println("\nCHANGEMENT DE MODE DE TRANSFERT\n");
				// Here a mode change ends with TRANSFERT_ERREUR, whereas the HTTPS worker restarts
				// its panel instead.
				panel.onFinish(Constantes.TRANSFERT_ERREUR);
			}
		} 
		catch (Exception e) {
			// Exceptions are only logged, and onFinish is not called on this path.
			Divers.printStackTrace(e);
		}
		return null;
	}

}
