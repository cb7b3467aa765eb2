/*
 * A Swing window that edits the proxy settings kept encrypted in proxy.caws. The constructor
 * builds the fields and then load fills them from the file, if it exists. save checks the input,
 * writes a single colon-separated line to a temporary clear file, encrypts that file into
 * proxy.caws, and asks the main frame to apply the new settings. The five fields are the only
 * state that load and save share. Each method deletes its temporary clear file in a finally block.
 */
package japplet;

import mellemex.Erreur;
import mellemex.outil.CryptoOutils;
import mellemex.outil.Divers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Writer;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import ui.composent.appletaws.AppletAWS;

/**
 * Fenêtre de paramétrage du proxy (bouton "Proxy" de l'en-tête). Les paramètres sont gardés dans
 * le fichier proxy.caws lu par AppletAWS.proxyFromSettings() et ManageFiles : une ligne
 * "hote:port:utilisateur:motdepasse:OK|KO" (OK = proxy actif), chiffrée par
 * CryptoOutils.cryptFichierV9 avec la clé de configuration "cryptage.cle.config".
 */
public class ProxyPanelPopup extends JFrame {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared by load, which fills these fields, and save, which reads them back in the same order
	 * as the stored line.
	 */
	private final JTextField jTextFieldHost = new JTextField(20);
	private final JTextField jTextFieldPort = new JTextField(6);
	private final JTextField jTextFieldUser = new JTextField(20);
	private final JPasswordField jPasswordFieldPass = new JPasswordField(20);
	private final JCheckBox jCheckBoxActif = new JCheckBox("Utiliser ce proxy");

	public ProxyPanelPopup() {
		super("Paramètres du proxy");
		// Closing the window only disposes of it and leaves the application running.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		initComponents();
		load();
		pack();
		// When AppletAWS.frame is null, Swing centres the window on the screen.
		setLocationRelativeTo(AppletAWS.frame);
	}

	/** Dossier du fichier proxy.caws, construit comme le font ses lecteurs. */
	private static File settingsFolder() {
		// The folder depends on the OS name: Windows uses AppData\Roaming\AwsSoft, Mac OS uses
		// Library/Application Support/Oracle/Java/Deployment, and any other OS uses
		// .java/deployment, each under the user's home.
		String home = System.getProperty("user.home");
		if (System.getProperty("os.name").startsWith("Windows"))
			return new File(home + "\\AppData\\Roaming\\AwsSoft");
		if (System.getProperty("os.name").startsWith("Mac OS"))
			return new File(home + "/Library/Application Support/Oracle/Java/Deployment");
		return new File(home + "/.java/deployment");
	}

	private static byte[] key() {
		// The key bytes come from the configuration string in the platform's default charset, and
		// the same key is used to decrypt in load and to encrypt in save.
		return AppletAWS.getConfig("cryptage.cle.config").getBytes();
	}

	private void initComponents() {
		JLabel jLabelHost = new JLabel("Adresse :");
		JLabel jLabelPort = new JLabel("Port :");
		JLabel jLabelUser = new JLabel("Utilisateur :");
		JLabel jLabelPass = new JLabel("Mot de passe :");
		JButton jButtonSave = new JButton("Enregistrer");
		JButton jButtonCancel = new JButton("Annuler");
		jButtonSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				save();
			}
		});
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dispose();
			}
		});

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);
		// Two columns: labels aligned to the right and fields to the left. The port field keeps
		// its preferred six-column width and does not stretch.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
				.addGroup(layout.createSequentialGroup()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
								.addComponent(jLabelHost).addComponent(jLabelPort).addComponent(jLabelUser).addComponent(jLabelPass))
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(jTextFieldHost)
								.addComponent(jTextFieldPort, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(jTextFieldUser).addComponent(jPasswordFieldPass).addComponent(jCheckBoxActif)))
				.addGroup(layout.createSequentialGroup().addComponent(jButtonSave).addComponent(jButtonCancel)));
		// Each label lines up with its field on the baseline, and an unrelated gap separates the
		// buttons from the checkbox.
		layout.setVerticalGroup(layout.createSequentialGroup()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelHost).addComponent(jTextFieldHost))
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelPort).addComponent(jTextFieldPort))
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelUser).addComponent(jTextFieldUser))
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelPass).addComponent(jPasswordFieldPass))
				.addComponent(jCheckBoxActif)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonSave).addComponent(jButtonCancel)));
	}

	/** Remplit les champs avec les paramètres enregistrés, s'il y en a. */
	private void load() {
		File crypted = new File(settingsFolder(), "proxy.caws");
		// With no saved file the fields stay empty and the checkbox stays unchecked.
		if (!crypted.exists())
			return;
		File clear = null;
		try {
			clear = File.createTempFile("proxy", ".tmp");
			new CryptoOutils().decryptFichierV9(crypted, clear, key());
			String line;
			try (BufferedReader br = new BufferedReader(new FileReader(clear))) {
				line = br.readLine();
			}
			if (line != null) {
				// split drops trailing empty strings, so "h:8080:::" gives only two fields; the
				// length checks keep the missing fields empty instead of going out of range.
				String[] fields = line.split(":");
				jTextFieldHost.setText(fields[0]);
				jTextFieldPort.setText(fields.length > 1 ? fields[1] : "");
				jTextFieldUser.setText(fields.length > 2 ? fields[2] : "");
				jPasswordFieldPass.setText(fields.length > 3 ? fields[3] : "");
				// Only "OK" turns the proxy on; a stored "KO" does not contain "OK".
				jCheckBoxActif.setSelected(fields.length > 4 && fields[4].contains("OK"));
			}
		} catch (Exception | Erreur e) {
			// A failed read is only printed, and the window still opens with whatever fields were
			// already set.
			Divers.printStackTrace(e);
		} finally {
			if (clear != null)
				clear.delete();
		}
	}

	/** Chiffre et enregistre les paramètres saisis, puis les applique à l'application. */
	private void save() {
		String host = jTextFieldHost.getText().trim();
		String port = jTextFieldPort.getText().trim();
		// Checked only when the proxy is active: "8080" passes, but an empty port, "80a" or a port
		// of six digits shows a warning and saves nothing.
		if (jCheckBoxActif.isSelected() && (host.isEmpty() || !port.matches("\\d{1,5}"))) {
			JOptionPane.showMessageDialog(this, "Veuillez indiquer l'adresse et le port (numérique) du proxy.", "Erreur",
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		File clear = null;
		try {
			File folder = settingsFolder();
			// Creates the folder on the first save.
			folder.mkdirs();
			File crypted = new File(folder, "proxy.caws");
			clear = File.createTempFile("proxy", ".tmp");
			try (Writer w = new FileWriter(clear)) {
				// "KO" et non "NOK" : les lecteurs testent contains("OK")
				w.write(host + ":" + port + ":" + jTextFieldUser.getText().trim() + ":"
						+ new String(jPasswordFieldPass.getPassword()) + ":" + (jCheckBoxActif.isSelected() ? "OK" : "KO") + "\n");
			}
			crypted.delete();
			new CryptoOutils().cryptFichierV9(clear, crypted, key());
			// The frame reloads proxy.caws and applies it; there is nothing to update when no
			// frame exists.
			if (AppletAWS.frame != null)
				AppletAWS.frame.proxyFromSettings();
			JOptionPane.showMessageDialog(this, "Les paramètres du proxy ont été enregistrés.", "Proxy",
					JOptionPane.INFORMATION_MESSAGE);
			// The window closes only after a successful save; after an error it stays open so the
			// input can be corrected.
			dispose();
		} catch (Exception | Erreur e) {
			Divers.printStackTrace(e);
			JOptionPane.showMessageDialog(this, "Impossible d'enregistrer les paramètres du proxy : " + e.getMessage(),
					"Erreur", JOptionPane.ERROR_MESSAGE);
		} finally {
			// The clear file holds the password in plain text, so it is removed on every path,
			// including failure.
			if (clear != null)
				clear.delete();
		}
	}
}
