/*
 * Defines an unchecked Error for XML failures that keeps an optional causing throwable in its own
 * field.
 */
package com.pelratix.utils.xml;

import java.io.PrintStream;
import java.io.PrintWriter;

public class XMLException extends Error
{

    Throwable causingThrowable = null;

    public XMLException()
    {
        super();
    }

    public XMLException(String message){
        super(message);
    }

    public XMLException(String message, Throwable th)
    {
        super(message);
        causingThrowable = th;
    }

    public void printStackTrace()
    {
        printStackTrace(System.err);
    }

    /**
     * Prints this error's trace, then, if a cause was given, a labelled line and the cause's
     * trace; the PrintWriter version does the same, and the no-argument version sends it to
     * System.err.
     */
    public void printStackTrace(PrintStream ps)
    {
        super.printStackTrace(ps);
        if (causingThrowable != null)
        {
            ps.println("Causing Exception: " + causingThrowable);
            causingThrowable.printStackTrace(ps);
        }
    }

    public void printStackTrace(PrintWriter pw)
    {
        super.printStackTrace(pw);
         if (causingThrowable != null)
        {
            pw.println("Causing Exception: " + causingThrowable);
            causingThrowable.printStackTrace(pw);
        }
   }
}
