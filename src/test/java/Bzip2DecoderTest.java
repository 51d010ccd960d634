/*
 * Round-trips 250000 bytes through TestData.bzip2 and Bzip2Decoder.decompress, which must return
 * the full length and the same bytes.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.Random;

import org.junit.jupiter.api.Test;

class Bzip2DecoderTest
{
	@Test
	void blocksPackedByBzip2ComeBackByteForByte() throws Exception
	{
		// three blocks of runs, repeated text and noise
		byte[] data = new byte[250000];
		Random random = new Random(7);
		for (int i = 0; i < data.length; i++)
		{
			// The kind changes every 5000 bytes: slow runs, since i / 700 keeps one value for 700
			// bytes, then the repeated text, then seeded noise; i = 5000 falls in part 1.
			int part = i / 5000 % 3;
			data[i] = (byte) (part == 0 ? i / 700 : part == 1 ? "packed text ".charAt(i % 12) : random.nextInt(256));
		}
		byte[] packed = TestData.bzip2(data);
		byte[] unpacked = new byte[data.length];

		assertEquals(data.length, Bzip2Decoder.decompress(unpacked, data.length, packed, packed.length, 0));
		assertArrayEquals(data, unpacked);
	}
}
