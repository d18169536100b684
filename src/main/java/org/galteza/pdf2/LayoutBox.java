package org.galteza.pdf2;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.galteza.util.BidiString;
import org.galteza.util.MetaString;
import org.galteza.util.Queue;

/**
 * A rectangle in which text and other boxes are laid out.
 * <p>
 * Each <tt>LayoutBox</tt> is a rectangle that contains a number of <i>boxes</i>
 * aligned within it. Usually the boxes correspond to strings of text, in which
 * case this class applies a <i>line breaking algorithm</i> that breaks the text
 * over 2 or more lines.
 */
public final class LayoutBox {
    private final boolean rightToLeft;
    private LineBuilder line, pending; /* pending holds Boxes we're still deciding we can use */
    private FloatStack leftBottoms, rightBottoms, leftWidths, rightWidths;
    private ArrayList boxes;
    private PDFStyle style;
    private float currentY = 0;
    private float width;
    private float baseline;

    private Queue leftFloats, rightFloats;

    /** Possible values for break flags for floating content */
    public static final int CLEAR_NONE  = 0;
    /** Possible values for break flags for floating content */
    public static final int CLEAR_LEFT  = 1;
    /** Possible values for break flags for floating content */
    public static final int CLEAR_RIGHT = 2;
    
    
    /**
     * Create a new <tt>LayoutBox</tt> with the default <tt>Locale</tt>. The language of the
     * <tt>Locale</tt> determines whether the box lays out text right-to-left.
     * @param width the width of the box. Text can be lined up against either the left or the right 
     * edge of the box, text can be justified to completely fill the width, and so on.
     */
    public LayoutBox(float width) {
        this(width, Locale.getDefault());
    }
    
    /**
     * Create a new <tt>LayoutBox</tt> specifying the <tt>Locale</tt>. The language of the
     * <tt>Locale</tt> determines whether the box lays out text right-to-left.
     * @param width the width of the box. Text can be lined up against either the left or the right 
     * edge of the box, text can be justified to completely fill the width, and so on.
     * @param locale The locale for this box
     */
    public LayoutBox(float width, Locale locale) {
        String language = locale.getLanguage().intern();
        rightToLeft = language==messages[3] || language==messages[2] || language==messages[7] || language==messages[5] || language==messages[6] || language==messages[4];
        baseline = Float.NaN;
        this.width = width;
        this.line = new LineBuilder(width, rightToLeft);
        this.boxes = new ArrayList();
        init();
    }
    
    /* Sets up the pending line and the float state; called again when adding after a flush */
    private void init() {
        pending = new LineBuilder(rightToLeft);
        leftBottoms  = new FloatStack();
        rightBottoms = new FloatStack();
        leftWidths  = new FloatStack();
        rightWidths = new FloatStack();
        
        leftWidths.push(0f);
        rightWidths.push(0f);
        
        // Sentinel values, so the stacks are never empty
        leftBottoms.push(Integer.MIN_VALUE);
        rightBottoms.push(Integer.MIN_VALUE);

        leftFloats = new Queue();
        rightFloats = new Queue();
    }
    
    /**
     * Set the style of this box, if none has been set yet. A non-zero text indent is
     * added as a floating box on the left, or on the right for right-aligned text and
     * for justified right-to-left text.
     */
    public void setStyle(PDFStyle style) {
        if (this.style==null && style!=null) {
            this.style = style;
		    if (style.getTextIndent()!=0) {
				int align = style.getTextAlign() & 0x8F;
                // 2 = right, 8 = justify, 128 = justify all
                if (align==2 || ((align==8 || align==128) && rightToLeft)) {
			        addBoxRight(style.getTextIndent(), 0, 0);
                } else {
			        addBoxLeft(style.getTextIndent(), 0, 0);
			    }
            }
        }
    }
    
    /**
     * Add text to the box. Newline characters in the text cause a call to {@link #addLineBreak}.
     * @param s The string to add
     * @param style The PDFStyle to format it with
     * @param locale The locale it is in
     * @return the {@link Text} object that represents the first
     * part of the text. Returns null if <tt>s</tt> is null.
     * @see #addText(char[],int,int,PDFStyle,Locale)
     */
    public Text addText(String s, PDFStyle style, Locale locale) {
        if (s==null) {
            return null;
        }
        if (style==null || style.getFont()==null) {
            throw new NullPointerException(messages[0]);
        }
        char[] chars = s.toCharArray();
        return addText(chars, 0, style.getFont().ligaturize(chars, 0, chars.length, locale), style, locale);
    }
    
    /**
     * Add text, breaking it over as many lines as required.
     * Returns the first of the Text objects created to represent
     * the added text, each one of which has been added to this LayoutBox.
     * Each newline character ('\n') in the input causes a call to <tt>addLineBreak()</tt>.
     * @param chars The characters to add
     * @param offset The offset within chars
     * @param length The length within chars
     * @param style The PDFStyle to format it with
     * @param locale The locale it is in
     * @return the {@link Text} object that represents the first
     * part of the text.
     */
    public Text addText(char[] chars, int offset, int length, PDFStyle style, Locale locale) {
        if (length==0) {
            return addTextNoBreak(chars, offset, length, style, locale);
        }
        if (pending==null) {
            init();
        }
        setStyle(style);
        float maxWidth = line.getMaxWidth()-line.getWidth()-pending.getWidth();
        Text firstq = null, lastq = null;
        int start = offset;
        for (int i=offset,ilimit=offset+length;i<=ilimit;i++) {
            if (i==ilimit || chars[i]=='\n') {
                if (i>start) {
                    LineBreakFitter na = new LineBreakFitter(chars, start, i - start, style, locale);
                    while (na.nextLine(maxWidth)) {
                        char[] nachars = na.getText();
                        int nastart = na.getLineEnd(), nalength = na.getLineLength();
                        Text prevq = lastq;
                        lastq = new Text(nachars, nastart, nalength, style, locale);
                        if (firstq == null) {
                            firstq = lastq;
                        }
                        if (prevq != null) {
                            prevq.setTwin(lastq);
                        }
                        addToLine(lastq);
                        maxWidth = line.getMaxWidth()-line.getWidth()-pending.getWidth();
                        start = nastart + nalength;
                    }
                }
                if (i!=ilimit) {
                    addLineBreak(style);
                }
                start = i + 1;
            }
        }
        return firstq;
    }
    
    /**
     * Add a block of text without applying the line-breaking algorithm.
     * @return a {@link LayoutBox.Text Text} object representing the added string
     */
    public Text addTextNoBreak(String s, PDFStyle style, Locale locale) {
        if (s==null) {
            return null;
        }
        if (style==null || style.getFont()==null) {
            throw new NullPointerException(messages[0]);
        }
        char[] chars = s.toCharArray();
        return addTextNoBreak(chars, 0, style.getFont().ligaturize(chars, 0, chars.length, locale), style, locale);
    }
       
    /**
     * Add a block of text without applying the line-breaking algorithm.
     * @return a {@link LayoutBox.Text Text} object representing the added string
     */
    public Text addTextNoBreak(char[] chars, int offset, int length, PDFStyle style, Locale locale) {
        if (pending==null) {
            init();
        }
        setStyle(style);
        Text text = new Text(chars, offset, length, style, locale);
        addToLine(text);
        return text;
    }
    
    /**
     * Add a horizontal <i>tab</i>. The position of the tab is the first tabstop past the
     * end of the current line; past the last tabstop, positions repeat at the spacing of
     * the last two tabstops. If that position is off the end of the line, the line is wrapped.
     * Only allowed if the style of this box is left-aligned.
     * @param indents The offsets that the line will tab to, in increasing order.
     * @return the position the line tabs to, or 0 if the line wraps.
     */
    public float addTab(float[] indents) {
        if (indents.length==0) {
            return 0;
        }
        if (pending==null) {
            init();
        }
        if (style!=null) {
            int align = style.getTextAlign();
            if ((align & 0x8F)!=1) {    // 1 = left
                throw new IllegalStateException(messages[1]);
            }
        }
        line.push(pending);
        float lastx = line.getWidth(), nextx;
        if (lastx >= indents[indents.length-1]) {
            float increment;
            if (indents.length==1) {
                increment = indents[0];
            } else {
                increment = indents[indents.length-1] - indents[indents.length-2];
            }
            nextx = indents[indents.length-1];
            while (nextx<=lastx) {
                nextx += increment;
            }
        } else {
            nextx = 0;
            for (int i=0;i<indents.length;i++) {
                if (indents[i] > lastx) {
                    nextx = indents[i];
                    break;
                }
            }
        }
        if (nextx < line.getMaxWidth()) {
            addToLine(new Box(nextx-lastx, 0, 0.8f, 0));
        } else {
            nextx = 0;
            if (line.size()>0) {
                flushLine(false, 0f); /* Wrap to next line */
            }
        }
        line.push(pending);          /* Line is now (almost) clear, transfer pending into it */
        return nextx;
    }
    
    /**
     * Add a newline of zero width.
     */
    public void addLineBreak(PDFStyle style) {
        if (pending==null) {
            init();
        }
        setStyle(style);
        float leading = style.getFontLeading();
        line.push(pending);

        /* Baseline for a box whose first line is empty */
        if (Float.isNaN(baseline)) {
            baseline = ((leading-style.getFontSize())/2) + (style.getFontSize()*0.8f); 
        }
        flushLine(false, leading);
    }
    
    /**
     * Add a box of the given size to the current line, as if it were text.
     * @return a {@link LayoutBox.Box} object representing the added space.
     */
    public Box addBoxInline(float width, float height, int align) {
        if (pending==null) {
            init();
        }
        Box box = new Box(width, height, 0.8f, align);
        addToLine(box);
        return box;
    }
    
    /**
     * Add an empty <i>block</i> that will completely fill the width of the line. Returns
     * the {@link LayoutBox.Box} representing the block.
     * @return a {@link LayoutBox.Box} object representing the added space.
     */
    public Box addBoxFullWidth(float height) {
        if (pending==null) {
            init();
        }
        line.push(pending);
        if (line.size()>0) {
            flushLine(false, 0); /* Wrap to next line */
        }
        Box box = new Box(line.getMaxWidth(), height, 0.8f, 0);
        addToLine(box);
        return box;
    }

    /**
     * Add a box in the <i>float left</i> queue. It is placed against the left edge as
     * soon as there is room for it, and narrows the lines beside it until the text
     * passes its bottom.
     * @param breakFlags a combination of {@link #CLEAR_LEFT} and {@link #CLEAR_RIGHT}
     * @return a {@link LayoutBox.Box} object representing the added space.
     */
    public Box addBoxLeft(float width, float height, int breakFlags) {
        if (pending==null) {
            init();
        }
        Box box = new Box(width, -height, 0, 0);
        box.setBreakFlags(breakFlags);
        leftFloats.push(box);
        placeFloats(); 
        return box;
    }
    
    /**
     * Add a box in the <i>float right</i> queue.
     * @param breakFlags a combination of {@link #CLEAR_LEFT} and {@link #CLEAR_RIGHT}
     * @return a {@link LayoutBox.Box} object representing the added space.
     * @see #addBoxLeft
     */
    public Box addBoxRight(float width, float height, int breakFlags) {
        if (pending==null) {
            init();
        }
        Box box = new Box(width, -height, 0, 0);
        box.setBreakFlags(breakFlags);
        rightFloats.push(box);
        placeFloats();
        return box;
    }
    
    /**
     * Returns true if nothing has been added to this box and it has no height.
     */
    public boolean isEmpty() {
        return currentY==0f && boxes.size()==0 && (line==null || line.size()==0) && (pending==null || pending.size()==0);
    }
    
    /**
     * Returns the current height of the LayoutBox.
     */
    public float getHeight() {
        return -currentY;
    }
    
    /**
     * Returns true if there are no boxes on the current line waiting to be laid out.
     */
    public boolean isFlushed() {
        return (line==null || line.size()==0) && (pending==null || pending.size()==0);
    }
    
    /**
     * Lay out the current line and all remaining floating boxes. This must be called once all
     * content has been added to this box. Calling it again has no effect.
     */
    public void flush() {
        if (leftFloats==null) { // Already flushed
            return;
        }
        line.push(pending);
        if (line.size()>0) {
            flushLine(false, 0); /* Wrap to next line */
        }
        do {
            if (rightBottoms!=null && rightBottoms.size()>1) {
                if (rightBottoms.peek() < currentY) {
                    currentY = rightBottoms.peek();
                }
            }
            if (leftBottoms!=null && leftBottoms.size()>1) {
                if (leftBottoms.peek() < currentY) {
                    currentY = leftBottoms.peek();
                }
            }
            placeFloats();
        } while ((leftFloats!=null && leftFloats.size()>0) || (rightFloats!=null && rightFloats.size()>0));
        if (leftBottoms!=null) {
            for (int i=1;i<leftBottoms.size();i++) {
                if (leftBottoms.peek(i) < currentY) {
                    currentY = leftBottoms.peek(i);
                }
            }
        }
        if (rightBottoms!=null) {
            for (int i=1;i<rightBottoms.size();i++) {
                if (rightBottoms.peek(i) < currentY) {
                    currentY = rightBottoms.peek(i);
                }
            }
        }
        pending = null;
        rightWidths = null;
        leftWidths = null;
        rightBottoms = null;
        leftBottoms = null;
        rightFloats = null;
        leftFloats = null;
    }
    
    /**
     * Return the boxes in this LayoutBox, including those on the current line
     * that have not been laid out yet.
     */
    public Box[] getBoxes() {
        List all;
        if (line.size()==0 && (pending==null || pending.size()==0)) {
            all = boxes;
        } else {
            all = new ArrayList(boxes.size()+5);
            for (int i=0;i<boxes.size();i++) {
                all.add(boxes.get(i));
            }
            for (int i=0;i<line.size();i++) {
                all.add(line.peek(i));
            }
            if (pending!=null) for (int i=0;i<pending.size();i++) {
                all.add(pending.peek(i));
            }
        }
        return (Box[])all.toArray(new Box[0]);
    }

    /**
     * Return the {@link PDFStyle} initially used by this box. Could be <tt>null</tt>.
     */
    public PDFStyle getStyle() {
        return style;
    }
    
    /**
     * Split a LayoutBox at the height <tt>newHeight</tt>. Boxes from the first one whose
     * top is not above the highest top of the boxes ending below <tt>newHeight</tt> are
     * moved, with their coordinates shifted, to the returned LayoutBox, as are the lines
     * not yet laid out.
     * <p>
     * The new LayoutBox will have the same {@link #getStyle style} and width.
     * @param newHeight the height to split the box at
     * @return a new LayoutBox holding the content after the split point
     */
    public LayoutBox splitAt(float newHeight) {
        newHeight = -newHeight;
        LayoutBox lb2 = new LayoutBox(width);
        lb2.setStyle(style);
        ArrayList nboxes = new ArrayList();
        ArrayList nboxes2 = lb2.boxes;
        ArrayList boxes = nboxes;
        int newLine = 0;
        float startY = Float.NEGATIVE_INFINITY;
        for (int i=0;i<this.boxes.size();i++) {
            Box box = (Box)this.boxes.get(i);
            if (box.getBottom() < newHeight) {
                startY = Math.max(startY, box.getTop());
            }
        }
        for (int i=0;i<this.boxes.size();i++) {
            Box box = (Box)this.boxes.get(i);
            if (boxes==nboxes && box.getTop()<=startY) {
                boxes = nboxes2;
                lb2.currentY = currentY - startY;
                currentY = startY;
                newLine = box.getLineNumber();
            }
            if (boxes==nboxes2) {
                box.setTop(box.getTop() - startY);
                box.setBottom(box.getBottom() - startY);
                box.setLineCoords(box.getLineTop()-startY, box.getLineBottom()-startY, box.getLineNumber()-newLine);
                if (box instanceof Text) {
                    Text t = (Text)box;
                    t.setBaselineOffset(t.getBaselineOffset()-startY);
                }
            }
            boxes.add(box);
        }
        this.boxes = nboxes;
        lb2.line = line;
        lb2.pending = pending;
        line = new LineBuilder(rightToLeft);
        line.lineCount = newLine-1;
        lb2.line.lineCount -= newLine;
        pending = null;
        lb2.width = width;
        return lb2;
    }
    
    /**
     * Return the current number of lines.
     * @return the number of lines, or <tt>0</tt> if nothing has been laid out.
     */
    public int getNumberOfLines() {
        return (boxes.size()==0) ? 0 : line.lineCount+1;
    }
    
    /**
     * Return the baseline of the first line of a LayoutBox, measured down from the top.
     * @return the baseline of the first line if set, or <tt>0</tt> if not.
     */
    float getBaseline() {
        return Float.isNaN(baseline) ? 0 : baseline;
    }
    
    /**
     * Return the height of the current line, including the content still pending.
     * @return the height of the current line
     */
    float getContentHeight() {
        return Math.max(line.getTop(), pending.getTop()) + Math.max(line.getBottom(), pending.getBottom());
    }
    
    /**
     * Return the font leading less the ascent of the first text box, which is taken
     * to be the first or second box.
     */
    float getFirstLineAscent() {
        Text t = null;
        try {
            t = (Text)boxes.get(0);
        } catch (ClassCastException e) {
            t = (Text)boxes.get(1);
        }
        PDFStyle style = t.getStyle();
        return style.getFontLeading() - (style.getFontSize()*style.getFont().getAscender());
    }
    
    /**
     * Return the bottom of the first text box, which is taken to be the first or second box.
     */
    float getLastLineBottom() {
        Text t = null;
        try {
            t = (Text)boxes.get(0);
        } catch (ClassCastException e) {
            t = (Text)boxes.get(1);
        }
        return t.getBottom();
    }
    
    // Add a box to pending. If the line can break before it, pending is first moved
    // onto the line. If the line is then too wide, it is flushed.
    private void addToLine(Box box) {
        box.attach(this);
        if (box.getWidth() == 0f) {
            return;     // Zero width particles can't affect the line, so ignore
        }
        if (canBreakBefore(pending, box)) {
            line.push(pending);
        }
        pending.push(box);
        if (line.getWidth() + LineBuilder.kerningBetween(line, pending) + pending.getTrimmedWidth()>=line.getMaxWidth()) {
            flushLine(true, 0);
            line.push(pending);
        }
    }

    // Drops the floats whose bottom currentY has passed, widening the line again,
    // then places queued floats while there is room for them.
    private void placeFloats() {
        float leftY  = ((Float)leftBottoms.peek()).floatValue();
        float rightY = ((Float)rightBottoms.peek()).floatValue();
        while (currentY<=leftY) {
            leftBottoms.pop();
            float w = ((Float)leftWidths.pop()).floatValue();
            line.setIndent(((Float)leftWidths.peek()).floatValue());
            line.setMaxWidth(line.getMaxWidth()+w);
            leftY = ((Float)leftBottoms.peek()).floatValue();
        }
        while (currentY<=rightY) {
            rightBottoms.pop();
            float w = ((Float)rightWidths.pop()).floatValue();
            line.setMaxWidth(line.getMaxWidth()+w);
            rightY = ((Float)rightBottoms.peek()).floatValue();
        }
        if (leftFloats.size()>0) {
            Box left = (Box)leftFloats.peek(0);
            while (true) {
                if ((((Float)leftWidths.peek()).floatValue()==0f || (!left.isBreakBefore() && left.getWidth() < (line.getMaxWidth()-line.getWidth()))) &&
                    (((Float)rightWidths.peek()).floatValue()==0f || (!left.isBreakAfter() && left.getWidth() < (line.getMaxWidth()-line.getWidth())))) {
                    left = (Box)leftFloats.pop();
                    boxes.add(left);
                    left.setLeft(line.getIndent());
                    left.setTop(currentY);
                    left.setBottom(left.getBottom()+currentY);
                    left.setLineCoords(left.getTop(), left.getBottom(), line.lineCount);
                    line.setIndent(line.getIndent()+left.getWidth());
                    line.setMaxWidth(line.getMaxWidth()-left.getWidth());
                    leftWidths.push(left.getWidth());
                    leftBottoms.push(left.getBottom());
                    if (leftFloats.size()==0) {
                        break;
                    }
                    left = (Box)leftFloats.peek(0);
                } else {
                    break;
                }
            }
        }
        if (rightFloats.size()>0) {
            Box right = (Box)rightFloats.peek(0);
            while (true) {
                if ((((Float)leftWidths.peek()).floatValue()==0f || (!right.isBreakBefore() && right.getWidth() < (line.getMaxWidth()-line.getWidth()))) &&
                    (((Float)rightWidths.peek()).floatValue()==0f || (!right.isBreakAfter() && right.getWidth() < (line.getMaxWidth()-line.getWidth())))) {
                    right = (Box)rightFloats.pop();
                    boxes.add(right);
                    right.setTop(currentY);
                    right.setBottom(right.getBottom()+currentY);
                    right.setLineCoords(right.getTop(), right.getBottom(), line.lineCount);
                    line.setMaxWidth(line.getMaxWidth()-right.getWidth());
                    right.setLeft(line.getIndent()+line.getMaxWidth());
                    rightWidths.push(right.getWidth());
                    rightBottoms.push(right.getBottom());
                    if (rightFloats.size()==0) {
                        break;
                    }
                    right = (Box)rightFloats.peek(0);
                } else {
                    break;
                }
            }
        }
    }


    private static boolean canBreakBetween(Box box1, Box box2) {
        if (box1==null || box2==null) {
            return true;
        }
        char cr = (char)0;
        if (box1 instanceof Text) {
            Text pt = (Text)box1;
            cr = pt.getLastChar();
        }
        char cl = (char)0;
        if (box2 instanceof Text) {
            Text rt = (Text)box2;
            cl = rt.getFirstChar();
        }
        if (cr==(char)0 && cl==(char)0) {
            return false; // Don't try linebreaking non-text boxes
        } else if (cr==(char)0 && Character.isWhitespace(cl)) {
            return true;
        } else if (cl==(char)0 && Character.isWhitespace(cr)) {
            return true;
        } else if (cr>=0xD800 && cr<=0xDBFF) {
            return false;   // Can't break in the middle of a surrogate pair
        } else {
            return MetaString.canBreakBetween(cr, cl);
        }
    }

    // Test if the line can break between the last box of "lb" and "box2".
    private static boolean canBreakBefore(LineBuilder lb, Box box2) {
        return canBreakBetween(lb.lastBox(), box2);
    }

    // Lays out the boxes of the current line: applies the bidi algorithm, aligns or
    // justifies the line, sets the coordinates of each box and moves currentY down.
    // "split" is true if the line was wrapped, "leading" is the height of an empty line.
    private void flushLine(boolean split, float leading) {
        line.finishLine();
        currentY -= line.getTop();
        float xpos = line.getIndent();
        float spaceCount = 0;
        float top = line.getTop();
        float bottom = line.getBottom();
        if (line.getWidth()>0) {
            if (Float.isNaN(baseline)) {
                baseline = -currentY;
            }
            float spaceAvailable = (line.getMaxWidth()-line.getWidth());
            float charSpacing = 0, wordSpacing = 0;
            int align = style.getTextAlign() & 0x8F;
            // 1 = left, 2 = right, 4 = center, 8 = justify, 128 = justify all
            if (align==8 && !split) {
                align = rightToLeft ? 2 : 1;
            }
            if (align==2) {
                xpos += spaceAvailable;
            } else if (align==4) {
                xpos += (spaceAvailable/2);
            } else if (align==8 || align==128) {
                int ignCount = 0;
                for (int i=0;i<line.size();i++) {
                    Box r = line.peek(i);
                    if (r instanceof Text) {
                        spaceCount += ((Text)r).getSpaceCount();
                        ignCount += ((Text)r).getIgnoredCount();
                    }
                }
                ignCount--;
                if (spaceCount>0) {
                    wordSpacing = spaceAvailable/spaceCount*(1-style.getTextJustificationRatio());
                    charSpacing = ignCount>0 ? spaceAvailable/ignCount*style.getTextJustificationRatio() : 0;
                } else if (ignCount>0) {
                    charSpacing = spaceAvailable/ignCount;
                }
                if (charSpacing<0) {
                    charSpacing = 0;
                }
                if (wordSpacing<0) {
                    wordSpacing = 0;
                }
            }
            /* Move xpos to be the LEFT x position of the leftmost */
            Box prev = null;
            while (line.size()!=0) {
                Box next = line.pop();
                if (prev!=null) {
                    if (align==2) {
                        next.setNext(prev);
                    } else {
                        prev.setNext(next);
                    }
                }
                boxes.add(next);
                next.setLeft(xpos);
                if ((wordSpacing>0||charSpacing>0) && next instanceof Text) {
                    next.setWidth(next.getWidth() + (((Text)next).getSpaceCount()*wordSpacing) + (((Text)next).getIgnoredCount()*charSpacing));
                }
                float y = 0;
                int vs = next.getAlign();
                // 32 = middle, 16 = top, 64 = bottom
                if (vs==32) {
                    y = top-((top+bottom)/2) + ((next.getTop()+next.getBottom())/2) - next.getTop();
                } else if (vs==16) {
                    y = top-next.getTop();
                } else if (vs==64) {
                    y = -bottom+next.getBottom();
                }
                y += currentY;
                next.setLineCoords(y+top, y-bottom, line.lineCount);
                next.setTop(y+next.getTop());
                next.setBottom(y-next.getBottom());
                if (next instanceof Text) {
                    ((Text)next).setBaselineOffset(y);
                    ((Text)next).setSpacing(charSpacing, wordSpacing, align==2);
                }
                xpos = xpos + next.getWidth();
                prev = next;
            }
            line.lineCount ++;
        } else {
            line.reset();   // Toss wrapped blank particles
            currentY -= leading;
        }
        currentY -= bottom;
        placeFloats();
    }

    /**
     * Return a String representation of this LayoutBox.
     */
    public String toString() {
        return boxes.toString();
    }

    /**
     * A rectangle laid out in a {@link LayoutBox}.
     */
    public static class Box {
        private float x,bottom,width,top;
        private float lineTop, lineBottom;
        private int align,breakFlags;
        private int lineNumber = -1;
        private PDFImage image;
        private Box next;
        private Object linked;
        private LayoutBox parent;

        protected Box(float width, float height, float baseline, int align) {
            this.width = width;
            this.align = align & 0x70;
            top = height*baseline;
            bottom = height*(1-baseline);
        }
        
        final void attach(LayoutBox parent) {
            this.parent = parent;
        }
        
        void setNext(Box n) {
            next = n;
        }
        
        Box getNext() {
            return next;
        }
        
        boolean isBreakBefore() {
            return (breakFlags & 1)!=0;
        }
        
        boolean isBreakAfter() {
            return (breakFlags & 2)!=0;
        }
        
        void setBreakFlags(int flags) {
            this.breakFlags = flags;
        }

        protected void setLeft(float left) {
            this.x = left;
        }

        protected void setWidth(float width) {
            this.width = width;
        }

        protected void setTop(float top) {
            this.top = top;
        }

        protected void setBottom(float bottom) {
            this.bottom = bottom;
        }
         
        float getWidth() {
            return width;
        }
        
        int getAlign() {
            return align;
        }
        
        void clearMetrics() {
            width = top = bottom = x = 0f;
        }
         
        protected void setLineCoords(float top, float bottom, int lineNumber) {
            this.lineTop = top;
            this.lineBottom = bottom;
            this.lineNumber = lineNumber;
        }
        
        /**
         * Return the line number of this box.
         */
        public final int getLineNumber() {
            return lineNumber;
        }

        /**
         * Return the <tt>left</tt> side of the rectangle that surrounds this Box.
         */
        public final float getLeft() {
            return x;
        }

        /**
         * Return the <tt>right</tt> side of the rectangle that surrounds this Box.
         */
        public final float getRight() {
            return x+width;
        }
         
        /**
         * Return the <tt>top</tt> side of the rectangle that surrounds this Box.
         */
        public final float getTop() {
            return top;
        }
         
        /**
         * Return the <tt>bottom</tt> side of the rectangle that surrounds this Box.
         */
        public final float getBottom() {
            return bottom;
        }
        
        /**
         * Return the top of the rectangle that surrounds the entire width of the line
         * the box is in.
         */
        public final float getLineTop() {
            return lineTop;
        }

        /**
         * Return the bottom of the rectangle that surrounds the entire width of the line
         * the box is in.
         */
        public final float getLineBottom() {
            return lineBottom;
        }

        /**
         * Return a String representation of the Box.
         */
        public String toString() {
            return labels[0] + getLeft() + labels[4] + getRight() + labels[1] + getTop() + labels[2] + getBottom() + labels[6] + getLineTop() + labels[5] + getLineBottom() + labels[3] + getLineNumber() + "";
        }
        
        /**
         * Set or change the PDFImage shown on this Box.
         * @param image the PDFImage to show
         */
        public void setImage(PDFImage image) {
            this.image = image;
        }
        
        /**
         * Return the {@link PDFImage} this Box shows, or <tt>null</tt>.
         */
        public PDFImage getImage() {
            return image;
        }
        
        /**
         * Return the {@link LayoutBox} this Box is added into, or <tt>null</tt>.
         */
        public LayoutBox getParent() {
            return parent;
        }
        
        /**
         * Return an uninterpreted object associated with this Box.
         */
        public final Object getLinkedObject() {
            return linked;
        }
        
        /**
         * Set the uninterpreted object associated with this Box. 
         */
        public final void setLinkedObject(Object object) {
            linked = object;
        }

        private static final String[] labels = { 
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), 
            decodeString(decodeChars(""))
        };
        private static char[] decodeChars(String s) {
            char[] a = s.toCharArray();
            if (a.length==1) a[0] ^= 75; return a;
        }
        private static String decodeString(char[] a) { for (int i=0,j=a.length;i<j;i++) { int c = 0; switch (i%5) { case 0: c = 36; break; case 1: c = 80; break; case 2: c = 39; break; case 3: c = 119; break; default: c = 75; break; } a[i]=(char)(a[i]^c); } return new String(a).intern(); }
    }
    
    /**
     * A {@link Box} containing user-defined text.
     */
    public static final class Text extends Box {
         // The text, held as a reference to the original
         private char[] chars;
         private int offset,length;
         private short spaceCount=-1, ignoredCount;
         private float baselineOffset;
         private float charSpacing, wordSpacing, trailingWidth;
         private PDFStyle style;
         private Text twin;
         private Locale locale;
         private boolean rightAligned;
         private boolean reordered;
         
         Text(char[] chars, int offset, int length, PDFStyle style, Locale locale) {
             super(style.getTextLength(chars, offset, length), style.getFontLeading(), ((style.getFontLeading()-style.getFontSize())/2f+style.getFontSize()*0.8f)/style.getFontLeading(), style.getTextAlign());
             float rise = style.getTextRise()*style.getFontSize();
             if (rise!=0) {
                 setBottom(getBottom()-rise);
                 setTop(getTop()+rise);
             }
             this.chars = chars;
             this.offset = offset;
             this.length = length;
             this.style = style;
             this.locale = locale;
             trailingWidth = -1;
         }
         
         float getBaselineOffset() { return baselineOffset; }
         float getWordSpacing() { return wordSpacing; }
         float getCharSpacing() { return charSpacing; }
         void setBaselineOffset(float y) { baselineOffset = y; }
         void setTwin(Text text) { twin = text; }

         char getFirstChar() { return chars[offset]; }
         char getLastChar() { return chars[offset+length-1]; }
         Locale getLocale() { return locale; }
         
         public PDFStyle getStyle() { return style; }
         public String getText() { return new String(chars, offset, length); }
         public Text getNextTwin() {
             while (twin!=null && twin.length==0) {
                 twin = twin.twin;
             }
             return twin;
         }
         public void setText(String text) {
             chars = text.toCharArray();
             offset = 0;
             length = chars.length;
             float dw = style.getTextLength(chars, offset, length)-getWidth();
             setWidth(getWidth()+dw);
             if (rightAligned) dw = -dw;
             for (Box r=rightAligned?this:getNext();r!=null;r=r.getNext()) {
                 r.setLeft(r.getLeft()+dw);
             }
         }

         /* Kerning between the last character of this and the first of r2,
          * if both have the same style.
          */
         float getKerning(Text r2) {
             if (style==r2.style) {
                 int ld = chars[offset+length-1];
                 if (ld>=0xDC00 && ld<0xE000) {
                     ld = PDFFont.fromSurrogates(chars[offset+length-2], ld);
                 }
                 int rd = r2.chars[r2.offset];
                 if (rd>=0xD800 && rd<0xDC00) {
                     rd = PDFFont.fromSurrogates(rd, r2.chars[r2.offset+1]);
                 }
                 return style.getFont().adjustedKerning(ld, rd, 0, style.getTrackKerning())*style.getFontSize()*style.getTextStretch()/1000f;
             }
             return 0;
         }
         
         public String toString() {
             return messages[2] + new String(chars,offset,length)+messages[6] + getLeft() + messages[4] + getRight() + messages[3] + getTop() + messages[5] + getBottom() + messages[1] + getBaselineOffset() + messages[0] + getLineNumber() + "";
         }
         
         int getIgnoredCount() {
             if (spaceCount==-1) {
                 getSpaceCount();
             }
             return ignoredCount;
         }
         int getSpaceCount() {
             if (spaceCount==-1) {
                 spaceCount = 0;
                 ignoredCount = 0;
                 for (int i=0;i<length;i++) {
                     int c = chars[offset+i];
                     if (c>=0xD800 && c<=0xDBFF) {
                         i++;
                         c = PDFFont.fromSurrogates(c, chars[offset+i]);
                     }
                     if (c==32 || c==160) {
                         spaceCount++;
                     }
                     if (!PDFFont.isIgnorable(c)) {
                         ignoredCount++;
                     }
                 }
             }
             return spaceCount;
         }
         void setSpacing(float charSpacing, float wordSpacing, boolean rightAligned) {
             this.wordSpacing = wordSpacing / style.getTextStretch();
             this.charSpacing = charSpacing / style.getTextStretch();
             this.rightAligned = rightAligned;
         }
         float getTrailingWidth() {
             if (trailingWidth<0) {
                 int psize = this.length;
                 trailingWidth = 0;
                 while (psize>0 && Character.isWhitespace(chars[offset+psize-1])) {
                     trailingWidth += style.getCharWidthScaled(chars[offset+psize-1]);
                     psize--;
                 }
             }
             return trailingWidth;
         }
         float trimTrailingSpace() { /* Can be negative if soft-hypens added, that's okay */
             float newWidth = getWidth();
             if (chars[offset+length-1]==0xAD) {
                 chars[offset+length-1] = 0x2D;
                 newWidth += style.getCharWidthScaled(0x2D);
             }
             getSpaceCount();
             int psize = this.length;
             while (psize>0 && Character.isWhitespace(chars[offset+psize-1])) {
                 newWidth -= style.getCharWidthScaled(chars[offset+psize-1]);
                 psize--;
                 spaceCount--;
             }
             float diff = getWidth()-newWidth;
             if (diff!=0) {
                 setWidth(newWidth);
             }
             return diff;
         }
         boolean mergeWith(Text next, float extraWidth) {
             if (next.style==style && next.chars==chars && next.offset==offset+length && (next.length+length < 255)) {
                 length += next.length;
                 setWidth(getWidth()+next.getWidth()+extraWidth);
                 twin = next.twin;
                 next.clearMetrics();
                 return true;
             }
             return false;
         }
         
         int runPos = 0, runLength = 0;
         PDFStyle runStyle = null;
         
         // Whether the bidi algorithm has to be applied to the line holding this text
         boolean needsBidi() {
             return (locale!=null && BidiString.bidiStatus(chars, offset, length)==0);
         }
         void applyBidi() {
             BidiString bi = new BidiString(chars, offset, length);
             if (bi.getStatus()==0) {
                 bi.bidi(locale);
                 if (bi.getStatus()==3 || bi.getStatus()==2) {
                     bi.changeInline();
                     reordered = true;
                 } else if (bi.getStatus()==4) {
                     length = bi.getLength();
                     chars = new char[length];
                     for (int i=0;i<chars.length;i++) {
                         chars[i] = bi.getCharacter(i);
                     }
                     offset = 0;
                 }
             }
         }
         
         void resetRun() {
             runPos=runLength=0;
             runStyle=null;
         }
         boolean advanceRun() {
             runPos += runLength;
             runLength = 0;
             runStyle = null;
             while (runStyle==null && runPos<length) {
                 PDFFont f0 = style.getFont();
                 runStyle = style;
                 runLength = 0;
                 while (runPos+runLength < length) {
                     int c = chars[offset+runPos+runLength];
                     if (c>=0xD800 && c<0xDC00) {
                         runLength++;
                         c = PDFFont.fromSurrogates(c, chars[offset+runPos+runLength]);
                     }
                     c = PDFFont.normalizeChar(c);
                     if (PDFFont.isIgnorable(c) || f0.isDefined(c)) {
                         runLength++;
                     } else {
                         if (c > 0xFFFF) {
                             runLength--;
                         }
                         break;
                     }
                 }
                 if (runLength==0) {
                     PDFFont f;
                     int backupIndex = 0;
                     int c = chars[offset+runPos];
                     if (c>=0xD800 && c<0xDC00) {
                         c = PDFFont.fromSurrogates(c, chars[offset+runPos+1]);
                     }
                     for (f = style.getBackupFont(backupIndex); f!=null; f=style.getBackupFont(++backupIndex)) {
                         if (f.isDefined(c)) {
                             break;
                         }
                     }
                     if (f==null) { // No font defines this character: log it and skip it
                         String fontMessage = "" + style.getFont().getBaseName() + "";
                         if (fontMessage.length()>7 && fontMessage.charAt(7)=='+') {
                             fontMessage = "" + fontMessage.substring(8);
                         }
                         if (backupIndex>0) {
                             for (int i=0;i<backupIndex;i++) {
                                 String backupMessage = style.getBackupFont(i).getBaseName();
                                 if (backupMessage.length()>6 && backupMessage.charAt(6)=='+') {
                                     backupMessage = backupMessage.substring(7); // Remove any font-subset identifier
                                 }
                                 fontMessage += ((i==backupIndex-1)?messages[7] : messages[8]) + backupMessage + "";
                             }
                         }
                         PDF.logMessage(messages[11], messages[9] + Integer.toHexString(c) + messages[10] + fontMessage);
                         runPos++;
                         if (c > 0xFFFF) {
                             runPos++;   // Another for surrogates
                         }
                         runStyle = null; // Try again
                     } else {
                         runStyle = (PDFStyle)style.clone();
                         runStyle.setFont(f, style.getFontSize());
                     }
                     if (runStyle!=null) { // must have set it
                         runLength = 0;
                         while (runPos+runLength < length) {
                             c = chars[offset+runPos+runLength];
                             if (c>=0xD800 && c<0xDC00) {
                                 runLength++;
                                 c = PDFFont.fromSurrogates(c, chars[offset+runPos+runLength]);
                             }
                             c = PDFFont.normalizeChar(c);
                             if (PDFFont.isIgnorable(c) || (!f0.isDefined(c) && f.isDefined(c))) {
                                 runLength++;
                             } else {
                                 if (c > 0xFFFF) {
                                     runLength--;
                                 }
                                 break;
                             }
                         }
                     }
                 }
             }
             return runPos<length;
         }
         PDFStyle getRunStyle() {
             return runStyle;
         }
         void writeRun(OutputStream os) {
             try {
                 runStyle.getFont().writeKerned(chars, offset+runPos, runLength, style.getTrackKerning(), wordSpacing / style.getFontSize() * 1000f, os);
             } catch (IOException e) {
                 PDF.logMessage(messages[12], e.toString());
             }
         }
         
         private static final String[] messages = {
             decodeString(decodeChars("")),	decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
             decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
             decodeString(decodeChars("")), decodeString(decodeChars(""))
         };
        private static char[] decodeChars(String s) {
            char[] a = s.toCharArray();
            if (a.length==1) a[0] ^= 77; return a;
        }
        private static String decodeString(char[] a) { for (int i=0,j=a.length;i<j;i++) { int c = 0; switch (i%5) { case 0: c = 2; break; case 1: c = 24; break; case 2: c = 109; break; case 3: c = 15; break; default: c = 77; break; } a[i]=(char)(a[i]^c); } return new String(a).intern(); }
     }
     
     // Holds the boxes of a line, or of the pending content, tracking their width and
     // height along with the indent and maximum width of the line. Adjacent Text objects
     // are merged where possible.
     static final class LineBuilder {
         private Queue boxes = new Queue();
         private float width, top, bottom, maxWidth, indent;
         private Box last; // The last box pushed, or null if empty
         int lineCount;
         private final boolean reversed;
            
         LineBuilder(boolean r2l) {
             this.reversed = r2l;
             lineCount = 0;
         }
         LineBuilder(float maxWidth, boolean r2l) {
             this(r2l);
             this.maxWidth = maxWidth;
         }
         
         static float kerningBetween(LineBuilder line, LineBuilder pend) {
             if (line.size()>0 && pend.size()>0 && pend.peek(0) instanceof Text && line.peek(line.size()-1) instanceof Text) {
                 return ((Text)line.peek(line.size()-1)).getKerning((Text)pend.peek(0));
             }
             return 0;
         }
         
         public float getTrimmedWidth() {
             return width-((last!=null && last instanceof Text)?((Text)last).getTrailingWidth():0);
         }
         
         public float getWidth() {
             return width;
         }
         
         public float getIndent() {
             return indent;
         }
         
         public float getMaxWidth() {
             return maxWidth;
         }
         
         public float getTop() {
             return top;
         }
         
         public float getBottom() {
             return bottom;
         }
         
         void setMaxWidth(float mw) {
             maxWidth = mw;
         }
         
         void setIndent(float mw) {
             indent = mw;
         }
         
         public void push(LineBuilder lb2) {
             if (lb2==null) {
                 return;
             }
             while (!lb2.boxes.isEmpty()) {
                 push((Box)lb2.boxes.pop());
             }
             lb2.reset();
         }
         
         public void push(Box box) {
             if (box==null) {
                 return;
             }
             float width = box.getWidth();
             if (width==0) {
                 return;
             }
             boolean merge = false;
             if (box instanceof Text && last!=null && last instanceof Text) {
                 float kern = ((Text)last).getKerning((Text)box);
                 merge = ((Text)last).mergeWith((Text)box, kern);
                 this.width += kern;
             }
             this.width += width;
             if (!merge) {
                 boxes.push(box);
                 top = Math.max(top, box.getTop());
                 bottom = Math.max(bottom, box.getBottom());
                 last = box;
             }
         }
         
         public Box pop() {
             Box box = (Box)boxes.pop();
             if (boxes.isEmpty()) {
                 reset();
             }
             return box;
         }
         
         public int size() { 
             return boxes.size();
         }
         
         public Box peek(int i) {
             return (Box)boxes.peek(i);
         }
         
         public void reset() {
             boxes.clear();
             last = null;
             width = 0;
             top = bottom = 0;
         }
         
         public String toString() {
             return boxes.toString();
         }
         
         Box lastBox() {
             return last;
         }
         
         void finishLine() {
             boolean rtl = false;
             for (int i=0;i<size();i++) {
                 Box r = peek(i);
                 if (r instanceof Text) {
                     rtl |= ((Text)r).needsBidi();
                 }
             }
             if (rtl) {
                 for (int i=0;i<size();i++) {
                     Box r = peek(i);
                     if (r instanceof Text) {
                         ((Text)r).applyBidi();
                     }
                 }
                 if (this.reversed) {
                     boxes.reverse();
                 }
             }
             // Trim trailing whitespace from the last particle, which reduces the width
             if (last!=null && last instanceof Text) {
                 float spaceWidth = ((Text)last).trimTrailingSpace();
                 width -= spaceWidth;
             }
             if (width<0.1f) {
                 reset();
             }
         }
     }
     
     /* A growable stack of primitive floats */
     private class FloatStack {
         private float[] values = new float[8];
         private int count;
         
         public FloatStack() { }

         public void push(float i) {
             if (count==values.length) {
                 float[] vnew = new float[values.length+(values.length>>1)];
                 System.arraycopy(values, 0, vnew, 0, count);
                 values = vnew;
             }
             values[count++] = i;
         }
         public float peek(int i) {
             return values[i];
         }
         public float peek() {
             if (count==0) throw new ArrayIndexOutOfBoundsException(messages[2]);
             return values[count-1];
         }
         public float pop() {
             if (count==0) throw new ArrayIndexOutOfBoundsException(messages[0]);
             return values[--count];
         }
         public int size() {
             return count;
         }
         public boolean isEmpty() {
             return count==0;
         }
         public String toString() {
             if (count==0) return messages[1];
             String s = "";
             for (int i=0;i<count;i++) {
                 s = s + " " + values[i];
             }
             return "" + s.substring(1) + "";
         }
         private static final String[] messages = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
         };
        private static char[] decodeChars(String s) {
            char[] a = s.toCharArray();
            if (a.length==1) a[0] ^= 98; return a;
        }
        private static String decodeString(char[] a) { for (int i=0,j=a.length;i<j;i++) { int c = 0; switch (i%5) { case 0: c = 54; break; case 1: c = 49; break; case 2: c = 104; break; case 3: c = 36; break; default: c = 98; break; } a[i]=(char)(a[i]^c); } return new String(a).intern(); }
     }

    private static final String[] messages = {
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")) 
    };
        
        private static char[] decodeChars(String s) {
            char[] a = s.toCharArray();
            if (a.length==1) a[0] ^= 68; return a;
        }
        private static String decodeString(char[] a) { for (int i=0,j=a.length;i<j;i++) { int c = 0; switch (i%5) { case 0: c = 108; break; case 1: c = 70; break; case 2: c = 95; break; case 3: c = 11; break; default: c = 68; break; } a[i]=(char)(a[i]^c); } return new String(a).intern(); }
}
