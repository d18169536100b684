/*
 * Defines a fixed set of event constants for a PDF file, each a singleton built once in the static
 * initializer and compared by identity rather than by equals. The static predicates sort an event
 * into the document, mouse or form group. The getXxxActionName methods map an event in their group
 * to a name string and return null for any other event. The strings table must be built before the
 * static block runs, because CLICK takes its name from it.
 */
package org.galteza.pdf2;

/**
 * Event defines events that can occur in a PDF file. An event can be
 * <ul>
 * <li>A document event - opening or closing a document, before or after saving, before or after printing</li> 
 * <li>A mouse event - clicks, mouse movement, focus and blur</li>
 * <li>A form event - key presses, formatting and changes to a field value</li>
 * </ul>
 */

public final class Event
{
    public static final Event OPEN;
    public static final Event CLOSE;
	
    public static final Event CLICK;
    public static final Event MOUSEOVER;
    public static final Event MOUSEOUT;
    public static final Event MOUSEDOWN;
    public static final Event MOUSEUP;
    public static final Event FOCUS;
    public static final Event BLUR;
		
    public static final Event KEYPRESS;
    public static final Event FORMAT;
    public static final Event CHANGE;
    public static final Event OTHERCHANGE;
		
    public static final Event PRE_SAVE;
    public static final Event POST_SAVE;
		
    public static final Event PRE_PRINT;
    public static final Event POST_PRINT;
	
    /**
     * Holds all seventeen constants in the order the static block lists them.
     */
    public static final Event[] ALL;
		
    private String name;

    /**
     * Declared above the static block so that its initializer runs first; if the two were swapped,
     * CLICK would be built from strings[7] while the array was still null and class loading would
     * fail.
     */
    private static String strings[] = { 
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars(""))
    };

    /**
     * The constructor is private, so the static block makes the only instances and identity checks
     * like event==OPEN are enough.
     */
    private Event(String name) {
        this.name = name;
    }
	
    static {
        OPEN = new Event(xorString(xorChars("")));
        CLOSE = new Event(xorString(xorChars("")));
        CLICK = new Event(strings[7]);
        MOUSEOVER = new Event(xorString(xorChars("")));
        MOUSEOUT = new Event(xorString(xorChars("")));
        MOUSEDOWN = new Event(xorString(xorChars("")));
        MOUSEUP = new Event(xorString(xorChars("")));
        FOCUS = new Event(xorString(xorChars("")));
        BLUR = new Event(xorString(xorChars("")));
        KEYPRESS = new Event(xorString(xorChars("")));
        FORMAT = new Event(xorString(xorChars("")));
        CHANGE = new Event(xorString(xorChars("")));
        OTHERCHANGE = new Event(xorString(xorChars("")));
        PRE_SAVE = new Event(xorString(xorChars("")));
        POST_SAVE = new Event(xorString(xorChars("")));
        PRE_PRINT = new Event(xorString(xorChars("")));
        POST_PRINT = new Event(xorString(xorChars("")));
        ALL = new Event[] { OPEN, CLOSE, CLICK, MOUSEOVER, MOUSEOUT, MOUSEDOWN, MOUSEUP, FOCUS, BLUR, 
            KEYPRESS, FORMAT, CHANGE, OTHERCHANGE, PRE_SAVE, POST_SAVE, PRE_PRINT, POST_PRINT
        };
    }

    /**
     * Return the name of the event.
     */
    public String toString() {
        return name;
    }
    
    /**
     * Maps only the six events that isDocumentEvent accepts and returns null for the rest, so a
     * caller can test the result instead of the group.
     */
    static String getActionName(Event event) {
        if (event==OPEN) return strings[2];
        if (event==CLOSE) return strings[3];
        if (event==PRE_SAVE) return strings[5];
        if (event==POST_SAVE) return strings[1];
        if (event==PRE_PRINT) return strings[0];
        if (event==POST_PRINT) return strings[4];
        return null;
    }
    
    /**
     * Maps only OPEN and CLOSE, the same pair that isOpenOrClose accepts.
     */
    static String getDocumentActionName(Event event) {
        if (event==OPEN) return "";
        if (event==CLOSE) return "";
        return null;
    }
    
    /**
     * Maps the seven events that isMouseEvent accepts. CLICK reads strings[7], the same entry used
     * as its own name.
     */
    static String getMouseActionName(Event event) {
        if (event==CLICK) return strings[7];
        if (event==MOUSEOVER) return "";
        if (event==MOUSEOUT) return "";
        if (event==MOUSEDOWN) return "";
        if (event==MOUSEUP) return "";
        if (event==FOCUS) return strings[6];
        if (event==BLUR) return strings[8];
        return null;
    }
    
    /**
     * Maps the four events that isFormEvent accepts.
     */
    static String getFormActionName(Event event) {
        if (event==KEYPRESS) return "";
        if (event==FORMAT) return "";
        if (event==CHANGE) return "";
        if (event==OTHERCHANGE) return "";
        return null;
    }
    
    static boolean isDocumentEvent(Event event) {
        return event==OPEN || event==CLOSE || event==PRE_SAVE || event==POST_SAVE || event==PRE_PRINT || event==POST_PRINT;
    }

    static boolean isOpenOrClose(Event event) {
        return event==OPEN || event==CLOSE;
    }

    static boolean isMouseEvent(Event event) {
        return event==CLICK || event==MOUSEOVER || event==MOUSEOUT || event==MOUSEDOWN || event==MOUSEUP || event==FOCUS || event==BLUR;
    }

    static boolean isFormEvent(Event event) {
        return event==KEYPRESS || event==FORMAT || event==CHANGE || event==OTHERCHANGE;
    }

    /**
     * XORs the character with 0x0d only when the input is one character long; longer input comes
     * back unchanged. The array from toCharArray is a new copy, so xorString can change it in
     * place.
     */
    private static char[] xorChars(String s) {
        char[] origc = s.toCharArray();
        if (origc.length==1) origc[0] ^= 0x0d;
        return origc;
    }

    /**
     * XORs each character with a key chosen by its index mod 5, so index 7 gives 7%5=2 and uses
     * 0x4e. The result is interned, so two equal names share one String.
     */
    private static String xorString(char[] origc) {
        for (int i = 0, l = origc.length; i<l; i++) {
            origc[i] ^= (char)(i%5==0 ? 0x32 : i%5==1 ? 0x40 : (i%5==2) ? 0x4e : (i%5==3) ? 0x09 : 0x0d);
        }
        return new String(origc).intern();
    }
}
