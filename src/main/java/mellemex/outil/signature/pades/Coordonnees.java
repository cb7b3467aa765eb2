/*
 * Holds a mutable pair of integer x and y positions that is read and changed through getters and
 * setters, and that CompareCoordonnees sorts by x.
 */
package mellemex.outil.signature.pades;

public class Coordonnees {
	int widget_x;
	int widget_y;
	
	public Coordonnees(int widget_x, int widget_y) {
		super();
		this.widget_x = widget_x;
		this.widget_y = widget_y;
	}
	public int getWidget_x() {
		return widget_x;
	}
	public void setWidget_x(int widget_x) {
		this.widget_x = widget_x;
	}
	public int getWidget_y() {
		return widget_y;
	}
	public void setWidget_y(int widget_y) {
		this.widget_y = widget_y;
	}
	
	
}
