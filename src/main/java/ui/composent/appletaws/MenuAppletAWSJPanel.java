/*
 * Frame shared by the applications: a top bar with a step label and Console and Help buttons,
 * above a content panel that can be swapped. The bar's label and buttons are static, so every
 * instance shows the same components, and changeEtape, changeAide and the show/hide methods act on
 * all instances at once. Each construction replaces the static button listeners instead of adding
 * more. changePanel, like the two-argument constructor, removes the current content panel, adds
 * the new one and builds a new GroupLayout around it.
 */
package ui.composent.appletaws;

import mellemex.listener.AppletAWS_Listener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import ui.acheteur.ValidCandidatureJPanel;
import ui.composent.ConsoleJFrame;

/**
 * Panel global de toutes les applications.
 *

 */
public class MenuAppletAWSJPanel extends ContentAppletAWSJPanel {

    
    /**
     * Static, so one set of components serves every instance. A Swing component has only one
     * parent, and adding it to a newer instance's layout moves it away from the older one.
     */
    protected static final JButton btConsole = new JButton("Console");
    protected static final JButton btHelp = new JButton("Aide");
    protected static final JLabel jLblEtape = new JLabel("Étape");
    private GroupLayout layoutPanel;
    
    /**
     * Help text shown by the Help button, set through changeAide and shared by every instance.
     */
    protected static String messageAide;

    /**
     * Listeners currently attached to the shared static buttons, held so that a new instance can
     * replace them instead of adding more.
     */
    private static ActionListener consoleListener;
    private static ActionListener helpListener;
    
    /**
     * Set on each Console click, so it refers only to the last console opened.
     */
    protected ConsoleJFrame console;
    /**
     * Starts as an empty placeholder sized by initComponents; changePanel and the two-argument
     * constructor replace it.
     */
    protected JPanel jpMain = new JPanel();

    /**
     * Creates new form MenuAppletAWS
     * @param listener listener
     *
     */
    public MenuAppletAWSJPanel(AppletAWS_Listener listener) {
        super(listener);
        initComponents();
        setBackground(Color.white);
    }
    /**
     * Creates new form MenuAppletAWS
     * @param listener listener
     *
     */
    public MenuAppletAWSJPanel(JPanel currentPanel, AppletAWS_Listener listener) {
        super(listener);
        initComponents();
        setBackground(Color.white);
        jpMain.setBackground(Color.white);
        // Only a ValidCandidatureJPanel passes its size on to the frame.
        if (currentPanel instanceof ValidCandidatureJPanel)
        	setSize(currentPanel.getSize());
        jpMain.setVisible(false);
        remove(jpMain);
        jpMain = null;
        add(currentPanel);
        jpMain = currentPanel;
        // Replaces the layout made in initComponents. Here the content panel takes any free
        // height, while the placeholder layout gave it a fixed preferred height of 292.
        GroupLayout layoutPanel = new GroupLayout(this);
        this.setLayout(layoutPanel);

        layoutPanel.setHorizontalGroup(layoutPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
        		.addGroup(GroupLayout.Alignment.TRAILING, layoutPanel.createSequentialGroup() .addContainerGap()                        
                .addComponent(jLblEtape, GroupLayout.DEFAULT_SIZE, 546, Short.MAX_VALUE)                    
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)                    
                .addComponent(btConsole)                    
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)                    
                .addComponent(btHelp)                
                .addContainerGap())
                .addComponent(jpMain, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );     
        layoutPanel.setVerticalGroup(layoutPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
        		.addGroup(layoutPanel.createSequentialGroup()
        				 .addContainerGap()               
                .addGroup(layoutPanel.createParallelGroup(GroupLayout.Alignment.BASELINE)                
                		.addComponent(jLblEtape, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)                    
                .addComponent(btConsole)                    
                .addComponent(btHelp))                    
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)                    
                .addComponent(jpMain, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jpMain.setVisible(true);

    }

    /**
     * The old content panel is hidden and removed before the new one is added. The layout is then
     * rebuilt, because the previous GroupLayout still refers to the removed panel.
     */
    public void changePanel(JPanel currentPanel){
        jpMain.setVisible(false);
        remove(jpMain);
        jpMain = null;
        add(currentPanel);
        jpMain = currentPanel;
        GroupLayout layoutPanel = new GroupLayout(this);
        this.setLayout(layoutPanel);

        layoutPanel.setHorizontalGroup(layoutPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layoutPanel.createSequentialGroup() .addContainerGap()
                        .addComponent(jLblEtape, GroupLayout.DEFAULT_SIZE, 546, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btConsole)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btHelp)
                        .addContainerGap())
                .addComponent(jpMain, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layoutPanel.setVerticalGroup(layoutPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layoutPanel.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layoutPanel.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLblEtape, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                                .addComponent(btConsole)
                                .addComponent(btHelp))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jpMain, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jpMain.setVisible(true);

    }
    /**
     * The label is static, so the new step text shows in every instance.
     */
    public void changeEtape(String message)
    {
        jLblEtape.setText(message);
    }
    
    /**
     * The argument becomes the text of the Help dialog for all instances.
     */
    public void changeAide(String frame)
    {
        messageAide = frame;
    }
    
    /**
     * Hides both shared buttons in every instance until showCommande or showAide/showConsole is
     * called.
     */
    public void hideCommande()
    {
        btConsole.setVisible(false);
        btHelp.setVisible(false);
    }
    
    public void showCommande()
    {
        btConsole.setVisible(true);
        btHelp.setVisible(true);
    }
    public void hideAide()
    {
        btHelp.setVisible(false);
    }
    
    public void showAide()
    {
        btHelp.setVisible(true);
    }
    
    public void hideConsole()
    {
        btConsole.setVisible(false);
    }
    
    public void showConsole()
    {
        btConsole.setVisible(true);
    }
    
    /**
     * Returns the current content panel's size, which stays 0 by 0 until a layout pass has sized
     * it.
     */
    protected Dimension getPanelSize()
    {
        return jpMain.getSize();
    }

    /** Initialise les composants du panel et journalise les parametres.
     */
    private void initComponents() {

        // Logs the company and market parameters at construction; a missing parameter is replaced
        // by an empty string.
        AppletAWS.println("\n--------------- PARAM ACHETEUR ---------------\n");

        // recup des parametres
        String nomEntreprise = (String) fireGetParam("nomEntreprise")!=null?(String) fireGetParam("nomEntreprise"):"";
        String entSIRET = (String) fireGetParam("entSIRET")!=null?(String) fireGetParam("entSIRET"):"";
        String entTelephone = (String) fireGetParam("entTelephone")!=null?(String) fireGetParam("entTelephone"):"";
        String entCP = (String) fireGetParam("entCP")!=null?(String) fireGetParam("entCP"):"";
        String entVille = (String) fireGetParam("entVille")!=null?(String) fireGetParam("entVille"):"";
        String marcheAcheteur = (String) fireGetParam("marcheAcheteur")!=null?(String) fireGetParam("marcheAcheteur"):"";
        
        String marcheRemiseLimite = (String) fireGetParam("marcheRemiseLimite")!=null?(String) fireGetParam("marcheRemiseLimite"):"";
        String marcheRef = (String) fireGetParam("marcheRef")!=null?(String) fireGetParam("marcheRef"):"";
        String marcheObjet = (String) fireGetParam("marcheObjet")!=null?(String) fireGetParam("marcheObjet"):"";
        String marcheSignature = (String) fireGetParam("marcheSignature")!=null?(String) fireGetParam("marcheSignature"):"";
        // Parametres relatifs au lot.
        String lotEtablissement = (String) fireGetParam("lotEtablissement")!=null?(String) fireGetParam("lotEtablissement"):"";
        String lotService = (String) fireGetParam("lotService")!=null?(String) fireGetParam("lotService"):"";
        String lotObjet = (String) fireGetParam("lotObjet")!=null?(String) fireGetParam("lotObjet"):"";
        String lotReferent = (String) fireGetParam("lotReferent")!=null?(String) fireGetParam("lotReferent"):"";

        // log des parametres
        AppletAWS.println("nomEntreprise   : " + nomEntreprise);
        AppletAWS.println("entSIRET        : " + entSIRET);
        AppletAWS.println("entTelephone    : " + entTelephone);
        AppletAWS.println("entCP           : " + entCP);
        AppletAWS.println("entVille        : " + entVille);
        AppletAWS.println("marcheAcheteur  : " + marcheAcheteur);
        
        // The frame can be at most 780 by 580 pixels.
        setMaximumSize(new java.awt.Dimension(780, 580));
        setMinimumSize(new java.awt.Dimension(0, 0));

        jLblEtape.setText("");

        // Empty gaps give the placeholder a preferred size of 700 by 360 pixels, and it can grow
        // in both directions.
        GroupLayout jPanelPrincLayout = new GroupLayout(jpMain);

        jpMain.setBackground(SystemColor.menu);
        jpMain.setLayout(jPanelPrincLayout);
        jPanelPrincLayout.setHorizontalGroup(
            jPanelPrincLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 700, Short.MAX_VALUE)
        );
        jPanelPrincLayout.setVerticalGroup(
            jPanelPrincLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 360, Short.MAX_VALUE)
        );
        
        this.layoutPanel = jPanelPrincLayout;


        // Removing the previous instance's listener means each shared button has exactly one
        // handler, and that handler belongs to the most recently built instance.
        if (consoleListener != null)
            btConsole.removeActionListener(consoleListener);
        consoleListener = new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonConsoleActionPerformed(evt);
            }
        };
        btConsole.addActionListener(consoleListener);

        if (helpListener != null)
            btHelp.removeActionListener(helpListener);
        helpListener = new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btHelpActionPerformed(evt);
            }
        };
        btHelp.addActionListener(helpListener);

        // The bar sits above the content panel, which here has a fixed preferred height of 292
        // pixels and a flexible bottom gap of at least 79.
        GroupLayout layout = new GroupLayout(this);
        
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLblEtape, GroupLayout.DEFAULT_SIZE, 646, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btConsole)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btHelp)
                        .addContainerGap())
                    .addComponent(jpMain, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 800, Short.MAX_VALUE))
            )
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLblEtape, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                    .addComponent(btConsole)
                    .addComponent(btHelp))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jpMain, GroupLayout.PREFERRED_SIZE, 292, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(79, Short.MAX_VALUE))
        );
        setLayout(layout);
    }


    /**
     * Shows the shared help text, whichever instance's button was clicked.
     */
    protected void btHelpActionPerformed(ActionEvent evt)
    {
        JOptionPane.showMessageDialog(this, messageAide, "Aide", JOptionPane.PLAIN_MESSAGE);
    }


    /**
     * Each click opens a new console window; any earlier window stays open.
     */
    protected void jButtonConsoleActionPerformed(ActionEvent evt)
    {
        console = new ConsoleJFrame();
        console.setVisible(true);
    }
}
