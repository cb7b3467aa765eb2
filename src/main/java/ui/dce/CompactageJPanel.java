/*
 * Shows a progress panel while a list of threads compacts the files, then moves on to the upload
 * listing or to an error report. The constructor has an InitThread fill the thread list and waits
 * for it. It then sizes the progress bar to the number of threads and starts a thread whose run()
 * hands the list to a CompactageSwingWorker. Compaction threads report problems through
 * erreurdetecte, which collects them. onFinish opens a ListingTransfertJPanel for upload when
 * nothing was collected, and a RapportErreurJPanel otherwise.
 */
package ui.dce;

import mellemex.Constantes;
import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.outil.Divers;
import mellemex.thread.InitThread;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.ContentAppletAWSJPanel;
import ui.composent.appletaws.RapportErreurJPanel;
import ui.dce.swingworker.CompactageSwingWorker;

/**
 * <b>DCE - Compactage des fichiers<b>
 */
public class CompactageJPanel extends ContentAppletAWSJPanel implements Runnable, ExecThreadListener {

	private CompactageSwingWorker processSW;
	
	/**
	 * Thread de compactage à Exécuter
	 */
	public ArrayList<Thread> processToExec = new ArrayList<Thread>();
	
	/**
	 * Liste des erreurs survenue
	 */
	public ArrayList<Erreur> erreurs = new ArrayList<Erreur>();
	
	/**
	 * Mode de compactage : Si false, arrete le compactage si une erreur est détectée.
	 */
	public boolean continuOnErreurs = false;
	
	
	private static int nbEntOk = 0;
	
	/**
	 * Gestion des erreurs des threads de compactage
	 */
	@Override
	public void erreurdetecte(Thread t, Erreur e, boolean continu) {
		// continu only decides whether the reporting thread is interrupted; the error is kept
		// either way, so onFinish will show the report.
		if (!continu) {
			t.interrupt();
		}
		AppletAWS.println("Erreur détecté : "+e, true);
		this.erreurs.add(e);
	}

	/**
	 * Gestion des erreurs des threads de compactage
	 */
	@Override
	public void erreurdetecte(Thread t, Erreur[] listErreurs, boolean continu) {
		if (!continu) {
			t.interrupt();
		}
		// Each error of the batch is logged and appended in order; an empty array adds nothing but
		// still interrupts t when continu is false.
		for (int i = 0; i < listErreurs.length; i++) {
			AppletAWS.println("Erreur détecté : "+listErreurs[i], true);
			this.erreurs.add(listErreurs[i]);
		}
	}
	
	@Override
	public void run() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// Runs on the thread started by the constructor, after processToExec holds the threads
		// produced by InitThread.
		processSW = new CompactageSwingWorker(this,processToExec);
		processSW.execute();
	}
	
	public CompactageJPanel(AppletAWS_Listener listener) {
		super(listener);
		AppletAWS.changeEtape(AppletAWS.getLang("compactagejpanel.etape"));
		AppletAWS.println(AppletAWS.getLang("compactagejpanel.etape"), true);
		AppletAWS.changeAide(AppletAWS.getLang("compactagejpanel.aide.frame"));
		// An absent parameter keeps the stop-on-error default; a present one must be a Boolean,
		// otherwise the cast throws out of the constructor before the form is built.
		if (this.fireGetParam("ContinuOnErreurs")==null) {
			this.continuOnErreurs = false;
		} else {
			this.continuOnErreurs = (Boolean) this.fireGetParam("ContinuOnErreurs");
		}
		initComponents();
		setBackground(Color.white);
		jProgressBar.setValue(0);
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// The panel is passed as the thread listener, and the list to fill is handed over
			// before init starts.
			InitThread init = InitThread.getInstance(this, listener, null, null, null);
			init.setVecteur(this.processToExec);
			// 4 : initialisation du compactage
			init.init(InitThread.DCE_THREAD);
			// Polls every 10 ms until the init thread ends, blocking the constructor so the list
			// is complete before the bar is sized; an interrupted sleep is printed and polling
			// goes on.
			while (init.isAlive()) {
				try {
					Thread.sleep(10);
				} catch (Exception e) {
					Divers.printStackTrace(e);
				}
			}
			// Reassigned from InitThread so the bar and the worker both use the list it produced.
			processToExec = init.getVecteur();
			// On reinjecte le vecteur de compactage dans le ProgressBar
			jProgressBar.setMaximum(processToExec.size());
			// The bar has one step per compaction thread, so 5 threads give a range of 0 to 5; the
			// worker is launched on a separate thread.
			Thread start = new Thread(this);
			start.start();
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		} catch (Exception e) {
			// An exception during initialisation is recorded and the error report is shown once
			// the panel is. In that case the worker thread never starts.
			erreurs.add(new Erreur(e));
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			apresAffichage(this::onErreur);
		}
	}

	/** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        GroupLayout layout;

        jProgressBar = new JProgressBar();
        jLabel1 = new JLabel();

        // The panel defaults to 600x300 and may grow up to 780x400.
        setMaximumSize(new Dimension(780, 400));
        setMinimumSize(new java.awt.Dimension(0, 0));
        setPreferredSize(new java.awt.Dimension(600, 300));

        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText(AppletAWS.getI18n("compactagejpanel.progressebar"));

        layout = new GroupLayout(this);
        this.setLayout(layout);
        // Label and bar share one column that starts at 580 pixels and may widen; vertically, the
        // trailing gap of at least 255 keeps them at the top.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 580, Short.MAX_VALUE)
                    .addComponent(jProgressBar, GroupLayout.DEFAULT_SIZE, 580, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(255, Short.MAX_VALUE))
        );
    }
    
    public void onFinish(String text) {
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		// The bar is filled to its maximum whatever the outcome, before the next panel is chosen.
		jProgressBar.setValue(jProgressBar.getMaximum());
		repaint();
		// Any collected error, even one from a thread that was allowed to continue, sends the user
		// to the report instead of the listing.
		if (erreurs.isEmpty()) {
			try {
				// The listing opens in upload mode; a failure while building or switching to it is
				// only printed, and this panel stays shown.
				JPanel suivantpanel = new ListingTransfertJPanel(appletListener, false, Constantes.TRANSFERT_UPLOAD);
				try {
					fireChangePanel(suivantpanel);
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				} catch (Throwable e) {
					Divers.printStackTrace(e);
				}
			} catch (Exception e) {
				Divers.printStackTrace(e);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} else {
			this.onErreur();
		}
    }
    
    /**
     * Used both by onFinish and after an initialisation failure; the report gets the whole
     * collected error list.
     */
    public void onErreur() {
		//Chargement du panel rapport d'erreur
		RapportErreurJPanel erreur = new RapportErreurJPanel(appletListener,erreurs);
		try {
			fireChangePanel(erreur);
		} catch (Throwable e) {
			Divers.printStackTrace(e);
		}
    }
    
    private JLabel jLabel1;
    public JProgressBar jProgressBar;
}
