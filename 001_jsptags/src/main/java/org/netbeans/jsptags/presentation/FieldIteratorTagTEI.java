/*
 * Tells the JSP container which scripting variables the FieldIterator tag creates: one per naming
 * attribute the page supplies, Integer for the index and iteration count, Object for the current
 * and results objects, each declared new and visible from the start tag on.
 */
package org.netbeans.jsptags.presentation;

import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * FieldIterator tag extra info.
 */
public class FieldIteratorTagTEI extends TagExtraInfo {
    /**
     * Collects the declarations in the fixed order index, iterations, current object, results
     * object; with none of these attributes set it returns an empty array.
     */
    public VariableInfo[] getVariableInfo(TagData data) {
        // indexVar, iterationsVar, currentObjectVar, resultsObjectVar;
        Vector vars = new Vector ();
        String index = data.getAttributeString ("indexVar");
        if (index != null) {
            // The Integer type matches the Integer values the tag stores under this name.
            VariableInfo v = new VariableInfo (index, "java.lang.Integer", true, VariableInfo.AT_BEGIN);
            vars.addElement (v);
        }
        
        String iterations = data.getAttributeString ("iterationsVar");
        if (iterations != null) {
            VariableInfo v = new VariableInfo (iterations, "java.lang.Integer", true, VariableInfo.AT_BEGIN);
            vars.addElement (v);
        }
        
        String current = data.getAttributeString ("currentObjectVar");
        if (current != null) {
            VariableInfo v = new VariableInfo (current, "java.lang.Object", true, VariableInfo.AT_BEGIN);
            vars.addElement (v);
        }
        
        String results = data.getAttributeString ("resultsObjectVar");
        if (results != null) {
            VariableInfo v = new VariableInfo (results, "java.lang.Object", true, VariableInfo.AT_BEGIN);
            vars.addElement (v);
        }
        
        // The array is sized to the number of declarations collected, so it holds no null slots.
        VariableInfo[] infos = new VariableInfo[vars.size ()];
        int i = 0;
        for (Enumeration en = vars.elements (); en.hasMoreElements (); i++) {
            infos[i] = (VariableInfo)en.nextElement ();
        }
        
        return infos;
    }
   
    /**
     * Every attribute combination is accepted.
     */
    public boolean isValid(TagData data) {
        return true;
    }
}
