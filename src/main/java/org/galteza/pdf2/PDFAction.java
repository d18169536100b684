package org.galteza.pdf2;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import org.galteza.util.SeekableByteArrayOutputStream;

/**
 * <p>An Action that a PDF viewer may perform when it is triggered. An action can</p>
 * <ul>
 * <li>Move to a page, optionally at a specific position and zoom
 * <li>Open a URL
 * <li>Play a sound
 * <li>Run a "named action"
 * <li>Show or Hide a WidgetAnnotation
 * <li>Submit, reset or import form data
 * <li>Run some JavaScript
 * </ul>
 *
 * <p>Every action may have a further action attached, which is performed once
 * this one has completed - see {@link #setNext}.</p>
 */
public final class PDFAction extends PDFDictionary {
    
    /**
     * On FormSubmit actions, submit the data using an HTTP POST
     */
    public static final int METHOD_HTTP_POST=4;
    
    /**
     * On FormSubmit actions, submit the data using an HTTP POST
     * including the coordinates of the mouse click.
     */
    public static final int METHOD_HTTP_IMAGEMAP_POST=16 | 4;

    /**
     * On FormSubmit actions, set the method to Forms Data Format
     */
    public static final int METHOD_FDF = 0;
    
    /**
     * On FormSubmit actions, set the method to XML Forms Data Format
     */
    public static final int METHOD_XML = 32;
    
    /**
     * On FormSubmit actions, set the method to Forms Data Format
     * including annotations.
     */
    public static final int METHOD_FDF_WITH_ALL_ANNOTATIONS = 128;
    
    /**
     * On FormSubmit actions, set the method to Forms Data Format
     * including a restricted set of annotations.
     */
    public static final int METHOD_FDF_WITH_MY_ANNOTATIONS = 128 | 1024;
    
    /**
     * On FormSubmit actions, set the method to PDF
     */
    public static final int METHOD_PDF = 256;
    
    // Used in place of named actions that the document doesn't define
    static final PDFAction unresolved;
    
    private static String[] strings = new String[] {
        charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
        charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")), charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
        charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
        charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
        charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
        charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
        charsToString(stringToChars("")), charsToString(stringToChars("")),
        charsToString(stringToChars("")), charsToString(stringToChars("")),
        charsToString(stringToChars("")), charsToString(stringToChars("")),
        charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
        charsToString(stringToChars("")), charsToString(stringToChars(""))
    };

    static {
        unresolved=named(charsToString(stringToChars("")));
    }

    PDFAction() { 
	super(strings[0]);
    }

    PDFAction(PDFArray dest) {
        super(strings[0]);
        putValue("",new PDFName(strings[18]));
        putValue("",dest);
    }

    private PDFAction(String type) {
        super(strings[0]);
        putValue("",new PDFName(type));
    }

    /**
     * Create a new action moving the user to a page and at a specific zoom and position.
     * Any parameter set to <code>Float.NaN</code> is left unspecified.
     *
     * @param page the page to display
     * @param left the left of the page, as a distance from the left edge
     * @param top the top of the page, as a distance from the bottom edge
     * @param zoom a zoom factor to apply. 1.0 corresponds to 100% zoom
     */
    public static PDFAction goTo(PDFPage page, float left, float top, float zoom)  {
        PDFArray dest=new PDFArray(5);
        dest.add(page);
        dest.add(new PDFName(strings[16]));
        if (Float.isNaN(left)) {
            dest.add(PDFObject.NULL);
        } else {
            dest.add(new PDFNumber(left));
        }
        if (Float.isNaN(top)) {
            dest.add(PDFObject.NULL);
        } else {
            dest.add(new PDFNumber(top));
        }
        if (Float.isNaN(zoom)) {
            dest.add(PDFObject.NULL);
        } else {
            dest.add(new PDFNumber(zoom));
        }
        return new PDFAction(dest);
    }    

    /**
     * Create a new action moving the user to the specified page.
     * Equivalent to <code>goTo(page,Float.NaN,Float.NaN,Float.NaN)</code>
     *
     * @param page the page to display
     */
    public static PDFAction goTo(PDFPage page) {
        return goTo(page,Float.NaN,Float.NaN,Float.NaN);
    }

    /**
     * Create a new action moving the user to the specified page and zooming to fit its dimensions.
     *
     * @param page the page to display
     */
    public static PDFAction goToFit(PDFPage page) {
        PDFArray dest=new PDFArray(2);
        dest.add(page);
        dest.add(new PDFName(strings[25]));
        return new PDFAction(dest);
    }

    /**
     * Create a new action moving the user to the specified page, zooming to the
     * page width and positioning a particular distance from the bottom of the page.
     *
     * @param page the page to display
     * @param top the top of the page, as a distance from the bottom edge
     */
    public static PDFAction goToFitWidth(PDFPage page, float top)  { 
        PDFArray dest=new PDFArray(3);
        dest.add(page);
        dest.add(new PDFName(strings[15]));
        dest.add(new PDFNumber(top));
        return new PDFAction(dest);
    }

    /**
     * Create a new action moving the user to the specified page, zooming to the
     * page height and positioning a particular distance from the left of the page.
     *
     * @param page the page to display
     * @param left the left of the page, as a distance from the left edge
     */
    public static PDFAction goToFitHeight(PDFPage page, float left) {
        PDFArray dest=new PDFArray(3);
        dest.add(page);
        dest.add(new PDFName(strings[17]));
        dest.add(new PDFNumber(left));
        return new PDFAction(dest);
    }

    /**
     * Create a new action moving the user to the specified page, so that
     * a specific rectangle of the page fills the viewing area.
     *
     * @param page the page to display
     * @param left the left edge of the rectangle to display
     * @param top the bottom edge of the rectangle to display
     * @param width the width of the rectangle to display
     * @param height the height of the rectangle to display
     */
    public static PDFAction goToFitRectangle(PDFPage page, float left, float top, float width, float height)  {
        PDFArray dest=new PDFArray(6);
        dest.add(page);
        dest.add(new PDFName(strings[29]));
        dest.add(new PDFNumber(left));
        dest.add(new PDFNumber(top));
        dest.add(new PDFNumber(left+width));
        dest.add(new PDFNumber(top+height));
        return new PDFAction(dest);
    }

    /**
     * Open a URL.
     *
     * @param dest the URL to open
     */
    public static PDFAction goToURL(URL dest) {
        return goToURL(dest,false);
    }

    /**
     * Open a URL, optionally in a new window.
     *
     * @param dest the URL to open
     * @param newwindow if the destination should be opened in a new window
     */
    public static PDFAction goToURL(URL dest, boolean newwindow) {
        PDFAction action=new PDFAction(strings[19]);
        action.putValue(strings[19],new PDFString(dest.toString(),TextEncoding.BYTE_STRING));
        if (newwindow) {
            action.putValue(strings[20],PDFBoolean.TRUE);
        }
        return action;
    }

    /**
     * Play a sound at full volume.
     *
     * @param sound the PDFSound to play
     */
    public static PDFAction playSound(PDFSound sound) {
        return playSound(sound,100,false,false);
    }

    /**
     * Play a sound with specified volume, optionally synchronously and repeatedly
     *
     * @param sound the PDFSound to play
     * @param volume the volume, expressed as a percentage from 0 to 100
     * @param synchronous if the sound should be played synchronously
     * @param repeat if the sound should repeat
     */
    public static PDFAction playSound(PDFSound sound, int volume, boolean synchronous, boolean repeat)  {
        PDFAction action=new PDFAction(strings[4]);
        action.putValue(strings[4],sound);
        if (volume>100) volume=100;
        if (volume<0)  volume=0;
        action.putValue(strings[2], new PDFNumber(volume/100f));
        if (synchronous) action.putValue(strings[1], PDFBoolean.TRUE);
        if (repeat) action.putValue(strings[3], PDFBoolean.TRUE);
        return action;
    }
    
    /**
     * Return a named action.
     *
     * @param name the name of the action to run
     */
    public static PDFAction named(String name) {
        PDFAction action=new PDFAction(strings[8]);
        action.putValue("",new PDFName(name));
        return action;
    }

    /**
     * Show a widget annotation which may have been hidden.
     *
     * @param annotation the annotation to show
     * @return the new action
     */
    public static PDFAction showWidget(WidgetAnnotation annotation) {
    	return widgetAction(annotation,true);
    }
    
    /**
     * Hide a widget annotation
     *
     * @param annotation the annotation to hide
     * @return the new action
     */
    public static PDFAction hideWidget(WidgetAnnotation annotation) {
    	return widgetAction(annotation,false);
    }
    
    private static PDFAction widgetAction(WidgetAnnotation annotation, boolean action) {
        PDFAction act=new PDFAction(strings[28]);
        act.putValue("",annotation);
        act.putValue("",action ? PDFBoolean.FALSE : PDFBoolean.TRUE);
        return act;
    }
    
    /**
     * Submit the form data to a URL.
     *
	 * @param url a URL to submit to
	 * @param flags a bitmask (made up of the METHOD_ fields) describing the form submission 
     */
    public static PDFAction formSubmit(String url, int flags) {
        PDFAction act=new PDFAction(strings[31]);
 		if (flags==METHOD_FDF || flags==METHOD_FDF_WITH_ALL_ANNOTATIONS 
		|| (flags==METHOD_FDF_WITH_MY_ANNOTATIONS && !url.endsWith(strings[45]))) {
			url+=strings[45];
		}

        PDFDictionary urlspec=new PDFDictionary(strings[23]);
        urlspec.putValue(strings[24],new PDFName(strings[23]));
        urlspec.putValue("",new PDFString(url,TextEncoding.BYTE_STRING));
        act.putValue("",urlspec);
        act.putValue(strings[27],new PDFNumber(flags));
        return act;
    }

    /**
     * Reset the form fields to their default values
     */
    public static PDFAction formReset() {
    	return new PDFAction(strings[21]);
    }
 
    /**
     * Import form data from the specified URL into this Document.
     */
    public static PDFAction formImportData(String Byte) {
        PDFAction act=new PDFAction(strings[22]);
        PDFDictionary dict=new PDFDictionary(strings[23]);
        dict.putValue(strings[24],new PDFName(strings[23]));
        dict.putValue("",new PDFString(Byte,TextEncoding.BYTE_STRING));
        act.putValue("",dict);
        return act;
    }

    /**
     * Run some JavaScript code. Short scripts are stored as a string, longer
     * ones as a stream. Newlines are stored as carriage returns.
     */
    public static PDFAction formJavaScript(String jscript) {
        PDFAction act=new PDFAction(strings[7]);
        if (jscript.length() < 100) {
            act.putValue(strings[6],new PDFString(jscript.replace('\n','\r'),TextEncoding.BYTE_STRING));
        } else {
            PDFStream stream=new PDFStream();
            stream.writeBytes(PDFObject.stringToBytes(jscript.replace('\n','\r')));
            stream.finish();
            act.putValue(strings[6],stream);
        }
        return act;
    }

    /**
     * Perform another action once this one has completed.
     * @param nextaction the next action to execute, or null to clear this
     */
    public void setNext(PDFAction nextaction) {
        if (nextaction==null) {
            removeEntry(strings[5]);
        } else {
            putValue(strings[5],nextaction);
        }
    }

    /**
     * Get the next action to perform, or null if none.
     * @return the next action to perform, or null if none
     */
    public PDFAction getNext() {
        return (PDFAction)getDictionary(strings[5]);
    }

    /**
     * Get the type of this action. Named actions are returned with a prefix
     * followed by the name of the action.
     */
    public String getType() {
        String type=getString("").getName();
        if (type==strings[18]) {
            if (getDestination()!=null) {
                type=getDestination().name(1).getName();
            } else {
                // No destination - turn this into a named action
                putValue("",new PDFName(strings[8]));
                putValue("",new PDFName(strings[34]));
            }
        }
        if (type==strings[16]) {
            type=strings[18];
        } else if (type==strings[17] || type==strings[41]) {
            type=strings[43];
        } else if (type==strings[15] || type==strings[40]) {
            type=strings[36];
        } else if (type==strings[25] || type==strings[44]) {
            type=strings[37];
        } else if (type==strings[29]) {
            type=strings[32];
        } else if (type==strings[19]) {
            type=strings[23];
        } else if (type==strings[21]) {
            type=strings[35];
		} else if (type==strings[22]) {
            type=strings[38];
		} else if (type==strings[31]) {
            type=strings[33];
		} else if (type==strings[7]) {
			type=strings[39];
        } else if (type==strings[28]) {
        	PDFBoolean state=getBoolean("");
        	if (state!=null && !state.toString().equals(strings[30])) {
        		type=strings[11];
        	} else {
        		type=strings[10];
        	}
		} else if (type==strings[8]) {
            type=strings[42]+getString("").getName();
        }
        return type;
    }

    /**
     * If this action is a go-to-page action, return the page referenced by
     * this action, or null otherwise
     * @return the page referenced by this action
     */
    public PDFPage getPage() {
        PDFPage page=null;
        try {
            page=(PDFPage)getDestination().dictionary(0);
        } catch(Exception e) { } // Not a page destination
        return page;
    }

    /**
     * If this action is a playSound action, return the sound that would be played
     * @return the sound that would be played
     */
    public PDFSound getSound() {
        return (PDFSound)getStream(strings[4]);
    }

    /**
     * If this action is an action showing or hiding a WidgetAnnotation then
     * return the widget that will be hidden or displayed, otherwise return null.
     * @return the widget that will be hidden or displayed
     */
    public WidgetAnnotation getAnnotation() {
    	String type=getType();
    	if (!type.equals(strings[10]) && !type.equals(strings[11])) {
    		return null;
    	}
		PDFObject obj=resolve("");
		if (obj instanceof PDFArray) {
			obj=((PDFArray)obj).get(0);
		}
		return (WidgetAnnotation)obj;
	}

	/**
	 * Return the JavaScript embedded in this JavaScript Action, or null if there is none
	 */
	public String getJavaScript() {
		PDFObject res=resolve(strings[6]);
		if (res==null)
			return null;
		if (!(res instanceof PDFString || res instanceof PDFStream))
			return null;
			
		if (res instanceof PDFStream) {
            try {
                SeekableByteArrayOutputStream b=new SeekableByteArrayOutputStream();
                InputStream in=((PDFStream)res).openInputStream();
                PDFObject.copyStream(in,b,new byte[1024]);
                in.close();
                res=new PDFString(b.getUnderlyingByteArray());
            } catch(IOException e) {
  	       		throw new IllegalArgumentException(strings[9]+e);
            }
        }
		return ((PDFString)res).getValue(TextEncoding.TEXT_STRING).replace('\r','\n');
	}
    
    /**
     * If this action opens a URL or refers to a file specification, return
     * the URL, or null otherwise.
     * @return the URL that will be opened
     */
    public String getURL() {
        String dest=null;
        try {
            dest=getIndirect(strings[19]).getValue(TextEncoding.BYTE_STRING);
        } catch (Exception e) {
            try {
                dest=getDictionary("").getIndirect("").getValue(TextEncoding.BYTE_STRING);
            } catch (Exception e1) { }
        }
        return dest;
    }
    
    /**
     * Returns the form submission method, or -1 if the flags entry is not a number
     */
    public int getFormSubmitMethod() {
    	int t=-1;
        try {
            t=getNumber(strings[27]).intValue() & 0x5bc;
        } catch (ClassCastException cce) { }
        return t;
    }
    /**
     * If this action is a Goto action, return the coordinates specified by
     * this action - every value after the page and the fit type. Values that
     * are not numbers are returned as <code>Float.NaN</code>, except that a
     * missing zoom is returned as 0 when a left coordinate is set.
     * If there is no destination an empty array is returned.
     * @return coordinates specified by this action
     */
    public float[] getGoToCoordinates() {
        PDFArray dest=getDestination();
        float[] coords=new float[0];
        if (dest!=null) {
            coords=new float[dest.size()-2];
            for (int i=2;i<dest.size();i++) {
                if (dest.get(i) instanceof PDFNumber) {
                    coords[i-2]=dest.number(i).floatValue();
                } else {
                    coords[i-2]=Float.NaN;
                }
            }
        }
        if (coords.length==3 && Float.isNaN(coords[2]) && !Float.isNaN(coords[0])) {
            coords[2]=0f;
        }
        return coords;
    }

	private final PDFArray getDestination() {
    	if (getString("").getName().equals(strings[26])) return null;
        PDFObject dest=resolve("");
        if (dest==null) {
            return null;
        } else if (dest instanceof PDFArray) {
            return (PDFArray)dest;
        } else {
            // A named destination, looked up in the document
            String action=null;
            if (dest instanceof PDFString) {
                action=((PDFString)dest).getValue(TextEncoding.BYTE_STRING);
            } else if (dest instanceof PDFName) {
                action=((PDFName)dest).getName();
            }
    	    return ((PDFAction)getDocument().getNamedActions().get(action)).getArray("");
        }
    }
	
	static final PDFAction fromObject(PDFObject dictionary, PDF pdf) {
		PDFAction action;
		if (dictionary==null || dictionary instanceof PDFAction) {
		    action=(PDFAction)dictionary; // which may be null
			
		} else if (dictionary instanceof PDFArray) {
			action=new PDFAction((PDFArray)dictionary);
		
		} else if (dictionary instanceof PDFDictionary && ((PDFDictionary)dictionary).hasKey("")) {
			action=new PDFAction(((PDFDictionary)dictionary).getString("").getName());
			action.putAll((PDFDictionary)dictionary);
		
		} else if (dictionary instanceof PDFName || dictionary instanceof PDFString) { 
			String name;
			if (dictionary instanceof PDFName) {
				name=((PDFName)dictionary).getName();
			} else {
				name=((PDFString)dictionary).getValue(TextEncoding.TEXT_STRING);
			}
			Map actions=pdf.getNamedActions();
			action=(PDFAction)actions.get(name);
			if (action==null) {
				PDF.logMessage(strings[14],strings[12]+name+"");
				action=PDFAction.unresolved;
				actions.put(name,action);
			}
		
		} else {
			throw new IllegalArgumentException(strings[13]+dictionary+"");
		}
		return action;
	}       

    private static char[] stringToChars(String s) {
        char[] b=s.toCharArray();
        if (b.length==1) b[0]^=12;
        return b;
    }
    private static String charsToString(char[] b) {
        int len=b.length;
        for (int i=0;i<len;i++) {
            char m=0;
            switch(i%5) {
            case 0: m=(char)0x79; break;
            case 1: m=(char)0x6b; break;
            case 2: m=(char)0x10; break;
            case 3: m=(char)0x3c; break;
            default: m=(char)0xc;
            }
            b[i]^=m;
        }
        return new String(b).intern();
    }
}
