import java.io.InputStream;

import sun.audio.AudioPlayer;

/*
 * Feeds a byte range to the AudioPlayer; bytes past the end read as the byte -1.
 */
public class AudioStream extends InputStream
{
	byte[] buffer;
	int position;
	int limit;

	public AudioStream()
	{
		AudioPlayer.player.start(this);
	}

	public void stopPlayback()
	{
		AudioPlayer.player.stop(this);
	}

	public synchronized void setBuffer(byte[] buffer, int offset, int length)
	{
		this.buffer = buffer;
		position = offset;
		limit = offset + length;
	}

	public synchronized int read(byte[] b, int offset, int length)
	{
		for (int i = 0; i < length; i++)
		{
			if (position >= limit)
			{
				b[offset + i] = -1;
			}
			else
			{
				b[offset + i] = buffer[position++];
			}
		}

		return length;
	}

	public int read()
	{
		byte[] buffer = new byte[1];
		read(buffer, 0, 1);
		return buffer[0] & 0xFF;
	}
}
