/*
 * Reads the filter tables' bytes: counts as unsigned shorts, values as
 * unsigned bytes and ints as four bytes, all big-endian.
 */
public class DataReader
{
	byte[] data;
	int position;

	public DataReader(byte[] data)
	{
		this.data = data;
	}

	public int readCount()
	{
		// Position moves past the two bytes before the read, which then uses the old position.
		position += 2;
		return ResourceArchive.readUnsignedShort(data, position - 2);
	}

	public int readValue()
	{
		return data[position++] & 0xFF;
	}

	public int readInt()
	{
		position += 4;
		return ResourceArchive.readInt(data, position - 4);
	}
}
