/*
 * Shows a small wait window with an animated loader image and a caption while parameters
 * initialize, and closes it about one second later. doInBackground sets the system look and feel,
 * builds and shows the frame, registers a toolkit-wide listener for key and mouse events, and
 * starts a Swing timer. When the timer fires, it disposes the frame, stops itself and removes the
 * listener. The frame, label and timer are static fields, shared by all instances.
 */
package ui.composent.swingworker;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.tree.DefaultTreeCellRenderer;

public class SwingWorkerLoaderThreadInit extends SwingWorker<Integer, Integer> {
	/**
	 * The timer must be a field because its own action listener refers to it in order to stop it.
	 */
	static Timer timer;
	static JLabel label;
	static JFrame frame;
	
    protected Integer doInBackground() throws Exception {
	    // Loaders
		try {
			// If the system look and feel cannot be set, the exception is swallowed and the
			// current look and feel stays.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (ClassNotFoundException | InstantiationException
				| IllegalAccessException | UnsupportedLookAndFeelException e1) {
		}
		
		// The renderer is created here just to reach a Toolkit for loading the loader image.
		DefaultTreeCellRenderer custom = new DefaultTreeCellRenderer();
		
		ImageIcon icon = new ImageIcon(custom.getToolkit().createImage(getClass().getResource("/data/image/loader.gif")));
		JPanel panel = new JPanel();
		
		label = new JLabel(icon, JLabel.CENTER);
		JLabel label1 = new JLabel("INITIALISATION DES PARAMETRES", JLabel.CENTER);		
		frame = new JFrame("VEUILLEZ PATIENTEZ...");
		frame.setLayout(new BorderLayout());
		// With EXIT_ON_CLOSE, closing the wait window by hand ends the whole JVM, not only this
		// window.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		panel.add(label);
		panel.add(label1);
	    
	    frame.setSize(640, 140);
		frame.setLocationRelativeTo(null);     
		frame.setVisible(true);
	
		frame.add(panel);
		
		// Listener on key and mouse events; currently takes no action for the loader frame
		final AWTEventListener listener = new AWTEventListener() {
				@Override
			    public void eventDispatched(AWTEvent event) {
			        Object source = event.getSource();
			        if (source instanceof Component) {
			            Component comp = (Component)source; 
			            Window win = null;
				    
			            if (comp instanceof Window) {
			            	win = (Window)comp;
			            } 
			            else {
			            	win = SwingUtilities.windowForComponent(comp);
			            }
			            if (win == frame) {
			            }
			        }
			    }
			};
		// The listener is registered on the default toolkit, so it receives these events from
		// every window. Matching against the loader frame happens inside eventDispatched.
		java.awt.Toolkit.getDefaultToolkit().addAWTEventListener(listener, AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK
				| AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);	
		
		// The timer fires on the event dispatch thread after 1000 ms. Because its action stops it,
		// it runs only once and removes the listener registered above.
		timer = new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				frame.dispose();
				timer.stop();
				Toolkit.getDefaultToolkit().removeAWTEventListener(listener);
			}
		});

		timer.start();
        
		// This returns right after starting the timer, so done can run while the wait window is
		// still on screen.
		return null;
    }

    protected void done() {
        System.out.println("done");
    }
}
