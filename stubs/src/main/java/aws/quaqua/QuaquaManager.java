// Stand-in for Quaqua's QuaquaManager (Mac OS look and feel, outside library served by no
// registry): keeps the UI groups the callers want from aws.quaqua.QuaquaLookAndFeel.
package aws.quaqua;

import java.util.Set;

public class QuaquaManager {

	private static Set<String> includedUIs;

	/** UI groups (e.g. "FileChooser", "Tree") the look and feel is asked to provide. */
	public static void setIncludedUIs(Set<String> uis) {
		includedUIs = uis;
	}

	static Set<String> getIncludedUIs() {
		return includedUIs;
	}
}
