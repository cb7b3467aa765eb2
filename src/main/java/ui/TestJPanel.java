/*
 * Startup test panel: the constructor has InitThread fill the list of test threads, blocks until
 * that thread ends, sizes the progress bar to the number of tests, then starts a thread whose run
 * hands the list to a TestSwingWorker. The listener callbacks gather results: erreurdetecte
 * records errors and can interrupt the reporting thread, affiche logs and appends text, and
 * setFichier and getFichier share the file under test. onFinish shows the summary, fills the bar
 * and reveals the report button only when errors were recorded; that button posts the errors,
 * parameters and log file to the server.
 */
package ui;

import aws.utils.URLComposer;

import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.ExecThreadListener;
import mellemex.listener.TestThreadListener;
import mellemex.outil.Divers;
import mellemex.reseau.ClientHttpRequest;
import mellemex.thread.InitThread;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.ContentAppletAWSJPanel;
import ui.swingworker.TestSwingWorker;

/** Composant permettant de faire une série de test lors du lancement de l'application */
public class TestJPanel extends ContentAppletAWSJPanel implements Runnable, ExecThreadListener, TestThreadListener {
	
	private TestSwingWorker processSW;
	/** Liste des messages d'erreurs remontés */
	private ArrayList<Erreur> erreurs= new ArrayList<Erreur>();
	/** Liste des tests à envoyer pour exécution */
	private ArrayList<Thread> toExec= new ArrayList<Thread>();
	/** Fichier de tests inclut dans la page */
	private File testFile;
	private JButton jButton1;
	public JProgressBar jProgressBar;
	private JScrollPane jScrollPane1;
	private JTextPane jTextPaneResume;
	
	/** Constructeur */
	public TestJPanel(AppletAWS_Listener listener) {
		super(listener);
		initComponents();
		
		// Hidden until onFinish finds at least one recorded error.
		jButton1.setVisible(false);
		try {
			// If the Windows look and feel cannot be loaded, the exception is only logged and the
			// current look and feel stays.
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception e) {
			Divers.printStackTrace(e);
		}
		setBackground(Color.white);
		
		//Initialisation de la liste des composants à exécuter
		try{
			InitThread init= InitThread.getInstance(this, listener, null, this, null);
			// InitThread is given the list to fill for TEST_THREAD mode.
			init.setVecteur(toExec);
			init.init(InitThread.TEST_THREAD);
			// Polls every 10 ms until the init thread ends, so the list is complete before the
			// progress bar and the worker read it; the constructing thread is held for that time.
			while(init.isAlive()){
				try{Thread.sleep(10);}catch(Exception e){Divers.printStackTrace(e);}
			}
			// The returned list replaces the field, so any other list instance handed back is the
			// one run.
			toExec= init.getVecteur();
			
			jProgressBar.setValue(0);
			// The maximum equals the test count: with 5 tests the bar reads full at value 5.
			jProgressBar.setMaximum(toExec.size());
			
			// run goes on its own thread, so the constructor returns without starting the worker
			// itself.
			Thread start= new Thread(this);
			start.start();
		}catch(Exception e){
			Divers.printStackTrace(e);
		}
	}
	
	/** Exécution de la classe */
	@Override
	public void run() {
		// The wait cursor stays until onFinish restores the default one.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		processSW= new TestSwingWorker(this, toExec);
		processSW.execute();
	}
	
	/** Remonte les erreurs */
	@Override
	public void erreurdetecte(Thread t, Erreur e, boolean continu) {
		// When the test cannot go on, the reporting thread is interrupted first; the error is
		// logged, stored and shown in both cases.
		if (!continu) {
			t.interrupt();
		}
		AppletAWS.println("Erreur détectée : " + e, true);
		erreurs.add(e);
		affiche(e.getMessage() + "\n");
	}

	/** Remonte les erreurs */
	@Override
	public void erreurdetecte(Thread t, Erreur[] listErreurs, boolean continu) {
		if (!continu) {
			t.interrupt();
		}
		// Same handling as the single-error version, applied to each entry in order; an empty
		// array only triggers the optional interrupt.
		for (int i= 0; i < listErreurs.length; i++) {
			AppletAWS.println("Erreur détectée : " + listErreurs[i], true);
			erreurs.add(listErreurs[i]);
			affiche(listErreurs[i].getMessage() + "\n");
		}
	}
	
	/** Remonte des messages de suivi */
	@Override
	public void affiche(String message) {
		AppletAWS.println(message, true);
		// Appends rather than replaces, then moves the caret to the end so the pane scrolls to the
		// newest message. Done in the event thread: a test thread that has just interrupted itself
		// (erreurdetecte) lost the whole text when setText waited for the document lock.
		SwingUtilities.invokeLater(() -> {
			jTextPaneResume.setText(jTextPaneResume.getText() + message);
			jTextPaneResume.setCaretPosition(jTextPaneResume.getText().length());
		});
		repaint();
	}
	
	/** Positionne le fichier en cours de test pour la remontée de données vers l'application mère */
	@Override
	public void setFichier(File fichier) {
		testFile= fichier;
	}
	
	/** Retourne le fichier en cours de test pour la remontée de données vers l'application mère */
	@Override
	public File getFichier() {
		return testFile;
	}
	
	/** Fin des tests : affiche le résumé et, en cas d'erreurs, le bouton d'envoi du rapport */
	public void onFinish(String text) {
		affiche(text);
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		// Forced to 100 of 100 whatever the test count, so the bar reads full at the end even if
		// the tests did not advance it that far.
		jProgressBar.setMaximum(100);
		jProgressBar.setValue(100);
		repaint();
		if (!erreurs.isEmpty()) {
			jButton1.setVisible(true);
		}
	}
	
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {

		jScrollPane1 = new JScrollPane();
		jTextPaneResume = new JTextPane();
		jButton1 = new JButton();
		jProgressBar = new JProgressBar();

		jScrollPane1.setViewportView(jTextPaneResume);

		jButton1.setText("Envoyer le rapport");
		jButton1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButton1ActionPerformed(evt);
			}
		});
		
		GroupLayout layout= new GroupLayout(this);
		setLayout(layout);
		// The scroll pane and progress bar grow with the panel from a preferred width of 380; the
		// button keeps its natural size, right-aligned.
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(jScrollPane1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
								.addComponent(jButton1, GroupLayout.Alignment.TRAILING)
								.addComponent(jProgressBar, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE))
								.addContainerGap())
								);
		// Only the text area stretches vertically (preferred 229); the bar and button keep their
		// preferred heights, separated by related gaps, above an 11-pixel bottom margin.
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 229, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jButton1)
						.addGap(11, 11, 11))
						);
	}

	/** Envois du rapport d'erreur au serveur */
	private void jButton1ActionPerformed(ActionEvent evt) {
		String leserreurs= new String();
		AppletAWS.println("\n\nEnvoie du rapport d'erreur - " + new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(GregorianCalendar.getInstance().getTime()));
		if (erreurs != null) {
			leserreurs += "Erreurs lors de l'execution : \n";
			for (int i= 0; i < erreurs.size(); i++) {
				// Each error adds its message line, its exception's message line and one
				// '#'-prefixed line per stack frame; an exception with 2 frames yields four lines:
				// "\tErreur : ...", "\t- Exception : ...", then two "\t\t#..." lines.
				leserreurs += "\tErreur : " + erreurs.get(i).getMessage() + "\n\t- Exception : " +
						erreurs.get(i).getException().getMessage();
				StackTraceElement[] stacktrace= erreurs.get(i).getException().getStackTrace();
				for (int j= 0; j < stacktrace.length; j++) {
					leserreurs += "\n\t\t#" + stacktrace[j].toString();
				}
				leserreurs += "\n";
			}
		}
		try {
			// The target address is built by URLComposer from AppletAWS.server and the
			// "url.erreur" key.
			URLComposer composer= new URLComposer(AppletAWS.server, "url.erreur");
			URL url= new URL(composer.getUrl());
			ClientHttpRequest httpReq= new ClientHttpRequest(url.openConnection());
			// The values are cast to String; any other type throws ClassCastException, which the
			// outer handler reports as a failed send.
			httpReq.setParameter("Applet", (String) fireGetParam("applet"));
			httpReq.setParameter("IDM", (String) fireGetParam("IDM"));
			httpReq.setParameter("Erreurs", leserreurs);
			httpReq.setParameter("Params", fireParams());
			httpReq.setParameter("Rapport", "Voir fichier log joint");
			try {
				// Every failure while attaching the log, including OutOfMemoryError for an
				// oversized file, is turned into an Exception so the outer handler shows the
				// failure dialog.
				httpReq.setParameter("Fichier", AppletAWS.getLogFile().getName(), new FileInputStream(AppletAWS.getLogFile()));
			} catch (FileNotFoundException e) {
				throw new Exception("Erreur d'accès au fichier " + AppletAWS.getLogFile().getAbsolutePath());
			} catch (IOException e) {
				throw new Exception("Exception IO:" + e.getMessage());
			} catch (OutOfMemoryError e) {
				throw new Exception("La taille du fichier '" + AppletAWS.getLogFile().getAbsolutePath()
						+ "' est trop importante.");
			} catch (Throwable e) {
				throw new Exception("Exception :" + e.getMessage());
			}
			StringWriter writer= new StringWriter();
			InputStream in= httpReq.post();
			InputStreamReader streamReader= new InputStreamReader(in);
			BufferedReader buffer= new BufferedReader(streamReader);
			String line= "";
			// Lines are joined without separators, so a response of "OK\n" is read as "OK".
			while ((line= buffer.readLine()) != null) {
				writer.write(line);
			}
			in.close();
			buffer.close();
			writer.close();
			line= writer.toString();
			AppletAWS.print("Response = " + new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(GregorianCalendar.getInstance().getTime()) + " - " + line);
			// A response containing "OK" anywhere counts as success; otherwise an exception is
			// thrown so the same failure dialog as for network errors appears.
			if (line.indexOf("OK") == -1) {
				throw new Exception(AppletAWS.getLang("erreurs.rapport.envois.failed"));
			} else {
				JOptionPane.showMessageDialog(this, AppletAWS.getLang("erreurs.rapport.envois.success"),
						"Rapport d'erreur", JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, AppletAWS.getLang("erreurs.rapport.envois.failed"),
					"Rapport d'erreur", JOptionPane.ERROR_MESSAGE);
		}
	}
}
