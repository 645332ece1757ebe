package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Stream factory that wraps every stream in a ClassLoadingHost sharing one
 * pool of workers; release() stops and clears the pool.
 */
public class StreamPool extends StreamProcessor {

	private Vector pool;

	public  Event create(
		int type,
		Context2 context,
		Options options,
		Attribute descriptor,
		Controller parent) 
	{
		if (pool == null) {
			pool = new Vector();
		}

		return new ClassLoadingHost(context, options, new ThreadManager(pool));

	}

	public void release() {

		super.release();

		if (pool == null) {
			return;
		}

		Enumeration e = pool.elements();
		while(e.hasMoreElements()) {
			Worker w = (Worker)e.nextElement();
			w.stop();
			w.pause();
		}
		pool.removeAllElements();

	}

}
