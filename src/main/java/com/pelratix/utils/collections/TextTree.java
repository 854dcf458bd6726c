package com.pelratix.utils.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

/**
 * A tree of text nodes, each holding a tag, a value and properties,
 * as XMLTreeBuildingReader builds it from XML
 */
public class TextTree extends AbstractTree<TextTree>
{
	private TagValProp node;
	private ArrayList<TextTree> subtrees = new ArrayList<TextTree>();

	public TextTree(String tag, String value, Properties properties)
	{
		node = new TagValProp(tag, value, properties, this);
	}

	public TextTree(String tag, String value, Properties properties, ArrayList<TextTree> children)
	{
		this(tag, value, properties);
		for (TextTree child : children)
			add(child);
	}

	@Override
	public boolean add(TextTree newNode)
	{
		newNode.setParent(this);
		return subtrees.add(newNode);
	}

	public void setProperties(Properties p)
	{
		node.setProperties(p);
	}

	@Override
	public Collection<TextTree> getSubtrees()
	{
		return subtrees;
	}

	@Override
	public Iterator<TextTree> localIterator()
	{
		return subtrees.iterator();
	}

	/**
	 * @return this node or the first node below it, depth first, with this tag; null if none
	 */
	public TextTree getSubTreeMatching(String tag)
	{
		if (tag.equals(node.getTag()))
			return this;
		for (TextTree child : subtrees)
		{
			TextTree found = child.getSubTreeMatching(tag);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * @return this node's value, else the first value found below it
	 */
	public String getFirstValue()
	{
		if (node.getValue() != null)
			return node.getValue();
		for (TextTree child : subtrees)
		{
			String value = child.getFirstValue();
			if (value != null)
				return value;
		}
		return null;
	}

	public boolean getFirstValueAsBoolean()
	{
		return Boolean.valueOf(getFirstValue()).booleanValue();
	}

	public String getValueMatching(String tag)
	{
		TextTree match = getSubTreeMatching(tag);
		return (match == null) ? null : match.getFirstValue();
	}

	/**
	 * @return one line a node, indented by its depth
	 */
	public String toStringAsTree()
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < depth(); i++)
			sb.append("  ");
		sb.append(node).append("\n");
		for (TextTree child : subtrees)
			sb.append(child.toStringAsTree());
		return sb.toString();
	}
}
