package mellemex.listener;

import mellemex.Rapport;

import java.util.EventListener;

/**
 * Output sink with a separate method for plain, info, success, error and warning strings, plus
 * methods for a status line (platform name, code and message) and for Rapport objects.
 */
public interface TextAreaListener extends EventListener {
	
	public 	void printText(String str);
	
	public void printInfos(String str);
	
	public void printSuccess(String str);
	
	public void printErrors(String str);
	
	public void printWarnings(String str);
	
	public void printStatus(String plateformName,int code,String errorMsg);
	
	public void addRapport(Rapport r);

}
