import java.applet.Applet;
import java.net.Socket;

/*
 * Static slots through which requests are handed to another thread; each
 * request method waits until that thread has cleared its slot.
 */
public class NetCache
{
	static byte[][] cacheData = new byte[50][];
	static String[] cacheNames = new String[50];
	public static Applet applet;

	// Socket requests
	static int cacheSize = 0;
	static volatile Runnable pendingTask = null;
	static volatile int waitFlag = 0;
	static Socket socket;

	// String requests
	static volatile String requestName = null;
	static String responseName;

	public static final byte[] getCachedFile(String fileName)
	{
		for (int i = 0; i < cacheSize; i++)
		{
			if (cacheNames[i].equals(fileName))
			{
				return cacheData[i];
			}
		}
		return null;
	}

	public static final Socket awaitSocket(int port)
	{
		waitFlag = port;
		while (waitFlag != 0)
		{
			try
			{
				Thread.sleep(100L);
			}
			catch (Exception localException)
			{

			}
		}
		return socket;
	}

	public static final void setTask(Runnable task)
	{
		pendingTask = task;
		while (pendingTask != null)
		{
			try
			{
				Thread.sleep(100L);
			}
			catch (Exception localException)
			{

			}
		}
	}

	public static final String request(String name)
	{
		requestName = name;
		while (requestName != null)
		{
			try
			{
				Thread.sleep(100L);
			}
			catch (Exception localException)
			{

			}
		}
		return responseName;
	}
}
