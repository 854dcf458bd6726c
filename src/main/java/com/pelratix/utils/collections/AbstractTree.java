package com.pelratix.utils.collections;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

public abstract class AbstractTree<T extends Tree> extends AbstractCollection<T> implements Tree<T> 
{
	private Tree<T> parent;

	@Override
	public Tree<T> getParent() 
	{
		return parent;
	}

	@Override
	public <T extends Tree> void setParent(T parent) 
	{
		this.parent = parent;
	}
	
	/**
	 * Counts each subtree that is a Collection as one node plus its own size; other entries add
	 * nothing and a null subtree collection gives 0. Two childless subtrees give 2.
	 */
	@Override
	public int size()
	{
		int total = 0;
		Collection<? extends Tree> subtrees = getSubtrees();
		if (subtrees == null) return total;
		Iterator iter = subtrees.iterator();
		while(iter.hasNext())
		{
			Object obj = iter.next();
			if (obj instanceof Collection)
				total += 1 + ((Collection)obj).size();
		}
		return total;
	}
	/**
	 * Find how far from root the node is
	 * @return the number of nodes from root to this node
	 */
	public int depth()
	{
		Tree<T> pUnit = getParent();
		int count = 0;
		while(pUnit != null)
		{
			count++;
			pUnit = pUnit.getParent();
		}
		return count;
	}

	/**
	 * This will traverse the children and their children recursively
	 * users should be careful about recursing into the results 
	 * If you do not wish to iterate recursively use localIterator instaed
	 * @see -- com.pelratix.utils.collections.RecursiveTreeIterator
	 */
	@Override
	public Iterator<T> iterator() 
	{
		return new RecursiveTreeIterator<T>(this);
	}
}
