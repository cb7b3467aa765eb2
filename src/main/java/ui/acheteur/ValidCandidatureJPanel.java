package ui.acheteur;

import aws.utils.URLComposer;

import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.SelectCertifListener;
import mellemex.outil.Divers;
import mellemex.outil.certificat.Certificats;

import fonction.certificat.SelectCertificatValid;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import ui.acheteur.swingworker.ValidCandidatureSwingWorker;
import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.ContentAppletAWSJPanel;
import ui.composent.appletaws.RapportErreurJPanel;

public class ValidCandidatureJPanel extends ContentAppletAWSJPanel implements Runnable,
			ExecThreadListener, SelectCertifListener {
	
	// Certificats récupérés depuis le serveur
	private Certificats certifServeur;
	
	// Certificat sélectionné pour pouvoir valider la candidature
	private Certificats certifSelected;
	
	// Classe à executer
  private SelectCertificatValid processToExec;
  
  // SwingWorker
  private ValidCandidatureSwingWorker swingWorker;
  
  // Boutons
  private JButton jButtonStart;
  
  /**
   * Run
   *	 - Lance la classe voulu dans un thread séparé
   */
	public void run() {
		// Changement du curseur
    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    
    // Ajout du swingWorker
    swingWorker = new ValidCandidatureSwingWorker(this, processToExec);
    swingWorker.execute();
	}
  
  /**
   * Event de SelectCertifListener
   */
  public void certificatSelected(Certificats certificats) {
    certifSelected = certificats;
  }
	
	public ValidCandidatureJPanel(AppletAWS_Listener _appletListener) {
		super(_appletListener);
		
		// Changement du curseur
    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    
    // Mise à jour des informations de la frame
    AppletAWS.println(AppletAWS.getLang("validcandidaturejpanel.etape." +
					 (String)fireGetParam("typeValidation")), true);
    AppletAWS.changeEtape("");
    AppletAWS.changeAide(AppletAWS.getLang("validcandidaturejpanel.aide.frame." + (String)fireGetParam("typeValidation")));

		initComponents();
		
		this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
	
	/**
	 * Erreur
   *   - Traitement des erreur de la Swing
	 */
	public void erreurdetecte(Thread t, Erreur e, boolean continu) {
		// Si on ne peut poursuivre l'erreur
    if (!continu)
      // Arrêt du traitement
      t.interrupt();
    // Rapport d'erreur
    AppletAWS.println("Erreur détectée : " + e, true);
    // Avertissement de l'utilisateur
		JOptionPane.showMessageDialog(this, e.getMessage(), "Erreur", JOptionPane.ERROR_MESSAGE);
	}
	
	public void erreurdetecte(Thread t, Erreur[] listErreurs, boolean continu) {
		// Si on ne peut poursuivre l'erreur
    if (!continu)
      // Arrêt du traitement
      t.interrupt();
    String lesErreurs = new String("");
    // Parcours des listes d'erreurs
    for (int i=0;i<listErreurs.length;i++) {
      // Rapport d'erreur
      AppletAWS.println("Erreur détecté : " + listErreurs[i], true);
			lesErreurs += listErreurs[i].getMessage() + "\n";
    }
    // Avertissement de l'utilisateur
		JOptionPane.showMessageDialog(this, lesErreurs, "Erreur", JOptionPane.ERROR_MESSAGE);
	}
    
  private void initComponents() {
      jButtonStart = new JButton();

      this.setBackground(new Color(255, 255, 255));
      this.setMaximumSize(new Dimension(780, 400));
      this.setMinimumSize(new Dimension(0, 0));
      this.setPreferredSize(new Dimension(300, 100));
      
      jButtonStart.setFont(new Font("Arial", 0, 13)); // NOI18N
      jButtonStart.setText(AppletAWS.getI18n("validcandidaturejpanel.button."
        + (String)fireGetParam("typeValidation")));
      jButtonStart.setMaximumSize(new Dimension(200, 24));
      jButtonStart.setMinimumSize(new Dimension(200, 24));
      jButtonStart.setPreferredSize(new Dimension(200, 24));
      jButtonStart.addActionListener(new ActionListener() {

          public void actionPerformed(ActionEvent evt) {
              jButtonStartActionPerformed(evt);
          }
      });

      GroupLayout layout = new GroupLayout(this);
      this.setLayout(layout);
      layout.setHorizontalGroup(
          layout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addGroup(layout.createSequentialGroup()
              .addContainerGap()
              .addComponent(jButtonStart, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
              .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
      );
      layout.setVerticalGroup(
          layout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addGroup(layout.createSequentialGroup()
              .addContainerGap()
              .addComponent(jButtonStart, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
              .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
      );
  }

  /**
   * Triggered when jButtonStart is pushed
   *
   * @param evt
   */
  private void jButtonStartActionPerformed(ActionEvent evt) {
    // Do some stuffs before starting
    try {
      URL urlCertif = null;
      String text = "";
      // Affichage d'un message à l'utilisateur
      if (String.valueOf(fireGetParam("typeCert")).equals("CAO")) {
        // Récupération du texte à afficher en fonction du certificat à choisir
        text = AppletAWS.getLang("certificat.choix.cao");
        // URL des certificats sur le serveur
        URLComposer composer = new URLComposer(AppletAWS.server, "url.cert_CAO");
        urlCertif = new URL(composer.getUrl() + "&IDA=" + (String) fireGetParam("IDA")
          + "&Serveur=" + AppletAWS.server);
      } else {
        // Récupération du texte à afficher en fonction du certificat à choisir
        text = AppletAWS.getLang("certificat.choix.service");
        // URL des certificats sur le serveur
        URLComposer composer = new URLComposer(AppletAWS.server, "url.cert_SERVICE");
        urlCertif = new URL(composer.getUrl() + "&IDA=" + (String) fireGetParam("IDA")
          + "&Serveur=" + AppletAWS.server);
      }
      JOptionPane.showMessageDialog(this, text, "Sélection du certificat",
                                    JOptionPane.INFORMATION_MESSAGE);
      // Récupération des certificats du serveur
      certifServeur = new Certificats(urlCertif);
    } catch (Erreur e) {
      // Rapport d'erreur
      AppletAWS.println("Erreur détectée : " + e, true);
      // Avertissement de l'utilisateur
      JOptionPane.showMessageDialog(this, e.getMessage(), "Erreur", JOptionPane.ERROR_MESSAGE);
      return;
    } catch (Exception e) {
      // Rapport d'erreur
      AppletAWS.println("Erreur détectée : " + e, true);
      // Avertissement de l'utilisateur
      JOptionPane.showMessageDialog(this, e.getMessage(), "Erreur", JOptionPane.ERROR_MESSAGE);
      return;
    }
    // ------------------------------
    // Execution de la classe nécessaire
    try {
      processToExec = new SelectCertificatValid(this, appletListener, this);
    } catch (Exception e) {
      Divers.printStackTrace(e);
    }
    // Lancement du thread permettant d'executer les traitements
    Thread start = new Thread(this);
    start.start();
  }

  /**
   * Execute when process is finish
   */
  public void onFinish() {
    // Finally, compare certif / certifServeur
    // Création de l'arraylist avec les certificats du serveur
    ArrayList<X509Certificate> certificates = certifServeur.getCertificateArrayList();
    // Récupération de la clef publique du certificat choisi
    PublicKey certAchPubKey;
    try {
      certAchPubKey = certifSelected.getCertificate().getPublicKey();
      // Compare
      boolean trouve = false;
      PublicKey certServPubKey;
      // Parcours de tous les certificats
      for (int i = 0; i < certificates.size(); i++) {
        // Récupération de la clef publique de celui-ci
        certServPubKey = certificates.get(i).getPublicKey();
        // Compare
        if (certServPubKey.equals(certAchPubKey) || certServPubKey == certAchPubKey) {
          trouve = true;
          break;
        }
      }
      if (trouve) {
        // URL
        AppletAWS.sortiURL(String.valueOf(fireGetParam("urlfin")));
        return;
      } else {
        // Le certificat sélectionné n'est pas le même qu'au dépot de l'offre
        JOptionPane.showMessageDialog(this, AppletAWS.getLang("validcandidaturejpanel.erreur.different"),
                "Erreur", JOptionPane.ERROR_MESSAGE);
        // Créationd de la classe pour choisir le certificat
        processToExec = new SelectCertificatValid(this, appletListener, this);
        // Changement du curseur
        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        return;
      }
    } catch (Exception e) {
      Divers.printStackTrace(e);
      ArrayList<Erreur> erreurs = new ArrayList<Erreur>();
      erreurs.add(new Erreur(e));
      JPanel rapportErreur = new RapportErreurJPanel(appletListener, erreurs);
      try {
        fireChangePanel(rapportErreur);
      } catch (Throwable th) {
        // Erreur ignorée
      }
    }
  }
}
