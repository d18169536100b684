/*
 * Wraps a dictionary of named actions as a map that accepts only String keys and PDFAction values
 * carrying a required entry, checking each put before the DictionaryMap base stores it.
 */
package org.galteza.pdf2;

class NamedActionMap extends DictionaryMap {
  private final PDF document;
  
  NamedActionMap(PDF document,PDFObject ownerObject,PDFDictionary actions) {
    super(ownerObject,actions);
    this.document = document;
  }
  
  /**
   * Exception messages for put, built once at class load through charsToString and indexed by the
   * kind of bad input.
   */
  private static String[] strings = { 
      charsToString(stringToChars("")), 
      charsToString(stringToChars("")), charsToString(stringToChars("")) };

  
  /**
   * Checks the key type, then the value type, then the required entry on the action, throwing on
   * the first failure before super.put runs; a rejected entry therefore leaves the map unchanged.
   */
  public Object put(Object key, Object value) {
    if (key == null || key instanceof String == false)
      throw new ClassCastException(strings[1]); 
    if (value == null || value instanceof PDFAction == false)
      throw new ClassCastException(strings[0]); 
    if (!(((PDFAction)value).hasKey("")))
      throw new IllegalArgumentException(strings[2]); 
    return super.put(key, value);
  }
  
  private static char[] stringToChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1)
      chars[0] = (char)(chars[0] ^ 'l'); 
    return chars;
  }
  
  /**
   * XORs each char with a key that repeats every five positions, then interns the result.
   */
  private static String charsToString(char[] chars) {
    for (int i = 0, length = chars.length; i < length; i++)
      chars[i] = (char)(chars[i] ^ (((i % 5 == 0) ? 46 : ((i % 5 == 1) ? 98 : ((i % 5 == 2) ? 87 : ((i % 5 == 3) ? 104 : 108)))))); 
    return (new String(chars)).intern();
  }
}
