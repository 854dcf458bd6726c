package com.pelratix.utils.xml;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * the tag to class table of XMLInputStream, held in scopes: what is
 * associated while a scope is open is dropped when it is popped
 */
public class XMLTagClassMatcher
{

    private ArrayList<HashMap<String, Class>> scopes = new ArrayList<HashMap<String, Class>>();

    public XMLTagClassMatcher()
    {
        push();
    }

    public void push()
    {
        scopes.add(new HashMap<String, Class>());
    }

    public void pop()
    {
        scopes.remove(scopes.size() - 1);
    }

    public void associateTagToClass(String tag, Object exampleObject)
    {
        scopes.get(scopes.size() - 1).put(tag, exampleObject.getClass());
    }

    public void associateTagToClass(Object exampleObject)
    {
        associateTagToClass(((XMLOutputSerializable) exampleObject).getXMLTag(), exampleObject);
    }

    /**
     * @return the class for the tag, looked up from the innermost scope out, null when unknown
     */
    public Class lookUpClassFromTag(String tag)
    {
        for (int i = scopes.size() - 1; i >= 0; i--)
        {
            Class cl = scopes.get(i).get(tag);
            if (cl != null)
            {
                return cl;
            }
        }
        return null;
    }
}
