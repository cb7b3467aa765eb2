// Stand-in for Quaqua's QuaquaLookAndFeel (Mac OS look and feel, outside library served by no
// registry), named by the string "aws.quaqua.QuaquaLookAndFeel" in the callers: the JDK's Metal
// look and feel under that name.
package aws.quaqua;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class QuaquaLookAndFeel extends MetalLookAndFeel {

	private static final long serialVersionUID = 1L;

	@Override
	public String getName() {
		return "Quaqua";
	}

	@Override
	public String getID() {
		return "Quaqua";
	}

	@Override
	public String getDescription() {
		return "Quaqua (Metal), UIs demandées : " + QuaquaManager.getIncludedUIs();
	}
}
