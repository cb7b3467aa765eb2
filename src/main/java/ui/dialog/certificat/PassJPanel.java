/*
 * Asks for the password of a certificate file picked earlier, opens the certificate with it and
 * either ends the certificate selection or sends the user back to the certificate browser.
 * Clicking the button and pressing Enter in the field both copy the field into pass and call
 * finish(). finish() stores the password as the shared "Pass_certif" parameter and loads the File
 * kept under "Certificat". It then checks the certificate's validity and fires the final
 * selection, or warns and swaps in a MagasinBrowserJPanel.
 */
package ui.dialog.certificat;

import SecureBlackbox.Base.TElMemoryCertStorage;
import SecureBlackbox.Base.TElX509Certificate;

import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.DialogAWSListener;
import mellemex.outil.Divers;
import mellemex.outil.certificat.KeyStoreEntry;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.LayoutStyle;

import ui.composent.appletaws.AppletAWS;
import ui.composent.dialogaws.ContentDialogJPanel;

public class PassJPanel
	extends ContentDialogJPanel
{
	private JLabel jLabel1;
	private JButton jButton1;
	private JPasswordField jPasswordField;
	/**
	 * Password last read from the field; it is always set just before finish() runs, which also
	 * publishes it under "Pass_certif".
	 */
	private String pass;

	public PassJPanel(DialogAWSListener dialogListener, AppletAWS_Listener appletListener)
	{
		super(dialogListener, appletListener);

		initComponents();

		AppletAWS.println("Pass du certificat sélectionné.", true);
	}

	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents()
	{

		jLabel1 = new JLabel();
		jButton1 = new JButton();
		jPasswordField = new JPasswordField();

		// Equal minimum, maximum and preferred sizes pin the panel at 500x500 inside the dialog.
		setMaximumSize(new Dimension(500, 500));
		setMinimumSize(new Dimension(500, 500));
		setPreferredSize(new Dimension(500, 500));

		jLabel1.setText(AppletAWS.getI18n("passjpanel.label"));

		jButton1.setText(AppletAWS.getI18n("passjpanel.bouton.valide"));
		jButton1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt)
			{
				jButton1ActionPerformed(evt);
			}
		});

		// Only a key char of 10 ('\n', what Enter produces) submits; every other key just types
		// into the field.
		jPasswordField.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt)
			{
				jPasswordFieldKeyPressed(evt);
			}
		});

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 94, Short.MAX_VALUE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jPasswordField, GroupLayout.DEFAULT_SIZE, 283, Short.MAX_VALUE)
				.addGap(2, 2, 2)
				.addComponent(jButton1, GroupLayout.PREFERRED_SIZE, 97, GroupLayout.PREFERRED_SIZE)
				.addContainerGap()));
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addGap(214, 214, 214)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jLabel1)
					.addComponent(jPasswordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(jButton1))
				.addContainerGap(263, Short.MAX_VALUE)));
	}// </editor-fold>

	private void jButton1ActionPerformed(ActionEvent evt)
	{
		pass = new String(jPasswordField.getPassword());
		finish();
	}

	private void jPasswordFieldKeyPressed(KeyEvent evt)
	{
		if (evt.getKeyChar() == 10)
		{
			pass = new String(jPasswordField.getPassword());
			finish();
		}
	}

	private void finish()
	{
		if (pass == null)
			return;

		// The password is published before loading is tried, so the parameter stays set even if
		// the certificate fails to open.
		fireAddParam("Pass_certif", pass);

		// Needs an earlier step to have stored a File under "Certificat"; a null here fails at
		// getAbsolutePath inside the try and is only printed.
		File certif = (File) fireGetParam("Certificat");

		try
		{
			TElMemoryCertStorage storage = new TElMemoryCertStorage();
			TElX509Certificate sbbcert = new TElX509Certificate();

			sbbcert.loadFromFileAuto(certif.getAbsolutePath(), pass);

			// The certificate is the only entry in a fresh memory storage, so index 0 passed to
			// KeyStoreEntry always refers to it.
			storage.add(sbbcert, true);
			KeyStoreEntry ksEntry = new KeyStoreEntry(storage, 0);

			// A certificate whose isValid() is false is still accepted when the "cert_expire"
			// parameter exists and its validity code is 2.
			if ((fireParamExist("cert_expire") && ksEntry.getValidityCode() == 2) || ksEntry.isValid())
				fireFinishSelection(sbbcert);
			else
			{
				// The error text from KeyStoreEntry is substituted into the language string for
				// the warning; after it, the browser panel is rebuilt with the same two listeners.
				JOptionPane.showMessageDialog(AppletAWS.frame, Divers.replaceInConfigOrLangVar("lang", "magasinbrowserjpanel.certificats.invalid",
						ksEntry.getErrorMessage()), "Attention !", JOptionPane.WARNING_MESSAGE);

				JPanel nextJPanel = new MagasinBrowserJPanel(jDialogAWSListener, appletListener);

				try
				{
					fireChangePanel(nextJPanel);
				}
				catch (Throwable e)
				{
					Divers.printStackTrace(e);
				}
			}
		}
		catch (Exception e)
		{
			// Any failure in loading or checking is only printed; this panel stays shown, so the
			// user can type the password again.
			Divers.printStackTrace(e);
		}
	}
}
