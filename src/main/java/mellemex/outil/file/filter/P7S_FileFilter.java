/*
 * Accepts regular files ending in .p7s or .P7S when built with true; with false, accepts every
 * other entry, folders included.
 */
package mellemex.outil.file.filter;

import java.io.File;
import java.io.FileFilter;

/**
 * Filtre les fichier par extension P7S
 * 
 */
public class P7S_FileFilter implements FileFilter
{
	private boolean _accept;

	public P7S_FileFilter(boolean accept)
	{
		this._accept = accept;
	}

	@Override
	public boolean accept(File file)
	{
		String name = file.getName();
		boolean conditions = false;
		
		if (_accept)
		{
			conditions = file.isFile() && (name.endsWith(".p7s") || name.endsWith(".P7S"));
		}
		else
		{
			// Mixed case such as .P7s matches neither test.
			conditions = !(name.endsWith(".p7s") || name.endsWith(".P7S"));
		}
		
		return conditions;
	}
}
