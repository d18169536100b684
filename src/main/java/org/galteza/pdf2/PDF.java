/*
 * Models a whole PDF document whose own dictionary is the trailer, holding the catalog and info
 * dictionaries as entries beside a CrossReferenceTable, output profile, encryption handler and
 * locale. A document starts empty, as a deep copy of another PDF through an identity map, or from
 * one revision of a PDFReader, whose trailer entries move in before the form is rebuilt and bad
 * annotations are dropped. Page, info, action, script and preference methods edit catalog and info
 * entries. render fills derived entries, marks objects and writes through the revisions table,
 * buffering output for signed forms. Static state holds a string table, debug indent and a license
 * level that gates form access.
 */
package org.galteza.pdf2;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

import org.galteza.util.CountingOutputStream;
import org.galteza.util.IdentityMap;
import org.galteza.util.IdentitySet;

/**
 * <p>Main generation and processing class
 */
public final class PDF extends PDFDictionary {

    // Current indent of the debug output
    static int debugIndent=1;
    /** The version of the library */
    public static final String VERSION;
    /**
     * Set once in the static block to whether a class named by a table string could be loaded.
     */
    static final boolean licenseClassPresent;
    /**
     * Low 16 bits of key values that computeLicenseExpiry refuses; the array is empty here, so no
     * key is refused by this list.
     */
    private static int[] expiredKeyHashes=new int[] { };

    /**
     * The cross reference table that render writes through; for a loaded document it is the
     * reader's table walked back to the chosen revision.
     */
    private CrossReferenceTable revisions;
    private Locale locale;
    /**
     * Set only by the reader constructor, to revision + 1; the other constructors leave it at 0.
     */
    private int revisionCount;
    private EncryptionHandler encryptionHandler;
    /**
     * Package-visible so PageList can merge each added page's canvas features into it.
     */
    OutputProfile outputProfile;
    /**
     * Cached list wrapper, rebuilt by getPages whenever the page tree's kids array is a different
     * object.
     */
    private PDFObjectList pageList;
    /**
     * Cached map wrapper, rebuilt by getNamedActions when the underlying dictionary changes.
     */
    private DictionaryMap namedActions;

    /**
     * License level: 0 none, 1 key matched the first class, 2 key matched the second class; only
     * level 1 makes isFullyLicensed false.
     */
    private static int licenseState=0;
    /**
     * Loaded lazily by setLicenseKey; only its name is used, as the CRC input for key checks.
     */
    static Class licenseClassA;
    static Class licenseClassB;
    /**
     * Shared table of 184 strings, used by index as dictionary keys, names and messages throughout
     * the class, so an index must keep its meaning.
     */
    private static String[] strings;

//////////////////////////////////////////////////////////////////////////////////////////////
// Static
//

    /**
     * Constant for the A5 portrait page size
     */
    public static final String PAGESIZE_A5             = charsToString(stringToChars(""));
    /**
     * Constant for the A4 landscape page size
     */
    public static final String PAGESIZE_A4_LANDSCAPE   = charsToString(stringToChars(""));
    /**
     * Constant for the US Letter landscape page size
     */
    public static final String PAGESIZE_LETTER_LANDSCAPE = charsToString(stringToChars(""));
    /**
     * Constant for the A5 landscape page size
     */
    public static final String PAGESIZE_A5_LANDSCAPE   = charsToString(stringToChars(""));
    /**
     * Constant for the A4 portrait page size
     */
    public static final String PAGESIZE_A4             = charsToString(stringToChars(""));
    /**
     * Constant for the US Letter portrait page size
     */
    public static final String PAGESIZE_LETTER         = charsToString(stringToChars(""));

    static {
        // Every entry is filled here before any method can read the table, since the static block
        // runs before the class can be used.
        String[] table = new String[184];
        table[0]=charsToString(stringToChars(""));
        table[1]=charsToString(stringToChars(""));
        table[2]=charsToString(stringToChars(""));
        table[3]=charsToString(stringToChars(""));
        table[4]=charsToString(stringToChars(""));
        table[5]=charsToString(stringToChars(""));
        table[6]=charsToString(stringToChars(""));
        table[7]=charsToString(stringToChars(""));
        table[8]=charsToString(stringToChars(""));
        table[9]=charsToString(stringToChars(""));
        table[10]=charsToString(stringToChars(""));
        table[11]=charsToString(stringToChars(""));
        table[12]=charsToString(stringToChars(""));
        table[13]=charsToString(stringToChars(""));
        table[14]=charsToString(stringToChars(""));
        table[15]=charsToString(stringToChars(""));
        table[16]=charsToString(stringToChars(""));
        table[17]=charsToString(stringToChars(""));
        table[18]=charsToString(stringToChars(""));
        table[19]=charsToString(stringToChars(""));
        table[20]=charsToString(stringToChars(""));
        table[21]=charsToString(stringToChars(""));
        table[22]=charsToString(stringToChars(""));
        table[23]=charsToString(stringToChars(""));
        table[24]=charsToString(stringToChars(""));
        table[25]=charsToString(stringToChars(""));
        table[26]=charsToString(stringToChars(""));
        table[27]=charsToString(stringToChars(""));
        table[28]=charsToString(stringToChars(""));
        table[29]=charsToString(stringToChars(""));
        table[30]=charsToString(stringToChars(""));
        table[31]=charsToString(stringToChars(""));
        table[32]=charsToString(stringToChars(""));
        table[33]=charsToString(stringToChars(""));
        table[34]=charsToString(stringToChars(""));
        table[35]=charsToString(stringToChars(""));
        table[36]=charsToString(stringToChars(""));
        table[37]=charsToString(stringToChars(""));
        table[38]=charsToString(stringToChars(""));
        table[39]=charsToString(stringToChars(""));
        table[40]=charsToString(stringToChars(""));
        table[41]=charsToString(stringToChars(""));
        table[42]=charsToString(stringToChars(""));
        table[43]=charsToString(stringToChars(""));
        table[44]=charsToString(stringToChars(""));
        table[45]=charsToString(stringToChars(""));
        table[46]=charsToString(stringToChars(""));
        table[47]=charsToString(stringToChars(""));
        table[48]=charsToString(stringToChars(""));
        table[49]=charsToString(stringToChars(""));
        table[50]=charsToString(stringToChars(""));
        table[51]=charsToString(stringToChars(""));
        table[52]=charsToString(stringToChars(""));
        table[53]=charsToString(stringToChars(""));
        table[54]=charsToString(stringToChars(""));
        table[55]=charsToString(stringToChars(""));
        table[56]=charsToString(stringToChars(""));
        table[57]=charsToString(stringToChars(""));
        table[58]=charsToString(stringToChars(""));
        table[59]=charsToString(stringToChars(""));
        table[60]=charsToString(stringToChars(""));
        table[61]=charsToString(stringToChars(""));
        table[62]=charsToString(stringToChars(""));
        table[63]=charsToString(stringToChars(""));
        table[64]=charsToString(stringToChars(""));
        table[65]=charsToString(stringToChars(""));
        table[66]=charsToString(stringToChars(""));
        table[67]=charsToString(stringToChars(""));
        table[68]=charsToString(stringToChars(""));
        table[69]=charsToString(stringToChars(""));
        table[70]=charsToString(stringToChars(""));
        table[71]=charsToString(stringToChars(""));
        table[72]=charsToString(stringToChars(""));
        table[73]=charsToString(stringToChars(""));
        table[74]=charsToString(stringToChars(""));
        table[75]=charsToString(stringToChars(""));
        table[76]=charsToString(stringToChars(""));
        table[77]=charsToString(stringToChars(""));
        table[78]=charsToString(stringToChars(""));
        table[79]=charsToString(stringToChars(""));
        table[80]=charsToString(stringToChars(""));
        table[81]=charsToString(stringToChars(""));
        table[82]=charsToString(stringToChars(""));
        table[83]=charsToString(stringToChars(""));
        table[84]=charsToString(stringToChars(""));
        table[85]=charsToString(stringToChars(""));
        table[86]=charsToString(stringToChars(""));
        table[87]=charsToString(stringToChars(""));
        table[88]=charsToString(stringToChars(""));
        table[89]=charsToString(stringToChars(""));
        table[90]=charsToString(stringToChars(""));
        table[91]=charsToString(stringToChars(""));
        table[92]=charsToString(stringToChars(""));
        table[93]=charsToString(stringToChars(""));
        table[94]=charsToString(stringToChars(""));
        table[95]=charsToString(stringToChars(""));
        table[96]=charsToString(stringToChars(""));
        table[97]=charsToString(stringToChars(""));
        table[98]=charsToString(stringToChars(""));
        table[99]=charsToString(stringToChars(""));
        table[100]=charsToString(stringToChars(""));
        table[101]=charsToString(stringToChars(""));
        table[102]=charsToString(stringToChars(""));
        table[103]=charsToString(stringToChars(""));
        table[104]=charsToString(stringToChars(""));
        table[105]=charsToString(stringToChars(""));
        table[106]=charsToString(stringToChars(""));
        table[107]=charsToString(stringToChars(""));
        table[108]=charsToString(stringToChars(""));
        table[109]=charsToString(stringToChars(""));
        table[110]=charsToString(stringToChars(""));
        table[111]=charsToString(stringToChars(""));
        table[112]=charsToString(stringToChars(""));
        table[113]=charsToString(stringToChars(""));
        table[114]=charsToString(stringToChars(""));
        table[115]=charsToString(stringToChars(""));
        table[116]=charsToString(stringToChars(""));
        table[117]=charsToString(stringToChars(""));
        table[118]=charsToString(stringToChars(""));
        table[119]=charsToString(stringToChars(""));
        table[120]=charsToString(stringToChars(""));
        table[121]=charsToString(stringToChars(""));
        table[122]=charsToString(stringToChars(""));
        table[123]=charsToString(stringToChars(""));
        table[124]=charsToString(stringToChars(""));
        table[125]=charsToString(stringToChars(""));
        table[126]=charsToString(stringToChars(""));
        table[127]=charsToString(stringToChars(""));
        table[128]=charsToString(stringToChars(""));
        table[129]=charsToString(stringToChars(""));
        table[130]=charsToString(stringToChars(""));
        table[131]=charsToString(stringToChars(""));
        table[132]=charsToString(stringToChars(""));
        table[133]=charsToString(stringToChars(""));
        table[134]=charsToString(stringToChars(""));
        table[135]=charsToString(stringToChars(""));
        table[136]=charsToString(stringToChars(""));
        table[137]=charsToString(stringToChars(""));
        table[138]=charsToString(stringToChars(""));
        table[139]=charsToString(stringToChars(""));
        table[140]=charsToString(stringToChars(""));
        table[141]=charsToString(stringToChars(""));
        table[142]=charsToString(stringToChars(""));
        table[143]=charsToString(stringToChars(""));
        table[144]=charsToString(stringToChars(""));
        table[145]=charsToString(stringToChars(""));
        table[146]=charsToString(stringToChars(""));
        table[147]=charsToString(stringToChars(""));
        table[148]=charsToString(stringToChars(""));
        table[149]=charsToString(stringToChars(""));
        table[150]=charsToString(stringToChars(""));
        table[151]=charsToString(stringToChars(""));
        table[152]=charsToString(stringToChars(""));
        table[153]=charsToString(stringToChars(""));
        table[154]=charsToString(stringToChars(""));
        table[155]=charsToString(stringToChars(""));
        table[156]=charsToString(stringToChars(""));
        table[157]=charsToString(stringToChars(""));
        table[158]=charsToString(stringToChars(""));
        table[159]=charsToString(stringToChars(""));
        table[160]=charsToString(stringToChars(""));
        table[161]=charsToString(stringToChars(""));
        table[162]=charsToString(stringToChars(""));
        table[163]=charsToString(stringToChars(""));
        table[164]=charsToString(stringToChars(""));
        table[165]=charsToString(stringToChars(""));
        table[166]=charsToString(stringToChars(""));
        table[167]=charsToString(stringToChars(""));
        table[168]=charsToString(stringToChars(""));
        table[169]=charsToString(stringToChars(""));
        table[170]=charsToString(stringToChars(""));
        table[171]=charsToString(stringToChars(""));
        table[172]=charsToString(stringToChars(""));
        table[173]=charsToString(stringToChars(""));
        table[174]=charsToString(stringToChars(""));
        table[175]=charsToString(stringToChars(""));
        table[176]=charsToString(stringToChars(""));
        table[177]=charsToString(stringToChars(""));
        table[178]=charsToString(stringToChars(""));
        table[179]=charsToString(stringToChars(""));
        table[180]=charsToString(stringToChars(""));
        table[181]=charsToString(stringToChars(""));
        table[182]=charsToString(stringToChars(""));
        table[183]=charsToString(stringToChars(""));
        // The table is published only once all 184 entries exist.
        strings = table;

        // When the package isn't known to the class loader, VERSION falls back to table entry 73;
        // getImplementationVersion returns null if the manifest gives no version.
        Package pack = Package.getPackage(charsToString(stringToChars("")));
        VERSION = pack == null ? strings[73] : pack.getImplementationVersion();

        // Any system property whose name starts with the debug prefix prints one banner line to
        // stderr with VERSION and three system properties; break keeps it to one line however many
        // properties match.
        for ( Iterator i = System.getProperties().keySet().iterator(); i.hasNext();) {
            String key = (String)i.next();
            if (key.startsWith(strings[180])) {
                debugIndent = 1;
                System.err.println(charsToString(stringToChars(""))+VERSION+charsToString(stringToChars(""))+System.getProperty(charsToString(stringToChars("")))+" "+System.getProperty(charsToString(stringToChars("")))+charsToString(stringToChars(""))+System.getProperty(charsToString(stringToChars(""))));
                break;
            }
        }
        // Catching Throwable makes linkage errors count as the class being absent as well.
        boolean present = false;
        try {
            Class.forName(charsToString(stringToChars("")));
            present=true;
        } catch (Throwable e) { }
        licenseClassPresent = present;
        expiredKeyHashes = new int[] { };

        // No key is set at class load, so the library starts at level 0, where isFullyLicensed is
        // true but isLicensed is false.
        licenseState = 0;
    }
//////////////////////////////////////////////////////////////////////////////////////////////
// Constructor
//

    /**
     * Create a new PDF document, with the
     * producer and creation date information fields already filled in.
     */
    public PDF() {
        updateEncryptable();
        // A new document starts with an empty cross reference table of its own.
        this.revisions = new CrossReferenceTable();

        // The document works on a clone of the default profile, so features it adds never reach
        // the shared Default object.
        this.outputProfile = (OutputProfile)OutputProfile.Default.clone();
        setDocument(this);
        // The catalog is stored under table entry 8 and the info dictionary under entry 22; every
        // later catalog and info lookup in the class uses those two keys.
        PDFDictionary root = new PDFDictionary(strings[50]);
        PDFDictionary info = new PDFDictionary();
        root.updateEncryptable();
        info.updateEncryptable();
        putValue(strings[8],root);
        putValue(strings[22],info);
        // Goes through setInfo, so the producer is only stored when setInfo's rule for that
        // managed key lets it through.
        setInfo(strings[11], strings[49]+VERSION);
        // Written directly on the info dictionary because setInfo ignores this managed key.
        info.putValue(strings[51],new PDFString(Calendar.getInstance()));
        // With a null locale, getLocale falls back to the JVM default and render writes no
        // language entry.
        setLocale(null);

        // The page tree starts with an empty kids array of capacity 10; getPages wraps exactly
        // this array object.
        root.putValue(strings[52],new PDFDictionary(strings[52]));
        root.getDictionary(strings[52]).putValue(strings[46],new PDFArray(10));
        root.getDictionary(strings[52]).updateEncryptable();

    }

    /**
     * True at level 0 and level 2; level 1, a key valid only for the first class, is the one case
     * that blocks getForm.
     */
    static boolean isFullyLicensed() {
        return !isLicensed() || licenseState==2;
    }

    static boolean isLicensed() {
        return licenseState>0;
    }

    /**
     * Create a copy of another <code>PDF</code> document.
     * @param src the <code>PDF</code> object to copy
     */
    public PDF(PDF src) {
        // this() first builds a fresh catalog and info, which the copied entries below then
        // replace.
        this();
        this.outputProfile = (OutputProfile)src.outputProfile.clone();
        this.locale = src.locale;
        // Maps each source object to its copy; seeding it with src to this makes references back
        // to the source trailer land on the new document, and an object shared in the source is
        // copied once.
        IdentityMap map = new IdentityMap();
        map.put(src,this);
        for ( Iterator i = src.keys().iterator(); i.hasNext();) {
            String key = (String)i.next();
            putValue(key,src.resolve(key).copy(map));
        }
        // The copied table is built with the same map, so its entries point at the copies made
        // above.
        this.revisions = new CrossReferenceTable(src.revisions, map);
        // The handler is cloned and given this document as owner, so the copy does not encrypt on
        // behalf of the source.
        if (src.encryptionHandler!=null) {
            this.encryptionHandler=(EncryptionHandler)src.encryptionHandler.clone();
            this.encryptionHandler.setOwner(this);
        }
        // Point the copied styles at the copied fonts and patterns
        Set styles = new HashSet();
        // getForm throws Error at license level 1, so the form's field style is only gathered when
        // the form is reachable.
        if(isFullyLicensed()) {
            styles.add(getForm().getFieldTextStyle());
        }
        // The map's values are the copies, so only styles of copied canvases, form elements and
        // widgets get repointed.
        Iterator values=map.valueIterator();
        while(values.hasNext()) {
            PDFObject value=(PDFObject)values.next();
            if(value instanceof PDFCanvas) {
                styles.add(((PDFCanvas)value).getCurrentStyle());
            } else if(value instanceof FormElement) {
                styles.add(((FormElement)value).getStyle());
            } else if(value instanceof WidgetAnnotation) {
                styles.add(((WidgetAnnotation)value).getTextStyle());
            }
        }
        Iterator styleIterator=styles.iterator();
        while(styleIterator.hasNext()) {
            PDFStyle style=(PDFStyle)styleIterator.next();
            if(style!=null) {
                // map.get gives the copy only if that font was copied; otherwise the style keeps
                // its original font.
                PDFFont font=(PDFFont)map.get(style.getFont());
                if(font!=null) {
                    style.setFont(font, style.getFontSize());
                }
                // Backup fonts are walked by index until getBackupFont returns null, replacing
                // each one that has a copy.
                int index=0;
                PDFFont backup=style.getBackupFont(index);
                while(backup!=null) {
                    PDFFont backupCopy=(PDFFont)map.get(backup);
                    if(backupCopy!=null) {
                        style.setBackupFont(index, backupCopy);
                    }
                    backup=style.getBackupFont(++index);
                }
                PDFPattern pattern=(PDFPattern)map.get(style.getFillColor());
                if(pattern!=null) {
                    style.setFillColor(pattern);
                }
            }
        }
    }

    /**
     * Create a PDF of the most recent revision in a PDFReader
     * @param reader a PDFReader object
     */
    public PDF(PDFReader reader) {
        // Revisions are numbered from 0, so the newest is count - 1.
        this(reader, reader.getNumberOfRevisions()-1);
    }

    /**
     * Create a PDF object out of a particular revision in a PDFReader.
     * @param reader a PDFReader object
     * @param revision the revision to extract
     */
    public PDF(PDFReader reader, int revision) {

        this();
        // Features the reader found in the file are merged into this document's profile.
        this.outputProfile.inherit(reader.getProfile());
        this.revisions = reader.getXrefTable();
        // Steps back from the newest table; for example with 3 revisions and revision 0, the loop
        // runs 2 times to reach the oldest.
        for ( int i = 0; i < reader.getNumberOfRevisions() - 1 - revision; i++) {
            this.revisions = this.revisions.getParent();
        }
        this.revisionCount = revision + 1;
        PDFDictionary trailer = this.revisions.getTrailer();
        // Iterates over a copy of the keys because entries are removed from the trailer inside the
        // loop.
        for ( Iterator i = new HashSet(trailer.keys()).iterator(); i.hasNext();) {
            String key = (String)i.next();
            PDFObject value = trailer.resolve(key);
            // Every trailer entry except table entry 80 moves into this document and is removed
            // from the trailer.
            if (!key.equals(strings[80])) {
                this.putValue(key, value);
                trailer.removeEntry(key);
            }
        }

        PDFFontLookup.migrateNames(this,this.revisions);

        HashSet annots = new HashSet();
        // A loaded form dictionary is replaced by a Form object, and replaceObject makes the cross
        // reference entry point at the new object, not the plain dictionary.
        if (this.getDictionary(strings[8]).hasKey(strings[16])) {
            Form loadedForm = new Form();
            loadedForm.merge(this.getDictionary(strings[8]).getDictionary(strings[16]));
            getRevisions().replaceObject(this.getDictionary(strings[8]).putValue(strings[16], loadedForm), loadedForm);
            loadedForm.initFields();
            // The pages are put in the set before the form traversal and taken out after it, so
            // only what that traversal added stays in the set passed to the document traversal.
            annots.addAll(getPages());
            loadedForm.traverse(annots,0);
            annots.removeAll(getPages());
        }
        // Runs before the document traversal, so annotations dropped here are not visited.
        removeInvalidAnnotations();
        traverse(annots,0);
        if (this.getDictionary(strings[8]).hasKey(strings[16])) {
            Form form = this.getForm();
            // Holds the xref size of each revision, oldest first; walking from the newest table
            // fills it from the end, so with 3 revisions rev[2] is the newest size and rev[0] the
            // oldest.
            int[] rev = new int[this.revisionCount];
            CrossReferenceTable table = this.revisions;
            for ( int i = 0; i < rev.length; i++) {
                rev[rev.length - i - 1] = table.getXrefSize();
                table = table.getParent();
            }
            Iterator elements = form.getElements().values().iterator();
            while(elements.hasNext()) {
                FormElement element = (FormElement)elements.next();
                // Only signatures in state 0 get verification data; any failure is turned into an
                // Error, which stops construction.
                if(element instanceof FormSignature&&((FormSignature)element).getState()==0) {
                    try {
                        ((FormSignature)element).setVerificationData(reader.getSignatureSource(), rev);
                    } catch(Exception e) {
                        throw new Error(strings[81]);
                    }
                }
            }
        }

        this.revisions.reset();
        // The reader's decryption handler is reused for output and given this document as owner.
        this.encryptionHandler = reader.getDecryptionHandler();
        if (this.encryptionHandler!=null) {
            this.encryptionHandler.setOwner(this);
        }
        // Before the reader finishes, images and sounds reachable from the document are closed and
        // streams carrying any of three dictionary keys are released.
        IdentitySet objects=new IdentitySet();
        collectDependencies(objects);
        Iterator iterator=objects.iterator();
        while(iterator.hasNext()) {
            Object object=iterator.next();
            if(object instanceof PDFImage) {
                ((PDFImage)object).close();
            } else if(object instanceof PDFSound) {
                ((PDFSound)object).close();
            } else if(object instanceof PDFStream&&(((PDFStream)object).getStreamDictionary().hasKey(strings[79])||((PDFStream)object).getStreamDictionary().hasKey(strings[83])||((PDFStream)object).getStreamDictionary().hasKey(strings[82]))) {
                ((PDFStream)object).release();
            }
        }
        // Called last, after the release loop above.
        reader.finishLoading();
    }

    CrossReferenceTable getRevisions() {
        return revisions;
    }

    void putEntry(String key, PDFNumber value) { putValue(key, value); }

    // Marks the start of a section of the file being written (xref, trailer); nothing to do
    void startSection(String name) {
    }

    // This dictionary is the trailer: Root, Info, ID, Encrypt and Size
    void writeTrailer(CrossReferenceTable xref, OutputStream out, EncryptionHandler eh) throws IOException {
        writeTo(xref, out, eh);
    }

    /**
     * Three passes: page annotation arrays are cleaned, form widget arrays are cleaned, then page
     * widgets no form element claims are removed. getForm is called first, so this throws Error at
     * license level 1.
     */
    private void removeInvalidAnnotations() {
        Map annotForms = getForm().getElements();
        for(int i=0; i<getPages().size(); i++) {
            PDFPage page = getPage(i);
            PDFArray annots = page.getArray(strings[59]);

            for(int j=0; annots!=null&&j<annots.size(); j++) {
                // A valid annotation gets its page back-reference set to the page that lists it;
                // any other entry is logged and removed.
                if(annots.get(j) instanceof PDFAnnotation) {
                    PDFAnnotation annot = (PDFAnnotation)annots.get(j);
                    if(annot.getDictionary("")!=page) {
                        annot.putValue("", page);
                    }
                } else {
                    logMessage(strings[86],strings[87]+j+""+annots.size()+strings[92]+i+""+getPages().size());
                    // j-- keeps the loop from skipping the entry that shifts into the removed
                    // slot.
                    annots.remove(j--);
                }
            }
        }
        HashSet texts = new HashSet();
        Iterator entries=annotForms.entrySet().iterator();
        while(entries.hasNext()) {
            Map.Entry entry=(Map.Entry)entries.next();
            FormElement elem = (FormElement)entry.getValue();
            PDFArray annots = elem.getArray(strings[46]);
            for(int j=0; j<annots.size(); j++) {
                PDFObject o = annots.get(j);
                // A widget is kept and recorded only if it has a page; other kids are logged with
                // a 1-based index and removed.
                if(o instanceof WidgetAnnotation&&((WidgetAnnotation)o).getPage()!=null) {
                    texts.add(o);
                } else {
                    if(o instanceof WidgetAnnotation) {
                        logMessage(strings[94],strings[87]+(j+1)+""+annots.size()+strings[90]+entry.getKey()+strings[85]);
                    } else {
                        logMessage(strings[94],strings[87]+(j+1)+""+annots.size()+strings[90]+entry.getKey()+strings[89]);
                    }
                    annots.remove(j--);
                }
            }
        }
        for(int i=0; i<getPages().size(); i++) {
            PDFArray annots = getPage(i).getArray(strings[59]);
            for(int j=0; annots!=null&&j<annots.size(); j++) {
                // The cast holds because the first pass removed every entry that wasn't a
                // PDFAnnotation.
                PDFAnnotation annot = (PDFAnnotation)annots.get(j);
                if(annot instanceof WidgetAnnotation&&!texts.contains(annot)) {
                    logMessage(strings[91],strings[84]+j+""+annots.size()+strings[93]+i+""+getPages().size()+strings[88]);
                    annots.remove(j--);
                }
            }
        }
    }

    /**
     * Creates the names dictionary in the catalog when absent, and wraps a plain dictionary found
     * under name in NamedJavaScripts, so the result is a NamedJavaScripts in every branch.
     */
    private NamedJavaScripts getNamedJavaScripts(String name) {
        PDFDictionary names = getDictionary(strings[8]).getDictionary(strings[172]);
        if (names==null) {
            names = new PDFDictionary();
            getDictionary(strings[8]).putValue(strings[172], names);
        }
        PDFObject namedJavaScripts = names.getDictionary(name);
        if(namedJavaScripts instanceof NamedJavaScripts==false) {
            if(namedJavaScripts!=null) {
                namedJavaScripts = new NamedJavaScripts((PDFDictionary)namedJavaScripts);
                // replaceObject makes the cross reference entry follow the wrapper that replaced
                // the plain dictionary.
                getRevisions().replaceObject(names.putValue(name, namedJavaScripts),namedJavaScripts);
            } else {
                namedJavaScripts = new NamedJavaScripts();
                names.putValue(name,namedJavaScripts);
            }
        }
        return (NamedJavaScripts)namedJavaScripts;
    }

    /**
     * Return the PDF version claimed by this document's output profile
     * @return the PDF version
     */
    public int getPDFVersion() {
        return this.outputProfile.getVersionNumber();
    }

    /**
     * Set the output profile for this document. Features already required by
     * the current profile are carried over to the new one.
     * @param profile a set of options controlling the behaviour of the document
     * @throws NullPointerException if <code>profile</code> is null
     */
    public void setOutputProfile(OutputProfile profile) {
        // Clones the given profile and merges the current one into it, so features already
        // required stay required; a null profile fails on clone.
        OutputProfile newProfile = (OutputProfile)profile.clone();
        newProfile.inherit(this.outputProfile);
        this.outputProfile = newProfile;
    }

    /**
     * Return the document's output profile
     * @return an OutputProfile object
     * @see #setOutputProfile
     */
    OutputProfile getOutputProfile() {
        return outputProfile;
    }

    OutputProfile getProfile() { return getOutputProfile(); }

    // The fonts loaded for font dictionaries of this document, keyed by the dictionary
    private final Map fontCache = new IdentityHashMap();

    Map getFontCache() {
        return fontCache;
    }

    /**
     * Return the number of revisions this <code>PDF</code> has.
     * @return the number of revisions
     */
    public int getNumberOfRevisions() {
        return this.revisionCount;
    }

    /**
     * Add a new page to the end of this document, with a size given by
     * one of the PAGESIZE constants.
     * @param pageSize the description of the page size
     * @return the new <code>Page</code> object
     */
    public PDFPage newPage(String pageSize) {
        // getPages().add goes through PageList, which checks the page and updates the page count.
        PDFPage page = new PDFPage(pageSize);
        getPages().add(page);
        return page;
    }

    /**
     * Add a new page with a custom size, specified in PDF points.
     * @param width the width of the page
     * @param height the height of the page
     * @return the new <code>Page</code> object
     */
    public PDFPage newPage(int width, int height) {
        PDFPage page = new PDFPage(width, height);
        getPages().add(page);
        return page;
    }

    /**
     * Add a new page to the end of this document, copied from another page.
     * @param page the page to copy
     * @return the new <code>Page</code> object
     */
    public PDFPage newPage(PDFPage page) {
        PDFPage copy = new PDFPage(page);
        getPages().add(copy);
        return copy;
    }

    /**
     * Return a <code>java.util.List</code> of the {@link PDFPage} objects in this <code>PDF</code> object.
     * @return a List containing all the {@link PDFPage} objects in this PDF, in page order.
     */
    public List getPages() {
        // Compared by identity, so the wrapper is rebuilt when the page tree's kids array has been
        // replaced, as after a load or copy.
        if(pageList==null||pageList.array!=this.getDictionary(strings[8]).getDictionary(strings[52]).getArray(strings[46])) {
            pageList = new PageList(this, this, this.getDictionary(strings[8]).getDictionary(strings[52]).getArray(strings[46]));
        }
        return pageList;
    }

    /**
     * Return the number of pages in the document, equivalent to <code>getPages().size()</code>
     * @return the number of pages in the PDF
     */
    public int getNumberOfPages() {
        return getPages().size();
    }

    /**
     * Return the page at the given index
     * @param page the page index, between 0 and getNumberOfPages() - 1
     * @return the page, equivalent to <code>getPages().get(page)</code>
     */
    public PDFPage getPage(int page) {
        return (PDFPage)getPages().get(page);
    }
    /**
     * Return the last page in the PDF
     * @return the last page, or null if there are no pages
     */
    public PDFPage getLastPage() {
        return getNumberOfPages()==0 ? null : getPage(getNumberOfPages()-1);
    }
    /**
     * Set the EncryptionHandler used when the document is rendered, or null for none.
     * @param encryptionHandler the encryption to use for the document
     */
    public void setEncryptionHandler(EncryptionHandler encryptionHandler) {
        // The previous handler is detached with setOwner(null); the new one is stored as given.
        if (this.encryptionHandler!=null) {
            this.encryptionHandler.setOwner(null);
        }
        this.encryptionHandler = encryptionHandler;
    }

    /**
     * Return the EncryptionHandler used by the document.
     * @return the EncryptionHandler in use, or null
     */
    public EncryptionHandler getEncryptionHandler() {
        return encryptionHandler;
    }
    /**
     * Set an entry in the Document Information dictionary. Strings, Dates, Calendars,
     * Booleans and Numbers are accepted, and null removes the entry. Some entries are
     * managed by the library and are not changed by this method.
     * @param key the name of the entry to set
     * @param value the value, or null to remove
     * @throws IllegalArgumentException if the value is of an unsupported type or not allowed for the key
     * @see #getInfo(String)
     */
    public void setInfo(String key, Object value) {
        // For this key, null or either of two values removes the entry; two alias values are
        // mapped to their canonical forms, and only the two canonical values are stored, as names.
        // For example a value equal to table entry 68 is stored as name entry 74.
        if (key.equals(strings[27])) {
            if (value == null|| value.equals(strings[69])||value.equals(strings[73])) {
                getDictionary(strings[22]).removeEntry(key);
            } else {
                if (value.equals(strings[68])) {
                    value = strings[74];
                } else if (value.equals(strings[72])) {
                    value = strings[67];
                }
                if (!(value.equals(strings[67])||value.equals(strings[74]))) {
                    throw new IllegalArgumentException(strings[71]);
                }
                getDictionary(strings[22]).putValue(key, new PDFName((String) value));
            }
        } else if (key.equals(strings[11])
            ||key.equals(strings[51])
            ||key.equals(strings[14])) {
            if(key.equals(strings[11])&&value!=null&&value.toString().indexOf(strings[70])>=0) {
                getDictionary(strings[22]).putValue(key, new PDFString(value.toString(),TextEncoding.TEXT_STRING));
            }
        } else if (value==null) {
            getDictionary(strings[22]).removeEntry(key);
        } else if (value instanceof String) {
            getDictionary(strings[22]).putValue(key, new PDFString((String) value, TextEncoding.TEXT_STRING));
        } else if (value instanceof Date) {
            getDictionary(strings[22]).putValue(key, new PDFString((Date)value));
        } else if (value instanceof Calendar) {
            getDictionary(strings[22]).putValue(key, new PDFString((Calendar)value));
        } else if (value instanceof Boolean) {
            // Booleans are stored as the shared TRUE and FALSE constants.
            getDictionary(strings[22]).putValue(key, ((Boolean)value).booleanValue() ? PDFBoolean.TRUE : PDFBoolean.FALSE);
        } else if (value instanceof Integer) {
            // Integers keep their exact value; other Numbers pass through floatValue, so a Long of
            // 16777217 is stored as 16777216.
            getDictionary(strings[22]).putValue(key, new PDFNumber(((Integer)value).intValue()));
        } else if (value instanceof Number) {
            getDictionary(strings[22]).putValue(key, new PDFNumber(((Number)value).floatValue()));
        } else {
            throw new IllegalArgumentException(strings[66]);
        }
    }

    /**
     * Return a field from this document's information dictionary
     * @param key the key to lookup
     * @return the string value of the field, or null if it doesn't exist
     * @see #setInfo(String,Object)
     * @see #getInfo()
     */
    public String getInfo(String key) {
        // Converts the stored object back to a String; whole-valued numbers drop the fraction, so
        // 3.0 gives "3" while 2.5 gives "2.5".
        PDFObject value = getDictionary(strings[22]).resolve(key);
        if (value == null) {
            return null;
        } else if (value instanceof PDFString) {
            return ((PDFString)value).decode(TextEncoding.TEXT_STRING);
        } else if (value instanceof PDFName) {
            return ((PDFName)value).getName();
        } else if (value instanceof PDFBoolean) {
            return ""+((PDFBoolean)value).booleanValue();
        } else if (value instanceof PDFNumber) {
            float num = ((PDFNumber)value).floatValue();
            if (num == Math.floor(num)) {
                return Integer.toString((int)num);
            } else {
                return Float.toString(num);
            }
        } else {
            return value.toString();
        }
    }

    /**
     * Return the entries of the information dictionary
     * @return an unmodifiable <code>Map</code> containing field names and their values
     * @see #setInfo
     * @see #getInfo(String)
     */
    public Map getInfo() {
        // Strings with the date prefix and a digit at index 2 are parsed as dates; a parse failure
        // is logged and the key left out. Names become Strings, numbers Floats and booleans
        // Booleans; other value types are skipped, and the result is an unmodifiable copy.
        Map map = new HashMap();
        PDFDictionary info = getDictionary(strings[22]);
        if (info != null) {
            for ( Iterator i = info.entrySetView().iterator(); i.hasNext();) {
                Map.Entry entry = (Map.Entry)i.next();
                String key = (String) entry.getKey();
                if (entry.getValue() instanceof PDFString) {
                    String value = ((PDFString)entry.getValue()).decode(TextEncoding.TEXT_STRING);
                    if (value.startsWith(strings[174])&&value.charAt(2)>='0'&&value.charAt(2)<='9') {
                        try {
                            map.put(key, PDFString.parseDate(value).getTime());
                            map.put(""+key, PDFString.parseDate(value));
                        } catch(IllegalArgumentException e) {
                            logMessage(strings[173],key+" "+e.getMessage());
                        }
                    } else {
                        map.put(key, value);
                    }
                } else if (entry.getValue() instanceof PDFName) {
                    map.put(key, ((PDFName) entry.getValue()).getName());
                } else if (entry.getValue() instanceof PDFNumber) {
                    map.put(key, new Float(((PDFNumber) entry.getValue()).floatValue()));
                } else if (entry.getValue() instanceof PDFBoolean) {
                    map.put(key, new Boolean(((PDFBoolean) entry.getValue()).booleanValue()));
                }
            }
        }
        return Collections.unmodifiableMap(map);
    }

    /**
     * Set the <code>Locale</code> of this document, as returned from {@link #getLocale}.
     * @param locale the Locale to apply, or null to use the default
     * @see #getLocale
     */
    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * Return the <code>Locale</code> set with {@link #setLocale}, or the
     * default Locale if none was set.
     * @return the Locale, never null
     * @see #setLocale
     */
    public Locale getLocale() {
        return locale == null ? Locale.getDefault() : locale;
    }

    /**
     * Set the action that is triggered when a Document-level event occurs in the viewer,
     * or null to remove it.
     * @param event a Document-level event
     * @throws IllegalArgumentException if <code>event</code> isn't a Document-level event
     */
    public void setAction(Event event, PDFAction action) {
        // Rejects non-document events with IllegalArgumentException. The OPEN action lives in the
        // catalog itself; other events go in an additional-actions dictionary, created only when
        // an action is being set, not when one is removed.
        if(!Event.isDocumentEvent(event)) {
            throw new IllegalArgumentException(strings[65]+event);
        }
        PDFDictionary actions = event==Event.OPEN ? getDictionary(strings[8]) : getDictionary(strings[8]).getDictionary(strings[42]);
        if(actions==null)
           {
            if(action==null) {
                return;
            }
            actions = new PDFDictionary();
            getDictionary(strings[8]).putValue(strings[42],actions);
        }
        if(action==null) {
            actions.removeEntry(Event.getActionName(event));
        } else {
            actions.putValue(Event.getActionName(event), action);
            // Setting an action records feature 19 in the output profile; removing one does not
            // take it back.
            getOutputProfile().addFeature(19);
        }
    }

    /**
     * Return the action triggered by an Event, or null if there isn't one
     * @param event an Event
     * @return a PDFAction, or null
     */
    public PDFAction getAction(Event event) {

        // A missing dictionary along the lookup chain surfaces as NullPointerException, which is
        // turned into a null result.
        if(!Event.isDocumentEvent(event)) {
            return null;
        }
        try {
            if(event==Event.OPEN) {
                return (PDFAction)getDictionary(strings[8]).getDictionary(strings[170]);
            } else {
                return (PDFAction)getDictionary(strings[8]).getDictionary(strings[42]).getDictionary(Event.getActionName(event));
            }
        } catch(NullPointerException e) {
            return null;
        }
    }

    /**
     * Set the Document-level JavaScript. A script starting with the
     * name marker is split into several named scripts; otherwise it is
     * stored under a default name. If <code>javascript</code> is null the
     * existing scripts are left unchanged.
     * @param javascript any Document JavaScript
     * @see #getJavaScript
     */
    public void setJavaScript(String javascript) {
        // A null script leaves the stored scripts unchanged and adds no feature.
        if(javascript!=null) {
            NamedJavaScripts scripts = getNamedJavaScripts(strings[77]);
            // Splits marked input into named scripts: each chunk ends just after the next
            // terminator searched from index 5, or at the end. With a newline at 12 and the
            // terminator at 40, the name is substring(7,12), the body substring(13,41), and the
            // next chunk starts at 41.
            if(javascript.startsWith(strings[75])) {
                do {
                    int end = javascript.indexOf(strings[76],5);
                    if (end < 0) {
                        end = javascript.length();
                    } else {
                        end++;
                    }
                    int line = javascript.indexOf("\n");
                    scripts.putValue(javascript.substring(7,line), PDFAction.formJavaScript(javascript.substring(line+1, end)));
                    javascript = javascript.substring(end);
                } while(javascript.length()>0);
            } else {
                // Unmarked input is stored as one script under the default name.
                scripts.putValue(strings[78],PDFAction.formJavaScript(javascript));
            }
            getOutputProfile().addFeature(20);
        }
    }

    /**
     * Return the Document-level JavaScript set in this document, which is the value set
     * with {@link #setJavaScript}, or null
     * @return the Document-level JavaScript, or null
     */
    public String getJavaScript() {
        // Rebuilds the marked form, writing each script as marker, name, newline, script and
        // newline; no scripts give an empty result, returned as null.
        NamedJavaScripts scripts = getNamedJavaScripts(strings[77]);
        if (scripts==null) {
            return null;
        }
        String result = "";
        for ( Iterator j = scripts.keys().iterator(); j.hasNext();) {
            String name = (String)j.next();
            PDFAction action = scripts.getAction(name);
            result += strings[75]+name+"\n"+action.getJavaScript()+"\n";
        }
        return result.length()==0 ? null : result;
    }

    /**
     * Return a Map of the document's named actions. Keys must be Strings
     * and values PDFActions.
     * @return a map of the named actions
     * @see #setJavaScript
     */
    public Map getNamedActions() {
        // getNamedJavaScripts creates the dictionary when absent, so even a read leaves it in the
        // catalog.
        if(namedActions==null||namedActions.dictionary!=getNamedJavaScripts(strings[175])) {
            namedActions = new NamedActionMap(this, this, getNamedJavaScripts(strings[175]));
        }
        return namedActions;
    }

    /**
     * Set a String as the XML metadata of the document.
     * @param metadata the String to set as the metadata, or null to remove
     * @see #getMetaData
     */
    public void setMetaData(String metadata) {
        this.getDictionary(strings[8]).setXmlContent(metadata);
    }

    /**
     * Return a Reader on the document's XML metadata.
     * @return a Reader providing access to the document's metadata,
     *         or null if no metadata has been set
     * @throws IOException if there was a read error
     */
    public Reader getMetaData() throws IOException {
        return this.getDictionary(strings[8]).getXmlReader();
    }
    /**
     * Set the viewer's page layout and page mode.
     * @param layout the page layout, or null to use the default.
     * @param mode the page mode, or null to use the default.
     */
    public void setLayout(String layout, String mode) {
        // Null arguments fall back to the defaults in table entries 5 and 6; both entries are
        // always written as names.
        if (layout==null) {
            layout = strings[5];
        }
        if (mode==null) {
            mode = strings[6];
        }
        this.getDictionary(strings[8]).putValue(strings[7], new PDFName(layout));
        this.getDictionary(strings[8]).putValue(strings[4], new PDFName(mode));
    }

    /**
     * Set a flag in the document's ViewerPreferences dictionary
     * @param key the name of the preference
     * @param value the setting of this preference - true to set, false to unset
     * @see #getViewerPreference
     */
    public void setViewerPreference(String key, boolean value) {
        // The listed keys are stored as booleans in the viewer preferences dictionary, created on
        // demand; keys matching neither branch are ignored.
        if (key.startsWith("")||key.equals(strings[97])||key.equals(strings[102])||key.equals(strings[95])||key.equals(strings[99])||key.equals(strings[100])||key.equals(strings[98])) {
            this.getDictionary(strings[8]).getOrCreateDictionary(strings[18]).putValue(key, value ? PDFBoolean.TRUE : PDFBoolean.FALSE);
        } else if (key.equals(strings[101])) {
            if (value) {
                PDFName layout = this.getDictionary(strings[8]).getString(strings[4]);
                this.getDictionary(strings[8]).putValue(strings[4], new PDFName(strings[101]));
                if (layout!=null&&!layout.equals(strings[101])) {
                    this.getDictionary(strings[8]).getOrCreateDictionary(strings[18]).putValue(strings[96], layout);
                }
            } else {
                PDFName layout = this.getDictionary(strings[8]).getString(strings[4]);
                if (layout!=null&&layout.equals(strings[101])) {
                    PDFName prev = (PDFName) (this.getDictionary(strings[8]).hasKey(strings[18]) ? this.getDictionary(strings[8]).getDictionary(strings[18]).removeEntry(strings[96]) : null);
                    if (prev!=null) {
                        this.getDictionary(strings[8]).putValue(strings[4], prev);
                    } else {
                        this.getDictionary(strings[8]).removeEntry(strings[4]);
                    }
                }
            }
        }
    }
    /**
     * Get the value of a ViewerPreference
     * @param key the name of the preference
     * @return the value of this preference
     */
    public boolean getViewerPreference(String key) {
        // The special key is read back from the page mode; any other key reads a boolean
        // preference, and any failure, such as a missing dictionary or entry, gives false.
        if (key.equals(strings[101])) {
            PDFName layout = this.getDictionary(strings[8]).getString(strings[4]);
            return layout!=null&&layout.equals(strings[101]);
        }
        try {
            return this.getDictionary(strings[8]).getDictionary(strings[18]).getBoolean(key).booleanValue();
        } catch(Exception e) {
            return false;
        }
    }
    /**
     * Get the bookmarks in this document.
     * @return a List of {@link PDFBookmark} objects
     */
    public List getBookmarks() {
        // The root bookmark is created and stored the first time the bookmarks are asked for.
        PDFBookmark root=(PDFBookmark)this.getDictionary(strings[8]).getDictionary(strings[171]);
        if(root==null) {
            root = new PDFBookmark();
            this.getDictionary(strings[8]).putValue(strings[171], root);
        }
        return root.getBookmarks();
    }
    /**
     * Return one of this document's IDs as a hexadecimal string.
     * @param orginal if true, return the first ID, otherwise the second
     * @return the ID, or null if there is none
     */
    public String getDocumentID(boolean orginal) {
        // Each byte becomes two lowercase hex digits, so 10 gives "0a" and -1 gives "ff"; a
        // missing ID array or entry makes the catch return null.
        try {
            String str = "";
            byte[] bytearray = getArray(strings[9]).getString(orginal ? 0 : 1).getBytes();
            for ( int i = 0; i < bytearray.length; i++) {
                if ((bytearray[i]&0xff) < 16) {
                    str = str + '0' + Integer.toHexString(bytearray[i]&0xff);
                } else {
                    str = str + Integer.toHexString(bytearray[i]&0xff);
                }
            }
            return str;
        } catch(Exception e) {
            return null;
        }
    }
    /**
     * Return this PDF object's Form, creating it if needed.
     * @return the embedded form
     */
    public Form getForm() {
        // Throws Error at license level 1; otherwise the form is created and stored on first use.
        if (!isFullyLicensed()) {
            throw new java.lang.Error(strings[64]);
        }
        Form form =  (Form)getDictionary(strings[8]).getDictionary(strings[16]);
        if (form == null) {
            form = new Form();
            getDictionary(strings[8]).putValue(strings[16], form);
        }
        return form;
    }

    /**
     * Import the data from an FDF object into this document. Fields in the FDF
     * that aren't in this document's form are skipped with a warning.
     * @param fdf an FDF object
     */
    public void importFDF(FDF fdf) {
        PDFDictionary root = fdf.getRoot();
        PDFArray fields = root.getArray(strings[55]);
        if (fields != null) {
            // Top-level fields start with an empty name prefix; importFields builds full names as
            // it recurses.
            importFields(fields, "", getForm(), fdf.isIgnoreErrors());
        }
        PDFArray annots = root.getArray(strings[59]);
        for ( int i = 0; annots != null && i < annots.size(); i++) {
            PDFDictionary ad = annots.getDictionary(i);
            // The subtype is interned so the == comparisons with interned table strings below
            // work.
            String subtype = ad.getString(strings[63]).getName().intern();
            if (subtype != strings[54]&subtype != strings[57]) {
                PDFAnnotation annot;
                if (subtype == strings[61]) {
                    annot=new AnnotationLink();
                    // A link without this entry in the FDF has the default entry removed that the
                    // new AnnotationLink carries.
                    if(!ad.hasKey(strings[56])) {
                        annot.removeEntry(strings[56]);
                    }
                } else if (subtype == strings[58]) {
                    annot=new AnnotationStamp();
                } else if (subtype == strings[53]) {
                    annot=new AnnotationNote();
                } else {
                    annot=new PDFAnnotation(subtype);
                }
                annot.merge(ad);
                // An appearance dictionary is wrapped in an internal annotation that points back
                // to its parent through table entry 60.
                PDFDictionary appearanceDictionary = annot.getDictionary(strings[57]);
                if (appearanceDictionary != null) {
                    PDFAnnotation annotation = new PDFInternalAnnotation(annot);
                    annotation.merge(appearanceDictionary);
                    annot.putValue(strings[57], annotation);
                    annotation.putValue(strings[60], annot);
                }
                // The page number entry is read and removed; a number outside the page range makes
                // getPage throw.
                int pageNumber = ad.getNumber(strings[62]).intValue();
                annot.removeEntry(strings[62]);
                getPage(pageNumber).getAnnotations().add(annot);
            }
        }
    }

    /**
     * Walks the FDF field tree depth first, building each leaf's full name from its parents, and
     * copies value, flags, options and actions onto the matching form element. A name not in the
     * form is logged and skipped.
     */
    private void importFields(PDFArray fields, String parent, Form form, boolean ignoreErrors) {
        for ( int i = 0; i < fields.size(); i++) {
            PDFDictionary field = fields.getDictionary(i);
            String name = parent + field.getIndirect("").decode(TextEncoding.FIELD_NAME);
            PDFArray kids = field.getArray(strings[46]);
            if (kids != null) {
                importFields(kids, name + "", form, ignoreErrors);
            } else {
                FormElement elem = form.getElement(name);
                if (elem == null) {
                    logMessage(strings[45], strings[41] + name + strings[43]);
                    continue;
                }
                try {
                    if (field.hasKey("")) {
                        if (elem instanceof FormFieldBase) {
                            String value;
                            try {
                                value = field.getString("").getName();
                            } catch (ClassCastException cce) {
                                value = field.getIndirect("").decode(TextEncoding.TEXT_STRING);
                            }
                            // The value equal to table entry 36 clears the field.
                            if (value.equals(strings[36])||value.equals("")) {
                                value=null;
                            }
                            ((FormFieldBase)elem).setValue(value);
                        } else if (elem instanceof FormText) {
                            ((FormText)elem).setValue(field.getIndirect("").decode(TextEncoding.TEXT_STRING));
                        } else if (elem instanceof FormChoice) {
                            ((FormChoice)elem).setValue(field.getIndirect("").decode(TextEncoding.TEXT_STRING));
                        }
                    }
                    // A direct flags value replaces the element's flags first; the set and clear
                    // entries below then apply on top of it.
                    if (field.hasKey(strings[44])) {
                        elem.putValue(strings[44], field.getNumber(strings[44]));
                    }
                    if (field.hasKey(strings[48])) {
                        // Set bits are ORed in and clear bits masked out: flags 0b0110 with set
                        // 0b0001 give 0b0111, and then clear 0b0100 gives 0b0011.
                        PDFNumber ff = field.getNumber(strings[48]);
                        if (elem.hasKey(strings[44])) {
                            ff = new PDFNumber(elem.getNumber(strings[44]).intValue()|ff.intValue());
                        }
                        elem.putValue(strings[44], ff);
                    }
                    if (field.hasKey(strings[35])) {
                        PDFNumber ff = field.getNumber(strings[35]);
                        if (elem.hasKey(strings[44])) {
                            ff = new PDFNumber(elem.getNumber(strings[44]).intValue()&~ff.intValue());
                        }
                        elem.putValue(strings[44], ff);
                    }
                    if (field.hasKey("")) {
                        elem.putValue("", field.getNumber(""));
                    }
                    // The second flags entry follows the same replace, set and clear order.
                    if (field.hasKey(strings[40])) {
                        PDFNumber ff = field.getNumber(strings[40]);
                        if (elem.hasKey("")) {
                            ff = new PDFNumber(elem.getNumber("").intValue()|ff.intValue());
                        }
                        elem.putValue("", ff);
                    }
                    if (field.hasKey(strings[38])) {
                        PDFNumber ff = field.getNumber(strings[38]);
                        if (elem.hasKey("")) {
                            ff = new PDFNumber(elem.getNumber("").intValue()&~ff.intValue());
                        }
                        elem.putValue("", ff);
                    }
                    // Options are cast to FormChoice, so on another element type this throws
                    // ClassCastException and goes through the handling below.
                    if (field.hasKey(strings[37])) {
                        ((FormChoice)elem).loadOptions(field.getArray(strings[37]));
                    }
                    if (field.hasKey("")) {
                        elem.getAnnotation(0).setAction(Event.CLICK, field.getAction(""));
                    }
                    if (field.hasKey(strings[42])) {
                        PDFDictionary aa = elem.getOrCreateDictionary(strings[42]);
                        // Each additional action is copied into the element's own
                        // additional-actions dictionary, replacing any entry with the same key.
                        for ( Iterator j = field.getDictionary(strings[42]).entrySetView().iterator(); j.hasNext();) {
                            Map.Entry entry = (Map.Entry)j.next();
                            aa.putValue((String)entry.getKey(), (PDFAction)entry.getValue());
                        }
                    }
                } catch (RuntimeException e) {
                    if (!ignoreErrors) {
                        throw e;
                    } else {
                        logMessage(strings[45], strings[39] + name + strings[47] + e);
                    }
                }
            }
        }
    }

    // Builds the XML metadata from the Info entries
    private String buildMetaData() {
        // Builds the XMP text from the info entries: each known key is sent to one of four section
        // buffers, any other key becomes a proprietary entry, and the date, locale and
        // declarations frame the sections. Keys handled elsewhere are left out.
        String today = PDFString.formatDate(Calendar.getInstance());
        String created = null;
        try {
            // A missing or unparsable creation date just leaves the created entry out of the
            // declarations.
            created = PDFString.formatDate(PDFString.parseDate(getInfo(strings[51])));
        } catch(Exception e) {    // Ignore a date that can't be parsed
        }
        String xmp = strings[167] + today + strings[146];
        if (locale != null) {
            xmp += strings[162] + locale + "";
        }
        String xapdecl =
            (created==null?"":strings[166]+created+strings[142])
          + strings[159] + today + strings[169] + today + "";
        String pdfuser = "";
        String proprietary = "";
        String jobinfo = "";
        String pdfinfo = "";
        String docinfo = "";
        Map info = getInfo();
        for ( Iterator entries = info.entrySet().iterator(); entries.hasNext();) {
            Map.Entry entry = (Map.Entry)entries.next();
            String key = (String)entry.getKey();
            // Values are escaped before going into the XML; keys are interned so the == checks
            // below match the table strings.
            String value = escapeXml(entry.getValue().toString());
            key = key.intern();
            if (key == strings[165]) {
                pdfinfo += strings[161] + value + strings[138];
            } else if (key == strings[136]) {
                docinfo += strings[149] + value + strings[151];
            } else if (key == strings[153]) {
                pdfuser += strings[141] + value + strings[145];
            } else if (key == strings[11]) {
                jobinfo += strings[139] + value + "";
            } else if (key == strings[144]) {
                pdfinfo += strings[157] + value + strings[137];
            } else if (key == strings[23]) {
                pdfinfo += strings[168] + value + strings[152];
            } else if (key == strings[27]) {
                jobinfo += strings[147] + value + "";
            } else if (key != strings[51]&&key != strings[14]&&key != strings[154]&&key != strings[133]) {
                proprietary += strings[158] + key + "" + value + strings[135] + key + strings[156];
            }
        }
        String header = strings[140];
        // Each section is written in an open form with its entries and closing tags when its
        // buffer has content, otherwise in the closed form ending with table entry 148.
        if (pdfinfo != "") {
            xmp = header + strings[163] + xmp + strings[156] + pdfinfo + strings[143];
        } else {
            xmp = header + strings[163] + xmp + strings[148];
        }
        if (docinfo != "") {
            xmp = xmp + strings[134] + xapdecl + strings[156] + docinfo + strings[143];
        } else {
            xmp = xmp + strings[134] + xapdecl + strings[148];
        }
        if (pdfuser != "") {
            xmp = xmp + strings[164] + jobinfo + strings[156] + pdfuser + strings[143];
        } else {
            xmp = xmp + strings[160] + jobinfo + strings[148];
        }
        if (proprietary != "") {
            xmp = xmp + strings[155] + proprietary + strings[143];
        }
        xmp += strings[150];
        return xmp;
    }

    // Writes & < > and quotes as character references, as XML text can't hold them as they are
    private static String escapeXml(String value) {
        // Writes the decimal code of each reserved character, so "a&b" becomes "a&#38;b" and "<"
        // becomes "&#60;".
        StringBuffer sb = new StringBuffer(value.length());
        for (int i=0;i<value.length();i++) {
            char c = value.charAt(i);
            if (c=='&' || c=='<' || c=='>' || c=='"' || c=='\'') {
                sb.append('&').append('#').append((int)c).append(';');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Render this <code>PDF</code> object to an <code>OutputStream</code>.
     * The <code>OutputStream</code> will not be closed by this method.
     * @param out the <code>OutputStream</code> to write the <code>PDF</code> to
     * @throws IOException if there was an error writing the object.
     * @throws IllegalStateException if there are no pages in the document
     */
    public synchronized void render(OutputStream out) throws IOException {
        // A document without pages throws IllegalStateException before any entry is changed.
        if(this.getPages().size()==0) {
            throw new IllegalStateException(strings[13]);
        }

        // Optional content groups are only built when the profile has feature 31.
        if(getOutputProfile().hasFeature(31)) {
            buildOptionalContent();
        }

        String producer = getInfo(strings[11]);
        if (producer==null) {
            producer="";
        }
        // The version is appended to the producer only when it lacks table entry 17, so repeated
        // renders don't append it again.
        if(producer.indexOf(strings[17])<0) {
            setInfo(strings[11], producer + strings[33] + VERSION + "");
        }
        // Missing info entries are recorded as features 5 and 23 before the profile is prepared.
        if(this.getInfo(strings[27]) == null) {
            this.getOutputProfile().addFeature(5);
        }
        if(this.getInfo(strings[23]) == null) {
            this.getOutputProfile().addFeature(23);
        }
        // When requirement 53 holds, a page with neither box gets one spanning 0,0 to its width
        // and height, and a page with both boxes adds feature 22.
        if(getOutputProfile().isRequired(53)) {
            for ( int i = 0; i < getPages().size(); i++) {
                PDFPage page=(PDFPage)getPages().get(i);
                if(!page.hasKey(strings[12])&&!page.hasKey(strings[25])) {
                    page.putValue(strings[25],new PDFArray(0,0,page.getWidth(),page.getHeight()));
                } else if(page.hasKey(strings[12])&&page.hasKey(strings[25])) {
                    this.getOutputProfile().addFeature(22);
                }
            }
        }
        if (outputProfile.isRequired(48)) {
            if (outputProfile.hasFeature(7)&&!outputProfile.hasFeature(8)&&!outputProfile.hasFeature(4)&&!outputProfile.hasFeature(6)) {
                setInfo(strings[11], getInfo(strings[11])+strings[10]);
            }
        }
        if (locale!=null) {
            String language = getLocale().getLanguage().intern();
            // For six language codes a viewer preference is set; any non-null locale is then
            // written to the catalog.
            if (language == strings[30]||language == strings[32]||language == strings[19]||language == strings[34]||language == strings[31]||language == strings[15]) {
                getDictionary(strings[8]).getOrCreateDictionary(strings[18]).putValue(strings[20], new PDFName(strings[28]));
            }
            getDictionary(strings[8]).putValue(strings[21], new PDFString(locale));
        }
        // Generate a new document ID
        PDFArray idArray = getOrCreateNumber(strings[9],2);
        byte[] idData = new byte[16];
        // Sixteen random bytes become the new ID, written in hex.
        for ( int i = 0; i < idData.length; i++) {
            idData[i] = (byte)(Math.random()*256-128);
        }
        PDFString idString = new PDFString(idData);
        idString.setHexadecimal(true);
        // The first render stores the ID in both slots; later renders replace only slot 1, so slot
        // 0 stays as first written and keeps feeding the encryption file ID.
        if(idArray.size()==0) {
            idArray.add(idString);
            idArray.add(idString);
        } else {
            idArray.set(1,idString);
        }
        String metaData = null;
        // The modification date is refreshed on every render.
        getDictionary(strings[22]).putValue(strings[14], new PDFString(Calendar.getInstance()));
        // Metadata is generated only when required and none is set, then removed again after
        // writing so a later render builds it afresh.
        if (outputProfile.isRequired(52)&&getMetaData()==null) {
            metaData = buildMetaData();
            setMetaData(metaData);
        }
        // At license level 0 each page is marked with a standard font before writing.
        if (!isLicensed()) {
            StandardFont font = new StandardFont(4);
            for ( int i = 0; i < getPages().size(); i++) {
                ((PDFPage)getPages().get(i)).markUnlicensed(font);
            }
        }
        List forSigning = isFullyLicensed() ? getForm().getSignedElements() : null;

        // A file stream gets a 4096-byte buffer so the many small writes don't each reach the
        // file.
        if (out instanceof FileOutputStream) {
            out=new BufferedOutputStream(out,4096);
        }
        OutputStream fileOut = null;
        Cache.Entry entry = null;
        // With signed fields, the whole file goes into a cache entry of initial size 16384; after
        // writing, each signature streams from the entry to the real output.
        if(forSigning!=null) {
            OutputProfile profile=getOutputProfile();
            profile.addFeature(16);
            fileOut=out;
            entry=PDFStream.cache.newEntry(16384);
            out=entry.getOutputStream();
        }
        // Encryption always adds feature 1; a non-standard handler adds 3, plus 2 for public key;
        // a standard handler adds 2 above version 1 and 28 above version 3.
        if (encryptionHandler!=null) {
            getOutputProfile().addFeature(1);
            if (encryptionHandler instanceof StandardEncryptionHandler==false) {
                if (encryptionHandler instanceof PublicKeyEncryptionHandler) {
                    getOutputProfile().addFeature(2);
                }
                getOutputProfile().addFeature(3);
            } else {
                if(((StandardEncryptionHandler)encryptionHandler).getVersion()>1) {
                    getOutputProfile().addFeature(2);
                }
                if(((StandardEncryptionHandler)encryptionHandler).getVersion()>3) {
                    getOutputProfile().addFeature(28);
                }
            }
            // The file ID comes from ID slot 0, and the encrypt dictionary is added to the trailer
            // only for this write and removed afterwards.
            this.encryptionHandler.setFileId(getArray(strings[9]).getString(0).getBytes());
            encryptionHandler.prepareToEncrypt();
            this.putValue(strings[24], this.encryptionHandler.getRoot());
        }
        // Runs after all features above are recorded, so preparation sees the final feature set.
        getOutputProfile().prepare(this);
        if(this.isFullyLicensed()) {
            getForm().registerFonts();
        }
        // Mark the reachable and referenced objects before writing
        revisions.clearMarks();
        IdentitySet recordedObjects = new IdentitySet();
        revisions.markReachable(getDictionary(strings[8]).getDictionary(strings[16]),recordedObjects,0);
        for ( Iterator i = this.valueIterator(); i.hasNext();) {
            revisions.markReachable((PDFObject)i.next(),recordedObjects,0);
        }
        recordedObjects.clear();
        revisions.markReferenced(this.getDictionary(strings[8]).getDictionary(strings[16]),recordedObjects,0);
        for ( Iterator i = this.valueIterator(); i.hasNext();) {
            revisions.markReferenced((PDFObject)i.next(),recordedObjects,0);
        }
        CountingOutputStream counter = new CountingOutputStream(out);
        // The header carries the profile's version number; writeXref then writes the document
        // through the counting stream.
        counter.write(strings[29]+this.getOutputProfile().getVersionNumber()+strings[26]);

        revisions.writeXref(this,counter,encryptionHandler);

        // Marks are cleared right after writing so the next render starts clean.
        for ( Iterator i = recordedObjects.iterator(); i.hasNext();) {
            PDFObject object = (PDFObject)i.next();
            object.unmark();
        }
        if (metaData!=null) {    // Remove the generated metadata again
            setMetaData(null);
        }

        if (encryptionHandler!=null) {
            this.removeEntry(strings[24]);
            encryptionHandler.finishedEncrypt();
        }
        // The stream is flushed but not closed; closing stays with the caller.
        counter.flush();
        if(forSigning!=null) {
            entry.close();
            for ( int i = 0; i < forSigning.size(); i++) {
                ((FormSignature)forSigning.get(i)).writeSigned(entry,fileOut);
            }
            fileOut.flush();
        }
    }

    /**
     * Set the license key for the library.
     */
    public static void setLicenseKey(String key) {
        // Reset first, so a key that fails both checks leaves level 0; a key valid for the first
        // class gives level 1 and only then is the second class tried, for level 2.
        licenseState=0;
        long expiry=computeLicenseExpiry(key,(licenseClassA==null ? (licenseClassA=loadClass(strings[131])) : licenseClassA).getName());
        if(expiry==0) {
            expiry=computeLicenseExpiry(key,(licenseClassB==null ? (licenseClassB=loadClass(strings[132])) : licenseClassB).getName());
            if(expiry!=0) {
                licenseState=2;
            }
        } else {
            licenseState=1;
        }
    }

    // Decodes a base-18 key against the CRC32 of a class name. Returns the
    // expiry time of the key, or 0 if it's invalid or has expired
    private static long computeLicenseExpiry(String key, String test) {
        // Parses the key in base 18 and XORs it with the CRC32 of the class name; the key counts
        // only if the high and low 32 bits then match. The expiry is (low word >> 16) + 10000
        // days, times 86400000 ms per day; a listed low-16-bit value, a parse error or a past time
        // gives 0.
        long expiry=0;
        try {
            long crc = 0;
            long seed = Long.parseLong(key,18);
            CRC32 crcgen = new CRC32();
            try {
                crcgen.update(test.getBytes(strings[176]));
            } catch(IOException e) {
            }
            long checksum = seed^crcgen.getValue();
            long xor = checksum&0xFFFFFFFFL;
            if (xor==(checksum>>32)) {
                int thisKey = (int)(xor&0xFFFFL);
                expiry=(((xor>>16)+10000)*86400000);
                for ( int i = 0; i < expiredKeyHashes.length; i++) {
                    if (expiredKeyHashes[i]==thisKey) {
                        expiry=0;
                    }
                }
            }
        } catch(Exception e) {
        }
        if (expiry < System.currentTimeMillis()) {
            expiry=0;
        }
        return expiry;
    }

    // Prints a debug message to stderr when the debug system properties are set
    static final void logDebug(String category, String message) {
        // Output happens when the global debug property or the per-category property is set.
        if (System.getProperty(strings[179])!=null||System.getProperty(strings[180]+category)!=null) {
            // The indent is lowered before printing a closing message and raised after printing an
            // opening one, so both sit at the outer level; it is used as a substring length, so it
            // must stay within that string's length.
            if(message.startsWith(strings[178])) {
                debugIndent--;
            }
            System.err.println(strings[183]+category+strings[181]+strings[177].substring(0,debugIndent)+message);
            if(message.startsWith(strings[182])) {
                debugIndent++;
            }
        }
    }
    // Prints a warning to stderr unless suppressed by a system property
    static final void logMessage(String category, String message) {
        // Warnings print unless a global or per-category property suppresses them.
        if (System.getProperty(strings[2])==null&&System.getProperty(strings[3]+category)==null) {
            System.err.println(strings[0]+category+strings[1]+message);
        }
    }

    /**
     * Set the cache used by {@link PDFStream streams}.
     * @param cache the cache to use
     */
    public static void setCache(Cache cache) {
        // Static, so the cache applies to streams of every document.
        PDFStream.cache=cache;
    }

    // Puts the page XObjects that carry layer settings into optional content groups
    private void buildOptionalContent() {
        // Each page XObject carrying a category number goes into one of eight groups: the number,
        // plus 4 when a flag is true, so category 2 with the flag becomes group 6. Bit 2 of the
        // group picks on or off for two usages and the default arrays, bit 1 picks the third
        // usage, and groups above 3 get different names and subtypes.
        IdentitySet content = new IdentitySet();
        IdentitySet[] oc = new IdentitySet[8];
        PDFDictionary[] ocgs = new PDFDictionary[8];

        for ( int i = 0; i < oc.length; i++) {
            oc[i]=new IdentitySet();
        }
        List pages = getPages();
        for ( int i = 0; i < pages.size(); i++) {
            PDFDictionary resources=((PDFPage)pages.get(i)).getDictionary(strings[129]);
            PDFDictionary xobj = resources.getDictionary(strings[114]);
            if(xobj!=null) {
                for ( Iterator j = xobj.entrySetView().iterator(); j.hasNext();) {
                    PDFStream stream = (PDFStream)((Map.Entry)j.next()).getValue();
                    if(stream.getStreamDictionary().hasKey(strings[105])) {
                        int category=stream.getStreamDictionary().getNumber(strings[105]).intValue();
                        if(stream.getStreamDictionary().getBoolean(strings[118]).booleanValue()) {
                            category+=4;
                        }
                        oc[category].add(stream);
                        content.add(stream);
                    }
                }
            }
        }
        // With nothing to group, the catalog is left untouched.
        if (content.size() == 0) {                // Nothing to group
            return;
        }
        PDFDictionary ocProperties = getDictionary(strings[8]).getOrCreateDictionary(strings[128]);
        ocProperties.getOrCreateNumber(strings[110],2);
        if(!ocProperties.hasKey("")) {
                ocProperties.putValue("", new PDFDictionary());
            // Three configuration dictionaries are created only the first time; ocgs is still
            // empty at this point, so their group arrays are filled by the loop after the groups
            // are built.
            PDFArray order = new PDFArray(3);
            ocProperties.getDictionary("").putValue(strings[108], order);
            String[] mode = new String[] { strings[130], strings[115], strings[111] };
            for ( int i = 0; i < 3; i++) {
                PDFDictionary config = new PDFDictionary();
                order.add(config);
                config.putValue(strings[110], new PDFArray(2));
                for ( int j = 0; j < ocgs.length; j++) {
                    if (ocgs[j]!=null) {
                        config.getArray(strings[110]).add(ocgs[j]);
                    }
                }
                config.putValue(strings[119], new PDFName(mode[i]));
                config.putValue(strings[104], new PDFArray(1));
                config.getArray(strings[104]).add(new PDFName(mode[i]));
            }
        }
        PDFArray on = ocProperties.getDictionary("").getOrCreateNumber(strings[125],2);
        PDFArray off =  ocProperties.getDictionary("").getOrCreateNumber(strings[124],2);
        for ( int i = 0; i < oc.length; i++) {
            if (oc[i].size()>0) {
                ocgs[i] = new PDFDictionary(strings[109]);
                ocgs[i].updateEncryptable();
                ocProperties.getArray(strings[110]).add(ocgs[i]);
                ocgs[i].putValue(strings[112], new PDFString((i>3 ? strings[113] : strings[116]), TextEncoding.TEXT_STRING));
                ocgs[i].putValue(strings[123], new PDFDictionary());
                // For group 6, bit 2 is set, so the first two usages get the on name; bit 1 is
                // clear, so the third gets the off name.
                ocgs[i].getDictionary(strings[123]).getOrCreateDictionary(strings[130]).putValue(strings[117], (i&2)==2 ? new PDFName(strings[125]) : new PDFName(strings[124]));
                ocgs[i].getDictionary(strings[123]).getOrCreateDictionary(strings[111]).putValue(strings[126], (i&2)==2 ? new PDFName(strings[125]) : new PDFName(strings[124]));
                ocgs[i].getDictionary(strings[123]).getOrCreateDictionary(strings[115]).putValue(strings[120], (i&1)==1 ? new PDFName(strings[125]) : new PDFName(strings[124]));
                ocgs[i].getDictionary(strings[123]).getOrCreateDictionary(strings[103]).putValue(strings[63], i>3 ? new PDFName(strings[121]) : new PDFName(strings[106]));
                for ( Iterator j = oc[i].iterator(); j.hasNext();) {
                    PDFCanvas canvas=(PDFCanvas)j.next();
                    // A canvas already tied to one group gets a membership dictionary holding the
                    // old and new group; one already tied to a membership dictionary gets the new
                    // group appended.
                    if(canvas.getStreamDictionary().hasKey(strings[127])) {
                        PDFArray ocm=null;
                        if(canvas.getStreamDictionary().getDictionary(strings[127]).getString(strings[122]).equals(strings[109])) {
                                        ocm=new PDFArray(2);
                            PDFDictionary d=new PDFDictionary(strings[107]);
                            d.putValue(strings[110],ocm);
                            ocm.add(canvas.getStreamDictionary().getDictionary(strings[127]));
                            canvas.getStreamDictionary().putValue(strings[127], d);
                        } else {
                            ocm = canvas.getStreamDictionary().getDictionary(strings[127]).getArray(strings[110]);
                        }
                        ocm.add(ocgs[i]);
                    } else {
                        canvas.getStreamDictionary().putValue(strings[127], ocgs[i]);
                    }
                    if(((i&2)==0)) {
                        off.add(ocgs[i]);
                    } else {
                        on.add(ocgs[i]);
                    }
                }
            }
        }
        // Every configuration gets every group built in this call appended to its group array.
        PDFArray ocConfigs = ocProperties.getDictionary("").getOrCreateNumber(strings[108],3);
        for ( int i = 0; i < ocConfigs.size(); i++) {
            PDFArray ocm = ocConfigs.getDictionary(i).getOrCreateNumber(strings[110],2);
            for ( int j = 0; j < ocgs.length; j++) {
                if (ocgs[j]!=null) {
                    ocm.add(ocgs[j]);
                }
            }
        }
        // Empty on and off arrays are removed instead of being written empty.
        if (on.size()==0) {
            ocProperties.getDictionary("").removeEntry(strings[125]);
        }
        if (off.size()==0) {
            ocProperties.getDictionary("").removeEntry(strings[124]);
        }
    }

    /**
     * A missing class surfaces as NoClassDefFoundError, which callers need not declare.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * A single-character input is XORed with 0x14 before the general pass in charsToString.
     */
    private static char[] stringToChars(String str) {
        char[] chars=str.toCharArray();
        if(chars.length==1) {
            chars[0]^=0x14;
        }
        return chars;
    }

    /**
     * XORs each char with a five-value key repeating by index and interns the result, so table
     * strings can be compared with == as importFDF, buildMetaData and render do.
     */
    private static String charsToString(char[] str) {
        for ( int i = 0, j = str.length; i < j; i++) {
              str[i]^=(i%5)==0 ? 0x31:(i%5)==1 ? 0x32:(i%5)==2
                  ? 0x31 : (i%5)==3 ? 0x04 : 0x14;
        }
        return new String(str).intern();
    }
}
