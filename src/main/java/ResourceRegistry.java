import java.applet.Applet;
import java.net.Socket;

/*
 * Registry of named byte arrays, plus static request slots shared with
 * another thread.
 */
public class ResourceRegistry
{
	public static Applet applet;
	private static String[] names = new String[50];
	private static byte[][] data = new byte[50][];
	public static int loadedCount = 0;
	static int count = 0;

	// socket requests
	static int busy = 0;
	static Runnable task = null;
	static Socket socket;

	// string requests
	static String requestName = null;
	static String responseName;

	public static final void register(String name, byte[] bytes)
	{
		NetCache.cacheNames[NetCache.cacheSize] = name;
		NetCache.cacheData[NetCache.cacheSize] = bytes;
		NetCache.cacheSize++;
	}
}
