package ui.composent;

import mellemex.Constantes;
import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.TransfertListener;
import mellemex.outil.Divers;
import mellemex.transfert.TransfertFiles;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.ContentAppletAWSJPanel;

/**
 * Panneau contenant la barre de progression de téléversement d'un dossier
 *
 */
public class TransfertJPanel extends ContentAppletAWSJPanel implements Runnable, ExecThreadListener{

	/**
	 * Every listener and the transfer target (pli) are fixed at construction. Subclasses start the
	 * transfer threads in the run, createUploadThread and createDownloadThread hooks.
	 */
	protected ExecThreadListener threadListener;
	protected Thread panelThread;
	protected TransfertFiles pli;
	/**Liste de toutes les erreurs rencontrées pendant l'upload du dossier*/
	protected ArrayList<Erreur> erreurs = new ArrayList<Erreur>();
	/**
	 * Set to 0 by the constructor. In this class only the constructor writes it, and
	 * fireStatutChanged does not change it.
	 */
	protected int status;
	protected int mode;
	protected int typeTransfertThread;
	/** Set once the panel is first on screen (addNotify). */
	private volatile boolean affiche;
	
	public javax.swing.JLabel jLabelStatut;
	public javax.swing.JProgressBar jProgressBarTransfert;
	/**
	 * Constructeur. Initialise tous les composants graphiques du panneau de transfert.
	 * @param threadListener 
	 * @param listenerPanel écouteur de l'applet ajouté au panneau
	 * @param mode définition du mode Silence
	 * @param pli dossier à Transférer
	 * @param typetransfert déffinition du type de transfert effectué (UPLOAD ou DOWNLOAD)
	 */
	public TransfertJPanel(ExecThreadListener threadListener,
			AppletAWS_Listener listenerPanel, int mode, TransfertFiles pli,
			int typetransfert) {
		// The parent constructor registers listenerPanel and sets an 800x800 preferred size;
		// initComponents below replaces those sizes.
		super(listenerPanel);
		this.threadListener = threadListener;
		typeTransfertThread = typetransfert;
		this.pli = pli;
		this.mode = mode;
		this.status = Constantes.TRANSFERT_NOT;
		// Runs after the fields are assigned, so the widgets exist before any subclass starts a
		// thread.
		initComponents();
		this.setBackground(Color.white);
		// Registered here, before the subclass starts the transfer: registered by the listing after
		// construction, a transfer that ended first was never reported.
		if (threadListener instanceof TransfertListener)
			addTransfertListener((TransfertListener) threadListener);
	}
	
	@Override
	public void addNotify() {
		super.addNotify();
		affiche = true;
	}

	/**
	 * Ajout d'un ecouteur de transfert
	 * @param listener auditeur de transfert à ajouter
	 */
	public void addTransfertListener(TransfertListener listener) {
        // Shares the parent's EventListenerList. Entries are keyed by class, so transfer listeners
        // and applet listeners never mix.
        listeners.add(TransfertListener.class, listener);
    }

	/**
	 * Suppression d'un ecouteur de transfert
	 * @param listener auditeur de transfert à supprimer
	 */
    public void removeTransfertListener(TransfertListener listener) {
        listeners.remove(TransfertListener.class, listener);
    }

    /**
     * Renvoie la liste des auditeurs
     * @return liste des ecouteurs de transfert
     */
    public TransfertListener[] getTransfertListeners() {
        return listeners.getListeners(TransfertListener.class);
    }

    /**
     * Lève un évenement de changement de statut
     * @param newStatut
     */
    protected void fireStatutChanged(final int newStatut) {
        // The transfer starts in the constructor: ended before its listing is on screen, it waits,
        // or the listing, shown after, replaced the panel that this end opened.
        boolean interrompu = false;
        while (!affiche)
            try { Thread.sleep(10); } catch (InterruptedException e) { interrompu = true; Divers.printStackTrace(e); }
        if (interrompu)
            Thread.currentThread().interrupt();
        // getListeners returns an array, so a listener that adds or removes listeners while
        // handling the event does not change this loop.
        for (TransfertListener listener : getTransfertListeners()) {
        	listener.statusChanged(newStatut);
        }
    }

    /**
     * Méthode appelée lorsqu'une erreur est detectée durant un transfert.<br/>
     * Arrete le thread si continu est à false<br/>
     * Ajoute une erreur à la liste des erreurs déjà rencontrées
     * @param t thread en cours d'execution
     * @param e erreur detectée
     * @param continu indiquant si le thread doit s'arreter ou non
     */
	@Override
	public void erreurdetecte(Thread t, final Erreur e, boolean continu) {
		// interrupt only sets the thread's flag or wakes a blocking call; the transfer code must
		// check it to actually stop.
		if (!continu)
			t.interrupt();
		AppletAWS.println("Erreur détectée : "+e, true);
		// The error is recorded even when the thread is stopped, so erreurs also holds the error
		// that ended the transfer.
		erreurs.add(e);
	}
	
    /**
     * Méthode appellée lorsque plusieurs erreurs sont detectées durant un transfert.<br/>
     * Arrete le thread si continu est à false<br/>
     * Ajoute chaque erreur de la liste des erreurs à la liste des erreurs déjà rencontrées
     * @param t thread en cours d'execution
     * @param listErreurs listes des erreurs detectées
     * @param continu indiquant si le thread doit s'arreter ou non
     */
	@Override
	public void erreurdetecte(Thread t, final Erreur[] listErreurs, boolean continu) {
		// Unlike the single-error overload, the interrupt is requested before any error in the
		// batch is logged.
		if (!continu)
			t.interrupt();
		// listErreurs must not be null. An empty array only triggers the interrupt check.
		for (int i=0;i<listErreurs.length;i++) {
			AppletAWS.println("Erreur détectée : "+listErreurs[i], true);
			erreurs.add(listErreurs[i]);
		}
	}

	/**
	 * Méthode à écrire et appeler dans chaque sous-classes
	 */
	@Override
	public void run() {}

	/**
	 * Méthode à définir dans les sous-classes qui héritent de cette classe
	 */
	protected void createUploadThread() {
		
	}
	
	/**
	 * Méthode à définir dans les sous-classes qui héritent de cette classe
	 */
	protected void createDownloadThread() {
		
	}
	
	/**
	 * Redémarre le transfert (à définir dans les sous-classes)
	 */
	public void restart() {}
	
	/**
	 * Indique que le transfert a delivré une réponse
	 * @param typeReponse type de la réponse délivrée par le serveur
	 */
	public void onFinish(int typeReponse) {}
	
	/**
	 * Renvoie le mode sélectionné
	 * @return le mode sélectionné
	 */
	public int getMode() {
		return this.mode;
	}
	
	/**
	 * Renvoie le status ou état actuel du transfert
	 * @return état actuel du transfert
	 */
	public int getStatus() {
		return this.status;
	}
	
	/**
	 * Renvoie le dossier en cours de transfert
	 * @return dossier en cours de transfert
	 */
	public File getTransferedFile() {
		// pli must be non-null. The same applies to getMD5 and getReponse.
		return this.pli.getDossier();
	}
	
	/**
	 * Renvoie le MD5 du pli à envoyer
	 * @return MD5 du pli
	 */
	public String getMD5() {
		return this.pli.getMd5();
	}
	
	/**
	 * Renvoie le nom de la réponse associé au dossier
	 * @return nom de la réponse associé au dossier
	 */
	public String getReponse() {
		return this.pli.getReponse();
	}
	
	/**
	 * Sizes: preferred 200x50, minimum 200x40, maximum 1980x400. The label and bar share one
	 * column that starts at 180 px and stretches to the panel width.
	 */
	private void initComponents() {
		this.jLabelStatut = new javax.swing.JLabel();
		this.jProgressBarTransfert = new javax.swing.JProgressBar();

		this.setMaximumSize(new java.awt.Dimension(1980, 400));
		this.setMinimumSize(new java.awt.Dimension(200, 40));
		this.setPreferredSize(new java.awt.Dimension(200, 50));

		this.jLabelStatut.setHorizontalAlignment(SwingConstants.LEFT);

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(this.jProgressBarTransfert, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE)
					.addComponent(this.jLabelStatut, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE))
				.addContainerGap()));
		// The top gap is at least 30 px and absorbs extra height, so the label and the bar stay at
		// the bottom edge, label above bar.
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap(30, Short.MAX_VALUE)
				.addComponent(this.jLabelStatut)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(this.jProgressBarTransfert, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
	}
}
