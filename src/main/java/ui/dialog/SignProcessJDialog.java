/*
 * Hosts the signature panel in a dialog built with a fixed 500 by 500 area that can be swapped for
 * another panel. The constructor builds a placeholder layout, swaps in a SignJPanel that receives
 * this dialog and the xmlSign flag, and then shows the dialog. The current panel lives in a static
 * field, so all instances share it.
 */
package ui.dialog;

import mellemex.listener.AppletAWS_Listener;

import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.text.html.parser.ParserDelegator;

import ui.composent.dialogaws.DialogAWS;
import ui.dialog.signature.SignJPanel;

/**
 * Processus de signature d'un fichier
 */
public class SignProcessJDialog extends DialogAWS {

	/**
	 * Le panel global du dialog
	 */
	public static JPanel jPanelMain;
	
	
	/**
	 * Creates new form SignProcessJDialog
	 * @param parent				La fenetre principal de l'applet
	 * @param appletListener		Listener de l'applet
	 * @param xmlSign				Signature XML
	 */
	public SignProcessJDialog(Frame parent, AppletAWS_Listener appletListener, boolean xmlSign) {
		super(parent, true, appletListener);
		
		// Creates the placeholder that the following changePanel call removes; reversing the order
		// would leave nothing to detach.
		initComponents();

		// Ajout du traducteur html
        new ParserDelegator();
        
        // Chargement du panel de signature
        this.changePanel(new SignJPanel(this, appletListener, xmlSign));
		
		// Shown last so the signature panel is already installed when the dialog first appears.
		this.setVisible(true);
	}

	/** 
     * This method is called from within the constructor to
     * initialize the form.
     */
	private void initComponents() {

        // Temporary panel whose gap-only layout lets pack give the window a 500 by 500 starting
        // size.
        jPanelMain = new JPanel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Séléction du certificat");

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

        pack();
    }

	/**
	 * changement de JPanel
	 * @param newPanel	Nouveau JPanel
	 */
	@Override
	public void changePanel(JPanel newPanel) {

		// Finds the container through the current panel's parent, which initComponents sets to the
		// content pane with a GroupLayout.
		jPanelMain.setVisible(false);

		JPanel mainFrame = (JPanel) jPanelMain.getParent();
		mainFrame.remove(jPanelMain);

		jPanelMain = null;

		mainFrame.add(newPanel);
		jPanelMain = newPanel;

		GroupLayout layout = (GroupLayout) mainFrame.getLayout();

		// Both groups are rebuilt around the new panel at a fixed 500 by 500 size; the old groups
		// that named the removed panel are dropped.
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jPanelMain, 500, 500, 500)
		);

		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jPanelMain, 500, 500, 500)
		);
		
		jPanelMain.setVisible(true);
	}
}
