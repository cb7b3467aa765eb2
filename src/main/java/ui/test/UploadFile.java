/*
 * Uploads one fixed file as a multipart POST, prints progress to the console and, on success,
 * prints elapsed time and size. main runs the upload once and prints any exception it throws.
 */
package ui.test;

import java.io.File;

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

public class UploadFile {

	/**
	 * Posts a fixed file as multipart fields "params" and "userfile" and prints progress to the
	 * console. Duration and size are printed only on status 200. I/O and HTTP errors propagate to
	 * the caller.
	 */
	public static void upload() throws Exception {
		// The timer starts before the client is built, so the printed duration covers setup as
		// well as the transfer.
		long startTime = System.nanoTime();
		CloseableHttpClient httpclient = HttpClientBuilder.create().build();
		// The finally block closes the client even when the file is missing or the request throws.
		try {

		File file = new File("C:\\Users\\sample.user\\Desktop\\CS1.6-master.zip");
		ContentBody contentFile = new FileBody(file);

		MultipartEntityBuilder builder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
				.addTextBody("params", "{....}").addPart("userfile", contentFile);
		HttpEntity multiPartEntity = builder.build();

		String url = "http://192.168.1.102/upload.php";
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(multiPartEntity);

		// set your progress callback
		ProgressHttpEntityWrapper.ProgressCallback progressCallback = new ProgressHttpEntityWrapper.ProgressCallback() {
			@Override
			public void progress(float progress) {
				System.out.println("Progress  : " + progress + " %");
			}
		};
		// This replaces the entity set above. The progress wrapper delegates to the same multipart
		// body.
		httpPost.setEntity(new ProgressHttpEntityWrapper(multiPartEntity, progressCallback));

		// execute the request
		HttpResponse response = httpclient.execute(httpPost);
		response.getEntity();

		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			long endTime = System.nanoTime();
			long duration = (endTime - startTime);
			System.out.println("------------------------ RESULT ---------------------");
			System.out.println("               Upload términé.");
			System.out.println("------------------------ ******* ---------------------");
			// Integer division truncates: 1,999,999,999 ns prints 1.
			System.out.println("Duration: (Sec. ) " + duration / 1000000000);
			// Double division keeps fractions: a 536,870,912-byte file prints 0.5.
			System.out.println("File Size:(G.B)" + file.length() / 1024.0 / 1024.0 / 1024.0);
		}

		} finally {
			httpclient.close();
		}
	}

	public static void main(String[] args) {
		try {
			// Any exception is printed here instead of propagating, so main returns normally after
			// a failed upload.
			upload();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
