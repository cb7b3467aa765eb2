/*
 * Runs, as a thread, the download-side preparation for one file entry. It measures the entry's
 * local file, shows its size in human-readable form, puts the panel's progress bar on a 0 to 100
 * scale and builds a progress listener over that byte count, then signals completion through
 * fireStop. Any failure goes to fireErreur instead. Whatever the outcome, a connected FTP client
 * is logged out and disconnected.
 */
package mellemex.thread.transfert.ftp;

import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.transfert.ftp.TransfertFtpListener;
import mellemex.listener.transfert.ftp.TransfertFtpProgressListener;
import mellemex.outil.Divers;
import mellemex.thread.transfert.TransfertFtpThread;
import mellemex.transfert.TransfertFiles;
import mellemex.transfert.ftp.TransfertFtpStructure;

import java.util.Observable;

import ui.composent.appletaws.AppletAWS;
import ui.composent.transfert.FtpJPanel;

public class DownloadFtp extends TransfertFtpThread {

	private FtpJPanel panel;
	private TransfertFiles pli;
	private String taille;

	public DownloadFtp(TransfertFtpStructure struct,
			ExecThreadListener threadListener,
			AppletAWS_Listener listener, TransfertFtpListener ftpListener,
			FtpJPanel ftpPanel, TransfertFiles fil) throws Exception {
		super(struct, threadListener, listener, ftpListener);
		this.panel = ftpPanel;
		this.pli = fil;
	}

	@Override
	public void run() {
		AppletAWS.println("Download => FTP");

		try {
			// The byte count of the entry's file is used twice: it gives the displayed size and
			// the total the progress listener measures against.
			long bytesToSend = pli.getDossier().length();
			taille = Divers.long2HumanSize(bytesToSend);
			AppletAWS.println("Taille upload : " + taille + "\n" + pli);

			// A fixed maximum of 100 lets update write a percentage straight into the bar.
			panel.jProgressBarTransfert.setMaximum(100);

			AppletAWS.println("Starting connection to FTP server");

			progressListener = new TransfertFtpProgressListener(this,
					bytesToSend);
			String ftpName = Divers.getCleanName(pli.getDossier().getName());

			fireStop();

		}

		catch (Exception e1) {
			AppletAWS.println("Echec de connexion : " + e1.getMessage());
			fireErreur(new Erreur(e1, "Echec de connexion : "
					+ e1.getMessage()));
		} catch (Throwable e) {
			AppletAWS.println("Erreur d\u00e9t\u00e9ct\u00e9");
		} finally {
			if (ftp.isConnected()) {
				try {
					ftp.logout();
					ftp.disconnect(true);
				} catch (Exception e1) {
					Divers.printStackTrace(e1);
				}
			}
		}

	}

	@Override
	public void update(Observable o, Object arg) {
		// The argument is read as a float percentage and truncated by the int casts, so an
		// argument of "42.7" shows 42 on the bar and "42%" in both the tooltip and the status
		// label.
		float cent = Float.parseFloat(arg.toString());
		panel.jProgressBarTransfert.setValue((int) cent);
		panel.jProgressBarTransfert.setToolTipText(pli.getLibelle() + " "
				+ (int) cent + "% \u00e9ffectu\u00e9. Taille total : " + taille);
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
