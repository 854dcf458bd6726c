package com.pelratix.utils.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * A quick implementation of a simple Working Set Cache
 *
 * @param <K>
 * @param <V>
 */
public class WorkingSetCache<K, V> implements Runnable
{	
	Thread myThread = null;
	protected long mySweepInterval;
	protected long currentActiveCount = 0, numSweeps = 0, numHits = 0, numMiss = 0, numSlowSearches = 0;
	protected ConcurrentHashMap<K, WorkingSetObject<V>> theCache = null;
	private final static int milliToSecs = 1000; // millisecs per second
	static private List<WorkingSetCache<?,?> > knownCaches = Collections.synchronizedList(new ArrayList<WorkingSetCache<?,?>>());  
	
	/**
	 * Default, 10 minutes
	 */
	public WorkingSetCache() 
	{
		this(10); // default is 10 minutes
	}
	
	/**
	 * @param minutes will use this sweep interval
	 */
	public WorkingSetCache(long minutes) 
	{
		this(minutes, false);
	}

	/**
	 * Create a WorkingSetCache
	 * @param minutes the interval between sweeps in minutes
	 * @param noStart true if we don't want the supervisor thread created
	 */
	protected WorkingSetCache(long minutes, boolean noStart) 
	{
		theCache = new ConcurrentHashMap<K, WorkingSetObject<V>>();
		
		// Registered so closeAllThreads can interrupt this cache's sweeper.
		knownCaches.add(this); // add this for cleanup purposes
	
		// Minutes are converted to milliseconds: 10 gives 600000. The valid range is 0 to 1440,
		// and 0 starts no sweeper thread.
		mySweepInterval = (minutes * milliToSecs * 60);
		if (minutes < 0 || minutes > 24*60) {
			String temp = "WSC called with sweeptime of " + minutes + " minutes, is the scale wrong? postive value required, 1 day max";
			Logger.getLogger("global").severe( temp);
			throw new RuntimeException(temp);
		}

		// A subclass that passes true must call start itself or the cache is never swept.
		if (noStart == false)
			start();
	}
	
	protected void start() 
	{
		if (mySweepInterval > 0)
		{
			myThread = new Thread(this);
			myThread.start();
		}
	}
	/**
	 * Interrupting each thread ends its run loop. The caches stay usable but are no longer swept.
	 */
	static public void closeAllThreads()
	{
		if (knownCaches == null || knownCaches.size() == 0)
			return;
		synchronized(knownCaches)
		{
			for (WorkingSetCache<?,?> w : knownCaches)
			{
				if (w.myThread != null)
					w.myThread.interrupt();
			}
			knownCaches.clear(); // release the super referenced data so garbage collector can free
		}
	}
	
	/**
	 * process every entry in the cache
	 * and depending on usage, accept it or remove it
	 */
	protected void processAll()
	{	
		// The count is reset before the sweep, so readers may see a partial value mid-sweep.
		currentActiveCount = 0;
		synchronized(theCache)
		{
			Set<K> keySet = theCache.keySet();
			for (K key : keySet)
			{
				WorkingSetObject<V> wso = theCache.get(key);
				// Synchronizing on the map does not block ConcurrentHashMap's own operations, so
				// another thread can remove a key between iteration and get.
				if (wso == null) continue; // race condition so reduce NPs
				if (wso.usedThisCycle == true)
				{
					//  has been used this-cycle
					currentActiveCount++;
					wso.usedThisCycle = false;
				}
				else
				{
					// ConcurrentHashMap's key iterator tolerates removal during the loop.
					theCache.remove(key);
				}
			}
		}
	}
	
	public void run() 
	{
		boolean done = false;
		while(done == false) 
		{	
			try
			{
				// Sleeps first, so the first sweep comes one full interval after start.
				Thread.sleep(mySweepInterval);
				numSweeps++;
				processAll();
			}
			catch (InterruptedException e)
			{
				// interrupted, stop sweeping
				done = true;
			}
		} // end while
	} // end run
	
	/**
	 * puts a V with a key K into the cache. 
	 * NOTE -- will return previous value if key existed
	 * @param key
	 * @param value
	 * @return V that existed before call was made
	 */
	public V put(K key, V value)
	{
		// The new entry is marked as used, which restarts its lifetime. Returns the previous
		// value, or null if there was none.
		WorkingSetObject<V> rval = null;
		WorkingSetObject<V> wso = new WorkingSetObject<V>(value);
		rval = theCache.put(key, wso);
		return rval != null ? rval.obj : null;
	}
	
	public V remove(K key)
	{
		WorkingSetObject<V> wso = theCache.remove(key);
		if (wso == null) 
		{
			numMiss++;
			return null;
		}
		numHits++;
		return (wso.obj);
	}
	
	public V get(K key)
	{
		WorkingSetObject<V> wso = theCache.get(key);
		if (wso == null) 
		{
			numMiss++;
			return null; 
		}
		numHits++;
		// Only get marks an entry as used; containsKey, contains and remove do not.
		wso.usedThisCycle = true;
		return wso.obj;
	}
	
	public boolean containsKey(K key)
	{
		return theCache.containsKey(key);
	}
	
	/**
	 * 
	 * @param value
	 * @return true if a matching object exists
	 */
	public boolean contains(V value)
	{
		// Linear scan over all values, and matching entries are not marked as used.
		numSlowSearches++;
		Collection<WorkingSetObject<V>> wsoColl = theCache.values();
		Iterator<WorkingSetObject<V>> it = wsoColl.iterator();
		while(it.hasNext())
		{
			WorkingSetObject<V> wso = it.next();
			if (wso.obj.equals(value))
				return true;
		}
		return false;
	}
	
	/**
	 * 
	 * @param value
	 * @return the key, null if it didn't exist
	 * NOTE: this method could be intensive
	 */
	public K getKeyForValue(V value)
	{
		numSlowSearches++;
		synchronized(theCache)
		{
			Iterator keys = theCache.keySet().iterator();
			while(keys.hasNext())
			{
				K key = (K)keys.next();
				V obj = theCache.get(key).obj;
				if (obj.equals(value))
					return key;
			}
		}
		return null;
	}
	
	/**
	 * Live view of the map: removing a key through it removes the cache entry.
	 */
	public Set<K> keySet()
	{
		return theCache.keySet();
	}
	
	/**
	 * 
	 * @return return clone of all cache's values
	 */
	public HashSet<V> getValues()
	{
		numSlowSearches++;
		HashSet<V> rval =  new HashSet<V>();
		synchronized(theCache)
		{
			Collection<WorkingSetObject<V>> wsoColl = theCache.values();
			Iterator<WorkingSetObject<V>> it = wsoColl.iterator();
			while(it.hasNext())
			{
				WorkingSetObject<V> wso = it.next();
				rval.add(wso.obj);
			}
		}
		return rval;
	}

	/**
	 * @return the about of objects in cache considered active, approximate
	 */
	public long getCurrentActiveCount()
	{
		return currentActiveCount;
	}
	
	public long getNumberSlowSearches()
	{
		return numSlowSearches;
	}
	
	public int size()
	{
		return theCache.size();
	}
	
	public void clear()
	{
		theCache.clear();
	}
	
	public HashMap<String, Object> getStatistics()
	{
		HashMap<String, Object> rval  = new HashMap<String, Object>(10);
		// The interval is reported in milliseconds, not minutes.
		rval.put("interval", new Long(mySweepInterval));
		rval.put("sweeps", new Long(numSweeps));
		rval.put("hits", new Long(numHits));
		rval.put("misses", new Long(numMiss));
		rval.put("size", new Long(theCache.size()));
		rval.put("slowsrch", new Long(numSlowSearches));
		rval.put("approxActiveCount", new Long(currentActiveCount));
		return rval;
	}
	
		
	/**
	 * Entries start marked as used, so a new entry survives the first sweep after insertion. Put
	 * then never get: the first sweep clears the flag and the second removes the entry.
	 */
	static class WorkingSetObject <V>
	{		
		boolean usedThisCycle = true;
		V obj;
		
		WorkingSetObject(V rhs)
		{
			obj = rhs;
		}
	}

	public void quickDump() 
	{
		System.out.println("quick dump");
		synchronized(theCache)
		{
			Collection wsoColl = theCache.values();
			Iterator it = wsoColl.iterator();
			while(it.hasNext())
			{
				WorkingSetObject wso = (WorkingSetObject)it.next();
				System.out.println(wso.obj == null ? "null" : wso.obj.toString() + " used: "+ wso.usedThisCycle );
			}
		}
		System.out.println("stats: "+getStatistics().toString()+"\n");
	}
}
