/*
 * Opening panel for the import and ouverture applets: it sets the step text, help text and button
 * label for the applet, then moves on by itself to the next panel. That panel is the download
 * transfer listing for import and the decryption panel for ouverture. The same choice is made in
 * two places, the thread started at the end of each constructor and the button's click handler, so
 * the two must be kept in step.
 */
package ui.acheteur;

import mellemex.Constantes;
import mellemex.listener.AppletAWS_Listener;
import mellemex.outil.Divers;

import japplet.PliStrategyJApplet;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.ContentAppletAWSJPanel;
import ui.dce.ListingTransfertJPanel;

public class StartJPanel
        extends ContentAppletAWSJPanel {
    /**
     * Compared without regard to case with import and ouverture; any other value leaves the button
     * label unchanged and passes a null panel to fireChangePanel.
     */
    private String applet;

    private PliStrategyJApplet stratApplet;

    /**
     * Only printed to the console by the click handler.
     */
    private boolean enchainement = false;

    /**
     * Created in initComponents and started once, as the last step of each constructor.
     */
    private Thread suite;

    public StartJPanel(AppletAWS_Listener appletListener, String applet) {
        super(appletListener);
        this.applet = applet;

        // applet must be assigned before this call, because the thread made in initComponents
        // reads it.
        initComponents();

        setBackground(Color.white);
        if (applet.equalsIgnoreCase("import")) {
            AppletAWS.changeEtape(AppletAWS.getLang("import.etape"));
            AppletAWS.changeAide(AppletAWS.getLang("import.aide.frame"));

            jButton1.setText("Importer");
        } else if (applet.equalsIgnoreCase("ouverture")) {
            AppletAWS.changeEtape(AppletAWS.getLang("ouverture.etape"));
            AppletAWS.changeAide(AppletAWS.getLang("ouverture.aide.frame"));

            jButton1.setText("Ouvrir");
        }
        suite.start();
    }

    /**
     * Also stores the chaining flag and the strategy object; otherwise it behaves like the first
     * constructor.
     */
    public StartJPanel(AppletAWS_Listener appletListener, String applet,
                       boolean enchainement, PliStrategyJApplet stratApplet) {
        super(appletListener);
        this.applet = applet;
        this.enchainement = enchainement;
        this.stratApplet = stratApplet;

        initComponents();

        setBackground(Color.white);
        if (applet.equalsIgnoreCase("import")) {
            AppletAWS.changeEtape(AppletAWS.getLang("import.etape"));
            AppletAWS.changeAide(AppletAWS.getLang("import.aide.frame"));

            jButton1.setText("Importer");
        } else if (applet.equalsIgnoreCase("ouverture")) {
            AppletAWS.changeEtape(AppletAWS.getLang("ouverture.etape"));
            AppletAWS.changeAide(AppletAWS.getLang("ouverture.aide.frame"));

            jButton1.setText("Ouvrir");
        }
        suite.start();
    }

    private javax.swing.JButton jButton1;


    @SuppressWarnings("unchecked")
    private void initComponents() {
        jButton1 = new javax.swing.JButton();

        jButton1.setText("jButton1");
        jButton1.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(
                                layout.createSequentialGroup()
                                        .addContainerGap()
                                        .addComponent(jButton1,
                                                javax.swing.GroupLayout.PREFERRED_SIZE, 130,
                                                javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addContainerGap(660, Short.MAX_VALUE)));
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(
                                layout.createSequentialGroup()
                                        .addContainerGap()
                                        .addComponent(jButton1)
                                        .addContainerGap(566, Short.MAX_VALUE)));

        // Advances without waiting for a click. Started at the end of the constructor, so that
        // this panel's step does not replace the step of the panel it opens.
        suite = new Thread(new Runnable() {
            public void run() {
                JPanel nextJPanel = null;
                try {
                    if (applet.equalsIgnoreCase("import")) {
                        // When nb_pli is 0, sortiURL is called with urlFin and the listing panel
                        // is still built afterwards. A non-numeric nb_pli throws and is only
                        // logged, so no panel change happens.
                        int nbPli = Integer.parseInt((String) fireGetParam("nb_pli"));
                        String urlFin = (String) fireGetParam("urlFin");
                        if (nbPli == 0) {
                            AppletAWS.sortiURL(urlFin);
                        }

                        nextJPanel = new ListingTransfertJPanel(appletListener, false, Constantes.TRANSFERT_DOWNLOAD);
                    } else if (applet.equalsIgnoreCase("ouverture")) {
                        // Building DecryptageJPanel blocks this thread until its thread list is
                        // ready, so that wait happens here rather than in the constructor's
                        // caller.
                        nextJPanel = new DecryptageJPanel(appletListener);
                    }

                    fireChangePanel(nextJPanel);

                } catch (Throwable e) {
                    Divers.printStackTrace(e);
                }
            }
        });

        this.setLayout(layout);
    }


    /**
     * Makes the same choice of next panel as the suite thread, but on a click, and also prints two
     * console lines.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {
        try {
            JPanel nextJPanel = null;
            System.out.println("BOUTON");
            System.out.println("ENCHAINEMENT : " + enchainement);

            if (applet.equalsIgnoreCase("import")) {
                int nbPli = Integer.parseInt((String) fireGetParam("nb_pli"));
                String urlFin = (String) fireGetParam("urlFin");
                if (nbPli == 0) {
                    AppletAWS.sortiURL(urlFin);
                }

                nextJPanel = new ListingTransfertJPanel(appletListener, false, Constantes.TRANSFERT_DOWNLOAD);
            } else if (applet.equalsIgnoreCase("ouverture")) {
                nextJPanel = new DecryptageJPanel(appletListener);
            }

            fireChangePanel(nextJPanel);
        } catch (Throwable e) {
            Divers.printStackTrace(e);
        }
    }
}
