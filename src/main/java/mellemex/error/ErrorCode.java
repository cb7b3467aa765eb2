package mellemex.error;

import mellemex.Constantes;

import java.util.ArrayList;
import java.util.List;

import ui.composent.appletaws.AppletAWS;

/**
 * Classe regroupant les messages retour prievu par AWS
 *
 */
public class ErrorCode {
	
	/**
	 * Les codes erreurs d'aws à rechercher dans la page html renvoyee par AWS
	 */
	private static final String SIG_ERR_CODES[] = {
		"100",//NON_SIGNE = 0
		"101",//VALIDE = 1
		"102",//ERREUR INVALID = 2
		"103",//ERREUR UNKNOWNAC = 3
		"104",//ERREUR AUTO ISSUED = 4
		"105",//ERREUR EXPIRED = 5
		"106",//ERREUR REVOKED = 6
		"107",//ERREUR INVALID CERT = 7
		"108",//ERREUR AWS CERT = 8
		"109",//ERREUR INVALID ALTEREDDATA = 9
		"110",//ERREUR UNKNOWN
		"111",//ERREUR XML PARSING
	};
	
	/**
	 * Hands out the shared table itself, so a caller writing into it changes every later lookup.
	 */
	public static String[] getSigErrCodes(){
		return SIG_ERR_CODES;
	}
	
	/**
	 * Builds a fresh list on each call, so callers may edit it freely.
	 */
	public static List<String> getSigErrCodesAsList(){
		List<String> listSigErrCodes = new ArrayList<String>();
		for(String sigErrCode : SIG_ERR_CODES){
			listSigErrCodes.add(sigErrCode);
		}
		return listSigErrCodes;
	}
	
	/**
	 * Valid indices are 0 to 11; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static String getSigErrCode(int sigErrVal){
		return SIG_ERR_CODES[sigErrVal];
	}
	
	public static String getSigErrCodeDesc(String sigErrCode){
		String langProperty="";
		
		// An unknown or null code gives -1, no case matches, and getLang receives an empty key.
		int sigErrVal=getSigErrCodesAsList().indexOf(sigErrCode);
		
		// Case numbers must follow the order of SIG_ERR_CODES.
		switch(sigErrVal){
			case Constantes.NO_SIGN: langProperty="signature.erreur.nonsigne"; break;
			case Constantes.SIGN_VALID: langProperty="signature.valide"; break;
			case Constantes.SIGN_INVALID: langProperty="signature.erreur.invalid"; break;
			case Constantes.SIGN_INVALID_UNKNOWNAC: langProperty="signature.erreur.unknownAC"; break;
			case Constantes.SIGN_INVALID_AUTOSIGNEDCERTIF: langProperty="signature.erreur.autoSigned"; break;
			case Constantes.SIGN_INVALID_CERTIFEXPRIRE: langProperty="signature.erreur.expire"; break;
			case Constantes.SIGN_INVALID_CERTIFPRIS: langProperty="signature.erreur.pris"; break;
			case Constantes.SIGN_INVALID_CERTIFINVALIDE: langProperty="signature.erreur.invalid.cert"; break;
			case Constantes.SIGN_INVALID_CERTIFAWS: langProperty="signature.erreur.cert.aws"; break;
			case Constantes.SIGN_INVALID_ALTEREDDATA: langProperty="signature.erreur.invalid.alteredData"; break;
			case Constantes.SIGN_UNKNOWN: langProperty="signature.unknown"; break;
			case Constantes.XML_INVALID_PARSER: langProperty="parser.xml.error"; break;
		}
		
		return AppletAWS.getLang(langProperty);
	}
	
}
