/*
 * Modal-style host for certificate selection: one swappable 500 by 500 area shows the current
 * panel, and the chosen certificate is reported to the registered SelectCertifListener instances.
 * The constructor builds the layout, registers the given listener, swaps in the store browser
 * panel and only then shows the dialog. Each finish overload turns its input into a Certificats,
 * notifies the listeners, logs and disposes the dialog. The current panel is held in a static
 * field, so every instance of this class shares it.
 */
package ui.dialog;

import SecureBlackbox.Base.TElX509Certificate;

import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.SelectCertifListener;
import mellemex.outil.certificat.Certificats;

import java.awt.Dimension;
import java.awt.Frame;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.text.html.parser.ParserDelegator;

import ui.composent.appletaws.AppletAWS;
import ui.composent.dialogaws.DialogAWS;
import ui.dialog.certificat.MagasinBrowserJPanel;

/**
 * Permet de selectionner un certificat convenable.
 */
public class SelectCertifJDialog extends DialogAWS{
	
	/**
	 * Identifiant de serialisation du dialog
	 */
    private static final long serialVersionUID = 3063057364607795431L;

	/**
	 * Listener écoutant la selection d'un certificat
	 */
	protected SelectCertifListener certifListener;
	
	/**
	 * Le panel global du dialog
	 */
	public static JPanel jPanelMain;
	
	/**
	 * Creates new form SelectCertifJDialog
	 */
	public SelectCertifJDialog(Frame parent, SelectCertifListener certifListener, AppletAWS_Listener appletListener) {
		super(parent, true, appletListener);
		
		// Must run before changePanel, which detaches the placeholder jPanelMain created here from
		// its parent.
		initComponents();

		// Ajout du traducteur html
        new ParserDelegator();
        
        // Ajout du listener
        this.certifListener = certifListener;
        // The listener is kept in certifListener and also added to the listener list, and only the
        // list is read by fireCertificatsSelected.
        this.addSelectCertifListener(certifListener);
        
        // Chargement du browser
        this.changePanel(new MagasinBrowserJPanel(this, appletListener));
		
		// Shown only after the browser panel is in place, so the first display already contains
		// it.
		this.setVisible(true);
	}
	
	/**
	 * On ajoute un listener
	 * @param listener
	 */
	public void addSelectCertifListener(SelectCertifListener listener){
		listeners.add(SelectCertifListener.class, listener);
	}
	
	
	/**
	 * On enleve un listener
	 * @param listener
	 */
	public void removeSelectCertifListener(SelectCertifListener  listener) {
        listeners.remove(SelectCertifListener.class, listener);
    }
    
	
    /**
	 * Recuperation d'un tableau de SelectCertifListener
	 * @return
	 */
    public SelectCertifListener[] getSelectCertifListener() {
        return listeners.getListeners(
        		SelectCertifListener.class
        );
    }
    
	
    
    /**
     * Envoi du certificat selectionne
     * @param certif
     */
	protected void fireCertificatsSelected(Certificats certif){
		// Listeners run in the order the list returns them, on the calling thread, and before the
		// finish methods dispose the dialog.
		for(SelectCertifListener listener : this.getSelectCertifListener()){
			listener.certificatSelected(certif);
		}
	}

	  /** 
     * This method is called from within the constructor to
     * initialize the form.
     */
	private void initComponents() {

        // Placeholder only; changePanel replaces it, so its own layout below serves just to give
        // pack a 500 by 500 size.
        jPanelMain = new JPanel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Séléction du certificat");

        // These bounds match the fixed 500 by 500 size that changePanel gives each replacement
        // panel.
        jPanelMain.setMaximumSize(new Dimension(500, 500));
        jPanelMain.setMinimumSize(new Dimension(500, 500));

        javax.swing.GroupLayout jPanelMainLayout = new javax.swing.GroupLayout(jPanelMain);
        jPanelMain.setLayout(jPanelMainLayout);
        jPanelMainLayout.setHorizontalGroup(
            jPanelMainLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 500, Short.MAX_VALUE)
        );
        jPanelMainLayout.setVerticalGroup(
            jPanelMainLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 500, Short.MAX_VALUE)
        );

        // The content pane gets a GroupLayout here; changePanel later casts that same layout and
        // rewrites its groups.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanelMain, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanelMain, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // Sizes the window from the placeholder's preferred 500 by 500 gaps, before any real panel
        // has been added.
        pack();
    }

	/**
	 * changement de JPanel
	 * @param newPanel	Nouveau JPanel
	 */
	@Override
	public void changePanel(JPanel newPanel) {

		// Requires jPanelMain to already sit in a JPanel using a GroupLayout, which initComponents
		// sets up on the content pane.
		jPanelMain.setVisible(false);

		JPanel mainFrame = (JPanel) jPanelMain.getParent();
		mainFrame.remove(jPanelMain);

		jPanelMain = null;

		mainFrame.add(newPanel);
		jPanelMain = newPanel;

		GroupLayout layout = (GroupLayout) mainFrame.getLayout();

		// The old groups are replaced whole, pinning the new panel at exactly 500 minimum,
		// preferred and maximum in both directions.
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jPanelMain, 500, 500, 500)
		);

		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jPanelMain, 500, 500, 500)
		);
		
		jPanelMain.setVisible(true);
	}

	@Override
	public void finish(X509Certificate certif, PrivateKey pKey, String alias, boolean isMMSStore) {
		// Wraps the standard certificate, key, store flag and alias; listeners are notified before
		// the dialog goes away.
		this.fireCertificatsSelected(new Certificats(certif, pKey, isMMSStore, alias));
		AppletAWS.println("Selection du certificat effectuée.", true);
		this.dispose();
	}

	@Override
	public void finish(TElX509Certificate cert) {
		// Same sequence for a certificate coming from the SecureBlackbox library.
		this.fireCertificatsSelected(new Certificats(cert));
		AppletAWS.println("Selection du certificat effectuée.", true);
		this.dispose();
	}
	
	@Override
	public void finish(Certificats cert) {
		// Passes an already built Certificats through unchanged.
		this.fireCertificatsSelected(cert);
		AppletAWS.println("Selection du certificat effectuée.", true);
		this.dispose();
	}
}
