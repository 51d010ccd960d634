/*
 * Checks that GameApplet.loadResourceBytes reads a resource file made of a six-byte header and a
 * body, whether the body is stored as is or packed with headerless bzip2, and that it returns null
 * for a path that does not exist. A second test feeds the shipped definitions archive to
 * RecordLoader.load and checks the static tables that load fills.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.jupiter.api.Test;

class ResourceLoadTest
{
	GameApplet client = new GameApplet();

	static String file(int unpackedSize, byte[] content) throws Exception
	{
		File file = File.createTempFile("resource", ".bin");
		try (FileOutputStream out = new FileOutputStream(file))
		{
			// Both sizes are written as three big-endian bytes, so 3200 becomes 0x00, 0x0C, 0x80,
			// and any size above 16777215 loses its top bits.
			out.write(new byte[] {(byte) (unpackedSize >> 16), (byte) (unpackedSize >> 8), (byte) unpackedSize,
					(byte) (content.length >> 16), (byte) (content.length >> 8), (byte) content.length});
			out.write(content);
		}
		return file.getPath();
	}

	@Test
	void storedAndPackedFilesAreRead() throws Exception
	{
		byte[] data = "a resource file of a few thousand bytes ".repeat(80).getBytes();
		assertArrayEquals(data, client.loadResourceBytes(file(data.length, data), "", 0));
		// The 3200 bytes of repeated text pack far smaller, so here the stored length differs from
		// the unpacked size, and the bytes must still come back unchanged.
		assertArrayEquals(data, client.loadResourceBytes(file(data.length, TestData.bzip2(data)), "", 0));
		assertNull(client.loadResourceBytes("no such file", "", 0));
	}

	@Test
	void shippedDefinitionsHoldTheNpcStats()
	{
		ResourceArchive.trackLoads = true;
		// resumePos is static and outlives this test, so the check is relative: one load must
		// advance it by exactly one.
		int resume = RecordLoader.resumePos;
		RecordLoader.load(client.loadResourceBytes("definitions.arc", "", 0), true);
		assertEquals(resume + 1, RecordLoader.resumePos);
		int[] stats = {20, 5, 5, 3};
		assertArrayEquals(stats, RecordLoader.attrFlags);
		assertArrayEquals(stats, RecordLoader.attrSlots);
		assertArrayEquals(stats, RecordLoader.attrLines);
		assertArrayEquals(stats, RecordLoader.attrTypes);
		assertArrayEquals(new int[] {1, 0, 1, 1}, RecordLoader.attrOffsets);
		assertArrayEquals(new int[4], RecordLoader.typeFlags);
		// All nine counters are expected to be zero after this load.
		assertArrayEquals(new int[9], new int[] {RecordLoader.methodCount, RecordLoader.labelCount, RecordLoader.typeCount,
				RecordLoader.refCount, RecordLoader.classCount, RecordLoader.attrCount, RecordLoader.sigCount,
				RecordLoader.pairCount, RecordLoader.memberCount + RecordLoader.constCount});
	}
}
