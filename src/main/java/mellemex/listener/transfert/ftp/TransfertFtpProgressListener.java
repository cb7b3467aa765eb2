/*
 * Turns FTPDataTransferListener callbacks into Observable updates for the TransfertFtpThread
 * registered in the constructor. transferred adds each chunk to a running byte count and sends the
 * percentage sent as a Float; the other callbacks only print a line, and started also resets the
 * count.
 */
package mellemex.listener.transfert.ftp;

import aws.ftp4j.FTPDataTransferListener;

import mellemex.thread.transfert.TransfertFtpThread;

import java.util.Observable;

import ui.composent.appletaws.AppletAWS;

public class  TransfertFtpProgressListener  extends  Observable  implements  FTPDataTransferListener {
	private  long  bytesToSend;
	private  long  nbBytesSend;


	public TransfertFtpProgressListener(TransfertFtpThread observer,long byteToSend) {
		this.bytesToSend = byteToSend;
		this.addObserver(observer);
		nbBytesSend = 0;
	}

	public  void  started() {
		nbBytesSend = 0;
		AppletAWS.println("FTP Transfer Started\n");
	}
	public  void  transferred(int length) {

		// setChanged must come before notifyObservers, or no observer is called; for example, 250
		// of 1000 bytes sends 25.0.
		setChanged();
		nbBytesSend += length;
		notifyObservers(Float.valueOf(((float)nbBytesSend/(float)bytesToSend)*100));

	}

	public  void  completed() {
		AppletAWS.println("FTP Transfer Succed\n");
		
	}

	public  void  aborted() {
		AppletAWS.println("FTP Transfer Aborted\n");
	}

        public  void  failed() {
			AppletAWS.println("FTP Transfer Failed\n");
        }
}
