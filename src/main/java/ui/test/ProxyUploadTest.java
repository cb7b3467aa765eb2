/*
 * Uploads one fixed local file as a multipart POST through an HTTP proxy that needs a login,
 * printing transfer progress and, on status 200, the file size in gigabytes. The client gets proxy
 * credentials and a default proxy route first. The multipart entity is then wrapped in
 * ProgressHttpEntityWrapper, whose callback prints each progress value while the body is sent.
 */
package ui.test;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class ProxyUploadTest {

	public static void main(String[] args) throws ClientProtocolException, IOException {
		String PROXY_HOST = "192.168.20.215";
		int PROXY_PORT = 3128;
		
		DefaultHttpClient httpclient = new DefaultHttpClient();
		// The AuthScope ties these credentials to the proxy's host and port, so the client offers
		// them only when that endpoint asks for authentication.
		httpclient.getCredentialsProvider().setCredentials(
				new AuthScope(PROXY_HOST, PROXY_PORT),
		        new UsernamePasswordCredentials("<proxy-user>", "<proxy-password>"));
		HttpHost proxy = new HttpHost(PROXY_HOST, PROXY_PORT);
		// DEFAULT_PROXY sends every request from this client through the proxy, including the POST
		// below.
		httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		File file = new File("C:\\Users\\sample.user\\Desktop\\proxy.zip");
		ContentBody contentFile = new FileBody(file);

		MultipartEntityBuilder builder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
				.addTextBody("params", "{....}").addPart("userfile", contentFile);
		HttpEntity multiPartEntity = builder.build();

		String url = "http://10.38.38.120/upload.php";
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(multiPartEntity);

		ProgressHttpEntityWrapper.ProgressCallback progressCallback = new ProgressHttpEntityWrapper.ProgressCallback() {
			@Override
			public void progress(float progress) {
				System.out.println("Tranfert Progress  >>> " + progress + " %");
			}
		};
		// This replaces the entity set just above. Only the wrapper, which delegates to the same
		// multipart entity, is sent.
		httpPost.setEntity(new ProgressHttpEntityWrapper(multiPartEntity, progressCallback));

		// execute the request
		HttpResponse response = httpclient.execute(httpPost);
		response.getEntity();
		// Only status 200 prints the result output.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			System.nanoTime();
			System.out.println("------------------------ RESULT ---------------------");
			System.out.println("                Upload términé.");
			System.out.println("------------------------ ******* ---------------------");
			// Bytes are divided by 1024 three times in double arithmetic, so 1,073,741,824 bytes
			// prints 1.0 and smaller files print a fraction rather than 0.
			System.out.println("File Size:(G.B)" + file.length() / 1024.0 / 1024.0 / 1024.0);
		}

		// Releases the connections held by the client.
		httpclient.close();


	}
}
