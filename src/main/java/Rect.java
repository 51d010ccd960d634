public class Rect
{
	int left;
	int top;
	int bottom;
	int right;
}
