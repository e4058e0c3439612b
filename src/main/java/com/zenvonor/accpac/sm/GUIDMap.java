package com.zenvonor.accpac.sm;

import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.jcip.annotations.ThreadSafe;

/**
 * Maps GUIDs to the Java objects they reference. The GUID is constructed from a
 * RandomGUID. Entries not accessed within the timeout are removed by run().
 */
@ThreadSafe
public final class GUIDMap implements Runnable
{

	/** Singleton. */
	private static final GUIDMap theMap = new GUIDMap(30 * 60 * 1000); // Half an hour.

	/**
	 * A daemon thread started at class load, so the sweeper never keeps the JVM alive and runs as
	 * long as the class is loaded.
	 */
	static
	{
		Thread remover = new Thread(theMap, "GUIDMap");
		remover.setDaemon(true);
		remover.start();
	}

	/** Object map from GUID's */
	private Map<String, ObjectReference> map = new Hashtable<String, ObjectReference>();

	/** Timeout after which an entry is deemed to have gone. */
	private long timeout;

	/**
	 * Constructor for GUIDMap
	 * @param timeout amount after which an entry is deemed to have gone.
	 */
	GUIDMap(long timeout)
	{
		this.timeout = timeout;
	}

	/**
	 * Removes timed-out entries from the map by comparing their last touched
	 * times to the current date, repeatedly.
	 */
	@Override
	public final void run()
	{
		// Never exits; an interrupt is swallowed and only cuts one sleep short.
		while (true)
		{
			// Hashtable methods lock the table itself, so holding this lock keeps put, get and
			// remove out for the whole sweep.
			synchronized (this.map)
			{
				Iterator<String> guidIter = this.map.keySet().iterator();

				while (guidIter.hasNext())
				{
					final ObjectReference ref = this.map.get(guidIter.next());

					if (ref.timedOut())
					{
						// Removing through the iterator avoids ConcurrentModificationException.
						guidIter.remove();
					}
				}
			}

			// With 30 minutes this sweeps every 3 minutes, so an entry can live up to about 33
			// minutes after its last touch.
			try
			{
				// Wait a tenth of timeout.
				TimeUnit.MILLISECONDS.sleep(this.timeout / 10);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	/**
	 * Adds an object to the map and obtains a new GUID for it. Adding the same
	 * object again gives another GUID.
	 * @param object the object.
	 * @return the new GUID.
	 */
	public String getGUID(final Object object)
	{
		// Always a new GUID; the same object added twice gets two independent entries that expire
		// separately.
		String guid = new RandomGUID().toString();

		ObjectReference ref = new ObjectReference(object);

		final ObjectReference previous = this.map.put(guid, ref);

		// Relies on random GUIDs not colliding; with assertions off, a collision silently replaces
		// the older entry.
		assert previous == null;

		return guid;
	}

	/**
	 * Getter for property
	 * @return Singleton.
	 */
	public static GUIDMap getInstance()
	{
		return theMap;
	}

	/**
	 * The specified value for a GUID.
	 * @param guid indicating the specific object.
	 * @return Object as originally added to GUIDMap, or null if unknown.
	 */
	public Object getOfGUID(final String guid)
	{
		final ObjectReference ref = this.map.get(guid);

		if (ref == null)
		{
			return null;
		}
		else
		{
			// Each lookup restarts the entry's timeout.
			ref.touch();
			return ref.getReference();
		}
	}

	/**
	 * Removes GUID from the map.
	 * @param guid the GUID.
	 */
	public void removeGUID(final String guid)
	{
		this.map.remove(guid);
	}

	/**
	 * Defines an ObjectReference.
	 */
	private final class ObjectReference
	{
		/** Object Reference */
		private Object object;
		
		/** Last touched, i.e. creation or last get */
		private volatile Date touched;

		/**
		 * Constructor for ObjectReference
		 * @param reference the object.
		 */
		private ObjectReference(final Object reference)
		{
			super();

			this.object = reference;
			this.touch();
		}

		/**
		 * Marks the reference as just used.
		 */
		private void touch()
		{
			// touched is volatile so the sweeper thread sees touches made by other threads.
			this.touched = new Date();
		}

		/**
		 * @return true if object has timed-out.
		 */
		private boolean timedOut()
		{
			// Expired once the current time is past last touch plus timeout.
			return (new Date()).after(new Date(this.touched.getTime() + GUIDMap.this.timeout));
		}

		/**
		 * @return Object reference
		 */
		private Object getReference()
		{
			return this.object;
		}

	}

}
