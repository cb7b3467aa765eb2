/*
 * Shows an undecorated splash image with a progress bar and a status line that fill over about 2.5
 * seconds and then hide the window. The constructor starts a background thread that advances the
 * bar every 25 ms and posts each update to the event thread. main only centres and shows the
 * shared frame.
 */
package japplet;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.SystemColor;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

public class Splash extends JFrame {

	private static final long serialVersionUID = 682125612622056300L;
	
	/**
	 * Built when the class loads, so the animation thread starts before main makes the window
	 * visible.
	 */
	static Splash frame = new Splash();
	private JPanel contentPane;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					
					frame.setLocationRelativeTo(null);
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
	public Splash() {
		
		setResizable(false);
		setBounds(100, 100, 680, 496);
		contentPane = new JPanel();
		contentPane.setBackground(SystemColor.menu);
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		JProgressBar progressBar = new JProgressBar();
		progressBar.setValue(20);
		progressBar.setForeground(new Color(0, 128, 0));
		progressBar.setBounds(77, 390, 533, 7);
		contentPane.add(progressBar);
		
		JLabel lblNewLabel_1 = new JLabel("");
		lblNewLabel_1.setFont(new Font("Century Gothic", Font.PLAIN, 12));
		lblNewLabel_1.setForeground(Color.ORANGE);
		lblNewLabel_1.setBounds(76, 408, 534, 20);
		contentPane.add(lblNewLabel_1);

		JLabel lblNewLabel = new JLabel("New label");
		lblNewLabel.setBackground(SystemColor.textInactiveText);
		lblNewLabel.setIcon(new ImageIcon(Splash.class.getResource("/data/image/aws2018TRUE.PNG")));
		// The image covers the whole window. With a null layout, components added earlier are
		// painted above later ones, so the bar and status text sit on top of it.
		lblNewLabel.setBounds(0, 0, 680, 496);
		contentPane.add(lblNewLabel);
		
		// Called in the constructor before the frame is ever shown, which is required for removing
		// the decorations.
		setUndecorated(true);
	
		// The three loops add 30, 39 and 35 entries, 104 in all. Indices 0–29 give the
		// SecureBlackBox text, 30–68 the parameters text and 69–103 the proxy text, so step 50
		// shows the parameters message and step 100 the proxy one.
		ArrayList<String> taskRunner = new ArrayList<String>();
		for(int i=0;i<30;i++)
		{
			taskRunner.add("Initialisation SecureBlackBox ...");
		}
		
		for(int i=31;i<70;i++)
		{
			taskRunner.add("Chargement des paramètres de l'application ...");
		}
		
		for(int i=70;i<105;i++)
		{
			taskRunner.add("Vérification du proxy dans le système ...");
		}
		
		new Thread(new Runnable() {
			public void run() {
				
				for (int i = 0; i < 101; i++) {
					// The bar's default maximum is 100, so it is full at i = 100 (about
					// 2.5 s at 25 ms per step).
					final int step = i;
					EventQueue.invokeLater(new Runnable() {
						public void run() {
							progressBar.setValue(step);
							lblNewLabel_1.setText("" + taskRunner.get(step));
						}
					});

					try {
						Thread.sleep(25);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					// True only on the last pass, i = 100, which comes 25 ms after the final
					// update is posted.
					if(i>99)
					{
						contentPane.setVisible(false);
						lblNewLabel.setVisible(false);
						frame.setVisible(false);
					}
				}
				
			}
		}).start();
	
	}

	
}
