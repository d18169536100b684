/*
 * Holds the integer IDs for TIFF tags, plus lookup helpers that turn tag IDs, compression codes
 * and photometric codes into names. When the class loads, the encodedNames array is built first,
 * because field initializers run in textual order. The static block then fills tagNames with one
 * name per listed tag and tagValueCounts with one integer per listed tag. Both builds pass each
 * string through toXorChars and then decodeChars. toString, compressionName and photometricName
 * read from tagNames and encodedNames, while hasTag and valueCount only test or read the two maps.
 */
package org.galteza.tiff;

import java.util.HashMap;

/**
 * Constants, definitions and naming systems used with Tag IDs.
 */
public class Tag {

  /**
   * These IDs run from 254 to 351 and each fits the 16-bit tag field of a TIFF directory entry.
   * The numbering has gaps, for example nothing between 266 and 269, so neighbouring constants
   * can't be assumed to differ by one.
   */
  public static final int NewSubFileType = 254;
  public static final int SubFileType = 255;
  public static final int ImageWidth = 256;
  public static final int ImageLength = 257;
  public static final int BitsPerSample = 258;
  public static final int Compression = 259;
  public static final int PhotometricInterpretation = 262;
  public static final int Thresholding = 263;
  public static final int CellWidth = 264;
  public static final int CellLength = 265;
  public static final int FillOrder = 266;
  public static final int DocumentName = 269;
  public static final int ImageDescription = 270;
  public static final int Make = 271;
  public static final int Model = 272;
  public static final int StripOffsets = 273;
  public static final int Orientation = 274;
  public static final int SamplesPerPixel = 277;
  public static final int RowsPerStrip = 278;
  public static final int StripByteCounts = 279;
  public static final int MinSampleValue = 280;
  public static final int MaxSampleValue = 281;
  public static final int XResolution = 282;
  public static final int YResolution = 283;
  public static final int PlanarConfiguration = 284;
  public static final int PageName = 285;
  public static final int XPosition = 286;
  public static final int YPosition = 287;
  public static final int FreeOffsets = 288;
  public static final int FreeByteCounts = 289;
  public static final int GrayResponseUnit = 290;
  public static final int GrayResponseCurve = 291;
  public static final int T4Options = 292;
  public static final int T6Options = 293;
  public static final int ResolutionUnit = 296;
  public static final int PageNumber = 297;
  public static final int ColorResponseUnit = 300;
  public static final int TransferFunction = 301;
  public static final int Software = 305;
  public static final int DateTime = 306;
  public static final int Artist = 315;
  public static final int HostComputer = 316;
  public static final int Predictor = 317;
  public static final int WhitePoint = 318;
  public static final int PrimaryChromacities = 319;
  public static final int ColorMap = 320;
  public static final int HalftoneHints = 321;
  public static final int TileWidth = 322;
  public static final int TileLength = 323;
  public static final int TileOffsets = 324;
  public static final int TileByteCounts = 325;
  public static final int BadFaxLines = 326;
  public static final int CleanFaxData = 327;
  public static final int ConsecutiveBadFaxLines = 328;
  public static final int SubIFD = 330;
  public static final int InkSet = 332;
  public static final int InkNames = 333;
  public static final int NumberOfInks = 334;
  public static final int DotRange = 336;
  public static final int TargetPrinter = 337;
  public static final int ExtraSamples = 338;
  public static final int SampleFormat = 339;
  public static final int SMinSampleValue = 340;
  public static final int SMaxSampleValue = 341;
  public static final int TransferRange = 342;
  public static final int ClipPath = 343;
  public static final int XClipPathUnits = 344;
  public static final int YClipPathUnits = 345;
  public static final int Indexed = 346;
  public static final int JPEGTables = 347;
  public static final int OPIProxy = 351;

  /**
   * This group of constants sits in the range 512 to 521, with no constant defined for 516.
   */
  public static final int JPEGProc = 512;
  public static final int JPEGInterchangeFormat = 513;
  public static final int JPEGInterchangeFormatLength = 514;
  public static final int JPEGRestartInterval = 515;
  public static final int JPEGLosslessPredictors = 517;
  public static final int JPEGPointTransforms = 518;
  public static final int JPEGQTables = 519;
  public static final int JPEGDCTables = 520;
  public static final int JPEGACTables = 521;

  /**
   * These four IDs are consecutive, from 529 through 532.
   */
  public static final int YCbCrCoefficients = 529;
  public static final int YCbCrSubSampling = 530;
  public static final int YCbCrPositioning = 531;
  public static final int ReferenceBlackWhite = 532;
  
  /**
   * This is a single ID at 700, kept separate from the 512 and 529 groups.
   */
  public static final int XMPMetaData = 700;

  /**
   * This block is not in numeric order (RefPoints at 32953 follows ICCProfile at 34675), so any
   * code relying on these constants must compare values, never declaration position.
   */
  public static final int ImageID = 32781;
  public static final int Copyright = 33432;
  public static final int Photoshop = 34377;
  public static final int ICCProfile = 34675;
  public static final int RefPoints = 32953;
  public static final int Matteing = 32995;
  public static final int Datatype = 32996;
  public static final int ImageDepth = 32997;
  public static final int TileDepth = 32998;
  public static final int JBIGOptions = 34750;
  public static final int FaxRecvParams = 34908;
  public static final int FaxSubAddress = 34909;
  public static final int FaxRecvTime = 34910;
  public static final int ImageSourceData = 37724;
  
  // pseudo values above the 16-bit TIFF tag range
  public static final int FaxMode = 65536;
  /**
   * Each pseudo ID is at least 65536, one past the largest value a 16-bit field can hold, so none
   * can equal a tag read from a file. JpegQuality through FaxFillFunc run 65537 to 65540, and
   * ZipQuality then jumps to 65557.
   */
  public static final int JpegQuality = 65537;
  public static final int JPEGColorMode = 65538;
  public static final int JPEGTableMode = 65539;
  public static final int FaxFillFunc = 65540;
  public static final int ZipQuality = 65557;
  
  /**
   * Keys are Integer tag IDs and values are String names, filled only in the static block below.
   * The map is raw, so every reader has to cast the result. The reference is final, but code in
   * this package can still change the contents.
   */
  static final HashMap tagNames;
  /**
   * Keys are Integer tag IDs and values are Integer counts. valueCount is the only shown reader,
   * and it turns a missing key into 0.
   */
  static final HashMap tagValueCounts;

  /**
   * This array has 31 entries, indices 0 to 30. toString uses indices 0 and 1, compressionName
   * uses 2 to 19 and photometricName uses 20 to 30. Index 2 is shared by both code lookups as the
   * prefix for unknown codes. Reordering entries silently changes which text each code returns.
   */
  private static String[] encodedNames = {
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars(""))
      };
  
  static {
    // The static block runs once, after encodedNames has been initialized, so the maps exist
    // before any static method can be called from outside.
    tagNames = new HashMap();
    tagValueCounts = new HashMap();
    
    // Each put stores one tag's name under a new Integer key. Integer equality is by value, so
    // lookups with freshly boxed Integers find these entries. A repeated key would overwrite the
    // earlier name. Tags with a constant but no put, such as ColorResponseUnit (300), BadFaxLines
    // or the pseudo IDs, have no entry here.
    tagNames.put(new Integer(NewSubFileType),decodeChars(toXorChars("")));
    tagNames.put(new Integer(SubFileType),decodeChars(toXorChars("")));
    tagNames.put(new Integer(ImageWidth),decodeChars(toXorChars("")));
    tagNames.put(new Integer(ImageLength),decodeChars(toXorChars("")));
    tagNames.put(new Integer(BitsPerSample),decodeChars(toXorChars("")));
    tagNames.put(new Integer(Compression),decodeChars(toXorChars("")));
    tagNames.put(new Integer(PhotometricInterpretation),decodeChars(toXorChars("")));
    tagNames.put(new Integer(Thresholding),decodeChars(toXorChars("")));
    tagNames.put(new Integer(CellWidth),decodeChars(toXorChars("")));
    tagNames.put(new Integer(CellLength),decodeChars(toXorChars("")));
    tagNames.put(new Integer(FillOrder),decodeChars(toXorChars("")));
    tagNames.put(new Integer(DocumentName),decodeChars(toXorChars("")));
    tagNames.put(new Integer(ImageDescription),decodeChars(toXorChars("")));
    tagNames.put(new Integer(Make),decodeChars(toXorChars("")));
    tagNames.put(new Integer(Model),decodeChars(toXorChars("")));
    tagNames.put(new Integer(StripOffsets),decodeChars(toXorChars("")));
    tagNames.put(new Integer(Orientation),decodeChars(toXorChars("")));
    tagNames.put(new Integer(SamplesPerPixel),decodeChars(toXorChars("")));
    tagNames.put(new Integer(RowsPerStrip),decodeChars(toXorChars("")));
    tagNames.put(new Integer(StripByteCounts),decodeChars(toXorChars("")));
    tagNames.put(new Integer(MinSampleValue),decodeChars(toXorChars("")));
    // The literal 281 is the same value as MaxSampleValue, so this entry is keyed exactly as if
    // the constant had been used.
    tagNames.put(new Integer(281),decodeChars(toXorChars("")));
    tagNames.put(new Integer(XResolution),decodeChars(toXorChars("")));
    tagNames.put(new Integer(YResolution),decodeChars(toXorChars("")));
    tagNames.put(new Integer(PlanarConfiguration),decodeChars(toXorChars("")));
    tagNames.put(new Integer(PageName),decodeChars(toXorChars("")));
    tagNames.put(new Integer(XPosition),decodeChars(toXorChars("")));
    tagNames.put(new Integer(YPosition),decodeChars(toXorChars("")));
    tagNames.put(new Integer(FreeOffsets),decodeChars(toXorChars("")));
    tagNames.put(new Integer(FreeByteCounts),decodeChars(toXorChars("")));
    tagNames.put(new Integer(GrayResponseUnit),decodeChars(toXorChars("")));
    tagNames.put(new Integer(GrayResponseCurve),decodeChars(toXorChars("")));
    tagNames.put(new Integer(T4Options),decodeChars(toXorChars("")));
    tagNames.put(new Integer(T6Options),decodeChars(toXorChars("")));
    tagNames.put(new Integer(ResolutionUnit),decodeChars(toXorChars("")));
    tagNames.put(new Integer(PageNumber),decodeChars(toXorChars("")));
    tagNames.put(new Integer(TransferFunction),decodeChars(toXorChars("")));
    tagNames.put(new Integer(Software),decodeChars(toXorChars("")));
    tagNames.put(new Integer(DateTime),decodeChars(toXorChars("")));
    tagNames.put(new Integer(Artist),decodeChars(toXorChars("")));
    tagNames.put(new Integer(HostComputer),decodeChars(toXorChars("")));
    tagNames.put(new Integer(Predictor),decodeChars(toXorChars("")));
    tagNames.put(new Integer(WhitePoint),decodeChars(toXorChars("")));
    tagNames.put(new Integer(PrimaryChromacities),decodeChars(toXorChars("")));
    tagNames.put(new Integer(ColorMap),decodeChars(toXorChars("")));
    tagNames.put(new Integer(HalftoneHints),decodeChars(toXorChars("")));
    tagNames.put(new Integer(TileWidth),decodeChars(toXorChars("")));
    tagNames.put(new Integer(TileLength),decodeChars(toXorChars("")));
    tagNames.put(new Integer(TileOffsets),decodeChars(toXorChars("")));
    tagNames.put(new Integer(TileByteCounts),decodeChars(toXorChars("")));
    tagNames.put(new Integer(SubIFD),decodeChars(toXorChars("")));
    tagNames.put(new Integer(InkSet),decodeChars(toXorChars("")));
    tagNames.put(new Integer(InkNames),decodeChars(toXorChars("")));
    tagNames.put(new Integer(NumberOfInks),decodeChars(toXorChars("")));
    tagNames.put(new Integer(DotRange),decodeChars(toXorChars("")));
    tagNames.put(new Integer(TargetPrinter),decodeChars(toXorChars("")));
    tagNames.put(new Integer(ExtraSamples),decodeChars(toXorChars("")));
    tagNames.put(new Integer(SampleFormat),decodeChars(toXorChars("")));
    tagNames.put(new Integer(SMinSampleValue),decodeChars(toXorChars("")));
    tagNames.put(new Integer(SMaxSampleValue),decodeChars(toXorChars("")));
    tagNames.put(new Integer(TransferRange),decodeChars(toXorChars("")));
    tagNames.put(new Integer(ClipPath),decodeChars(toXorChars("")));
    tagNames.put(new Integer(XClipPathUnits),decodeChars(toXorChars("")));
    tagNames.put(new Integer(YClipPathUnits),decodeChars(toXorChars("")));
    tagNames.put(new Integer(Indexed),decodeChars(toXorChars("")));
    tagNames.put(new Integer(JPEGTables),decodeChars(toXorChars("")));
    tagNames.put(new Integer(OPIProxy),decodeChars(toXorChars("")));
    tagNames.put(new Integer(JPEGProc),decodeChars(toXorChars("")));
    tagNames.put(new Integer(JPEGInterchangeFormat),decodeChars(toXorChars("")));
    tagNames.put(new Integer(JPEGInterchangeFormatLength),decodeChars(toXorChars("")));
    tagNames.put(new Integer(JPEGRestartInterval),decodeChars(toXorChars("")));
    tagNames.put(new Integer(JPEGLosslessPredictors),decodeChars(toXorChars("")));
    tagNames.put(new Integer(JPEGPointTransforms),decodeChars(toXorChars("")));
    tagNames.put(new Integer(JPEGQTables),decodeChars(toXorChars("")));
    tagNames.put(new Integer(JPEGDCTables),decodeChars(toXorChars("")));
    tagNames.put(new Integer(JPEGACTables),decodeChars(toXorChars("")));
    tagNames.put(new Integer(YCbCrCoefficients),decodeChars(toXorChars("")));
    tagNames.put(new Integer(YCbCrSubSampling),decodeChars(toXorChars("")));
    tagNames.put(new Integer(YCbCrPositioning),decodeChars(toXorChars("")));
    tagNames.put(new Integer(ReferenceBlackWhite),decodeChars(toXorChars("")));
    tagNames.put(new Integer(XMPMetaData),decodeChars(toXorChars("")));
    tagNames.put(new Integer(ImageID),decodeChars(toXorChars("")));
    tagNames.put(new Integer(Copyright),decodeChars(toXorChars("")));
    tagNames.put(new Integer(ICCProfile),decodeChars(toXorChars("")));
    tagNames.put(new Integer(ImageSourceData),decodeChars(toXorChars("")));
    
    // This map covers the same tags as tagNames, in the same order, each with a small integer.
    // Keeping the two lists aligned means a tag added to one should normally be added to the
    // other.
    tagValueCounts.put(new Integer(NewSubFileType),new Integer(4));
    tagValueCounts.put(new Integer(SubFileType),new Integer(3));
    tagValueCounts.put(new Integer(ImageWidth),new Integer(4));
    tagValueCounts.put(new Integer(ImageLength),new Integer(4));
    tagValueCounts.put(new Integer(BitsPerSample),new Integer(3));
    tagValueCounts.put(new Integer(Compression),new Integer(3));
    tagValueCounts.put(new Integer(PhotometricInterpretation),new Integer(3));
    tagValueCounts.put(new Integer(Thresholding),new Integer(3));
    tagValueCounts.put(new Integer(CellWidth),new Integer(3));
    tagValueCounts.put(new Integer(CellLength),new Integer(3));
    tagValueCounts.put(new Integer(FillOrder),new Integer(3));
    tagValueCounts.put(new Integer(DocumentName),new Integer(2));
    tagValueCounts.put(new Integer(ImageDescription),new Integer(2));
    tagValueCounts.put(new Integer(Make),new Integer(2));
    tagValueCounts.put(new Integer(Model),new Integer(2));
    tagValueCounts.put(new Integer(StripOffsets),new Integer(4));
    tagValueCounts.put(new Integer(Orientation),new Integer(3));
    tagValueCounts.put(new Integer(SamplesPerPixel),new Integer(3));
    tagValueCounts.put(new Integer(RowsPerStrip),new Integer(4));
    tagValueCounts.put(new Integer(StripByteCounts),new Integer(4));
    tagValueCounts.put(new Integer(MinSampleValue),new Integer(3));
    // As in tagNames, 281 here is the MaxSampleValue key.
    tagValueCounts.put(new Integer(281),new Integer(3));
    tagValueCounts.put(new Integer(XResolution),new Integer(5));
    tagValueCounts.put(new Integer(YResolution),new Integer(5));
    tagValueCounts.put(new Integer(PlanarConfiguration),new Integer(3));
    tagValueCounts.put(new Integer(PageName),new Integer(2));
    tagValueCounts.put(new Integer(XPosition),new Integer(5));
    tagValueCounts.put(new Integer(YPosition),new Integer(5));
    tagValueCounts.put(new Integer(FreeOffsets),new Integer(4));
    tagValueCounts.put(new Integer(FreeByteCounts),new Integer(4));
    tagValueCounts.put(new Integer(GrayResponseUnit),new Integer(3));
    tagValueCounts.put(new Integer(GrayResponseCurve),new Integer(3));
    tagValueCounts.put(new Integer(T4Options),new Integer(4));
    tagValueCounts.put(new Integer(T6Options),new Integer(4));
    tagValueCounts.put(new Integer(ResolutionUnit),new Integer(3));
    tagValueCounts.put(new Integer(PageNumber),new Integer(3));
    tagValueCounts.put(new Integer(TransferFunction),new Integer(3));
    tagValueCounts.put(new Integer(Software),new Integer(2));
    tagValueCounts.put(new Integer(DateTime),new Integer(2));
    tagValueCounts.put(new Integer(Artist),new Integer(2));
    tagValueCounts.put(new Integer(HostComputer),new Integer(2));
    tagValueCounts.put(new Integer(Predictor),new Integer(3));
    tagValueCounts.put(new Integer(WhitePoint),new Integer(5));
    tagValueCounts.put(new Integer(PrimaryChromacities),new Integer(5));
    tagValueCounts.put(new Integer(ColorMap),new Integer(3));
    tagValueCounts.put(new Integer(HalftoneHints),new Integer(3));
    tagValueCounts.put(new Integer(TileWidth),new Integer(4));
    tagValueCounts.put(new Integer(TileLength),new Integer(4));
    tagValueCounts.put(new Integer(TileOffsets),new Integer(4));
    tagValueCounts.put(new Integer(TileByteCounts),new Integer(3));
    tagValueCounts.put(new Integer(SubIFD),new Integer(4));
    tagValueCounts.put(new Integer(InkSet),new Integer(3));
    tagValueCounts.put(new Integer(InkNames),new Integer(2));
    tagValueCounts.put(new Integer(NumberOfInks),new Integer(3));
    tagValueCounts.put(new Integer(DotRange),new Integer(3));
    tagValueCounts.put(new Integer(TargetPrinter),new Integer(2));
    tagValueCounts.put(new Integer(ExtraSamples),new Integer(1));
    tagValueCounts.put(new Integer(SampleFormat),new Integer(3));
    // Some entries, like this one, store an explicit 0, and valueCount returns the same 0 for an
    // ID that has no entry at all. So a 0 result does not tell the caller whether the tag is
    // listed.
    tagValueCounts.put(new Integer(SMinSampleValue),new Integer(0));
    tagValueCounts.put(new Integer(SMaxSampleValue),new Integer(0));
    tagValueCounts.put(new Integer(TransferRange),new Integer(3));
    tagValueCounts.put(new Integer(ClipPath),new Integer(4));
    tagValueCounts.put(new Integer(XClipPathUnits),new Integer(0));
    tagValueCounts.put(new Integer(YClipPathUnits),new Integer(0));
    tagValueCounts.put(new Integer(Indexed),new Integer(0));
    tagValueCounts.put(new Integer(JPEGTables),new Integer(0));
    tagValueCounts.put(new Integer(OPIProxy),new Integer(0));
    tagValueCounts.put(new Integer(JPEGProc),new Integer(3));
    tagValueCounts.put(new Integer(JPEGInterchangeFormat),new Integer(4));
    tagValueCounts.put(new Integer(JPEGInterchangeFormatLength),new Integer(4));
    tagValueCounts.put(new Integer(JPEGRestartInterval),new Integer(3));
    tagValueCounts.put(new Integer(JPEGLosslessPredictors),new Integer(3));
    tagValueCounts.put(new Integer(JPEGPointTransforms),new Integer(3));
    tagValueCounts.put(new Integer(JPEGQTables),new Integer(4));
    tagValueCounts.put(new Integer(JPEGDCTables),new Integer(4));
    tagValueCounts.put(new Integer(JPEGACTables),new Integer(4));
    tagValueCounts.put(new Integer(YCbCrCoefficients),new Integer(5));
    tagValueCounts.put(new Integer(YCbCrSubSampling),new Integer(3));
    tagValueCounts.put(new Integer(YCbCrPositioning),new Integer(3));
    tagValueCounts.put(new Integer(ReferenceBlackWhite),new Integer(5));
    tagValueCounts.put(new Integer(XMPMetaData),new Integer(2));
    tagValueCounts.put(new Integer(ImageID),new Integer(2));
    tagValueCounts.put(new Integer(Copyright),new Integer(2));
    tagValueCounts.put(new Integer(ICCProfile),new Integer(7));
    tagValueCounts.put(new Integer(ImageSourceData),new Integer(0));
  }

  /**
   * The result is true only for IDs given a name in the static block. For example, hasTag(256) is
   * true, while hasTag(300) and hasTag(65537) are false even though constants exist for them.
   */
  static boolean hasTag(int tagid) {
    return tagNames.containsKey(new Integer(tagid));    
  }

  /**
   * The nested conditionals map 17 specific compression codes to fixed entries of encodedNames.
   * Any other value yields encodedNames[2] followed by the decimal code. For example, 32773
   * returns encodedNames[13], and 9 returns encodedNames[2] + "9". Because each code is tested in
   * order, the first match wins; since no code repeats, order does not change the result.
   */
  static String compressionName(int n) {
    return n == 1 ? encodedNames[17] :
      n == 2 ? encodedNames[11] :
      n == 3 ? encodedNames[5] :
      n == 4 ? encodedNames[19] :
      n == 5 ? encodedNames[18] :
      n == 6 ? encodedNames[16] :
      n == 7 ? encodedNames[4] :
      n == 8 ? encodedNames[10] :
      n == 32771 ? encodedNames[9] :
      n == 32773 ? encodedNames[13] :
      n == 32776 ? encodedNames[15] :
      n == 32809 ? encodedNames[6] :
      n == 32946 ? encodedNames[12] :
      n == 32947 ? encodedNames[7] :
      n == 34661 ? encodedNames[8] :
      n == 34676 ? encodedNames[14] :
      n == 34677 ? encodedNames[3] :
      encodedNames[2] + n;
  }
  /**
   * This works the same way as compressionName but for 11 photometric codes, using entries 20 to
   * 30. Codes not listed, such as 7 or 9, fall back to encodedNames[2] plus the decimal code, so 7
   * gives encodedNames[2] + "7".
   */
  static String photometricName(int n) {
    return n == 0 ? encodedNames[21] :
      n == 1 ? encodedNames[28] :
      n == 2 ? encodedNames[25] :
      n == 3 ? encodedNames[24] :
      n == 4 ? encodedNames[30] :
      n == 5 ? encodedNames[27] :
      n == 6 ? encodedNames[26] :
      n == 8 ? encodedNames[22] :
      n == 10 ? encodedNames[29] :
      n == 32844 ? encodedNames[23] :
      n == 32845 ? encodedNames[20] :
      encodedNames[2] + n;
  }
  
  /**
   * A fresh Integer key is boxed for the lookup. A missing entry gives 0 instead of null, so
   * callers never need a null check.
   */
  static int valueCount(int id) {
    Integer n = (Integer)tagValueCounts.get(new Integer(id));
    return n == null ? 0 : n.intValue();
  }
  
  /**
   * Return a descriptive name for the specified tag.
   */
  public static String toString(int tag) {
    // A listed tag returns its stored name straight away, without the hex formatting below.
    String name = (String)tagNames.get(new Integer(tag));
    if (name == null) {
      // Integer.toHexString gives lowercase digits with no leading zeros, and for a negative int
      // it gives all eight two's-complement digits. This is then joined after encodedNames[0], so
      // the next line can cut a fixed-width tail.
      name = encodedNames[0] + Integer.toHexString(tag);
      // Only the last four characters are kept and joined after encodedNames[1]. A four-digit hex
      // tag survives whole, while a shorter one takes its leading characters from the end of
      // encodedNames[0]. A longer one loses its high digits: 65537 gives "10001" and keeps "0001",
      // and -1 gives "ffffffff" and keeps "ffff".
      name = encodedNames[1] + name.substring(name.length()-4);
    }
    return name;
  }
  
  /**
   * String.toCharArray returns a new array, so the in-place changes made by decodeChars never
   * touch the string passed in.
   */
  private static char[] toXorChars(String in) {
    // Single-character strings get an extra XOR
    char[] c = in.toCharArray();
    // Only a one-character input is changed here, by XOR with 74. Any other length passes through
    // unchanged. The later XOR in decodeChars is applied on top, so a single character ends up
    // XORed with both values.
    if (c.length==1) c[0] = (char)(c[0]^74);
    return c;
  }

  /**
   * The input array is rewritten in place and then wrapped in a new String. Callers pass the array
   * straight from toXorChars and do not reuse it afterwards.
   */
  private static String decodeChars(char[] in) {
    for (int i=0,l=in.length; i<l; i++) {
      // The key character is chosen by position modulo 5, so a seven-character input uses key
      // positions 0, 1, 2, 3, 4, 0, 1. XOR with the same key twice restores a character, so
      // applying the same key pattern a second time undoes the change.
      int key = "i\t!^J".charAt(i%5);
      in[i] = (char)(in[i]^key);
    }
    // intern returns the pooled instance, so equal results from separate calls are the same String
    // object.
    return new String(in).intern();
  }
}
