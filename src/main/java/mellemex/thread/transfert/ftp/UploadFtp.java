/*
 * Uploads one file entry to an FTP server as a thread, then reports the deposit to a web server.
 * The constructor measures the file, puts the progress bar on a 0 to 100 scale and creates the
 * progress listener. run passes that listener to the upload, and the progress it reports reaches
 * update as percentages. run connects through prepaConection, uploads, posts the entry's metadata
 * over HTTP, and stores the server's reply in both the thread and the entry before calling
 * fireStop. Failures go to fireErreur instead, and the finally block closes any FTP connection
 * still open.
 */
package mellemex.thread.transfert.ftp;

import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.transfert.ftp.TransfertFtpListener;
import mellemex.listener.transfert.ftp.TransfertFtpProgressListener;
import mellemex.outil.Divers;
import mellemex.reseau.ClientHttpRequest;
import mellemex.thread.transfert.TransfertFtpThread;
import mellemex.transfert.TransfertFiles;
import mellemex.transfert.ftp.TransfertFtpStructure;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Observable;

import ui.composent.appletaws.AppletAWS;
import ui.composent.transfert.FtpJPanel;

public class UploadFtp extends TransfertFtpThread {

	private FtpJPanel panel;
	private TransfertFiles pli;
	private String taille;

	public UploadFtp(TransfertFtpStructure struct,
			ExecThreadListener threadListener,
			AppletAWS_Listener listener,
			TransfertFtpListener ftpListener,
			FtpJPanel ftpPanel, TransfertFiles fil) throws Exception {
		super(struct, threadListener, listener, ftpListener);
		try {
			AppletAWS.println("Upload => FTP");
			this.panel = ftpPanel;
			this.pli = fil;
			long bytesToSend = this.pli.getDossier().length();
			this.taille = Divers.long2HumanSize(bytesToSend);
			AppletAWS.println("Taille upload : " + this.taille
					+ "\n" + this.pli);
			this.panel.jProgressBarTransfert.setMaximum(100);
			progressListener = new TransfertFtpProgressListener(this,
					bytesToSend);
		} catch (Exception e) {
			Divers.printStackTrace(e);
		}
	}

	@Override
	public void run() {

		try {
			AppletAWS.println("Starting connection to FTP server...");
			prepaConection();
			AppletAWS.println("FTP connection succeed.\n");
			String ftpName = Divers.getCleanName(pli.getDossier().getName());
			// Verifie que le fichier est lisible avant l'envoi
			FileInputStream fis = new FileInputStream(pli.getDossier());
			fis.close();

			ftp.upload(pli.getDossier(),progressListener);

			// Informe le serveur du fichier depose
			try {

				ClientHttpRequest httpReq = new ClientHttpRequest(new URL(
						pli.getUrl()).openConnection());
				httpReq.setParameter("MD5", pli.getMd5());
				httpReq.setParameter("Type", pli.getType());
				// The session identifiers come from the listener side through fireGetParam and are
				// cast to String before being sent.
				httpReq.setParameter("IDM", (String) fireGetParam("IDM"));
				httpReq.setParameter("IDG", (String) fireGetParam("IDG"));
				httpReq.setParameter("IDE", (String) fireGetParam("IDE"));
				// The entry's IDR value is sent under the name XML when the entry is a DCE and
				// under IDR otherwise.
				httpReq.setParameter(pli.isDce() ? "XML" : "IDR", pli.getIdr());
				httpReq.setParameter("Numero", pli.getNumPli());
				httpReq.setParameter("Serveur", (String) fireGetParam("Serveur"));
				httpReq.setParameter("session", (String) fireGetParam("session"));
				httpReq.setParameter("typeUpl", "FTP");
				httpReq.setParameter("fichier", ftpName);
				httpReq.setParameter("fichier_nom", pli.getDossier().getName());
				StringWriter writer = new StringWriter();

				InputStreamReader streamReader = new InputStreamReader(httpReq
						.post());
				BufferedReader buffer = new BufferedReader(streamReader);

				String line = "";
				try {
					// readLine drops line terminators, so a reply of "OK" followed by a line
					// "ID=5" is stored as "OKID=5".
					while (null != (line = buffer.readLine())) {
						writer.write(line);
					}
				} finally {
					buffer.close();
				}

				// Sauvegarde de la reponse
				reponse = writer.toString();
				AppletAWS.println("response = " + reponse);
				pli.setReponse(reponse);
				fireStop();

			} catch (MalformedURLException e) {
				throw new Exception("Erreur dans l'URL " + pli.getUrl() + "\n"
						+ e.getMessage());
			} catch (IOException e) {
				throw new Exception("Exception IO:" + e.getMessage());
			}
			

		} catch (UnknownHostException e) {
			AppletAWS.println("Echec de connexion : Host inexistant");
			fireErreur(new Erreur(e, "Echec de connexion : Host inexistant"));
		}catch (IOException e){
			AppletAWS.println("Echec de connexion : TimeOut lors de la connexion");
			fireErreur(new Erreur(e, "Echec de connexion : timeout lors de la connexion"));
		}catch (Exception e) {
			AppletAWS.println("Erreur detectee (Exception) : " + e.getMessage());
			fireErreur(new Erreur(e, "Une erreur est survenue lors du transfert des fichiers."));
		} catch (Throwable e) {
			AppletAWS.println("Erreur detectee (Throwable) : " + e.getMessage());
			fireErreur(new Erreur(e, "Une erreur est survenue lors du transfert des fichiers."));
		} finally {
			if (ftp != null) {
				if (ftp.isConnected()) {
					AppletAWS.println("Closing FTP connection...");
					try {
						ftp.logout();
						ftp.disconnect(true);
					} catch (Exception e1) {
						AppletAWS.println("Error during FTP connection close : "
								+ e1.getMessage());
						// If logout or disconnect(true) throws, disconnect(false) is tried as a
						// second attempt to close.
						try {
							ftp.disconnect(false);
						} catch (Exception e2) {
							AppletAWS.println("Error during FTP connection close : "
									+ e2.getMessage());
						}
					} finally {
						AppletAWS.println("FTP connection close.");
					}

				} else {
					AppletAWS.println("FTP connection is already close.");
				}
			} else {
				AppletAWS.println("No FTP connection to close.");
			}
		}

	}

	@Override
	public void update(Observable o, Object arg) {
		// The argument is parsed as a float percentage and truncated, so "42.7" shows 42 on the
		// bar and "42%" in both texts.
		float cent = Float.parseFloat(arg.toString());
		panel.jProgressBarTransfert.setValue((int) cent);
		panel.jProgressBarTransfert.setToolTipText(pli.getLibelle() + " "
				+ (int) cent + "% \u00e9ffectu\u00e9. Taille totale : " + taille);
		panel.jLabelStatut.setText(pli.getLibelle() + " - Taille total : " + taille
				+ " - " + (int) cent + "% \u00e9ffectu\u00e9.");
	}

	/**
	 * 
	 * @see TransfertFtpThread#getReponse()
	 */
	@Override
	public String getReponse() {
		return reponse;
	}
}
