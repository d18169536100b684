package org.galteza.util;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

public final class MetaString {
 private static final DateFormat[] dateFormats = new DateFormat[] {
  new SimpleDateFormat(decryptString(toKeyedChars(""))),
  new SimpleDateFormat(decryptString(toKeyedChars(""))),
  new SimpleDateFormat(decryptString(toKeyedChars(""))),
  new SimpleDateFormat(decryptString(toKeyedChars(""))),
  new SimpleDateFormat(decryptString(toKeyedChars(""))),
  new SimpleDateFormat(decryptString(toKeyedChars(""))),
  new SimpleDateFormat(decryptString(toKeyedChars(""))),
  DateFormat.getInstance(),
  DateFormat.getDateTimeInstance(),
  DateFormat.getDateInstance()
 };
 public static String join(String separator, Object[] parts) {
  String result = parts[0].toString();
  for (int i=1; i<parts.length;i++) result += separator + parts[i];
  return result;
 }
 public static String[] split(String toSplit, String splitOn) {
  Vector v = new Vector();
  StringTokenizer st = new StringTokenizer(toSplit, splitOn);
  while (st.hasMoreTokens()) 
   v.add(st.nextToken());
  return (String[])v.toArray(new String[0]);
 }
 public static String[] split(String toSplit, boolean stripQuotes) {
  List l = new ArrayList();
  int pos = 0;
  int bp = 0;
  int sq = 0;
  int dq = 0;
  int ep, start=0;
  while (pos < toSplit.length()) {
   char c = toSplit.charAt(pos);
   if ((c == (char)44) && bp == 0 && dq == 0 && sq == 0) {
    ep = pos;
    while (Character.isWhitespace(toSplit.charAt(ep-1))) ep--;
    while (Character.isWhitespace(toSplit.charAt(start))) start++;
    if (stripQuotes) {
     char first = toSplit.charAt(start);
     if (first == (char)34 || first == (char)39) {
      start++;
      ep--;
     }
    }
    l.add(toSplit.substring(start, ep));
    start = pos + 1;
   }
   else if (c==((char)39) && dq==0) {
    sq = 1-sq;
   }
   else if ((c==(char)34) && sq==0) {
    dq = 1-dq;
   }
   else if (c==(char)40 && sq==0 && dq==0) {
    bp++;
   }
   else if (c==(char)41 && sq==0 && dq==0) {
    bp--;
   }
   pos++;
  }
  ep = pos;
  while (Character.isWhitespace(toSplit.charAt(ep-1))) ep--;
  while (Character.isWhitespace(toSplit.charAt(start))) start++;
  if (stripQuotes) {
   char first = toSplit.charAt(start);
   if (first == (char)34 || first == (char)39) {
    start++;
    ep--;
   }
  }
  l.add(toSplit.substring(start, ep));
  return (String[])l.toArray(new String[0]);
 }
 public static Date parseDate(String dd) 
 {
  DateFormat[] tryDateFormats = new DateFormat[dateFormats.length + 1];
  System.arraycopy(dateFormats, 0, tryDateFormats, 1, dateFormats.length);
  tryDateFormats[0] = new SimpleDateFormat(strings[17], Locale.US);
  tryDateFormats[0].setTimeZone(TimeZone.getDefault());
  DateFormat df;
  ParsePosition ppos;
  int pos;
  Date d = null;
  while ((pos=dd.indexOf((char)47)) >= 0) 
   dd = dd.substring(0, pos) + (char)45 + dd.substring(pos+1);
  while ((pos=dd.indexOf((char)46)) >= 0)
   dd = dd.substring(0, pos) + (char)45 + dd.substring(pos+1);
  for (int i=0; i<tryDateFormats.length; i++) {
   try {
    ppos = new ParsePosition(0);
    df = tryDateFormats[i];
    df.setLenient(false);
    d = tryDateFormats[i].parse(dd,  ppos);
    
    String parsed = dd;
    String rest;
    // the first two formats may be followed by a numeric zone offset such as +0100 or +01:00
    if (i < 2 && dd.length()-ppos.getIndex() > 0 && dd.length()-ppos.getIndex() < 6) {
     rest = dd.substring(ppos.getIndex());
     parsed = dd.substring(0, ppos.getIndex());
     if (rest.equals("")) rest = strings[16];
     else if (rest.charAt(3) == ':') rest = rest.substring(0, 3) + rest.substring(4);
     String minutes = rest.substring(3);
     String hours = rest.substring(0,3);
     if (hours.charAt(0) == (char)43) hours = hours.substring(1);
     int irest = Integer.parseInt(hours)*60*60;
     irest += Integer.parseInt(minutes)*60;
     irest = irest * 1000;
     TimeZone tz = TimeZone.getDefault(); 
     irest -= tz.getRawOffset();
     if (tz instanceof SimpleTimeZone && ((SimpleTimeZone)tz).inDaylightTime(d))
      irest -= ((SimpleTimeZone)tz).getDSTSavings();
     d = new Date(d.getTime() - irest);
    }
    if (ppos.getIndex() != parsed.length()) d=null;
   }
   catch (Exception e) {
    d = null;
   }
   if (d != null) break;
  }
  return d;
 } 
 public static Calendar moveTimeZone(Calendar c, TimeZone wanttz) {
  int rest = c.get(Calendar.ZONE_OFFSET);
  if (c.getTimeZone().inDaylightTime(c.getTime()))
   rest += c.get(Calendar.DST_OFFSET);
  Date d = new Date(c.getTime().getTime()-rest);
  if (wanttz == null)
   wanttz = TimeZone.getTimeZone(strings[18]);
  c = Calendar.getInstance(wanttz);
  rest = c.get(Calendar.ZONE_OFFSET);
  if (c.getTimeZone().inDaylightTime(c.getTime()))
   rest += c.get(Calendar.DST_OFFSET);
  if (rest != 0)
   d = new Date(d.getTime() + rest);
  c.setTime(d);
  return c;
 }
 public static String replace(String in, String ss, String rs) 
 {
  String val = "";
  int ssl = ss.length();
  int i, oldi=0;
  while ((i=in.indexOf(ss, oldi)) >= 0) {
   val += in.substring(oldi, i) + rs;
   oldi = i + ssl;
  }
  val += in.substring(oldi);
  return val;
 }
 public static boolean replace(StringBuffer in, String ss, String rs) {
  boolean ret = false;
  int oldi=0;
  String chk = in.toString();
  int i;
  while ((i=chk.indexOf(ss, oldi)) >= 0) {
   in.replace(i, i+ss.length(), rs);
   ret = true;
   oldi = i + rs.length();
   chk = in.toString();
  }
  return ret;
 }
 public static String substitute(String mt, Object[] vals) {
  for (int i=1; i<=vals.length; i++) {
   mt = replace(mt, "" + i + "", "" + vals[i-1]);
  }
  return mt;
 }
 
 public static String wrap(String in, int length, String indent) {
  String txt="", cs = "";
  for (int i=0; i<in.length(); i++) {
   char c = in.charAt(i);
   if (c == (char)10) {
    txt += cs + '\n';
    cs = "";
   }
   else { 
    final String t = ""+c;
    cs += new String(t);
    if (cs.length() > length) {
     txt += cs.substring(0, cs.lastIndexOf(' ')) + '\n';
     cs = indent + cs.substring(cs.lastIndexOf(' ')+1);
    }
   }
  }
  return txt + cs;
 }
 public static String pad(String str, int width) {
  String text = "";
  boolean endwithnl = false;
  if (str.charAt(str.length()-1) == '\n') endwithnl = true;
  StringTokenizer st = new StringTokenizer(str, "\n");
  char[] tmp = new char[width];
  Arrays.fill(tmp, ' ');
  String s = new String(tmp);
  while (st.hasMoreTokens()) {
   String line = st.nextToken();
   line = line + s;
   text += line.substring(0, width) + '\n';
  }
  if (!endwithnl) text = text.substring(0, text.length()-1);
  return text;
 }
 public static void requote(char[] buf, int offset, int length, Locale locale) {
  final char[] quotes = quotes(locale);
  curlQuotes(buf, offset, length, quotes);
 }
 public static void dequote(char[] buf, int offset, int length, Locale locale) {
  final char[] quotes = quotes(locale);
  straightenQuotes(buf, offset, length, quotes);
 }
 // returns opening and closing double quote, then opening and closing single quote
 public static char[] quotes(Locale locale) {
  char oq=34, cq=34, ol=39, cl=39;
  String language = locale.getLanguage();
  if (language.startsWith(strings[12])
    || language.startsWith(strings[14])
    || language.startsWith(strings[8])
    || language.startsWith(strings[1])
    || language.startsWith(strings[10])
    || language.startsWith(strings[3])
    || language.startsWith(strings[11])) {
   oq = (char)8220;
   cq = (char)8221;
   ol = (char)8216;
   cl = (char)8217;
  }
  else if (language.startsWith(strings[4])
   || language.startsWith(strings[0])
   || language.startsWith(strings[15])) {
   oq = (char)8222;
   cq = (char)8220;
   ol = (char)8218;
   cl = (char)8216;
  }
  else if (language.startsWith(strings[9])
    || language.startsWith(strings[2])
    || language.startsWith(strings[7])
    || language.startsWith(strings[13])) {
   oq = (char)8221;
   cq = (char)8221;
   ol = (char)8218;
   cl = (char)8217;
  }
  else if (language.startsWith(strings[6])
    || language.startsWith(strings[5])) {
   oq = (char)8222;
   cq = (char)8221;
   ol = (char)8218;
   cl = (char)8217;
  }
  return new char[] { oq, cq, ol, cl };
 }
 private static void straightenQuotes(char[] buf, int offset, int length, char[] q) {
  for (int i=0; i<length; i++) {
   final char c = buf[offset+i];
   if (c==q[0] || c==q[1])
    buf[offset+i] = 34;
   else if (c==q[2] || c==q[3])
    buf[offset+i] = 39;
  }
 }
 private static void curlQuotes(char[] buf, int offset, int length, char[] q) {
  boolean done;
  char lastChar = (char)-1;
  int pos = 0;
  for (int i=0; i<length; i++) {
   done = false;
   if (buf[offset+i]==34) {
    char prev = i == 0 ? 32 : buf[offset+i-1];
    if (!Character.isWhitespace(prev) && Character.getType(prev) != Character.START_PUNCTUATION) {
     char next = i == length-1 ? 32 : buf[offset+i+1];
     if (Character.isWhitespace(next)) {
      buf[offset+i] = q[1];
      done = true;
     }
     else {
      int t = Character.getType(next);
      if ((t == Character.END_PUNCTUATION || t == Character.OTHER_PUNCTUATION) && next != q[1] && next != q[0] && next != '"') {
       buf[offset+i] = q[1];
       done = true;
      }
     }
    }
    else {
     buf[offset+i] = q[0];
     done = true;
    }
   }
   if (!done && buf[offset+i]==39) {
    // an apostrophe between two letters
    if (i > 0 && i < length-1 && Character.isLetter(buf[offset+i-1]) && Character.isLetter(buf[offset+i+1])) {
     buf[offset+i] = (char)8217;
    }
    else { 
     char prev = i == 0 ? 32 : buf[offset+i-1];
     if (!Character.isWhitespace(prev) && Character.getType(prev) != Character.START_PUNCTUATION) { 
      char next = i == length-1 ? 32 : buf[offset+i+1];
      if (Character.isWhitespace(next)) {
       buf[offset+i] = q[3];
       done = true;
      }
      else { 
       int t = Character.getType(next);
       if ((t == Character.END_PUNCTUATION || t == Character.OTHER_PUNCTUATION) && next != q[2] && next != q[3] && next != '\'') {
        buf[offset+i] = q[3];
        done = true;
       }
      }
     }
     else { 
      buf[offset+i] = q[2];
      done = true;
     }
    }
   }
  }
 }
 public final static int B_NO = 0;
 public final static int B_SP = 1; 
 public final static int B_YS = 2; 
 private final static int[][] breakTable = new int[][] {
 };
 public final static int breakBetweenCode(char before, char after) {
  return breakTable[charClasses[before]][charClasses[after]];
 }
 public final static boolean canBreakBetween(char before, char after) {
  return breakTable[charClasses[before]][charClasses[after]] == B_YS;
 } 
 // break class of every char value, used as index into breakTable
 private final static byte[] charClasses = new byte[65536];
 static { 
 
 for (int i=0; i<charClasses.length; i++) charClasses[i] = 12;
 for (int i=4448; i<=4457 ; i++) charClasses[i] = 20;
 for (int i=4352; i<=4447 ; i++) charClasses[i] = 13;
 for (int i=11904; i<=12287 ; i++) charClasses[i] = 13;
 for (int i=12592; i<=12687 ; i++) charClasses[i] = 13;
 for (int i=13312; i<=19903 ; i++) charClasses[i] = 13;
 for (int i=19968; i<=40879 ; i++) charClasses[i] = 13;
 for (int i=63744; i<=64255 ; i++) charClasses[i] = 13;
 for (int i=44032; i<=55183 ; i++) charClasses[i] = 13;
 for (int i=13056; i<=13311 ; i++) charClasses[i] = 13;
 final int[] starts10 = new int[] {
 };
 for (int i=0; i<starts10.length; i++) {
  for (int j=starts10[i]; j<starts10[i]+10; j++) charClasses[j] = 11;
 }
 final int[] starts9 = new int[] {
  3047, 4969
 };
 for (int i=0; i<starts9.length; i++) {
  for (int j=starts9[i]; j<starts9[i]+9; j++) charClasses[j] = 11;
 }
 // pairs of char value and class
 final int[] tmp = new int[] {
 
 };
 for (int i=0; i<tmp.length; i++) { 
  int index = tmp[i++];
  charClasses[index] = (byte)tmp[i]; 
 }
 }
 private static String[] strings = new String[] { 
  decryptString(toKeyedChars("")),
  decryptString(toKeyedChars("")),
  decryptString(toKeyedChars("")),
  decryptString(toKeyedChars("")),
  decryptString(toKeyedChars("")),
  decryptString(toKeyedChars("")),
  decryptString(toKeyedChars("")),
  decryptString(toKeyedChars("")),
  decryptString(toKeyedChars("")),
  decryptString(toKeyedChars("")),
  decryptString(toKeyedChars("")),
  decryptString(toKeyedChars("")),
  decryptString(toKeyedChars("")),
  decryptString(toKeyedChars("")),
  decryptString(toKeyedChars("")),
  decryptString(toKeyedChars("")),
  decryptString(toKeyedChars("")),
  decryptString(toKeyedChars("")),
  decryptString(toKeyedChars(""))
  };
 private static char[] toKeyedChars(String s) {
  final char[] cs = s.toCharArray();
  if (cs.length == 1) cs[0] = (char)(cs[0] ^ 75);
  return cs;
 }
 // XOR-decodes an encoded string with a repeating five-value key
 private static String decryptString(char[] cs) {
  int len = cs.length;
  for (int i=0; i<len; i++) {
   int key = 0;
   switch (i%5) {
    case 0: 
     key = 110;
    break;
    case 1: 
     key = 11;
    break;
    case 2: 
     key = 84;
    break;
    case 3: 
     key = 54;
    break;
    default: 
     key = 75;
   }
   cs[i] = (char)(cs[i] ^ key);
  }
  return new String(cs).intern();
 }
}
