/*
 * Builds the four tables that TokenNormalizer.loadTables takes from hand-written bytes, then
 * checks normalize. Listed words, look-alike spellings and dotted addresses must become asterisks
 * of the same length. Words with allowed neighbours must stay, and capitals inside a word must be
 * lowered. The tables are static state loaded once before every test.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TokenNormalizerTest
{
	static DataReader table(Object... parts) throws IOException
	{
		// a String is written as its length and characters, a Short as a count, an Integer as an int,
		// anything else as one value
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (Object part : parts)
		{
			// A String's length goes out as one byte, so a string of more than 255 characters
			// would have a wrong length.
			if (part instanceof String)
			{
				out.writeByte(((String) part).length());
				out.writeBytes((String) part);
			}
			else if (part instanceof Short)
				out.writeShort((Short) part);
			else if (part instanceof Integer)
				out.writeInt((Integer) part);
			else
				out.writeByte((Byte) part);
		}
		return new DataReader(bytes.toByteArray());
	}

	@BeforeAll
	static void loadTables() throws IOException
	{
		// The codes table holds a count of one, then the encoded word, written by whichever branch
		// matches its boxed type.
		DataReader codes = table((short) 1, TokenNormalizer.encodeWord("abc".toCharArray()));
		// "ass" is let through between 'l' (code 12) or 'r' (code 18) and a space (code 27)
		DataReader primary = table((short) 2, "darn", (short) 0, "ass", (short) 2, (byte) 12, (byte) 27, (byte) 18, (byte) 27);
		// The secondary table holds only a count of zero.
		DataReader secondary = table((short) 0);
		// The words table holds one entry, a byte value of 1 followed by "dot".
		DataReader words = table((short) 1, (byte) 1, "dot");
		TokenNormalizer.loadTables(codes, primary, secondary, words);
	}

	@Test
	void masksListedWordsAndAddressesAndKeepsTheCase()
	{
		assertEquals("Oh ****, see ******** Now", TokenNormalizer.normalize("Oh Darn, see 10.0.0.1 Now"));
	}

	@Test
	void lookAlikeCharactersAndAllowedNeighbours()
	{
		assertEquals("**** it", TokenNormalizer.normalize("d4rn it"));
		// The standalone "ass" is masked, but the one inside "class" follows 'l', a neighbour the
		// primary table allows, and stays.
		assertEquals("*** and class", TokenNormalizer.normalize("ass and class"));
		// The "ass" in "grass" follows the allowed 'r', but in "assx" no allowed neighbour
		// applies, so only its first three letters are masked.
		assertEquals("grass ***x", TokenNormalizer.normalize("grass assx"));
	}

	@Test
	void wordsAreMaskedOnlyBetweenSeparators()
	{
		assertEquals("a *** b", TokenNormalizer.normalize("a dot b"));
		assertEquals("a dotty b", TokenNormalizer.normalize("a dotty b"));
	}

	@Test
	void onlyFourNumberGroupsUpTo255AreMasked()
	{
		// "1.2.3" has three groups and 300 is above 255, so neither one is masked.
		assertEquals("1.2.3 and 300.1.1.1", TokenNormalizer.normalize("1.2.3 and 300.1.1.1"));
		assertEquals("at ********** x", TokenNormalizer.normalize("at 1.22.3.255 x"));
	}

	@Test
	void capitalsInsideAWordAreLowered()
	{
		// "HeLLo" is lowered after its first letter, while the all-capitals "WORLD" is kept.
		assertEquals("Hello WORLD", TokenNormalizer.normalize("HeLLo WORLD"));
	}
}
