/**
 * Reads one data chunk into many parallel static arrays, each group sized by a count read from the
 * chunk. load takes two entries out of the chunk through ResourceArchive: one holds
 * zero-terminated strings and the other holds fixed-width numbers. It walks them with separate
 * cursors through readString, readUnsignedByte, readShort and readInt. Each section stores its
 * count first and then one whole column per attribute, so the reads must follow the stored order
 * exactly. Results live in public static fields that all callers share, and each load allocates
 * fresh arrays, while stringTable keeps growing across loads through findOrAddString.
 */
public class RecordLoader
{
    /**
     * Raw string entry of the chunk being loaded, read only by readString through stringPos and
     * set to null when load finishes.
     */
    static byte[] stringBytes;
    /**
     * Raw numeric entry of the chunk being loaded, read through bytePos by the three number
     * readers and set to null when load finishes.
     */
    static byte[] intBytes;
    /**
     * Five constants built once at class initialisation: index 1 and 2 name the chunk entries, 0
     * and 3 are the placeholders used by load, and 4 is the value findOrAddString maps to index 0.
     */
    private static String decodedStrings[];

    static
    {
        // Runs once before any other use of the class, so load and findOrAddString can rely on
        // decodedStrings being filled.
        decodedStrings = new String[5];
        decodedStrings[0] = decode("").intern();
        decodedStrings[1] = decode("").intern();
        decodedStrings[2] = decode("").intern();
        decodedStrings[3] = decode("").intern();
        decodedStrings[4] = decode("").intern();
        // These tables have a fixed capacity of 5000 and are never resized; stringTable is filled
        // by findOrAddString, and its 5001st distinct string would throw
        // ArrayIndexOutOfBoundsException.
        pool = new String[5000];
        nameCache = new String[5000];
        stringTable = new String[5000];
    }

    public static String pool[], nameCache[], stringTable[];
    public static String entryNames[], entryValues[], entryTags[];
    public static String fieldNames[], fieldTypes[], fieldOwners[];
    public static String labelNames[], labelTexts[];
    public static String typeNames[];
    public static String refNames[], refOwners[], refDescs[], refKinds[];
    public static String classNames[], classPaths[], methodNames[], methodDescs[];
    public static String attrNames[], attrValues[];
    public static String sigNames[], sigDescs[];
    public static int refCount, constCount, attrCount, memberCount, fieldCount, typeCount, classCount;
    /**
     * Read cursors into stringBytes and intBytes; load resets both to 0, and every reader advances
     * its own cursor by exactly what it consumed.
     */
    static int stringPos, bytePos;
    public static int resumePos, labelCount, pairCount, stringCount, methodCount, maxLabel, sigCount;
    public static int[] fieldOffsets, fieldLines, fieldSlots, methodFlags, methodSlots;
    public static int[] attrFlags, attrSlots, attrLines, attrTypes, attrOffsets;
    public static int pairFirst[], pairSecond[];
    public static int typeFlags[], typeLines[], typeSlots[], typeArgs[];
    public static int memberValues[], memberFlags[], memberKinds[];
    public static int methodRefIds[], methodArgs[], methodKinds[], methodOwnerIds[], methodLines[], methodStarts[], methodSeen[], fieldSeen[];
    public static int refStarts[], refBases[], classRefIds[], classOwnerIds[], refFlags[];
    public static int classFlags[], classLines[], classSlots[], classStarts[], classBases[];
    public static int typeValues[], typeModes[], typeLevels[], typeTargets[], typeOptions[];
    public static int sigFlags[], sigKinds[];
    public static int attrLevels[], attrModes[], attrKindIds[];
    public static int attrTable[][], codeTable[][], lineTable[][];

    private static String decode(String s)
    {
        // XORs each character with a key chosen by its position modulo 5, so the key sequence
        // repeats every five characters; applying it twice gives back the input, and empty input
        // gives an empty string.
        char chars[] = s.toCharArray();
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 99;
                    break;
                default:
                    key = 124;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars);
    }

    public static int findOrAddString(String s)
    {
        // A match with the fourth constant, ignoring case, always yields 0 and is never stored.
        if(s.equalsIgnoreCase(decodedStrings[4]))
            return 0;
        // Linear, case-insensitive search, so "Abc" and "ABC" share one slot and the first
        // spelling stored is kept.
        for(int result = 0; result < stringCount; result++)
        {
            if(stringTable[result].equalsIgnoreCase(s))
                return result;
        }
        // New strings are appended, and their index is returned; an empty table gives index 0 to
        // the first string added.
        stringTable[stringCount++] = s;
        return (stringCount - 1);
    }

    public static int readUnsignedByte()
    {
        // Masking with 255 turns the signed Java byte into 0..255, so a stored 0xFF comes back as
        // 255, not -1.
        int i = intBytes[bytePos] & 255;
        bytePos++;
        return i;
    }

    public static int readShort()
    {
        // Consumes two bytes through the ResourceArchive helper; the cursor moves by 2 whatever
        // value is returned.
        int i = ResourceArchive.readUnsignedShort(intBytes, bytePos);
        bytePos += 2;
        return i;
    }

    public static int readInt()
    {
        // Consumes four bytes through the ResourceArchive helper; the cursor moves by 4.
        int i = ResourceArchive.readInt(intBytes, bytePos);
        bytePos += 4;
        // values above 99999999 are stored as their distance from it
        if(i > 99999999)
            i = 99999999 - i;
        return i;
    }

    public static String readString()
    {
        String s = "";
        // Collects bytes until a zero terminator, one character per byte; a terminator at the
        // cursor yields "", and a missing terminator runs off the array and throws.
        while(stringBytes[stringPos] != 0)
            s = s + (char)stringBytes[stringPos++];
        // Skips the terminator so the next readString starts on the following string.
        stringPos++;
        return s;
    }

    public static void load(byte chunk[], boolean flag)
    {
        // Saved before anything else so the counter at the end advances by one from its value on
        // entry.
        int previousResumePos = resumePos;
        // Both entries are taken from the same chunk, and their cursors restart at 0, so each load
        // parses its chunk from the start.
        stringBytes = ResourceArchive.loadEntry(decodedStrings[2], 0, chunk);
        stringPos = 0;
        intBytes = ResourceArchive.loadEntry(decodedStrings[1], 0, chunk);
        bytePos = 0;

        // The first short gives the size of every array in this section; all columns below are
        // read in a fixed order, and reading one too many or too few would shift every later
        // value.
        methodCount = readShort();
        entryNames = new String[methodCount];
        entryValues = new String[methodCount];
        entryTags = new String[methodCount];
        methodRefIds = new int[methodCount];
        methodArgs = new int[methodCount];
        methodKinds = new int[methodCount];
        methodOwnerIds = new int[methodCount];
        methodLines = new int[methodCount];
        methodStarts = new int[methodCount];
        methodSeen = new int[methodCount];
        fieldSeen = new int[methodCount];
        for(int i = 0; i < methodCount; i++)
            entryNames[i] = readString();
        for(int i = 0; i < methodCount; i++)
            entryValues[i] = readString();
        for(int i = 0; i < methodCount; i++)
            entryTags[i] = readString();
        for(int i = 0; i < methodCount; i++)
        {
            // maxLabel ends up one above the largest reference id seen; load never lowers it, so
            // it keeps the highest value across loads.
            methodRefIds[i] = readShort();
            if(methodRefIds[i] + 1 > maxLabel)
                maxLabel = methodRefIds[i] + 1;
        }
        for(int i = 0; i < methodCount; i++)
            methodArgs[i] = readInt();
        for(int i = 0; i < methodCount; i++)
            methodKinds[i] = readUnsignedByte();
        for(int i = 0; i < methodCount; i++)
            methodOwnerIds[i] = readUnsignedByte();
        for(int i = 0; i < methodCount; i++)
            methodLines[i] = readShort();
        for(int i = 0; i < methodCount; i++)
            methodStarts[i] = readInt();
        for(int i = 0; i < methodCount; i++)
            methodSeen[i] = readUnsignedByte();
        for(int i = 0; i < methodCount; i++)
            fieldSeen[i] = readUnsignedByte();
        // without the flag, entries marked in fieldSeen are replaced by a placeholder
        for(int i = 0; i < methodCount; i++)
        {
            if(!flag && fieldSeen[i] == 1)
            {
                entryNames[i] = decodedStrings[3];
                entryValues[i] = decodedStrings[0];
                methodArgs[i] = 0;
                entryTags[i] = "";
                methodOwnerIds[0] = 0;
                methodLines[i] = 0;
                methodSeen[i] = 1;
            }
        }

        // The second section, sized by fieldCount, shares that size across about twenty columns,
        // including the 12-wide codeTable rows.
        fieldCount = readShort();
        fieldNames = new String[fieldCount];
        fieldTypes = new String[fieldCount];
        fieldOwners = new String[fieldCount];
        attrFlags = new int[fieldCount];
        attrSlots = new int[fieldCount];
        attrLines = new int[fieldCount];
        attrTypes = new int[fieldCount];
        attrOffsets = new int[fieldCount];
        codeTable = new int[fieldCount][12];
        typeFlags = new int[fieldCount];
        typeLines = new int[fieldCount];
        typeSlots = new int[fieldCount];
        typeArgs = new int[fieldCount];
        fieldOffsets = new int[fieldCount];
        fieldLines = new int[fieldCount];
        fieldSlots = new int[fieldCount];
        methodFlags = new int[fieldCount];
        methodSlots = new int[fieldCount];
        for(int i = 0; i < fieldCount; i++)
            fieldNames[i] = readString();
        for(int i = 0; i < fieldCount; i++)
            fieldTypes[i] = readString();
        for(int i = 0; i < fieldCount; i++)
            attrFlags[i] = readUnsignedByte();
        for(int i = 0; i < fieldCount; i++)
            attrSlots[i] = readUnsignedByte();
        for(int i = 0; i < fieldCount; i++)
            attrLines[i] = readUnsignedByte();
        for(int i = 0; i < fieldCount; i++)
            attrTypes[i] = readUnsignedByte();
        for(int i = 0; i < fieldCount; i++)
            attrOffsets[i] = readUnsignedByte();
        for(int i = 0; i < fieldCount; i++)
        {
            for(int h = 0; h < 12; h++)
            {
                // Each of the 12 slots is one byte; 255 is turned into -1, so for example a row of
                // bytes 3, 255 holds 3, -1.
                codeTable[i][h] = readUnsignedByte();
                if(codeTable[i][h] == 255)
                    codeTable[i][h] = -1;
            }
        }
        for(int i = 0; i < fieldCount; i++)
            typeFlags[i] = readInt();
        for(int i = 0; i < fieldCount; i++)
            typeLines[i] = readInt();
        for(int i = 0; i < fieldCount; i++)
            typeSlots[i] = readInt();
        for(int i = 0; i < fieldCount; i++)
            typeArgs[i] = readInt();
        for(int i = 0; i < fieldCount; i++)
            fieldOffsets[i] = readShort();
        for(int i = 0; i < fieldCount; i++)
            fieldLines[i] = readShort();
        for(int i = 0; i < fieldCount; i++)
            fieldSlots[i] = readUnsignedByte();
        for(int i = 0; i < fieldCount; i++)
            methodFlags[i] = readUnsignedByte();
        for(int i = 0; i < fieldCount; i++)
            methodSlots[i] = readUnsignedByte();
        // Owner strings come after all numeric columns of this section, so the string cursor and
        // the number cursor advance independently of each other.
        for(int i = 0; i < fieldCount; i++)
            fieldOwners[i] = readString();

        // Label section: a count followed by two string columns, with no numbers read.
        labelCount = readShort();
        labelNames = new String[labelCount];
        labelTexts = new String[labelCount];
        for(int i = 0; i < labelCount; i++)
            labelNames[i] = readString();
        for(int i = 0; i < labelCount; i++)
            labelTexts[i] = readString();

        // Type section: one string column, then one int column and four byte columns.
        typeCount = readShort();
        typeNames = new String[typeCount];
        typeValues = new int[typeCount];
        typeModes = new int[typeCount];
        typeLevels = new int[typeCount];
        typeTargets = new int[typeCount];
        typeOptions = new int[typeCount];
        for(int i = 0; i < typeCount; i++)
            typeNames[i] = readString();
        for(int i = 0; i < typeCount; i++)
            typeValues[i] = readInt();
        for(int i = 0; i < typeCount; i++)
            typeModes[i] = readUnsignedByte();
        for(int i = 0; i < typeCount; i++)
            typeLevels[i] = readUnsignedByte();
        for(int i = 0; i < typeCount; i++)
            typeTargets[i] = readUnsignedByte();
        for(int i = 0; i < typeCount; i++)
            typeOptions[i] = readUnsignedByte();

        refCount = readShort();
        refNames = new String[refCount];
        refOwners = new String[refCount];
        refDescs = new String[refCount];
        refKinds = new String[refCount];
        refStarts = new int[refCount];
        refBases = new int[refCount];
        classRefIds = new int[refCount];
        classOwnerIds = new int[refCount];
        refFlags = new int[refCount];
        for(int i = 0; i < refCount; i++)
            refNames[i] = readString();
        for(int i = 0; i < refCount; i++)
            refOwners[i] = readString();
        for(int i = 0; i < refCount; i++)
            refDescs[i] = readString();
        for(int i = 0; i < refCount; i++)
            refKinds[i] = readString();
        // Each string is passed through findOrAddString, so refStarts stores an index into the
        // shared stringTable, not the text itself.
        for(int i = 0; i < refCount; i++)
            refStarts[i] = findOrAddString(readString());
        for(int i = 0; i < refCount; i++)
            refBases[i] = readUnsignedByte();
        for(int i = 0; i < refCount; i++)
            classRefIds[i] = readUnsignedByte();
        for(int i = 0; i < refCount; i++)
            classOwnerIds[i] = readUnsignedByte();
        for(int i = 0; i < refCount; i++)
            refFlags[i] = readUnsignedByte();

        // Class section: four string columns, then one short column, two int columns and two byte
        // columns, in that order.
        classCount = readShort();
        classNames = new String[classCount];
        classPaths = new String[classCount];
        methodNames = new String[classCount];
        methodDescs = new String[classCount];
        classFlags = new int[classCount];
        classLines = new int[classCount];
        classSlots = new int[classCount];
        classStarts = new int[classCount];
        classBases = new int[classCount];
        for(int i = 0; i < classCount; i++)
            classNames[i] = readString();
        for(int i = 0; i < classCount; i++)
            classPaths[i] = readString();
        for(int i = 0; i < classCount; i++)
            methodNames[i] = readString();
        for(int i = 0; i < classCount; i++)
            methodDescs[i] = readString();
        for(int i = 0; i < classCount; i++)
            classFlags[i] = readShort();
        for(int i = 0; i < classCount; i++)
            classLines[i] = readInt();
        for(int i = 0; i < classCount; i++)
            classSlots[i] = readInt();
        for(int i = 0; i < classCount; i++)
            classStarts[i] = readUnsignedByte();
        for(int i = 0; i < classCount; i++)
            classBases[i] = readUnsignedByte();

        // Pairs are stored as two byte columns, so each half lies in 0..255.
        pairCount = readShort();
        pairFirst = new int[pairCount];
        pairSecond = new int[pairCount];
        for(int i = 0; i < pairCount; i++)
            pairFirst[i] = readUnsignedByte();
        for(int i = 0; i < pairCount; i++)
            pairSecond[i] = readUnsignedByte();

        // Member section: one int column followed by two byte columns.
        memberCount = readShort();
        memberValues = new int[memberCount];
        memberFlags = new int[memberCount];
        memberKinds = new int[memberCount];
        for(int i = 0; i < memberCount; i++)
            memberValues[i] = readInt();
        for(int i = 0; i < memberCount; i++)
            memberFlags[i] = readUnsignedByte();
        for(int i = 0; i < memberCount; i++)
            memberKinds[i] = readUnsignedByte();

        // constCount is only read and stored here; no array is allocated for it, but the short
        // must still be consumed to keep later reads aligned.
        constCount = readShort();
        attrCount = readShort();
        attrNames = new String[attrCount];
        attrValues = new String[attrCount];
        attrLevels = new int[attrCount];
        attrModes = new int[attrCount];
        attrKindIds = new int[attrCount];
        // Both tables are jagged, and each row is sized by its own length byte, so a row holds
        // from 0 to 255 entries.
        lineTable = new int[attrCount][];
        attrTable = new int[attrCount][];
        for(int i = 0; i < attrCount; i++)
            attrNames[i] = readString();
        for(int i = 0; i < attrCount; i++)
            attrValues[i] = readString();
        for(int i = 0; i < attrCount; i++)
            attrLevels[i] = readUnsignedByte();
        for(int i = 0; i < attrCount; i++)
            attrModes[i] = readUnsignedByte();
        for(int i = 0; i < attrCount; i++)
            attrKindIds[i] = readUnsignedByte();
        for(int i = 0; i < attrCount; i++)
        {
            // For example, a length of 2 reads two shorts into that row before the next row's
            // length byte.
            int length = readUnsignedByte();
            lineTable[i] = new int[length];
            for(int m = 0; m < length; m++)
                lineTable[i][m] = readShort();
        }
        for(int i = 0; i < attrCount; i++)
        {
            // These rows hold bytes, not shorts, so each value lies in 0..255.
            int length = readUnsignedByte();
            attrTable[i] = new int[length];
            for(int m = 0; m < length; m++)
                attrTable[i][m] = readUnsignedByte();
        }

        // Signature section, the last one read: two string columns and two byte columns.
        sigCount = readShort();
        sigNames = new String[sigCount];
        sigDescs = new String[sigCount];
        sigFlags = new int[sigCount];
        sigKinds = new int[sigCount];
        for(int i = 0; i < sigCount; i++)
            sigNames[i] = readString();
        for(int i = 0; i < sigCount; i++)
            sigDescs[i] = readString();
        for(int i = 0; i < sigCount; i++)
            sigFlags[i] = readUnsignedByte();
        for(int i = 0; i < sigCount; i++)
            sigKinds[i] = readUnsignedByte();

        // Drops the references to both raw entries once every section is parsed; later calls to
        // the readers would fail until the next load sets them again.
        stringBytes = null;
        intBytes = null;
        // Only counts this load when ResourceArchive.trackLoads is set; otherwise resumePos keeps
        // its value.
        if(ResourceArchive.trackLoads)
            resumePos = previousResumePos + 1;
    }

}
