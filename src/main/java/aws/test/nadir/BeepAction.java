/*
 * Action listener that prints each event's action command to standard error.
 */
package aws.test.nadir;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class BeepAction implements ActionListener {
	
	public void actionPerformed(ActionEvent e) {
		
		System.err.println(e.getActionCommand());
		
	}
}
