/*
 * State of one Bzip2Decoder run; the block buffer tt is shared between runs.
 */
public class DecoderState
{
	static int[] tt;

	byte[] input;
	int inputOffset;
	int inputRemaining;
	int bitCount;
	int bitBuffer;
	int byteCount;
	int byteWraps;

	byte[] output;
	int outIndex;
	int outRemaining;
	int totalWritten;
	int totalWraps;

	int blockSizeMult;
	int blockCount;
	boolean lastBlock;
	int origPtr;
	int nblock;
	int tPos;
	int groupPos;
	int prevByte;
	byte runByte;
	int runLength;

	/**
	 * A bzip2 block marks its byte values in use with 16 flags, one per group of 16 values, then
	 * 16 flags inside each marked group; numInUse counts the values found.
	 */
	boolean[] inUse16 = new boolean[16];
	boolean[] inUse256 = new boolean[256];
	int numInUse;
	byte[] seqToUnseq = new byte[256];
	byte[] selectorMtf = new byte[18002];
	byte[] selectors = new byte[18002];
	/**
	 * Each per-table array has six rows, the most Huffman tables a bzip2 block may use.
	 */
	byte[][] tableLengths = new byte[6][258];
	int[][] limit = new int[6][258];
	int[][] base = new int[6][258];
	int[][] perm = new int[6][258];
	int[] minLens = new int[6];
	int[] unzftab = new int[256];
	byte[] mtf = new byte[4096];
	int[] mtfBase = new int[16];
	int[] cftab = new int[257];
}
