/*
 * Shows the envelopes and documents gathered earlier in a deposit wizard as a table, and lets the
 * user delete documents, sign every unsigned document, or move forward or back. State is shared
 * with the rest of the wizard only through fireGetParam, fireAddParam and fireRemoveParam. The
 * constructor reads the envelopes, the unsigned flag, the signature mode, the signature-path
 * string and the timing events. The forward action checks every document, posts the deposit
 * information and writes its results back before switching to CryptageJPanel. Going back, or
 * finding missing files, clears each envelope's folder and returns to SelectorEnveloppeJPanel,
 * while sign-all gets a certificate through the certificatSelected callback and may then chain
 * into the forward action.
 */
package ui.entreprise;

import mellemex.Documents;
import mellemex.Enveloppe;
import mellemex.Erreur;
import mellemex.Signature;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.SelectCertifListener;
import mellemex.outil.Divers;
import mellemex.outil.Evenement;
import mellemex.outil.certificat.Certificats;
import mellemex.transfert.http.ApacheUpload;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.text.html.parser.ParserDelegator;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import ui.composent.JTableFileDepot;
import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.ContentAppletAWSJPanel;
import ui.composent.model.JTableDocumentsModel;
import ui.composent.model.JTreeEnveloppesModel;
import ui.dialog.SelectCertifJDialog;
import ui.dialog.SignProcessJDialog;
import ui.entreprise.swingworker.DepotBrowserSwingWorker;

public class DepotBrowserJPanel extends ContentAppletAWSJPanel implements Runnable, ExecThreadListener, SelectCertifListener
{
	private boolean ending = false;
	private ArrayList<Enveloppe> _listeEnvs;
	/**
	 * The envelope whose documents the Delete key edits; it is set to the first envelope in the
	 * constructor and not reassigned anywhere else here.
	 */
	private Enveloppe selectedEnveloppes;
	private DefaultTreeModel jTreeElementDepotModel;
	private DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("Dépôt");
	/**
	 * Documents picked by sign-all and handed to the signing dialog through the "doc_to_sign"
	 * parameter; being static, it is shared by every instance of this panel.
	 */
	private static ArrayList<Documents> fileToSign;

	private DepotBrowserSwingWorker swingWorker;
	/**
	 * Thread list handed to each new swing worker in run; being static, every instance passes the
	 * same list.
	 */
	private static ArrayList<Thread> processToExec;
	/**
	 * Certificate chosen in SelectCertifJDialog; sign-all sets it to null before opening the
	 * dialog, so a non-null value afterwards means a choice was made.
	 */
	private Certificats certif;
	
	/**
	 * Shows the wait cursor and starts a fresh DepotBrowserSwingWorker on this panel and
	 * processToExec, replacing any worker held from an earlier call.
	 */
	public void run()
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		swingWorker = new DepotBrowserSwingWorker(this, processToExec);
		swingWorker.execute();
	}
	
	@Override
	public void certificatSelected(Certificats certificats)
	{
		// Sign-all tests this field right after constructing SelectCertifJDialog, so the value has
		// to be set before that constructor returns.
		certif = certificats;
		}
	
	/** Creates new form Depot */
	@SuppressWarnings("unchecked")
	public DepotBrowserJPanel(AppletAWS_Listener appletListener)
	{
		super(appletListener);
		this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

		AppletAWS.changeEtape(AppletAWS.getLang("depotbrowser.etape"));
		AppletAWS.println(AppletAWS.getLang("depotbrowser.etape"),true);
		AppletAWS.changeAide(AppletAWS.getLang("depotbrowser.aide.frame"));
		AppletAWS.hideAide();

		// On récupère le/les dossier(s) et l'information pour savoir si au moins un fichier n'est pas signé
		_listeEnvs = (ArrayList<Enveloppe>)fireGetParam("enveloppes");
		// Unboxed straight away, so the parameter must be present as a Boolean or this line
		// throws.
		boolean fileUnsigned = (Boolean)fireGetParam("fileUnsigned");

		// On ajoute chaque enveloppe à l'arbre du dépôt
		int nbRows = 0;
		// One tree child per envelope under the "Dépôt" root, in list order.
		for (Enveloppe env : _listeEnvs)
		{
			env.clearCleCryptage();
			DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(env);
			rootNode.add(childNode);
		}

		jTreeElementDepotModel = new JTreeEnveloppesModel(rootNode);

		// Creates the table, buttons and scroll panes used just below, so it must run before any
		// of them is touched; only editorPane exists earlier, from its field initializer.
		initComponents();


		if (fileUnsigned)
		{
			// A null value and "facultative" both give the optional-signature text; any other
			// value gives the imposed-signature text.
			String marcheSignature = (String)fireGetParam("marcheSignature");
			if (marcheSignature == null || marcheSignature.equals("facultative"))
			{
				editorPane.setText(AppletAWS.getLang("depotbrowser.jEditorPane1.text.signOptional"));
			}
			else
			{
				editorPane.setText(AppletAWS.getLang("depotbrowser.jEditorPane1.text.signImposed"));
			}
			btnSuivant.setText(AppletAWS.getLang("depotbrowser.bouton.suivant.text.2"));
			btnSuivant.setSize(250, btnSuivant.getHeight());
		}
		else
		{
			editorPane.setText("");
			btnToutSigner.setVisible(false);
			// Without unsigned files the sign-all button is hidden and only the previous button is
			// resized.
			btnPrededent.setSize(125, 27);
		}

		jTableFileDepot.setBackground(Color.WHITE);
		this.setBackground(Color.WHITE);
		// Throws if the envelope list is empty, so at least one envelope is required.
		selectedEnveloppes = _listeEnvs.get(0);
		String ListMatcherSigPk7 = (String)fireGetParam("ListMatcherSigPk7FileSigAbsolutePath");

		((JTableDocumentsModel) jTableFileDepot.getModel()).setValues3(_listeEnvs, ListMatcherSigPk7);

		ArrayList<Enveloppe> result = _listeEnvs;

		jTableFileDepot.majLayout(this.getWidth());
		// A new sorter is built over the current model; each later model refresh in this class
		// builds another one the same way.
		TableRowSorter<TableModel> rowSorter = new TableRowSorter<TableModel>(jTableFileDepot.getModel());
		jTableFileDepot.setRowSorter(rowSorter);

		new ParserDelegator();
		


		this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

		AppletAWS.println("\nTemps de vérification des signatures de chaque fichier :");
		@SuppressWarnings("unchecked")
		ArrayList<Evenement> listEvents = (ArrayList<Evenement>)fireGetParam("listEvents");
		long totalTime = 0;
		// Only signature-check events count, and each of them must carry a File, or the cast on
		// the next lines fails.
		for (Evenement ev : listEvents)
		{
			if (ev.getType() == Evenement.TYPE_FILE_VERIFSIG)
			{
				totalTime += ev.getRawExecTime();
				File file = (File)ev.getObject();
				AppletAWS.println("\t- "+file.getName()+" : "+ev.getExecTime(2));
			}
		}

		// The raw total is scaled by 10^-9 and then cut to three significant digits with half-up
		// rounding; for example 2,345,600,000 gives 2.3456, which prints as 2.35.
		BigDecimal bd = new BigDecimal(totalTime*Math.pow(10, -9));
		bd = bd.round(new MathContext(3,RoundingMode.HALF_UP));
		AppletAWS.println("Temps total : "+bd.doubleValue()+"\n\n");
	}


	/**
	 * Rebuilds the table from all envelopes the same way the constructor does, and also paints the
	 * header gray.
	 */
	public void changeValue()
	{
		String ListMatcherSigPk7 = (String)fireGetParam("ListMatcherSigPk7FileSigAbsolutePath");
		((JTableDocumentsModel)jTableFileDepot.getModel()).setValues3(_listeEnvs, ListMatcherSigPk7);

		jTableFileDepot.majLayout(this.getWidth());
		TableRowSorter<TableModel> rowSorter = new TableRowSorter<TableModel>(jTableFileDepot.getModel());
		jTableFileDepot.setRowSorter(rowSorter);
		jTableFileDepot.getTableHeader().setBackground(Color.GRAY);
	}

	/**
	 * Affiche l'erreur détectée et interrompt le thread si le traitement ne doit pas continuer.
	 * @param e
	 */
	@Override
	public void erreurdetecte(Thread t, Erreur e, boolean continu)
	{
		// When continu is false the thread is interrupted first, so the signal goes out before the
		// modal message dialog blocks this call.
		if (!continu){t.interrupt();}
		AppletAWS.println("Erreur détectée : "+e, true);
		JOptionPane.showMessageDialog(this, e.getMessage(), "Erreur", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Affiche les erreurs détectées et interrompt le thread si le traitement ne doit pas continuer.
	 * @param listErreurs
	 */
	@Override
	public void erreurdetecte(Thread t, Erreur[] listErreurs, boolean continu)
	{
		if (!continu){t.interrupt();}
		// Builds one message line per error for a single dialog, while each error is also logged
		// on its own; an empty array gives an empty dialog text.
		String lesErreurs = new String();

		for (int i=0; i < listErreurs.length; i++)
		{
			AppletAWS.println("Erreur détectée : "+listErreurs[i], true);
			lesErreurs += listErreurs[i].getMessage()+"\n";
		}
		JOptionPane.showMessageDialog(this, lesErreurs, "Erreur", JOptionPane.ERROR_MESSAGE);
	}


    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        jScrollPane3 = new JScrollPane();
        jTableFileDepot = new JTableFileDepot();
        // Rows cannot be selected, but the column selection model below allows several ranges of
        // columns.
        jTableFileDepot.setRowSelectionAllowed(false);
        jScrollPane1 = new JScrollPane();

        // Caps the panel at 900 by 400 and asks for 900 by 312 by default.
        this.setMaximumSize(new Dimension(900, 400));
        this.setMinimumSize(new Dimension(0, 0));
        this.setPreferredSize(new Dimension(900, 312));

        jTableFileDepot.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        jTableFileDepot.setUpdateSelectionOnSort(false);
        jTableFileDepot.setVerifyInputWhenFocusTarget(false);
        jTableFileDepot.addKeyListener(new KeyAdapter() {
            @Override
			public void keyPressed(KeyEvent evt) {
                jTableFileDepotKeyPressed(evt);
            }
        });
        jScrollPane3.setViewportView(jTableFileDepot);
        jTableFileDepot.getColumnModel().getSelectionModel().setSelectionMode(
            ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        jScrollPane1.setBorder(null);

        btnPrededent = new JButton();
        btnPrededent.setText(AppletAWS.getLang("applet.depot.JButton.precedent.txt"));
        btnPrededent.setToolTipText(AppletAWS.getLang("depotbrowser.bouton.precedant.tooltip"));
        btnPrededent.setToolTipText(AppletAWS.getLang("depotbrowser.bouton.precedant.tooltip"));
        btnPrededent.setSize(140, 27);
        btnPrededent.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
                jButtonPrecedentActionPerformed(evt);
            }
        });

        btnToutSigner = new JButton();
        btnToutSigner.setText("TOUT SIGNER >>");
        btnToutSigner.setToolTipText(AppletAWS.getLang("depotbrowser.bouton.toutsigner.tooltip"));
        btnToutSigner.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent evt){
        		jButtonSignAllFichierActionPerformed(evt);
        	}
    	});

        btnSuivant = new JButton();
        btnSuivant.setSize(new Dimension(150, 27));
        btnSuivant.setText(AppletAWS.getLang("applet.depot.JButton.suivant.txt"));
        btnSuivant.setMaximumSize(new Dimension(150, 27));
        btnSuivant.setMinimumSize(new Dimension(99, 27));
        btnSuivant.setPreferredSize(new Dimension(150, 27));
        btnSuivant.setToolTipText(AppletAWS.getLang("depotbrowser.bouton.suivant.tooltip"));
        btnSuivant.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
                jButtonSuivantActionPerformed(evt);
            }
        });

        scrollPane = new JScrollPane();

        // Horizontally, the table, the message pane and the button row share one column, with a
        // flexible gap pushing "suivant" and "tout signer" to the right and a zero-width
        // jScrollPane1 at the edge. Vertically, the buttons sit on top, then the 172-high table, a
        // stretchable gap and the 99-high message pane.
        GroupLayout layout = new GroupLayout(this);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)	
                        .addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 884, Short.MAX_VALUE)
                        .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 884, Short.MAX_VALUE)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(btnPrededent, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 420, Short.MAX_VALUE)
                            .addComponent(btnSuivant, GroupLayout.PREFERRED_SIZE, 171, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(btnToutSigner, GroupLayout.PREFERRED_SIZE, 147, GroupLayout.PREFERRED_SIZE))) 
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 0, GroupLayout.PREFERRED_SIZE)));
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addGroup(layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(btnPrededent, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
                        .addComponent(btnSuivant, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE) 
                        .addComponent(btnToutSigner, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)) 
                    .addGap(6)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addGroup(layout.createSequentialGroup()
                            .addGap(18)
                            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 245, Short.MAX_VALUE))
                        .addGroup(layout.createSequentialGroup()
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jScrollPane3, GroupLayout.PREFERRED_SIZE, 172, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE) 
                            .addComponent(scrollPane, GroupLayout.PREFERRED_SIZE, 99, GroupLayout.PREFERRED_SIZE))) 
                    .addContainerGap()));
        
        
                // The message pane shows read-only HTML text with no borders, so the language
                // strings set in the constructor are rendered as markup.
                editorPane.setEditable(false);
                editorPane.setMaximumSize(new Dimension(900, 200));
                scrollPane.setViewportView(editorPane);
                editorPane.setBackground(SystemColor.menu);
                editorPane.setContentType("text/html");
                editorPane.setFont(new Font("Arial", 0, 11));
                editorPane.setBorder(null);
            scrollPane.setViewportBorder(null);
            scrollPane.setBorder(null);
        
        // Installed only after both layout groups have been defined.
        this.setLayout(layout);
    }


    private void jTableFileDepotKeyPressed(KeyEvent evt)
    {
	   	// Deletes every row whose column 5 is true. The walk runs from the last row to the first
	   	// so that removing index i never shifts rows still to be visited; with rows 1 and 3
	   	// checked, row 3 goes first and row 1 is still at index 1.
	   	if ( evt.getKeyCode() == KeyEvent.VK_DELETE )
	   	{   		
	   		ArrayList<Documents> vect_tmp = selectedEnveloppes.getContent();
	   		for (int i = jTableFileDepot.getModel().getRowCount() - 1; i >= 0; i--)
	   		{
	   			// Column 5 must hold a Boolean, or the cast fails. Model row i is taken as document i
	   			// of selectedEnveloppes.
	   			if ((Boolean)jTableFileDepot.getValueAt(jTableFileDepot.convertRowIndexToView(i),5))
	   			{
	   				AppletAWS.println("Suppression du fichier : "+vect_tmp.get(i).getFichier().getPath(), true);
					vect_tmp.remove(i);
				}
			}
			// The trimmed list is written back and, from here on, the table holds only the
			// documents of selectedEnveloppes, not all envelopes as setValues3 fills it.
			selectedEnveloppes.setContent(vect_tmp);
			((JTableDocumentsModel) jTableFileDepot.getModel()).setValues(selectedEnveloppes.getContent());

			jTableFileDepot.majLayout(this.getWidth());
			TableRowSorter<TableModel> rowSorter = new TableRowSorter<TableModel>(jTableFileDepot.getModel());
			jTableFileDepot.setRowSorter(rowSorter);
			jTableFileDepot.getTableHeader().setBackground(Color.GRAY);
		}
    }
    

    /**
     * Checks every document of every envelope, stops on the first empty envelope or on any missing
     * file, and otherwise posts the deposit information and moves to encryption.
     */
    private void jButtonSuivantActionPerformed(ActionEvent evt)
    {
    	this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    	if (btnSuivant.isSelected()){btnSuivant.setSelected(false);}
    	
    	boolean fileUnsigned = false;
		boolean allSigsValid = true;
		ArrayList<String> missFiles = new ArrayList<String>();

		for (Enveloppe env : _listeEnvs)
		{
			ArrayList<Documents> docsInEnv = env.getContent();
			
			for (Documents doc : docsInEnv)
			{
				// A document counts as signed only with at least one valid signature; anything
				// else marks the deposit as having an unsigned file.
				if (doc.isSigned() && doc.getNbSigsValid() != 0)
				{
					// Stays false from the first signed document whose signatures are not all
					// valid.
					if (allSigsValid){allSigsValid = doc.isAllSigsValid();}
				}
				else
				{
					if (!fileUnsigned){fileUnsigned = true;}
				}
				
				File docFile = doc.getFichier();

				// Missing document and signature files are stored as "name:label" pairs and
				// reported together after the loop.
				if (!docFile.exists())
				{
					missFiles.add(docFile.getName()+":"+env.getLibelle());
				}
				
				for (Signature sig : doc.getSignatureList())
				{
					File sigFile = sig.getFile();
					if (sigFile != null && !sigFile.exists())
					{
						missFiles.add(sigFile.getName()+":"+env.getLibelle());
					}
				}
			}
			
			// This check runs after the envelope's documents have been scanned, so an empty
			// envelope stops the method even when earlier envelopes already had missing files.
			if (docsInEnv.isEmpty())
			{
				JOptionPane.showMessageDialog(this, AppletAWS.getLang("depotbrowser.errors.enveloppevide")+"\nEnveloppe concernée : "+env.getLibelle(), "Erreur", JOptionPane.ERROR_MESSAGE);
				this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				return;
			}
		}

		if (!missFiles.isEmpty())
		{
			String errorMsg = "Le(s) fichier(s) suivant(s) est (sont) introuvable(s) :\n";

			for(String fileInfos : missFiles)
			{
				// The -1 limit keeps a trailing empty field, so "a.pdf:" splits into "a.pdf" and
				// an empty label instead of a one-element array.
				String[] aInfosFichier = fileInfos.split(":", -1);
				errorMsg += "- "+aInfosFichier[0]+" (enveloppe "+aInfosFichier[1]+")\n";
			}
			errorMsg += "\nVeuillez recharger vos dossiers.";

			JOptionPane.showMessageDialog(this, errorMsg, "Erreur", JOptionPane.ERROR_MESSAGE);

			JPanel selectEnve;

			try
			{
				// Before going back, the signing option is dropped and every envelope loses its
				// folder, so the selector panel starts again from the envelopes alone.
				if (fireParamExist("signOption")){fireRemoveParam("signOption");}

				for(Enveloppe env : _listeEnvs)
				{
					env.setDossier(null);
				}

				fireAddParam("enveloppes", _listeEnvs);
				
				selectEnve = new SelectorEnveloppeJPanel(appletListener, 1);
				fireChangePanel(selectEnve);
			}
			catch(Erreur er)
			{
				AppletAWS.println(er);
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}

			fireAddParam("enveloppes", _listeEnvs);
			return;
		}

		// The config key ends in ".1" when every document is signed and in ".2" when at least one
		// is unsigned.
		String urlParamValue = AppletAWS.getConfig("infosDepot.SelectSignOptionJPanel" + ((!fileUnsigned) ? ".1" : ".2"));

		// The upload object must already be stored under "sendInfosDepot"; it receives the server,
		// the type, IDM and an IDE before it is executed.
		ApacheUpload sendInfosDepot = (ApacheUpload)fireGetParam("sendInfosDepot");		
		sendInfosDepot.addParamsPost("serveur", fireGetParam("Serveur"));
		sendInfosDepot.addParamsPost("typeReg", urlParamValue);
		sendInfosDepot.addParamsPost("IDM", fireGetParam("IDM"));

		// RefEntRegistre, when present, is sent as IDE instead of the IDE parameter.
		if (fireParamExist("RefEntRegistre"))
		{
			sendInfosDepot.addParamsPost("IDE", fireGetParam("RefEntRegistre"));
		}
		else
		{
			sendInfosDepot.addParamsPost("IDE", fireGetParam("IDE"));
		}

		try
		{
			// A failed post is only printed, and the flow goes on to save the parameters and
			// change panel.
			sendInfosDepot.execute();
		}
		catch (Exception e)
		{
			Divers.printStackTrace(e);
		}

		// On sauvegarde les paramètres
		fireAddParam("sendInfosDepot", sendInfosDepot);
		fireAddParam("fileUnsigned", fileUnsigned);
		fireAddParam("allSigsValid", allSigsValid);
		fireAddParam("enveloppes", _listeEnvs);

		JPanel nextPanel = null;
		if (fileUnsigned)
		{
			nextPanel = new CryptageJPanel(appletListener);
		}
		else
		{
			nextPanel = new CryptageJPanel(appletListener);
		}

		try
		{
			fireChangePanel(nextPanel);
		}
		catch (Throwable e)
		{
			Divers.printStackTrace(e);
		}
    }


    /**
     * Asks for confirmation; on yes, the folders of the envelopes stored in the parameters are
     * cleared and the selector panel is shown, and on no nothing changes.
     */
    private void jButtonPrecedentActionPerformed(ActionEvent evt)
    {
    	if (btnPrededent.isSelected()){btnPrededent.setSelected(false);}
    	
		int option = JOptionPane.showConfirmDialog(this, AppletAWS.getLang("selectSignOptionJPanel.infos.confirmrollback"), "Erreur", JOptionPane.YES_NO_OPTION);
		if (option == JOptionPane.YES_OPTION)
		{
	    	@SuppressWarnings("unchecked")
			ArrayList<Enveloppe> listeEnv = (ArrayList<Enveloppe>)fireGetParam("enveloppes");

	    	try
	    	{
	    		for (Enveloppe env : listeEnv)
		    	{
		    		env.setDossier(null);
		    	}
			}
			catch (Erreur er)
			{
				AppletAWS.println(er);
			}
			fireAddParam("enveloppes", listeEnv);
			
	    	JPanel panel = new SelectorEnveloppeJPanel(appletListener, 1);
	    	
	    	try {
				fireChangePanel(panel);
			} catch (Throwable e) {
				Divers.printStackTrace(e);
			}
		}
    }
    
    /**
     * Signs, in one batch with one certificate, every document that has no valid signature, then
     * refreshes the table and may continue straight to the next step.
     */
    private void jButtonSignAllFichierActionPerformed(ActionEvent evt)
    {
    	AppletAWS.println("Signature de l'intégralité des fichiers.",true);
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    	if (btnToutSigner.isSelected()){btnToutSigner.setSelected(false);}
		AppletAWS.println("Fichiers à signer :");
		fileToSign = new ArrayList<Documents>();

		//Selection des fichiers à signer
		for (Enveloppe env : _listeEnvs)
		{
			for (Documents doc : env.getContent())
			{
				// Si le fichier n'est pas déjà signé ou s'il n'a aucune signature valide alors il est à signer
				if (!doc.isSigned() || doc.getNbSigsValid()==0)
				{
					AppletAWS.println("\t"+doc.getFichier().getPath(),true);
					fileToSign.add(doc);
				}
			}
		}	    	
				
		// Si il n'y a pas de fichier à signer alors je ne propose pas les signatures
		if (fileToSign.isEmpty()){JOptionPane.showMessageDialog(this, AppletAWS.getLang("depotbrowser.infos.toussigner"),"Erreur", JOptionPane.INFORMATION_MESSAGE);this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));}
		else
		{
			try
			{
				// Cleared first so that a cancelled certificate dialog leaves it null and skips
				// the signing block.
				certif = null;
				new SelectCertifJDialog(JOptionPane.getFrameForComponent(AppletAWS.frame), this, appletListener);

				if (certif != null)
				{	
			   		// Both parameters exist only while SignProcessJDialog runs and are removed
			   		// right after the refresh below.
			   		fireAddParam("certif_signature", certif);
					fireAddParam("doc_to_sign", fileToSign);
					new SignProcessJDialog(JOptionPane.getFrameForComponent(AppletAWS.frame), appletListener, false);

					((JTableDocumentsModel) jTableFileDepot.getModel()).setValues2(_listeEnvs);
					TableRowSorter<TableModel> rowSorter = new TableRowSorter<TableModel>(jTableFileDepot.getModel());
					jTableFileDepot.setRowSorter(rowSorter);
					jTableFileDepot.getTableHeader().setBackground(Color.GRAY);

					for (Enveloppe env : _listeEnvs)
					{
						for (Documents doc : env.getContent())
						{
							AppletAWS.println(doc.toString());
						}
					}

		    		// The certificate store is closed once signing is done.
		    		certif.closeStorage();

	    			jTableFileDepot.majLayout(this.getWidth());
	    			
	    			fireRemoveParam("certif_signature");
					fireRemoveParam("doc_to_sign");
					this.repaint();
					// The parameter is read through toString, so it must be set to a non-null
					// value; when it reads true, the forward action runs with the same event.
					if (Boolean.parseBoolean(fireGetParam("goToNextJPanel").toString()))
					{
	        			fileToSign = null;
	        			jButtonSuivantActionPerformed(evt);
					}
					else{this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));}	
				}
				// Also reached after a cancelled certificate choice or a chained forward action,
				// leaving the default cursor either way.
				this.repaint();
				this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));	
			}
			catch(Exception e)
			{
				// Any exception during selection or signing is printed, the cursor is reset and
				// its text is shown to the user.
				Divers.printStackTrace(e);
				this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				JOptionPane.showMessageDialog(this, e.toString(), "Erreur", JOptionPane.ERROR_MESSAGE);
			}
		}
    }
    

    // Variables declaration - do not modify
    private JScrollPane jScrollPane1;  
    private JEditorPane editorPane = new JEditorPane();
    /**
     * Its model is cast to JTableDocumentsModel everywhere in this class, so that model type must
     * be kept.
     */
    private JTableFileDepot jTableFileDepot;
    private JScrollPane jScrollPane3;
	private JButton btnPrededent;
	private JButton btnToutSigner;
	private JButton btnSuivant;
	private JScrollPane scrollPane;
    // End of variables declaration

	
}
