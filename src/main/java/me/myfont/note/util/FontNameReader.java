/*
 * Reads the naming table of a TrueType font file and keeps its strings in a map keyed by name ID.
 * loadFromFile clears the map and opens the file read-only. readNameTable then walks the file
 * header to the table record tagged "name", decodes every name record and stores its string.
 * Callers load a file first and then query through getPreferredName, getName or getNames. The same
 * map object is reused across loads.
 */
package me.myfont.note.util;

import android.text.TextUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class FontNameReader {

    /**
     * In the font naming table, 1 is the family name and 4 the full name. These fields are public,
     * static and non-final, so assigning them changes lookups for every instance.
     */
    public static int familyNameId = 1;
    public static int fullNameId = 4;
    private Map<Integer, String> namesByNameId = new HashMap<Integer, String>();

    /**
     * Prefers the full name over the family name and returns null when neither was read, as after
     * loading a file with no name table.
     */
    public String getPreferredName() {
        if (namesByNameId.containsKey(fullNameId))
            return namesByNameId.get(fullNameId);
        if (namesByNameId.containsKey(familyNameId))
            return namesByNameId.get(familyNameId);
        return null;
    }

    public String getName(int nameId) {
        if (namesByNameId.containsKey(nameId))
            return namesByNameId.get(nameId);
        return null;
    }

    /**
     * Returns the live map, not a copy; the next loadFromFile clears it in place.
     */
    public Map<Integer, String> getNames() {
        return namesByNameId;
    }

    /**
     * Clearing first means a file without a usable name table leaves an empty map rather than the
     * previous font's names. Errors while closing are swallowed, but read errors propagate as
     * IOException.
     */
    public void loadFromFile(String ttfFilePath) throws IOException {
        namesByNameId.clear();
        RandomAccessFile f = null;
        try {
            f = new RandomAccessFile(ttfFilePath, "r");
            readNameTable(f);

        } finally {
            if (f != null)
                try {
                    f.close();
                } catch (Exception e) {
                }
        }
    }

    private void readNameTable(RandomAccessFile file) throws IOException {
        // readShort reads big-endian, matching the font format. A TrueType file starts with
        // version 1.0, and any other leading version makes the method return with nothing read.
        int majorVersion = file.readShort();
        int minorVersion = file.readShort();
        int numTables = file.readShort();
        if (majorVersion != 1 || minorVersion != 0) return;

        // Skip to the table records
        file.seek(12L);

        // The file header is 12 bytes: version, numTables and three search fields. Each table
        // record after it is 16 bytes, holding a 4-byte tag and then checksum, offset and length.
        // The loop stops at the "name" tag, leaving tableRecord holding that table's offset from
        // the start of the file.
        boolean found = false;
        byte[] tbuff = new byte[4];
        TableRecord tableRecord = new TableRecord();
        for (int i = 0; i < numTables; i++) {
            file.read(tbuff);
            tableRecord.tag = new String(tbuff);
            tableRecord.checksum = file.readInt();
            tableRecord.offset = file.readInt();
            tableRecord.length = file.readInt();
            if ("name".equalsIgnoreCase(tableRecord.tag)) {
                found = true;
                break;
            }
            if (tableRecord.tag == null || tableRecord.tag.length() == 0)
                return;
        }
        if (!found) return; //nothing to do

        file.seek(tableRecord.offset);

        // Decode name table
        NameTableHeader nameTableHeader = new NameTableHeader();
        nameTableHeader.format = file.readShort();
        nameTableHeader.count = file.readUnsignedShort();
        nameTableHeader.stringOffset = file.readUnsignedShort();

        NameRecord nameRecord = new NameRecord();
        // Each name record is 12 bytes. The current file position is saved before jumping to the
        // string and restored at the end, so the next iteration reads the following record.
        for (int i = 0; i < nameTableHeader.count; i++) {
            nameRecord.platformId = file.readShort();
            nameRecord.encodingId = file.readShort();
            nameRecord.languageId = file.readShort();
            nameRecord.nameId = file.readShort();
            nameRecord.length = file.readUnsignedShort();
            nameRecord.offset = file.readUnsignedShort();
            long nextRecord = file.getFilePointer();
            byte[] buff = new byte[nameRecord.length];
            // The string sits at table offset + stringOffset + record offset. For example, a table
            // at 400 with stringOffset 54 and record offset 10 puts the string at 464.
            file.seek(tableRecord.offset + nameRecord.offset + nameTableHeader.stringOffset);
            file.read(buff);
            // Macintosh (platformId 1) records are single-byte and decoded as ISO-8859-1; others as
            // UTF-16. With no byte-order mark, Java reads UTF-16 as big-endian.
            String value = new String(buff, Charset.forName(nameRecord.platformId == 1 ? "ISO-8859-1" : "utf-16"));

            // key为4的名字已存在且包含"体"时，不覆盖赋值
            if (nameRecord.nameId == fullNameId && !TextUtils.isEmpty(value) &&
                    namesByNameId.containsKey(nameRecord.nameId) &&
                    namesByNameId.get(nameRecord.nameId).contains("体")) {
                Logger.info(FontNameReader.class.getSimpleName(), "不覆盖key为4的 xxxx体");
            } else {
                // Records sharing a name ID overwrite each other, so the last one in the table
                // wins. The exception is ID 4, where an earlier value containing 体 is kept.
                namesByNameId.put(nameRecord.nameId, value);
            }
            file.seek(nextRecord);
        }
    }

    private static class NameTableHeader {
        int format;
        int count;
        int stringOffset;
    }

    private static class NameRecord {
        int platformId;
        int encodingId;
        int languageId;
        int nameId;
        int length;
        int offset;
    }

    private static class TableRecord {
        String tag;
        int checksum;
        int offset;
        int length;

    }

    @Override
    public String toString() {
        return namesByNameId.toString();
    }
}
