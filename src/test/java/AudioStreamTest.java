/*
 * setBuffer exposes bytes 1 to 3 of the array; a five-byte read fills the rest with -1 yet returns
 * 5, and a later single read gives 255.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class AudioStreamTest
{
	@Test
	void readsTheRangeThenMinusOne()
	{
		AudioStream stream = new AudioStream();
		stream.stopPlayback();
		stream.setBuffer(new byte[] {9, 1, 2, 3, 9}, 1, 3);
		byte[] read = new byte[5];
		assertEquals(5, stream.read(read, 0, 5));
		assertArrayEquals(new byte[] {1, 2, 3, -1, -1}, read);
		assertEquals(255, stream.read());
	}
}
