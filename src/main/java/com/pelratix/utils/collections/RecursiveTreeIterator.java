/*
 * Yields every node below a start tree depth first, pre-order, using a stack of child iterators:
 * next returns a child and pushes that child's iterator, and hasNext first pops spent iterators.
 */
package com.pelratix.utils.collections;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * Iterates over every node below a tree, the children and their
 * children, depth first
 */
public class RecursiveTreeIterator<T extends Tree> implements Iterator<T>
{
	private LinkedList<Iterator<? extends Tree>> pending = new LinkedList<Iterator<? extends Tree>>();

	public RecursiveTreeIterator(Tree<T> start)
	{
		// The start node itself is never returned.
		pending.push(start.localIterator());
	}

	@Override
	public boolean hasNext()
	{
		while (!pending.isEmpty() && !pending.peek().hasNext())
			pending.pop();
		return !pending.isEmpty();
	}

	@Override
	@SuppressWarnings("unchecked")
	public T next()
	{
		if (!hasNext())
			throw new NoSuchElementException();
		Tree next = pending.peek().next();
		pending.push(next.localIterator());
		return (T) next;
	}
}
