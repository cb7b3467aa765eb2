/*
 * Runs the HTTPS transfer thread for an HttpsJPanel, repainting the panel every 10 ms, then
 * decides the outcome. If panel.changement is set, it logs the switch and calls panel.restart
 * instead of reporting a status. Otherwise an "OK" response is a success, with each download
 * checked against the expected MD5, and a null or other response reports TRANSFERT_ERREUR.
 */
package ui.composent.swingworker;

import mellemex.Constantes;
import mellemex.outil.Divers;
import mellemex.outil.MD5;
import mellemex.thread.transfert.TransfertHttpThread;
import mellemex.thread.transfert.https.HttpsJPanel;

import java.io.File;

import javax.lang.model.type.NullType;
import javax.swing.SwingWorker;

import ui.composent.appletaws.AppletAWS;

public class TransfertHttpsSwingWorker  extends SwingWorker<NullType, NullType> {
	
	private HttpsJPanel panel;
	private TransfertHttpThread toExec;
	
	public TransfertHttpsSwingWorker(HttpsJPanel panel, TransfertHttpThread toExec){
		this.panel = panel;
		this.toExec = toExec;
	}

	@Override
	protected NullType doInBackground() {
		try {
			toExec.start();
			while(toExec.isAlive()){
				panel.repaint();				
					Thread.sleep(10);
			}	
			
			if(!panel.changement){
				AppletAWS.println("On finish");
				
				String reponse = panel.getReponse();
				
				if(reponse != null){
					if(reponse.startsWith("OK")){
						if(panel.getMode() == Constantes.TRANSFERT_DOWNLOAD){
							File transfered = panel.getTransferedFile();
							String md5 = panel.getMD5();
							
							// The digest match ignores case; a mismatch reports TRANSFERT_MD5
							// rather than success.
							if(md5.equalsIgnoreCase(MD5.checkSumMD5(transfered))){
								panel.onFinish(Constantes.TRANSFERT_OK);
							}
							else{
								panel.onFinish(Constantes.TRANSFERT_MD5);
							}
							
						}
						else{
							panel.onFinish(Constantes.TRANSFERT_OK);
						}
					}
					else{
						panel.onFinish(Constantes.TRANSFERT_ERREUR);
					}
				}
				else{
					panel.onFinish(Constantes.TRANSFERT_ERREUR);
				}		    
			}
			else{
				AppletAWS.println("Changement de mode de transfert (Apache => Java).");				
				// On a mode change, restart hands the transfer back to the panel, and onFinish is
				// not called from this worker.
				panel.restart();
			}
		    
		} catch (Exception e) {
			// Exceptions are only logged, and the panel gets no final status from this path.
			Divers.printStackTrace(e);
		}
		return null;
	}

}
