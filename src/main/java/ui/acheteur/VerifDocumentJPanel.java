package ui.acheteur;

import mellemex.Entreprises;
import mellemex.Enveloppe;
import mellemex.listener.AppletAWS_Listener;
import mellemex.outil.Divers;
import mellemex.outil.MD5;
import mellemex.outil.signature.pkcs7.PKCS7;
import mellemex.outil.xmlparser.Config_XMLParser;
import mellemex.outil.xmlparser.Index_XMLParser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.LayoutStyle.ComponentPlacement;

import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.ContentAppletAWSJPanel;

public class VerifDocumentJPanel extends ContentAppletAWSJPanel {

  private String applet;

  private JButton jButton1;
  private JPanel jPanel1;
  private JPanel jPanel2;

  public VerifDocumentJPanel(AppletAWS_Listener _appletListener, String applet) {
    super(_appletListener);

    initComponents();
  }

  /**
   * Vérification que tous les fichiers envoyés par l'entreprise sont bien présents dans le
   * séquestre
   *
   * @return boolean (false si tous les fichiers ne sont pas présents)
   */
  @SuppressWarnings("unchecked")
  private boolean _checkFilesInSequestre(int nbEntreprises) {
    // Vérification que tous les fichiers envoyés par l'entreprise sont bien présents dans le
    // séquestre
    AppletAWS.println("\nVérification que tous " + "les fichiers envoyés par l'entreprise sont"
      + " présents dans le séquestre.");
    // Récupération des entreprises
    ArrayList<Entreprises> lesEnt = (ArrayList<Entreprises>) fireGetParam("Entreprises");
    // Création du parser de config.xml
    Config_XMLParser confXmlParser = Config_XMLParser.getInstance(appletListener);

    // Parcours
    for (int i = 0; i < nbEntreprises; i++) {
      // Récupération de l'entreprise
      Entreprises ent = lesEnt.get(i);
      // Parsing du config.xml
      try {
        confXmlParser.parse(new File(ent.getDossier() + System.getProperty("file.separator")
          + AppletAWS.getConfig("fichier.pli.config")));
      } catch (Exception e) {
        Divers.printStackTrace(e);
      }
      // Récupération des enveloppes
      confXmlParser.getEntrepriseConfig(ent);

      int countEqualFiles = 0;
      int nbFilesInXml = 0;
      int nbFilesInSequestre = 0;
      // Construction de la liste des références et libellés des entreprises
      ArrayList<Enveloppe> lesEnv = ent.getEnveloppes();
      ArrayList<String> lesRefEnv = new ArrayList<String>();
      ArrayList<String> lesLibEnv = new ArrayList<String>();
      AppletAWS.println("\nLISTE DES REF ET LIBELLES");
      for (Enveloppe env : lesEnv) {
        confXmlParser.getEnveloppesConfig(env);
        lesRefEnv.add(env.getReference());
        lesLibEnv.add(env.getFormattedLibelle());
      }
      try {
        File folderToCheck = new File(ent.getDossier().getAbsolutePath());
        File indexXml = null;
        // Liste des fichiers trouvés dans le séquestre
        ArrayList<File> filesInSequestre = new ArrayList<File>();
        AppletAWS.println("\nCHECKING FOLDER " + folderToCheck.getName() + "\n"
          + "LISTE DES FICHIERS TROUVES :");
        for (File sequestreFile : folderToCheck.listFiles()) {
          String fileName = sequestreFile.getName();
          boolean libMatches = false;
          // Liste des libellés trouvés
          for (String lib : lesLibEnv) {
            if (fileName.contains(lib)) {
              libMatches = true;
            }
          }
          AppletAWS.println("\t- " + fileName);
          if (sequestreFile.isDirectory()) {
            if (!fileName.equals(AppletAWS.getConfig("path.pli_crypte")) && libMatches) {
              for (File file : _getFilesInSequestreFolder(sequestreFile)) {
                filesInSequestre.add(file);
              }
            }
            // Index déjà déplacé lors d'une vérification précédente
            if (fileName.equals(AppletAWS.getConfig("path.pli_crypte")) && indexXml == null) {
              for (File movedFile : sequestreFile.listFiles()) {
                if (movedFile.getName().contains(AppletAWS.getConfig("fichier.pli.index"))
                  && !PKCS7.fileIsCadesSignature(movedFile)) {
                  indexXml = movedFile;
                }
              }
            }
          } else {
            if (!fileName.contains(AppletAWS.getConfig("fichier.pli.index"))
              && !fileName.contains(AppletAWS.getConfig("fichier.pli.rapportSign.name"))
              && !fileName.contains(AppletAWS.getConfig("fichier.pli.rapportSign.name.old"))
              && !fileName.contains(AppletAWS.getConfig("fichier.pli.config")))
              filesInSequestre.add(sequestreFile);
          }
          if (fileName.contains(AppletAWS.getConfig("fichier.pli.index"))) {
            // Chemin absolu vers le fichier "cible" après déplacement
            File outFile = new File(folderToCheck.getAbsoluteFile()
              + System.getProperty("file.separator") + AppletAWS.getConfig("path.pli_crypte")
              + System.getProperty("file.separator") + sequestreFile.getName());
            if (!sequestreFile.renameTo(outFile)) {
              outFile = sequestreFile;
            }
            // Ne pas prendre en compte le cas de l'index.xml signé
            if (!PKCS7.fileIsCadesSignature(outFile)) {
              indexXml = new File(outFile.getAbsolutePath());
            }
          }
        }
        // Vérification
        // Calcul du nombre de fichiers réellement présents dans le séquestre
        nbFilesInSequestre = filesInSequestre.size();
        // Parsing de l'index.xml
        if (indexXml == null) {
          throw new Exception("Fichier index.xml introuvable.");
        }
        Index_XMLParser indexXmlParser = Index_XMLParser.getInstance(appletListener);
        indexXmlParser.parse(indexXml);
        // Calcul des noms de fichiers UNIQUEMENT pour les enveloppes choisies
        ArrayList<String> filesList = indexXmlParser.getFichiersPli(lesRefEnv);
        // Update de la variable nbFiles (nombre de fichiers normalement présents)
        nbFilesInXml = filesList.size();
        // Comparaison
        for (String doc : filesList) {
          String aDocSplitted[] = doc.split(":");
          for (File file : filesInSequestre) {
            if ((aDocSplitted[0].equals(file.getName())
              && aDocSplitted[1].equals(MD5.checkSumMD5(file)))
              || (aDocSplitted[0].equals(file.getName())
              && aDocSplitted[1].equals("signature"))) {
              // Fichier trouvé -> incrémentation du compteur de fichiers valides
              countEqualFiles++;
              // et suppression de la liste pour une execution plus rapide
              filesInSequestre.remove(file);
              break;
            }
          }
        }
      } catch (Exception e) {
        Divers.printStackTrace(e);
        return false;
      }
      // Traçabilité (ou debug)
      AppletAWS.println("\n\tNOMBRE DE FICHIERS A TROUVER : " + Integer.toString(nbFilesInXml));
      AppletAWS.println("\tNOMBRE DE FICHIERS TROUVES : " + Integer.toString(nbFilesInSequestre));
      // Résultat de la vérification pour cette entreprise
      if (countEqualFiles != nbFilesInXml) {
        return false;
      }
    }
    return true;
  }

  /**
   * Parcours le dossier pour trouver tous les fichiers (et ceux situés dans les dossiers) et les
   * ajouter à une liste
   *
   * @param sequestreFolder
   * @return ArrayList
   */
  private ArrayList<File> _getFilesInSequestreFolder(File sequestreFolder) throws Exception {
    // Liste des fichiers
    ArrayList<File> filesInSequestre = new ArrayList<File>();
    try {
      for (File file : sequestreFolder.listFiles()) {
        if (file.isDirectory()) {
          for (File newFile : _getFilesInSequestreFolder(file)) {
            filesInSequestre.add(newFile);
          }
        } else {
          AppletAWS.println("\t- " + file.getName());
          filesInSequestre.add(file);
        }
      }
      return filesInSequestre;
    } catch (Exception e) {
      throw e;
    }
  }

  private void initComponents() {
    jButton1 = new JButton();
    jPanel1 = new JPanel();
    jPanel2 = new JPanel();

    jButton1.setText("jButton1");
    jButton1.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        jButton1ActionPerformed(evt);
      }
    });

    GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
    jPanel1.setLayout(jPanel1Layout);
    jPanel1Layout.setHorizontalGroup(
      jPanel1Layout.createParallelGroup(Alignment.LEADING)
      .addGap(0, 134, Short.MAX_VALUE)
    );
    jPanel1Layout.setVerticalGroup(
      jPanel1Layout.createParallelGroup(Alignment.LEADING)
      .addGap(0, 300, Short.MAX_VALUE)
    );

    GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
    jPanel2.setLayout(jPanel2Layout);
    jPanel2Layout.setHorizontalGroup(
      jPanel2Layout.createParallelGroup(Alignment.LEADING)
      .addGap(0, 138, Short.MAX_VALUE)
    );
    jPanel2Layout.setVerticalGroup(
      jPanel2Layout.createParallelGroup(Alignment.LEADING)
      .addGap(0, 300, Short.MAX_VALUE)
    );

    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(ComponentPlacement.RELATED)
        .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(ComponentPlacement.UNRELATED)
        .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );
    layout.setVerticalGroup(
      layout.createParallelGroup(Alignment.LEADING)
      .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
      .addGroup(layout.createSequentialGroup()
        .addContainerGap()
        .addComponent(jButton1)
        .addContainerGap(266, Short.MAX_VALUE))
      .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
    );
  }

  private void jButton1ActionPerformed(ActionEvent evt) {
    // On applique la méthode !
    if (_checkFilesInSequestre((Integer) fireGetParam("nb_entreprise"))) {
      AppletAWS.println("\nOK");
    } else {
      AppletAWS.println("\nFAIL");
    }
  }

}
