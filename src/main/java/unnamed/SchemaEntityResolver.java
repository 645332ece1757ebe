package unnamed;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Finds the local copies of the two schemas of a document: a system id ending in file1 is read
 * from dir1, one ending in file2 from dir2, each taken from the working directory or else from
 * the class path. Other ids are left to the parser.
 */
public class SchemaEntityResolver implements EntityResolver {
	private String dir1, dir2, file1, file2;

	public SchemaEntityResolver(String documentPath, String dir1, String dir2, String file1, String file2) {
		this.dir1 = dir1;
		this.dir2 = dir2;
		this.file1 = file1;
		this.file2 = file2;
	}

	public InputSource resolveEntity(String publicId, String systemId) throws java.io.IOException {
		String path = null;
		if (systemId != null && file1 != null && systemId.endsWith(file1))
			path = dir1 + file1;
		else if (systemId != null && file2 != null && systemId.endsWith(file2))
			path = dir2 + file2;
		if (path == null)
			return null;
		URL url = new File(path).exists() ? new File(path).toURI().toURL() : getClass().getClassLoader().getResource(path);
		if (url == null)
			return null;
		InputSource source = new InputSource(url.openStream());
		source.setSystemId(url.toString());
		return source;
	}
}
