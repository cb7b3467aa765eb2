package mellemex.file;

public class PDF {
	
	/**
	 * 2/144 equals 1/72, so one PDF point is 1/72 inch.
	 */
	private static final float CoeffPdfPointsToInch = 2F/144, CoeffInchToCm = 2.54f, CoeffCmToInch = 1/CoeffInchToCm;
	
	/**
	 * Fonction qui permet de convertir un nombre de centimètre en pdf point
	 * Basé sur le fait que 1pdf point correspond à 1/72 de pouce
	 * @param cm : le nombre en centimètre à convertir
	 * @return le nombre en pdf point qui correspond au nombre en centimètre
	 */
	public static int convertCmToPdfPts(double cm){
		// Example: 10 cm is about 3.937 inches, 283.46 points, truncated to 283.
		return (int) ((cm * CoeffCmToInch)/CoeffPdfPointsToInch);
	}
	
	/**
	 * Fonction qui permet de conertir un nombre de pdf point en centimètre
	 * Basé sur le fait que 1pdf point correspond à 1/72 de pouce, un pouce valant 2.54 centimètres
	 * @param pdfPoints : le nombre en pdf point que l'on veut convertir
	 * @return le nombre de cm que correspond au nombre de pdf points
	 */
	public static double convertPdfPointsToCm(int pdfPoints){
		// Example: 72 points is 1 inch, about 2.54 cm, within float rounding.
		return (pdfPoints * CoeffPdfPointsToInch)/CoeffCmToInch;
	}
	
}
