/*
 * Helpers shared by the client tests: bzip2 packing in the form the client's files hold, a port
 * with nothing listening on it, and a bounded wait for a condition.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;

class TestData
{
	// bzip2 blocks of 100k without the stream header, as the client's files hold them
	static byte[] bzip2(byte[] data) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (BZip2CompressorOutputStream packer = new BZip2CompressorOutputStream(out, 1))
		{
			packer.write(data);
		}
		// Drops the four-byte "BZh1" stream header, leaving only the blocks.
		return Arrays.copyOfRange(out.toByteArray(), 4, out.size());
	}

	static int closedPort() throws IOException
	{
		try (ServerSocket server = new ServerSocket(0))
		{
			// The socket closes on return, so the port is free but nothing listens on it and
			// connections to it are refused.
			return server.getLocalPort();
		}
	}

	static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException
	{
		// Polls at most 100 times, 100 ms apart, so about ten seconds, then returns quietly and
		// leaves the caller's assertion to fail.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
		{
			Thread.sleep(100);
		}
	}
}
