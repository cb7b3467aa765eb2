/*
 * A small Swing window whose button starts a background upload of a fixed file as a multipart
 * POST. A SwingWorker runs the HTTP request off the event thread and sends integer progress values
 * through publish and process to the progress bar. On status 200 it posts a status, a duration and
 * a size text to three static labels via EventQueue. Its done method then sets the bar to 100 and
 * writes any failure into the first label. The labels are static so that the static nested worker
 * can reach them without a reference to the frame.
 */
package ui.test;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingWorker;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

public class SWING {

	private JFrame frmAwsUploadPli;
	/**
	 * initialize reassigns this field before the layout adds it. The button listener and the
	 * worker both read the field when they run, so after initialize they use the label that is on
	 * screen.
	 */
	static JLabel label = new JLabel("");
	static JLabel lblNewLabel = new JLabel("");
	static JLabel lblNewLabel_1 = new JLabel("");

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// The window is created and shown on the event dispatch thread, where Swing components are
		// meant to be built.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					SWING window = new SWING();
					window.frmAwsUploadPli.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the application.
	 */
	public SWING() {
		initialize();
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		frmAwsUploadPli = new JFrame();
		frmAwsUploadPli.setTitle("AWS Upload PLI");
		frmAwsUploadPli.setBounds(100, 100, 883, 208);
		frmAwsUploadPli.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		JButton btnUploadPlizip = new JButton("Upload Pli.zip");
		// Declared final so the anonymous listener below can capture it and pass it to each new
		// worker.
		final JProgressBar progressBar = new JProgressBar();
		progressBar.setFont(new Font("Arial", Font.PLAIN, 25));
		progressBar.setForeground(new Color(100, 149, 237));
		progressBar.setStringPainted(true);
		btnUploadPlizip.setFont(new Font("Arial", Font.PLAIN, 20));
		btnUploadPlizip.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {



				label.setText("Transfert en cours ...");
				// A new worker is made on every click because a SwingWorker instance executes only
				// once. Each click therefore starts its own upload that drives the same bar.
				ProgressWorker worker = new ProgressWorker(progressBar);
				worker.execute();

			}
		});

		// This replaces the JLabel created by the static initializer. From here on the label in
		// the layout and the one the worker updates are this instance.
		label = new JLabel("");
		GroupLayout groupLayout = new GroupLayout(frmAwsUploadPli.getContentPane());
		groupLayout.setHorizontalGroup(
				groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
						.addContainerGap()
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
								.addGroup(groupLayout.createSequentialGroup()
										.addComponent(label, GroupLayout.PREFERRED_SIZE, 257, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(ComponentPlacement.RELATED)
										.addComponent(lblNewLabel, GroupLayout.DEFAULT_SIZE, 277, Short.MAX_VALUE)
										.addGap(18)
										.addComponent(lblNewLabel_1, GroupLayout.PREFERRED_SIZE, 289, GroupLayout.PREFERRED_SIZE))
										.addGroup(groupLayout.createSequentialGroup()
												.addComponent(btnUploadPlizip, GroupLayout.PREFERRED_SIZE, 173, GroupLayout.PREFERRED_SIZE)
												.addPreferredGap(ComponentPlacement.UNRELATED)
												.addComponent(progressBar, GroupLayout.DEFAULT_SIZE, 664, Short.MAX_VALUE)))
												.addContainerGap())
				);
		groupLayout.setVerticalGroup(
				groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
						.addContainerGap()
						.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING, false)
								.addComponent(progressBar, Alignment.LEADING, 0, 0, Short.MAX_VALUE)
								.addComponent(btnUploadPlizip, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE))
								.addGap(18)
								.addGroup(groupLayout.createParallelGroup(Alignment.LEADING, false)
										.addComponent(lblNewLabel_1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(lblNewLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(label, GroupLayout.DEFAULT_SIZE, 57, Short.MAX_VALUE))
										.addContainerGap(69, Short.MAX_VALUE))
				);
		// The layout groups take effect only once they are installed on the content pane.
		frmAwsUploadPli.getContentPane().setLayout(groupLayout);


	}



	/**
	 * Void means no final result is used. Integer is the type of the progress values sent from the
	 * upload thread to process.
	 */
	private static class ProgressWorker extends SwingWorker<Void, Integer>{

		private final JProgressBar progress;

		public ProgressWorker(JProgressBar progress) {
			this.progress = progress;
		}

		protected Void doInBackground() throws Exception {
			// The timer starts before the client is built, so the reported duration includes
			// client setup, connection and the whole transfer.
			long startTime = System.nanoTime();
			CloseableHttpClient httpclient = HttpClientBuilder.create().build();
			// The finally block closes the client whether the request succeeds, returns a non-200
			// status or throws.
			try {

			File file = new File("C:\\Users\\sample.user\\Desktop\\workspace.zip");
			ContentBody contentFile = new FileBody(file);

			MultipartEntityBuilder builder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
					.addTextBody("params", "{....}").addPart("userfile", contentFile);
			HttpEntity multiPartEntity = builder.build();

			String url = "http://192.168.56.1/upload.php";
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(multiPartEntity);

			ProgressHttpEntityWrapper.ProgressCallback progressCallback = new ProgressHttpEntityWrapper.ProgressCallback() {
				@Override
				public void progress(float progress) {
					System.out.println("Progress  : " + progress + " %");
					// The cast truncates, so 42.9 is published as 42. publish may merge several
					// values before process runs on the event thread.
					ProgressWorker.this.publish((int) progress);
				}
			};
			// This replaces the plain entity set above, so the request body is written through the
			// progress wrapper.
			httpPost.setEntity(new ProgressHttpEntityWrapper(multiPartEntity, progressCallback));

			HttpResponse response = httpclient.execute(httpPost);
			response.getEntity();

			// Status 200 counts as finished, whatever the protocol version or reason phrase.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				long endTime = System.nanoTime();
				long duration = (endTime - startTime);
				System.out.println("------------------------ RESULT ---------------------");
				System.out.println("               Upload términé.");
				System.out.println("------------------------ ******* ---------------------");
				// Integer division of nanoseconds truncates to whole seconds: 2,500,000,000 ns
				// gives 2.
				final String durationText = "Duration: (Sec. ) " + duration / 1000000000;
				final String sizeText = "File Size:(G.B)" + ((file.length() / 1024.0 / 1024.0) / 1024.0);
				// This code runs on the worker thread, so the label updates are posted to the
				// event thread rather than made here.
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						label.setText("Upload términé.");
						lblNewLabel.setText(durationText);
						lblNewLabel_1.setText(sizeText);
					}
				});
				System.out.println("Duration: (Sec. ) " + duration / 1000000000);
				System.out.println("File Size:(G.B)" + file.length() / 1024.0 / 1024.0 / 1024.0);
			}

			} finally {
				httpclient.close();
			}
			return null;
		}

		@Override
		protected void process(List<Integer> chunks) {
			// process receives every value queued since its last run. Only the newest is applied,
			// because earlier ones would be overwritten at once.
			progress.setValue(chunks.get(chunks.size() - 1));
			super.process(chunks);
		}

		@Override
		protected void done() {
			// done runs once doInBackground ends, whether it returned or threw. The bar therefore
			// reads 100 in both cases, and also after a non-200 response; a failure is shown in
			// the label.
			progress.setValue(100);
			// get rethrows any exception from doInBackground wrapped in an ExecutionException,
			// which lets done tell success from failure.
			try {
				get();
			} catch (Exception e) {
				e.printStackTrace();
				label.setText("Echec du transfert : " + e.getMessage());
			}
		}
	}
	
}
