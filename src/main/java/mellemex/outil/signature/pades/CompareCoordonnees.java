/*
 * Orders Coordonnees from left to right by subtracting one x value from the other.
 */
package mellemex.outil.signature.pades;

import java.util.Comparator;

public class CompareCoordonnees implements Comparator<Coordonnees>{
	public CompareCoordonnees(){}
	public int compare(Coordonnees object1, Coordonnees object2) {
		return object1.getWidget_x() - object2.getWidget_x();
	}
}
