/*
 * Runs one FTP upload or download for a TransfertFiles item. The constructor points the item at
 * the "urlChargement" parameter, builds the connection structure from configuration chosen by the
 * "Serveur" parameter, and creates the task for the mode. It then starts a panel thread whose
 * run() hands the task to a TransfertFtpSwingWorker. Errors the task reports are logged and
 * collected in the inherited list. onFinish either rebuilds and reruns the task on the user's
 * request, or forwards the last collected error and publishes the final status.
 */
package ui.composent.transfert;

import mellemex.Constantes;
import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.transfert.ftp.TransfertFtpListener;
import mellemex.outil.Divers;
import mellemex.thread.transfert.TransfertFtpThread;
import mellemex.thread.transfert.ftp.DownloadFtp;
import mellemex.thread.transfert.ftp.UploadFtp;
import mellemex.transfert.TransfertFiles;
import mellemex.transfert.ftp.TransfertFtpStructure;

import java.awt.Cursor;

import javax.swing.JOptionPane;

import ui.composent.TransfertJPanel;
import ui.composent.appletaws.AppletAWS;
import ui.composent.swingworker.TransfertFtpSwingWorker;

public class FtpJPanel extends TransfertJPanel implements TransfertFtpListener {

	private TransfertFtpSwingWorker transfertSW;
	/**
	 * Set by createUploadThread or createDownloadThread and replaced on each retry; it stays null
	 * for any mode other than upload or download.
	 */
	private TransfertFtpThread toExec;
	
	private TransfertFtpStructure structure;
								
	/**
	 * Gestion des erreurs du thread.
	 */
	@Override
	public void erreurdetecte(Thread t, Erreur e, boolean continu) {
		// A non-continuable error interrupts the reporting thread; either way the error is logged
		// and appended, so retries add to the same list and onFinish reports only its last entry.
		if (!continu) {
			t.interrupt();
		}
		AppletAWS.println("Erreur détecté : "+e, true);
		this.erreurs.add(e);
	}

	@Override
	public void erreurFired() {
		AppletAWS.println("Transfert terminé.");	
	}

	/**
	 * Initialize et Execute le SwingWorker.
	 */
	@Override
	public void run() {
		AppletAWS.println("Starting process...");
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			transfertSW = new TransfertFtpSwingWorker(this,toExec);
			transfertSW.execute();
		} catch (Exception e) {
			Divers.printStackTrace(e);
		}
	}
	
	public FtpJPanel(ExecThreadListener threadListener, AppletAWS_Listener appletListener,
			int mode,
			TransfertFiles pli,
			int typetransfert
			) {
		super(threadListener,appletListener,mode,pli,typetransfert);
		try {
			AppletAWS.println("Creating ftpPanel...");
			this.pli.setUrlTransfert((String) this.fireGetParam("urlChargement"));
			// The structure must exist before a task is built, because both builders pass it to
			// the FTP task; its four values come from the configuration keys
			// ftp.<Serveur>.adresse, .port, .login and .pass.
			this.structure = new TransfertFtpStructure(
					"Upload DCE",
					AppletAWS.getConfig("ftp."+(String) fireGetParam("Serveur")+".adresse"),
					AppletAWS.getConfig("ftp."+(String) fireGetParam("Serveur")+".port"),
					AppletAWS.getConfig("ftp."+(String) fireGetParam("Serveur")+".login"),
					AppletAWS.getConfig("ftp."+(String) fireGetParam("Serveur")+".pass")
					);
			// 0 : upload, 1 : download
			switch (this.mode) {
				case Constantes.TRANSFERT_UPLOAD:
					this.createUploadThread();
					break;
				case Constantes.TRANSFERT_DOWNLOAD:
					this.createDownloadThread();
					break;
			}
			// Reached only if everything above succeeded; an exception earlier is printed and the
			// transfer never starts.
			this.panelThread = new Thread(this);
			this.panelThread.start();
		} catch (Exception e) {
			Divers.printStackTrace(e);
		}
	}

	@Override
	protected void createUploadThread() {
		AppletAWS.println("Loading upload Thread...");
		try {
			toExec = new UploadFtp(
					this.structure,
					this.threadListener,
					this.appletListener,
					this,
					this,
					this.pli);
		} catch (Exception e) {
			// On failure the exception is only printed and toExec keeps its previous value, which
			// is null on the first build; the download builder below behaves the same way.
			Divers.printStackTrace(e);
		}
	}

	@Override
	protected void createDownloadThread() {
		AppletAWS.println("Loading download Thread...");
		try {
				toExec = new DownloadFtp(
						this.structure,
						this.threadListener,
						this.appletListener,
						this,
						this,
						this.pli);
		} catch (Exception e) {
			Divers.printStackTrace(e);
		}
	}

	@Override
	public void restart() {
		// Rebuilds the task for the current mode and runs it on a fresh panel thread, the same
		// path a retry accepted in onFinish takes.
		this.typeTransfertThread = Constantes.HTTP_JAVA;
		switch (mode) {
			case Constantes.TRANSFERT_UPLOAD:
				this.createUploadThread();
				break;
			case Constantes.TRANSFERT_DOWNLOAD:
				this.createDownloadThread();
				break;
			}
			this.panelThread = new Thread(this);
			this.panelThread.start();
	}

	@Override
	public void onFinish(int status) {
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		jProgressBarTransfert.setValue(100);
		repaint();
		// Any status other than TRANSFERT_OK opens a modal yes/no dialog that names the item's
		// folder and asks whether to retry.
		if (status!=Constantes.TRANSFERT_OK) {
			int option = JOptionPane.showConfirmDialog(null,
					"Une erreur s'est produite lors du transfert du fichier "+pli.getDossier().getName()+".\nVoulez vous retenter l'envoi ?",
					"Erreur de transfert", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
			if (option==JOptionPane.YES_OPTION) {
				// A retry resets the bar, builds a new task and starts a new panel thread; no
				// status is published until a later onFinish.
				jProgressBarTransfert.setValue(0);
				this.typeTransfertThread = Constantes.HTTP_JAVA;
				switch (mode) {
				case Constantes.TRANSFERT_UPLOAD:
					this.createUploadThread();
					break;
				case Constantes.TRANSFERT_DOWNLOAD:
					this.createDownloadThread();
					break;
				}
				this.panelThread = new Thread(this);
				this.panelThread.start();
			} else {
				if (!this.erreurs.isEmpty()) {
					// Declining forwards the most recent error, if there is one, to the thread
					// listener as non-continuable, then stores and publishes the failing status.
					this.threadListener.erreurdetecte(this.panelThread, this.erreurs.get(this.erreurs.size()-1), false);
				}
				this.status = status;
				this.fireStatutChanged(status);
			}
		} else {
			this.status = status;
			this.fireStatutChanged(status);
		}
	}
}
