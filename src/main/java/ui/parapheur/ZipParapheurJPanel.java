/*
 * Builds and runs the processing step that follows piece selection for a signature folder, then
 * moves on to the next screen or to an error report. The constructor gets the shared configuration
 * parser and calls create on it, has InitThread fill the processToExec list, and waits until that
 * thread ends. run then hands the list to a ZipParapheurSwingWorker. Problems reach the shared
 * erreurs list, either from the constructor's catch or from the erreurdetecte callbacks. onFinish
 * reads that list to choose between onErreur and a change of panel.
 */
package ui.parapheur;

import mellemex.Constantes;
import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.outil.CryptoOutils;
import mellemex.outil.Divers;
import mellemex.outil.certificat.Certificats;
import mellemex.outil.xmlparser.Config_XMLParser;
import mellemex.thread.InitThread;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.text.html.parser.ParserDelegator;

import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.ContentAppletAWSJPanel;
import ui.composent.appletaws.RapportErreurJPanel;
import ui.dce.ListingTransfertJPanel;
import ui.parapheur.swingworker.ZipParapheurSwingWorker;

public class ZipParapheurJPanel extends ContentAppletAWSJPanel implements Runnable, ExecThreadListener {

	/**
	 * Swing worker that runs the prepared threads; it is created in run, so it is null until the
	 * background thread from the constructor starts.
	 */
	private ZipParapheurSwingWorker processSW;
	/**
	 * List passed to InitThread through setVecteur and replaced by its getVecteur result; its size
	 * becomes the progress bar's maximum.
	 */
	private ArrayList<Thread> processToExec = new ArrayList<Thread>();
	/**
	 * Errors gathered during setup and processing; onFinish only advances to a new screen when
	 * this list is empty.
	 */
	public ArrayList<Erreur> erreurs = new ArrayList<Erreur>();
	public boolean continuOnErreurs = false;
	/**
	 * Set to false by the previous button; onFinish then opens ParapheurBrowserJPanel instead of
	 * the transfer listing.
	 */
	public boolean continu = true;
	
	/**
	 * Static, so every instance shares it; each new panel replaces it with the instance from
	 * Config_XMLParser.getInstance.
	 */
	public static Config_XMLParser parser;
	public static byte[] cleCryptage;
	public static CryptoOutils outils;
	public static Certificats certifAcheteur;
	
	
    private JButton jButtonPrev; 
    private JLabel jLabel1;
    /**
     * Public so that code holding this panel, such as the swing worker it is given, can reach the
     * bar directly.
     */
    public JProgressBar jProgressBar;

	
	public ZipParapheurJPanel(AppletAWS_Listener listener) {
		super(listener);
		parser = Config_XMLParser.getInstance(listener);
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		AppletAWS.changeEtape(AppletAWS.getLang("cryptagejpanel.etape"));
		AppletAWS.println(AppletAWS.getLang("cryptagejpanel.etape"), true);
		AppletAWS.changeAide(AppletAWS.getLang("cryptagejpanel.aide.frame"));
	
		initComponents();
		
		new ParserDelegator();
		
		// The parameter is cast to Boolean and unboxed, so it must have been stored as a Boolean.
		continuOnErreurs = (Boolean)fireGetParam("ContinuOnErreurs");
		
		setBackground(Color.white);
		
		jProgressBar.setValue(0);
		
			
		try {
			parser.create();
			
			InitThread init = InitThread.getInstance(this, appletListener, null, null, null);
			init.setVecteur(processToExec);
			// init starts work on another thread; the loop below polls isAlive every 10 ms, so the
			// constructor only returns after that thread has finished and the list has been
			// filled.
			init.init(InitThread.ZIP_PARAPHEUR);
			
			// attente de la fin du travail
			while (init.isAlive()) {
				try {
					Thread.sleep(10);
				} catch (Exception e) {
					Divers.printStackTrace(e);
				}
			}
			
			processToExec = init.getVecteur();
			// One progress step per prepared thread, so for example 4 threads give a maximum of 4.
			jProgressBar.setMaximum(processToExec.size());
			
			// Starting the worker from a separate thread lets the constructor return and the panel
			// be shown first.
			Thread start = new Thread(this);
			start.start();
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

		} catch (Exception e) {
			// Any setup failure goes to the error report once the panel is shown.
			erreurs.add(new Erreur(e));
			// onErreur replaces this panel, so it is deferred until after the panel is displayed.
			apresAffichage(this::onErreur);
		}
	}
	
	
	public void run() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		processSW = new ZipParapheurSwingWorker(this, processToExec);
		processSW.execute();
	}

	
	/**
	 * Interrupts the reporting thread only when continuation is refused; the parameter continu
	 * hides the field of the same name, which is not changed here.
	 */
	public void erreurdetecte(Thread t, Erreur e, boolean continu) {
		if (!continu) {
			t.interrupt();
		}
		AppletAWS.println("Erreur detectee : " + e, true);
		erreurs.add(e);
	}


	/**
	 * Same handling as the single-error form, applied to each array entry in order.
	 */
	public void erreurdetecte(Thread t, Erreur[] listErreurs,
			boolean continu) {
		if (!continu) {
			t.interrupt();
		}
		for (int i = 0; i < listErreurs.length; i++) {
			AppletAWS.println("Erreur détecté : " + listErreurs[i], true);
			erreurs.add(listErreurs[i]);
		}
	}


    private void initComponents() {
        jProgressBar = new JProgressBar();
        jLabel1 = new JLabel();
        jButtonPrev = new JButton();

        setMaximumSize(new Dimension(780, 400));
        setMinimumSize(new Dimension(0, 0));
        setPreferredSize(new Dimension(600, 300));

        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText(AppletAWS.getLang("cryptagejpanel.progressebar"));

        jButtonPrev.setText(AppletAWS.getLang("applet.depot.JButton.precedent.txt"));
        jButtonPrev.setMaximumSize(new Dimension(140, 27));
        jButtonPrev.setPreferredSize(new Dimension(140, 27));
        jButtonPrev.setSize(140, 27);
        jButtonPrev.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonPrevActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jProgressBar, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 580, Short.MAX_VALUE)
                    .addComponent(jLabel1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 580, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonPrev, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jLabel1)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 217, Short.MAX_VALUE)
                    .addComponent(jButtonPrev, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap())
        );
    }

    /**
     * Only records the choice; the screen changes when onFinish runs.
     */
    private void jButtonPrevActionPerformed(ActionEvent evt) {
    	continu = false;
    }

	/**
	 * The bar is forced to its maximum whatever was reached, then errors decide the next screen.
	 */
	public void onFinish(String text) {
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		jProgressBar.setIndeterminate(false);
		jProgressBar.setValue(jProgressBar.getMaximum());
		repaint();
		
		if (erreurs.isEmpty()) {
			JPanel nextJPanel = null;
			
			try {
				// Building the next panel can fail; that failure is added to the errors and
				// reported instead of changing panel.
				nextJPanel = (!continu ? new ParapheurBrowserJPanel(appletListener) : new ListingTransfertJPanel(appletListener, false, Constantes.TRANSFERT_UPLOAD));
			} catch (Throwable e1) {
				e1.printStackTrace();
				erreurs.add(new Erreur(new Exception(e1)));
				onErreur();
				return;
			}
			
			try {
				fireChangePanel(nextJPanel);
			} catch(Throwable e) {
				Divers.printStackTrace(e);
			}	

		} else {
			onErreur(); 
		}	
		
	}
	
	/**
	 * Shows every collected error in a RapportErreurJPanel in place of this one.
	 */
	public void onErreur() {
		RapportErreurJPanel erreur = new RapportErreurJPanel(appletListener, erreurs);
		try {
			fireChangePanel(erreur);
		} catch(Throwable e) {
			Divers.printStackTrace(e);
		}	
	}

}
