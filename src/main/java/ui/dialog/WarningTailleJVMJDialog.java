/*
 * Warns that a file is larger than the memory available to the Java runtime, showing the current
 * maximum heap formatted by Divers.long2HumanSize. The constructor builds, sizes, centres and
 * shows the dialog, so creating it is enough. When modal, the constructor returns only once the
 * dialog is closed.
 */
package ui.dialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;

import mellemex.outil.Divers;

/**
 * Avertissement affiché quand un fichier à joindre ne tient pas dans la mémoire allouée à Java.
 * Le dialogue s'affiche dès sa construction.
 */
public class WarningTailleJVMJDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	public WarningTailleJVMJDialog(Frame parent, boolean modal) {
		super(parent, "Fichier trop volumineux", modal);
		// Runtime.maxMemory is read when the dialog is built, so the figure is the heap limit of
		// the running JVM.
		JLabel jLabelMessage = new JLabel("<html>La taille du fichier dépasse la mémoire disponible pour Java ("
				+ Divers.long2HumanSize(Runtime.getRuntime().maxMemory()) + " au maximum).<br/><br/>"
				+ "Réduisez la taille du fichier ou relancez l'application avec davantage de mémoire<br/>"
				+ "(option Java -Xmx, par exemple -Xmx1024m), ou contactez votre service informatique.</html>");
		JButton jButtonOk = new JButton("OK");
		jButtonOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dispose();
			}
		});

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setAutoCreateContainerGaps(true);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
				.addComponent(jLabelMessage).addComponent(jButtonOk));
		layout.setVerticalGroup(layout.createSequentialGroup().addComponent(jLabelMessage)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(jButtonOk));
		// Both the OK button and the window's close button dispose of the dialog.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setResizable(false);
		// pack must come before setLocationRelativeTo, so that centring uses the final size.
		pack();
		setLocationRelativeTo(parent);
		setVisible(true);
	}
}
