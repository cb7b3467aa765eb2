package aws.utils;

import mellemex.outil.Divers;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import ui.composent.appletaws.AppletAWS;

public final class AWSUtils {

	private AWSUtils() {
		
	}

	/**
	 * For "1.7.0_21", main is 1.7 and update is 21. Accepted versions are 1.6 update 45 or later,
	 * 1.7 update 21 or later, and 1.8 or later with an update of at least 1. Since Java 9 the
	 * version ("17.0.2", "21") has no "_update" part: 9 and later are accepted.
	 */
	public static boolean jvmSupported() {
		
		String jvm = System.getProperty("java.version");
		
		String[] parts = jvm.split("\\.");

		Double main = Double.valueOf(parts[0] + '.' + (parts.length > 1 ? parts[1] : "0"));
		Double update = jvm.indexOf('_') < 0 ? 1 : Double.valueOf(jvm.substring(jvm.lastIndexOf('_') + 1));

		// && binds tighter than ||, so each version is paired with its own minimum update.
		return main == 1.6 && update >= 45 || main == 1.7 && update >= 21 || main >= 1.8 && update >= 1;
	}
	
	/**
	 * Runs cmd through "cmd /c". Returns true only when the command writes nothing to stdout or
	 * stderr. Any output is logged and counts as failure.
	 */
	public static boolean winCmdExec(String cmd) {
		
		AppletAWS.println("Commande exécutée : " + cmd + '\n');
		try {
			String[] params = { "cmd", "/c", cmd };
			Process p = Runtime.getRuntime().exec(params);

			// Lecture des sorties de la commande pour détecter une erreur.
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
			BufferedReader stdError = new BufferedReader(new InputStreamReader(p.getErrorStream()));

			String line = null;
			
			String input = "";
			while ((line = stdInput.readLine()) != null) {

				input += line + '\n';
			}

			String error = "";
			while ((line = stdError.readLine()) != null) {

				error += line + '\n';
			}

			// Appel synchrone : on est bloqué jusqu'à la fin de la commande, dont les sorties
			// sont lues ci-dessus (non lues, elles la bloqueraient une fois le tube plein).
			p.waitFor();

			if (!input.isEmpty())
				throw new Exception("Output de la commande :\n" + input);
			else if (!error.isEmpty())
				throw new Exception("Erreur d'exécution de la commande :\n" + error);
			else
				return true;			
		}
		catch(Exception e) {
			
			Divers.printStackTrace(e);
			return false;
		}
	}
}
