/*
 * Builds one HTTPS transfer panel per file in the "heliosTemp" folder and follows their outcome.
 * In upload mode the constructor computes an MD5 for each file and wraps it in a TransfertFiles
 * bound to the "urlTransfert" parameter. It then creates an HttpsJPanel with its own HttpsPost for
 * each one and stacks them in the scroll area. The panels report back through the listener
 * methods: errors collect in erreurs, and statusChanged sums the statuses. Once none is pending,
 * statusChanged either shows an error report or redirects to the "urlfin" address.
 */
package ui.helios;

import mellemex.Constantes;
import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.TransfertListener;
import mellemex.outil.Divers;
import mellemex.outil.MD5;
import mellemex.outil.sslconnection.HttpsPost;
import mellemex.thread.transfert.https.HttpsJPanel;
import mellemex.transfert.TransfertFiles;
import mellemex.transfert.http.TransfertHttpStatus;

import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

import ui.composent.TransfertJPanel;
import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.ContentAppletAWSJPanel;
import ui.composent.appletaws.RapportErreurJPanel;

public class ListingTransfertHeliosJPanel extends ContentAppletAWSJPanel implements ExecThreadListener, TransfertListener {

    private int modeSelection;
    private int _nbEnv;
    /**
     * Running sum of every status passed to statusChanged; it is never reset, so it covers all
     * reports since construction.
     */
    private int general_status = 0;
    private ArrayList<TransfertFiles> _listTransfertFiles;
    /**
     * Static, so every instance shares this array, and each construction in upload mode replaces
     * it. statusChanged reads it to decide whether all transfers are done.
     */
    private static TransfertJPanel[] transfertToExec;
    /**
     * Public and filled by both erreurdetecte methods; any entry makes statusChanged show the
     * error report.
     */
    public ArrayList <Erreur> erreurs;
    public boolean continuOnErreurs;
    public static String pathFolderAffaire;
    /**
     * Transfer type handed to every HttpsJPanel.
     */
    private final int typeTransfertHttp = Constantes.HTTP_APACHE;


    public ListingTransfertHeliosJPanel (AppletAWS_Listener appletListener, boolean changeLegend, int modeSelection) {
        super(appletListener);
        setBackground(Color.white);
        erreurs = new ArrayList<Erreur>();
        continuOnErreurs = false;
        this.modeSelection = modeSelection;
        initComponents();

        try {
            // changeLegend only controls whether the step title and help text switch to helios
            // step 2.
            if (changeLegend) {
                AppletAWS.println("\n" + AppletAWS.getLang("helios.etape.2"), true);
                AppletAWS.changeEtape(AppletAWS.getLang("helios.etape.2"));
                AppletAWS.changeAide(AppletAWS.getLang("helios.etape.2.aide"));
            }

            switch (modeSelection)
            {
                // Upload mode creates one TransfertFiles per entry of the temporary folder, in
                // listFiles order, which the JDK does not guarantee.
                case Constantes.TRANSFERT_UPLOAD_HELIOS:
                    try {
                        _listTransfertFiles = new ArrayList<TransfertFiles>();
                        TransfertFiles pli = null;
                        int i = 1;

                        File heliosTmpFolder = (File) fireGetParam("heliosTemp");
                        // listFiles returns null when the parameter is not a directory. The
                        // resulting exception, like an MD5 failure, is logged by the catch, and
                        // the list keeps the files added so far.
                        for (File fileToSend : heliosTmpFolder.listFiles())
                        {
                            String md5 = MD5.checkSumMD5(fileToSend);
                            pli = new TransfertFiles("helios", "Helios", "", "", md5, fileToSend, false);
                            pli.setUrlTransfert((String) fireGetParam("urlTransfert"));
                            _listTransfertFiles.add(pli);
                            // Reallocated after each add, so when the loop ends its length equals
                            // the number of files listed. Its slots stay null until the layout
                            // loop fills them. Example: three files give arrays of length 1, 2 and
                            // then 3.
                            transfertToExec = new TransfertJPanel[_listTransfertFiles.size()];

                            i++;
                        }
                    } catch (Exception e) {
                        AppletAWS.err("Une erreur est survenue lors de l'initialisation de l'envoi des fichiers : " + e.getMessage());
                        Divers.printStackTrace(e);
                    }
                    break;

                default:
                    break;

            }

            // Construction du panel
            this.jPanelContent.setBackground(Color.white);
            GroupLayout jPanelContentLayout = new GroupLayout(jPanelContent);
            jPanelContent.setLayout(jPanelContentLayout);

            // The transfer panels share one parallel group horizontally and follow each other
            // vertically, so they stack as full-width rows.
            GroupLayout.ParallelGroup horizontalGroup = jPanelContentLayout.createParallelGroup(GroupLayout.Alignment.CENTER);
            GroupLayout.SequentialGroup verticalGroup = jPanelContentLayout.createSequentialGroup();
            int i;
            // Une connexion par fichier : une connexion HTTPS ne porte qu'un envoi.
            for (i = 0; i < _listTransfertFiles.size(); i++)
            {
                HttpsPost httpsConn = new HttpsPost((String)fireGetParam("urlTransfert"),(ArrayList)fireGetParam("proxyList"));
                // Index i pairs each panel with the TransfertFiles at the same position. This
                // panel, which implements both listener interfaces, is passed in as the first
                // argument.
                transfertToExec[i] = new HttpsJPanel(this, appletListener ,modeSelection, _listTransfertFiles.get(i), typeTransfertHttp,httpsConn);
                horizontalGroup.addGroup(jPanelContentLayout.createSequentialGroup().addComponent(transfertToExec[i], GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE));
                verticalGroup.addComponent(transfertToExec[i], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
                transfertToExec[i].setVisible(true);
            }

            // Both groups are wrapped in a leading parallel group, which replaces the layout
            // initComponents gave jPanelContent.
            jPanelContentLayout.setHorizontalGroup(jPanelContentLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(horizontalGroup));
            jPanelContentLayout.setVerticalGroup(jPanelContentLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(verticalGroup));

            setVisible(true);
        } catch (Exception e) {
            Divers.printStackTrace(e);
        }

    }

    @Override
    public void erreurdetecte (Thread t, Erreur e, boolean continu) {
        // When continu is false, the reporting thread is interrupted before the error is recorded;
        // either way the error is kept for statusChanged.
        if (!continu)
        {
            // on arrete le transfert en cours
            t.interrupt();
        }
        AppletAWS.println("Erreur détectée : " + e, true);
        erreurs.add(e);
    }

    @Override
    public void erreurdetecte (Thread t, Erreur[] listErreurs, boolean continu) {
        if (!continu)
        {
            // on arrete le transfert en cours
            t.interrupt();
        }
        // Applies the same rule as the single-error form to each entry, in array order.
        for(int i = 0; i < listErreurs.length; i++)
        {
            AppletAWS.println("Erreur détecté : " + listErreurs[i], true);
            erreurs.add(listErreurs[i]);
        }

    }

    @Override
    public void erreurFired (Thread t) {

    }

    @Override
    public synchronized void statusChanged (int status) {
        //appelé par les panels.
        general_status += status;

        // A transfer counts as finished once its status is anything other than TRANSFERT_NOT.
        boolean allFinish = true;
        for (int i = 0; i < transfertToExec.length; i++)
        {
            if (transfertToExec[i].getStatus() == Constantes.TRANSFERT_NOT)
                allFinish = false;
        }
        AppletAWS.println("\nTous les transferts terminés : "+allFinish+"\n");

        // Checked first on every call, whether the transfers are finished or not: any recorded
        // error replaces this panel with the error report.
        if (! erreurs.isEmpty())
        {
            JPanel erJPanel = new RapportErreurJPanel(appletListener, erreurs);
            try {
                fireChangePanel(erJPanel);
            }
            catch (Throwable e)
            {
                Divers.printStackTrace(e);
            }


        }
        else if (allFinish && (general_status > transfertToExec.length))
        { //pb dans la thread on sort  par rapport a une erreur.
            AppletAWS.println("Sortie sur erreur.\nNombre de transfert : "+transfertToExec.length+"\nStatus général : "+general_status);
            // Builds one TransfertHttpStatus per panel, carrying its status, server reply and
            // file, so the report lists every transfer.
            TransfertHttpStatus[] list = new TransfertHttpStatus[transfertToExec.length];
            for (int i = 0; i < transfertToExec.length; i++ )
            {
                list[i] = new TransfertHttpStatus(transfertToExec[i].getStatus(), transfertToExec[i].getReponse(),transfertToExec[i].getTransferedFile());
            }
            try {
                fireChangePanel(new RapportErreurJPanel(appletListener, list));
            }
            catch (Throwable e)
            {
                Divers.printStackTrace(e);
            }
        }
        else if (allFinish && (general_status == transfertToExec.length))
        {
            // Leaves for the address in the "urlfin" parameter; a failure here is only printed.
            try {
                // url redirect fin connection.
                AppletAWS.sortiURL((String)this.fireGetParam("urlfin"));
            }
            catch (Exception e)
            {
                Divers.printStackTrace(e);
            }
        }
    }


    /**
     * This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents () {

        jScrollPaneContent = new JScrollPane();
        jPanelContent = new JPanel();
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();

        setMaximumSize(new Dimension(800, 600));
        setMinimumSize(new Dimension(0, 0));
        setPreferredSize(new Dimension(728, 430));

        jScrollPaneContent.setBorder(null);
        jScrollPaneContent.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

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
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(25, Short.MAX_VALUE))
        );
        jPanelContentLayout.setVerticalGroup(
            jPanelContentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelContentLayout.createSequentialGroup()
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(463, Short.MAX_VALUE))
        );

        jScrollPaneContent.setViewportView(jPanelContent);

        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        // The heading text comes from getI18n, while the other texts in this class use getLang.
        jLabel1.setText(AppletAWS.getI18n("listingtransfertjpanel.progressebar"));

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPaneContent, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 708, Short.MAX_VALUE)
                    .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 708, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPaneContent, GroupLayout.DEFAULT_SIZE, 388, Short.MAX_VALUE)
                .addContainerGap())
        );
    }
    // Variables declaration - do not modify
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JPanel jPanelContent;
    private JScrollPane jScrollPaneContent;
    // End of variables declaration

}
