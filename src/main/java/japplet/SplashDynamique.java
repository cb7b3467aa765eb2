/*
 * Shows a smaller undecorated splash image with a progress bar under it and a fixed loading label,
 * and hides it after about three seconds. As in the other splash, the constructor of the static
 * frame starts a thread that posts bar updates to the event thread every 30 ms, and main only
 * shows and centres the window.
 */
package japplet;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

public class SplashDynamique extends JFrame {

	private JPanel contentPane;
	/**
	 * Created when the class loads, so the progress thread is already running when main shows the
	 * window.
	 */
	static SplashDynamique frame = new SplashDynamique();
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					frame.setVisible(true);		
					// Centring after setVisible moves the window, already shown, away from the
					// 100,100 position set in the constructor.
					frame.setLocationRelativeTo(null);
					

				} catch (Exception e) {
					e.printStackTrace();
				}



			}
		});
	}

	/**
	 * Create the frame.
	 */
	public SplashDynamique() {
		
		
		setResizable(false);
		setIconImage(Toolkit.getDefaultToolkit().getImage(SplashDynamique.class.getResource("/data/image/aws_splash.png")));
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		setBounds(100, 100, 452, 343);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		JLabel lblNewLabel = new JLabel("New label");
		lblNewLabel.setIcon(new ImageIcon(SplashDynamique.class.getResource("/data/image/aws_splash.png")));
		lblNewLabel.setBounds(0, 0, 574, 302);
		contentPane.add(lblNewLabel);
		
		JProgressBar progressBar = new JProgressBar();
		progressBar.setForeground(new Color(0, 128, 0));
		progressBar.setBounds(0, 329, 452, 14);
		contentPane.add(progressBar);
		
		JLabel lblNewLabel_1 = new JLabel(" CHARGEMENT DES PARAMETRES ...");
		lblNewLabel_1.setFont(new Font("Microsoft JhengHei UI", Font.BOLD | Font.ITALIC, 11));
		lblNewLabel_1.setBounds(0, 301, 452, 31);
		contentPane.add(lblNewLabel_1);
		
		setUndecorated(true);
	
		
		new Thread(new Runnable() {
			public void run() {
				
				// Once i passes 99, the window is hidden and the loop ends.
				for (int i = 0; ; i++) {
					
					// The bar's default maximum is 100, so it is full at i = 50, about 1.5 s in.
					// JProgressBar clamps larger values, so it stays full for the remaining 50
					// steps.
					final int value = i*2;
					EventQueue.invokeLater(new Runnable() {
						public void run() {
							progressBar.setValue(value);
						}
					});

					try {
						Thread.sleep(30);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					if(i>99)
					{
						// Hiding is posted to the event thread like the bar updates, so it runs
						// after those already queued.
						EventQueue.invokeLater(new Runnable() {
							public void run() {
								contentPane.setVisible(false);
								frame.setVisible(false);
								lblNewLabel_1.setVisible(false);
							}
						});
						break;
					}
				}
				
			}
		}).start();
	
	}

	
}
