/**
 * Public static integers with defaults, readable and reassignable from anywhere at run time.
 */
public class ConfigValues
{
	public static int valueB = 201;
	public static int valueC = 201;
	
	public static int valueD = 85;
	public static int valueE = 63;
	public static int valueF = 58;
	
	public static int valueG = 36;
	public static int valueH = 17;
	public static int valueI = 24;
	
	
	public static int valueJ = 1;
	public static int valueK = 2;
	
}
