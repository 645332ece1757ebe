package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

//
// This class is derived from the Transition interface that is used generate the downloaded
// XMT file necessary to create an SMIL 2.0 Transition (barn door wipe).
//
// The media item is placed in a Layer2D whose size is animated by a
// PositionInterpolator2D, either along the width (vertical) or the height (horizontal).
//
public class BarnDoorWipeTransition extends Transition
{
	// type of this transition as defined by SMIL Transitions
	static private String typeName = "barnDoorWipe";
	
	// valid arguments that may be passed to the setDirection interface
	static private String[] directions = { "vertical", "horizontal" };
	
	// default value used for empty arguments
	static private String defaultDirection = directions[ 0 ];


	/** 
	 * The default Constructor
	 */
	public BarnDoorWipeTransition() throws InvalidTypeException 
	{
		// These are placeholders until computeKeyValues replaces them inside buildTransition.
		this.keyValue = "0.0 0.0 0.0 0.0";
		this.size2 = null;
		// Calling setDirection here means a new instance always has a type and a valid direction,
		// even if the factory never calls it again.
		setDirection( defaultDirection, false );
	}


	/** 
	 * This method is used to declare the transition's type and arguments.
	 *  
	 * @param    direction    Argument specifying direction of transition.
	 * @param    reverse      Indicates transition should run in reverse of specified direction.
	 */
	public void setDirection( String direction, boolean reverse ) throws InvalidTypeException
	{
		type = typeName;

		// A null or empty argument falls back to "vertical".
		if ( direction == null || direction.length() == 0 ) direction = defaultDirection;
		if ( direction.equals( directions[ 0 ] ) )
		{
			// Reverse swaps the axis. Whether the doors grow or shrink is decided separately by
			// forward in computeKeyValues.
			if ( reverse ) direction = directions[ 1 ];
		}
		else if ( direction.equals( directions[ 1 ] ) )
		{
			if ( reverse ) direction = directions[ 0 ];
		}
		else throw new InvalidTypeException();
		
		// This line is reached only with one of the two known names, because anything else has
		// already thrown.
		this.direction = direction;
	}


	/**
	 * This method is used to build the XMT file used for generating a Transition as defined
	 * by the SMIL specification.
	 *
	 */
	public boolean buildTransition()
	{
		// short hand names
	    Document document = this.document;
		Node bufferNode = this.bufferNode;
        String bufferId = this.bufferId;
		String innerId = this.innerId;

		// create miscellaneous key values (placement, destination,...)
		computeKeyValues();
		
		// Insert Node
		Element element = document.createElement( "Insert" );
		element.setAttribute( "atNode", bufferId );
		bufferNode.appendChild( element );

		// Layer2D Node
		Element layer = document.createElement( "Layer2D" );
        String id1 = IdGenerator.nextId( 54 );
		layer.setAttribute( "DEF", id1 );
		// size2 holds the first key value, so the layer starts at the animation's starting size
		// rather than the full media size.
		layer.setAttribute( "size", size2 );
		element.appendChild( layer );

		// children Node
		Node children = document.createElement( "children" );
		layer.appendChild( children );

		// top-level OrderedGroup Node
		Element group = document.createElement( "OrderedGroup" );
		group.setAttribute( "USE", innerId );
		children.appendChild( group );

		// TimeSensor Node
		Element timeSensor = document.createElement( "TimeSensor" );
        String id2 = IdGenerator.nextId( 54 );
		timeSensor.setAttribute( "DEF", id2 );
		timeSensor.setAttribute( "cycleInterval", String.valueOf( duration ) );
		timeSensor.setAttribute( "loop", (new Boolean( loop )).toString() );
		children.appendChild( timeSensor );

		// PositionInterpolator2D Node
		Element interpolator = document.createElement( "PositionInterpolator2D" );
        String id3 = IdGenerator.nextId( 54 );
		interpolator.setAttribute( "DEF", id3 );
		// With two keys, the size moves linearly from the first keyValue entry to the second over
		// one TimeSensor cycle.
		interpolator.setAttribute( "key", "0.0 1.0" );
		interpolator.setAttribute( "keyValue", keyValue );
		children.appendChild( interpolator );

		// TimeSensor -> PositionInterpolator2D ROUTE
		Element route = document.createElement( "ROUTE" );
		route.setAttribute( "fromNode", id2 );
		route.setAttribute( "fromField", "fraction_changed" );
		route.setAttribute( "toNode", id3 );
		route.setAttribute( "toField", "set_fraction" );
		element.appendChild( route );

		// PositionInterpolator2D -> Layer2D ROUTE
		route = document.createElement( "ROUTE" );
		route.setAttribute( "fromNode", id3 );
		route.setAttribute( "fromField", "value_changed" );
		route.setAttribute( "toNode", id1 );
		route.setAttribute( "toField", "size" );
		element.appendChild( route );

		return true;
	}


	/**
	 * This private method is used to define the values of the XMT 'keyValue' attribute
	 * used by the PositionInterpolator2D node in creating an Animation.
	 *
	 */
	private void computeKeyValues()
	{
		Vec2 v2 = null;

		// Example: width 200, height 100, fractions 0.0 to 1.0, forward. The layer grows from 0 by
		// 100 to 200 by 100.
		if ( direction.equals( directions[ 0 ] ) ) // vertical
		{
			if ( forward )
			{
				v2 = new Vec2( width * startFraction, height );
				size2 = v2.toString();
				keyValue = v2.toString() + " " + new Vec2( width * endFraction, height ).toString();
			}
			else
			{
				// When forward is false, each fraction is measured from the far end. The same
				// example then shrinks from 200 by 100 to 0 by 100.
				v2 = new Vec2( width * ( 1.0 - startFraction ), height );
				size2 = v2.toString();
				keyValue = v2.toString() + " " + new Vec2( width * ( 1.0 - endFraction ), height ).toString();
			}
		}
		else if ( direction.equals( directions[ 1 ] ) ) // horizontal
		{
			if ( forward )
			{
				v2 = new Vec2( width, height * startFraction );
				size2 = v2.toString();
				keyValue = v2.toString() + " " + new Vec2( width, height * endFraction ).toString();
			}
			else
			{
				v2 = new Vec2( width, height * ( 1.0 - startFraction ) );
				size2 = v2.toString();
				keyValue = v2.toString() + " " + new Vec2( width, height * ( 1.0 - endFraction ) ).toString();
			}
		}
	}

	// member variables
	private String keyValue;
	private String size2;
}
