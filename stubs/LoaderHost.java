import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;

/*
 * Stand-in for the loader that hosts the client applet; no applet viewer is left
 * on Java 17. Usage: LoaderHost code-base-url [file ...]. It puts the client in a
 * window with a stub giving that code base, registers the named files from the
 * code base, calls init and start (stop and destroy when the window closes), and
 * on a thread of its own answers NetCache's slots: a socket to this machine on
 * the requested port, a thread for the handed task, the address of a requested name.
 */
public class LoaderHost implements AppletStub, Runnable
{
	final URL codeBase;

	LoaderHost(URL codeBase)
	{
		this.codeBase = codeBase;
	}

	public static void main(String[] args) throws Exception
	{
		URL codeBase = new URL(args[0]);
		for (int i = 1; i < args.length; i++)
		{
			InputStream in = new URL(codeBase, args[i]).openStream();
			ResourceRegistry.register(args[i], in.readAllBytes());
			in.close();
		}
		LoaderHost host = new LoaderHost(codeBase);
		Thread slots = new Thread(host);
		slots.setDaemon(true);
		slots.start();

		final mudclient client = new mudclient();
		NetCache.applet = client;
		client.setStub(host);
		final Frame frame = new Frame();
		frame.add(client);
		frame.setSize(512, 344 + 30);
		frame.setVisible(true);
		frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				client.stop();
				client.destroy();
				frame.dispose();
				System.exit(0);
			}
		});
		client.init();
		client.start();
	}

	public void run()
	{
		while (true)
		{
			try
			{
				if (NetCache.waitFlag != 0)
				{
					NetCache.socket = new Socket(InetAddress.getLoopbackAddress(), NetCache.waitFlag);
					NetCache.waitFlag = 0;
				}
				if (NetCache.pendingTask != null)
				{
					Thread task = new Thread(NetCache.pendingTask);
					task.setDaemon(true);
					task.start();
					NetCache.pendingTask = null;
				}
				if (NetCache.requestName != null)
				{
					NetCache.responseName = InetAddress.getByName(NetCache.requestName).getHostAddress();
					NetCache.requestName = null;
				}
				Thread.sleep(50);
			}
			catch (Exception e)
			{
				System.out.println(e);
			}
		}
	}

	public boolean isActive()
	{
		return true;
	}

	public URL getDocumentBase()
	{
		return codeBase;
	}

	public URL getCodeBase()
	{
		return codeBase;
	}

	public String getParameter(String name)
	{
		return null;
	}

	public AppletContext getAppletContext()
	{
		return null;
	}

	public void appletResize(int width, int height)
	{
	}
}
