/*
 * Runs JavaScript in the applet's page through the JSObject window. Each public entry fetches the
 * applet from TWebUtil and, only while isJavaToJSEnabled holds, hands a function name or script to
 * a private helper that either invokes the function by name with call or evals a string;
 * getJSFunction builds that string from a name and arguments. Every helper catches any Throwable,
 * logs it at ERROR with the command, prints its stack trace and returns null or nothing.
 */
package com.zentefen.web002.WebUtil;

import java.applet.Applet;

import netscape.javascript.JSObject;

public class TLiveConnect {
   	static CmdList m_cmdList = new CmdList();    

    public static Object CallJavaScriptCommand(String theString){
		// The applet is fetched from TWebUtil on each call, so a null applet there makes the
		// helper return null.
		return CallJavaScriptCommand(TWebUtil.getApplet(), theString); 
	}
    private static Object CallJavaScriptCommand(Applet applet, String theString){
        Object ret = null;
        if(!isJavaToJSEnabled()) {
            return null;
        }
        if(applet!=null && theString!=null) {
            try {
                JSObject bwindow = JSObject.getWindow(applet);
                if(bwindow!=null) {
                    // On the MS VM the function is invoked by name, so text from the first '(' is
                    // cut and no arguments go along; elsewhere a bare name gets '()' and is
                    // evaluated. Example: 'go(1)' calls 'go' with no arguments on MS, but evals
                    // 'go(1)' elsewhere.
                    if(TWebUtil.isMsVM()) {
                        int index = theString.indexOf("(");
                        if(index !=-1) {
                            theString = theString.substring(0,index);
                        }
                        ret = bwindow.call(theString, null);
                    } else {
                        if(theString.indexOf("(")<0) {
                            theString = theString + "()";
                        }
                        ret = bwindow.eval(theString);
                    }
                }
            } catch (Throwable e) {
                TDebugOut.println(TDebugOut.ERROR, e.getClass().getName()+" in CallJavaScriptCommand " + theString);
                e.printStackTrace();
            }
        }
        return ret;
    }

    public static Object CallJavaScriptCommand(String theString, Object[] args){
		return CallJavaScriptCommand(TWebUtil.getApplet(), theString, args);
	}
    
    private static Object CallJavaScriptCommand(Applet applet, String theString, Object[] args){
        Object ret = null;
        String theCommand = null;            
        if(!isJavaToJSEnabled()) {
            return null;
        }
        if(applet!=null && theString!=null) {
            try {
                JSObject bwindow = JSObject.getWindow(applet);
                if(bwindow!=null) {
                    // The MS VM passes the argument objects through call; other VMs eval a string
                    // with the arguments written as JavaScript literals by getJSFunction.
                    if(TWebUtil.isMsVM()) {
                        ret = bwindow.call(theString, args);
                    } else {
                        theCommand = getJSFunction(theString, args);            
                        ret = bwindow.eval(theCommand);
                    }
                }
            } catch (Throwable e) {
                TDebugOut.println(TDebugOut.ERROR, e.getClass().getName()+" in CallJavaScriptCommand " + theString);
                e.printStackTrace();
            }
        }
        return ret;

    }

    public static void ExecuteJSFunction(String theString,
                                    Object[] args,
                                    int remainingTime,
                                    int interval,
                                    boolean bCatchReturnedObject, 
                                    boolean clearTimer,
                                    boolean sequential) {
        if(isJavaToJSEnabled()) {
            ExecuteJSFunction(TWebUtil.getApplet(), theString, args);
        }
    }        

    public static void ExecuteJSFunction(Applet applet,
                                         String theString,
                                         Object[] args,
                                         int remainingTime,
                                         int interval,
                                         boolean bCatchReturnedObject, 
                                         boolean clearTimer,
                                         boolean sequential) {
        if(isJavaToJSEnabled()) {
            ExecuteJSFunction(applet, theString, args);
        }
    }        

    
    private static void ExecuteJSFunction(Applet applet, String theString, Object[] args) {
        // The call string is built first, then evaluated; any value the script returns is dropped.
        String theCommand = getJSFunction(theString, args);        
        if(applet==null||theCommand==null) {
            return;
        }
        try {
            JSObject bwindow = JSObject.getWindow(applet);
            if(bwindow==null) return;
            bwindow.eval(theCommand);
        } catch (Throwable e) {
			TDebugOut.println(TDebugOut.ERROR, e.getClass().getName()+ " in eval " + theCommand);
            e.printStackTrace();
        }
    }

	/**
	 * -1 means undecided; the first isJavaToJSEnabled call stores 0 on MRJ and 1 elsewhere, and
	 * that answer holds for the rest of the run.
	 */
	private static int m_bJavaToJSEnabled = -1;
     
    public static boolean isJavaToJSEnabled(){
        if(m_bJavaToJSEnabled == -1) {
            m_bJavaToJSEnabled = TWebUtil.isMRJ()?0:1;
        }
        
        if(m_bJavaToJSEnabled!=1) {
            return false;
        }

        return true;
    }

    public static void ExecuteJSScript(String theCommand, 
                                       int remainingTime, 
                                       int interval, 
                                       boolean bCatchReturnedObject, 
                                       boolean clearTimer, 
                                       boolean sequential) {
        if(isJavaToJSEnabled()) {
            ExecuteJSScript(TWebUtil.getApplet(), theCommand);
        }

    }        
       
    /**
     * Evaluates the script text as given, with no call string built around it.
     */
    private static void ExecuteJSScript(Applet applet, String theCommand) {
        if(applet==null||theCommand==null) {
            return;
        }
        try {
            JSObject bwindow = JSObject.getWindow(applet);
            if(bwindow==null) return;
            bwindow.eval(theCommand);
        } catch (Throwable e) {
			TDebugOut.println(TDebugOut.ERROR, e.getClass().getName()+ " in eval " + theCommand);
            e.printStackTrace();
        }
    }

    
    /**
     * Strings go in single quotes with backslashes, apostrophes and line breaks escaped, and other
     * values use their string form. Example: "f" with
     * "a", Integer 3 and null gives "f('a',3,null)". A null array gives "f()".
     */
    public static String getJSFunction(String name, Object[] args) {
        //Compose the function call
        String call = "(";
        for(int i=0;args!=null&&i<args.length;i++) {
            // Only String values are quoted and escaped; any other object is written by
            // concatenation, so a Character x appears bare as x, and a comma follows each argument
            // but the last.
            if(args[i]!=null && args[i] instanceof String) {
                call = call + "'" + escapeJSString((String)args[i]) + "'";            
            } else {
                call = call + args[i];
            }
            if(i<args.length-1) call = call + ",";
        }
        call = call + ")";
        return name + call;
    }

    private static String escapeJSString(String s) {
        StringBuffer sb = new StringBuffer(s.length() + 8);
        for(int i=0;i<s.length();i++) {
            char c = s.charAt(i);
            // Each character is mapped once, so an input backslash becomes two and never merges
            // with a later escape; U+2028 and U+2029 are escaped because JavaScript treats them as
            // line breaks. Example: it's becomes it\'s.
            switch(c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
