/*
 * Static helpers that open files from disk or relative to a base URL, read big-endian numbers and
 * bit fields from byte arrays, map names to and from base-37 longs, and find entries in a packed
 * archive. The three archive lookups each rebuild the same uppercase name hash. Each then walks a
 * table of 10-byte headers, adding up packed sizes to find where an entry's data starts after the
 * table. `loadEntryInto` copies a matching entry as it is, or hands it to `Bzip2Decoder` when its
 * two stored sizes differ.
 */
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ResourceArchive {
    public static boolean trackLoads;
    /**
     * Entry n has its low n bits set, for n from 0 to 32, so `readBits` can keep the last n bits
     * of a value by indexing with a bit count.
     */
    private static int[] bitMasks = new int[]{0, 0x1, 0x3, 0x7, 0xf, 0x1f, 0x3f, 0x7f, 0xff, 0x1ff, 0x3ff, 0x7ff, 0xfff, 0x1fff, 0x3fff, 0x7fff, 0xffff, 0x1ffff, 0x3ffff, 0x7ffff, 0xfffff, 0x1fffff, 0x3fffff, 0x7fffff, 0xffffff, 0x1ffffff, 0x3ffffff, 0x7ffffff, 0xfffffff, 0x1fffffff, 0x3fffffff, 0x7fffffff, -1};
    /**
     * While null, `openStream` reads from the file system; once set, names are resolved relative
     * to this URL.
     */
    public static URL baseUrl = null;
    /**
     * Returned by `fromKeyHash` for negative input instead of decoding it.
     */
    private static String fallbackName = "".intern();

    // Reads from the local file system unless a base URL has been set.
    public static InputStream openStream(String name) throws IOException {
        if (baseUrl == null) {
            return new BufferedInputStream(new FileInputStream(name));
        }
        URL url = new URL(baseUrl, name);
        return url.openStream();
    }

    /**
     * Fills `buffer` from offset 0 with up to `length` bytes. A stream that ends early raises
     * `EOFException`, which is swallowed, so the bytes past the end of the stream are left
     * untouched. The `finally` block closes the stream in every case.
     */
    public static void readFully(String name, byte[] buffer, int length) throws IOException {
        DataInputStream reader = new DataInputStream(openStream(name));
        try {
            reader.readFully(buffer, 0, length);
        } catch (EOFException _ex) {
        } finally {
            reader.close();
        }
    }

    public static int toUnsigned(byte value) {
        return value & 0xFF;
    }

    /**
     * Unsigned big-endian 16-bit value in the range 0 to 65535; bytes 0x12 0x34 give 4660.
     */
    public static int readUnsignedShort(byte[] data, int position) {
        return ((data[position] & 0xFF) << 8) + (data[position + 1] & 0xFF);
    }

    public static int readInt(byte[] data, int position) {
        return ((data[position] & 0xFF) << 24) + ((data[position + 1] & 0xFF) << 16) + ((data[position + 2] & 0xFF) << 8) + (data[position + 3] & 0xFF);
    }

    public static long readLong(byte[] data, int position) {
        // Masking each half with 0xFFFFFFFFL stops sign extension of a negative low word from
        // overwriting the high 32 bits.
        return (readInt(data, position) & 0xFFFFFFFFL) << 32 | readInt(data, position + 4) & 0xFFFFFFFFL;
    }

    public static int readSignedShort(byte[] data, int position) {
        int value = toUnsigned(data[position]) * 256 + toUnsigned(data[position + 1]);
        // Converts to two's complement: bytes 0xFF 0xFE give 65534, which becomes -2.
        if (value > 32767) {
            value -= 65536;
        }
        return value;
    }

    // One byte if the high bit is clear, otherwise a four byte value with the high bit removed.
    public static int readCompactByte(byte[] data, int position) {
        // The caller must advance 1 or 4 bytes depending on the first byte, since the width is not
        // returned.
        int value = data[position] & 0xFF;
        if (value < 128) {
            // Here the byte is 0 to 127, so its signed value equals the unsigned one.
            return data[position];
        }
        // Subtracting 128 clears the flag bit from the top byte, so bytes 0x80 0x00 0x01 0x00 give
        // 256.
        value = ((data[position] & 0xFF) - 128 << 24) + ((data[position + 1] & 0xFF) << 16) + ((data[position + 2] & 0xFF) << 8);
        value += data[position + 3] & 0xFF;
        return value;
    }

    // Reads a big-endian bit field starting at the given bit position.
    public static int readBits(byte[] data, int position, int bits) {
        int value = 0;
        // `position` counts bits, so this is the byte holding the first bit, and `count` is how
        // many bits remain in that byte.
        int bytePosition = position >> 3;
        int count = 8 - (position & 7);
        // Each pass takes all remaining bits of the current byte and shifts them above the bits
        // still to read. For example, with bytes 0xAB 0xCD, position 4 and 8 bits, the first pass
        // adds 0xB shifted left 4, giving 0xB0.
        for (; bits > count; count = 8) {
            value += (data[bytePosition++] & bitMasks[count]) << bits - count;
            bits -= count;
        }
        if (bits == count) {
            value += data[bytePosition] & bitMasks[count];
        } else {
            // The field ends inside this byte, so the trailing bits are shifted away. In the
            // example, 0xCD shifted right by 4 and masked to 4 bits adds 0xC, giving 0xBC.
            value += data[bytePosition] >> count - bits & bitMasks[bits];
        }
        return value;
    }

    // Pads to the given length with spaces; characters other than letters and digits become '_'.
    public static String toCodeString(String name, int length) {
        // The result is always exactly `length` characters: longer names are cut, and "a-b" with
        // length 5 becomes "a_b  ".
        String result = "";
        for (int index = 0; index < length; index++) {
            if (index >= name.length()) {
                result = new StringBuffer().append(result).append(" ").toString();
            } else {
                char character = name.charAt(index);
                if (character >= 'a' && character <= 'z') {
                    result = new StringBuffer().append(result).append(character).toString();
                } else if (character >= 'A' && character <= 'Z') {
                    result = new StringBuffer().append(result).append(character).toString();
                } else if (character >= '0' && character <= '9') {
                    result = new StringBuffer().append(result).append(character).toString();
                } else {
                    result = new StringBuffer().append(result).append('_').toString();
                }
            }
        }
        return result;
    }

    public static String ipToString(int ip) {
        return new StringBuffer().append(ip >> 24 & 0xFF).append(".").append(ip >> 16 & 0xFF).append(".").append(ip >> 8 & 0xFF).append(".").append(ip & 0xFF).toString();
    }

    // Encodes up to 12 characters in base 37: space = 0, a-z = 1..26, 0-9 = 27..36.
    public static long toKeyHash(String key) {
        // Uppercase letters are lowered and every other unsupported character becomes a space.
        // Trimming then drops leading and trailing spaces, so they never add digits.
        String text = "";
        for (int index = 0; index < key.length(); index++) {
            char character = key.charAt(index);
            if (character >= 'a' && character <= 'z') {
                text = new StringBuffer().append(text).append(character).toString();
            } else if (character >= 'A' && character <= 'Z') {
                text = new StringBuffer().append(text).append((char) (character + 'a' - 65)).toString();
            } else if (character >= '0' && character <= '9') {
                text = new StringBuffer().append(text).append(character).toString();
            } else {
                text = new StringBuffer().append(text).append(' ').toString();
            }
        }
        text = text.trim();
        // At most 12 base-37 digits, because 37 to the 12th power still fits in a positive long.
        if (text.length() > 12) {
            text = text.substring(0, 12);
        }
        long result = 0L;
        for (int index = 0; index < text.length(); index++) {
            char character = text.charAt(index);
            // Characters other than letters and digits, which can only be inner spaces here, add
            // digit 0. For example, "ab" gives 1*37+2 = 39.
            result *= 37L;
            if (character >= 'a' && character <= 'z') {
                result += 1 + character - 97;
            } else if (character >= '0' && character <= '9') {
                result += 27 + character - 48;
            }
        }
        return result;
    }

    // Decodes a base 37 key; a letter is capitalised when it starts the text or follows a space.
    public static String fromKeyHash(long hash) {
        if (hash < 0L) {
            return fallbackName;
        }
        String result = "";
        // Digits come out least significant first and are prepended, rebuilding the text left to
        // right.
        while (hash != 0L) {
            int value = (int) (hash % 37L);
            hash /= 37L;
            if (value == 0) {
                result = new StringBuffer().append(" ").append(result).toString();
            } else if (value < 27) {
                // After the division, a remainder of 0 means the preceding digit is a space or
                // there is none, so the letter starts a word. For example, 39 decodes to "Ab".
                if (hash % 37L == 0L) {
                    result = new StringBuffer().append((char) (value + 65 - 1)).append(result).toString();
                } else {
                    result = new StringBuffer().append((char) (value + 97 - 1)).append(result).toString();
                }
            } else {
                result = new StringBuffer().append((char) (value + 48 - 27)).append(result).toString();
            }
        }
        return result;
    }

    // The archive starts with an entry count followed by 10-byte entries:
    // name hash (4 bytes), unpacked size (3 bytes), packed size (3 bytes).
    public static int findOffset(String name, byte[] data) {
        // Entry data starts after the 2-byte count and the table, at 2 + count*10, so for 3
        // entries the first entry begins at byte 32. A match always yields at least 2, which makes
        // 0 an unambiguous not-found result.
        int count = readUnsignedShort(data, 0);
        int hash = 0;
        name = name.toUpperCase();
        for (int index = 0; index < name.length(); index++) {
            // Int overflow wraps silently, and the stored 4-byte hash is compared with that
            // wrapped value.
            hash = hash * 61 + name.charAt(index) - 32;
        }
        int offset = 2 + count * 10;
        for (int index = 0; index < count; index++) {
            int entryHash = (data[2 + index * 10] & 0xFF) * 16777216 + (data[3 + index * 10] & 0xFF) * 65536 + (data[4 + index * 10] & 0xFF) * 256 + (data[5 + index * 10] & 0xFF);
            int packedSize = (data[9 + index * 10] & 0xFF) * 65536 + (data[10 + index * 10] & 0xFF) * 256 + (data[11 + index * 10] & 0xFF);
            if (entryHash == hash) {
                return offset;
            }
            // Entries are stored back to back in table order, so each skipped entry moves the
            // offset by its packed size.
            offset += packedSize;
        }
        return 0;
    }

    public static int findLength(String name, byte[] data) {
        // Same hash and table walk as `findOffset`, returning the unpacked size of the first
        // match, or 0 when the name is absent.
        int count = readUnsignedShort(data, 0);
        int hash = 0;
        name = name.toUpperCase();
        for (int index = 0; index < name.length(); index++) {
            hash = hash * 61 + name.charAt(index) - 32;
        }
        int offset = 2 + count * 10;
        for (int entry = 0; entry < count; entry++) {
            int entryHash = (data[2 + entry * 10] & 0xFF) * 16777216 + (data[3 + entry * 10] & 0xFF) * 65536 + (data[4 + entry * 10] & 0xFF) * 256 + (data[5 + entry * 10] & 0xFF);
            int unpackedSize = (data[6 + entry * 10] & 0xFF) * 65536 + (data[7 + entry * 10] & 0xFF) * 256 + (data[8 + entry * 10] & 0xFF);
            int packedSize = (data[9 + entry * 10] & 0xFF) * 65536 + (data[10 + entry * 10] & 0xFF) * 256 + (data[11 + entry * 10] & 0xFF);
            if (entryHash == hash) {
                return unpackedSize;
            }
            offset += packedSize;
        }
        return 0;
    }

    public static byte[] loadEntry(String name, int length, byte[] data) {
        // Passing null makes `loadEntryInto` allocate a new array.
        return loadEntryInto(name, length, data, null);
    }

    /**
     * Returns null when no entry matches. A supplied `target` must hold at least the unpacked
     * size, because `length` only adds spare bytes after the data when the array is allocated
     * here.
     */
    public static byte[] loadEntryInto(String name, int length, byte[] data, byte[] target) {
        int count = (data[0] & 0xFF) * 256 + (data[1] & 0xFF);
        int hash = 0;
        name = name.toUpperCase();
        for (int index = 0; index < name.length(); index++) {
            hash = hash * 61 + name.charAt(index) - 32;
        }
        int offset = 2 + count * 10;
        for (int index = 0; index < count; index++) {
            int entryHash = (data[2 + index * 10] & 0xFF) * 16777216 + (data[3 + index * 10] & 0xFF) * 65536 + (data[4 + index * 10] & 0xFF) * 256 + (data[5 + index * 10] & 0xFF);
            int unpackedSize = (data[6 + index * 10] & 0xFF) * 65536 + (data[7 + index * 10] & 0xFF) * 256 + (data[8 + index * 10] & 0xFF);
            int packedSize = (data[9 + index * 10] & 0xFF) * 65536 + (data[10 + index * 10] & 0xFF) * 256 + (data[11 + index * 10] & 0xFF);
            if (entryHash == hash) {
                if (target == null) {
                    target = new byte[unpackedSize + length];
                }
                // Sizes differ only for compressed entries.
                if (unpackedSize != packedSize) {
                    Bzip2Decoder.decompress(target, unpackedSize, data, packedSize, offset);
                    return target;
                }
                // Stored entries are copied byte for byte from their offset in the archive.
                for (int i = 0; i < unpackedSize; i++) {
                    target[i] = data[offset + i];
                }
                return target;
            }
            offset += packedSize;
        }
        return null;
    }
}
