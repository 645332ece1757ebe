package unnamed;

import org.w3c.dom.Document;

/**
 * Converts a source document into a sink document.
 */
public interface Converter {
	void convert(Document source, Document sink) throws Exception;
}
