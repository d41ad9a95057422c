package org.netbeans.jsptags.cleanup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;
import javax.servlet.jsp.PageContext;

/**
 * Keeps CleanupHandlers in a scope and cleans them up when that scope ends: page and request
 * scope at the end of the request, session scope when the session ends, application scope when
 * the web application stops. The container hears of it through this class as the listener
 * that the tag library descriptor declares, and as the filter that the library's
 * web-fragment.xml declares.
 */
public class CleanupRegistry
    implements ServletRequestListener, HttpSessionListener, ServletContextListener, Filter
{
    /**
     * The attribute, in the scope that ends, under which the handlers to clean up are listed.
     */
    static final String HANDLERS = CleanupRegistry.class.getName();

    /**
     * The request attribute that the container sets when the request ended in an error.
     */
    static final String ERROR_EXCEPTION = "javax.servlet.error.exception";

    /**
     * Names the handler and stores it under name in scope, where the tags read it back.
     */
    public static void register(PageContext pageContext,
                                CleanupHandler handler,
                                String name,
                                int scope)
    {
        handler.setName(name);
        pageContext.setAttribute(name, handler, scope);
        // The page ends with its request.
        int listScope = (scope == PageContext.PAGE_SCOPE) ? PageContext.REQUEST_SCOPE : scope;
        synchronized(CleanupRegistry.class){
            List handlers = (List)pageContext.getAttribute(HANDLERS, listScope);
            if(handlers == null){
                handlers = new ArrayList();
                pageContext.setAttribute(HANDLERS, handlers, listScope);
            }
            handlers.add(handler);
        }
    }

    /**
     * Cleans up every handler listed; the list has already been taken out of its scope, so no
     * handler is cleaned up twice. A handler that fails does not keep the others from their
     * cleanup; the first failure is thrown after them.
     */
    static void cleanup(Object handlers, boolean abort)
    {
        if(handlers == null){
            return;
        }
        RuntimeException failure = null;
        for(Object handler : (List)handlers){
            try{
                ((CleanupHandler)handler).cleanup(abort);
            }catch(RuntimeException e){
                failure = (failure == null) ? e : failure;
            }
        }
        if(failure != null){
            throw failure;
        }
    }

    public void requestDestroyed(ServletRequestEvent event)
    {
        Object handlers = event.getServletRequest().getAttribute(HANDLERS);
        event.getServletRequest().removeAttribute(HANDLERS);
        cleanup(handlers, event.getServletRequest().getAttribute(ERROR_EXCEPTION) != null);
    }

    public void sessionDestroyed(HttpSessionEvent event)
    {
        Object handlers = event.getSession().getAttribute(HANDLERS);
        event.getSession().removeAttribute(HANDLERS);
        cleanup(handlers, false);
    }

    public void contextDestroyed(ServletContextEvent event)
    {
        Object handlers = event.getServletContext().getAttribute(HANDLERS);
        event.getServletContext().removeAttribute(HANDLERS);
        cleanup(handlers, false);
    }

    /**
     * Sets the error attribute on a request whose handling threw, before the request ends:
     * some containers set it only after the request listeners have been called.
     */
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
        throws IOException, ServletException
    {
        try{
            chain.doFilter(request, response);
        }catch(Throwable t){
            request.setAttribute(ERROR_EXCEPTION, t);
            throw t;
        }
    }

    public void init(FilterConfig config)
    {
    }

    public void destroy()
    {
    }

    public void requestInitialized(ServletRequestEvent event)
    {
    }

    public void sessionCreated(HttpSessionEvent event)
    {
    }

    public void contextInitialized(ServletContextEvent event)
    {
    }
}
