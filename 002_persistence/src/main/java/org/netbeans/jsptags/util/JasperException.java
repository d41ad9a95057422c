package org.netbeans.jsptags.util;

import javax.servlet.jsp.JspException;

/**
 * The JspException that the tags throw, made from a message, or from an exception and a message.
 * The exception is kept as the cause.
 */
public class JasperException extends JspException
{
    public JasperException(String message){
        super(message);
    }

    public JasperException(Exception exc, String message){
        super(message, exc);
    }
}
