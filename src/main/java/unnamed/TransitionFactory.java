/*
 * Turns a transition spec into a configured Transition object. createTransition looks the spec's
 * type up in a static registry, which initializeClassLists fills on first use. It builds an
 * instance of the registered class through its no-argument constructor and calls setDirection. It
 * then copies duration, color, fractions and, for ranged specs, start time and the forward flag
 * onto the instance. Any missing type, unregistered type, failed construction or rejected
 * direction makes it return null rather than throw. The registry and the initialized flag are
 * static, so every caller shares them.
 */
package unnamed;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;

//
// This class is used to return an SMIL 2.0 Transition.
//
public class TransitionFactory 
{
	// class members
	private static boolean debug = false, initialized = false;
	/**
	 * Maps a transition type name such as "barnDoorWipe" to the Class that implements it; only
	 * classes that loaded in initializeClassLists are present.
	 */
	private static Hashtable registry = new Hashtable();
	

	/** 
	 * This method is used to return an instance of the Transition indicated by the input parameter.
	 *  
	 * @param    spec    Internal model object of SMIL 2.0 Transition.
	 */
	static public Transition createTransition( TransitionSpec spec )
	{
		// return when 'spec' is unspecified or specification doesn't include type
		if ( spec == null ) return null;

		String mpType = spec.type;
		// An empty type returns null before the registry is touched, so initialization can be
		// delayed until a real request arrives.
		if ( mpType == null || mpType.length() == 0 ) return null;

		// initialize classes used for creating transition classes
		if ( !initialized ) initializeClassLists( spec );

		// return when type is unknown
		Class ofClass = (Class) registry.get( mpType );
		// A type whose class failed to load was never registered and ends up here as null.
		if ( ofClass == null) return null;

		// construct the transition class
		Transition transition = null;		
		// newInstance needs a public no-argument constructor; any exception, including an
		// InvalidTypeException from that constructor, yields null.
		try { transition = (Transition) ofClass.newInstance(); }
		catch ( Exception ex ) { return null; }

		// set the direction		
		String subType = spec.subtype;
		// A null subtype is passed on as "", which BarnDoorWipeTransition treats as its default direction.
		if ( subType == null ) subType = "";
		
		// A reversible spec with forward false sets reverse to true; for a barn door wipe that
		// swaps "vertical" for "horizontal" and the other way round.
		boolean reverse = false;
		if ( spec instanceof ReversibleTransitionSpec )
			reverse = !( (ReversibleTransitionSpec) spec ).forward;

		// A subtype the class rejects makes setDirection throw, and the whole request returns
		// null.
		try { transition.setDirection( subType, reverse ); }
		catch ( Exception ex ) { return null; }

		if ( transition == null ) return transition;

		// set other attributes
		TimeValue duration = spec.duration;
		// Only a time of type 1 with a non-negative value is used, e.g. 2500 ms gives 2.5 s;
		// otherwise the constructor's 1.0 s default stays.
		if ( duration != null && duration.type == 1 && duration.value >= 0L )
			transition.duration = millisToSeconds( duration.value );

		Color color = spec.color;
		if ( color != null ) transition.color = color;

		// additional parameters for ranged and reversible transitions
		if ( spec instanceof ReversibleTransitionSpec )
		{
			Double value = null;
			ReversibleTransitionSpec revTransSpec = (ReversibleTransitionSpec) spec;
			value = revTransSpec.startFraction;
			// Fractions outside 0..1 are ignored, so the defaults of 0.0 and 1.0 stay; e.g. an
			// endFraction of 1.2 leaves 1.0.
			if ( value != null && value.doubleValue() >= 0.0 && value.doubleValue() <= 1.0 )
				transition.startFraction = value.doubleValue();

			value = revTransSpec.endFraction;
			if ( value != null && value.doubleValue() >= 0.0 && value.doubleValue() <= 1.0 )
				transition.endFraction = value.doubleValue();
		}
		else if ( spec instanceof RangedTransitionSpec )
		{
			// additional parameters for only the ranged transition
			double startTime = 0.0;
			// Because of the else-if, a spec that is a ReversibleTransitionSpec never reaches this
			// branch, even if it is also ranged.
			RangedTransitionSpec rangedTransSpec = (RangedTransitionSpec) spec;
			TimeValue context = rangedTransSpec.startTime;
			if ( context != null && context.type == 1 )
			{
				startTime = millisToSeconds( context.value );
				// A negative start is clamped, e.g. -500 ms becomes 0.0 s.
				if ( startTime < 0.0 ) startTime = 0.0;
				transition.startTime = startTime;
			}

			context = rangedTransSpec.endTime;
			if ( context != null && context.type == 1 )
			{
				double endTime = millisToSeconds( context.value );
				// Duration becomes the span only when end is later, e.g. start 1000 ms and end
				// 3500 ms give 2.5 s; if no start time was given, startTime is still 0.0, so the
				// end alone sets the duration; if end is not later, the earlier duration stays.
				if ( endTime > startTime ) transition.duration = endTime - startTime;
			}

			// Here forward is copied as a flag, not turned into a reverse direction;
			// computeKeyValues uses it to animate 1 - fraction.
			transition.forward = rangedTransSpec.forward;

			Double value = null;
			value = rangedTransSpec.startFraction;
			if ( value != null && value.doubleValue() >= 0.0 && value.doubleValue() <= 1.0 )
				transition.startFraction = value.doubleValue();

			value = rangedTransSpec.endFraction;
			if ( value != null && value.doubleValue() >= 0.0 && value.doubleValue() <= 1.0 )
				transition.endFraction = value.doubleValue();
		}

		return transition; 
	}


	/** 
	 * This method is used to register the classes that implement Transition.
	 *  
	 * @param    spec    Internal model object of SMIL 2.0 Transition.
	 */
	private static void initializeClassLists( TransitionSpec spec )
	{
		// return if already initialized
		if ( initialized ) return;
		// Set before any loading, so a class that fails to load is not retried on later calls.
		initialized = true;
				
		// look up each Transition class
		Class ofClass = null;
		// Each class is loaded in its own try block, so a missing class drops only its own type
		// name from the registry.
		try { ofClass = Class.forName( "unnamed.BarnDoorWipeTransition" ); }
		catch ( Exception ex ) { ofClass = null;
								 if ( debug ) spec.reportError( 1, 0, "TransitionFactory.initializeClassLists() - Unable to create classes for barnDoorWipe exception=" + ex ); }
		if ( ofClass != null ) registry.put( "barnDoorWipe", ofClass );

		try { ofClass = Class.forName( "unnamed.BarWipeTransition" ); }
		catch ( Exception ex ) { ofClass = null;
								 if ( debug ) spec.reportError( 1, 0, "TransitionFactory.initializeClassLists() - Unable to create classes for barWipe exception=" + ex ); }
		if ( ofClass != null ) registry.put( "barWipe", ofClass );

		try { ofClass = Class.forName( "unnamed.BoxWipeTransition" ); }
		catch ( Exception ex ) { ofClass = null;
								 if ( debug ) spec.reportError( 1, 0, "TransitionFactory.initializeClassLists() - Unable to create classes for boxWipe exception=" + ex ); }
		if ( ofClass != null ) registry.put( "boxWipe", ofClass );

		try { ofClass = Class.forName( "unnamed.FadeTransition" ); }
		catch ( Exception ex ) { ofClass = null;
								 if ( debug ) spec.reportError( 1, 0, "TransitionFactory.initializeClassLists() - Unable to create classes for fade exception=" + ex ); }
		if ( ofClass != null ) registry.put( "fade", ofClass );

		try { ofClass = Class.forName( "unnamed.CornerWipeTransition" ); }
		catch ( Exception ex ) { ofClass = null;
								 if ( debug ) spec.reportError( 1, 0, "TransitionFactory.initializeClassLists() - Unable to create classes for fourBoxWipe exception=" + ex ); }
		if ( ofClass != null ) registry.put( "fourBoxWipe", ofClass );

		try { ofClass = Class.forName( "unnamed.IrisWipe" ); }
		catch ( Exception ex ) { ofClass = null;
								 if ( debug ) spec.reportError( 1, 0, "TransitionFactory.initializeClassLists() - Unable to create classes for irisWipe exception=" + ex ); }
		if ( ofClass != null ) registry.put( "irisWipe", ofClass );

		try { ofClass = Class.forName( "ra" ); }
		catch ( Exception ex ) { ofClass = null;
								 if ( debug ) spec.reportError( 1, 0, "TransitionFactory.initializeClassLists() - Unable to create classes for slideWipe exception=" + ex ); }
		if ( ofClass != null ) registry.put( "slideWipe", ofClass );

		try { ofClass = Class.forName( "unnamed.SnakeWipeTransition" ); }
		catch ( Exception ex ) { ofClass = null;
								 if ( debug ) spec.reportError( 1, 0, "TransitionFactory.initializeClassLists() - Unable to create classes for snakeWipe exception=" + ex ); }
		if ( ofClass != null ) registry.put( "snakeWipe", ofClass );

		try { ofClass = Class.forName( "rc" ); }
		catch ( Exception ex ) { ofClass = null;
								 if ( debug ) spec.reportError( 1, 0, "TransitionFactory.initializeClassLists() - Unable to create classes for spiralWipe exception=" + ex ); }
		if ( ofClass != null ) registry.put( "spiralWipe", ofClass );

		try { ofClass = Class.forName( "unnamed.VenetianBlind" ); }
		catch ( Exception ex ) { ofClass = null;
								 if ( debug ) spec.reportError( 1, 0, "TransitionFactory.initializeClassLists() - Unable to create classes for venetianBlind exception=" + ex ); }
		if ( ofClass != null ) registry.put( "venetianBlind", ofClass );

		try { ofClass = Class.forName( "unnamed.WaterfallWipe" ); }
		catch ( Exception ex ) { ofClass = null;
								 if ( debug ) spec.reportError( 1, 0, "TransitionFactory.initializeClassLists() - Unable to create classes for waterfallWipe exception=" + ex ); }
		if ( ofClass != null ) registry.put( "waterfallWipe", ofClass );

		try { ofClass = Class.forName( "unnamed.ZoomVortexEffect" ); }
		catch ( Exception ex ) { ofClass = null;
								 if ( debug ) spec.reportError( 1, 0, "TransitionFactory.initializeClassLists() - Unable to create classes for zoom exception=" + ex ); }
		if ( ofClass != null ) registry.put( "zoom", ofClass );
		
		// With debug on, each registered pair is reported through the spec.
		if ( debug )
		{
			String key;
			Enumeration keys = registry.keys();
			while ( keys.hasMoreElements() )
			{
				key = (String) keys.nextElement();
				ofClass = (Class) registry.get( key );
	    		spec.reportError( 1, 0, "UseUse.initializeClassLists() - Created type=" + key + " mpClass=" + ofClass );
			}
		}
	}


	/**
	 * This method is used to convert internal representation of time from milliseconds to seconds.
	 *  
	 * @param    mSec    Time in milliseconds.
	 */
    static public double millisToSeconds( long mSec )
    {
        // Dividing by 1000.0 gives a floating-point result, so 1500 ms becomes 1.5 rather than 1.
        return mSec / 1000.0;
    }
}
