/*
 * Runs an FTP transfer thread and then turns the panel's response into a final status for
 * panel.onFinish. While the thread runs, the panel is repainted every 10 ms. A response starting
 * with "OK" is a success, except that a download must also match the panel's expected MD5
 * checksum. A null or any other response is an error.
 */
package ui.composent.swingworker;

import mellemex.Constantes;
import mellemex.outil.Divers;
import mellemex.outil.MD5;
import mellemex.thread.transfert.TransfertFtpThread;

import java.io.File;

import javax.lang.model.type.NullType;
import javax.swing.SwingWorker;

import ui.composent.appletaws.AppletAWS;
import ui.composent.transfert.FtpJPanel;

public class TransfertFtpSwingWorker  extends SwingWorker<NullType, NullType> {
		
		private FtpJPanel panel = null;
		private TransfertFtpThread toExec;
		
		public TransfertFtpSwingWorker(FtpJPanel panel, TransfertFtpThread toExec){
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
				
				AppletAWS.println("On finish");
				
				// The panel is read only after the thread has died, so the response, mode, file
				// and checksum are those left by the finished transfer.
				String reponse = panel.getReponse();
				
			    if(reponse != null){
					if(reponse.startsWith("OK")){
						if(panel.getMode() == Constantes.TRANSFERT_DOWNLOAD){
							File transfered = panel.getTransferedFile();
							String md5 = panel.getMD5();

							// The comparison ignores case, so a digest in upper-case hex matches
							// the same digest in lower case. A mismatch reports TRANSFERT_MD5
							// instead of success.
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
			    
			    
			} catch (Exception e) {
				// onFinish is called here only while the panel's status is still TRANSFERT_NOT, so
				// a status already reported before the exception is not reported twice.
				Divers.printStackTrace(e);
				if (panel.getStatus() == Constantes.TRANSFERT_NOT)
					panel.onFinish(Constantes.TRANSFERT_ERREUR);
			}
			return null;
		}
		
}
