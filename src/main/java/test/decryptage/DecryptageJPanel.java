/*
 * Panel offering two stacked buttons: the first opens a file chooser, starting in the file
 * system's home directory, and keeps the approved file in _fileToDecrypt; the second opens a
 * SelectCertifJDialog owned by the applet's frame, handing it this panel, which implements
 * SelectCertifListener, along with the inherited appletListener. initComponents, run once from the
 * constructor, creates the buttons, wires their handlers and lays them out.
 */
package test.decryptage;

import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.SelectCertifListener;
import mellemex.outil.certificat.Certificats;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileSystemView;

import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.ContentAppletAWSJPanel;
import ui.dialog.SelectCertifJDialog;

public class DecryptageJPanel extends ContentAppletAWSJPanel implements SelectCertifListener {
	
	/**
	 * Stays null until a file is approved; cancelling the chooser keeps the previous choice.
	 */
	private File _fileToDecrypt= null;
	private JButton jButtonDecrypter;
	private JButton jButtonParcourir;
	
	/** Constructeur */
	public DecryptageJPanel(AppletAWS_Listener appletListener) {
		super(appletListener);
		initComponents();
	}
	
	@Override
	public void certificatSelected(Certificats certificat) {
	}
	
	/** Initialisation des composants (Layout...) */
	private void initComponents() {

		jButtonParcourir= new JButton();
		jButtonDecrypter= new JButton();

		jButtonParcourir.setLabel("Parcourir...");
		jButtonParcourir.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonParcourirActionPerformed(evt);
			}
		});
		
		jButtonDecrypter.setLabel("Décrypter");
		jButtonDecrypter.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonDecrypterActionPerformed(evt);
			}
		});
		
		GroupLayout layout= new GroupLayout(this);
		setLayout(layout);
		// Both buttons sit in a non-resizable parallel group and may grow, so each takes the width
		// of the wider one; the growable trailing gap (preferred 303) keeps them on the left.
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
								.addComponent(jButtonParcourir, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(jButtonDecrypter, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addContainerGap(303, Short.MAX_VALUE))
				);
		
		// Fixed gaps of 28 and 64 pixels place the buttons; the growable 162-pixel gap at the
		// bottom absorbs any extra height.
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addGap(28, 28, 28)
						.addComponent(jButtonParcourir)
						.addGap(64, 64, 64)
						.addComponent(jButtonDecrypter)
						.addContainerGap(162, Short.MAX_VALUE))
				);
	}

	private void jButtonParcourirActionPerformed(ActionEvent evt) {
		JFileChooser chooser= new JFileChooser(FileSystemView.getFileSystemView().getHomeDirectory());
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// Modal: the handler waits here until the user approves or cancels.
		int returnVal= chooser.showOpenDialog(AppletAWS.frame);
		if(returnVal==JFileChooser.APPROVE_OPTION) {
			_fileToDecrypt= chooser.getSelectedFile();
		}
	}

	private void jButtonDecrypterActionPerformed(ActionEvent evt) {
		// getFrameForComponent yields the frame itself when it is a Frame, otherwise its nearest
		// Frame ancestor, so the dialog gets a Frame owner.
		new SelectCertifJDialog(JOptionPane.getFrameForComponent(AppletAWS.frame), this, appletListener);
	}
}
