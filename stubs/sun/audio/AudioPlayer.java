package sun.audio;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

/*
 * Stand-in for sun.audio.AudioPlayer, which left the JDK with Java 9. Mixes the
 * started streams (8 kHz mu-law mono) and plays them through javax.sound where
 * the machine has an audio line; without one they are read at the same pace.
 */
public class AudioPlayer extends Thread
{
	public static final AudioPlayer player = new AudioPlayer();
	private final List<InputStream> streams = new ArrayList<InputStream>();

	private AudioPlayer()
	{
		setDaemon(true);
		start();
	}

	public synchronized void start(InputStream stream)
	{
		streams.add(stream);
	}

	public synchronized void stop(InputStream stream)
	{
		streams.remove(stream);
	}

	public void run()
	{
		SourceDataLine line = null;
		try
		{
			line = AudioSystem.getSourceDataLine(new AudioFormat(8000, 16, 1, true, true));
			line.open();
			line.start();
		}
		catch (Exception e)
		{
			line = null;
		}
		byte[] chunk = new byte[400];
		byte[] samples = new byte[800];
		while (true)
		{
			int[] mix = new int[chunk.length];
			synchronized (this)
			{
				for (InputStream stream : streams)
				{
					try
					{
						int length = stream.read(chunk, 0, chunk.length);
						for (int i = 0; i < length; i++)
						{
							mix[i] += linear(chunk[i]);
						}
					}
					catch (IOException e)
					{
					}
				}
			}
			for (int i = 0; i < mix.length; i++)
			{
				int sample = Math.max(-32768, Math.min(32767, mix[i]));
				samples[2 * i] = (byte) (sample >> 8);
				samples[2 * i + 1] = (byte) sample;
			}
			if (line != null)
			{
				line.write(samples, 0, samples.length);
			}
			else
			{
				try
				{
					Thread.sleep(50);
				}
				catch (InterruptedException e)
				{
				}
			}
		}
	}

	// G.711 mu-law byte to a 16-bit sample.
	static int linear(byte value)
	{
		int code = ~value & 0xFF;
		int magnitude = (((code & 0x0F) << 3) + 0x84) << ((code & 0x70) >> 4);
		return (code & 0x80) != 0 ? 0x84 - magnitude : magnitude - 0x84;
	}
}
