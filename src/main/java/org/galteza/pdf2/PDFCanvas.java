package org.galteza.pdf2;

import java.awt.Paint;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Stack;

import org.galteza.util.IdentityMap;

public final class PDFCanvas extends PDFStream 
{
    private float width,height;
    private PDFStyle style, pageStyle;
    private Stack stateStack; 
    private int nextResourceId;
    private boolean pathOpen; 
    private float pathX, pathY;
    private OutputProfile profile;
    private Map resources; // Map<String,String>, bundle keys to their values
    private PDFColorSpaceType colorSpace; // the color space last set by the style

    PDFCanvas(float width, float height, PDFDictionary pagedict, boolean isnew)
    {
	super();
	stateStack=new Stack();
        this.width=width;
	this.height=height;
	nextResourceId=-1;
	pageStyle=new PDFStyle();
	style=new PDFStyle();
	profile=(OutputProfile)OutputProfile.Default.clone();
	if (pagedict==null)
	    pagedict=new PDFDictionary();
	getDictionary().putValue(s[6], pagedict);
	PDFArray procset=pagedict.getOrCreateNumber(s[40], 4);
	if (procset.size()==0)
	    procset.add(new PDFName(s[39]));
	if (isnew)
	{
	    getDictionary().putValue(s[13],new PDFName(s[12]));
	    getDictionary().putValue(s[16],new PDFName(s[7]));
	    getDictionary().putValue(s[15],getDictionary().getDictionary(s[6]));
	    getDictionary().putValue(s[4],new PDFArray((float)0,(float)0,width,height));
	    getDictionary().putValue(s[11],new PDFNumber(1));
	}
    }

    /**
     * Create a new, blank canvas of the specified size.
     * @param width width of canvas, in points. The width and height of a PDFCanvas are fixed once it is created.
     * @param height height of canvas, in points
     */
    public PDFCanvas(float width, float height)
    {
	this(width,height,null,true);
    }

    /**
     * Create a PDFCanvas from the specified page.
     * The page box, content and resources are copied to the PDFCanvas.
     */
    public PDFCanvas(PDFPage oldpage)
    {
	this(0,0,null,true);
	InputStream in;
	try
	{
	    in=oldpage.getContentStream();
	}
	catch (IllegalStateException e)
	{
	    throw new IllegalStateException(s[71]);
	}
	float[] box=oldpage.getBox(s[72]);
	if (box==null)
	    box=oldpage.getBox(s[70]);
	width=box[2]-box[0];
        height=box[3]-box[1];
	transform(1, 0, 0, 1, -box[0], -box[1]);
	try {
	    PDFObject.copyStream(in,getOutputStream(),new byte[1024]);
	    in.close();
	} catch (IOException e) {
	    throw new Error(s[69]+e); // Should never occur
	}
	nextResourceId=-1;
	PDFDictionary resdict=oldpage.getDictionary(s[15]);
	resdict=(resdict==null) ? new PDFDictionary() : (PDFDictionary)resdict.copy(new IdentityMap());
	getDictionary().putValue(s[6], resdict);
	getDictionary().putValue(s[15], resdict);
	getDictionary().putValue(s[4], new PDFArray((float)0,(float)0,width,height));
    }

    /**
     * Create a copy of another PDFCanvas, which must still be writable.
     * The resources of the original are deep-copied.
     */
    public PDFCanvas(PDFCanvas canvas)
    {
	super();
	if (!canvas.isWritable())
	    throw new IllegalStateException(s[33]);
	pageStyle=new PDFStyle(canvas.pageStyle);
	style=new PDFStyle(canvas.style);
	this.pathOpen = canvas.pathOpen;
	this.nextResourceId=canvas.nextResourceId;
	stateStack=new Stack();
	pathX=canvas.pathX;
	pathY=canvas.pathY;
	width=canvas.width;
	height=canvas.height;
	profile=(OutputProfile)canvas.getProfile().clone();
	resources = canvas.resources;
	getDictionary().merge(canvas.getDictionary());
	PDFObject resdict=(PDFObject)(canvas.getDictionary().getDictionary(s[6]));
	resdict=resdict.copy(new IdentityMap());
	getDictionary().putValue(s[13],new PDFName(s[12]));
	getDictionary().putValue(s[16],new PDFName(s[7]));
	getDictionary().putValue(s[11],new PDFNumber(1));
	getDictionary().putValue(s[15],resdict);
	getDictionary().putValue(s[6], resdict);
	getDictionary().putValue(s[4],new PDFArray((float)0,(float)0,canvas.getWidth(),canvas.getHeight()));
	try
	{
	    InputStream in=canvas.openInputStream();
	    writeFrom(in);
	    in.close();
	}
	catch (IOException e)
	{
	    throw new Error(s[32]+e); // Should never occur
	}
    }

    /**
     * Create a new canvas from a resource bundle. The bundle supplies the
     * width, height and content of the canvas; keys with a particular prefix
     * are stored as raw entries in nested resource dictionaries, and any other
     * keys are kept as strings.
     * @param name the name of the resource bundle. If it can't be found, it is
     * looked up again with a fixed prefix.
     * @param greystrength if less than 1, an alpha gradient derived from this
     * value is written before the content
     */
    public PDFCanvas(String name, float greystrength)
        throws MissingResourceException
    {
                super();
		ResourceBundle bundle;
		try
		{
		    bundle=ResourceBundle.getBundle(name);
		}
		catch (MissingResourceException e)
		{
		    // If that didn't work, try again with the prefixed name.
		    try
		    {
			bundle=ResourceBundle.getBundle(s[8]+name);
		    }
		    catch (MissingResourceException e2)
		    {
			throw e; // throw original
		    }
		}

		stateStack=new Stack();
		width=Float.parseFloat(bundle.getString(s[5]));
		height=Float.parseFloat(bundle.getString(s[9]));
	        nextResourceId=-1;
		pageStyle=new PDFStyle();
		style=new PDFStyle();
		profile=(OutputProfile)OutputProfile.Default.clone();
                getDictionary().putValue(s[13],new PDFName(s[12]));
                getDictionary().putValue(s[16],new PDFName(s[7]));
		getDictionary().putValue(s[4],new PDFArray((float)0,(float)0,width,height));
                getDictionary().putValue(s[11],new PDFNumber(1));
                PDFDictionary resdict=new PDFDictionary();
                getDictionary().putValue(s[6], resdict);
                getDictionary().putValue(s[15], resdict);

		resourceName(PDFColorSpaceType.CalRGB);
		writeString(s[10]);
		if (greystrength<1)
		{
		    int g2=(int)(greystrength*255.0f);
		    writeObject(PDFStyle.createAlphaGradient(g2,g2));
		    writeString(s[14]);
		}
		writeString(bundle.getString(s[3]));
		writeString(s[1]);

		resources=new HashMap();
		Enumeration ee=bundle.getKeys();
		while (ee.hasMoreElements())
		{
		    String key=(String)ee.nextElement();
		    if (key.startsWith(s[2]))
		    {
			// Walk the dotted key into nested dictionaries
			PDFDictionary dict=resdict;
			String text=bundle.getString(key);
			key=key.substring(key.indexOf('.')+1);
			int pos;
			while ((pos=key.indexOf('.'))>0) {
			    dict=dict.getOrCreateDictionary(key.substring(0,pos));
			    key=key.substring(pos+1);
			}

			// Store the value as raw data
			dict.putValue(key,new RawData(" "+text));
		    }
		    else if (!key.equals(s[5]) && !key.equals(s[9]) && !key.equals(s[3]))
		    {
			String text=bundle.getString(key);
			resources.put(key, text);
		    }
		}
		resources=Collections.unmodifiableMap(resources);
		flush();
    }

    public void flush()
    {
	if (stateStack.size()>0)
	    throw new IllegalStateException(s[67]);
	if (pathOpen)
	    throw new IllegalStateException(s[66]);
	super.flush();
    }

    PDFObject duplicate()
    {
	PDFCanvas copy=(PDFCanvas)super.duplicate();
	if (copy!=this)
	{
	    if (style!=null)
		copy.style=new PDFStyle(style);
	    if (pageStyle!=null)
		copy.pageStyle=new PDFStyle(pageStyle);
	    if (profile!=null)
		copy.profile=(OutputProfile)profile.clone();
	}
	return copy;
    }

    Map getResources()
    {
	return resources;
    }

    OutputProfile getProfile()
    {
	return getDocument()==null ? profile : getDocument().getProfile();
    }

    /**
     * Write a raw PDF content string to this canvas, after applying the
     * current style. The string is trimmed before it is written.
     * @param str the string to write
     */
    public void rawWrite(String str)
    {
	applyStyle();
	str=str.trim();
	writeString(s[18]
	+str
	+s[17]);
    }

    /**
     * Return the width of this PDFCanvas, in points.
     */
    public float getWidth() {
        return(width);
    }

    /**
     * Return the height of this PDFCanvas, in points.
     */
    public float getHeight() {
        return(height);
    }
    
    void writeFloat(float f) 
    {
	try {
	    PDFNumber.writeFloat(f,getOutputStream());
	} catch (IOException e) {}
    }

    void writeInt(int f) 
    {
	try {
	    PDFNumber.writeInt(f,getOutputStream());
	} catch (IOException e) {}
    }

    void writeObject(PDFObject o) 
    {
	if (o!=null)
	{
	    try {
		if (o instanceof PDFDictionary || o instanceof PDFStream || o instanceof PDFColorSpaceType)
		    PDFName.writeEscaped(resourceName(o),getOutputStream());
		else
		    o.writeTo(null,getOutputStream(),null);
		writeByte((byte)' ');
	    } catch (IOException e) {
		throw new Error(s[37]);
	    }
	}
    }

    void writeSpace() 
    {
	writeByte((byte)' ');
    }

    /**
     * Return the key under which the object is stored in this canvas' resources,
     * adding it if it isn't there yet.
     */
    String resourceName(PDFObject res)
    {
	String type=null;
	String name;
	if (res instanceof PDFFont)
	{
	    name=s[52];
	}
	else if (res instanceof PDFColorSpaceType)
	{
	    name=s[51];
	}
	else if (res instanceof PDFImage)
	{
	    name=s[12];
	}
	else if (res instanceof PDFCanvas)
	{
	    if (((PDFStream)res).getDictionary().getString(s[13]).stringValue().equals(s[53]))
		name=s[53];
	    else
		name=s[12];
	}
	else if (res instanceof PDFShadingPattern)
	{
	    name=s[53];
	}
	else if (res instanceof PDFDictionary && ((PDFDictionary)res).hasKey(s[13]) && ((PDFDictionary)res).getString(s[13]).equals(s[62]))
	{
	    name=s[62];
	}
	else 
	{
	    throw new RuntimeException(s[60]+res.getClass());
	}

	PDFDictionary resdict=getDictionary().getDictionary(s[6]);

	// Find the highest numbered key already in use
	if (nextResourceId==-1)
	{
	    nextResourceId=0;
	    Iterator ee=resdict.valueCollection().iterator();
	    while (ee.hasNext())
	    {
		PDFObject dict=(PDFObject)ee.next();
		if (dict instanceof PDFDictionary)
		{
		    Iterator e=((PDFDictionary)dict).keys().iterator();
		    while (e.hasNext())
		    {
			String key=(String)e.next();
			if (key.charAt(0)=='R')
			{
			    int val=0;
			    try {
				val=Integer.parseInt(key.substring(1));
			    } catch (NumberFormatException e2) {}
			    if (val>nextResourceId)
				nextResourceId=val;
			}
		    }
		}
	    }
	}

	PDFArray procset=resdict.getArray(s[40]);
	if (procset==null) 
	{
	    procset=new PDFArray(4);
	    resdict.putValue(s[40],procset);
	    procset.add(new PDFName(s[39]));
	}
	PDFDictionary dict=resdict.getOrCreateDictionary(name);
	Iterator ee=dict.entrySetView().iterator();
	while (ee.hasNext())
	{
	    Map.Entry entry=(Map.Entry)ee.next();
	    if (((PDFObject)entry.getValue()).equals(res))
		return (String)entry.getKey();
	}

	Object legacy=null;
	if (!(res==PDFColorSpaceType.DeviceRGB || res==PDFColorSpaceType.DeviceCMYK || res==PDFColorSpaceType.DeviceGray))
	{
	      String resname;
	      if (res==PDFColorSpaceType.CalRGB)
		resname=s[57];
	      else if (res instanceof PDFFont && !((PDFFont)res).getFontData().isMultiByte()
		  && (!(res instanceof StandardCJKFont)||((StandardCJKFont)res).isRegular()))
		resname=((PDFFont)res).getName();
	      else
		resname=""+(++nextResourceId);
	      dict.putValue(resname, res);
	      OutputProfile profile=getProfile();

	      // Record the features used by this resource
	      if (name==s[62])
	      {
		if (((PDFDictionary)res).hasKey(s[63]))
		    profile.record(0);
	      }
	      else if (name==s[53])
	      {
		profile.record(25);
	      }
	      else if (res instanceof PDFColorSpaceType) // is colour space
	      {
		if (((PDFColorSpaceType)res).isSpotBased()) // is spot colour
		{
		    profile.record(17);
		    PDFArray params=(PDFArray)((PDFColorSpaceType)res).getParams();
		    PDFColorSpaceType alt=(PDFColorSpaceType)params.get(2);
		    profile.record(23+alt.getComponents());
		}
		else if (((PDFColorSpaceType)res).isIccBased())
		{
		    if (profile.hasFeature(49))
			((PDFColorSpaceType)res).readIccProfile();
		    if (((PDFColorSpaceType)res).isIccBased())
			profile.record(11);
		}
		else
		{
		    profile.record(9+((PDFColorSpaceType)res).getComponents());
		}
	      }
	      else if (res instanceof PDFFont)
	      {
		if (!((PDFFont)res).hasEmbeddedFlag())
		    profile.record(15);
		if (((PDFFont)res).getFontData() instanceof FontCMap)
		    profile.record(14);
	      }
	      else if (res instanceof PDFShadingPattern)
	      {
		profile.record(18);
	      }
	      else if (res instanceof PDFImage)
	      {
		if (((PDFImage)res).getDictionary().hasKey(s[56]))
		    profile.record(21);
	      }
	      else if (res instanceof PDFCanvas)
	      {
		profile.record(6);
	      }

	      PDFName procsetname=null;
	      if (res instanceof PDFCanvas)
	      {
		procsetname=new PDFName(s[12]);
	      }
	      else if (res instanceof PDFImage)
	      {
		PDFColorSpaceType cs=((PDFImage)res).getColorSpace();
		if (cs!=null)
		{
		  if (cs.hasAlternate())
		    procsetname=new PDFName(s[55]);
		  else if (cs.getComponents()==1)
		    procsetname=new PDFName(s[54]);
		  else
		    procsetname=new PDFName(s[59]);
		}
	      }
	      else if (res instanceof PDFFont)
	      {
		procsetname=new PDFName(s[61]);
	      }
	      if (procsetname!=null && !procset.contains(procsetname)) 
		procset.add(procsetname);
	      return resname;
	}
	throw new Error(s[58]);
    }

    PDFStyle getStyle()
    {
	return style;
    }

    PDFStyle getCurrentStyle() { return getStyle(); }
    PDFDictionary getCanvasDictionary() { return getDictionary(); }
    void write(PDFObject o) { writeObject(o); }
    void writeNumber(float f) { writeFloat(f); }
    void writeNumber(int f) { writeInt(f); }
    void markContent(String str) { writeString(str); }

    /**
     * Write a raw PDF content string to this canvas after applying the
     * current style, as it is: not trimmed or wrapped as by {@link #rawWrite}.
     */
    void appendRaw(String str)
    {
	applyStyle();
	writeString(str);
    }

    /**
     * Set the color space the last color written to this canvas is in.
     */
    void setCurrentColorSpace(PDFColorSpaceType cs)
    {
	colorSpace=cs;
    }
    
    public void setStyle(PDFStyle newstyle)
    {
	if (newstyle!=null)
	{
	  if (newstyle.getFont()==null && style!=null)
	      newstyle.setFont(style.getFont(),style.getFontSize());
	  style=newstyle;
	}
    }
    
    void applyStyle()
    {
	if (this.style==null)
	    throw new IllegalStateException(s[43]);
	PDFFont font=style.getFont();
	if (font!=null)
	{
	  if (font instanceof StandardFont)
	  {
	    PDFDictionary dict=getDictionary().getOrCreateDictionary(s[44]);
	    PDFFont old=(PDFFont)dict.getDictionary(font.getBaseName());
	    if (old==null)
		dict.putValue(font.getBaseName(), font);
	    else if (old!=font)
		style.setFont(old,style.getFontSize());
	  }
	  else if (font instanceof StandardCJKFont && ((FontProgram)font.getFontData()).isRawUtf16())
	  {
	    getProfile().record(33);
	  }
	}
	style.writeChanges(pageStyle,this);
    }

    /**
     * Draw a line on the Canvas.
     * @param x1 the x position of the start of the line
     * @param y1 the y position of the start of the line
     * @param x2 the x position of the end of the line
     * @param y2 the y position of the end of the line
     */
    public void drawLine(float x1, float y1, float x2, float y2)
    {
	if (x1!=x2 || y1!=y2)
	{
	    Paint fill=style.getFillColor();
	    style.setFillColor(null);
	    pathMove(x1,y1);
	    pathLine(x2,y2);
	    pathPaint();
	    style.setFillColor(fill);
	}
    }

    /**
     * Draw a rectangle on the Canvas.
     * @param x1 the x coordinate of one corner of the rectangle
     * @param y1 the y coordinate of one corner of the rectangle
     * @param x2 the x coordinate of the opposite corner of the rectangle
     * @param y2 the y coordinate of the opposite corner of the rectangle
     */
    public void drawRectangle(float x1, float y1, float x2, float y2)
    {
	if (rectPath(x1,y1,x2,y2))
	  pathPaint();
    }

    /**
     * Draw a rectangle with rounded corners on the Canvas.
     * @param x1 the x coordinate of one corner of the rectangle
     * @param y1 the y coordinate of one corner of the rectangle
     * @param x2 the x coordinate of the opposite corner of the rectangle
     * @param y2 the y coordinate of the opposite corner of the rectangle
     * @param r The radius of the corners on the rectangle.
     */
    public void drawRoundedRectangle(float x1, float y1, float x2, float y2, float r)
    {
	if (roundedRectPath(x1,y1,x2,y2,r))
	    pathPaint();
    }

    /**
     * Draw a polygon with an arbitrary number of sides on the Canvas.
     * @param xcoord the x coordinates of the points of the polygon, as an array
     * @param ycoord the y coordinates of the points of the polygon, as an array
     */
    public void drawPolygon(float[] xcoord, float[] ycoord)
    {
	if (polygonPath(xcoord,ycoord))
	    pathPaint();
    }

    /**
     * Draw a circle on the Canvas - equivalent to the following;
     * <code>drawEllipseArc(x-r,y-r,x+r,y+r,0,360);</code>
     * @param x the x coordinate of the centre of the circle
     * @param y the y centre of the centre of the circle
     * @param r the radius of the circle
     */
    public void drawCircle(float x, float y, float r)
    {
	drawEllipseArc(x-r,y-r,x+r,y+r,0,360);
    }

    /**
     * Draw an ellipse on the Canvas - equivalent to the following;
     * <code>drawEllipseArc(left,top,right,bottom,0,360)</code>
     * @param left The x coordinate of the left edge of the bounding box surrounding the ellipse
     * @param top The y coordinate of the top edge of the anchor bounding box surrounding the ellipse
     * @param right The x coordinate of the right edge of the bounding box surrounding the ellipse
     * @param bottom The y coordinate of the bottom edge of the anchor bounding box surrounding the ellipse
     */
    public void drawEllipse(float left, float top, float right, float bottom)
    {
	drawEllipseArc(left, top, right, bottom, 0, 360);
    }

    /**
     * Draw an elliptical arc on the Canvas.
     * @param left The x coordinate of the left edge of the bounding box surrounding the ellipse
     * @param top The y coordinate of the top edge of the anchor bounding box surrounding the ellipse
     * @param right The x coordinate of the right edge of the bounding box surrounding the ellipse
     * @param bottom The y coordinate of the bottom edge of the anchor bounding box surrounding the ellipse
     * @param start The angle where the point starts, in degrees. 0 is due-north of the mid-point of the bounding box
     * @param end The angle where the point ends. 360 indicates a complete ellipse.
     */
    public void drawEllipseArc(float left, float top, float right, float bottom, float start, float end)
    {
	if (start!=end)
	{
	    if (left>right) {
		float t=left; left=right; right=t;
	    }
	    if (top>bottom) {
		float t=top; top=bottom; bottom=t;
	    }
	    float radx=(right-left)/2;
	    float rady=(bottom-top)/2;
	    pathMove((float)(left+radx+radx*Math.sin(start*Math.PI/180)), (float)(top+rady+rady*Math.cos(start*Math.PI/180)));
	    if (pathArc(radx*2,rady*2,start,end))
		pathPaint();
	    else
		pathCancel();
	}
    }

    /**
     * Draw an arc from a circle on the Canvas.
     * @param x the x coordinate of the centre of the circle
     * @param y the y centre of the centre of the circle
     * @param r the radius of the circle
     * @param start The angle where the point starts, in degrees. 0 is due-north of the centre.
     * @param end The angle where the point ends. 360 indicates a complete circle.
     */
    public void drawCircleArc(float x, float y, float r, float start, float end)
    {
	drawEllipseArc(x-r,y-r,x+r,y+r,start,end);
    }

    /**
     * Clip the canvas to the specified rectangle.
     * The clip remains until the graphics state is restored.
     * @param x1 the x coordinate of one corner of the rectangle
     * @param y1 the y coordinate of one corner of the rectangle
     * @param x2 the x coordinate of the opposite corner of the rectangle
     * @param y2 the y coordinate of the opposite corner of the rectangle
     */
    public void clipRectangle(float x1, float y1, float x2, float y2)
    {
	if (style==null)
	    setStyle(new PDFStyle(pageStyle));
	if (rectPath(x1,y1,x2,y2))
	    pathClip();
    }

    /**
     * Clip the canvas to the specified rectangle with rounded corners.
     * The clip remains until the graphics state is restored.
     * @param x1 the x coordinate of one corner of the rectangle
     * @param y1 the y coordinate of one corner of the rectangle
     * @param x2 the x coordinate of the opposite corner of the rectangle
     * @param y2 the y coordinate of the opposite corner of the rectangle
     * @param r The radius of the corners on the rectangle.
     */
    public void clipRoundedRectangle(float x1, float y1, float x2, float y2, float r)
    {
	if (style==null)
	    setStyle(new PDFStyle(pageStyle));
	if (roundedRectPath(x1,y1,x2,y2,r))
	    pathClip();
    }

    /**
     * Clip the canvas to the specified polygon.
     * The clip remains until the graphics state is restored.
     * @param xcoord the x coordinates of the points of the polygon, as an array
     * @param ycoord the y coordinates of the points of the polygon, as an array
     */
    public void clipPolygon(float[] xcoord, float[] ycoord)
    {
	if (style==null)
	    setStyle(new PDFStyle(pageStyle));
	if (polygonPath(xcoord,ycoord))
	    pathClip();
    }

    /**
     * Clip the canvas to the specified ellipse.
     * The clip remains until the graphics state is restored.
     * @param left The x coordinate of the left edge of the bounding box surrounding the ellipse
     * @param top The y coordinate of the top edge of the anchor bounding box surrounding the ellipse
     * @param right The x coordinate of the right edge of the bounding box surrounding the ellipse
     * @param bottom The y coordinate of the bottom edge of the anchor bounding box surrounding the ellipse
     */
    public void clipEllipse(float left, float top, float right, float bottom)
    {
	if (style==null)
	    setStyle(new PDFStyle(pageStyle));
	if (left>right) {
	    float t=left; left=right; right=t;
	}
	if (top>bottom) {
	    float t=top; top=bottom; bottom=t;
	}
	float radx=(right-left)/2;
	float rady=(bottom-top)/2;
	pathMove(left+radx,top+rady+rady);
	pathArc(radx*2,rady*2,0,360);
	pathClip();
    }

    /**
     * Clip the canvas to the specified circle.
     * The clip remains until the graphics state is restored.
     * @param x the centre of the circle
     * @param y the centre of the circle
     * @param r the radius of the circle
     */
    public void clipCircle(float x, float y, float r)
    {
	clipEllipse(x-r,y-r,x+r,y+r);
    }

    /**
     * Start a path operation, and move to the specified location.
     */
    public void pathMove(float x, float y)
    {
	if (!pathOpen)
	    applyStyle();
	else if (x==pathX && y==pathY)
	    return;
	pathOpen=true;
	writeFloat(x);
	writeSpace();
	writeFloat(y);
	writeString(s[36]);
	pathX=x;
	pathY=y;
    }

    /**
     * Add a line to a path operation. Returns true if the line is not redundant.
     */
    public boolean pathLine(float x, float y)
    {
	if (!pathOpen)
	    throw new IllegalStateException(s[50]);
	if (x==pathX && y==pathY)
	    return false;
	writeFloat(x);
	writeSpace();
	writeFloat(y);
	writeString(s[49]);
	pathX=x;
	pathY=y;
	return true;
    }

    /**
     * Add a bezier curve to a path operation. A bezier
     * curve is a curve that starts at the previous point, and finishes
     * at (x3,y3), with (x1,y1) and (x2,y2) acting as 'controllers'
     * representing the direction of the lines just outside the ends of
     * the curve.
     */
    public boolean pathBezier(float x1, float y1,float x2, float y2,float x3, float y3)
    {
	if (!pathOpen)
	    throw new IllegalStateException(s[27]);
	writeFloat(x1);
	writeSpace();
	writeFloat(y1);
	writeSpace();
	writeFloat(x2);
	writeSpace();
	writeFloat(y2);
	writeSpace();
	writeFloat(x3);
	writeSpace();
	writeFloat(y3);
	writeString(s[26]);
	pathX=x3;
	pathY=y3;
	return true;
    }

    private boolean polygonPath(float[] xcoord, float[] ycoord)
    {
	boolean result=false;
	int max = xcoord.length < ycoord.length ? xcoord.length : ycoord.length;
	if (max > 0) {
	  boolean open=pathOpen;
	  pathMove(xcoord[0], ycoord[0]);
	  for (int i=1; i<max; i++) {
	    if (pathLine(xcoord[i], ycoord[i]))
		result=true;
	  }
	  if (!result && !open)
	    pathCancel();
	}
	return result;
    }

    boolean rectPath(float x, float y, float x2, float y2)
    {
	if (x==x2 && y==y2)
	    return false;
	if (!pathOpen) 
	    applyStyle();
	pathOpen = true;
	writeFloat(x);
	writeSpace();
	writeFloat(y);
	writeSpace();
	writeFloat((x2-x));
	writeSpace();
	writeFloat((y2-y));
	writeString(s[38]);
	pathX=x;
	pathY=y;
	return true;
    }

    private boolean roundedRectPath(float x, float y, float x2, float y2, float r)
    {
	if (r==0)
	    return rectPath(x,y,x2,y2);
	if (x>x2) { float t=x; x=x2; x2=t; }
	if (y>y2) { float t=y; y=y2; y2=t; }
	pathMove(x+r,y);
	pathArc(r*2,r*2,180,270);
	pathLine(x,y2-r);
	pathArc(r*2,r*2,270,0);
	pathLine(x2-r,y2);
	pathArc(r*2,r*2,0,90);
	pathLine(x2,y+r);
	pathArc(r*2,r*2,90,180);
	pathClose();
	return true;
    }

    /**
     * Add an elliptical arc to the current path, as a series of bezier curves
     * of at most 90 degrees each. If the start angle is greater than the end
     * angle, it is reduced by 360 degrees until it isn't.
     * <p>
     * The arc is part of an ellipse inside a box with width <code>w</code> and
     * height <code>h</code>, and begins at the current point of the path.
     * It is used for drawing arcs in {@link #drawCircleArc} and {@link #drawEllipseArc}.
     * @param w the width of the ellipse the arc is drawn inside.
     * @param h the height of the ellipse the arc is drawn inside.
     * @param start starting angle to start the path at (0 = 12 o'clock)
     * @param end the angle to finish the path at
     * @return true if anything was added, i.e. start!=end
     * @throws IllegalStateException if there isn't an open path left by a previous pathMove()
     */
    public boolean pathArc(float w, float h, float start, float end)
    {
	if (!pathOpen)
	    throw new IllegalStateException(s[28]);
	if (start==end)
	    return false;

	// Ah, bezier maths
        float halfpie=90f;

	while (start > end) start-=360;
	w/=2f;
	h/=2f;
	while (start < end) {
	    float end2=Math.min(start+halfpie,end);
	    double sa=start*Math.PI/180;
	    double ea=end2*Math.PI/180;
            float k = (float) (((4.0/3.0)*(1-Math.cos((ea - sa)/2)))/(Math.sin((ea - sa)/2)));
	    float x0=pathX-w*(float)Math.sin(sa);
	    float y0=pathY-h*(float)Math.cos(sa);
	    pathBezier((float)(x0 + w*(Math.sin(sa) + k*Math.cos(sa))), (float)(y0 + h*(Math.cos(sa) - k*Math.sin(sa))), 
                                     (float)(x0 + w*(Math.sin(ea) - k*Math.cos(ea))), (float)(y0 + h*(Math.cos(ea) + k*Math.sin(ea))), 
                                     (float)(x0 + w*Math.sin(ea)), (float)(y0 + h*Math.cos(ea)));
            start+=halfpie;
	}
	return true;
    }
    
    /**
     * Close a path and draw a line to the starting point.
     * @throws IllegalStateException if there isn't an open path left by a previous pathMove()
     */
    public void pathClose()
    {
	if (!pathOpen)
	    throw new IllegalStateException(s[35]);
	writeString(s[34]);
    }

    /**
     * Cancel the current path, without drawing it.
     * If there is no open path, does nothing, so it can be called
     * in a <code>finally</code> block.
     */
    public void pathCancel()
    {
	if (pathOpen)
	{
	    pathOpen=false;
	    writeString(s[88]);
	}
    }
    
    /**
     * Draw the current path, and close it.
     * @throws IllegalStateException if there isn't an open path left by a previous pathMove(), or
     * no line colour or fill colour is set.
     */
    public void pathPaint()
    {
	if (!pathOpen)
	    throw new IllegalStateException(s[64]);
	if (style.getFillColor()!=null && style.getLineColor()!=null)
	    writeString(pageStyle.getPaintMethod()+"\n");
	else if (style.getFillColor()!=null)
	    writeString(pageStyle.getPaintMethod()+"\n");
	else if (style.getLineColor()!=null)
	    writeString(pageStyle.getPaintMethod()+"\n");
	else
	    throw new IllegalStateException(s[65]);
	getProfile().record(4);
	pathOpen=false;
    }

    /**
     * Like paint, but set the page clipping to drawn area also.
     * @throws IllegalStateException if there isn't an open path left by a previous pathMove()
     */
    public void pathClipAndPaint()
    {
	if (!pathOpen)
	    throw new IllegalStateException(s[68]);
	writeString(pageStyle.getPaintMethod()+" ");
	pathPaint();
    }

    /**
     * Terminate the current path and use the area it contains as the clipping area.
     * @throws IllegalStateException if there isn't an open path left by a previous pathMove()
     */
    public void pathClip()
    {
	if (!pathOpen)
	    throw new IllegalStateException(s[0]);
	writeString(pageStyle.getPaintMethod()+" ");
	pathCancel();
    }
    
    /**
     * Put the current graphics state onto the stack.
     * At any time the graphics state can be restored by popping it off the stack using
     * <code>restore()</code>. The maximum number of saved graphics states is 25.
     * @see #restore()
     */
    public void save()
    {
	if (stateStack.size() >= 25)
	{
	    throw new IllegalStateException(s[47]);
	}
	else if (pathOpen)
	{
	    throw new IllegalStateException(s[48]);
	}
	SavedState ss=new SavedState(style,pageStyle);
        stateStack.push(ss);
	writeString(s[10]);
    }

    /**
     * Restore the graphics state to the one previously saved by <code>save()</code>.
     * There must have been a save() for each restore().
     * @see #save()
     */
    public void restore()
    {
	if (stateStack.size()==0)
	    throw new IllegalStateException(s[45]);
	SavedState ss=(SavedState)(stateStack.pop());
	style=ss.style;
	pageStyle=ss.pagestyle;
	writeString(s[46]);
    }

    /**
     * Rotate the canvas around the point <code>(x,y)</code> by
     * <code>angle</code> degrees.
     * @param x x coord to rotate around
     * @param y y coord to rotate around
     * @param angle angle to rotate by, in degrees
     */
    public void rotate(float x, float y, double angle)
    {
	if (angle==0) return;
	angle *= 0.017453292519943295; // 2pi/360 - i.e. degrees to radian
	double sin=Math.sin(angle);
	double cos=Math.cos(angle);
	transform (
	  cos , -sin  ,
	  sin , cos  , 
	  x - x*cos - y*sin, y - x*-sin - y*cos
	 );
    }
    
    /**
     * Scale the horizontal and vertical axes.
     * @param scalex horizontal scale value - must not be zero
     * @param scaley vertical scale value - must not be zero
     */
    void scale(float scalex, float scaley)
    {
	if (scalex==1 && scaley==1)
	    return;
	transform (scalex, 0, 0, scaley, 0, 0);
    }
    
    /**
     * Transform the graphics state using the six values of a transformation matrix;
     * <pre>
     * [ a b 0; c d 0; e f 1 ]
     * </pre>
     * @param a horizontal scaling - 1 means no scaling
     * @param b horizontal shearing - 0 means no shearing
     * @param c vertical shearing - 0 means no shearing
     * @param d vertical scaling - 1 means no vertical scaling
     * @param e horizontal moving
     * @param f vertical moving
     * @throws IllegalStateException if the values of <code>a</code>,<code>b</code>,<code>c</code> and <code>d</code> make the transformation matrix non-reversible.
     */
    private void transform(double a, double b, double c, double d, double e, double f)
    {
	if (a*d==b*c)
	    throw new IllegalStateException(s[41]);
	writeFloat((float)a);
	writeSpace();
	writeFloat((float)b);
	writeSpace();
	writeFloat((float)c);
	writeSpace();
	writeFloat((float)d);
	writeSpace();
	writeFloat((float)e);
	writeSpace();
	writeFloat((float)f);
	writeString(s[42]);
    }
    
    /**
     * Draw an image into the specified rectangle.
     * @param x1 x coord of one corner of the image
     * @param y1 y coord of one corner of the image
     * @param x2 x coord of the opposite corner of the image
     * @param y2 y coord of the opposite corner of the image
     */
    public void drawImage(PDFImage image, float x1, float y1, float x2, float y2)
    {
	drawCanvasContent(image, x1, y1, x2, y2);
    }

    /**
     * Draw another PDFCanvas into the specified rectangle - for example to use
     * it as a stamp or watermark. A canvas can't be drawn onto itself.
     * @see #drawImage
     * @param x1 x coord of one corner of the canvas
     * @param y1 y coord of one corner of the canvas
     * @param x2 x coord of the opposite corner of the canvas
     * @param y2 y coord of the opposite corner of the canvas
     */
    public void drawCanvas(PDFCanvas object, float x1, float y1, float x2, float y2)
    {
	if (object==this)
	    throw new IllegalArgumentException(s[29]);
	if (object.getDictionary().hasKey(s[13]) && object.getDictionary().getString(s[13]).equals(s[12]))
	    drawCanvasContent(object, x1, y1, x2, y2);
	else
	    throw new IllegalArgumentException(s[30]);
    }

    /* Utility method for both drawCanvas and drawImage */
    private void drawCanvasContent(PDFStream stream, float x1, float y1, float x2, float y2)
    {
	if (x1>x2) { float t=x1; x1=x2; x2=t; }
	if (y1>y2) { float t=y1; y1=y2; y2=t; }

	if (stream.getDictionary().hasKey(s[23]) && stream.getDictionary().resolve(s[23]).equals(s[21]) 
	     && x1==0 && y1==0 && x2==getWidth() && y2==getHeight())
	{
	    getProfile().record(7);
	}
	if (stream.getDictionary().hasKey(s[23]) && stream.getDictionary().resolve(s[23]).equals(s[19]))
	{
	    getProfile().record(30);
	}
	if (stream.getDictionary().hasKey(s[20]) && stream.getDictionary().getArray(s[20]).size()==16)
	{
	    getProfile().record(29);
	}
	if (stream.getDictionary().hasKey(s[25])) 
	{
	    getProfile().record(31);
	}

	// The bounding box refers to the box before any matrix transformation 
	// is applied, so to scale it we apply the matrix before comparing
	// it with (x2-x1) and (y2-y1)
	float w=1,h=1;
	float realx=x2-x1, realy=y2-y1;
	PDFArray bbox=stream.getDictionary().getArray(s[4]);
	if (bbox!=null)
	{
	  float bw=bbox.getNumber(2).floatValue()-bbox.getNumber(0).floatValue();
	  float bh=bbox.getNumber(3).floatValue()-bbox.getNumber(1).floatValue();
	  PDFArray matrix=stream.getDictionary().getArray(s[24]);
	  if (matrix==null)
	  {
	    w=bw;
	    h=bh;
	  }
	  else
	  {
	    w=bw * matrix.getNumber(0).floatValue() + bh * matrix.getNumber(2).floatValue();
	    h=bw * matrix.getNumber(1).floatValue() + bh * matrix.getNumber(3).floatValue();
	    if (h<0) h=-h;
	    if (w<0) w=-w;
	  }
	}
	boolean false2scale=w==realx && h==realy && x1==0 && y1==0;
	if (!false2scale)
	{
	    save();
	    transform(realx/w,0,0,realy/h,x1,y1); 
        }

	writeObject(stream);
	writeString(s[22]);	
	if (!false2scale)
	    restore();
    }

    /**
     * Draw a bar code on the page, sized to fit the specified rectangle.
     * @param element the bar code to draw
     * @param x1 x coord of one corner of the bar code
     * @param y1 y coord of one corner of the bar code
     * @param x2 x coord of the opposite corner of the bar code
     * @param y2 y coord of the opposite corner of the bar code
     * @exception IllegalArgumentException if the format of the data to be
     *     encoded is incorrect
     * @exception IllegalStateException if the previous path has not
     *     been painted or closed
     */
    public void drawBarCode(CanvasElement element, float x1, float y1, float x2, float y2)
       throws IllegalArgumentException 
    {
	if (pathOpen)
	    throw new IllegalStateException(s[31]);
	if (x2<x1) { float t=x1; x1=x2; x2=t; }
	if (y2<y1) { float t=y1; y1=y2; y2=t; }
	element.setWidth(x2-x1);
	element.setHeight(y2-y1);
	element.layout(this, x1, y1+(y2-y1)/2);
    } 

    /**
     * Draw a previously-layed out LayoutBox on this canvas. The text will be
     * drawn starting at <code>x</code>,<code>y</code>. 
     * @param box LayoutBox to draw
     * @param x x coordinate of point to draw at
     * @param y y coordinate of point to draw at
     */
    public void drawLayoutBox(LayoutBox box, float x, float y) {
	if (box.isEmpty())
	    return;
	if (!box.isFlushed())
	    box.flush();

	if (pathOpen)
	    throw new IllegalStateException(s[81]);

	LayoutBox.Box[] boxes=box.getBoxes();
	String uline="";
	PDFStyle oldstyle=style;
	PDFStyle runstyle = null;
	Object runlocale = null;
	float lastx = Float.NaN;
	float lasty = Float.NaN;
	float wordspacing = 0, charspacing = 0;
	setStyle(box.getStyle());
	if (boxes.length == 0) // might happen on an empty box
	    return;
	float[] undl=null,striked=null;

	List images=new ArrayList();

	getProfile().record(8);
	writeString(s[87]);
	for (int i=0;i<boxes.length;i++) 
	{
	  if (boxes[i] instanceof LayoutBox.Text)
	  {
	    LayoutBox.Text text=(LayoutBox.Text)boxes[i];
	    float prevcharspacing = charspacing;
	    float prevwordspacing = wordspacing;
	    charspacing = text.getCharSpacing();
	    wordspacing = text.getWordSpacing();
	    if (prevcharspacing != charspacing) 
	    {
		writeFloat(charspacing);
		writeString(s[80]);
	    }
	    if (prevwordspacing != wordspacing) 
	    {
		writeFloat(wordspacing);
		writeString(s[82]);
	    }

	    float myx = text.getLeft()+x;
	    float myy = text.getBaselineOffset()+y;
	    if ( Float.isNaN(lastx) ) {
	      writeString(s[83]);
	      writeFloat(myx);
	      writeSpace();
	      writeFloat(myy);
	      writeString(s[79]);
	    }
	    else {
	      writeFloat(myx-lastx);
	      writeSpace();
	      writeFloat(myy-lasty);
	      writeString(s[75]);
	    }
	    lastx = myx;
	    lasty = myy;

	    boolean hadLocale = false;
	    Locale curlocale = getDocument() == null ? null : getDocument().getLocale();
            text.resetRun();
	    while (text.advanceRun()) {
	      writeString("\n");
	      Locale newlocale = curlocale == null ? null : text.getLocale();
	      if (newlocale != curlocale && newlocale != null && !(newlocale.getLanguage().equals(curlocale.getLanguage()))) {
		if (hadLocale) 
		  writeString(s[74]);
		hadLocale = true;
		writeString(s[76]+newlocale.getLanguage()+s[84]);
		curlocale = newlocale;
	      }
	      PDFStyle thisstyle=text.getRunStyle();
	      if (thisstyle!=runstyle)
	      {
		setStyle(thisstyle);
		applyStyle();
		runstyle=thisstyle;
	      }
	      text.writeRun(getOutputStream());
	    }
	    if (hadLocale)
	      writeString(s[73]);
	    writeString("\n");

	    // Collect the underlines, joining adjacent ones
	    if (style.isTextUnderline()) {
	      float bot=text.getBaselineOffset()+y;
	      float left=boxes[i].getLeft()+x;
	      float linepos=bot+style.getFontSize()*(style.getFont().getUnderlinePosition()-style.getFont().getUnderlineThickness()/2);
	      float width=boxes[i].getWidth();
	      float linethick=style.getFontSize()*style.getFont().getUnderlineThickness();
	      if (undl!=null && !(Math.abs(linepos-undl[1])>0.001)
                   && !(Math.abs(undl[0]+undl[2]-left)>0.001)
	           && !(Math.abs(undl[3]-linethick)>0.001))
	      {
	        undl[2]+=width;
	      }
	      else
	      {
	        if (undl!=null)
		  uline+=(new PDFNumber(undl[0]))+" "
	                      +(new PDFNumber(undl[1]))+" "
                  	      +(new PDFNumber(undl[2]))+" "
                    	      +(new PDFNumber(undl[3]))+s[86];
                else                      
		  undl=new float[4];
		undl[0]=left;
		undl[1]=linepos;
		undl[2]=width;
		undl[3]=linethick;
	      }
	    }

	    if (style.isTextStrikeOut()) {
	      float bot=text.getBaselineOffset()+y;
	      float left=boxes[i].getLeft()+x;
	      float linepos=bot+style.getFontSize()*(style.getFont().getStrikeoutPosition()-style.getFont().getUnderlineThickness()/2);
	      float width=boxes[i].getWidth();
	      float linethick=style.getFontSize()*style.getFont().getUnderlineThickness();
	      if (striked!=null && !(Math.abs(linepos-striked[1])>0.001)
                   && !(Math.abs(striked[0]+striked[2]-left)>0.001)
	           && !(Math.abs(striked[3]-linethick)>0.001))
	      {
	        striked[2]+=width;
	      }
	      else
	      {
	        if (striked!=null)
		  uline+=(new PDFNumber(striked[0]))+" "
	                      +(new PDFNumber(striked[1]))+" "
                  	      +(new PDFNumber(striked[2]))+" "
                    	      +(new PDFNumber(striked[3]))+s[86];
                else                      
		  striked=new float[4];
		striked[0]=left;
		striked[1]=linepos;
		striked[2]=width;
		striked[3]=linethick;
	      }
	    }
          }
	  else
	  {
	    images.add(boxes[i]);
	  }
	}

	if (charspacing != 0)
	  writeString(s[78]);
	if (wordspacing != 0)
	  writeString(s[77]);
	writeString(s[85]);
	if (undl!=null)
	  uline+=(new PDFNumber(undl[0]))+" "
              +(new PDFNumber(undl[1]))+" "
              +(new PDFNumber(undl[2]))+" "
              +(new PDFNumber(undl[3]))+s[86];
	if (striked!=null)
	  uline+=(new PDFNumber(striked[0]))+" "
              +(new PDFNumber(striked[1]))+" "
              +(new PDFNumber(striked[2]))+" "
              +(new PDFNumber(striked[3]))+s[86];

	writeString(uline);

	for (int i=0;i<images.size();i++)
	{
	  LayoutBox.Box image=(LayoutBox.Box)images.get(i);
	  PDFImage pdfimage=image.getImage();
	  if (pdfimage!=null)
              drawImage(pdfimage,image.getLeft()+x,image.getBottom()+y,image.getRight()+x,image.getTop()+y);
	}

	style=oldstyle;
    }

    /**
     * Mark this canvas as a watermark and/or background.
     * @param watermark If true, designate a watermark
     * @param background If true, designate a background
     */
    public void setWatermarkOrBackground(boolean watermark, boolean background)
    {
	getDictionary().putValue(s[25],new PDFNumber((watermark?1:0)+(background?2:0)));
    }

    private final class SavedState 
    {
        public final PDFStyle style;
        public final PDFStyle pagestyle;
	public SavedState(PDFStyle style, PDFStyle pagestyle)
	{
	    this.style=style==null ? null : (PDFStyle)style.clone();
	    this.pagestyle=(PDFStyle)pagestyle.clone();
	}
    }

    private static char[] decryptChars(String chars) {
	char[] in=chars.toCharArray();
	if (in.length==1) {
	  int x=in[0];
	  x^=0x56;
	  in[0]=(char)x;
	}
	return in;
    }

    private static String decryptString(char[] in) {
	int i,x;
	for (i=0,x=in.length;i<x;i++) {
	  int key;
	  switch (i%5) {
	    case 0: key=0x52; break;
	    case 1: key=0x04; break;
	    case 2: key=0x0C; break;
	    case 3: key=0x38; break;
	    default: key=0x56;
	  }
	  in[i]=(char)(((int)in[i])^key);
	}
	return new String(in).intern();
    }
    
    private static String[] s = new String[] {
/*	     0 */	    decryptString(decryptChars("")),
/*	     1 */	    decryptString(decryptChars("")),
/*	     2 */	    decryptString(decryptChars("")),
/*	     3 */	    decryptString(decryptChars("")),
/*	     4 */	    decryptString(decryptChars("")),
/*	     5 */	    decryptString(decryptChars("")),
/*	     6 */	    decryptString(decryptChars("")),
/*	     7 */	    decryptString(decryptChars("")),
/*	     8 */	    decryptString(decryptChars("")),
/*	     9 */	    decryptString(decryptChars("")),
/*	    10 */	    decryptString(decryptChars("")),
/*	    11 */	    decryptString(decryptChars("")),
/*	    12 */	    decryptString(decryptChars("")),
/*	    13 */	    decryptString(decryptChars("")),
/*	    14 */	    decryptString(decryptChars("")),
/*	    15 */	    decryptString(decryptChars("")),
/*	    16 */	    decryptString(decryptChars("")),
/*	    17 */	    decryptString(decryptChars("")),
/*	    18 */	    decryptString(decryptChars("")),
/*	    19 */	    decryptString(decryptChars("")),
/*	    20 */	    decryptString(decryptChars("")),
/*	    21 */	    decryptString(decryptChars("")),
/*	    22 */	    decryptString(decryptChars("")),
/*	    23 */	    decryptString(decryptChars("")),
/*	    24 */	    decryptString(decryptChars("")),
/*	    25 */	    decryptString(decryptChars("")),
/*	    26 */	    decryptString(decryptChars("")),
/*	    27 */	    decryptString(decryptChars("")),
/*	    28 */	    decryptString(decryptChars("")),
/*	    29 */	    decryptString(decryptChars("")),
/*	    30 */	    decryptString(decryptChars("")),
/*	    31 */	    decryptString(decryptChars("")),
/*	    32 */	    decryptString(decryptChars("")),
/*	    33 */	    decryptString(decryptChars("")),
/*	    34 */	    decryptString(decryptChars("")),
/*	    35 */	    decryptString(decryptChars("")),
/*	    36 */	    decryptString(decryptChars("")),
/*	    37 */	    decryptString(decryptChars("")),
/*	    38 */	    decryptString(decryptChars("")),
/*	    39 */	    decryptString(decryptChars("")),
/*	    40 */	    decryptString(decryptChars("")),
/*	    41 */	    decryptString(decryptChars("")),
/*	    42 */	    decryptString(decryptChars("")),
/*	    43 */	    decryptString(decryptChars("")),
/*	    44 */	    decryptString(decryptChars("")),
/*	    45 */	    decryptString(decryptChars("")),
/*	    46 */	    decryptString(decryptChars("")),
/*	    47 */	    decryptString(decryptChars("")),
/*	    48 */	    decryptString(decryptChars("")),
/*	    49 */	    decryptString(decryptChars("")),
/*	    50 */	    decryptString(decryptChars("")),
/*	    51 */	    decryptString(decryptChars("")),
/*	    52 */	    decryptString(decryptChars("")),
/*	    53 */	    decryptString(decryptChars("")),
/*	    54 */	    decryptString(decryptChars("")),
/*	    55 */	    decryptString(decryptChars("")),
/*	    56 */	    decryptString(decryptChars("")),
/*	    57 */	    decryptString(decryptChars("")),
/*	    58 */	    decryptString(decryptChars("")),
/*	    59 */	    decryptString(decryptChars("")),
/*	    60 */	    decryptString(decryptChars("")),
/*	    61 */	    decryptString(decryptChars("")),
/*	    62 */	    decryptString(decryptChars("")),
/*	    63 */	    decryptString(decryptChars("")),
/*	    64 */	    decryptString(decryptChars("")),
/*	    65 */	    decryptString(decryptChars("")),
/*	    66 */	    decryptString(decryptChars("")),
/*	    67 */	    decryptString(decryptChars("")),
/*	    68 */	    decryptString(decryptChars("")),
/*	    69 */	    decryptString(decryptChars("")),
/*	    70 */	    decryptString(decryptChars("")),
/*	    71 */	    decryptString(decryptChars("")),
/*	    72 */	    decryptString(decryptChars("")),
/*	    73 */	    decryptString(decryptChars("")),
/*	    74 */	    decryptString(decryptChars("")),
/*	    75 */	    decryptString(decryptChars("")),
/*	    76 */	    decryptString(decryptChars("")),
/*	    77 */	    decryptString(decryptChars("")),
/*	    78 */	    decryptString(decryptChars("")),
/*	    79 */	    decryptString(decryptChars("")),
/*	    80 */	    decryptString(decryptChars("")),
/*	    81 */	    decryptString(decryptChars("")),
/*	    82 */	    decryptString(decryptChars("")),
/*	    83 */	    decryptString(decryptChars("")),
/*	    84 */	    decryptString(decryptChars("")),
/*	    85 */	    decryptString(decryptChars("")),
/*	    86 */	    decryptString(decryptChars("")),
/*	    87 */	    decryptString(decryptChars("")),
/*	    88 */	    decryptString(decryptChars(""))
    };
}
