/*
 * Checks the documents chosen for upload, then moves the user to the next screen. The constructor
 * runs an InitThread in document-check mode over the inherited toExec list and waits for it. It
 * then takes back the list the thread produced, turns the first problem flag raised into an error,
 * and starts this panel's own Runnable on a new thread. onFinish reads the "enveloppes" parameter
 * and finds empty envelopes and the signature state of their documents. It then picks the next
 * panel from the "applet" parameter: an error report, an envelope selector, or a browse, encrypt
 * or zip panel.
 */
package ui.entreprise;

import mellemex.Documents;
import mellemex.Enveloppe;
import mellemex.Erreur;
import mellemex.exception.FileException;
import mellemex.exception.file.FileNameException;
import mellemex.listener.AppletAWS_Listener;
import mellemex.outil.Divers;
import mellemex.thread.InitThread;

import java.awt.Cursor;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.text.html.parser.ParserDelegator;

import ui.acte.ActesBrowserJPanel;
import ui.acte.SelectorLotActesJPanel;
import ui.acte.ZipLotActesJPanel;
import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.Pkcs7JPanel;
import ui.composent.appletaws.RapportErreurJPanel;
import ui.parapheur.ParapheurBrowserJPanel;
import ui.parapheur.SelectorParapheurJPanel;

public class VerifDocumentsJPanel extends Pkcs7JPanel{

    /**
     * Holds errors that stop the flow; when it is non-empty, onFinish shows only the error report.
     * It is filled from FileException catches in the constructor, while other exceptions go to the
     * inherited erreurs list.
     */
    private ArrayList <Erreur> _listErrBloquantes = new ArrayList <Erreur>();

    public VerifDocumentsJPanel(AppletAWS_Listener listener) {
        super(listener);

	new ParserDelegator();
	jLabel1.setText(AppletAWS.getLang("verifjpanel.label"));

	jButtonEnd.setVisible(false);
	jButtonRapport.setVisible(false);
        jButtonAnnuler.setVisible(false);
	jProgressBar.setValue(0);
	try
	{
	    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	    InitThread init = InitThread.getInstance(this, listener, null, null, this);
	    init.setVecteur(toExec);
	    init.init(InitThread.VERIFDOC_THREAD);
	    // Blocks the calling thread, polling every 10 ms, until the check thread ends; only then
	    // are its result list and static flags read.
	    while (init.isAlive())
	    {
		try {
		    Thread.sleep(10);
		}
		catch (Exception e)
		{
		    Divers.printStackTrace(e);
		}
	    }
	    // Replaces toExec with the list the check produced, and the progress bar maximum below is
	    // sized from it.
	    this.toExec = init.getVecteur();


	    // The flags are static fields of InitThread, tested in this order. The first one that is
	    // set throws, so at most one file error is recorded per check.
	    if (InitThread.haveRaccourci) {
            throw  new FileException(AppletAWS.getLang("verifdocumentsjpanel.erreur.raccourci"));

        }
	    if (InitThread.haveTild) {
            throw new FileNameException(AppletAWS.getLang("verifdocumentsjpanel.erreur.tild"));
        }

	    if (InitThread.haveTild2) {
            throw new FileException(AppletAWS.getLang("verifdocumentsjpanel.erreur.raccourci"));
        }

	    if (InitThread.fileWithDot)
        {
            throw new FileException(AppletAWS.getLang("verifdocumentsjpanel.erreur.fileWithDot"));
        }

        if (InitThread.fileWindowsCarac)
        {
            throw new FileNameException(AppletAWS.getLang("verifdocumentsjpanel.erreur.fileWindowsCarac"));
        }

	} catch (FileException e) {
            _listErrBloquantes.add(new Erreur(e, e.getMessage()));
	} catch (Exception e) {
            erreurs.add(new Erreur(e, e.getMessage()));
	}
	// Runs after the try whether or not an error was recorded, so the worker thread always starts.
	jProgressBar.setMaximum(toExec.size());
	Thread start = (new Thread(this));
	start.start();
	setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }




    @Override
    public void onFinish() {
        JPanel newJPanel = null;

	jProgressBar.setMaximum(100);
	jProgressBar.setValue(100);
	this.repaint();
	setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

    ArrayList <Enveloppe> listEnvs = (ArrayList <Enveloppe>) fireGetParam("enveloppes");
    ArrayList <String> listEnvsEmpty = new ArrayList <String>();

    //	Vérification des répertoires vides.

	// permet de connaître le type de document signé.
	boolean fileUnsigned		= false;
	// fileUnsigned becomes true once any document is unsigned or has zero valid signatures.
	// allSigsValid is the AND of isAllSigsValid over the other documents and is no longer queried
	// once false. Example: A (signed, 2 valid, all valid) and B (unsigned) give fileUnsigned true
	// and allSigsValid true.
	boolean allSigsValid		= true;

	for (Enveloppe env : listEnvs) {

        ArrayList <Documents> listDocs = env.getContent();

        if (!listDocs.isEmpty())
	    {
			for (Documents doc : env.getContent()) {


				AppletAWS.println(doc.toString());

				if(doc.isSigned() && doc.getNbSigsValid() != 0)
				{
					if(allSigsValid)
						allSigsValid = doc.isAllSigsValid();
				}
				else
					if(! fileUnsigned)
						fileUnsigned = true;
			}
	    }
        else
            listEnvsEmpty.add(env.getLibelle());

    }

    String appletName = (String) fireGetParam("applet");

	// Blocking errors win over empty envelopes: when both occur, only the error report is shown.
	if(! _listErrBloquantes.isEmpty())
    {
        if (fireParamExist("enveloppes"))
        {
        }

		newJPanel = new RapportErreurJPanel(appletListener, _listErrBloquantes);
    }
    else if(!listEnvsEmpty.isEmpty())
    {
        // Empty envelopes were found, so each envelope's folder is cleared and the list is stored
        // back. The selector for the current applet then opens with mode 1, and a warning names
        // the empty folders.
        try
        {
            for (Enveloppe env : listEnvs)
            {
                env.setDossier(null);
            }
        }
        catch(Erreur er){
            AppletAWS.println(er);
        }
        fireAddParam("enveloppes", listEnvs);

        if (appletName.equals(AppletAWS.getLang("applet.entreprise.depot.name")))
            newJPanel = new SelectorEnveloppeJPanel(appletListener, 1);
        else if (appletName.equals(AppletAWS.getLang("applet.acte.upload.name")))
            newJPanel = new SelectorLotActesJPanel(appletListener, 1);
        else if (appletName.equals(AppletAWS.getLang("applet.parapheur.upload.name")))
            newJPanel = new SelectorParapheurJPanel(appletListener, 1);

        String errorMsg = "Suite à la vérification des fichiers, les dossiers suivants ne contiennent aucun fichier à traiter :\n";

        for(String envLib : listEnvsEmpty)
        {
            errorMsg += "- " + envLib + "\n";
        }

            errorMsg += "\nVeuillez recharger vos dossiers avec des fichiers corrects (pas de raccourcis, etc.).";
            JOptionPane.showMessageDialog(this, errorMsg,"Erreur",JOptionPane.WARNING_MESSAGE);
    }
    else
    {
        // No blocking error and no empty envelope, so the two flags are stored as parameters and
        // pick the next panel. For the deposit applet, an unsigned file opens DepotBrowserJPanel,
        // otherwise CryptageJPanel. For the acts applet, an unsigned file opens
        // ActesBrowserJPanel, otherwise ZipLotActesJPanel. For the parapheur applet,
        // ParapheurBrowserJPanel opens in either case.
        fireAddParam("fileUnsigned", fileUnsigned);
		fireAddParam("allSigsValid", allSigsValid);

        if(appletName.equals(AppletAWS.getLang("applet.entreprise.depot.name")))
		{
            if(fileUnsigned)
                newJPanel = new DepotBrowserJPanel(appletListener);
		    else
			newJPanel = new CryptageJPanel(appletListener);

		}
		else if(appletName.equals(AppletAWS.getLang("applet.acte.upload.name")))
		{
            if(!fileUnsigned)
                newJPanel = new ZipLotActesJPanel(appletListener);
		    else
			newJPanel = new ActesBrowserJPanel(appletListener);

		}
		else if(appletName.equals(AppletAWS.getLang("applet.parapheur.upload.name")))
		{
            if(!fileUnsigned)
                newJPanel = new ParapheurBrowserJPanel(appletListener);
		    else
			newJPanel = new ParapheurBrowserJPanel(appletListener);
		}
    }

    // changement de panel !!
    try
    {
        fireChangePanel(newJPanel);
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
    catch (Throwable e)
    {
        Divers.printStackTrace(e);
    }

    }

}
