/*
 * Shows the documents of a batch of envelopes in a table and lets the user sign every unsigned
 * document before moving on. The envelope list is read from the shared parameter store through
 * fireGetParam, and results are written back with fireAddParam before switching to
 * ZipLotActesJPanel, or back to SelectorLotActesJPanel when files are missing or the user goes
 * back. Signing chains two dialogs: SelectCertifJDialog reports the chosen certificate through
 * certificatSelected into the certif field, and SignProcessJDialog receives that certificate and
 * the document list as shared parameters. Envelopes whose reference is "csv" stay in the list but
 * are kept out of the table and the sign action.
 */
package ui.acte;

import mellemex.Documents;
import mellemex.Enveloppe;
import mellemex.Erreur;
import mellemex.Signature;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.SelectCertifListener;
import mellemex.outil.Divers;
import mellemex.outil.certificat.Certificats;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.DefaultListSelectionModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.ContentAppletAWSJPanel;
import ui.composent.model.JTableDocumentsModel;
import ui.composent.model.JTreeEnveloppesModel;
import ui.composent.renderer.JTableDocumentsCellRendererCheck;
import ui.composent.renderer.JTableDocumentsCellRendererPictoCrypt;
import ui.composent.renderer.JTableDocumentsCellRendererPictoSign;
import ui.composent.renderer.JTableDocumentsCellRendererSelect;
import ui.composent.renderer.JTableDocumentsCellRendererText;
import ui.dialog.SelectCertifJDialog;
import ui.dialog.SignProcessJDialog;

/**
 * Also serves as the listener for certificate selection and for errors reported by executing
 * threads.
 */
public class ActesBrowserJPanel extends ContentAppletAWSJPanel implements Runnable,ExecThreadListener, SelectCertifListener
{
	
	private ArrayList<Enveloppe> _listeEnvs;//Liste des enveloppes possédées par le pli
	private Enveloppe selectedEnveloppes ;
	/**
	 * Built in the constructor over rootNode, with one child node per envelope, "csv" ones
	 * included.
	 */
	private DefaultTreeModel jTreeElementDepotModel;
	private DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("Lot d'actes");
	/**
	 * Static, so it is shared by all instances of this panel; rebuilt on each sign-all click and
	 * set to null when the flow goes straight on to the next panel.
	 */
	private static ArrayList<Documents> fileToSign ;
	/**
	 * Filled only by certificatSelected; the sign action resets it to null before opening the
	 * certificate dialog, so a choice from an earlier click is never reused.
	 */
	private Certificats certif ;
	
	/**
	 * Called by SelectCertifJDialog, which receives this panel as its listener.
	 */
	@Override
	public void certificatSelected(Certificats certificats)
	{
		certif = certificats;
	}

	private JButton jButtonPrecedent;
	private JButton jButtonSignAllFichier;
	private JButton jButtonSuivant;
	private JScrollPane jScrollPane3;
	private JTable jTableFileDepot;
	
	/**
	 * Needs "enveloppes" set in the shared parameters with at least one envelope, since get(0) is
	 * called on it, and "fileUnsigned" set to a Boolean, which is unboxed here.
	 */
	public ActesBrowserJPanel(AppletAWS_Listener appletListener)
	{
		super(appletListener);
		this.setSize(new Dimension(900,400));
		// Wait cursor covers the whole setup and is restored at the end of the constructor.
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) );
		AppletAWS.changeEtape(AppletAWS.getLang("depotbrowser.etape"));
		
		AppletAWS.println(AppletAWS.getLang("depotbrowser.etape"), true);
		AppletAWS.changeAide(AppletAWS.getLang("depotbrowser.aide.frame"));
		AppletAWS.hideAide();
		
		_listeEnvs =(ArrayList<Enveloppe>)this.fireGetParam("enveloppes");
		((Boolean)this.fireGetParam("fileUnsigned")).booleanValue();
		
		// Working on a copy lets "csv" envelopes be removed while looping over the original list,
		// avoiding a ConcurrentModificationException.
		ArrayList<Enveloppe> listeEnvsTmp = new ArrayList<Enveloppe>() ;
		listeEnvsTmp.addAll(_listeEnvs);
		
		for(Enveloppe env : _listeEnvs)//Permet de mettre à jour la liste des enveloppes
		{
			env.clearCleCryptage();
			DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(env);
			rootNode.add(childNode);
			// A "csv" envelope still gets a tree node but is dropped from the table copy.
			if("csv".equals(env.getReference()))
				listeEnvsTmp.remove(env);
		}
		jTreeElementDepotModel = new JTreeEnveloppesModel(rootNode);
		
		// Must come before any use of jTableFileDepot, which initComponents creates.
		initComponents();
		jTableFileDepot.setBackground(Color.white);
		this.setBackground(Color.white);
		
		selectedEnveloppes=_listeEnvs.get(0);
		((JTableDocumentsModel)jTableFileDepot.getModel()).setValues2(listeEnvsTmp);
		
		this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR) );
	}

	/**
	 * Pins each column to a fixed width chosen from its header text by setting min, max and
	 * preferred to the same value, e.g. "Fichier" becomes exactly 250 px; a header matching none
	 * of the names keeps colWidth 0 and is squeezed to zero width.
	 */
	private void _majTableLayout()
	{
		TableColumnModel model = jTableFileDepot.getColumnModel();
		
		for (Enumeration<TableColumn> cols = model.getColumns(); cols.hasMoreElements();)
		{
			TableColumn col = cols.nextElement();
			String colName = String.valueOf( col.getHeaderValue() );
			int colWidth=0;
			
			if(colName.equals("Sous-dossier du pli"))	colWidth=185;
			
			if(colName.equals("Fichier"))	colWidth=250;
			
			if(colName.equals("Date"))	colWidth=120;
			
			if(colName.equals("Taille"))	colWidth=50;
			
			if(colName.equals("Signature") || colName.equals("Cryptage"))	colWidth=60;
			
			col.setMaxWidth(colWidth);
			col.setMinWidth(colWidth);
			col.setPreferredWidth(colWidth);
			
		}
	}//End _majTableLayout
	
	/**
	 * Reloads the table with the full list, "csv" envelopes included, unlike the constructor and
	 * the sign action, which pass a filtered copy.
	 */
	public void changeValue()
	{
		((JTableDocumentsModel)jTableFileDepot.getModel()).setValues2(_listeEnvs);
	}
	
	private void initComponents()
	{
		jScrollPane3 = new JScrollPane();
		jButtonSuivant = new JButton();
		jButtonPrecedent = new JButton();
		jButtonPrecedent.setMaximumSize(new Dimension(150, 27));
		jButtonPrecedent.setPreferredSize(new Dimension(150, 27));
		jButtonPrecedent.setSize(new java.awt.Dimension(150, 27));
		jButtonSignAllFichier = new JButton();
		jButtonSignAllFichier.setPreferredSize(new Dimension(150, 27));
		jButtonSignAllFichier.setSize(new java.awt.Dimension(150, 27));
		jButtonSignAllFichier.setMaximumSize(new java.awt.Dimension(150, 27));
		
		setMaximumSize(new java.awt.Dimension(900, 400));
		setMinimumSize(new java.awt.Dimension(0, 0));
		setPreferredSize(new java.awt.Dimension(900, 276));
		
		jButtonSuivant.setText(AppletAWS.getLang("actesBrowserJPanel.jButtonSuivant.text"));
		jButtonSuivant.setMaximumSize(new Dimension(125, 27));
		jButtonSuivant.setMinimumSize(new java.awt.Dimension(99, 27));
		jButtonSuivant.setPreferredSize(new java.awt.Dimension(99, 27));
		jButtonSuivant.setToolTipText(AppletAWS.getLang("depotbrowser.bouton.suivant.tooltip"));
		jButtonSuivant.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButtonSuivantActionPerformed(evt);
			}
		});
		
		jButtonPrecedent.setText(AppletAWS.getLang("applet.depot.JButton.precedent.txt"));
		jButtonPrecedent.setToolTipText(AppletAWS.getLang("depotbrowser.bouton.precedant.tooltip"));
		jButtonPrecedent.setToolTipText(AppletAWS.getLang("depotbrowser.bouton.precedant.tooltip"));
		jButtonPrecedent.setSize(140, 27);
		jButtonPrecedent.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButtonPrecedentActionPerformed(evt);
			}
		});
		
		jButtonSignAllFichier.setText(AppletAWS.getLang("depotbrowser.bouton.toutsigner.2"));
		jButtonSignAllFichier.setToolTipText(AppletAWS.getLang("depotbrowser.bouton.toutsigner.tooltip"));
		jButtonSignAllFichier.setSize(140, 27);
		jButtonSignAllFichier.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButtonSignAllFichierActionPerformed(evt);
			}
		});
		
		// The scroll pane stretches to fill the width; the 444 px preferred gap after the back
		// button pushes the sign-all and next buttons to the right edge.
		GroupLayout layout = new GroupLayout(this);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(jScrollPane3, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 880, Short.MAX_VALUE)
						.addGroup(layout.createSequentialGroup()
							.addComponent(jButtonPrecedent, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 444, Short.MAX_VALUE)
							.addComponent(jButtonSignAllFichier, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(jButtonSuivant, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)))
					.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
				.addGroup(layout.createSequentialGroup()
					.addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 243, Short.MAX_VALUE)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(jButtonPrecedent, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
						.addComponent(jButtonSuivant, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
						.addComponent(jButtonSignAllFichier, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)))
		);
		
		// The table is created after the layout is defined; it reaches the screen through
		// jScrollPane3's viewport, which the layout already places.
		jTableFileDepot = new JTable()
		{
			String[] selectValue = new String[1] ;
			{
				selectValue[0]="Autre";
			}
			TableCellRenderer pictoSignRenderer = new JTableDocumentsCellRendererPictoSign();
			TableCellRenderer pictoCryptRenderer = new JTableDocumentsCellRendererPictoCrypt();
			TableCellRenderer selectRenderer = new JTableDocumentsCellRendererSelect(selectValue);

			TableCellRenderer checkRenderer = new JTableDocumentsCellRendererCheck();
			TableCellRenderer textRenderer = new JTableDocumentsCellRendererText();
			
			@Override
			public TableCellRenderer getCellRenderer(int row, int column) {
				// Renderer is picked by column index only: 4 draws the signature picture, 5 the
				// encryption picture, and every other column is plain text.
				if (column==4){
					return pictoSignRenderer;
				}
				if (column==5){
					return pictoCryptRenderer;
				}
				return textRenderer ;
			}
		};
		jScrollPane3.setViewportView(jTableFileDepot);
		// Starts empty; the constructor fills it with setValues2 once initComponents returns.
		jTableFileDepot.setModel(new JTableDocumentsModel());

		jTableFileDepot.setUpdateSelectionOnSort(false);
		jTableFileDepot.setVerifyInputWhenFocusTarget(false);
		jTableFileDepot.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
			}
		});
		jTableFileDepot.getColumnModel().getSelectionModel().setSelectionMode(
				DefaultListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jTableFileDepot.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		
		this.setLayout(layout);
	}
	
	/**
	 * Checks every envelope, "csv" ones included, before moving on. A document counts as unsigned
	 * when it is not signed or has no valid signature. An empty envelope stops at once with an
	 * error, missing files send the user back to the selector, and otherwise the flags and the
	 * list are published and ZipLotActesJPanel is shown.
	 */
	private void jButtonSuivantActionPerformed(ActionEvent evt)
	{
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) );
		
		if(jButtonSuivant.isSelected()) jButtonSuivant.setSelected(false);
		
		boolean fileUnsigned=false ;
		boolean allSigsValid = true;
		ArrayList<String> missFiles = new ArrayList<String>();

		for(Enveloppe env : _listeEnvs)//Vérifie si tous les fichiers sont signés et présents
		{
			ArrayList<Documents> docsInEnv = env.getContent();
			for(Documents doc : docsInEnv)
			{
				if((!doc.isSigned())||(doc.getNbSigsValid()==0))
				{
					if(!fileUnsigned)
					fileUnsigned=true;
				}
				else
				{
					// Only signed documents are consulted, and once one returns false the guard
					// keeps allSigsValid false for the rest of the scan.
					if(allSigsValid)	allSigsValid = doc.isAllSigsValid();
				}
				
				// Missing entries are stored as "name:envelope label" and split back apart when
				// the message is built.
				File docFile = doc.getFichier();
				if(!docFile.exists())
					missFiles.add(docFile.getName() + ":" + env.getLibelle());

				for (Signature sig : doc.getSignatureList())
				{
					File sigFile = sig.getFile();
					if (sigFile != null && !sigFile.exists())
					{
						missFiles.add(sigFile.getName() + ":" + env.getLibelle());
					}
				}

			}
			// Runs after that envelope's documents were scanned, so an empty envelope returns
			// before any missing files gathered from earlier envelopes are reported.
			if(docsInEnv.isEmpty()) //Si l'enveloppe est vide
			{
				JOptionPane.showMessageDialog(this, AppletAWS.getLang("depotbrowser.errors.enveloppevide")
													+ "\nEnveloppe concernée : " + env.getLibelle(),
											  "Erreur", JOptionPane.ERROR_MESSAGE);
				this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR) );
				return ;
			}
		}
		
		if (!missFiles.isEmpty())
		{
			String errorMsg = "Le(s) fichier(s) suivant(s) est (sont) introuvable(s) :\n";
			String[] aInfosFichier;
			for (String fileInfos : missFiles)
			{
				// The limit of -1 keeps a trailing empty part, so "x.pdf:" still yields two
				// elements and index 1 exists even when the label is empty.
				aInfosFichier = fileInfos.split(":", -1);
				errorMsg += "- " + aInfosFichier[0] + " (enveloppe " + aInfosFichier[1] + ")\n";
			}
			errorMsg += "\nVeuillez recharger vos dossiers.";

			JOptionPane.showMessageDialog(this, errorMsg, "Erreur", JOptionPane.ERROR_MESSAGE);
			

			try
			{

				// Clears the signing option and each envelope's folder before going back, so the
				// selector starts from those envelopes again.
				if (this.fireParamExist("signOption")) this.fireRemoveParam("signOption");
				for (Enveloppe env : _listeEnvs) env.setDossier(null);
				
				this.fireAddParam("enveloppes", _listeEnvs);
				this.fireChangePanel(new SelectorLotActesJPanel(appletListener, 1));
			}
			catch (Erreur er) { AppletAWS.println(er); }
			catch (Throwable t) { Divers.printStackTrace(t); }
			
			// Stored again outside the try, so the list is in place even when changing panel
			// throws.
			this.fireAddParam("enveloppes", _listeEnvs);
			
			return ;
		}
		
		// Published before ZipLotActesJPanel is constructed, so the values are already present
		// when the next panel is built.
		this.fireAddParam("fileUnsigned", fileUnsigned);
		this.fireAddParam("allSigsValid", allSigsValid);
		this.fireAddParam("enveloppes", _listeEnvs);
		
		JPanel nextPanel = new ZipLotActesJPanel(appletListener);
		try{this.fireChangePanel(nextPanel);}
		catch(Throwable e){Divers.printStackTrace(e);}
	}
	
	/**
	 * Rolls back only when the dialog returns OK_OPTION, which has the same value as YES_OPTION;
	 * it reads the envelope list back from the shared parameters instead of using _listeEnvs.
	 */
	private void jButtonPrecedentActionPerformed(ActionEvent evt)
	{
		if(jButtonPrecedent.isSelected()) jButtonPrecedent.setSelected(false);
		
		int option = JOptionPane.showConfirmDialog(this, AppletAWS.getLang("selectSignOptionJPanel.infos.confirmrollback"), "Erreur", JOptionPane.ERROR_MESSAGE);
	
		if(option==JOptionPane.OK_OPTION)
		{
			
			ArrayList<Enveloppe> listeEnv =(ArrayList<Enveloppe>)this.fireGetParam("enveloppes");
			try
			{
				for(Enveloppe env : listeEnv)//Remise à zéro des dossiers pour ré-extraire les enveloppes si nécessaire
					env.setDossier(null);
			}
			catch (Erreur er) { AppletAWS.println(er); }

			this.fireAddParam("enveloppes", listeEnv);

			JPanel panel = new SelectorLotActesJPanel(appletListener, 1);
			try { this.fireChangePanel(panel); }
			catch(Throwable e) { Divers.printStackTrace(e); }
		}
	}
	
	/**
	 * Collects every non-"csv" document that is unsigned or has zero valid signatures, asks for a
	 * certificate, then hands the certificate and the list to SignProcessJDialog through the
	 * "certif_signature" and "doc_to_sign" parameters, which are removed again afterwards.
	 */
	private void jButtonSignAllFichierActionPerformed(ActionEvent evt)
	{
		AppletAWS.println("Signature de l'intégralité des fichiers.", true);

		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) );
		
		if(jButtonSignAllFichier.isSelected()) jButtonSignAllFichier.setSelected(false);
		
		AppletAWS.println("Fichiers à signer :");
		
		fileToSign = new ArrayList<Documents>();
		for(Enveloppe env : _listeEnvs)
		{
			if(!env.getReference().equals("csv"))
			{
				Documents doc ;
				for(int i=0;i<env.getContent().size();i++)
				{
					doc = env.getContent().get(i);
					if((!doc.isSigned())||(doc.getNbSigsValid()==0))
					{
						AppletAWS.println("\t"+doc.getFichier().getPath(), true);
						fileToSign.add(doc);
					}
				}
			}
		}
		// Nothing to sign: the user is told so and no certificate dialog opens.
		if(fileToSign.isEmpty())
		{
			JOptionPane.showMessageDialog(this, AppletAWS.getLang("depotbrowser.infos.toussigner"), "Erreur", JOptionPane.INFORMATION_MESSAGE);
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR) );
		}
		else
		{
			try
			{
				// Reset first so that a null after the dialog means no certificate was chosen this
				// time.
				certif = null;
				new SelectCertifJDialog(JOptionPane.getFrameForComponent(AppletAWS.frame),this, appletListener);
				// Still null when the dialog ended without calling certificatSelected; then only
				// the repaint and the cursor reset below run.
				if(certif!=null)
				{
					this.fireAddParam("certif_signature", certif);
					this.fireAddParam("doc_to_sign", fileToSign);
					new SignProcessJDialog(JOptionPane.getFrameForComponent(AppletAWS.frame),appletListener, false);
					
					// The table is reloaded from a filtered copy so the signature state changed by
					// SignProcessJDialog shows, with "csv" envelopes left out as in the
					// constructor.
					ArrayList<Enveloppe> listeEnvsTmp = new ArrayList<Enveloppe>() ;
					for(Enveloppe env : _listeEnvs)
						if(!"csv".equals(env.getReference())) listeEnvsTmp.add(env);
					((JTableDocumentsModel)jTableFileDepot.getModel()).setValues2(listeEnvsTmp);
					
					for(Enveloppe env : _listeEnvs)
					{
						for(Documents doc : env.getContent())
						AppletAWS.println(doc.toString());
					}
					
					this.fireRemoveParam("certif_signature");
					this.fireRemoveParam("doc_to_sign");
					
					repaint();
					// The value's text goes through parseBoolean, so only "true" in any letter
					// case continues; Boolean.TRUE gives "true", and anything else keeps the user
					// on this panel.
					if(Boolean.parseBoolean(this.fireGetParam("goToNextJPanel").toString()))
					{
						fileToSign=null;
						// Reuses the next-button handler, with all its presence and empty-envelope
						// checks, instead of switching panels directly.
						jButtonSuivantActionPerformed(evt);
					}
					else this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR) );
				}
				
				// Runs in every branch, including after the next-button handler has already
				// changed the panel.
				repaint();
				this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR) );
			}
			catch(Exception e)
			{
				Divers.printStackTrace(e);
				this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR) );
				JOptionPane.showMessageDialog(this, e.toString(), "Erreur", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	@Override
	public void run() {	}
	
	/**
	 * When continu is false the reporting thread is interrupted before the error is logged and
	 * shown; otherwise it keeps running while the message is displayed.
	 */
	public void erreurdetecte(Thread t, Erreur e, boolean continu)
	{
		if(!continu) t.interrupt();
		AppletAWS.println("Erreur détectée : " + e, true);
		JOptionPane.showMessageDialog(this, e.getMessage(), "Erreur", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Logs each error separately but shows them in one dialog, one message per line: two errors
	 * with messages m1 and m2 give "m1\nm2\n", and an empty array shows an empty message.
	 */
	public void erreurdetecte(Thread t, Erreur[] listErreurs, boolean continu)
	{
		if(!continu) t.interrupt();
		String lesErreurs = new String();
		for(int i=0; i< listErreurs.length; i++)
		{
			AppletAWS.println("Erreur détectée : " + listErreurs[i], true);
			lesErreurs +=listErreurs[i].getMessage()+"\n";
		}
		JOptionPane.showMessageDialog(this, lesErreurs, "Erreur", JOptionPane.ERROR_MESSAGE);
	}
}
