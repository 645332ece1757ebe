package unnamed;

/**
 * The scene the decoded commands act on (the scene manager). Nodes are named by their DEF id,
 * fields by their in (or, for a route's source, out) id.
 */
public interface Frame {
	/** Replace Scene. */
	void writeChild( Link root, long time );

	/** Insert Route with an id. */
	void writeIndexed( int outNode, int outField, int inNode, int inField, int routeId );

	/** Insert Route without an id. */
	void writeDirect( int outNode, int outField, int inNode, int inField );

	/** Replace Route. */
	void writeEntry( int routeId, int outNode, int outField, int inNode, int inField );

	/** Delete Route. */
	void writeValue( int routeId );

	/** Insert Node into the children of a group: mode 0 at position, 2 first, 3 last. */
	void insertNode( int parentId, int mode, int position, Link node );

	/** Delete Node: removed from every field that holds it. */
	void deleteNode( int nodeId );

	/** Replace Node: the new node takes its place in every field that holds it. */
	void replaceNode( int nodeId, Link node );

	/** Replace Field. */
	void replaceField( int nodeId, int inField, Component value );

	/** Insert Indexed Value: mode 0 at position, 2 first, 3 last. */
	void insertValue( int nodeId, int inField, int mode, int position, Component value );

	/** Delete Indexed Value. */
	void deleteValue( int nodeId, int inField, int mode, int position );

	/** Replace Indexed Value. */
	void replaceValue( int nodeId, int inField, int mode, int position, Component value );
}
