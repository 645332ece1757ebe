/*
 * Adds schema-location accessors to XmtFile and validation against two fixed directories under
 * schemas/; saveWithOptions writes through saveDocument to filePath.
 */
package unnamed;

public class XmtFileSchema extends XmtFile {
	public String getSchemaLocation() {
		return schemaLocation;
	}

	public boolean validateAgainstSchema(	final String schemaAfilename, final String schemaBfilename,
														final boolean validate ) {
		return parseAndValidate( "schemas/xmt-a/", "schemas/xmt-o/", schemaBfilename, schemaAfilename, validate );
	}
	
	public boolean saveWithOptions(	final String xmtFilename, final String doctype ) {
		return saveDocument();
	}
	
	public void setSchemaLocation( final String schemaLocation ) {
		this.schemaLocation = schemaLocation;
	}
}
