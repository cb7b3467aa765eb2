/*
 * Builds a launcher window whose buttons and drop zones take a file, scan its lines that start
 * with "#" for keywords, and open the matching standalone frame with the file path as its only
 * argument. main picks a look and feel from the operating system and a config value, then builds
 * this frame on the event dispatch thread. A file reaches the launch logic in one of two ways:
 * through the SIGNATURE button's file chooser, which calls runApplicationAwsFromFileSelected, or
 * by being dropped on either of the two button rows, whose handler repeats the same scan and
 * dispatch. Launched frames take the shared icon field as their window icon. The depot and
 * parapheur frames are built on a new thread; the others are built on the calling thread.
 */
package japplet;

import aws.quaqua.QuaquaManager;

import mellemex.Erreur;
import mellemex.outil.Divers;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashSet;
import java.util.Set;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultTreeCellRenderer;

import net.iharder.dnd.FileDrop;

import ui.composent.appletaws.AppletAWS;

/**
 * Top-level launcher frame; it holds no state beyond its content pane and the two icons that
 * launched frames use.
 */
public class NoArgs extends JFrame {

	private static final long serialVersionUID = 2473223664454936711L;
	private JPanel contentPane;

	/**
	 * Renderer kept only so its toolkit can turn the classpath image below into an Image.
	 */
	DefaultTreeCellRenderer custom = new DefaultTreeCellRenderer();
	/**
	 * Window icon handed to every launched frame; the anonymous threads and the drop listener read
	 * this field, because the constructor's locals of the same name are out of their scope. The
	 * leading "/" makes getResource resolve from the classpath root.
	 */
	ImageIcon icon = new ImageIcon(this.custom
			.getToolkit()
			.createImage(SignatureStandalone.class
					.getResource("/data/image/AWS.jpg")));

	/**
	 * Loaded from a path relative to the process working directory, not from the classpath, so the
	 * result depends on where the program is started.
	 */
	ImageIcon img = new ImageIcon("src/data/image/logoAWS.gif");
	
	

	/**
	 * Launch the application.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		// Look-and-feel choice: on Mac OS an empty config value selects the Quaqua look and feel,
		// and any other value selects the cross-platform one; every other OS gets the system look
		// and feel.
		try {
			String lookAndFeel = new String();
			if (System.getProperty("os.name").contains("Mac OS")) {
				if (AppletAWS.getConfig("lib.mac.look&feel.name").isEmpty()) {
					// Restricts Quaqua to these component UIs; this is set before setLookAndFeel
					// is called below so the restriction is in place when the look and feel is
					// installed.
					Set<String> includes = new HashSet<String>();
					includes.add("FileChooser");
					includes.add("Component");
					includes.add("Browser");
					includes.add("Tree");
					includes.add("SplitPane");
					QuaquaManager.setIncludedUIs(includes);
					lookAndFeel = "aws.quaqua.QuaquaLookAndFeel";
				} else {
					lookAndFeel = UIManager
							.getCrossPlatformLookAndFeelClassName();
				}
			} else {
				lookAndFeel = UIManager.getSystemLookAndFeelClassName();
			}
			UIManager.setLookAndFeel(lookAndFeel);
			// When the cross-platform (Metal) look and feel ended up active, swing.boldMetal=false
			// makes Metal use plain instead of bold fonts for its controls.
			if (lookAndFeel.equals(UIManager
					.getCrossPlatformLookAndFeelClassName())) {
				UIManager.put("swing.boldMetal", Boolean.FALSE);
			}
		} catch (UnsupportedLookAndFeelException | ClassNotFoundException
				| InstantiationException | IllegalAccessException e) {
			// Any failure to install the chosen look and feel falls back to the cross-platform one
			// with bold fonts off; a second failure is only printed, and startup goes on with
			// whatever look and feel is current.
			Divers.printStackTrace(e);
			try {
				UIManager.setLookAndFeel(UIManager
						.getCrossPlatformLookAndFeelClassName());
				UIManager.put("swing.boldMetal", Boolean.FALSE);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		// The frame is created and shown on the event dispatch thread, as Swing requires; a
		// constructor failure is printed and no window appears.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					NoArgs frame = new NoArgs();
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public NoArgs() {
		// Builds the whole window: a top strip holding a split pane, two rows of large buttons, an
		// empty panel, an instruction text and a footer label, all stacked by one GroupLayout on
		// the content pane.
		this.setIconImage(Toolkit.getDefaultToolkit().getImage(
				NoArgs.class.getResource("/data/image/AWS.jpg")));
		setTitle("Application AWS 2019");
		// EXIT_ON_CLOSE ends the JVM when this window closes, so any frame launched from it in the
		// same process closes too.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 744, 601);
		this.contentPane = new JPanel();
		this.contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(this.contentPane);

		// Top strip; its own GroupLayout below pushes the split pane to the right edge.
		JPanel panel = new JPanel();
		panel.setBackground(SystemColor.menu);

		// Footer strip holding the contact label; the tooltip repeats the label text with an extra
		// line of activities.
		JPanel panel_1 = new JPanel();
		panel_1.setToolTipText("AWS - 1 rue de l'Exemple - 00000 Exempleville - support@editeur.example - t\u00E9l : 00 00 00 00 00 \u00C9diteur de solutions de d\u00E9mat\u00E9rialisation - March\u00E9s Publics - Contr\u00F4le de L\u00E9galit\u00E9 - Facturation \u00E9lectronique");
		panel_1.setBackground(SystemColor.menu);

		// First button row (SIGNATURE, DEPOT, IMPORT), also registered as a file drop zone.
		JPanel panel_2 = new JPanel();
		panel_2.setBackground(Color.WHITE);


		// These locals have the same names as the fields; the launch code further down reads the
		// fields, not these.
		DefaultTreeCellRenderer custom = new DefaultTreeCellRenderer();
		ImageIcon icon = new ImageIcon(custom
				.getToolkit()
				.createImage(SignatureStandalone.class
						.getResource("/data/image/AWS.jpg")));

		ImageIcon img = new ImageIcon("src/data/image/logoAWS.gif");
		
		// Dropping a file anywhere on the first button row runs the same header scan and launch as
		// the SIGNATURE chooser.
		this.DragAndDropFilesAwsToPanel(panel_2);

		// Second button row (DCE, ARCHIVAGE, PARAPHEUR), made a drop zone after its buttons are
		// added.
		JPanel panel_3 = new JPanel();
		
		// Read-only style instructions telling the user to load the downloaded .aws file, after
		// which the matching application starts.
		JEditorPane dtrpnImportant = new JEditorPane();
		dtrpnImportant.setContentType("text/plane");
		dtrpnImportant.setBackground(SystemColor.menu);
		dtrpnImportant.setForeground(SystemColor.desktop);
		dtrpnImportant.setFont(new Font("Dialog", Font.PLAIN, 12));
		dtrpnImportant
				.setText("Important :\r\n1- Charger votre fichier t\u00E9l\u00E9charger depuis notre site.\r\n"
						+ "2- l'application se lance automatiquement apr\u00E8s avoir charger le fichier .aws\r\n");
		dtrpnImportant
				.setToolTipText("Important : \r\n1- Charger votre fichier t\u00E9l\u00E9charger depuis notre site.\r\n"
						+ "2- l'application se lance automatiquement apr\u00E8s avoir charger le fichier .aws");

		// Left empty; it only reserves 108 pixels of height between the second button row and the
		// instructions.
		JPanel panel_4 = new JPanel();
		GroupLayout gl_contentPane = new GroupLayout(this.contentPane);
		// Horizontally every component stretches to the full content width (preferred 719 for the
		// three panels, 0 for the top strip and the instructions), all left-aligned in one column.
		gl_contentPane
				.setHorizontalGroup(gl_contentPane
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								Alignment.TRAILING,
								gl_contentPane
										.createSequentialGroup()
										.addGroup(
												gl_contentPane
														.createParallelGroup(
																Alignment.TRAILING)
														.addComponent(
																panel_4,
																Alignment.LEADING,
																GroupLayout.DEFAULT_SIZE,
																719,
																Short.MAX_VALUE)
														.addComponent(
																panel_1,
																Alignment.LEADING,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.DEFAULT_SIZE,
																Short.MAX_VALUE)
														.addComponent(
																dtrpnImportant,
																Alignment.LEADING,
																0, 0,
																Short.MAX_VALUE)
														.addComponent(
																panel_3,
																Alignment.LEADING,
																GroupLayout.DEFAULT_SIZE,
																719,
																Short.MAX_VALUE)
														.addComponent(
																panel,
																Alignment.LEADING,
																0, 0,
																Short.MAX_VALUE)
														.addComponent(
																panel_2,
																Alignment.LEADING,
																GroupLayout.DEFAULT_SIZE,
																719,
																Short.MAX_VALUE))
										.addGap(0)));
		// Vertically the components are stacked at fixed heights: top strip 46, gap 53, first row
		// 98, second row 95, empty panel 108, instructions 69, then a gap with preferred size 28
		// that can grow without limit, and the footer 37. The fixed parts add up to 506 pixels
		// plus the related gaps, so any extra window height goes to the gap above the footer.
		gl_contentPane.setVerticalGroup(gl_contentPane.createParallelGroup(
				Alignment.LEADING).addGroup(
				gl_contentPane
						.createSequentialGroup()
						.addComponent(panel, GroupLayout.PREFERRED_SIZE, 46,
								GroupLayout.PREFERRED_SIZE)
						.addGap(53)
						.addComponent(panel_2, GroupLayout.PREFERRED_SIZE, 98,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(panel_3, GroupLayout.PREFERRED_SIZE, 95,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(panel_4, GroupLayout.PREFERRED_SIZE, 108,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(dtrpnImportant,
								GroupLayout.PREFERRED_SIZE, 69,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED, 28,
								Short.MAX_VALUE)
						.addComponent(panel_1, GroupLayout.PREFERRED_SIZE, 37,
								GroupLayout.PREFERRED_SIZE)));
		// One row with as many columns as there are components, so the three buttons share the
		// width equally.
		panel_3.setLayout(new GridLayout(1, 0, 0, 0));

		JButton btnDce = new JButton("DCE");
		btnDce.setForeground(SystemColor.textHighlight);
		btnDce.setFont(new Font("Dialog", Font.BOLD, 20));
		btnDce.setIcon(new ImageIcon(
				NoArgs.class
						.getResource("/data/image/stack-in-depot.png")));
		panel_3.add(btnDce);

		JButton btnArchivage = new JButton("ARCHIVAGE");
		btnArchivage.setForeground(SystemColor.textHighlight);
		btnArchivage.setFont(new Font("Dialog", Font.BOLD, 20));
		btnArchivage.setIcon(new ImageIcon(
				NoArgs.class
						.getResource("/data/image/open-folder.png")));
		panel_3.add(btnArchivage);

		JButton btnParapheur = new JButton("PARAPHEUR");
		btnParapheur.setForeground(SystemColor.textHighlight);
		btnParapheur.setIcon(new ImageIcon(NoArgs.class
				.getResource("/data/image/icon.png")));
		btnParapheur.setFont(new Font("Dialog", Font.BOLD, 20));
		panel_3.add(btnParapheur);

		
		//Drag and drop la zone panel DCE, ARCHIVAGE, PARAPHEUR
		DragAndDropFilesAwsToPanel(panel_3);
		
		// Split pane in the top strip: "console" on the left and "Proxy config" on the right;
		// neither button has a listener in this class.
		JSplitPane splitPane = new JSplitPane();
		GroupLayout gl_panel = new GroupLayout(panel);
		// A container gap of at least 631 pixels before the split pane keeps it against the right
		// edge at the 744-pixel default width.
		gl_panel.setHorizontalGroup(gl_panel.createParallelGroup(
				Alignment.LEADING).addGroup(
				Alignment.TRAILING,
				gl_panel.createSequentialGroup().addContainerGap(631,
						Short.MAX_VALUE).addComponent(splitPane,
						GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
						GroupLayout.PREFERRED_SIZE)
						.addContainerGap()));
		// Top container gap above the split pane, and a bottom gap with preferred size 45 that can
		// grow up to 32767.
		gl_panel.setVerticalGroup(gl_panel.createParallelGroup(
				Alignment.LEADING).addGroup(
				gl_panel.createSequentialGroup().addContainerGap()
						.addComponent(splitPane, GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addContainerGap(45, 32767)));

		JButton btnProxyConfig = new JButton("Proxy config");
		splitPane.setRightComponent(btnProxyConfig);

		JButton btnConfiguration = new JButton("console");
		splitPane.setLeftComponent(btnConfiguration);
		panel.setLayout(gl_panel);

		JLabel lblNewLabel = new JLabel(
				"AWS - 1 rue de l'Exemple - 00000 Exempleville - support@editeur.example - t\u00E9l : 00 00 00 00 00 "
						+ "\u00C9diteur de solutions de d\u00E9mat\u00E9rialisation ");
		lblNewLabel.setFont(new Font("Arial", Font.PLAIN, 10));
		panel_1.add(lblNewLabel);
		// Same one-row equal-width grid as the second row, filled by the three buttons below.
		panel_2.setLayout(new GridLayout(1, 0, 0, 0));

		JButton btnSignature = new JButton("SIGNATURE");
		// Opens a files-only chooser centered on the screen (null parent); only an approved
		// selection is logged and dispatched, and cancel or error does nothing.
		btnSignature.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
		
				
		    final JFileChooser fileChooser = new JFileChooser();
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fileChooser.setAcceptAllFileFilterUsed(false);
            int rVal = fileChooser.showOpenDialog(null);
		    
		    if (rVal == JFileChooser.APPROVE_OPTION) {
		     AppletAWS.println("Fichier s\u00E9l\u00E9ctionn\u00E9 :"+fileChooser.getSelectedFile().getPath());
		     runApplicationAwsFromFileSelected(fileChooser.getSelectedFile().getPath());
		    }
		
			}
		});
		btnSignature.setForeground(SystemColor.textHighlight);
		btnSignature.setFont(new Font("Dialog", Font.BOLD, 20));
		btnSignature.setIcon(new ImageIcon(NoArgs.class
				.getResource("/data/image/contract.png")));
		panel_2.add(btnSignature);

		JButton btnDepot = new JButton("DEPOT");
		btnDepot.setIcon(new ImageIcon(
				NoArgs.class.getResource("/data/image/stack-in-depot.png")));
		btnDepot.setForeground(SystemColor.textHighlight);
		btnDepot.setFont(new Font("Dialog", Font.BOLD, 20));
		panel_2.add(btnDepot);

		JButton btnImport = new JButton("IMPORT");
		btnImport.setForeground(SystemColor.textHighlight);
		btnImport.setFont(new Font("Dialog", Font.BOLD, 20));
		btnImport.setIcon(new ImageIcon(NoArgs.class
				.getResource("/data/image/import.png")));
		panel_2.add(btnImport);
		this.contentPane.setLayout(gl_contentPane);
	}

	/**
	 * Reads the file at path line by line and keeps a single keyword in runApplication,
	 * overwritten by every match, so the last match wins. Only lines starting with "#" count, and
	 * the checks are case-sensitive substring tests. For example, the lines "#SIGNATURE" then
	 * "#DEPOT" give "depot"; a single line "#DEPOT DCE" gives "dce", because the DCE check runs
	 * last; "#IMPORTANT" matches IMPORT. A file with no matching line leaves "" and nothing is
	 * launched.
	 */
	protected void runApplicationAwsFromFileSelected(String path) {
		try {
			BufferedReader br = new BufferedReader(new FileReader(path));
			String runApplication = "";
			String sCurrentLine;
			while ((sCurrentLine = br.readLine()) != null) {
				if (sCurrentLine.startsWith("#") && !sCurrentLine.equals("")) {
					// Each header line is echoed to standard error.
					System.err.println(sCurrentLine);
					if (sCurrentLine.contains("DEPOT")) {
						runApplication = "depot";
					}
					if (sCurrentLine.contains("SIGNATURE")) {
						runApplication = "signature";
					}
					if (sCurrentLine.contains("PARAPHEUR")) {
						runApplication = "parapheur";
					}
					if (sCurrentLine.contains("ARCHIVAGE")) {
						runApplication = "archivage";
					}
					if (sCurrentLine.contains("IMPORT")) {
						runApplication = "import";
					}
					if (sCurrentLine.contains("OUVERTURE")) {
						runApplication = "ouverture";
					}
					if (sCurrentLine.contains("DCE")) {
						runApplication = "dce";
					}
				}
			}
			// The reader is closed before any frame is built; an I/O failure earlier skips this
			// and lands in the catch below.
			br.close();
			// The == tests compare references; they match because runApplication only ever holds
			// one of these same string literals, which the JVM interns, so a value built at run
			// time would not match any branch.
			if (runApplication == "depot") {
				String[] fileArgs = new String[]{path};
				// The depot frame is built and configured on a separate thread, so its
				// construction does not hold up the caller. Its title comes from the config key
				// rather than a fixed string.
				Thread thread = new Thread() {
					public void run() {
						AppletAWS.println("APPLICATION DE DEPOT STARTED ...");
						try {
							
							DepotJAppletStandalone frame3 = new DepotJAppletStandalone(fileArgs);
							frame3.setIconImage(icon.getImage());
							frame3.setSize(850, 768);
							frame3.setTitle(AppletAWS.getConfig("stadalone.title.frame.depot"));
							
						} catch (Exception | Erreur e) {
							e.printStackTrace();
						}

					}
				};
			      thread.start();
			}
			else if (runApplication == "archivage") {
				String[] fileArgs = new String[]{path};
				// Built directly on the caller's thread, which is the event dispatch thread when
				// reached from the SIGNATURE button, so a slow constructor blocks the launcher's
				// UI until it returns.
				ArchivageJAppletStandalone frame3 = new ArchivageJAppletStandalone(fileArgs);
				
				frame3.setIconImage(this.icon.getImage());
				frame3.setSize(850, 768);
				frame3.setTitle("Application d'Archivage AWS V11.0-alpha");
				
			}
			else if (runApplication == "ouverture") {
				String[] fileArgs = new String[]{path};
				OuvertureJAppletStandalone frame4 = new OuvertureJAppletStandalone(fileArgs);
				
				frame4.setIconImage(this.icon.getImage());
				frame4.setSize(850, 768);
				frame4.setTitle("Application d'Ouverture AWS V11.0-alpha");
				
			}
			else if (runApplication == "parapheur") {
				String[] fileArgs = new String[]{path};
				
				// Same threaded pattern as depot, with a fixed title.
				Thread thread = new Thread() {
					public void run() {
						
						AppletAWS.println("APPLICATION DE PARAPHEUR STARTED ...");
						try {
					
							ChargementParapheurStandalone frame3 = new ChargementParapheurStandalone(
									fileArgs);
							
							frame3.setIconImage(icon.getImage());
							frame3.setSize(850, 768);
							frame3.setTitle("Application de Parapheur AWS V11.0-alpha");
							
						} catch (Exception | Erreur e) {
							e.printStackTrace();
						}

					}
				};
			      thread.start();
			}
			else if (runApplication == "import") {
				String[] fileArgs = new String[]{path};
				ImportJAppletStandalone frame3 = new ImportJAppletStandalone(fileArgs);
				
				frame3.setIconImage(this.icon.getImage());
				frame3.setSize(850, 768);
				frame3.setTitle("Application de l'Import AWS V11.0-alpha");
				
			}
			else if (runApplication == "dce") {
				String[] fileArgs = new String[]{path};
				DceJAppletStandalone frame3 = new DceJAppletStandalone(fileArgs);

				frame3.setIconImage(this.icon.getImage());
				frame3.setSize(850, 768);
				frame3.setTitle("Application de DCE AWS V11.0-alpha");
				
			}
			else if (runApplication == "signature") {
				String[] fileArgs = new String[]{path};
				SignatureStandalone frame3 = new SignatureStandalone(fileArgs);

				
				frame3.setIconImage(this.icon.getImage());
				frame3.setSize(850, 768);
				frame3.setTitle("Application de Signature AWS V11.0-alpha");
				
			}

			
			
		} catch (Exception e) {
			e.printStackTrace();

		} catch (Erreur e) {
			e.printStackTrace();
		}

	}

	/**
	 * Attaches a FileDrop listener to the given panel; it is called for both button rows, so each
	 * gets its own listener with the same behaviour. Only the first dropped file is used, and the
	 * others are ignored. The scan and dispatch repeat runApplicationAwsFromFileSelected line for
	 * line, so a change to the keywords or to the frames has to be made in both places.
	 */
	private void DragAndDropFilesAwsToPanel(JPanel panel_2) {
		// When a file is dropped on the panel, read its "#" header lines and
		// launch the matching application.
		new FileDrop(panel_2, new FileDrop.Listener() {
			@Override
			public void filesDropped(File[] files) {
				try {
					// An empty drop array makes files[0] throw; that is caught by the Exception
					// handler below, printed, and nothing launches.
					BufferedReader br = new BufferedReader(new FileReader(
							files[0].getPath()));
					String runApplication = "";
					String sCurrentLine;
					while ((sCurrentLine = br.readLine()) != null) {
						if (sCurrentLine.startsWith("#")
								&& !sCurrentLine.equals("")) {
							System.err.println(sCurrentLine);
							if (sCurrentLine.contains("DEPOT")) {
								runApplication = "depot";
							}
							if (sCurrentLine.contains("SIGNATURE")) {
								runApplication = "signature";
							}
							if (sCurrentLine.contains("PARAPHEUR")) {
								runApplication = "parapheur";
							}
							if (sCurrentLine.contains("ARCHIVAGE")) {
								runApplication = "archivage";
							}
							if (sCurrentLine.contains("IMPORT")) {
								runApplication = "import";
							}
							if (sCurrentLine.contains("OUVERTURE")) {
								runApplication = "ouverture";
							}
							if (sCurrentLine.contains("DCE")) {
								runApplication = "dce";
							}
						}
					}
					br.close();
					// Dispatch mirrors the chooser path: depot and parapheur get their own
					// threads, and the rest are built on whatever thread FileDrop uses to deliver
					// the drop.
					if (runApplication == "depot") {
						// The launched frame gets the dropped file's path as its only argument,
						// the same shape as from the chooser.
						String[] fileArgs = new String[]{files[0].getPath()};
						Thread thread = new Thread() {
							public void run() {
								AppletAWS.println("APPLICATION DE DEPOT STARTED ...");
								try {
									
									DepotJAppletStandalone frame3 = new DepotJAppletStandalone(fileArgs);
									frame3.setIconImage(icon.getImage());
									frame3.setSize(850, 768);
									frame3.setTitle(AppletAWS.getConfig("stadalone.title.frame.depot"));
									
								} catch (Exception | Erreur e) {
									e.printStackTrace();
								}

							}
						};
					      thread.start();
					}
					else if (runApplication == "archivage") {
						String[] fileArgs = new String[]{files[0].getPath()};
						ArchivageJAppletStandalone frame3 = new ArchivageJAppletStandalone(fileArgs);
						
						frame3.setIconImage(icon.getImage());
						frame3.setSize(850, 768);
						frame3.setTitle("Application d'Archivage AWS V11.0-alpha");
						
					}
					else if (runApplication == "ouverture") {
						String[] fileArgs = new String[]{files[0].getPath()};
						OuvertureJAppletStandalone frame4 = new OuvertureJAppletStandalone(fileArgs);
						
						frame4.setIconImage(icon.getImage());
						frame4.setSize(850, 768);
						frame4.setTitle("Application d'Ouverture AWS V11.0-alpha");
						
					}
					else if (runApplication == "parapheur") {
						String[] fileArgs = new String[]{files[0].getPath()};
						
						Thread thread = new Thread() {
							public void run() {
								
								AppletAWS.println("APPLICATION DE PARAPHEUR STARTED ...");
								try {
							
									ChargementParapheurStandalone frame3 = new ChargementParapheurStandalone(
											fileArgs);
									
									frame3.setIconImage(icon.getImage());
									frame3.setSize(850, 768);
									frame3.setTitle("Application de Parapheur AWS V11.0-alpha");
									
								} catch (Exception | Erreur e) {
									e.printStackTrace();
								}

							}
						};
					      thread.start();
					}
					else if (runApplication == "import") {
						String[] fileArgs = new String[]{files[0].getPath()};
						ImportJAppletStandalone frame3 = new ImportJAppletStandalone(fileArgs);
						
						frame3.setIconImage(icon.getImage());
						frame3.setSize(850, 768);
						frame3.setTitle("Application de l'Import AWS V11.0-alpha");
						
					}
					else if (runApplication == "dce") {
						String[] fileArgs = new String[]{files[0].getPath()};
						DceJAppletStandalone frame3 = new DceJAppletStandalone(fileArgs);

						frame3.setIconImage(icon.getImage());
						frame3.setSize(850, 768);
						frame3.setTitle("Application de DCE AWS V11.0-alpha");
						
					}
					else if (runApplication == "signature") {
						String[] fileArgs = new String[]{files[0].getPath()};
						SignatureStandalone frame3 = new SignatureStandalone(fileArgs);

						
						frame3.setIconImage(icon.getImage());
						frame3.setSize(850, 768);
						frame3.setTitle("Application de Signature AWS V11.0-alpha");
						
					}

					
					
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Erreur e) {
					e.printStackTrace();
				}

			}
		});
	}
}
