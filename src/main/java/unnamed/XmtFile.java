/*
 * Holds an XML document for the file at filePath and can create it from a root tag, parse it with
 * optional schema validation, or serialize it back. Every parser it builds uses the object itself
 * as the SAX error handler, which turns warnings, errors and fatal errors into reports filtered by
 * the inherited logLevel. createEmptyDocument or parseAndValidate sets the public document field,
 * and saveDocument reads it. Each method reports its own failures and returns false rather than
 * throwing.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.BaseMarkupSerializer;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XmtFile extends FileResource implements ErrorHandler {
	/**
	 * Fixed at false here; when true, the methods add level 1 trace reports with the SAX public
	 * and system identifiers and print stack traces.
	 */
	private static boolean debugEnabled = false;
	public Document document = null;
	public String schemaLocation = null;
	
	/**
	 * Errors are reported at level 3 only when logLevel is between 0 and 3. Nothing is thrown, so
	 * the parser keeps going and a document with validation errors can still be returned.
	 */
	public void error(SAXParseException exception) throws SAXException {
		if ( (logLevel >= 0) && (logLevel <= 3) )	{
			String message = new StringBuffer( "Error on line " ).append(exception.getLineNumber()).append(" column ").append(exception.getColumnNumber()).append(" has the following problem. ").append(exception).toString();
			report( new ReportMessage( this, 3, 0, message ));
		}
		if (debugEnabled) {
			report( new ReportMessage( this, 1, 0, new StringBuffer( "XmtFile.error() - PublicId=" ).append(exception.getPublicId()).append( " SystemId=" ).append(exception.getSystemId()).append(" line=").append(exception.getLineNumber()).append(" column=").append(exception.getColumnNumber()).append(" exception=").append(exception).toString() ));
		}
	}

	/**
	 * Fatal errors are reported at level 4 when logLevel is 0 to 4. With the
	 * continue-after-fatal-error feature set, returning normally lets parsing carry on past them.
	 */
	public void fatalError(SAXParseException exception) throws SAXException {
		if ((logLevel >= 0) && (logLevel <= 4)) {
			String message = new StringBuffer( "Fatal Error on line " ).append(exception.getLineNumber()).append(" column ").append(exception.getColumnNumber()).append(" has the following problem. ").append(exception).toString();
			report( new ReportMessage( this, 4, 0, message ));
		}
		if (debugEnabled) {
			report( new ReportMessage( this, 1, 0, new StringBuffer( "XmtFile.fatalError() - PublicId=" ).append(exception.getPublicId()).append( " SystemId=" ).append(exception.getSystemId()).append(" line=").append(exception.getLineNumber()).append(" column=").append(exception.getColumnNumber()).append(" exception=").append(exception).toString() ));
		}
	}

	/**
	 * Builds an XML declaration plus an empty root element and parses that text into document; tag
	 * doc with attributes a="1" gives <doc a="1"></doc>. rootAttributes is inserted verbatim, so
	 * it must be well-formed attribute text, or the parse problems go to the error handler.
	 */
	public boolean createEmptyDocument(	final String tagName, final String rootAttributes ) {
		final DOMParser tempParser = new DOMParser();
		try {
			// Namespace processing is on so that prefixed attributes resolve; external general and
			// parameter entities are off, so no outside entity content is read.
			tempParser.setFeature( "http://apache.org/xml/features/continue-after-fatal-error", true );
			tempParser.setFeature( "http://xml.org/sax/features/namespaces", true );
			tempParser.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			tempParser.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			tempParser.setErrorHandler(this);
		} catch ( SAXException s ) {
			if (debugEnabled){
				report( new ReportMessage( this, 1, 0, new StringBuffer( "XmtFile.generateNewXmtDocument() - setting parser features - exception - " ).append( s ).toString() ));
				s.printStackTrace();
			}
			if ( (logLevel >= 0) && (logLevel <= 3) ) {
				String message = new StringBuffer( "Error generating new " ).append( tagName ).append( " document. " ).append(s).toString();
				report( new ReportMessage( this, 3, 0, message ));
			}
			return false;
		}

		StringBuffer emptyDocument = new StringBuffer();
		emptyDocument.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		emptyDocument.append("<").append(tagName).append(" ").append(rootAttributes).append(">");
		emptyDocument.append("</").append(tagName).append(">");

		try {
			final StringReader sRead = new StringReader( emptyDocument.toString() );
			tempParser.parse( new InputSource( sRead ) );
			sRead.close();
		} catch ( Exception e ) {
			if ( debugEnabled ) {
				report( new ReportMessage( this, 1, 0, new StringBuffer( "XmtFile.generateNewXmtDocument() - Error generating new " ).append( tagName ).append( " document exception - " ).append( e ).toString() ));
				e.printStackTrace();
			}
			if ( (logLevel >= 0) && (logLevel <= 3) ) {
				String message = new StringBuffer( "Error generating new " ).append( tagName ).append( " document. " ).append( e ).toString();
				report( new ReportMessage( this, 3, 0, message ));
			}
			return false;
		}
		// A null document counts as failure even when parse returned without throwing.
		document = tempParser.getDocument();
		if ( document == null ) {
			if ( (logLevel >= 0) && (logLevel <= 3) ) {
				String message = new StringBuffer( "Error generating new " ).append( tagName ).append( " document.").toString();
				report( new ReportMessage( this, 3, 0, message ));
			}
			return false;
		}
		return true;
	}

	/**
	 * Loads filePath into document, as a local file when one exists there and otherwise as a URL.
	 * The validate flag switches on both general and schema validation, and entity lookups go
	 * through a SchemaEntityResolver built from the file path and the four schema arguments.
	 */
	public boolean parseAndValidate( final String schemaDir1, final String schemaDir2, final String localSchemaFile1, final String localSchemaFile2, final boolean validate ) {
		// An unset or empty path fails before any parser is built.
		if ( (filePath == null) || filePath.equals("") ) {
			if ( (logLevel >= 0) && (logLevel <= 3) ) {
				report( new ReportMessage( this, 3, 0, "No file specified" ));
			}
			return false;
		}
		
		// create DOM parser and set features
		final DOMParser tempParser = new DOMParser();
		try {
			tempParser.setFeature("http://xml.org/sax/features/validation", validate);
			tempParser.setFeature( "http://apache.org/xml/features/continue-after-fatal-error", true );
			tempParser.setFeature( "http://xml.org/sax/features/namespaces", true );
			tempParser.setFeature("http://apache.org/xml/features/validation/schema", validate);
			tempParser.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			tempParser.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			tempParser.setErrorHandler(this);
			SchemaEntityResolver tempEntityResolver = new SchemaEntityResolver( filePath, schemaDir1, schemaDir2, localSchemaFile1, localSchemaFile2 );
			tempParser.setEntityResolver(tempEntityResolver);
		} catch ( SAXException s ) {
			if (debugEnabled){
				report( new ReportMessage( this, 1, 0, new StringBuffer( "XmtFile.parseAndValidateDocument() - setting parser features - exception - ").append( s ).toString() ));
				s.printStackTrace();
			}
			if ( (logLevel >= 0) && (logLevel <= 3) ) {
				String message = new StringBuffer( "Error parsing document " ).append( filePath ).append( ". " ).append( s ).toString();
				report( new ReportMessage( this, 3, 0, message ));
			}
			return false;
		}

		// Parse the document
		try {
			final URL temp;
			final InputStream tempStream;
			final File f = new File (filePath);
			InputStream fStream = null;
			// A local file takes precedence; a path that does not exist and is not a valid URL
			// throws here and is reported below.
			if (f.exists()) {
				fStream = new java.io.FileInputStream(filePath);
				tempStream = fStream;
			} else {
				temp = new URL( filePath );
				tempStream = temp.openStream();
			}
			
			try {
				tempParser.parse( new InputSource( tempStream ) );
			} finally {
				// Closing in finally releases the stream whether or not parsing throws.
				tempStream.close();
			}
		}
		catch ( Exception e ) {
			if ( debugEnabled ) {
				report( new ReportMessage( this, 1, 0, new StringBuffer( "XmtFile.parseAndValidate() - Error parsing XMT document exception - " ).append( e ).toString() ));
				e.printStackTrace();
			}
			if ( (logLevel >= 0) && (logLevel <= 3) ) {
				String message = new StringBuffer( "Error parsing document " ).append( filePath ).append( ". " ).append( e ).toString();
				report( new ReportMessage( this, 3, 0, message ));
			}
			return false;
		}
		document = tempParser.getDocument();
		if ( document == null ) {
			if ( (logLevel >= 0) && (logLevel <= 3) ) {
				String message = new StringBuffer( "Error parsing document " ).append( filePath ).toString();
				report( new ReportMessage( this, 3, 0, message ));
			}
			return false;
		}
		
		// The success report names the root element and is issued only when validating.
		if ( validate ) {
			String message = new StringBuffer( "    Validated " ).append( document.getDocumentElement().getNodeName() ).append( " file - ").append( filePath ).toString();
			report( new ReportMessage( this, 0, 0, message ));
		}
		return true;
	}

	/**
	 * Writes document to filePath as indented UTF-8 XML, overwriting any existing file.
	 */
	public boolean saveDocument() {
		String nodeName = "";
		// A missing path or document always fails with a level 3 report, without the logLevel
		// filter used elsewhere; the root name is included when one is available.
		if ( (filePath == null) || filePath.equals("") || document == null ) {
			if ( document != null && document.getDocumentElement() != null) {
				nodeName = document.getDocumentElement().getNodeName();
			}
			String filePathS = "";
			if ( filePath != null) {
				filePathS = filePath;
			}
			String message = new StringBuffer( "Error in writing " ).append(nodeName).append(" file \"").append(filePathS).append("\"").toString();
			report( new ReportMessage( this, 3, 0, message ));
			return false;
		}
		
		nodeName = document.getDocumentElement().getNodeName(); 
		FileOutputStream outputStream = null;
		boolean bReturn = true;

		try	{
			OutputFormat format = new OutputFormat();
			// Two-space indent, line width 0 so lines are not wrapped, and the platform line
			// separator.
			format.setIndent(2);
			format.setLineWidth(0);
			format.setEncoding("UTF-8");
			format.setLineSeparator(System.getProperty("line.separator"));
			outputStream = new FileOutputStream( filePath );          	    
			BaseMarkupSerializer theHandler = new XMLSerializer( outputStream, format );	// write out the updated document
			theHandler.serialize( document );
			theHandler.endDocument();
			outputStream.close();
			String message = new StringBuffer( "    Generated " ).append( nodeName ).append( " file - ").append( filePath ).toString();
			report( new ReportMessage( this, 0, 0, message ));
		} catch ( Exception e ) {
			if ( debugEnabled ) {
				report( new ReportMessage( this, 1, 0, new StringBuffer( "XmtFile.saveXmt() - Error in writing " ).append( nodeName ).append( " file \"" ).append( filePath ).append("\" exception=").append(e).toString()));
		   	    e.printStackTrace();
			}
			if ( (logLevel >= 0) && (logLevel <= 3) ) {
				String message = new StringBuffer( "Error in writing " ).append( nodeName ).append( " file \"" ).append(filePath).append("\" exception=").append(e).toString();
				report( new ReportMessage( this, 3, 0, message ));
			}
			bReturn = false;
		} finally {
			// Closes the stream when serialization throws before the close in the try; a failure
			// of this close is ignored.
			if ( outputStream != null ) {
				try {
					outputStream.close();
				} catch ( java.io.IOException ioe ) {
				}
			}
		}
		return bReturn;
	}

	public void warning(SAXParseException exception) throws SAXException {
		// Warnings are reported at level 2, only when logLevel is between 0 and 2.
		if ( (logLevel >= 0) && (logLevel <= 2) ) {
			String message = new StringBuffer( "Warning on line " ).append(exception.getLineNumber()).append(" column ").append(exception.getColumnNumber()).append(" has the following problem. ").append(exception).toString();
			report( new ReportMessage( this, 2, 0, message ));
		}
		if (debugEnabled) {
			report( new ReportMessage( this, 1, 0, new StringBuffer( "XmtFile.warning() - PublicId=" ).append(exception.getPublicId()).append( " SystemId=" ).append(exception.getSystemId()).append(" line=").append(exception.getLineNumber()).append(" column=").append(exception.getColumnNumber()).append(" exception=").append(exception).toString() ));
		}
	}
}
