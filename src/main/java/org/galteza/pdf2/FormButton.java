/*
 * Models a push button field that holds no value and whose widgets get drawn appearances. The
 * constructor writes its type entries, and addAnnotation creates a widget on a page and links the
 * two. validateAnnotations draws up to three appearances per widget from captions and images found
 * in the widget's appearance dictionary, and drawWidgetContent does the shared layout: sizing the
 * caption, fitting the image to the space the caption leaves, and drawing both clipped to the
 * inner rectangle.
 */
package org.galteza.pdf2;

import java.util.List;

/**
 * A push button form element, for which triggering an action is the only purpose.
 */

public final class FormButton extends FormElement {

  /**
   * Filled at class initialisation by this file's own stringToChars and charsToString; entries are
   * read by index.
   */
  private static String[] decodedStrings = {
    charsToString(stringToChars(""))
    ,charsToString(stringToChars(""))
    ,charsToString(stringToChars(""))
    ,charsToString(stringToChars(""))
    ,charsToString(stringToChars(""))
    ,charsToString(stringToChars(""))
    ,charsToString(stringToChars(""))
    ,charsToString(stringToChars(""))
    ,charsToString(stringToChars(""))
    ,charsToString(stringToChars(""))
  };

  /**
   * Create a pushbutton
   */
  public FormButton() {
    // Sets bit 16 of the number stored under decodedStrings[8], giving the value 65536.
    putValue(decodedStrings[7], new PDFName(decodedStrings[9]));
    putValue(decodedStrings[8], new PDFNumber(1<<16));
  }

  /**
   * Create a pushbutton and attach it to the specified page.
   * This is a convenience method to combine calls to the PDFPage and WidgetAnnotation
   * objects.
   */
  public FormButton(PDFPage page, float llx, float lly, float urx, float ury) {
    this();
    addAnnotation(page, llx, lly, urx, ury);
  }

  /**
   * Add an annotation to this form button in the specified Page, with corners
   * at <CODE>llx, lly</CODE> and <CODE>urx, ury</CODE>.
   * <p>
   * This is a convenience method to combine calls to the PDFPage and WidgetAnnotation
   * objects - you can perform both steps manually if preferred.
   */
  public WidgetAnnotation addAnnotation(PDFPage page, float llx, float lly, float urx, float ury) {
    // The widget is linked to this field and the page before it joins the list, so the list only
    // holds widgets already set up.
    WidgetAnnotation wa = new WidgetAnnotation();
    wa.setField(this);
    wa.setRectangle(llx,lly,urx,ury);
    wa.setPage(page);
    getAnnotations().add(wa);
    return wa;
  }


  /**
   * As this is an action item, this always returns null
   */
  public String getValue() {
    return null;
  }

  /**
   * Build the appearances of each annotation of this button
   */
  void validateAnnotations() {
    // Runs the superclass work before drawing. Each widget gets a copy of its text style, but
    // drawWidgetContent may change the copy's font size, and the three drawings share that copy.
    super.validateAnnotations();
    List annots = getAnnotations();
    for (int i=0;i<annots.size();i++) {
      WidgetAnnotation wa = (WidgetAnnotation)annots.get(i);

      PDFDictionary ap = wa.getAppearanceDictionary();
      PDFStyle style = new PDFStyle(wa.getTextStyle());
      FontEncoding enc = null;
      if (style.getFont() != null)
        enc = style.getFont().getFontData();
      // 36 holds the vertical bits 32, which drawWidgetContent treats as centring the caption
      // vertically.
      style.setTextAlign(36);
      if (ap.hasKey(decodedStrings[2])) {
        // The caption's alignment for each text position, 0 to 6: caption only, icon only,
        // caption below, above, right of or left of the icon, caption over the icon
        int[] ALIGNS = { PDFStyle.TEXTALIGN_MIDDLE|PDFStyle.TEXTALIGN_CENTER, PDFStyle.TEXTALIGN_MIDDLE|PDFStyle.TEXTALIGN_CENTER,
            PDFStyle.TEXTALIGN_BOTTOM|PDFStyle.TEXTALIGN_CENTER, PDFStyle.TEXTALIGN_TOP|PDFStyle.TEXTALIGN_CENTER,
            PDFStyle.TEXTALIGN_MIDDLE|PDFStyle.TEXTALIGN_RIGHT, PDFStyle.TEXTALIGN_MIDDLE|PDFStyle.TEXTALIGN_LEFT,
            PDFStyle.TEXTALIGN_MIDDLE|PDFStyle.TEXTALIGN_CENTER };
        int pos = ap.getNumber(decodedStrings[2]).intValue();
        // A position outside 0 to 6 keeps the default alignment instead of failing.
        if (pos >= 0 && pos < ALIGNS.length)
          style.setTextAlign(ALIGNS[pos]);
      }

      float[] irect = wa.getInnerRectangle();
      String caption = null;
      PDFImage captionImage = null;
      String c = wa.getValue();
      PDFImage img = (PDFImage)ap.getStream("");
      // The first appearance uses the widget's own value and the image stored under the empty key,
      // and is drawn even if both are null.
      PDFCanvas canvas = wa.createAppearance("", null);
      drawWidgetContent(canvas, style, irect, ap, img, c);
      canvas.flush();

      // When no entry is present here, the second appearance reuses the first one's caption and
      // image.
      if (ap.hasKey(decodedStrings[5]))
        c = ap.getIndirect(decodedStrings[5]).asText(enc);
      if (ap.hasKey(decodedStrings[6]))
        img = (PDFImage)ap.getStream(decodedStrings[6]);
      if (c != null || img != null) {
        canvas = wa.createAppearance("", null);
        if (canvas != null) {
          // The same content is drawn with the rectangle moved one unit right and one unit down;
          // unlike the first appearance, a null canvas is skipped.
          drawWidgetContent(canvas, style, new float[]{irect[0]+1, irect[1]-1, irect[2]+1, irect[3]-1}, ap, img, c);
          canvas.flush();
        }
      }

      caption = null;
      captionImage = null;
      // The third appearance starts with no caption or image and is drawn only when
      // decodedStrings[3] or decodedStrings[4] supplies one.
      if (ap.hasKey(decodedStrings[3]))
        caption = ap.getIndirect(decodedStrings[3]).asText(enc);
      if (ap.hasKey(decodedStrings[4]))
        captionImage = (PDFImage)ap.getStream(decodedStrings[4]);
      if (caption != null || captionImage != null) {
        canvas = wa.createAppearance("", null);
        if (canvas != null) {
          drawWidgetContent(canvas, style, irect, ap, captionImage, caption);
          canvas.flush();
        }
      }
    }

    // Called once, after all widgets are drawn.
    possibleMerge();
  }

  // Draws the optional image and caption, clipped to the given rectangle
  private void drawWidgetContent(PDFCanvas canvas, PDFStyle style, float[] irect, PDFDictionary ap, PDFImage i, String caption) {
    // irect is left, bottom, right, top. A font size of 0 means automatic sizing: 86.5% of the
    // height, then scaled to fit the width. For example dy = 20 gives 17.3; if the caption is then
    // 150 wide in a width of 100, the size becomes 17.3 × 100/150 ≈ 11.53 and captionWidth becomes
    // 100.
    float dx = irect[2] - irect[0];
    float dy = irect[3] - irect[1];
    float captionWidth = 0;
    if (caption != null) {
      if (style.getFontSize() == 0) {
        style.setFont(style.getFont(),dy*0.865f);
        captionWidth = style.getTextLength(caption);
        if (captionWidth > dx) {
          style.setFont(style.getFont(),style.getFontSize()*(dx/captionWidth));
          captionWidth = dx;
        }
      } else {
        captionWidth = style.getTextLength(caption);
      }
    }

    // The canvas is saved and clipped only when something is drawn, and restored under the same
    // condition, so calls stay balanced.
    if (caption != null || i != null) {
      canvas.save();
      canvas.clipRectangle(irect[0], irect[1], irect[2], irect[3]);
    }
    if (i != null) {
      float widgetWidth = dx;
      float widgetHeight = dy;
      float widgetLeft = irect[0];
      float widgetBottom = irect[1];
      float imgWidth = i.getWidth();
      float imgHeight = i.getHeight();
      // With a caption, the image area shrinks: by the caption width when the horizontal alignment
      // is 1 (image moved right) or 2, or by the font size when the vertical alignment is 64
      // (image moved up) or 16.
      if (captionWidth != 0) {
        int textAlign = style.getTextAlign() & 0x8f;
        int verticalAlign = style.getTextAlign() & 0x70;
        float fontSize = style.getFontSize();
        if (textAlign == 1) {
          widgetWidth -= captionWidth;
          widgetLeft += captionWidth;
        } else if (textAlign == 2) {
          widgetWidth -= captionWidth;
        } else if (verticalAlign == 64) {
          widgetHeight -= fontSize;
          widgetBottom += fontSize;
        } else if (verticalAlign == 16) {
          widgetHeight -= fontSize;
        }
      }
      float hscale = widgetWidth / imgWidth;
      float vscale = widgetHeight / imgHeight;
      char scaleMode = 'A';
      char scaleType = 'P';
      float scaleX = 0.5f;
      float scaleY = 0.5f;
      // Each setting is read in its own try block, so a missing or malformed part leaves its
      // default ('A', 'P' or 0.5) and does not affect the others.
      if (ap.hasKey(decodedStrings[0])) {
        try {
          scaleMode = ap.getDictionary(decodedStrings[0]).getString(decodedStrings[1]).getValue().charAt(0);
        } catch (Exception e) {}
        try {
          scaleType = ap.getDictionary(decodedStrings[0]).getString("").getValue().charAt(0);
        } catch (Exception e) {}
        try {
          PDFArray sa = ap.getDictionary(decodedStrings[0]).getChildArray("");
          scaleX = sa.getNumber(0).floatValue();
          scaleY = sa.getNumber(1).floatValue();
        } catch (Exception e) {}
      }
      // 'P' uses the smaller ratio on both axes. 'N' draws at natural size, 'B' only shrinks, 'S'
      // only enlarges, and any other mode, including 'A', always scales.
      if (scaleType == 'P') {
        hscale = vscale = Math.min(hscale, vscale);                 // preserve aspect ratio
      }
      if (scaleMode == 'N') {
        hscale = vscale = 1.0f;
      } else if (scaleMode == 'B') {
        hscale = Math.min(1.0f, hscale);
        vscale = Math.min(1.0f, vscale);
      } else if (scaleMode == 'S') {
        hscale = Math.max(1.0f, hscale);
        vscale = Math.max(1.0f, vscale);
      }

      // The leftover space is split by scaleX and scaleY. For example a 200×50 image in a 100×50
      // area has ratios 0.5 and 1, and 'P' makes both 0.5, so it is drawn 100×25 at x + 0 and y +
      // 12.5.
      float x = widgetLeft + (widgetWidth - imgWidth * hscale) * scaleX;
      float y = widgetBottom + (widgetHeight - imgHeight * vscale) * scaleY;
      canvas.drawImage(i, x, y, x + imgWidth * hscale, y + imgHeight * vscale);
    }

    if (caption != null) {
      canvas.setStyle(style);
      // The box is one unit wider than the area, so a caption scaled to exactly dx is not wrapped
      // or cut.
      LayoutBox box = new LayoutBox(dx+1);
      box.addTextNoBreak(caption.toCharArray(), 0, caption.length(), style, null);
      box.flush();
      // Vertical bits 32 centre the box, 64 push it to the bottom, and any other value leaves it
      // at the top.
      int textAlign = style.getTextAlign() & 0x70;
      float top = irect[3];
      if (textAlign == 32)
        top -= (dy - box.getHeight()) / 2;
      else if (textAlign == 64)
        top -= dy - box.getHeight();

      canvas.drawLayoutBox(box, irect[0], top);
    }
    if (caption != null || i != null)
      canvas.restore();
  }

  /**
   * Only a string of exactly one character is changed, by XOR with 3.
   */
  private static char[] stringToChars(String s) {
    char[] result_chars = s.toCharArray();
    if (result_chars.length == 1) {
      result_chars[0] = (char)(result_chars[0]^3);
    }
    return result_chars;
  }
  /**
   * XORs each character with a key picked by its position modulo five, then interns the result.
   */
  private static String charsToString(char[] result_chars) {
    int len = result_chars.length;
    for (int i = 0; i < len; i++) {
      int xorKey;
      switch (i%5) {
        case 0: xorKey = 10; break;
        case 1: xorKey = 41; break;
        case 2: xorKey = 122; break;
        case 3: xorKey = 70; break;
        default: xorKey = 3; break;
      }
      result_chars[i] = (char)(((int)result_chars[i]) ^ xorKey);
    }
    return new String(result_chars).intern();
  }

}
