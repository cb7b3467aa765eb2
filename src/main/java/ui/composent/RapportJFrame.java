/*
 * Shows an HTML report built by GenerateRapportExec from a list of Rapport entries in a read-only
 * editor pane. The user can save that HTML to a file or close the window. The constructor
 * generates the report once and keeps the string in rapport, which feeds both the pane and the
 * save action. A save therefore writes the generated text, not the pane's own rendering of it. The
 * print button is wired to an AWT print job but is hidden once construction ends. The title and
 * button labels come from AppletAWS.getLang.
 */
package ui.composent;

import mellemex.Rapport;
import mellemex.outil.Divers;
import mellemex.outil.GenerateRapportExec;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.PrintJob;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;
import javax.swing.text.html.parser.ParserDelegator;

import ui.composent.appletaws.AppletAWS;

public class RapportJFrame
extends JFrame {

    public RapportJFrame(ArrayList<Rapport> rapportListing) {
        initComponents();
        new ParserDelegator();
        GenerateRapportExec generator = new GenerateRapportExec(rapportListing);
        rapport = generator.generateRapport();
        jEditorPane1.setText(rapport);
        jButtonPrint.setVisible(false);
        // This runs after the pack call in initComponents, so the fixed 1000 by 800 size replaces
        // the packed size.
        setSize(1000, 800);
    }
    private void initComponents()
    {
        setTitle(AppletAWS.getLang("rapportJFrame.title"));

        jButtonCancel = new JButton();
        jButtonPrint = new JButton();
        jScrollPane1 = new JScrollPane();
        jEditorPane1 = new JEditorPane();
        jButtonSave = new JButton();
        // Closing the window disposes it, the same as the cancel button.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        jButtonCancel.setText(AppletAWS.getLang("rapportFrame.bouton.cancel"));
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt)
            {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonPrint.setText(AppletAWS.getLang("rapportFrame.bouton.print"));
        jButtonPrint.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt)
            {
                jButtonPrintActionPerformed(evt);
            }
        });

        // The content type is set here, before the constructor's setText, so the report string is
        // parsed and shown as HTML rather than as plain text.
        jEditorPane1.setContentType("text/html");
        jEditorPane1.setEditable(false);
        jEditorPane1.setFont(new Font("Arial", 0, 13));
        jScrollPane1.setViewportView(jEditorPane1);

        jButtonSave.setText(AppletAWS.getLang("rapportFrame.bouton.save"));
        jButtonSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt)
            {
                jButtonSaveActionPerformed(evt);
            }
        });
        GroupLayout layout = new GroupLayout( getContentPane() );
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                        .addContainerGap()
                                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 587, Short.MAX_VALUE))
                                        .addGroup(layout.createSequentialGroup()
                                                .addGap(147, 147, 147)
                                                .addComponent(jButtonPrint)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 147, Short.MAX_VALUE)
                                                .addComponent(jButtonSave)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jButtonCancel)))
                                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 405, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jButtonCancel)
                                .addComponent(jButtonPrint)
                                .addComponent(jButtonSave))
                                .addContainerGap())
        );

        pack();
    }
    private void jButtonCancelActionPerformed(ActionEvent evt)
    {
        dispose();
    }

    private void jButtonPrintActionPerformed(ActionEvent evt)
    {
        // getPrintJob shows the print dialog and returns null when the user cancels it, in which
        // case nothing is printed.
        PrintJob job = getToolkit().getPrintJob(this, "Impression du rapport", null);
        if(job == null) {
            return;
        }

        Graphics g = job.getGraphics();
        if(g != null)
        {
            // Paints the pane onto the page graphics. Disposing those graphics sends the page, and
            // end() then closes the job.
            jEditorPane1.printAll(g);
            g.dispose();
        }
        job.end();
    }

    private void jButtonSaveActionPerformed(ActionEvent evt)
    {
        JFileChooser fc = new JFileChooser();
        // 0 is JFileChooser.APPROVE_OPTION. When the dialog is cancelled or fails, nothing is
        // written.
        if(fc.showSaveDialog(this) == 0)
        {
            // ".html" is always appended to the chosen name, so picking report.html writes
            // report.html.html.
            File fileToSaveIn = new File(fc.getSelectedFile().getAbsolutePath() + ".html");
            try
            {
                // The inner try reports write failures and closes the writer in finally. The outer
                // try is there because close itself can throw IOException, which the outer catch
                // reports with the file path.
                FileWriter writer = null;
                try {
                    writer = new FileWriter(fileToSaveIn.getAbsolutePath());
                    // Writing from offset 0 for the full length writes the whole report.
                    // FileWriter encodes it with the platform default charset.
                    writer.write(rapport, 0, rapport.length());
                } catch (IOException e) {
                    AppletAWS.println("Impossible d'écrire dans le fichier : " + fileToSaveIn.getAbsolutePath() + ". Stacktrace :\n");
                    Divers.printStackTrace(e);
                } catch(Exception e){
                    AppletAWS.println("Une erreur s'est produite. Stacktrace :\n");
                    Divers.printStackTrace(e);
                } finally {
                    if(writer != null) {
                        writer.close();
                    }
                }
            }
            catch(IOException e) {
                AppletAWS.println("Une erreur s'est produite lors de l'écriture dans le fichier " + fileToSaveIn.getAbsolutePath() + ". Stacktrace :\n");
                Divers.printStackTrace(e);
            } catch(Exception e){
                AppletAWS.println("Une erreur s'est produite. Stacktrace :\n");
                Divers.printStackTrace(e);
            }
        }
    }
    private JButton jButtonCancel;
    private JButton jButtonPrint;
    private JButton jButtonSave;
    private JEditorPane jEditorPane1;
    private JScrollPane jScrollPane1;
    private String rapport;
}
