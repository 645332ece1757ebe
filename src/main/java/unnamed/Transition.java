package unnamed;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

//
// This class defines the interface used to generate the downloaded XMT file
// necessary to create an SMIL 2.0 Transition (wipe).
//
public abstract class Transition 
{
	// supported instance variables
	public String type;
	public String direction;
	public double startTime;
	public double duration;
	public boolean forward;
	public Color color;
	public double startFraction;
	public double endFraction;
	/**
	 * initialize sets these from the media corner plus margin, or to -1.0 when the source has no
	 * size. addBoundingBox draws nothing unless both are positive.
	 */
	public  double width, height;
	public Vec2 size;
	public boolean loop;
	public Vector regions;
	/**
	 * initialize always recomputes margin as twice borderWidth.
	 */
	public double borderWidth, margin;
	
	// additional instance variables
	public Hashtable options;
	public XmtElement source;
    public Document document;
    public Node bufferNode;
	public String bufferId;
	public String innerId;
	public String mediaGroupId;
	public Element render;
    
	private double scale;
	/**
	 * This is the node that appendNode writes into. It stays null until initialize builds the
	 * tree, so calling appendNode before that throws NullPointerException.
	 */
	private Node children;


	/** 
	 * The default Constructor
	 */
	public Transition() throws InvalidTypeException 
	{ 
		type = null;
		direction = null;
		startTime = 0.0;
		duration = 1.0;
		forward = true;
		color = Color.black;
		startFraction = 0.0;
		// The fraction defaults of 0 to 1 cover the whole effect, and duration is in seconds.
		endFraction = 1;
		width = 0.0;
		height = 0.0;
		size = new Vec2( 0.0, 0.0 );
		scale = 1.0;
		loop = false;
		regions = new Vector();
		borderWidth = 0.0;
		margin = 0.0;
		options = null;
        document = null;
        bufferNode = null;
		bufferId = null;
		innerId = null;
		mediaGroupId = null;
		render = null;
		children = null;
	} 


	/**
	 * This method is used to append a Node to another Node.
	 * 
	 * @param    node    Node to be appended to the 'children' node of the transition.
	 */    
	public void appendNode( Node node ) { children.appendChild( node ); }
    
    
	/** 
	 * This method is used to specify the direction and characteristics of the transition type.
	 *  
	 * @param    direction    Argument specifying direction (altered by reverse flag).
	 * @param    reverse    Flag to indicate reverse direction (opposite of specified direction).
	 */
	public abstract void setDirection( String direction, boolean reverse ) throws InvalidTypeException;

	/**
	 * This method is used to build the downloaded XMT file used for generating a transition as defined
	 * by the SMIL specification.
	 */
	public abstract boolean buildTransition();


	/** 
	 * This method is used to initialize the environment required to support a transition.
	 *  
	 * @param    source    Media item that will be subject to a transition.
	 * @param    choiceIndex    Choice value for transition being generated.
	 * @param    document    Downloading MPEG-4 document.
	 * @param    narrative    Used to store XMT elements for delayed insertion (Delete, Insert, etc.).
	 * @param    options    Cache that will include values referenced in the source node.
	 * @param    render    Rendering element that is used as Group element for Scene.
	 * @return   If successful the method returns true or on error it returns false.
	 */
	public boolean initialize( XmtElement source, 
							int choiceIndex, 
							Document document, 
							Vector narrative, 
							Hashtable options, 
							Element render )
	{

		// do we have the needed data/objects?
		if ( source == null || 
			 document == null || narrative == null || options == null ||
			 render == null ) return false;

		// is this really a transition source element?
		if ( !( source instanceof TransitionMediaItem ) ) return false;

		// has all of the side-table data we'll need
		this.options = ( options == null ) ? new Hashtable( 89 ) : options;
		
		// do we have the ID of the transition 'switch'?
		String id = (String) options.get( "transitionSwitchId" );
		// Both option entries are required. Without them nothing is added to the document or to
		// the narrative.
		if ( id == null || id.length() == 0 ) return false;
		
		// do we have the 'mediaGroupId'!
		String mediaGroupId = (String) options.get( "mediaGroupId" );
		if ( mediaGroupId == null || mediaGroupId.length() == 0 ) return false;
		
		// store instance variables
		this.source = source;
		this.document = document;
		this.mediaGroupId = mediaGroupId;
		this.options = options;
		this.render = render;
		
		// determine the size of the downloaded media and such
		margin = borderWidth * 2.0;
		if ( source instanceof SizedMediaItem )
		{
			// getCorners must return at least two entries. Entry 0 gives the extent and entry 1
			// the offset used as the outer translation.
			Vec2[] stuff = ( (SizedMediaItem) source ).getCorners( false );
			width = stuff[ 0 ].x + margin;
			height = stuff[ 0 ].y + margin;
			size = stuff[ 1 ];
		}
		else
		{
			// A value of -1.0 marks an unknown size.
			width = -1.0;
			height = -1.0;
			size = new Vec2( 0.0, 0.0 );
		}

		// Insert Node
		Element choiceInsert = document.createElement( "Insert" );
		choiceInsert.setAttribute( "atNode", id );
		choiceInsert.setAttribute( "atField", "choice" );

		// Transform2D Node
		Element transform = document.createElement( "Transform2D" );
        String transformId = IdGenerator.nextId( 54 );
		transform.setAttribute( "DEF", transformId );
		transform.setAttribute( "translation", size.toString() );
        choiceInsert.appendChild( transform );

		// children Node
		Node children = document.createElement( "children" );
		transform.appendChild( children );

		// Switch Node
		Element switchNode = document.createElement( "Switch" );
		switchNode.setAttribute( "whichChoice", "1" );
		children.appendChild( switchNode );

		// choice Node
		Node choiceNode = switchNode.appendChild( document.createElement( "choice" ) );

		// inner Transform2D Node
		Element innerTransform = document.createElement( "Transform2D" );
        String innerTransformId = IdGenerator.nextId( 54 );
		innerTransform.setAttribute( "DEF", innerTransformId );
		// The inner translation cancels the outer one. For example, an offset of 30 gives outer 30
		// and inner -30, so the media stays where it was. The zero check keeps 0.0 from becoming
		// -0.0.
		double x = (size.x == 0.0) ? size.x : -size.x;
		double y = (size.y == 0.0) ? size.y : -size.y;
		innerTransform.setAttribute( "translation", ( new Vec2( x, y ) ).toString() );
		choiceNode.appendChild( innerTransform );

		// children Node of the transition
		this.children = document.createElement( "children" );
		innerTransform.appendChild( this.children );

		// top-level OrderedGroup Node
		Element group = document.createElement( "OrderedGroup" );
		group.setAttribute( "USE", mediaGroupId );
		this.children.appendChild( group );

		// Conditional Node
		Element cond1 = document.createElement( "Conditional" );
        String cond1Id = IdGenerator.nextId( 54 );
		cond1.setAttribute( "DEF", cond1Id );
		// The local children, not this.children, receives cond1, so the Conditional sits beside
		// the Switch rather than inside the transition's group.
		children.appendChild( cond1 );

		// buffer Node
		Node buffer = document.createElement( "buffer" );
		cond1.appendChild( buffer );

		// store the names of the buffer, outer transform and inner transform
		bufferNode = buffer;
		// Subclasses read bufferNode, bufferId and innerId in buildTransition, so these must be
		// stored before it is called.
		bufferId = transformId; // name of Transform node containing transition
		innerId = innerTransformId; // name of inner Transform2D Node

		// create XMT file for transition
		if ( buildTransition() )
		{
			// conditionally draw a ~box~ (as defined by the 'regions' field) around the source
			// of a transition
            addBoundingBox( document, buffer, transformId );

			// Replace Node
			Element replace1 = document.createElement( "Replace" );
			replace1.setAttribute( "atNode", id );
			replace1.setAttribute( "atField", "whichChoice" );
			replace1.setAttribute( "value", String.valueOf( choiceIndex ) );
            // With a zero start time, the switch to choiceIndex is queued at once and ahead of
            // choiceInsert. Otherwise it waits in cond1's buffer until the delay timer fires.
            if ( startTime == 0.0 ) narrative.add( replace1 );
			else buffer.appendChild( replace1 ); 
			// Nothing is queued unless buildTransition succeeded.
			narrative.add( choiceInsert );

			// Insert Node
			Element insert = document.createElement( "Insert" );
			insert.setAttribute( "atNode", transformId );
			buffer.appendChild( insert );

			// Conditional Node
			Element conditional2 = document.createElement( "Conditional" );
            String conditional2Id = IdGenerator.nextId( 54 );
			conditional2.setAttribute( "DEF", conditional2Id );
			insert.appendChild( conditional2 );

			// buffer Node
			Node buffer2 = document.createElement( "buffer" );
			conditional2.appendChild( buffer2 );

			// Replace Node
			Element replace2 = document.createElement( "Replace" );
			replace2.setAttribute( "atNode", id );
			replace2.setAttribute( "atField", "whichChoice" );
			replace2.setAttribute( "value", "0" );
			// When the transition's timer ends, cond2 switches back to choice 0 and deletes
			// itself.
			buffer2.appendChild( replace2 );
            
            // Delete Node
            Element delete = document.createElement( "Delete" );
            delete.setAttribute( "atNode", conditional2Id );
            buffer2.appendChild( delete );

			// TimeSensor Node
			Element timeSensor1 = document.createElement( "TimeSensor" );
            String timeSensor1Id = IdGenerator.nextId( 54 );
			timeSensor1.setAttribute( "DEF", timeSensor1Id );
			timeSensor1.setAttribute( "cycleInterval", String.valueOf( duration ) );
			timeSensor1.setAttribute( "loop", "false" );
			insert.appendChild( timeSensor1 );
            
            // ROUTE (TimeSensor1 -> Conditional2) Node
            Element route = document.createElement( "ROUTE" );
            route.setAttribute( "fromNode", timeSensor1Id );
            route.setAttribute( "fromField", "isActive" );
            route.setAttribute( "toNode", conditional2Id );
            // isActive feeds reverseActivate, so the Conditional fires when the sensor turns
            // inactive, which is when its cycle ends.
            route.setAttribute( "toField", "reverseActivate" );
            insert.appendChild( route );
            
            // Delete Node
            Element delete2 = document.createElement( "Delete" );
            delete2.setAttribute( "atNode", cond1Id );
            // cond1 removes itself after it runs, so its buffer executes only once.
            buffer.appendChild( delete2 );

			// Insert Node
			Element insert2 = document.createElement( "Insert" );
			insert2.setAttribute( "atNode", transformId );
			narrative.add( insert2 );

			// TimeSensor Node
			Element timeSensor2 = document.createElement( "TimeSensor" );
            String timeSensor2Id = IdGenerator.nextId( 54 );
			timeSensor2.setAttribute( "DEF", timeSensor2Id );
			// This timer waits startTime seconds. Its end fires cond1, which starts the
			// transition's own timer.
			timeSensor2.setAttribute( "cycleInterval", String.valueOf( startTime ) );
			timeSensor2.setAttribute( "loop", "false" );
			insert2.appendChild( timeSensor2 );
            
            // ROUTE (TimeSensor2 -> Conditional1) Node
            Element route2 = document.createElement( "ROUTE" );
            route2.setAttribute( "fromNode", timeSensor2Id );
            route2.setAttribute( "fromField", "isActive" );
            route2.setAttribute( "toNode", cond1Id );
            route2.setAttribute( "toField", "reverseActivate" );
            insert2.appendChild( route2 );
		}
		else return false;

		return true;
	}

 
	/**
	 * This private method is used to add a rectangle around a media item subject to a transition,
	 * for each region entry named _DRAW_BOX_AROUND_REGION_.
	 * 
	 */
    private void addBoundingBox( Document d, Node parentNode, String defId )
    {
        Enumeration keys = regions.elements();
		NameValueProperty nvp;
		while ( keys.hasMoreElements() )
		{
			nvp = (NameValueProperty) keys.nextElement();
			if ( nvp.name == null ||
			 	 !nvp.name.equals( "_DRAW_BOX_AROUND_REGION_" ) ) continue;
			// Sources stored with -1.0 sizes never get a box.
			if ( width > 0.0 && height > 0.0 )
			{
				// insert node
				Element insertNode = d.createElement( "Insert" );
                insertNode.setAttribute( "atNode", defId );
				parentNode.appendChild( insertNode );
				
				// shape node
				Node shapeNode = d.createElement( "Shape" );
				insertNode.appendChild( shapeNode );

				// appearance node
                Node appearanceDummyNode = d.createElement( "appearance" );
				shapeNode.appendChild( appearanceDummyNode );
                Node appearanceNode = d.createElement( "Appearance" );
                appearanceDummyNode.appendChild( appearanceNode );

				// material dummy node
				Node materialDummyNode = d.createElement( "material" );
                appearanceNode.appendChild( materialDummyNode );

				// material2D node
				Element material2DNode = d.createElement( "Material2D" );
				material2DNode.setAttribute( "emissiveColor", "0.5 0.5 0.5" );
				material2DNode.setAttribute( "transparency", "0.7" );
				material2DNode.setAttribute( "filled", "false" );
				materialDummyNode.appendChild( material2DNode );

				// line property dummy node
				Node linePropDummyNode = d.createElement( "lineProps" );
				material2DNode.appendChild( linePropDummyNode );

				// LineProperties node
				Element linePropNode = d.createElement( "LineProperties" );
				linePropDummyNode.appendChild( linePropNode );
				linePropNode.setAttribute( "width", String.valueOf( borderWidth ) );

				// geometry dummy node
				Node geomDummyNode = d.createElement( "geometry" );
				shapeNode.appendChild( geomDummyNode );
				
				// rectangle node
				Element rectNode = d.createElement( "Rectangle" );
                String rectSize = null;
				// The value "0" draws the box outside the media, including the border. Any other
				// value draws it inside. Example: a 96 wide source with borderWidth 2 has margin 4
				// and width 100; "0" gives 104, and any other value gives 92. value must not be
				// null.
				if ( nvp.value.equals( "0" ) ) rectSize = ( new Vec2( width + 2.0 * borderWidth,
							             	   height + 2.0 * borderWidth ) ).toString();
				else rectSize = ( new Vec2( width - margin - 2.0 * borderWidth,
							                   height - margin - 2.0 * borderWidth ) ).toString();
				rectNode.setAttribute( "size", rectSize );
				geomDummyNode.appendChild( rectNode );
			}
		}
    }

    
	/**
	 * This method is the 'default' method for converting a Transition object to a String.
	 * 
	 */
	public String toString()
	{
		// build a nice string
		StringBuffer buf = new StringBuffer( String.valueOf( type ) );
		buf.append( " " );
		buf.append( direction );
		
		return buf.toString();
	}	
}
