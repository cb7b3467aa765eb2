/*
 * Runs the archiving download as a desktop window. The constructor prepares parameters and the
 * error list, builds the window, checks the machine clock, and then shows either the download
 * listing or the error report. `initializationApplication` reads the launch parameters and records
 * one archive file to download under the "plis" parameter. That file lives in the folder
 * Sequestre/DossierAvis, which is created if it is missing. Failures during setup are collected
 * with `addErreur` rather than thrown, so the window still opens and `estEnErreur` decides which
 * panel appears.
 */
package japplet;

import mellemex.Constantes;
import mellemex.Erreur;
import mellemex.date.DateUtil;
import mellemex.outil.Divers;
import mellemex.outil.GestionAppletParams;
import mellemex.outil.LogFile;
import mellemex.transfert.TransfertFiles;

import java.awt.Color;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.InitialisationJPanel;
import ui.composent.appletaws.RapportErreurJPanel;
import ui.dce.ListingTransfertJPanel;

/**
 * 
 * Application installable sur le poste de l'agent AWS et permettant d'enregistrer des preuves pour
 * l'archivage
 * 
 * @see AppletAWS
 */
public class ArchivageJAppletStandalone extends AppletAWS
{

    private static final long serialVersionUID = 3837081783547731100L;

    private static URL _codeBase = null;

    /**
     * Resolved once, when the class loads, from the language resources; the same text is passed to
     * `updateParameters` and stored as the "applet" parameter.
     */
    private static final String NAME = AppletAWS.getLang("applet.acheteur.archivage.name");

    /**
     * The constructor already builds and shows the window, so the icon, title and close behaviour
     * are applied to a frame that is already visible.
     */
    public static void main(String[] args) throws Exception, Erreur
    {
	DefaultTreeCellRenderer custom = new DefaultTreeCellRenderer();

	ImageIcon icon = new ImageIcon(custom.getToolkit().createImage(SignatureStandalone.class.getResource("/data/image/AWS.jpg")));
	ImageIcon iconlogo = new ImageIcon("src/data/image/logoAWS.gif");
	ArchivageJAppletStandalone frame = new ArchivageJAppletStandalone(args);

	frame.setIconImage(icon.getImage());
	frame.setTitle(AppletAWS.getConfig("nom") + " " + AppletAWS.getConfig("aws.application.version.actuelle"));
	frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }

    public ArchivageJAppletStandalone(String[] args) throws Exception, Erreur
    {
	// Parameters and the error list must be filled before `startApplication` puts `mainpanel` into
	// the frame and makes it visible; the panel choice below depends on both.
	initializationApplication(args);
	startApplication();
	System.err.println(AppletAWS.certif);

	AppletAWS.hideAide();

	// Vérification de l'heure de la machine
	if (!DateUtil.isComputerDateCorrect())
	{

	    // The error is appended after initialisation, so a wrong clock is reported through the
	    // same error list as setup failures.
	    addErreur(new Erreur(new Exception(
		"Votre ordinateur a plus d'une heure de décalage avec l'heure réelle. "
		    + "Corrigez cette dernière puis actualisez la page.")));

	}

	// With no recorded error, the listing panel is shown in download mode; otherwise the step and
	// help texts are switched to the import ones and the error report lists `erreurs`.
	if (!estEnErreur)
	{
	    AppletAWS.println("Auncune erreur.");
	    // Any Throwable from building the listing or from checkSuppression is added to the
	    // error list and the error report is shown.
	    try
	    {
		AppletAWS.mainpanel.changePanel(new ListingTransfertJPanel(this, false, Constantes.TRANSFERT_DOWNLOAD));
		// Runs only after the listing panel is installed, with the same launch arguments; any
		// failure here replaces the listing with the error report.
		checkSuppression(args);
	    }
	    catch (Throwable e)
	    {
		e.printStackTrace();
		addErreur(new Erreur(new Exception(e), "L'application a rencontré un problème :<br />&nbsp;&nbsp;"
		    + e.getMessage()));
		AppletAWS.mainpanel.changePanel(new RapportErreurJPanel(this, erreurs));
	    }
	}
	else
	{
	    AppletAWS.changeEtape(AppletAWS.getLang("import.etape"));
	    AppletAWS.changeAide(AppletAWS.getLang("import.aide.frame"));
	    RapportErreurJPanel erreurpanel = new RapportErreurJPanel(this, erreurs);
	    AppletAWS.mainpanel.changePanel(erreurpanel);
	}
    }

    /**
     * Only failures inside the try block become recorded errors; a failure from
     * `super.initialisation`, `updateParameters` or `setupLookAndFeel` propagates out of the
     * constructor.
     */
    protected void initializationApplication(String[] args) throws Exception, Erreur
    {
	params = GestionAppletParams.getInstance();
	super.initialisation(args);

	DefaultTreeCellRenderer custom = new DefaultTreeCellRenderer();
	ImageIcon icon = new ImageIcon(custom.getToolkit().createImage(this.getClass().getResource("/data/image/AWS.jpg")));

	AppletAWS.println("Chargement du fichier de configuration ....");

	updateParameters(NAME, args);

	setupLookAndFeel();
	try
	{
	    Divers.verifVersionJVM();
	    setBackground(Color.white);

	    // console a ecran
	    if (getConfig("mode").equals("debug"))
	    { // ou release
		debug = true;

	    }
	    else
	    {
		debug = false;
	    }
	    // info application
	    frame = this;

	    // recup args zone
	    params = GestionAppletParams.getInstance();
	    log_console = new LogFile(Constantes.logfile);
	    infosExecution();
	    _initSecureBlackbox();

	    // initialisations des params passés a l'applet
	    addParams("ContinuOnErreurs", mapParams.get("ContinuOnErreurs") != null && mapParams.get("ContinuOnErreurs").equals("1"));
	    addParams("AffConsole", mapParams.get("AffConsole") != null && mapParams.get("AffConsole").equals("1"));
	    addParams("updateLib", mapParams.get("updateLib") != null && mapParams.get("updateLib").equals("1"));
	    // Ensures `browser` below has a value; an absent "navigateur" becomes "default".
	    if (mapParams.get("navigateur") == null)
	    {
		addParams("navigateur", "default");
	    }
	    browser = (String) mapParams.get("navigateur");
	    executionMode = (String) mapParams.get("execution");
	    println("JWSRUNNIGN CHECK = " + jwsRunning);
	    server = String.valueOf(params.getParamValue("Serveur"));
	    println("\nBrowser : " + browser);
	    println("Running as : " + mapParams.get("execution"));
	    println("Started from : " + _codeBase);
	    println("Server : " + server + "\n");

	    addParams("applet", NAME);
	    addParams("testConfig", true);
	    addParams("proxyList", proxy());
    	    ArrayList<TransfertFiles> filesToTransfert = new ArrayList<TransfertFiles>();
    
    	    String idM = (String) mapParams.get("IDM");
    	    String urlTransfert = (String) mapParams.get("urlTransfert");
    	    String md5 = (String) mapParams.get("md5");
    	    // Example: Sequestre "C:\seq" and DossierAvis "A12" on Windows give "C:\seq\A12\". A
    	    // missing entry is concatenated as the text "null".
    	    String pathDossier = mapParams.get("Sequestre") + System.getProperty("file.separator") + mapParams.get("DossierAvis") + System.getProperty("file.separator");

    	    // The archive file name comes from the config template "fichier.archive.marche", with
    	    // the IDM value substituted into it.
    	    String archiveName = Divers.replaceInConfigOrLangVar("config", "fichier.archive.marche", idM);
    
    	    File dossier = new File(pathDossier);
    	    if (!dossier.exists())
    	    {
    		AppletAWS.println("\nDossier \"" + dossier.getAbsolutePath() + "\" inexistant, on essaie de le créer...");
    		// `mkdirs` also creates missing parent folders. When it fails, the exception is caught
    		// below and turned into a recorded error, so nothing is queued for download.
    		if (!dossier.mkdirs())
    		{
    		    AppletAWS.println("Impossible de créer le dossier de téléchargement.\n");
    		    throw new Exception("Impossible de créer le dossier \"" + dossier.getName()
    			    + "\". Veuillez voir avec votre service informatique pour vérifier les droits sur le disque (réseau ou non).");
    		}
    	    }
    
    	    File fileToDL = new File(dossier.getAbsolutePath() + System.getProperty("file.separator") + archiveName);
    
    	    // The single download entry pairs the target file with its expected md5 and source
    	    // URL; the list is stored under "plis" together with an empty "listEvents" list.
    	    TransfertFiles fileToTransfer = new TransfertFiles("", "Archivage", md5, fileToDL);
    	    fileToTransfer.setUrlTransfert(urlTransfert);
    	    filesToTransfert.add(fileToTransfer);
    	    addParams("plis", filesToTransfert);
    	    addParams("listEvents", new ArrayList<>());

	}
	catch (Exception e)
	{
	    Divers.printStackTrace(e);
	    AppletAWS.println("Paramètre(s) passé(s) à l'application : \n" + params);
	    AppletAWS.println("L'initialisation de l'applet a échoué. Veuillez contacter l'administrateur.\n");

	    addErreur(new Erreur(e, "L'application a rencontré un problème et ne peut continuer son exécution :<br />&nbsp;&nbsp;"
		+ e.getMessage() + "<br />Veuillez contacter un administrateur."));
	}
	catch (Erreur er)
	{
	    println("L'initialisation de l'applet a échoué, veuillez contacter l'administrateur error\n");

	    addErreur(er);
	}
    }

    /**
     * Adds `mainpanel` to the window and shows it, then displays the initialisation panel while
     * `showCommande` runs. Failures are recorded as errors, not thrown, so the constructor's later
     * panel choice still takes place.
     */
    @Override
    public void startApplication()
    {
	super.startApplication();

	try
	{
	    for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels())
	    {
		if ("Nimbus".equals(info.getName()))
		{
		    break;
		}
	    }
	}
	catch (Exception e)
	{
	    // If Nimbus is not available, you can set the GUI to another
	    // look-and-feel.
	}
	getContentPane().add(mainpanel);
	setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	setVisible(true);

	try
	{
	    // This panel is temporary; the constructor replaces it with the listing or the error
	    // report once start-up finishes.
	    JPanel init = new InitialisationJPanel();

	    mainpanel.changePanel(init);

	    mapParams.put("testConfig", false);

	    // recupere comme les parametres a lancer
	    params = GestionAppletParams.getInstance();

	    // si en mode test
	    if ((Boolean) mapParams.get("testConfig"))
	    {
		_testConfig();
	    }

	    showCommande();

	}
	catch (Exception e)
	{

	    println("L'initialisation de l'applet a échoué, veuillez contacter l'administrateur exc.\n");

	    addErreur(new Erreur(e, "L'application a rencontré un problème :<br />&nbsp;&nbsp;"
		+ e.getMessage()));
	}
	catch (Erreur er)
	{
	    println("L'initialisation de l'applet a échoué, veuillez contacter l'administrateur err.\n");

	    addErreur(er);
	}
    }

}
