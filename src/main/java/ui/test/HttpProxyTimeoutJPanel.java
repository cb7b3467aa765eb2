/*
 * Panel that sends a block of diagnostic text as a multipart POST and shows the response or the
 * error in a read-only text area. The text holds the application version, the OS, the Java version
 * and every system property, and the target is the URL from the "urlChargement" parameter. Each
 * send button builds a request thread, and a helper thread passes it to demarrer, which wraps it
 * in an HttpProxyTimeoutSwingWorker that starts it and repaints the panel every second until it
 * ends. The request thread reports through write. The last request built is also stored in exec,
 * which run hands to demarrer.
 */
package ui.test;

import aws.apache.http.HttpResponse;
import aws.apache.http.client.HttpClient;
import aws.apache.http.client.methods.HttpPost;
import aws.apache.http.entity.mime.HttpMultipartMode;
import aws.apache.http.entity.mime.MultipartEntity;
import aws.apache.http.entity.mime.content.StringBody;
import aws.apache.http.impl.client.DefaultHttpClient;

import mellemex.listener.AppletAWS_Listener;
import mellemex.outil.Divers;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

import ui.composent.appletaws.AppletAWS;
import ui.composent.appletaws.ContentAppletAWSJPanel;
import ui.swingworker.HttpProxyTimeoutSwingWorker;

/**
 * Runnable so the panel itself can be given to a Thread; running it starts a worker on whatever
 * request is stored in exec at that moment.
 */
public class HttpProxyTimeoutJPanel
            extends ContentAppletAWSJPanel
      implements Runnable
   {
      /**
       * Set by each send handler to the request it just built; null until the first click.
       */
      private Thread exec;
      /**
       * Replaced on every demarrer call, so it refers only to the most recently created worker.
       */
      private HttpProxyTimeoutSwingWorker swg;
      /**
       * Built once in the constructor and sent as the "infos" part of every request; later changes
       * to system properties do not show in it.
       */
      private String post;

      public void run()
      {
         // Precondition: a send button has already set exec. Before that, null reaches the worker,
         // whose exec.start() then throws NullPointerException, which is caught and logged there.
         demarrer(exec);
      }

      /**
       * Each call creates a new worker because a SwingWorker can run only once; execute schedules
       * doInBackground on a background thread and returns at once.
       */
      private void demarrer(Thread requete)
      {
         // LANCEMENT DE LA STRATEGIE
         this.swg = new HttpProxyTimeoutSwingWorker(this, requete);
         this.swg.execute();
      }

      /**
       * Creer un objet composant de la page.
       *
       * @param listener
       */
      public HttpProxyTimeoutJPanel(AppletAWS_Listener listener)
      {
         super(listener);
         AppletAWS.hideCommande();
         // The diagnostic text built below is never put into the text area; it is only sent as the
         // request body.
         initComponents();
         String tmp = "";
         // RECUPERATION DE LA VERSION
         ResourceBundle versionR = ResourceBundle.getBundle("data/version");
         // Example: nom "X", build.version "1", build.number "2" and build.date "D" give the line
         // "X - 1.2 - D".
         tmp += versionR.getString("nom") + " - "
              + versionR.getString("build.version") + "."
              + versionR.getString("build.number") + " - "
              + versionR.getString("build.date") + "\n";


         tmp += "----------  Infos Systems  ----------\n";
         tmp += "OS : " + System.getProperty("os.name") + " "
                        + System.getProperty("os.version") + " "
                        + System.getProperty("os.arch") + "\n";
         tmp += "Java : version " + System.getProperty("java.version") + "\n";

         tmp += "Variable d'éxécution java : \n";
         // Lists every property name, including names from default properties, and appends each
         // one as a tab-indented "name = value" line.
         Enumeration liste = System.getProperties().propertyNames();
         while (liste.hasMoreElements()) {
            String cle = (String)liste.nextElement();
            tmp += "\t- " + cle + " = " + System.getProperty(cle) + "\n";

         }
         this.post = tmp;
      }

      /**
       * ecrit la chaine de caractere msg dans la fenetre.
       *
       * @param msg
       */
      public void write(String msg)
      {
         // Appends msg without adding a line break, so callers end their messages with \n
         // themselves.
         jTextArea1.append(msg);
      }

      /** This method is called from within the constructor to
       * initialize the form.
       */
      private void initComponents()
      {

         jScrollPane1 = new JScrollPane();
         jTextArea1 = new JTextArea();
         jButtonNoTimeout = new JButton();
         jButtonTimeout = new JButton();
         jButtonClear = new JButton();
         setBackground(new Color(255, 255, 255));
         jTextArea1.setColumns(20);
         // Read-only, so the area only shows what write appends; Clear is the only way to empty
         // it.
         jTextArea1.setEditable(false);
         jTextArea1.setRows(5);
         jScrollPane1.setViewportView(jTextArea1);
         jButtonNoTimeout.setText("Sans Timeout");
         jButtonNoTimeout.addActionListener(new ActionListener()
         {
               public void actionPerformed(ActionEvent evt)
               {
                  jButtonNoTimeoutActionPerformed(evt);
               }
         });
         jButtonTimeout.setText("Avec Timeout");
         jButtonTimeout.addActionListener(new ActionListener()
         {
               public void actionPerformed(ActionEvent evt)
               {
                  jButtonTimeoutActionPerformed(evt);
               }
         });
         jButtonClear.setText("Clear");
         jButtonClear.addActionListener(new ActionListener()
         {
               public void actionPerformed(ActionEvent evt)
               {
                  jButtonClearActionPerformed(evt);
               }
         });
         GroupLayout layout = new GroupLayout(this);
         this.setLayout(layout);
         // Horizontally, the scroll pane spans the full width, starting at 380 pixels and growing.
         // Above it, the two send buttons sit side by side, then a gap that prefers 123 pixels and
         // can grow, then Clear, so Clear stays at the right edge as the panel widens.
         layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING,
                                                                                                      layout.createSequentialGroup().addContainerGap().addGroup(
                                                                                                                                                                layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(
                                                                                                                                                                                                                                            jScrollPane1,
                                                                                                                                                                                                                                            GroupLayout.Alignment.LEADING,
                                                                                                                                                                                                                                            GroupLayout.DEFAULT_SIZE,
                                                                                                                                                                                                                                            380,
                                                                                                                                                                                                                                            Short.MAX_VALUE).addGroup(
                                                                                                                                                                                                                                                                      layout.createSequentialGroup().addComponent(
                                                                                                                                                                                                                                                                                                  jButtonNoTimeout).addPreferredGap(
                                                                                                                                                                                                                                                                                                                                    LayoutStyle.ComponentPlacement.RELATED).addComponent(
                                                                                                                                                                                                                                                                                                                                                                                         jButtonTimeout).addPreferredGap(
                                                                                                                                                                                                                                                                                                                                                                                                                         LayoutStyle.ComponentPlacement.RELATED,
                                                                                                                                                                                                                                                                                                                                                                                                                         123,
                                                                                                                                                                                                                                                                                                                                                                                                                         Short.MAX_VALUE).addComponent(
                                                                                                                                                                                                                                                                                                                                                                                                                                                            jButtonClear))).addContainerGap(
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                   )));
         // Vertically, the three buttons share one baseline row at the top, and the scroll pane
         // below them starts at 249 pixels and takes any extra height.
         layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                                                                                                    layout.createSequentialGroup().addContainerGap().addGroup(
                                                                                                                                                              layout.createParallelGroup(
                                                                                                                                                                                         GroupLayout.Alignment.BASELINE).addComponent(
                       jButtonNoTimeout).addComponent(
                                                      jButtonTimeout).addComponent(
                       jButtonClear)).addPreferredGap(
                                                     LayoutStyle.ComponentPlacement.RELATED).addComponent(
                       jScrollPane1, GroupLayout.DEFAULT_SIZE, 249, Short.MAX_VALUE).addContainerGap(

                       )));
      }

    /**
     * Builds a POST request thread for the current URL and diagnostic text, stores it in exec and
     * starts it through a helper thread and a worker; the click itself does not wait for the
     * request.
     */
    private void jButtonTimeoutActionPerformed(ActionEvent evt) {
        // Final local copies let the anonymous thread below use the panel, the text and the URL;
        // url is read at click time, so a later change of the parameter does not affect this
        // request.
        final HttpProxyTimeoutJPanel frame = this;
        final String infos = this.post;
        // The parameter value must be a String or null; anything else makes the cast throw
        // ClassCastException inside the event handler.
        final String url = (String)this.fireGetParam("urlChargement");
        final Thread t = new Thread() {

            @Override
            public void run() {
                frame.write("\nEnvois avec timeout : (" + url + ")\n");
                // CREE LE CLIENT HTTP
                HttpClient httpclient = new DefaultHttpClient();

                // CONFIGURE LE HTTPCLIENT
                httpclient.getParams().setParameter("http.tcp.nodelay", false);
                // The user agent is the http.agent property followed by " Java/" and the Java
                // version; when http.agent is unset, the concatenation puts the text "null" in
                // front.
                httpclient.getParams().setParameter("http.useragent", System.getProperty("http.agent") + " Java/" + System.getProperty("java.version"));

                // CREE LA POST REQUETE HTTP
                HttpPost postMethod = new HttpPost(url);

                try {
                    MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

                    // The whole diagnostic text goes in a single text part named "infos".
                    mpEntity.addPart("infos", new StringBody(infos));

                    // AJOUTE L'ENTITE MULTIPART A LA REQUETE
                    postMethod.setEntity(mpEntity);

                    // ENVOIS LA REQUETE POST AU SERVEUR
                    HttpResponse httpResponse = httpclient.execute(postMethod);
                    // The status code appears only in the log line below; the text area receives
                    // the body alone.
                    int statusCode = httpResponse.getStatusLine().getStatusCode();
                    InputStream in = httpResponse.getEntity().getContent();
                    StringWriter writer = new StringWriter();
                    // No charset is given, so the body is decoded with the platform's default
                    // charset.
                    InputStreamReader streamReader = new InputStreamReader(in);
                    BufferedReader buffer = new BufferedReader(streamReader);
                    String line = "";
                    // readLine drops line terminators, so the lines are joined with no separator:
                    // a body "a\nb" becomes "ab".
                    while (null != (line = buffer.readLine())) {
                        writer.write(line);
                    }

                    AppletAWS.println("response = " + statusCode + " - " + writer.toString() + "\n");
                    // CALCUL L'ONBET DE LA REPONSE
                    String reponse = writer.toString();
                    
                    // Both branches write the body followed by a line break, so a 200 and any
                    // other status look the same in the text area.
                    if (statusCode == 200) {                        
                        // REPONSE OK
                        frame.write(reponse + "\n");
                    } else {
                        // NOK
                        frame.write(reponse + "\n");
                    }
                } catch (Exception e) {
                    // AFFICHE LE MESSAGE D'ERREUR
                    frame.write("Erreur :\n");
                    // If the exception has no message, string concatenation writes the text
                    // "null".
                    frame.write(e.getLocalizedMessage() + "\n");
                    // Each stack frame gets its own "\t-> " line, in the order getStackTrace
                    // returns them, innermost call first.
                    for (StackTraceElement elemes : e.getStackTrace()) {
                        frame.write("\t-> " + elemes.toString() + "\n");
                    }
                    Divers.printStackTrace(e);
                } finally {
                    // Runs on success and on failure, releasing this client's connections; a new
                    // client is built for each click.
                    httpclient.getConnectionManager().shutdown();
                }
            }
        };
        // Latest request; t1 hands its own request t to the worker.
        this.exec = t;

        // t1 only creates and executes the worker; the worker starts t and repaints until it
        // finishes.
        Thread t1 = new Thread(new Runnable() {
            public void run() {
                frame.demarrer(t);
            }
        });
        // Control returns to the event thread at once; the request itself runs on t, which the
        // worker starts.
        t1.start();

    }

    /**
     * Same steps as jButtonTimeoutActionPerformed, with the same client settings; only the header
     * line written to the text area differs.
     */
    private void jButtonNoTimeoutActionPerformed(ActionEvent evt) {
        final HttpProxyTimeoutJPanel frame = this;
        final String infos = this.post;
        final String url = (String)this.fireGetParam("urlChargement");
        final Thread t = new Thread() {

            @Override
            public void run() {
                frame.write("\nEnvois sans timeout : (" + url + ")\n");
                // CREE LE CLIENT HTTP
                HttpClient httpclient = new DefaultHttpClient();

                // CONFIGURE LE HTTPCLIENT
                httpclient.getParams().setParameter("http.tcp.nodelay", false);
                httpclient.getParams().setParameter("http.useragent", System.getProperty("http.agent") + " Java/" + System.getProperty("java.version"));

                // CREE LA POST REQUETE HTTP
                HttpPost postMethod = new HttpPost(url);

                try {
                    MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

                    mpEntity.addPart("infos", new StringBody(infos));

                    // AJOUTE L'ENTITE MULTIPART A LA REQUETE
                    postMethod.setEntity(mpEntity);

                    // ENVOIS LA REQUETE POST AU SERVEUR
                    HttpResponse httpResponse = httpclient.execute(postMethod);
                    int statusCode = httpResponse.getStatusLine().getStatusCode();
                    InputStream in = httpResponse.getEntity().getContent();
                    StringWriter writer = new StringWriter();
                    InputStreamReader streamReader = new InputStreamReader(in);
                    BufferedReader buffer = new BufferedReader(streamReader);
                    String line = "";
                    while (null != (line = buffer.readLine())) {
                        writer.write(line);
                    }

                    AppletAWS.println("response = " + statusCode + " - " + writer.toString() + "\n");
                    // CALCUL L'ONBET DE LA REPONSE
                    String reponse = writer.toString();
                    if (statusCode == 200) {                        
                        // REPONSE OK
                        frame.write(reponse + "\n");
                    } else {
                        // NOK
                        frame.write(reponse + "\n");
                    }
                } catch (Exception e) {
                    // AFFICHE LE MESSAGE D'ERREUR
                    frame.write("Erreur :\n");
                    frame.write(e.getLocalizedMessage() + "\n");
                    for (StackTraceElement elemes : e.getStackTrace()) {
                        frame.write("\t-> " + elemes.toString() + "\n");
                    }
                    Divers.printStackTrace(e);
                } finally {
                    httpclient.getConnectionManager().shutdown();
                }
            }
        };
        // As in the other handler, the helper thread hands its own request t to the worker.
        this.exec = t;

        Thread t1 = new Thread(new Runnable() {
            public void run() {
                frame.demarrer(t);
            }
        });
        t1.start();

    }

    private void jButtonClearActionPerformed(ActionEvent evt) {
        // Empties the text area only; post is unchanged, and a request still running can write
        // into the area again.
        this.jTextArea1.setText("");
        this.repaint();
    }

   /**
    * Assigned in initComponents, which the constructor calls; the button handlers and write use
    * them afterwards.
    */
   private JButton jButtonClear;
   private JButton jButtonNoTimeout;
   private JButton jButtonTimeout;
   private JScrollPane jScrollPane1;
   /**
    * Target of write and of Clear; every request thread appends its output here.
    */
   private JTextArea jTextArea1;
   
}
