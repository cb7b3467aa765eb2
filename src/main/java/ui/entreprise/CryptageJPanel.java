/*
 * Runs the encryption step of a deposit. The constructor prepares the shared config parser, lets
 * InitThread fill the list of encryption threads, waits for it, and then starts run(), which hands
 * the list to a CryptageSwingWorker. Worker threads report problems through the two erreurdetecte
 * methods, which collect them in erreurs. They pass the key, crypto tools and buyer certificate
 * through the CryptageInfoListener setters into static fields. onFinish then shows the error
 * report if anything was collected, the deposit browser if Previous was pressed, or the encryption
 * report otherwise.
 */
package ui.entreprise;

import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.CryptageInfoListener;
import mellemex.listener.ExecThreadListener;
import mellemex.outil.CryptoOutils;
import mellemex.outil.Divers;
import mellemex.outil.certificat.Certificats;
import mellemex.outil.xmlparser.Config_XMLParser;
import mellemex.thread.InitThread;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.text.html.parser.ParserDelegator;

import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.ContentAppletAWSJPanel;
import ui.composent.appletaws.RapportErreurJPanel;
import ui.entreprise.swingworker.CryptageSwingWorker;

public class CryptageJPanel
	extends ContentAppletAWSJPanel
	implements Runnable, ExecThreadListener, CryptageInfoListener
{
	private CryptageSwingWorker processSW;
	/**
	 * Starts empty for InitThread to fill, then is replaced by whatever list InitThread returns.
	 */
	private ArrayList<Thread> processToExec = new ArrayList<>();
	/**
	 * Every error reported by the threads or raised during setup; a non-empty list at the end
	 * routes to the error report.
	 */
	public ArrayList<Erreur> erreurs = new ArrayList<>();
	public boolean continuOnErreurs = false;
	/**
	 * Cleared by the Previous button; onFinish reads it to choose between going back and showing
	 * the report.
	 */
	public boolean continu = true;

	/**
	 * These statics are set by the listener callbacks and shared by all instances, so a new panel
	 * overwrites values left by a previous one.
	 */
	public static Config_XMLParser parser;
	public static byte[] cleCryptage;
	public static CryptoOutils outils;
	public static Certificats certifAcheteur;

	private JButton jButtonPrev;
	private JLabel jLabel1;
	public JProgressBar jProgressBar;

	public CryptageJPanel(AppletAWS_Listener listener)
	{
		super(listener);

		parser = Config_XMLParser.getInstance(listener);

		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		AppletAWS.changeEtape(AppletAWS.getLang("cryptagejpanel.etape"));
		AppletAWS.println(AppletAWS.getLang("cryptagejpanel.etape"), true);
		AppletAWS.changeAide(AppletAWS.getLang("cryptagejpanel.aide.frame"));

		initComponents();

		new ParserDelegator();

		// Copied from the shared "ContinuOnErreurs" parameter, which must hold a Boolean when this
		// panel is built.
		continuOnErreurs = (Boolean) fireGetParam("ContinuOnErreurs");

		setBackground(Color.white);
		jProgressBar.setValue(0);

		try
		{
			parser.create();

			// The panel is passed to InitThread as its listeners, so threads it creates report
			// errors and crypto values back to this panel.
			InitThread init = InitThread.getInstance(this, appletListener, this, null, null);
			init.setVecteur(processToExec);
			init.init(InitThread.CRYPTAGE_THREAD);

			// Polls every 10 ms until the init thread ends; only then is its list final and read
			// back.
			while (init.isAlive())
				try
				{
					Thread.sleep(10);
				}
				catch (Exception e)
				{
					Divers.printStackTrace(e);
				}

			processToExec = init.getVecteur();
			// One progress step per encryption thread.
			jProgressBar.setMaximum(processToExec.size());

			Thread start = new Thread(this);
			start.start();

			// Restores the cursor for the constructor's caller; run() sets the wait cursor again,
			// and only onFinish resets it.
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		catch (Exception e)
		{
			// Setup failures go to the error report once the panel is shown.
			erreurs.add(new Erreur(e));
			apresAffichage(this::onErreur);
		}
	}

	@Override
	public void run()
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		processSW = new CryptageSwingWorker(this, processToExec);
		// execute() returns at once; the worker then runs the queued threads in the background.
		processSW.execute();
	}

	@Override
	public void erreurdetecte(Thread t, Erreur e, boolean continu)
	{
		// When the reporter asks not to continue, its own thread is interrupted; the error is
		// recorded either way.
		if (!continu)
			t.interrupt();

		AppletAWS.println("Erreur detectee : " + e, true);

		erreurs.add(e);
	}

	@Override
	public void erreurdetecte(Thread t, Erreur[] listErreurs, boolean continu)
	{
		if (!continu)
			t.interrupt();

		// Same as the single-error variant, recording each error in array order.
		for (int i = 0; i < listErreurs.length; i++)
		{
			AppletAWS.println("Erreur détecté : " + listErreurs[i], true);

			erreurs.add(listErreurs[i]);
		}
	}

	@Override
	public void changeCleCryptage(byte[] cle)
	{
		cleCryptage = cle;
	}

	@Override
	public void changeCryptoOutils(CryptoOutils outils)
	{
		CryptageJPanel.outils = outils;
	}

	@Override
	public void changeCertificatAcheteur(Certificats certif)
	{
		certifAcheteur = certif;
	}

	@Override
	public Certificats getCertificatAcheteur()
	{
		return null;
	}

	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents()
	{

		jProgressBar = new JProgressBar();
		jLabel1 = new JLabel();
		jButtonPrev = new JButton();

		setMaximumSize(new Dimension(780, 400));
		setMinimumSize(new Dimension(0, 0));
		setPreferredSize(new Dimension(600, 300));

		jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel1.setText(AppletAWS.getLang("cryptagejpanel.progressebar"));

		jButtonPrev.setText(AppletAWS.getLang("applet.depot.JButton.precedent.txt"));
		jButtonPrev.setMaximumSize(new Dimension(140, 27));
		jButtonPrev.setPreferredSize(new Dimension(140, 27));
		jButtonPrev.setSize(140, 27);
		jButtonPrev.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt)
			{
				jButtonPrevActionPerformed(evt);
			}
		});

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(jProgressBar, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 580, Short.MAX_VALUE)
					.addComponent(jLabel1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 580, Short.MAX_VALUE)
					.addGroup(layout.createSequentialGroup()
						.addComponent(jButtonPrev, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
						.addGap(0, 0, Short.MAX_VALUE)))
				.addContainerGap()));
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jLabel1)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 217, Short.MAX_VALUE)
				.addComponent(jButtonPrev, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
				.addContainerGap()));
	}// </editor-fold>

	private void jButtonPrevActionPerformed(ActionEvent evt)
	{
		// Only raises the flag; the work keeps going and the switch back to the browser happens in
		// onFinish.
		continu = false;
	}

	public void onFinish(String text)
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		jProgressBar.setIndeterminate(false);
		// The bar is forced to full whatever the count reached, e.g. 3 of 5 still shows 5 of 5.
		jProgressBar.setValue(jProgressBar.getMaximum());

		repaint();

		if (erreurs.isEmpty())
		{
			// Errors come first: with any error the report is shown even if Previous was pressed.
			JPanel nextJPanel = (!continu) ? new DepotBrowserJPanel(appletListener) : new CryptageRapportJPanel(appletListener);

			try
			{
				fireChangePanel(nextJPanel);
			}
			catch (Throwable e)
			{
				Divers.printStackTrace(e);
			}
		}
		else
			onErreur();
	}

	public void onErreur()
	{
		// The report gets the erreurs list itself, including errors added during setup.
		RapportErreurJPanel erreur = new RapportErreurJPanel(appletListener, erreurs);

		try
		{
			fireChangePanel(erreur);
		}
		catch (Throwable e)
		{
			Divers.printStackTrace(e);
		}
	}
}
