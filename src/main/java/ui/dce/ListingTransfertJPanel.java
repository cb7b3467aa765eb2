/*
 * Builds a list of files to send or fetch from the applet parameters, creates one HTTP or FTP
 * transfer panel per file, and stacks those panels in a scrollable area. The list depends on the
 * transfer mode and, for uploads, on the applet name. Each transfer panel reports back through
 * erreurdetecte and statusChanged. Once every panel has left TRANSFERT_NOT, the summed statuses
 * pick the next screen. Collected errors lead to an error report; otherwise the applet goes to the
 * opening step, a page fetched from "urlfin", an exit URL, or the DCE download-all report.
 */
package ui.dce;

import mellemex.Constantes;
import mellemex.Dce;
import mellemex.Documents;
import mellemex.Enveloppe;
import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.TransfertListener;
import mellemex.outil.Divers;
import mellemex.outil.MD5;
import mellemex.transfert.TransfertFiles;
import mellemex.transfert.http.ApacheUpload;
import mellemex.transfert.http.TransfertHttpStatus;

import japplet.OuvertureJApplet;

import java.awt.Color;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

import ui.acheteur.StartJPanel;
import ui.composent.TransfertJPanel;
import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.ContentAppletAWSJPanel;
import ui.composent.appletaws.DisplayInfosTransfertPli;
import ui.composent.appletaws.RapportErreurJPanel;
import ui.composent.transfert.FtpJPanel;
import ui.composent.transfert.HttpJPanel;

/**
 * Panel permettant l'affichage (et la réalisation) progressive des
 * transferts, en http ou en ftp selon la taille des fichiers.
 */
public class ListingTransfertJPanel extends ContentAppletAWSJPanel implements ExecThreadListener, TransfertListener{

    private static final long serialVersionUID = -3531101801893862443L;

    /**
     * Transfer mode chosen by the caller, matched against TRANSFERT_UPLOAD, TRANSFERT_DOWNLOAD and
     * TRANSFERT_UPLOAD_HELIOS, and passed on to every transfer panel.
     */
    private int modeSelection;

    /**
     * Number of transfers, which is also the number of panels and of entries read from
     * filesToTransfer by the layout loop; it stays 0 when no branch of the mode switch sets it,
     * giving an empty list.
     */
    private int nb_env;

    /**
     * Running sum of the status values passed to statusChanged, compared with the panel count to
     * tell success from failure.
     */
    private int general_status=0;

    private ArrayList<TransfertFiles> filesToTransfer;

    /**
     * Static, so all instances share it and building a new panel replaces the array that
     * statusChanged scans; indexed in step with filesToTransfer.
     */
    private static TransfertJPanel[] transfertToExec;

    /**
     * Filled by erreurdetecte; once it is non-empty, the next statusChanged switches to the error
     * report.
     */
    public ArrayList<Erreur> erreurs;

    public boolean continuOnErreurs;

    /**
     * True when the parameters contain "dces"; selects the DCE legend and label texts and turns on
     * the size-based choice between FTP and HTTP.
     */
    public boolean isDCE;
    public static String pathFolderAffaire;

    /**
     * HTTP transfer kind handed to every HttpJPanel and FtpJPanel created below.
     */
    private final int typeTransfertHttp=Constantes.HTTP_APACHE;


    
    /**
     * Creates new form ListingTransfertJPanel
     *
     * @param appletListener
     */
    @SuppressWarnings("unchecked")
    public ListingTransfertJPanel(AppletAWS_Listener appletListener, boolean changeLegend,int modeSelection) throws Throwable {
        super(appletListener);
        this.setBackground(Color.white);
        this.erreurs=new ArrayList<Erreur>();
        continuOnErreurs=false;
        this.modeSelection=modeSelection;
        // Must be set before initComponents runs, because that method reads it to choose the label
        // text.
        isDCE=fireParamExist("dces");
        String appletName = (String) fireGetParam("applet");

        // The deposit applet first posts its deposit information: server, registry type from
        // config, IDM, and company reference, where RefEntRegistre takes precedence over IDE. A
        // failed post is only printed, and the upload object is stored back under the same
        // parameter.
        if (appletName.equals(AppletAWS.getLang("applet.entreprise.depot.name"))) {
                ApacheUpload au = (ApacheUpload) fireGetParam("sendInfosDepot");
                au.addParamsPost("serveur", fireGetParam("Serveur"));
                au.addParamsPost("typeReg", AppletAWS
                        .getConfig("infosDepot.ListingTransfertJPanel"));
                au.addParamsPost("IDM", fireGetParam("IDM"));
                if (fireParamExist("RefEntRegistre")) {
                    au.addParamsPost("IDE", fireGetParam("RefEntRegistre"));
                } else {
                    au.addParamsPost("IDE", fireGetParam("IDE"));
                }
                try {
                    au.execute();
                } catch (Exception e) {
                    Divers.printStackTrace(e);
                }
                fireAddParam("sendInfosDepot", au);
            }
        initComponents();
        try {
            if(changeLegend){
                if(isDCE){
                   AppletAWS.changeEtape(AppletAWS.getLang("dcetransfertjpanel.etape"));
                   AppletAWS.println(AppletAWS.getLang("dcetransfertjpanel.etape"),true);
                   AppletAWS.changeAide(AppletAWS.getLang("dcetransfertjpanel.aide.frame"));
                }else{
                    AppletAWS.changeEtape(AppletAWS.getLang("listingtransfertjpanel.etape"));
                   AppletAWS.println(AppletAWS.getLang("listingtransfertjpanel.etape"),true);
                   AppletAWS.changeAide(AppletAWS.getLang("listingtransfertjpanel.aide.frame"));
                }
            }
            switch (this.modeSelection) {
            case Constantes.TRANSFERT_UPLOAD:
                try {
                    filesToTransfer=new ArrayList<TransfertFiles>();
                    if (appletName.equals(AppletAWS
                            .getLang("applet.entreprise.depot.name"))) {
                        // Deposit: a single pli built from the "depot" file, typed by "typePli"
                        // and identified by "IDR", sent with its MD5 to "urlTransfert".
                        nb_env = 1;
                        TransfertFiles pli;
                        File toTransfert = (File) fireGetParam("depot");
                        System.err.println("Params pli "
                                + (String) fireGetParam("IDR"));
                        String md5 = MD5.checkSumMD5(toTransfert);
                        String url = (String) fireGetParam("urlTransfert");
                        System.err.println("getParam "
                                + (String) fireGetParam("urlTransfert"));
                        pli = new TransfertFiles((String) fireGetParam("typePli"), 
                                                 "Pli", 
                                                 (String) fireGetParam("IDR") , 
                                                 "",    
                                                 md5, 
                                                 toTransfert,
                                                 false);
                        pli.setUrlTransfert(url);
                        filesToTransfer.add(pli);
                    } else if (appletName.equals(AppletAWS
                            .getLang("applet.acheteur.dce.load.name"))) {
                        ArrayList<Dce> vect = (ArrayList<Dce>) fireGetParam("dces");
                        TransfertFiles pli;
                        Dce dce=null;
                        AppletAWS.println("Liste DCE :");
                        // Only DCEs that have a file are transferred, as their zip, to
                        // "urlChargement". With 3 DCEs of which one lacks a file, nb_env becomes
                        // 2.
                        for(int i=0;i<vect.size();i++){
                            dce=vect.get(i);
                            if(dce.getFichier()!=null){
                                AppletAWS.println("\t"+dce);
                            File toTransfert = dce.getZip();
                            String md5 = MD5.checkSumMD5(toTransfert);
                            String url = (String) fireGetParam("urlChargement");
                            pli = new TransfertFiles(dce.getTypeDoc() ,
                                                     dce.getLibelle() ,
                                                     dce.getXml(), 
                                                     dce.getNumero(),
                                                     md5,
                                                     toTransfert, 
                                                     true);
                            pli.setUrlTransfert(url);
                            AppletAWS.println(dce.getXml());
                            filesToTransfer.add(pli);
                            }
                        } 
                        nb_env = filesToTransfer.size();
                    } else if (appletName.equals(AppletAWS
                            .getLang("applet.acte.upload.name"))) {
                        // Act batch and document-signing uploads follow the deposit pattern, with
                        // a fixed type and label and no identifiers.
                        nb_env = 1;
                        TransfertFiles pli;
                        File toTransfert = (File) fireGetParam("depot");
                        String md5 = MD5.checkSumMD5(toTransfert);
                        String url = (String) fireGetParam("urlTransfert");
                        pli = new TransfertFiles("lotActes", "Lot d'acte",
                                "", "", md5, toTransfert,false);
                        pli.setUrlTransfert(url);
                        AppletAWS.println(pli);
                        filesToTransfer.add(pli);
                    } else if (appletName.equals(AppletAWS
                            .getLang("applet.parapheur.upload.name"))) {
                        nb_env = 1;
                        TransfertFiles pli;
                        File toTransfert = (File) fireGetParam("depot");
                        String md5 = MD5.checkSumMD5(toTransfert);
                        String url = (String) fireGetParam("urlTransfert");
                        pli = new TransfertFiles("parapheurDocuments",
                                "Parapheur de documents", "", "", md5,
                                toTransfert,false);
                        pli.setUrlTransfert(url);
                        AppletAWS.println(pli);
                        filesToTransfer.add(pli);
                    }
                     // Only sized here; the panels themselves are created after the switch, one
                     // per index.
                     transfertToExec = new TransfertJPanel[nb_env];
                  

                } catch (Exception e) {
                    Divers.printStackTrace(e);
                }
                break;
            case Constantes.TRANSFERT_DOWNLOAD:
                // Download receives the ready list under "plis", with one panel per entry.
                this.filesToTransfer = (ArrayList<TransfertFiles>) fireGetParam("plis");
                AppletAWS.println("File to transfert :"
                        + this.filesToTransfer);
                nb_env = this.filesToTransfer.size();
                transfertToExec = new TransfertJPanel[nb_env];

                break;
            case Constantes.TRANSFERT_UPLOAD_HELIOS: {
                try {
                    filesToTransfer = new ArrayList<TransfertFiles>();
                    ArrayList<Enveloppe> listEnv = (ArrayList<Enveloppe>) fireGetParam("enveloppes");
                    // One transfer per document across all envelopes. Two envelopes holding 3 and
                    // 2 documents give 5, so this envelope count is later replaced by the file
                    // count.
                    nb_env = listEnv.size();

                    for (Enveloppe env : listEnv) {
                        ArrayList<Documents> listDocs = env.getContent();

                        for (Documents doc : listDocs) {
                            TransfertFiles pli;
                            File toTransfert = doc.getFichier();
                            String md5 = MD5.checkSumMD5(toTransfert);
                            pli = new TransfertFiles("helios", env
                                    .getLibelle(), "", "", md5, toTransfert,false);
                            pli
                                    .setUrlTransfert((String) fireGetParam("urlTransfert"));
                            filesToTransfer.add(pli);
                        }
                    }
                    nb_env = filesToTransfer.size();
                    transfertToExec = new TransfertJPanel[nb_env];
                                } catch (Exception e) {
                                    Divers.printStackTrace(e);
                                }
                            }
                            break;
            default:
                break;
            }
            // Gestion de la mise en place des panels.
            jPanelContent.setBackground(Color.white);
            // This layout replaces the placeholder one set in initComponents, so only the transfer
            // panels appear in the scroll area.
            GroupLayout jPanelContentLayout=new GroupLayout(jPanelContent);
            jPanelContent.setLayout(jPanelContentLayout);
            GroupLayout.ParallelGroup horizontalGroup = 
                jPanelContentLayout.createParallelGroup(GroupLayout.Alignment.CENTER);
            GroupLayout.SequentialGroup verticalGroup = 
                jPanelContentLayout.createSequentialGroup();
            
            TransfertFiles pli=null;
            for (int i = 0; i < nb_env; i++) {
                pli = this.filesToTransfer.get(i);
                AppletAWS.println("N°:" + pli.getNumPli() + " Pli Path :"
                        + pli.getDossier().getAbsolutePath() + " ,size :"
                        + pli.getDossier().getAbsolutePath().length());
 // Hors DCE : toujours en http ; pour les DCE, le protocole dépend de la taille du fichier
                if(!isDCE)
                    transfertToExec[i]=new HttpJPanel(this,appletListener, modeSelection, pli,typeTransfertHttp);
                else if(this.fireParamExist("sizeMaxBeforeFTP")&&fireGetParam("sizeMaxBeforeFTP")!=null){
                        // A "sizeMaxBeforeFTP" parameter, read as a decimal string, takes
                        // precedence over the "tailleFTP" configuration. The test is inclusive:
                        // with a threshold of 1000, a 1000-byte file goes through FTP and a
                        // 999-byte file through HTTP.
                        Long sizeMaxBeforeFTP =Long.parseLong((String)fireGetParam("sizeMaxBeforeFTP"));
                        if (pli.getDossier().length() >= sizeMaxBeforeFTP) {
                                    AppletAWS.println("Taille >= "+Divers.long2HumanSize(sizeMaxBeforeFTP));
                                    transfertToExec[i] = new FtpJPanel(this,appletListener, 
                                                                        modeSelection, 
                                                                        pli,
                                                                        typeTransfertHttp);
                                } else {
                                    AppletAWS.println("Taille < "+Divers.long2HumanSize(sizeMaxBeforeFTP));
                                    transfertToExec[i] = new HttpJPanel(this,appletListener, 
                                                                        modeSelection, 
                                                                        pli,
                                                                        typeTransfertHttp);
                                }
                            }
                // Taille du fichier à partir de laquelle on passe en ftp (configuration "tailleFTP").
                else if (pli.getDossier().length() >= Integer
                        .parseInt(AppletAWS.getConfig("tailleFTP"))) {
                    AppletAWS.println("Taille >= 30 Mo");
                    transfertToExec[i] = new FtpJPanel(this,
                            appletListener, modeSelection, pli,
                            typeTransfertHttp);
                } else {
                    AppletAWS.println("Taille < 30 Mo");
                    transfertToExec[i] = new HttpJPanel(this,appletListener,
                            modeSelection, pli,typeTransfertHttp);
                }
                
                // Horizontally each panel takes default sizes in the centred column. Vertically,
                // -2, -1, -2 (PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE) keep each panel at its
                // preferred height, stacked in list order.
                horizontalGroup.addGroup(jPanelContentLayout.createSequentialGroup().addComponent(transfertToExec[i],-1,-1,-1));
                verticalGroup.addComponent(transfertToExec[i],-2,-1,-2);
                transfertToExec[i].setVisible(true);
            }
            
            jPanelContentLayout.setHorizontalGroup(
                jPanelContentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(horizontalGroup));
            jPanelContentLayout.setVerticalGroup(
                jPanelContentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(verticalGroup)
           );
            this.setVisible(true);
        } catch (Exception e) {
            Divers.printStackTrace(e);
        }

    }

    /**
     * Synchronized on the panel, so errors reported from several transfer threads enter erreurs
     * one at a time. Unless continu is true, the reporting thread is interrupted first; the error
     * only changes the screen on the next statusChanged.
     */
    public synchronized void erreurdetecte(Thread t,Erreur e,boolean continu){
        if(!continu)
            t.interrupt();
        AppletAWS.println("Erreur détectée : "+e,true);
        erreurs.add(e);
    }
    
    /**
     * Batch form of the method above: the thread is interrupted at most once, then each error is
     * logged and stored in array order.
     */
    public synchronized void erreurdetecte(Thread t,Erreur[] e,boolean continu){
        if(!continu)
            t.interrupt();
        for(int i=0;i<e.length;i++){
            AppletAWS.println("Erreur détectée : "+e[i],true);
           erreurs.add(e[i]);
        }
    }

    /**
     * Does nothing; errors reach this panel only through erreurdetecte, and statusChanged acts on
     * them.
     */
    public void erreurFired(Thread t){}

    /**
     * Called by the transfer panels when their state changes. The status is added whatever its
     * value, and all panels are rescanned on every call, so the outcome is decided by the call
     * that finds none still at TRANSFERT_NOT.
     */
    public synchronized void statusChanged(int status) {
        this.general_status=this.general_status+status;
        
        boolean allFinish=true;
                
        for(int i=0;i<this.transfertToExec.length;i++){
            if(this.transfertToExec[i].getStatus()==Constantes.TRANSFERT_NOT)
                allFinish=false;
        }
        AppletAWS.println("\nTous les transferts terminé : "+allFinish+"\n");
        JPanel erJPanel;
        
        /* 
           * Si le tableau d'erreurs n'est pas vide...  
         */
        if(!erreurs.isEmpty()){
            // Collected errors take precedence over every other outcome, even while other
            // transfers are still running.
            erJPanel=new RapportErreurJPanel(appletListener,erreurs);
             try{
                fireChangePanel(erJPanel);
             }catch(Throwable e){Divers.printStackTrace(e);}
        }
        /*
          *  Si tous les transferts de la liste sont terminés et que le status
          * vaut plus que leur nombre, au moins un transfert a échoué.
          */
        else if(allFinish&&this.general_status>this.transfertToExec.length){
            // With 3 panels all finished, a sum of 3 takes the success branch below and a sum of 4
            // or more reaches this report; a lower sum changes nothing.
            AppletAWS.println("Sortie sur erreur.\nNombre de transferts : "+this.transfertToExec.length+"\nStatut général : "+this.general_status);
            /* Passe la liste des panels de transferts en revue et affiche le rapport d'erreurs */
            TransfertHttpStatus [] list= new TransfertHttpStatus[this.transfertToExec.length];
             // One status, response and transferred file per panel, in panel order, for the
             // report.
             for(int i=0;i<this.transfertToExec.length;i++){
                 list[i]=new TransfertHttpStatus(this.transfertToExec[i].getStatus(),this.transfertToExec[i].getReponse(),this.transfertToExec[i].getTransferedFile());
                 
             }
             try{
                 JPanel  panel=new RapportErreurJPanel(this.appletListener,list);
                fireChangePanel(panel);
             }catch(Throwable t){
                 Divers.printStackTrace(t);
             }
        }
        /* Si les transferts sont terminés sur tout la jpanel général et que le status vaut
         * exactement le nombre de transferts réalisés, alors...
         */ 
         else if (allFinish && this.general_status == this.transfertToExec.length) {
             
            JPanel nextJPanel;
            AppletAWS.println("\n" + allFinish);
            AppletAWS.println(this.general_status);
            // An absent "casPli" counts as 0; only the value 2 leads to the opening step.
            int casPli = Integer.parseInt(fireGetParam("casPli") != null ? (String) fireGetParam("casPli") : "0");

                try {
                    String appletName = (String) fireGetParam("applet");
                    System.out.println("applet firGetParam :" + appletName);
                    // Outside the download-all DCE applet: casPli 2 opens the opening step.
                    // Otherwise, applet names containing "actes" leave through "urlfin" and stop
                    // the JVM, and the other applets fetch "urlfin" and show the returned page as
                    // the pli report.
                    if (!appletName.equals(AppletAWS
                            .getLang("applet.dce.dlall.name"))) {
                        if (casPli == 2) {
                            new OuvertureJApplet();
                            nextJPanel = new StartJPanel(this.appletListener, "ouverture");
                            fireChangePanel(nextJPanel);
                        } else {
                            if (!appletName.contains("actes")) {
                                try {
                                    AppletAWS.println("URL FIN GET PARAM :"
                                            + fireGetParam("urlfin"));
                                    // The suffix begins with '&', so it is appended to "urlfin" as
                                    // one more query parameter.
                                    URL url = new URL((String) fireGetParam("urlfin")
                                            + "&appliAWS=1");
                                    URLConnection con = url.openConnection();
                                    BufferedReader in = new BufferedReader(
                                            new InputStreamReader(con.getInputStream()));
                                    String line;
                                    StringBuffer html = new StringBuffer("");
                                    try {
                                    while ((line = in.readLine()) != null) {
                                        // Keeps only lines that split into at least two pieces on
                                        // a whitespace character. "<p class=a>" is kept, while an
                                        // empty line or a lone "<br>" is dropped; the reader is
                                        // closed even if reading fails.
                                        if (line.split("\\s").length > 1) {
                                            html.append(line);
                                            html.append("\n");
                                        }
                                    }
                                    } finally {
                                        in.close();
                                    }
                                    System.out.println(html);
                                    nextJPanel = new DisplayInfosTransfertPli(
                                            this.appletListener, html.toString());
                                    AppletAWS.changeEtape("Etape 5 - Rapport du pli.");
                                    fireChangePanel(nextJPanel);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                // System.exit(0) ends the whole JVM right after the exit URL is
                                // handed over, so nothing after it runs.
                                AppletAWS.sortiURL((String) fireGetParam("urlfin"));
                                System.exit(0);
                            }
                        }
                    }else {
                        // The download-all DCE applet ends on a screen that shows the destination
                        // folder.
                        nextJPanel = new RapportDCEDownloadAllJPanel(this.appletListener);
                        fireChangePanel(nextJPanel);
                        System.out
                                .println("ListingTransferJPanel : ELSE");

                    }
                } catch (Throwable e) {
                    Divers.printStackTrace(e);
                }

        }

    }

   

    // ----------------------------------------------
    // Variables declaration - do not modify
	private JLabel jLabel1;
	private JPanel jPanel1;
	private JPanel jPanelContent;
	private JScrollPane jScrollPaneContent;

	/**
	 * Création des composants de la ListingTransfertJPanel
	 */
	private void initComponents() {

        // Builds the fixed frame: a centred label above a borderless scroll pane that never shows
        // a horizontal scrollbar. The scroll pane's view, jPanelContent, is laid out again by the
        // constructor afterwards.
        jScrollPaneContent = new JScrollPane();
        jPanelContent = new JPanel();
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();

        setMaximumSize(new Dimension(800, 600));
        setMinimumSize(new Dimension(0, 0));
        setPreferredSize(new Dimension(728, 430));

        jScrollPaneContent.setBorder(null);
        jScrollPaneContent.setHorizontalScrollBarPolicy(
            javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 706, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 8, Short.MAX_VALUE)
        );

        GroupLayout jPanelContentLayout = new GroupLayout(jPanelContent);
        jPanelContent.setLayout(jPanelContentLayout);
        jPanelContentLayout.setHorizontalGroup(
            jPanelContentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanelContentLayout.createSequentialGroup()
                    .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(25, Short.MAX_VALUE))
        );
        jPanelContentLayout.setVerticalGroup(
            jPanelContentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanelContentLayout.createSequentialGroup()
                    .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(463, Short.MAX_VALUE))
        );

        jScrollPaneContent.setViewportView(jPanelContent);

        jLabel1.setHorizontalAlignment(
            javax.swing.SwingConstants.CENTER);
        
        // Depends on isDCE being set before this method is called.
        if(isDCE)
            jLabel1.setText(AppletAWS
                .getLang("dcetransfertjpanel.progressebar"));
        else
            jLabel1.setText(AppletAWS
                .getLang("listingtransfertjpanel.progressebar"));

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addComponent(jScrollPaneContent, GroupLayout.Alignment.LEADING, -1, 708, Short.MAX_VALUE)
                        .addComponent(jLabel1, -1, 708, Short.MAX_VALUE))
                    .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jLabel1)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jScrollPaneContent,-1, 388, Short.MAX_VALUE)
                    .addContainerGap())
        );
	}

}
