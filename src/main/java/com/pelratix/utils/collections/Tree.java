package com.pelratix.utils.collections;

import java.util.Collection;
import java.util.Iterator;

public interface Tree<T> extends Collection<T> 
{
	public Tree<T> getParent();
	
	public <T extends Tree> void setParent(T parent);
	
	/**
	 * AbstractTree.size treats a null result as having no subtrees.
	 */
	public Collection<? extends Tree> getSubtrees();
	
	/**
	 * @return an iterator for just this collection level
	 */
	public Iterator<? extends Tree> localIterator();
	
	public Iterator<T> iterator();
	
	/**
	 * Add this newNode as a subtree of this node
	 * @param newNode
	 * @return
	 */
	public boolean add(T newNode);
}
