/*
 * Wraps a PriorityQueue so that add, offer and addAll skip any element the queue already contains,
 * doing the check and insert under one Mutex. Ordering comes from natural order or from the
 * comparator given at construction. Reads such as poll, peek, size, iterator and retainAll go
 * straight to the backing queue without the lock.
 */
package com.pelratix.utils.collections;

import com.pelratix.utils.threads.Mutex;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.PriorityQueue;
import java.util.Queue;

/**
 * This class implements a priority queue class that never contains duplicates
 */
public class UniquePriorityQueue<E> implements Iterable<E>, Collection<E>, Queue<E>, Cloneable
{
	private PriorityQueue<E> requests;
	private Mutex lock = new Mutex(); // for queue operations
	
	public UniquePriorityQueue()
	{
		requests = new PriorityQueue<E>();
	}

	public UniquePriorityQueue(Comparator< ? super E> comparator)
	{
		// 11 is the initial capacity, which this PriorityQueue constructor requires alongside the
		// comparator.
		requests = new PriorityQueue<E>(11, comparator);
	}
	
	@Override
	public Iterator<E> iterator()
	{
		// Elements come back in the heap's internal order, not in priority order.
		return requests.iterator();
	}

	public Comparator<? super E> comparator()
	{
		return requests.comparator();
	}

	@Override
	public int size() 
	{
		return requests.size();
	}

	@Override
	public boolean isEmpty() {
		return requests.isEmpty();
	}

	@Override
	public boolean contains(Object o) {
		return requests.contains(o);
	}

	@Override
	public Object[] toArray() 
	{
		return requests.toArray();
	}

	@Override
	public <T> T[] toArray(T[] a) 
	{
		return requests.toArray(a);
	}

	@Override
	public boolean add(E o) 
	{
		lock.lock();
		boolean rval = false;
		
		// The duplicate test is equals through a linear scan, so each add costs O(n). For example,
		// adding 5 to a queue holding 5 returns false and leaves the size unchanged.
		if (requests.contains(o) == true)
		{
			lock.free();
			return false;
		}
		
		rval = requests.add(o);
		lock.free();
		return rval;
	}

	@Override
	public boolean remove(Object o) {
		lock.lock();
		boolean rval = requests.remove(o);
		lock.free();
		return rval;
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		lock.lock();
		boolean rval = requests.containsAll(c);
		lock.free();
		return rval;
	}

	@Override
	public boolean addAll(Collection<? extends E> c) {
		boolean rval = false;
		lock.lock();
		if (c == null)
		{
			lock.free();
			return rval;
		}
		// rval ends true if any element went in; a repeat within c is dropped after its first
		// copy.
		for (E one : c)
			rval |= add(one);
		lock.free();
		return rval;
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		lock.lock();
		boolean rval = requests.removeAll(c);
		lock.free();
		return rval;
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		return requests.retainAll(c);
	}

	@Override
	public void clear() {
		lock.lock();
		requests.clear();
		lock.free();
	}

	@Override
	public boolean offer(E o) {
		lock.lock();
		try {
			// Both returns sit inside try, so the finally frees the lock on every path.
			if (requests.contains(o))
				return false;
			return requests.offer(o);
		} finally {
			lock.free();
		}
	}

	@Override
	public E poll() {
		return requests.poll();
	}

	@Override
	public E remove() {
		E rval = null;
		lock.lock();
		try {
			rval = requests.remove();
		} finally {
			lock.free();
		}
		return rval;
	}

	@Override
	public E peek() {
		return requests.peek();
	}

	@Override
	public E element() {
		return requests.element();
	}

	/**
	 * Clone this queue to a new one
	 * @throws CloneNotSuppportedException 
	 */
	@SuppressWarnings("unchecked")
	public UniquePriorityQueue<E> clone() throws CloneNotSupportedException
	{
		// The copy keeps the same comparator and re-adds every element, ending with the same
		// contents.
		Comparator<? super E> clonecomparator = requests.comparator();
		lock.lock();
		UniquePriorityQueue<E> rval = new UniquePriorityQueue<E>(clonecomparator);
		Iterator<E> it = requests.iterator();
		while(it.hasNext())
		{
			rval.add(it.next());
		}
		lock.free();
		return rval;
	}
}
