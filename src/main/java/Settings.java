/**
 * Two global switches, both false until something sets them.
 */
public class Settings
{
	public static boolean altMode;
	public static boolean strictMode;
}
