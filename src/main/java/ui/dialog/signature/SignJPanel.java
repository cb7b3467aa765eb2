/*
 * Signs every document listed under "doc_to_sign" with the certificate stored as
 * "certif_signature", building one signing thread per document and queuing it in the inherited
 * toExec list. The format comes first from an explicit "SignMethod" parameter, then from the
 * Helios parapheur type, which forces XAdES. Otherwise it is inferred from the file: PAdES only
 * for a PDF that opens and has no non-PAdES signature and is neither encrypted nor decrypted, else
 * CAdES. Once the queue is built, the panel runs itself on a new thread and the constructor waits
 * for that thread to end.
 */
package ui.dialog.signature;

import SecureBlackbox.PDF.TElPDFDocument;

import mellemex.Documents;
import mellemex.Signature;
import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.DialogAWSListener;
import mellemex.outil.Divers;
import mellemex.outil.certificat.Certificats;
import mellemex.outil.file.ManageFiles;
import mellemex.outil.signature.pades.PADES;
import mellemex.outil.signature.pades.SignFile_SignThread;
import mellemex.thread.SignThread;

import japplet.ChargementParapheurJApplet;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.text.html.parser.ParserDelegator;

import ui.composent.appletaws.AppletAWS;
import ui.composent.dialogaws.Pkcs7DialogJPanel;

public class SignJPanel
	extends Pkcs7DialogJPanel
{
	private static final long serialVersionUID = 140826567684469155L;
	/**
	 * Documents read from the shared "doc_to_sign" parameter; the list order sets the order of the
	 * signing threads.
	 */
	private ArrayList<Documents> _docsToSign;

	public SignJPanel(DialogAWSListener jDialogAWSListener, AppletAWS_Listener listener, boolean xmlSign)
	{
		super(jDialogAWSListener, listener);

		try
		{
			new ParserDelegator();

			Certificats certif = (Certificats) fireGetParam("certif_signature");

			_docsToSign = (ArrayList<Documents>) fireGetParam("doc_to_sign");

			for (Documents doc : _docsToSign)
			{
				SignThread t = null;

				// The comparison ignores case and only PAdES and XAdES are matched, so "pades"
				// gives PAdES while any other value, misspellings included, gives CAdES.
				if (fireParamExist("SignMethod"))
				{
					// On essaie de voir si on signe en PAdES, CAdES ou XADES
					String signMethod = (String) fireGetParam("SignMethod");

					AppletAWS.println("Type de signature demandé = " + signMethod);

					if (signMethod.equalsIgnoreCase("PAdES"))
					{
						AppletAWS.println("Signature PAdES.");
						t = new SignFile_SignThread(this, appletListener, this, doc, certif, true);
					}
					else if (signMethod.equalsIgnoreCase("XAdES"))
					{
						AppletAWS.println("Signature XAdES.");
						t = new mellemex.outil.signature.xades.SignFile_SignThread(this, appletListener, this, doc, certif, true);
					}
					else
					{
						AppletAWS.println("Signature CAdES.");
						t = new mellemex.outil.signature.cades.SignFile_SignThread(this, appletListener, this, doc, certif, true);
					}
				}
				else if ((fireParamExist("parapheurType"))
						&& (((String) fireGetParam("parapheurType")).equals(ChargementParapheurJApplet.PARAPHEUR_TYPE_HELIOS)))
				{
					// Dans le cas du parapheur Helios, on signe le doc en XAdES
					t = new mellemex.outil.signature.xades.SignFile_SignThread(this, appletListener, this, doc, certif, true);
				}
				else
				{
					// PAdES seulement si :
					// 1. le fichier est un PDF (il ne doit pas etre encrypte).
					// 2. le fichier n'a jamais ete signe OU n'a que des signatures PAdES

					// On essaie de voir si on signe en PAdES ou CAdES
					boolean result = Boolean.TRUE;
					// The extension is upper-cased before the ".PDF" test, so "report.pdf" and
					// "REPORT.PDF" both go down the PDF path.
					String extension = ManageFiles.getExtention(doc.getFichier().getAbsolutePath()).toUpperCase();

					if (extension.contains(".PDF"))
					{
						TElPDFDocument pdfStream = PADES.openPDF(doc.getFichier());

						// The inner if/else is complete, so the else with the "encrypté" message
						// pairs with getOpened(): a PDF that cannot be opened goes to CAdES.
						if (pdfStream.getOpened())
							// Si le fichier a une signature qui n'est pas une signature PAdES, on signe en CAdES.
							if (doc.getSignatureList() != null)
							{
								Iterator<Signature> iterator = doc.getSignatureList().iterator();

								// One non-PAdES signature is enough to force CAdES; for [PAdES,
								// CAdES] the loop ends with FALSE, while an empty non-null list
								// keeps TRUE.
								while (iterator.hasNext())
								{
									Signature signature = iterator.next();

									if (!signature.getTypeAsString().contains("PAdES"))
										result = Boolean.FALSE;
								}
							}
							else
							{
								// Si le fichier n'a jamais ete signe ==> On signe en PAdES.
								AppletAWS.println("Signature PAdES.");
								result = Boolean.TRUE;
							}
						else
						{
							AppletAWS.println("Fichier PDF encrypté OU impossible à signer en PAdES ==> signature CAdES.");
							result = Boolean.FALSE;
						}
					}
					else
					{
						AppletAWS.println("Signature CAdES");
						result = Boolean.FALSE;
					}

					// result only ever holds the Boolean.TRUE or Boolean.FALSE constants, so the
					// reference comparison picks the right branch.
					if (result == Boolean.TRUE)
					{
						// Even after PAdES was chosen, a PDF reported as encrypted or decrypted is
						// signed in CAdES; the file is reopened for each of these two checks.
						if (PADES.openPDF(doc.getFichier()).getEncrypted() || PADES.openPDF(doc.getFichier()).getDecrypted())
						{
							t = new mellemex.outil.signature.cades.SignFile_SignThread(this, appletListener, this, doc, certif, true);
							AppletAWS.println("*** ReSignature CAdES." + doc.getFichier());
						}
						else
						{
							t = new SignFile_SignThread(this, appletListener, this, doc, certif, true);
							AppletAWS.println("*** ReSignature PAdES." + doc.getFichier());
						}
					}
					else
					{
						t = new mellemex.outil.signature.cades.SignFile_SignThread(this, appletListener, this, doc, certif, true);
						AppletAWS.println("*** ReSignature CAdES." + doc.getFichier());
					}
				}

				toExec.add(t);
			}

			// One progress step per queued thread, e.g. three documents give a maximum of 3.
			jProgressBar.setMaximum(toExec.size());

			// Runs this panel's run() on a new thread; the loop polls every millisecond, so the
			// constructor returns only after all the queued work has ended.
			Thread t = new Thread(this);
			t.start();

			while (t.isAlive())
				try
				{
					Thread.sleep(1);
				}
				catch (Exception e)
				{
					Divers.printStackTrace(e);
				}
		}
		catch (Exception e)
		{
			// An exception while building the queue skips starting the run entirely and is only
			// printed.
			Divers.printStackTrace(e);
		}
	}
}
