/*
 * Swing and HTTP scratch code. main prints the URI of a POST request built from a string. The
 * constructor separately builds a frame that uses BorderLayout.
 */
package aws.test.nadir;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;

import org.apache.http.client.methods.HttpPost;

public class swing {

	private JFrame frame;

	public static void main(String[] args) {
		
		HttpPost test = new HttpPost("https://www.portail-achats.example");
		
		System.err.println(test.getURI());
	}

	/**
	 * Create the application.
	 */
	public swing() {
		initialize();
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		frame = new JFrame();
		// The window sits at (100, 100) and measures 728 by 475 pixels. Closing it ends the JVM.
		frame.setBounds(100, 100, 728, 475);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// With zero gaps, each of the five buttons added below fills its region edge to edge.
		frame.getContentPane().setLayout(new BorderLayout(0, 0));
		
		JButton btnNord = new JButton("Nord");
		frame.getContentPane().add(btnNord, BorderLayout.NORTH);
		
		JButton btnCenter = new JButton("Center");
		frame.getContentPane().add(btnCenter, BorderLayout.WEST);
		
		JButton btnCenter_1 = new JButton("center");
		btnCenter_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			}
		});
		frame.getContentPane().add(btnCenter_1, BorderLayout.CENTER);
		
		JButton btnCenter_2 = new JButton("center");
		frame.getContentPane().add(btnCenter_2, BorderLayout.EAST);
		
		JButton btnSud = new JButton("sud");
		frame.getContentPane().add(btnSud, BorderLayout.SOUTH);
	}

}
