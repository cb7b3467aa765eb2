/*
 * Runs one HTTP upload or download for a TransfertFiles item, choosing between an Apache-based
 * task and a plain Java task. The constructor builds the task for the mode and starts a panel
 * thread whose run() hands it to a TransfertHttpSwingWorker. A task can call changeMode, and if
 * the transfer then fails, onFinish restarts it in Java mode instead of reporting. Other failures
 * forward the last collected error and publish the status. A success in the pli import applet also
 * posts a notification first.
 */
package ui.composent.transfert;

import mellemex.Constantes;
import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.transfert.http.TransfertHttpListener;
import mellemex.outil.Divers;
import mellemex.thread.transfert.TransfertHttpThread;
import mellemex.thread.transfert.http.apache.DownloadApache;
import mellemex.thread.transfert.http.apache.UploadApacheLast;
import mellemex.thread.transfert.http.java.DownloadJava;
import mellemex.thread.transfert.http.java.UploadJava;
import mellemex.transfert.TransfertFiles;
import mellemex.transfert.http.ApacheUpload;

import java.awt.Cursor;

import ui.composent.TransfertJPanel;
import ui.composent.appletaws.AppletAWS;
import ui.composent.swingworker.TransfertHttpSwingWorker;

public class HttpJPanel extends TransfertJPanel implements Runnable, ExecThreadListener, TransfertHttpListener {
	
	private static final long serialVersionUID = 8466153295334275003L;
	
	/**
	 * Set by changeMode and cleared by erreurFired, restart and a null task; onFinish reads it to
	 * choose between restarting and reporting a failure.
	 */
	public boolean changement = false;
	private TransfertHttpSwingWorker transfertSW;
	private TransfertHttpThread toExec;

	public HttpJPanel(ExecThreadListener threadListener,
					AppletAWS_Listener appletListener,
					int mode,
					TransfertFiles pli,
					int typetransfert
					) throws InterruptedException {
		super(threadListener,appletListener,mode,pli,typetransfert);
		// 0 et 2 : upload, 1 : download
		switch (this.mode) {
			// TRANSFERT_UPLOAD_HELIOS falls through to the same upload task; any other mode leaves
			// toExec null, so run ends the transfer in error.
			case Constantes.TRANSFERT_UPLOAD:
			case Constantes.TRANSFERT_UPLOAD_HELIOS:
				this.createUploadThread();
				break;
			case Constantes.TRANSFERT_DOWNLOAD:
				this.createDownloadThread();
				break;
		}
		AppletAWS.println("Pli N° "+pli.getNumPli());
		this.panelThread = new Thread(this);
		this.panelThread.start();
	}
	
	/**
	 * Traitement des erreurs
	 */
	@Override
	public void erreurdetecte(Thread t, Erreur e, boolean continu) {
		// A non-continuable error interrupts the reporting thread; errors are appended and never
		// replaced, so onFinish forwards the latest one.
		if (!continu) {
			t.interrupt();
		}
		AppletAWS.println("Erreur détectée : "+e, true);
		this.erreurs.add(e);
	}

	@Override
	public void erreurFired() {
		// Clearing the flag makes a later failing onFinish report the error instead of restarting.
		this.changement = false;
		AppletAWS.println("Transfert terminé sur erreur.");
	}

	@Override
	public void changeMode() {
		this.changement = true;
		AppletAWS.println("Changement de mode de transfert.");
	}
	
	/**
	 * Execution du Thread
	 */
	@Override
	public void run() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// Without a task (its creation failed) the transfer ends in error.
		if (toExec == null) {
			this.changement = false;
			onFinish(Constantes.TRANSFERT_ERREUR);
			return;
		}
		transfertSW = new TransfertHttpSwingWorker(this, toExec);
		transfertSW.execute();
	}

	@Override
	protected void createUploadThread() {
		try {
			// 0 : Apache, sinon Java
			if (typeTransfertThread==Constantes.HTTP_APACHE) {
				// HTTP_APACHE selects the Apache uploader and any other value the Java one; unlike
				// the download tasks, both receive this panel rather than threadListener as their
				// first listener.
				toExec = new UploadApacheLast(this,
						appletListener,
						this,
						this,
						pli);
				
			} else {
				toExec = new UploadJava(this,
						appletListener,
						this,
						this,
						pli);
			}
		} catch (Exception e) {
			Divers.printStackTrace(e);
			// A failed build is recorded and toExec is nulled, so run reports TRANSFERT_ERREUR at
			// once instead of running a stale task.
			this.erreurs.add(new Erreur(e));
			toExec = null;
		}
	}

	@Override
	protected void createDownloadThread() {
		try {
			boolean appletCanUseApache;
			String appletName = (String) fireGetParam("applet");
			// Apache download is ruled out for the three applets whose localized names are
			// compared here; a null "applet" parameter makes equals throw, and the catch below
			// records that as the error.
			appletCanUseApache=
					!appletName.equals(AppletAWS.getLang("applet.acheteur.pli.import.name"))
					&&
					!appletName.equals(AppletAWS.getLang("applet.acheteur.archivage.name"))
					&&
					!appletName.equals(AppletAWS.getLang("applet.dce.dlall.name"))
					;
			if (typeTransfertThread==Constantes.HTTP_APACHE && appletCanUseApache) {
				toExec = new DownloadApache(threadListener,
						appletListener,
						this,
						this,
						pli);
			} else {
				toExec = new DownloadJava(threadListener,
						appletListener,
						this,
						this,
						pli);
			}
		} catch (Exception e) {
			Divers.printStackTrace(e);
			this.erreurs.add(new Erreur(e));
			toExec = null;
		}
	}

	@Override
	public void restart() {
		// Java mode is forced before rebuilding so both builders pick the Java task; this is the
		// fallback taken after changeMode.
		this.typeTransfertThread = Constantes.HTTP_JAVA;
		switch (mode) {
			case Constantes.TRANSFERT_UPLOAD:
			case Constantes.TRANSFERT_UPLOAD_HELIOS:
				this.createUploadThread();
				break;
			case Constantes.TRANSFERT_DOWNLOAD:
				this.createDownloadThread();
				break;
			}
			this.panelThread = new Thread(this);
			this.panelThread.start();
		// Clearing the flag means a second failure of the restarted transfer is reported, unless
		// the new task calls changeMode again.
		this.changement = false;
	}

	@Override
	public void onFinish(int status) {
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		jProgressBarTransfert.setValue(100);
		repaint();
		if (status!=Constantes.TRANSFERT_OK) {
			// A pending mode change turns the failure into a restart, and no status is published
			// yet.
			if (changement) {
				this.restart();
			} else {
				if (!this.erreurs.isEmpty()) {
					this.threadListener.erreurdetecte(this.panelThread, this.erreurs.get(this.erreurs.size()-1), false);
				}
				this.status = status;
				this.fireStatutChanged(status);
			}
		} else {
			String applet = (String) fireGetParam("applet");
			// On success, the pli import applet also posts the item's IDR to urlNotification with
			// a 5000 ms connection timeout; a failed post is only logged and the status stays OK.
			if (applet.equals(AppletAWS.getLang("applet.acheteur.pli.import.name"))) {
				String urlNotif = (String) fireGetParam("urlNotification");
				ApacheUpload au = new ApacheUpload(urlNotif);
				au.setConnectionTimeout(5000);
				au.addParamsPost("IDR", pli.getIdr());
				try {
					au.execute();
				} catch (Exception e) {
					AppletAWS.println("Erreur lors de l'envoi de la notification du téléchargement d'un pli.");
					Divers.printStackTrace(e);
				}
			}
			this.status = status;
			this.fireStatutChanged(status);
		}
	}
}
