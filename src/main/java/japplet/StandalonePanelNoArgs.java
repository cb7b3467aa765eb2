/*
 * Builds a panel with two buttons and a drop target that open the standalone frames. Each button
 * writes a temporary '.aws' parameter file through createTmpPades, with SignMethod set to PAdES or
 * CAdES. It then opens a SignatureStandalone frame on that file from a new thread. Dropping files
 * on the button row, or calling runApplicationAwsFromFileSelected with a path, reads the file,
 * picks an application from keywords on its '#' lines and opens the matching frame with the path
 * as its only argument. Every frame opened here takes its window image from the shared icon field.
 */
package japplet;

import mellemex.Erreur;
import mellemex.listener.AppletAWS_Listener;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.tree.DefaultTreeCellRenderer;

import net.iharder.dnd.FileDrop;

import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.MenuAppletAWSJPanel;

public class StandalonePanelNoArgs extends MenuAppletAWSJPanel {

	private static final long serialVersionUID = -3357130781419806266L;
	/**
	 * Used only to reach a Toolkit for loading the icon image below.
	 */
	DefaultTreeCellRenderer custom = new DefaultTreeCellRenderer();
	/**
	 * Window icon set on every frame this panel opens, loaded as a classpath resource.
	 */
	ImageIcon icon = new ImageIcon(custom.getToolkit().createImage(StandalonePanelNoArgs.class.getResource("/data/image/AWS.jpg")));
	/**
	 * Loaded from a filesystem path, so it resolves against the process working directory rather
	 * than the classpath.
	 */
	ImageIcon img= new ImageIcon("src/data/image/logoAWS.gif");
	
	public StandalonePanelNoArgs(AppletAWS_Listener l) {
		super(l);
		
		JPanel panel = new JPanel();
		panel.setBackground(Color.WHITE);
		// One row with zero columns lets the grid add a column per component, so the two buttons
		// share the row in equal widths.
		panel.setLayout(new GridLayout(1, 0, 0, 0));
		
		JButton btnPades = new JButton("PADES");
		btnPades.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent e) {
            	// The work runs off the Swing event thread, so writing the temp file and building
            	// the frame do not block the click handler.
            	Thread t1 = new Thread(
				        new Runnable() {
				            public void run() {
				            	
				            	String pades="";
								try {
									// On IOException pades stays empty, and the frame below is
									// still built with an empty path as its argument.
									pades = createTmpPades("PAdES");
								} catch (IOException e) {
									e.printStackTrace();
								}
				               String[] args = {pades};
				            	
				            	try {

				    	            String[] clone = args.clone();

				    				// The temp file path is the frame's single argument, in the
				    				// same form the drop handler passes a dropped file.
				    				SignatureStandalone frame = new SignatureStandalone(clone);
				    				frame.setIconImage(icon.getImage());
				    				frame.setTitle(AppletAWS.getConfig("nom") + " " + AppletAWS.getConfig("aws.application.version.actuelle"));
				    				frame.setBounds(100, 100, 750, 720);
				    				fireAddParam("console", true);
				    				// HIDE_ON_CLOSE hides the window on close instead of disposing
				    				// it or exiting the process.
				    				frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);} catch (Exception e1) {
										e1.printStackTrace();
									}
				            }
				        });
				    t1.start();
            }
        });
		btnPades.setIcon(new ImageIcon(StandalonePanelNoArgs.class.getResource("/data/image/contract.png")));
		btnPades.setForeground(SystemColor.textHighlight);
		btnPades.setFont(new Font("Dialog", Font.BOLD, 20));
		panel.add(btnPades);
		
		JButton btnCades = new JButton("CADES");
		btnCades.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent e) {
            	Thread t1 = new Thread(
				        new Runnable() {
				            public void run() {
				            	
				            	String cades="";
								try {
									// Same flow as the PADES button, except that SignMethod
									// becomes CAdES and the args array is passed without cloning.
									cades = createTmpPades("CAdES");
								} catch (IOException e) {
									e.printStackTrace();
								}
				            	
				               String[] args = {cades};
				            	
				            	try {
				            		AppletAWS.println("Mode non arguments...cades",true);
				            		SignatureStandalone frame = new SignatureStandalone(args);
				            		frame.setIconImage(icon.getImage());
				    				frame.setTitle(AppletAWS.getConfig("nom") + " " + AppletAWS.getConfig("aws.application.version.actuelle"));
				    				frame.setBounds(100, 100, 750, 720);
				    				fireAddParam("console", true);
				    				frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);} catch (Exception e1) {
										e1.printStackTrace();
									}
				            }
				        });
				    t1.start();
            }
        });
		btnCades.setIcon(new ImageIcon(StandalonePanelNoArgs.class.getResource("/data/image/contract.png")));
		btnCades.setForeground(SystemColor.textHighlight);
		btnCades.setFont(new Font("Dialog", Font.BOLD, 20));

		panel.add(btnCades);
		// The panel stretches horizontally from a preferred 650 pixels with no maximum and keeps a
		// fixed height of 98. The gap below it absorbs extra height from 191 pixels up.
		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.TRAILING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addComponent(panel, GroupLayout.DEFAULT_SIZE, 650, Short.MAX_VALUE)
					.addContainerGap())
		);
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addComponent(panel, GroupLayout.PREFERRED_SIZE, 98, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(191, Short.MAX_VALUE))
		);
		setLayout(groupLayout);
		// Registers the same button row as the drop target, so files dropped anywhere on it reach
		// the listener.
		DragAndDropFilesAwsToPanel(panel);
		
	}
	
	
	/**
	 * Reads the file at arg line by line and opens the frame for the last keyword seen. Erreur
	 * gets its own catch because a multi-catch with Exception requires that it not be an Exception
	 * subclass.
	 */
	protected void runApplicationAwsFromFileSelected(String arg) {
		try (BufferedReader br = new BufferedReader(new FileReader(arg))) {
		String sCurrentLine;
		// Stays empty when no '#' line holds a keyword, and then no branch of the chain below
		// matches and nothing opens. It only ever holds one of the interned literals assigned
		// below, so each identity check in the chain matches the same literal.
		String runApplication = "";
		
		while ((sCurrentLine = br.readLine()) != null) {
			
			// Only lines starting with '#' are scanned. The checks are independent ifs in fixed
			// order, so the last match wins. For example, '# DEPOT DCE' leaves 'dce', and a later
			// '# IMPORT' line changes it to 'import'.
			if (sCurrentLine.startsWith("#") && !(sCurrentLine.equals(""))) {
				System.err.println(sCurrentLine);
				if(sCurrentLine.contains("DEPOT") == true) {
					runApplication = "depot";
				}
				if(sCurrentLine.contains("SIGNATURE") == true) {
					runApplication = "signature";
				}
				if(sCurrentLine.contains("PARAPHEUR") == true) {
					runApplication = "parapheur";
				}
				if(sCurrentLine.contains("ARCHIVAGE") == true) {
					runApplication = "archivage";
				}
				if(sCurrentLine.contains("IMPORT") == true) {
					runApplication = "import";
				}
				if(sCurrentLine.contains("OUVERTURE") == true) {
					runApplication = "ouverture";
				}
				if(sCurrentLine.contains("DCE") == true) {
					runApplication = "dce";
				}
				
				
				
				
			}
		}
		
		// LANCEMENT DE L'APPLICATION CORRESPONDANT AU FICHIER DE CONF
				if (runApplication == "depot") {
					String[] fileArgs = {arg};
					// Depot and parapheur frames are built on a new thread. The other four are
					// built on the thread that called this method.
					Thread t1 = new Thread() {
						public void run() {
							AppletAWS.println("APPLICATION DE DEPOT STARTED ...");
							try {
								DepotJAppletStandalone frame = new DepotJAppletStandalone(fileArgs);
								frame.setIconImage(icon.getImage());
								frame.setSize(850, 768);
								// Unlike the other branches, the depot title comes from
								// configuration rather than a fixed string.
								frame.setTitle(AppletAWS.getConfig("stadalone.title.frame.depot"));
							} catch (Exception | Erreur e) {
								e.printStackTrace();
							
							}
							
						}
					};
					t1.start();

				}
				else if (runApplication == "archivage") {
					String[] fileArgs = {arg};
					// Built directly on the calling thread, so an exception here falls to the
					// outer catch.
					ArchivageJAppletStandalone frame = new ArchivageJAppletStandalone(fileArgs);
					frame.setIconImage(icon.getImage());
					frame.setSize(850, 768);
					frame.setTitle("Application d'Archivage AWS V11.0-alpha");
			
				}
				else if (runApplication == "ouverture") {
					String[] fileArgs = {arg};
					OuvertureJAppletStandalone frame = new OuvertureJAppletStandalone(fileArgs);
					frame.setIconImage(icon.getImage());
					frame.setSize(850, 768);
					frame.setTitle("Application d'Ouverture AWS V11.0-alpha");

				}
				else if (runApplication == "parapheur") {
					String[] fileArgs = {arg};
					Thread t1 = new Thread()  {
						
							public void run() {
								AppletAWS.println("APPLICATION DE PARAPHEUR STARTED ...");
								try {
									ChargementParapheurStandalone frame = new ChargementParapheurStandalone(fileArgs);
									frame.setIconImage(icon.getImage());
									frame.setSize(850, 768);
									frame.setTitle("Application de Parapheur AWS V11.0-alpha");
								} catch (Exception | Erreur e) {
									e.printStackTrace();
								}
							}
						};
						t1.start();
			
				}
				else if (runApplication == "import") {
					String[] fileArgs = {arg};
					ImportJAppletStandalone frame = new ImportJAppletStandalone(fileArgs);
					frame.setIconImage(icon.getImage());
					frame.setSize(850, 768);
					frame.setTitle("Application de l'Import AWS V11.0-alpha");
	
				}
				else if (runApplication == "dce") {
					String[] fileArgs = {arg};
					DceJAppletStandalone frame = new DceJAppletStandalone(fileArgs);
					frame.setIconImage(icon.getImage());
					frame.setSize(850, 768);
					frame.setTitle("Application de DCE AWS V11.0-alpha");
			
				}
				else if (runApplication == "signature") {

					String[] fileArgs = {arg};
					SignatureStandalone frame = new SignatureStandalone(fileArgs);
					frame.setIconImage(icon.getImage());
					frame.setSize(850, 768);
					frame.setTitle("Application de Signature AWS V11.0-alpha");

				}
	
		}catch(Exception e) {
			e.printStackTrace();
			
		} catch (Erreur e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Repeats the keyword scan and dispatch of runApplicationAwsFromFileSelected, using the path
	 * of the first dropped file. Any other dropped files are ignored.
	 */
	private void DragAndDropFilesAwsToPanel(JPanel panel) {
		 new FileDrop( panel, new FileDrop.Listener()
         {   public void filesDropped( java.io.File[] files )
             {   	
            	 
            	 
            	 
            	 // Only files[0] is read. An empty array throws while the resource is being
            	 // opened, and that lands in the Exception catch below.
            	 try (BufferedReader br = new BufferedReader(new FileReader(files[0].getPath()))) {
             		String sCurrentLine;
             		// Follows the same last-keyword-wins rule as the method above, and stays empty
             		// when no keyword is found.
             		String runApplication="";
             		
             		while ((sCurrentLine = br.readLine()) != null) {
             			
             			if (sCurrentLine.startsWith("#") && !(sCurrentLine.equals(""))) {
             				System.err.println(sCurrentLine);
             				if(sCurrentLine.contains("DEPOT") == true) {
             					runApplication = "depot";
             				}
             				if(sCurrentLine.contains("SIGNATURE") == true) {
             					runApplication = "signature";
             				}
             				if(sCurrentLine.contains("PARAPHEUR") == true) {
             					runApplication = "parapheur";
             				}
             				if(sCurrentLine.contains("ARCHIVAGE") == true) {
             					runApplication = "archivage";
             				}
             				if(sCurrentLine.contains("IMPORT") == true) {
             					runApplication = "import";
             				}
             				if(sCurrentLine.contains("OUVERTURE") == true) {
             					runApplication = "ouverture";
             				}
             				if(sCurrentLine.contains("DCE") == true) {
             					runApplication = "dce";
             				}
             				
             				
             				
             				
             			}
             		}
             		
             		// LANCEMENT DE L'APPLICATION CORRESPONDANT AU FICHIER DE CONF
             		if (runApplication == "depot") {
             			// Each branch passes the dropped file's path as the frame's only argument.
             			String[] fileArgs = {files[0].getPath()};
						// As in runApplicationAwsFromFileSelected, depot and parapheur get their
						// own thread, while the remaining frames are built inside the listener
						// call.
						Thread t1 = new Thread() {
							public void run() {
								AppletAWS.println("APPLICATION DE DEPOT STARTED ...");
								try {
									DepotJAppletStandalone frame = new DepotJAppletStandalone(fileArgs);
									frame.setIconImage(icon.getImage());
									frame.setSize(850, 768);
									frame.setTitle(AppletAWS.getConfig("stadalone.title.frame.depot"));
								} catch (Exception | Erreur e) {
									e.printStackTrace();
								
								}
								
							}
						};
						t1.start();

					}
             		 else if (runApplication == "archivage") {
             			String[] fileArgs = {files[0].getPath()};
						ArchivageJAppletStandalone frame = new ArchivageJAppletStandalone(fileArgs);
						frame.setIconImage(icon.getImage());
						frame.setSize(850, 768);
						frame.setTitle("Application d'Archivage AWS V11.0-alpha");
				
					}
             		 else if (runApplication == "ouverture") {
             			String[] fileArgs = {files[0].getPath()};
						OuvertureJAppletStandalone frame = new OuvertureJAppletStandalone(fileArgs);
						frame.setIconImage(icon.getImage());
						frame.setSize(850, 768);
						frame.setTitle("Application d'Ouverture AWS V11.0-alpha");

					}
             		 else if (runApplication == "parapheur") {
             			String[] fileArgs = {files[0].getPath()};
						Thread t1 = new Thread()  {
								public void run() {
									AppletAWS.println("APPLICATION DE PARAPHEUR STARTED ...");
									try {
										ChargementParapheurStandalone frame = new ChargementParapheurStandalone(fileArgs);
										frame.setIconImage(icon.getImage());
										frame.setSize(850, 768);
										frame.setTitle("Application de Parapheur AWS V11.0-alpha");
									} catch (Exception | Erreur e) {
										e.printStackTrace();
									}
								}
							};
							t1.start();
				
					}
             		else if (runApplication == "import") {
             			String[] fileArgs = {files[0].getPath()};
						ImportJAppletStandalone frame = new ImportJAppletStandalone(fileArgs);
						frame.setIconImage(icon.getImage());
						frame.setSize(850, 768);
						frame.setTitle("Application de l'Import AWS V11.0-alpha");
		
					}
             		else if (runApplication == "dce") {
             			String[] fileArgs = {files[0].getPath()};
						DceJAppletStandalone frame = new DceJAppletStandalone(fileArgs);
						frame.setIconImage(icon.getImage());
						frame.setSize(850, 768);
						frame.setTitle("Application de DCE AWS V11.0-alpha");
				
					}
             		else if (runApplication == "signature") {

            				String[] fileArgs = {files[0].getPath()};
    						SignatureStandalone frame = new SignatureStandalone(fileArgs);
    						frame.setIconImage(icon.getImage());
    						frame.setSize(850, 768);
    						frame.setTitle("Application de Signature AWS V11.0-alpha");

					}
             		
             		
             	      

             		
             	}catch(Exception e) {
             		e.printStackTrace();
             		
             	} catch (Erreur e) {
        			e.printStackTrace();
        		}
                
             }   // end filesDropped
         }); // end FileDrop.Listener
		
	}
	
	/**
	 * Writes a new temporary parameter file whose name starts with the given method name and ends
	 * in '.aws', and returns its absolute path. The content is a '#' header block followed by
	 * key=value lines for standalone execution, with SignMethod set to the argument, so
	 * createTmpPades("CAdES") yields the line 'SignMethod=CAdES'. File.createTempFile needs a
	 * prefix of at least three characters, which both callers' values satisfy.
	 */
	private String createTmpPades(String pades) throws IOException {

		String content="# ============================================================#\r\n" + 
				"#        ****************************************             #\r\n" + 
				"#        **** PARAMETRES DE SIGNATURE    ****   #\r\n" + 
				"#        ****************************************             #\r\n" + 
				"#                                                             #\r\n" + 
				"# VERSION         :  1.0.0.0                                  #\r\n" + 
				"# JAVA REQUIRE    :  > 1.6                                    #\r\n" + 
				"# LAST BUILD      :  02-11-2018                               #\r\n" + 
				"# CONTACT         :  contact@support.example                  #\r\n" + 
				"#                                                             #\r\n" + 
				"# CE FICHIER EST GENERER AUTOMATIQUEMENT , VEUILLEZ A NE PAS  #\r\n" + 
				"# LE MODIFIER POUR LE BON FONCTIONNEMENT DE L APPLICATION     #\r\n" + 
				"#                                                             # \r\n" + 
				"# ============================================================#\r\n" + 
				"\r\n" + 
				"\r\n" + 
				"\r\n" + 
				"\r\n" + 
				"navigateur=firefox\r\n" + 
				"execution=standalone\r\n" + 
				"Serveur=MPI\r\n" + 
				"SignMethod="+pades+"\r\n" + 
				"urlImgPades=https://images.example/pades.decor/default.jpg\r\n" + 
				"sigOffsetX=10\r\n" + 
				"sigOffsetY=2";

	  // createTempFile gives each call a distinct name, so repeated clicks never overwrite an
	  // earlier file.
	  File temp = File.createTempFile(pades, ".aws");
	  // Append mode writes to a freshly created empty file, so the result matches a plain write.
	  BufferedWriter writer = new BufferedWriter(new FileWriter(temp, true)); 
	   // This leading space makes the file's first line begin with ' #' rather than '#'.
	   writer.append(' ');
	   writer.append(content);
	    
	    writer.close();
	  // The returned path becomes the single argument of the SignatureStandalone frame.
	  return temp.getAbsoluteFile().toString();
	}
}
