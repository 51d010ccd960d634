/*
 * Builds archives in the layout ResourceArchive reads: a big-endian entry count, then for each
 * entry a 4-byte name hash and two three-byte sizes, unpacked first, then the entries' data in the
 * same order. first.txt, whose two sizes match, holds its bytes as they are; second.txt holds
 * bzip2 data with a larger unpacked size. The tests cover lookup by name in any case, loading into
 * new or given arrays, missing names, the number and bit readers, the text encodings, and reading
 * from a file or from the base URL.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class ResourceArchiveTest
{
	static final byte[] STORED = "stored entry".getBytes();
	static final byte[] TEXT = "a packed entry, a packed entry, a packed entry".repeat(40).getBytes();

	/**
	 * Upper-cases the name, then computes hash * 61 + c - 32 for each character, wrapping in int;
	 * "AB" gives 33 * 61 + 34 = 2047.
	 */
	static int hash(String name)
	{
		int hash = 0;
		for (char c : name.toUpperCase().toCharArray())
			hash = hash * 61 + c - 32;
		return hash;
	}

	static byte[] archive() throws Exception
	{
		byte[] packed = TestData.bzip2(TEXT);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(2);
		out.writeInt(hash("first.txt"));
		out.write(new byte[] {0, 0, (byte) STORED.length, 0, 0, (byte) STORED.length});
		out.writeInt(hash("second.txt"));
		// Only the two low bytes of each size are set, so TEXT, 1840 bytes, and its packed form
		// must stay under 65536.
		out.write(new byte[] {0, (byte) (TEXT.length >> 8), (byte) TEXT.length, 0, (byte) (packed.length >> 8), (byte) packed.length});
		out.write(STORED);
		out.write(packed);
		return bytes.toByteArray();
	}

	@Test
	void entriesAreFoundAndUnpackedByName() throws Exception
	{
		byte[] archive = archive();
		// Data starts after the 2-byte count and two 10-byte records, at 22; second.txt follows
		// first.txt's 12 bytes, at 34.
		assertEquals(22, ResourceArchive.findOffset("first.txt", archive));
		assertEquals(22 + STORED.length, ResourceArchive.findOffset("SECOND.TXT", archive));
		// The length given is the unpacked size, not the packed one.
		assertEquals(TEXT.length, ResourceArchive.findLength("second.txt", archive));
		assertArrayEquals(STORED, ResourceArchive.loadEntry("First.txt", 0, archive));
		assertArrayEquals(TEXT, ResourceArchive.loadEntry("second.txt", 0, archive));

		byte[] target = new byte[STORED.length + 3];
		// loadEntryInto returns the very array it was given.
		assertSame(target, ResourceArchive.loadEntryInto("first.txt", 0, archive, target));
		// The number adds that many spare bytes at the end: 12 + 3 = 15.
		assertEquals(STORED.length + 3, ResourceArchive.loadEntry("first.txt", 3, archive).length);
	}

	@Test
	void missingNameFindsNothing() throws Exception
	{
		byte[] archive = archive();
		assertNull(ResourceArchive.loadEntry("third.txt", 0, archive));
		// A missing name gives null, and 0 for both offset and length.
		assertEquals(0, ResourceArchive.findOffset("third.txt", archive));
		assertEquals(0, ResourceArchive.findLength("third.txt", archive));
	}

	@Test
	void numberReaders()
	{
		byte[] data = {(byte) 0xFF, (byte) 0xFE, 0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC, 0x7F};
		assertEquals(255, ResourceArchive.toUnsigned(data[0]));
		// All readers are big-endian: 0xFF 0xFE reads as 65534 unsigned and -2 signed.
		assertEquals(0xFFFE, ResourceArchive.readUnsignedShort(data, 0));
		assertEquals(-2, ResourceArchive.readSignedShort(data, 0));
		assertEquals(0x12345678, ResourceArchive.readInt(data, 2));
		assertEquals(0xFFFE12345678L << 16 | 0x9ABCL, ResourceArchive.readLong(data, 0));
		// readCompactByte takes one byte when its top bit is clear, 0x7F giving 127; from 0xFE it
		// reads four bytes and drops the top bit, so 0xFE123456 becomes 0x7E123456.
		assertEquals(127, ResourceArchive.readCompactByte(data, 8));
		assertEquals(0x7E123456, ResourceArchive.readCompactByte(data, 1));
	}

	@Test
	void readBitsAcrossByteBoundaries()
	{
		byte[] data = {(byte) 0xB3, 0x5C, (byte) 0xF0};
		// Bits count from the top of the first byte: bits 4 to 11 of 0xB3 0x5C are 0011 0101,
		// which is 0x35.
		assertEquals(0x35, ResourceArchive.readBits(data, 4, 8));
		assertEquals(0xB35C, ResourceArchive.readBits(data, 0, 16));
		assertEquals(0x1, ResourceArchive.readBits(data, 0, 1));
		assertEquals(0x35C, ResourceArchive.readBits(data, 5, 11));
		assertEquals(0xB35CF0, ResourceArchive.readBits(data, 0, 24));
	}

	@Test
	void textEncodings()
	{
		assertEquals("Hi There 42", ResourceArchive.fromKeyHash(ResourceArchive.toKeyHash("hi there 42")));
		// Key hashes ignore case and treat the underscore like a space; the leading space and the
		// '!' make no difference, and only the first 12 characters count.
		assertEquals(ResourceArchive.toKeyHash("hello world"), ResourceArchive.toKeyHash(" Hello_World!"));
		assertEquals(ResourceArchive.toKeyHash("abcdefghijkl"), ResourceArchive.toKeyHash("abcdefghijklmn"));
		// toCodeString turns '-' into '_' and pads with spaces to the given length.
		assertEquals("ab_c9  ", ResourceArchive.toCodeString("ab-c9", 7));
		// ipToString writes the int's four bytes as dotted decimal parts, high byte first.
		assertEquals("192.168.10.5", ResourceArchive.ipToString(0xC0A80A05));
	}

	@Test
	void filesAreReadFromDiskOrFromTheBaseUrl() throws Exception
	{
		File file = File.createTempFile("archive", ".bin");
		Files.write(file.toPath(), STORED);
		byte[] buffer = new byte[STORED.length + 4];
		// The buffer is 4 bytes longer than the file, and only the file's 12 bytes are checked.
		ResourceArchive.readFully(file.getPath(), buffer, buffer.length);
		assertEquals("stored entry", new String(buffer, 0, STORED.length));

		// baseUrl is static, so the finally resets it for the other tests.
		ResourceArchive.baseUrl = file.getParentFile().toURI().toURL();
		try
		{
			assertArrayEquals(STORED, ResourceArchive.openStream(file.getName()).readAllBytes());
		}
		finally
		{
			ResourceArchive.baseUrl = null;
		}
	}
}
