/*
 * Builds the applet's menu screen: a header with logo, clock and buttons, an information strip, a
 * swappable main panel and a contact footer, all placed by one GroupLayout. The constructor wires
 * the update and proxy buttons, then _initComponents configures every component and finishes by
 * calling _initLayout. Later, changePanel swaps jpMain, rebuilds the layout and, on the event
 * thread, shrinks or removes jpInfos according to the "applet" parameter through
 * _resizeJPInfosHeight. The clock timer is created in _initComponents and is stopped and restarted
 * by removeNotify and addNotify, so it ticks only while the panel is attached.
 */
package ui.composent.appletaws;

import SecureBlackbox.Base.SBUtils;

import mellemex.date.DateUtil;
import mellemex.listener.AppletAWS_Listener;
import mellemex.outil.Divers;

import japplet.ProxyPanelPopup;

import java.awt.Color;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.MatteBorder;

import ui.acheteur.ValidCandidatureJPanel;

/**
 * Panneau du Menu de l'application.<br>
 */
public class MenuAppletAWSJPanelV9 extends MenuAppletAWSJPanel {
	
	private static final long serialVersionUID = 438418326803378307L;
	
	/**
	 * SimpleDateFormat is not thread-safe; here it is used by _initComponents and by the Swing
	 * timer callback, which runs on the event thread.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

	/*
	 * Console
	 */
	
	protected static final JButton btConsole = new JButton("Console");

	/**
	 * Static because btConsole is static and shared by every instance; each new panel removes the
	 * previous instance's listener before adding its own, so a click fires one handler instead of
	 * one per panel ever created.
	 */
	private static ActionListener consoleListener;

	/*
	 * Logo
	 */
	
	protected final JLabel lblLogo = new JLabel(new ImageIcon(getToolkit().createImage(getClass().getResource("/data/image/logoAWS.gif"))));
	
	/**
	 * Refreshed every second by timerDate with the current UTC time converted to local time.
	 */
	protected final JLabel lblTime = new JLabel();

	/**
	 * Null until _initComponents runs, which is why addNotify and removeNotify check for null.
	 */
	private Timer timerDate;
	
	/*
	 * Contact
	 */	
	protected JEditorPane jEPContact = new JEditorPane();

	/*
	 * Information
	 */
	
	protected DisplayInfosJPanel jpInfos;

	/**
	 * Opens the proxy popup on the event thread.
	 */
	private final JButton btnProxy = new JButton("Proxy");
	/**
	 * Hidden by _initLayout unless the server reports a version different from the local one.
	 */
	private final JButton btnUpdate = new JButton("update");
	
	/**
	 * Loader animation that is shown while the update download runs.
	 */
	private JLabel lblNewLabel = new JLabel("");
	
	/**
	 * Constructeur par defaut.
	 * 
	 * @param listener
	 *            Listener de l'applet.
	 */
	public MenuAppletAWSJPanelV9(AppletAWS_Listener listener) {
		// Must run first; jpMain, btHelp, jLblEtape and appletListener, used below, are not
		// declared in this class.
		super(listener);
		 
		this.btnUpdate.setIcon(new ImageIcon(MenuAppletAWSJPanelV9.class.getResource("/data/image/download.png")));
		
		this.btnUpdate.setOpaque(true);
		this.btnUpdate.setFont(new Font("Tahoma", 0, 11));
		this.btnUpdate.setForeground(SystemColor.textHighlight);
		// This colour only holds until _initLayout shows the button, which sets it to orange.
		this.btnUpdate.setBackground(new Color(255, 99, 71));
		
		 lblNewLabel.setIcon(new ImageIcon(MenuAppletAWSJPanelV9.class.getResource("/data/image/loader2.gif")));
		lblNewLabel.setVisible(false);
		
		// The download runs on a new thread so that the event thread, and with it the whole
		// interface, is not blocked during the transfer.
		this.btnUpdate.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				new Thread(new Runnable() {
					
					@Override
					public void run() {
					 
						lblNewLabel.setVisible(true);
						String urlBatch = AppletAWS.getConfig("aws.application.url.batch");
						
						// Double.toString always contains a '.', so the substring below keeps only
						// the integer part; for example 4521.37 gives the directory name
						// UpdateTmp4521.
						String nom ="UpdateTmp"+ (Math.random() * 10000000);
						
						String tmpPath = System.getProperty("java.io.tmpdir");  
			    	      // Ensures exactly one separator sits between the temp directory and the
			    	      // new folder name.
			    	      if (!tmpPath.endsWith(System.getProperty("file.separator"))){
			    	    	  tmpPath+=System.getProperty("file.separator");
			    	      }
				    	  tmpPath+=nom.substring(0, nom.indexOf('.'));
				    	  
			    	      File updateTmpDir = new File(tmpPath);
			    	      updateTmpDir.mkdirs();
			    	      updateTmpDir.setWritable(true);	
						
						 System.err.println("updateTmpDir :"+updateTmpDir);
	
						HttpURLConnection httpConnection=null;
						try {
							
							 // Each entry is colon-separated as host:port:user:pass:status; only
							 // the first entry is used, and only when its fifth field contains
							 // "OK".
							 ArrayList<String> listProxyRoamingAsString = (ArrayList<String>) fireGetParam("proxyListAsString");
							
							URL url = new URL(urlBatch);
						    
						    if (listProxyRoamingAsString != null
                                    && listProxyRoamingAsString.size() > 0
                                    && listProxyRoamingAsString.get(0).toString().split(":")[4].toString().contains("OK"))
						    {
						    	 String proxAsString   = listProxyRoamingAsString.get(0);
						    	
							    String host =proxAsString.split(":")[0];
			                    String port =proxAsString.split(":")[1];
			                    final String user =proxAsString.split(":")[2];
			                    final String pass =proxAsString.split(":")[3];
			                    
			                    // These JVM-wide properties make other connections opened later in
			                    // the same JVM go through the same proxy, not just this one.
			                    System.setProperty("java.net.useSystemProxies", "true");
		                        System.setProperty("http.proxyHost", listProxyRoamingAsString.get(0).split(":")[0]);
		                        System.setProperty("http.proxyPort", listProxyRoamingAsString.get(0).split(":")[1]);
		                        System.setProperty("https.proxyHost", listProxyRoamingAsString.get(0).split(":")[0]);
		                        System.setProperty("https.proxyPort", listProxyRoamingAsString.get(0).split(":")[1]);
						    	
							    // The explicit Proxy object routes this particular connection
							    // regardless of the system properties.
							    Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host,Integer.parseInt(port)));
							    httpConnection = (HttpURLConnection) url.openConnection(proxy);
							    
							    // The default Authenticator is global to the JVM; it supplies the
							    // stored credentials only for proxy challenges and defers to the
							    // superclass, which returns null, for server challenges.
							    Authenticator.setDefault(new Authenticator() {
						    	    @Override
						    	    protected PasswordAuthentication getPasswordAuthentication() {
						    	        if (getRequestorType().equals(RequestorType.PROXY)) {
						    	            return new PasswordAuthentication(user, pass.toCharArray());
						    	        }
						    	        return super.getPasswordAuthentication();
						    	    }
							    });	
						    }
						    else
						    {						    
						     httpConnection = (HttpURLConnection) url.openConnection();
						    }
			  
						    // getContentLength returns -1 when the server sends no length header.
						    long completeFileSize = httpConnection.getContentLength();
						    
						    BufferedInputStream in = new BufferedInputStream(httpConnection.getInputStream());
						    try {
						    FileOutputStream fos = new FileOutputStream(tmpPath+"/update.exe");
						      
						    BufferedOutputStream bout = new BufferedOutputStream(fos, 1024);
						    try {
						    byte[] data = new byte[1024];
						    long downloadedFileSize = 0;
						    int x = 0;
						    // read returns -1 at end of stream; each pass writes exactly the x
						    // bytes read, which may be fewer than 1024.
						    while ((x = in.read(data, 0, 1024)) >= 0) {
						        downloadedFileSize += x;
						 
						        // calculate progress
						      final  int currentProgress = (int) ((((double)downloadedFileSize) / ((double)completeFileSize)) * 100000d);
						 
						        bout.write(data, 0, x);
						    }
							
						    } finally {
							// The nested finally blocks close the output file before the input
							// stream, and both run even when a read or write throws.
							bout.close();
						    }
						    } finally {
						    in.close();
						    }
						    
						     String source = updateTmpDir+"/update.exe";
						     String dest = updateTmpDir.getAbsolutePath();
						
						    // Desktop is unsupported on some platforms, for example headless ones;
						    // in that case the file is downloaded but not launched.
						    Desktop desktop = null;
						    if (Desktop.isDesktopSupported()) {
						       desktop = Desktop.getDesktop();
						    }
						    
						    if (desktop != null) {
						    try {
								// Opens the downloaded executable with whatever program the
								// operating system associates with it.
								desktop.open((new File(updateTmpDir.getAbsolutePath()+"/update.exe")));
							} catch (IOException e1) { 
								e1.printStackTrace();
							}
						    }
						} catch (IOException e1) {
							e1.printStackTrace();
						} finally {
							if (httpConnection != null) {
								// Disconnecting in finally releases the connection even when the
								// download throws.
								httpConnection.disconnect();
							}
						}  
						
						  try {
							// The loader stays visible for three seconds after the attempt ends;
							// if the sleep is interrupted it stays visible.
							Thread.sleep(3000);
							lblNewLabel.setVisible(false);
				        } catch (InterruptedException e) {
				           e.printStackTrace();
				        }
			
					}
				}).start();
			}
		});

		btnProxy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AppletAWS.println("proxy boutton clicked ...");
				
				// Popup creation is queued on the event thread so the frame is built there.
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						try {
							ProxyPanelPopup frame = new ProxyPanelPopup();
							frame.setResizable(false);
							frame.setVisible(true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});

		// Initialisation
		_initComponents();
		// Set after _initComponents, so it overrides any background applied during initialisation.
		setBackground(Color.white);
	}

	/**
	 * Constructeur par defaut.
	 * 
	 * @param newPanel
	 * @param listener
	 *            Listener de l'applet.
	 */
	public MenuAppletAWSJPanelV9(JPanel newPanel, AppletAWS_Listener listener) {
		// Runs the full initialisation first, then replaces jpMain with the given panel using the
		// same steps as changePanel, but without rebuilding the layout or resizing jpInfos.
		this(listener);
		if (newPanel instanceof ValidCandidatureJPanel) {
			// Only a ValidCandidatureJPanel makes the menu adopt the size of the new panel.
			setSize(newPanel.getSize());
		}
		this.jpMain.setVisible(false);
		remove(this.jpMain);
		this.jpMain = null;

		this.add(newPanel);
		this.jpMain = newPanel;
		this.jpMain.setVisible(true);
	}

	/**
	 * Initialisation des composants de l'interface.
	 */
	protected void _initComponents() {

		// This
		setSize(new Dimension(900, 768));
		// Preferred and maximum are both 900×768, so layouts can enlarge the panel beyond that
		// size but not shrink it below.
		setPreferredSize(new Dimension(900, 768));
		setMaximumSize(new Dimension(900, 768));

		// Bouton de la console
		if (consoleListener != null) {
			// btConsole is static, so the previous instance's listener must be detached before
			// this instance's is added.
			btConsole.removeActionListener(consoleListener);
		}
		consoleListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonConsoleActionPerformed(e);
			}
		};
		btConsole.addActionListener(consoleListener);
		btConsole.setSize(71, 23);
		btConsole.setPreferredSize(new Dimension(71, 23));
		btConsole.setVisible(true);

		// Bouton a propos
		btHelp.setSize(71, 23);
		btHelp.setPreferredSize(new Dimension(71, 23));
		btHelp.setVisible(true);

		// date
		Date nowUtc = DateUtil.convertDateUTCToLocaleDate(SBUtils.dateTimeUtcNow());
		lblTime.setFont(new Font("Arial", Font.PLAIN, 12));
		// The label is filled immediately so that it is not blank during the first second before
		// the timer fires.
		lblTime.setText(dateFormat.format(nowUtc));

		ActionListener actionDate = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Date nowUtc = DateUtil.convertDateUTCToLocaleDate(SBUtils.dateTimeUtcNow());
				lblTime.setText(dateFormat.format(nowUtc));
			}
		};
		// A Swing Timer repeats every 1000 ms and runs its callback on the event thread, so
		// updating the label from it is allowed.
		timerDate = new Timer(1000, actionDate);
		timerDate.start();

		
		// Information

		
		jpInfos = new DisplayInfosJPanel(appletListener);

		// 162 is the default height; _resizeJPInfosHeight shrinks the strip only while preferred
		// height still equals this maximum.
		jpInfos.setMaximumSize(new Dimension(900, 162));
		jpInfos.setPreferredSize(new Dimension(900, 162));
		jpInfos.setSize(new Dimension(900, 162));
		jpInfos.setBorder(new MatteBorder(1, 0, 1, 0, new Color(0, 0, 0)));
		jpInfos.setBackground(Color.WHITE);
		
		jLblEtape.setFont(new Font("Arial", Font.BOLD, 11));

		// Fond d'ecran
		jpMain.setBackground(SystemColor.text);

		// applet is dereferenced without a null check below, so the "applet" parameter must be set
		// before this panel is built.
		String applet = (String) fireGetParam("applet");
		
		String email = "support@company.example";
		if(applet.equals(AppletAWS.getLang("applet.entreprise.depot.name"))){
			email="support-entreprises@company.example";
		}	
		 
		String TelephoneAws = "01 00 00 00 01";
		if(applet.equals(AppletAWS.getLang("applet.entreprise.depot.name"))){
			email="support-entreprises@company.example";
		}	
		
	     boolean contains = AppletAWS.getLang("applet.entreprise.depot.name").contains(applet);
		if(!contains) {
			 TelephoneAws = "01 00 00 00 02";	
			
		}
		
		String text = "";
		// Substring matches against the localised applet names pick the contact text: buyer
		// applets first, then the signature applet, and every other applet falls back to the
		// supplier text.
		if (applet.contains(AppletAWS.getLang("applet.acheteur.pli.ouverture.name")) 
				|| applet.contains(AppletAWS.getLang("applet.cert.test.name"))
				|| applet.contains(AppletAWS.getLang("applet.acheteur.dce.load.name"))
				|| applet.contains(AppletAWS.getLang("applet.acheteur.archivage.name"))
				|| applet.contains(AppletAWS.getLang("applet.acheteur.pli.import.name"))			 
				 ) { // acheteurs
			
			text = Divers.replaceInConfigOrLangVar("lang", "menuAppletAWSJPanel.jEPContact.text.acheteurs", "");
		} else if (applet.contains(AppletAWS.getLang("applet.parapheur.signature.name"))) { // parapheur signature
			text = Divers.replaceInConfigOrLangVar("lang", "menuAppletAWSJPanel.jEPContact.text.signature_legalite", "");
		} else {
			text = Divers.replaceInConfigOrLangVar("lang", "menuAppletAWSJPanel.jEPContact.text.fournisseurs", "");
		}
		jEPContact.setEditable(false);
		jEPContact.setFont(new Font("arial",Font.PLAIN,20));
		jEPContact.setContentType("text/html");
		jEPContact.setText(text);
		jEPContact.setBackground(SystemColor.menu);
		// The final content wraps the localised text in an HTML page whose style sheet sets the
		// font of center elements.
		jEPContact.setText("<html><head><style>"
				+ "center {font-family: arial ; font-size:11;margin-top:5px;}"
				+ "</style></head><body>" + text + "</body></html>");
		// Layout
		
		_initLayout();
	}

	/**
	 * Initialisation du layout.
	 */
	protected void _initLayout() {
		
		// The local version comes from configuration, the server version from the applet listener;
		// when the server value is null the button stays hidden.
		String versionActuelle = AppletAWS.getConfig("aws.application.version.actuelle");
		String versionServeur = (String) fireGetParam("aws.application.version.serveur");
		
		this.btnUpdate.setVisible(false);
		
		// For example, a local version of 9.1 and a server version of 9.2 shows the button with
		// the text "Version 9.2 disponible ".
		if(versionServeur!=null&&!versionActuelle.equals(versionServeur))
		{
			
			this.btnUpdate.setVisible(Boolean.TRUE);
			
			String versionMessage = "Version "+versionServeur+" disponible ";
			 
			this.btnUpdate.setText(versionMessage);
			btnUpdate.setBackground(Color.ORANGE);
			this.btnUpdate.setVisible(true);
			
		}
		
		
	    // A new GroupLayout is built on every call and replaces the previous one, which lets
	    // changePanel and _resizeJPInfosHeight re-run this method after jpMain or jpInfos change.
	    // Horizontally, the logo sits left and a column of buttons above the clock sits right; the
	    // contact pane, main panel, step label and information strip span the full width.
	    GroupLayout groupLayout = new GroupLayout(this);
        groupLayout.setHorizontalGroup(
            groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(groupLayout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(lblLogo)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 373, Short.MAX_VALUE)
                    .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addGroup(groupLayout.createSequentialGroup()
                            .addComponent(btHelp, GroupLayout.PREFERRED_SIZE, 71, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(lblNewLabel)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(btnUpdate,GroupLayout.PREFERRED_SIZE, 183, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(btConsole, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(btnProxy))
                        .addComponent(lblTime))
                    .addContainerGap())
                .addComponent(jEPContact, GroupLayout.DEFAULT_SIZE, 900, Short.MAX_VALUE)
                .addComponent(jpMain, GroupLayout.DEFAULT_SIZE, 900, Short.MAX_VALUE)
                .addGroup(groupLayout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jLblEtape, GroupLayout.DEFAULT_SIZE, 890, Short.MAX_VALUE))
                .addComponent(jpInfos, GroupLayout.DEFAULT_SIZE, 900, Short.MAX_VALUE)
        );
        // Vertically, the header comes first, then the information strip at its preferred height,
        // an 18-pixel gap, the step label, the main panel, which absorbs extra height, and finally
        // the 44-pixel contact pane with a 2-pixel bottom gap.
        groupLayout.setVerticalGroup(
            groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(groupLayout.createSequentialGroup()
                    .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                        .addComponent(lblLogo)
                        .addGroup(groupLayout.createSequentialGroup()
                            .addContainerGap()
                            .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(btHelp, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addComponent(btnProxy)
                                .addComponent(btConsole, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addComponent(btnUpdate, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                                .addComponent(lblNewLabel,GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                            .addComponent(lblTime)))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jpInfos, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(18)
                    .addComponent(jLblEtape)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jpMain, GroupLayout.DEFAULT_SIZE, 448, Short.MAX_VALUE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jEPContact, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
                    .addGap(2))
        );

        setLayout(groupLayout);

		
	}

	/**
	 * M.a.j du panneau principale.<br>
	 * Methode surchargee pour ajouter la demande de resize du panel <code>DisplayInfosJPanel</code> dans un thread dedie
	 * en bout de chaine de traitement a {@link SwingUtilities#invokeLater(Runnable)}.
	 * 
	 * @param newPanel
	 */
	@Override
	public void changePanel(JPanel newPanel) {
		// The old panel is hidden and removed before the new one is added and stored in jpMain, so
		// only one main panel is ever a child of this panel.
		this.jpMain.setVisible(false);
		remove(this.jpMain);
		this.jpMain = null;
		
		this.add(newPanel);
		this.jpMain = newPanel;
		this.jpMain.setVisible(true);

		if (!(newPanel instanceof RapportErreurJPanel) || !(newPanel instanceof ui.composent.dialogaws.RapportErreurJPanel)) {
			_initLayout();
		}

		// Deferred with invokeLater so the resize runs after the events already queued by the
		// swap.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Modification de la taille du panel jpInfos
				
				String applet = (String) fireGetParam("applet");
				boolean isAppletDepot = applet.equals(AppletAWS.getLang("applet.entreprise.depot.name"));
				boolean isAppletDceDLAll = applet.equals(AppletAWS.getLang("applet.dce.dlall.name"));
				boolean isAppletSig = applet.equals(AppletAWS.getLang("applet.parapheur.signature.name"));
				boolean isAppletMarche = applet.equals(AppletAWS.getLang("applet.acheteur.dce.load.name"))
										|| applet.equals(AppletAWS.getLang("applet.acheteur.pli.import.name"))
										|| applet.equals(AppletAWS.getLang("applet.acheteur.pli.ouverture.name"))
										|| applet.equals(AppletAWS.getLang("applet.acheteur.pli.validation.name"))
										|| applet.equals(AppletAWS.getLang("applet.acheteur.archivage.name"));
				boolean isAppletAcheteur = applet.equals(AppletAWS.getLang("applet.acheteur.cert.enr.name"))
										|| applet.equals(AppletAWS.getLang("applet.sequestre.name"));
				boolean isAppletLegalite = applet.equals(AppletAWS.getLang("applet.acte.upload.name"))
										|| applet.equals(AppletAWS.getLang("applet.acheteur.helios.name"))
										|| applet.equals(AppletAWS.getLang("applet.parapheur.upload.name"));
				boolean isAppletTestCert = applet.equals(AppletAWS.getLang("applet.cert.test.name"));
				boolean isAppletTestConfig = applet.equals(AppletAWS.getLang("applet.test.config.name"));

				// Heights start from the default of 162: depot and download-all applets keep 162,
				// signature and test applets remove the strip, market and legality applets get 162
				// − 58 = 104, and buyer applets get 162 − 100 = 62. Any other applet keeps the
				// default.
				if (isAppletDepot || isAppletDceDLAll) {
					// hauteur par defaut conservee
				} else if (isAppletSig || isAppletTestCert || isAppletTestConfig) {
					_resizeJPInfosHeight(0);
				} else if (isAppletMarche || isAppletLegalite) {
					_resizeJPInfosHeight(58);
				} else if (isAppletAcheteur) {
					_resizeJPInfosHeight(100);
				}
			}
		});
	}

	/**
	 * Methode permettant de reajuster la hauteur du panel jpInfos en fonction du template a utiliser.
	 * Si (le template modifie jpInfos alors)
	 *     jpInfos peut se rajuster d'une taille donnee (heightSub pour reduire la hauteur)
	 * Sinon la hauteur de jpInfos est celle par defaut donnee lors de l'initialisation des composants de l'Ihm.
	 * 
	 * @param heightSub
	 */
	protected void _resizeJPInfosHeight(int heightSub) {
		// Negative values are clamped to zero and therefore remove the strip.
		if (heightSub < 0) {
			heightSub = 0;
		}
		if (heightSub == 0) {
			/*
			 * Retrait du panel DisplayInfosJPanel si la taille est strictement reduite de sa hauteur par defaut
			 */
			Container parent = jpInfos.getParent();
			// Zero means removal rather than a zero-height strip; the parent is revalidated and
			// repainted so the freed space is redistributed.
			parent.remove(jpInfos);
			parent.validate();
			parent.repaint();
		} else {
			Dimension dimPref = jpInfos.getPreferredSize();
			Dimension dimMax = jpInfos.getMaximumSize();

			// The shrink applies only while preferred height still equals maximum height, meaning
			// it has not yet been shrunk; for example, 162 becomes 104, and a second call finds
			// 104 ≠ 162 and does nothing, so repeated panel changes do not shrink the strip
			// further.
			if (Double.compare(dimPref.height, dimMax.height) == 0) {
				int newHeight = dimMax.height - heightSub;
				Dimension newDim = new Dimension(dimPref.width, newHeight);

				jpInfos.setSize(newDim);
				jpInfos.setPreferredSize(newDim);

				jpInfos.getParent().repaint();
				// The layout is rebuilt because the vertical group sizes jpInfos at its preferred
				// height.
				_initLayout();
			}
		}
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// Restarts the clock when the panel is attached again after removeNotify stopped it.
		if (timerDate != null && !timerDate.isRunning()) {
			timerDate.start();
		}
	}

	@Override
	public void removeNotify() {
		if (timerDate != null) {
			// Stops the clock so it does not keep firing for a panel that is no longer displayed.
			timerDate.stop();
		}
		super.removeNotify();
	}
}
