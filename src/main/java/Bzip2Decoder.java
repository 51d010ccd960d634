/**
 * Decodes a bzip2-style compressed byte array into a caller's buffer. decompress fills a fresh
 * DecoderState and passes it to decodeStream. For each block, decodeStream reads the header, the
 * symbol map, the table selectors and the Huffman code lengths, then decodes the move-to-front
 * symbols into the static tt array, which every call shares. It then builds the inverse BWT links
 * in tt, and decodeBlock follows them while expanding runs into the output. All input goes through
 * readBits, which keeps a most-significant-first bit buffer in the state; decoding stops at a 0x17
 * block byte or when a block could not be written completely.
 */
public class Bzip2Decoder {

  private static String message;

  static {
    char[] ca = "".toCharArray();
    for (int a = 0; a < ca.length; a++) {
      switch (a % 5) {
        case 3: ca[a] ^= 0x77; break;
        case 2: ca[a] ^= 0x54; break;
        case 0: ca[a] ^= 0x12; break;
        case 1: ca[a] ^= 0x1c; break;
        default: ca[a] ^= 0x60;
      }
    }
    message = new String(ca).intern();
  }

  /**
   * Returns the number of bytes written into dst, computed as dstlen minus the space decodeBlock
   * left unused across all blocks.
   */
  public static int decompress(byte[] dst, int dstlen, byte[] src, int srclen, int srcOffset) {
    DecoderState state = new DecoderState();

    state.input = src;
    state.inputOffset = srcOffset;
    state.output = dst;
    state.outIndex = 0;
    state.inputRemaining = srclen;
    state.outRemaining = dstlen;
    state.bitCount = 0;
    state.bitBuffer = 0;
    state.byteCount = 0;
    state.byteWraps = 0;
    state.totalWritten = 0;
    state.totalWraps = 0;
    state.blockCount = 0;

    decodeStream(state);

    return dstlen - state.outRemaining;
  }

  // Undoes the initial run-length coding while walking the inverse BWT links into the output
  private static void decodeBlock(DecoderState state) {
    // Fields are copied into locals for the loop and written back at the end, so the state records
    // where output stopped.
    byte runByte = state.runByte;
    int runLength = state.runLength;
    int groupPos = state.groupPos;
    int prevByte = state.prevByte;
    int[] tt = DecoderState.tt;
    int tPos = state.tPos;
    byte[] output = state.output;
    int outIndex = state.outIndex;
    int outRemaining = state.outRemaining;
    int saveOutRemaining = outRemaining;
    // groupPos already counts the first byte fetched in decodeStream, so the block is used up when
    // groupPos reaches nblock + 1.
    int nblockEnd = state.nblock + 1;

    outer:
    while (true) {
      // Flush a pending run
      if (runLength > 0) {
        // All copies but the last are written here; the last is written separately so that if the
        // output is then full, runLength stays at 1 and the block counts as unfinished.
        while (true) {
          if (outRemaining == 0) {
            break outer;
          }
          if (runLength == 1) {
            break;
          }
          output[outIndex] = runByte;
          runLength--;
          outIndex++;
          outRemaining--;
        }
        if (outRemaining == 0) {
          runLength = 1;
          break outer;
        }
        output[outIndex] = runByte;
        outIndex++;
        outRemaining--;
      }

      // Copy single bytes until two equal bytes in a row start a run
      while (true) {
        if (groupPos == nblockEnd) {
          runLength = 0;
          break outer;
        }
        // runByte is the byte about to be written while prevByte moves on to the next one; each
        // link step takes the byte from the low 8 bits of tt and the next position from the bits
        // above.
        runByte = (byte) prevByte;
        tPos = tt[tPos];
        byte next = (byte) (tPos & 0xff);
        tPos >>= 8;
        groupPos++;
        if (next != prevByte) {
          prevByte = next;
          if (outRemaining == 0) {
            runLength = 1;
            break outer;
          }
          output[outIndex] = runByte;
          outIndex++;
          outRemaining--;
          continue;
        }
        // Two equal bytes with more data after them start a run; at the block end runByte is
        // written once and the next pass ends the block.
        if (groupPos != nblockEnd) {
          break;
        }
        if (outRemaining == 0) {
          runLength = 1;
          break outer;
        }
        output[outIndex] = runByte;
        outIndex++;
        outRemaining--;
      }

      // Up to four equal bytes, the fourth followed by an extra repeat count
      runLength = 2;
      tPos = tt[tPos];
      byte next = (byte) (tPos & 0xff);
      tPos >>= 8;
      groupPos++;
      if (groupPos != nblockEnd) {
        if (next != prevByte) {
          prevByte = next;
        } else {
          runLength = 3;
          tPos = tt[tPos];
          next = (byte) (tPos & 0xff);
          tPos >>= 8;
          groupPos++;
          if (groupPos != nblockEnd) {
            if (next != prevByte) {
              prevByte = next;
            } else {
              tPos = tt[tPos];
              byte count = (byte) (tPos & 0xff);
              tPos >>= 8;
              groupPos++;
              runLength = (count & 0xff) + 4;
              tPos = tt[tPos];
              prevByte = (byte) (tPos & 0xff);
              tPos >>= 8;
              groupPos++;
            }
          }
        }
      }
    }

    // totalWritten is an int; a value smaller than before the addition means it overflowed, which
    // is counted in totalWraps.
    int prevTotal = state.totalWritten;
    state.totalWritten += saveOutRemaining - outRemaining;
    if (state.totalWritten < prevTotal) {
      state.totalWraps++;
    }

    // Write state back
    state.runByte = runByte;
    state.runLength = runLength;
    state.groupPos = groupPos;
    state.prevByte = prevByte;
    DecoderState.tt = tt;
    state.tPos = tPos;
    state.output = output;
    state.outIndex = outIndex;
    state.outRemaining = outRemaining;
  }

  private static void decodeStream(DecoderState state) {
    int minLen = 0;
    int[] limit = null;
    int[] base = null;
    int[] perm = null;

    // blockSizeMult is fixed at 1, so tt gets 100000 entries; being static, tt is allocated once
    // and reused by every later call.
    state.blockSizeMult = 1;
    if (DecoderState.tt == null) {
      DecoderState.tt = new int[state.blockSizeMult * 100000];
    }

    while (true) {
      // Block header; a first byte of 0x17 marks the end of the stream
      byte type = readByte(state);
      if (type == 23) {
        return;
      }
      readByte(state);
      readByte(state);
      readByte(state);
      readByte(state);
      readByte(state);
      state.blockCount++;
      readByte(state);
      readByte(state);
      readByte(state);
      readByte(state);
      state.lastBlock = readBit(state) != 0;
      if (state.lastBlock) {
        System.out.println(message);
      }

      state.origPtr = 0;
      // origPtr is built from three bytes, most significant first, and picks the tt entry the
      // inverse BWT starts from.
      state.origPtr = state.origPtr << 8 | readByte(state) & 0xff;
      state.origPtr = state.origPtr << 8 | readByte(state) & 0xff;
      state.origPtr = state.origPtr << 8 | readByte(state) & 0xff;

      // inUse map
      for (int i = 0; i < 16; i++) {
        state.inUse16[i] = readBit(state) == 1;
      }
      for (int i = 0; i < 256; i++) {
        state.inUse256[i] = false;
      }
      for (int i = 0; i < 16; i++) {
        if (state.inUse16[i]) {
          for (int j = 0; j < 16; j++) {
            if (readBit(state) == 1) {
              state.inUse256[i * 16 + j] = true;
            }
          }
        }
      }
      buildUsedMap(state);
      // The alphabet holds two run symbols plus the used bytes, and its last symbol, numInUse + 1,
      // ends the block.
      int alphaSize = state.numInUse + 2;

      int nGroups = readBits(3, state);
      // Each selector is unary-coded as the number of 1 bits before a 0; for example, bits 1 1 0
      // give 2.
      int nSelectors = readBits(15, state);
      for (int i = 0; i < nSelectors; i++) {
        int j = 0;
        while (readBit(state) != 0) {
          j++;
        }
        state.selectorMtf[i] = (byte) j;
      }

      // Undo the move-to-front coding of the selectors
      byte[] pos = new byte[6];
      for (int v = 0; v < nGroups; v++) {
        pos[v] = (byte) v;
      }
      for (int i = 0; i < nSelectors; i++) {
        int v = state.selectorMtf[i];
        byte tmp = pos[v];
        for (; v > 0; v--) {
          pos[v] = pos[v - 1];
        }
        pos[0] = tmp;
        state.selectors[i] = tmp;
      }

      // Delta-coded code lengths for each table
      for (int t = 0; t < nGroups; t++) {
        int curr = readBits(5, state);
        for (int i = 0; i < alphaSize; i++) {
          while (readBit(state) != 0) {
            if (readBit(state) == 0) {
              curr++;
            } else {
              curr--;
            }
          }
          state.tableLengths[t][i] = (byte) curr;
        }
      }

      for (int t = 0; t < nGroups; t++) {
        int tableMinLen = 32;
        int tableMaxLen = 0;
        for (int i = 0; i < alphaSize; i++) {
          if (state.tableLengths[t][i] > tableMaxLen) {
            tableMaxLen = state.tableLengths[t][i];
          }
          if (state.tableLengths[t][i] < tableMinLen) {
            tableMinLen = state.tableLengths[t][i];
          }
        }
        createHuffmanTables(state.limit[t], state.base[t], state.perm[t], state.tableLengths[t],
            tableMinLen, tableMaxLen, alphaSize);
        state.minLens[t] = tableMinLen;
      }

      int eob = state.numInUse + 1;
      int groupNo = -1;
      int groupRemaining = 0;
      for (int i = 0; i <= 255; i++) {
        state.unzftab[i] = 0;
      }

      // Initial move-to-front list, kept as 16 blocks of 16 at the top of mtf
      int kk = 4095;
      for (int ii = 15; ii >= 0; ii--) {
        for (int jj = 15; jj >= 0; jj--) {
          state.mtf[kk] = (byte) (ii * 16 + jj);
          kk--;
        }
        state.mtfBase[ii] = kk + 1;
      }

      int nblock = 0;

      // Every 50 symbols the next selector picks the Huffman table, and groupRemaining counts down
      // within the group.
      if (groupRemaining == 0) {
        groupNo++;
        groupRemaining = 50;
        byte sel = state.selectors[groupNo];
        minLen = state.minLens[sel];
        limit = state.limit[sel];
        perm = state.perm[sel];
        base = state.base[sel];
      }
      groupRemaining--;
      // Decoding starts with minLen bits and appends one bit while the value is above the largest
      // code of that length; perm[zvec - base[zn]] is then the symbol.
      int zn = minLen;
      int zvec = readBits(zn, state);
      while (zvec > limit[zn]) {
        zn++;
        zvec = zvec << 1 | readBit(state);
      }
      int nextSym = perm[zvec - base[zn]];

      while (nextSym != eob) {
        if (nextSym == 0 || nextSym == 1) {
          // RUNA/RUNB digits of a run length
          int es = -1;
          int n = 1;
          do {
            if (nextSym == 0) {
              es += n;
            } else if (nextSym == 1) {
              es += 2 * n;
            }
            n *= 2;

            if (groupRemaining == 0) {
              groupNo++;
              groupRemaining = 50;
              byte sel = state.selectors[groupNo];
              minLen = state.minLens[sel];
              limit = state.limit[sel];
              perm = state.perm[sel];
              base = state.base[sel];
            }
            groupRemaining--;
            zn = minLen;
            zvec = readBits(zn, state);
            while (zvec > limit[zn]) {
              zn++;
              zvec = zvec << 1 | readBit(state);
            }
            nextSym = perm[zvec - base[zn]];
          } while (nextSym == 0 || nextSym == 1);

          es++;
          byte uc = state.seqToUnseq[state.mtf[state.mtfBase[0]] & 0xff];
          state.unzftab[uc & 0xff] += es;
          for (; es > 0; es--) {
            DecoderState.tt[nblock] = uc & 0xff;
            nblock++;
          }
        } else {
          // Symbol s selects list position s - 1, so symbol 2 takes the second entry.
          int nn = nextSym - 1;
          byte uc;
          // Inside the front block the entry is shifted into place, four at a time and then one at
          // a time.
          if (nn < 16) {
            int pp = state.mtfBase[0];
            uc = state.mtf[pp + nn];
            for (; nn > 3; nn -= 4) {
              int z = pp + nn;
              state.mtf[z] = state.mtf[z - 1];
              state.mtf[z - 1] = state.mtf[z - 2];
              state.mtf[z - 2] = state.mtf[z - 3];
              state.mtf[z - 3] = state.mtf[z - 4];
            }
            for (; nn > 0; nn--) {
              state.mtf[pp + nn] = state.mtf[pp + nn - 1];
            }
            state.mtf[pp] = uc;
          } else {
            // A farther entry is removed from block lno; each earlier block then hands its last
            // entry to the start of the next block, moving each start down by one, and the byte
            // goes before block 0.
            int lno = nn / 16;
            int off = nn % 16;
            int pp = state.mtfBase[lno] + off;
            uc = state.mtf[pp];
            for (; pp > state.mtfBase[lno]; pp--) {
              state.mtf[pp] = state.mtf[pp - 1];
            }
            state.mtfBase[lno]++;
            for (; lno > 0; lno--) {
              state.mtfBase[lno]--;
              state.mtf[state.mtfBase[lno]] = state.mtf[state.mtfBase[lno - 1] + 16 - 1];
            }
            state.mtfBase[0]--;
            state.mtf[state.mtfBase[0]] = uc;

            // Front of the list reached the start of the array; spread the blocks out again
            if (state.mtfBase[0] == 0) {
              int kk2 = 4095;
              for (int ii = 15; ii >= 0; ii--) {
                for (int jj = 15; jj >= 0; jj--) {
                  state.mtf[kk2] = state.mtf[state.mtfBase[ii] + jj];
                  kk2--;
                }
                state.mtfBase[ii] = kk2 + 1;
              }
            }
          }
          // unzftab counts each byte value of the block for the cftab sums below.
          state.unzftab[state.seqToUnseq[uc & 0xff] & 0xff]++;
          DecoderState.tt[nblock] = state.seqToUnseq[uc & 0xff] & 0xff;
          nblock++;

          if (groupRemaining == 0) {
            groupNo++;
            groupRemaining = 50;
            byte sel = state.selectors[groupNo];
            minLen = state.minLens[sel];
            limit = state.limit[sel];
            perm = state.perm[sel];
            base = state.base[sel];
          }
          groupRemaining--;
          zn = minLen;
          zvec = readBits(zn, state);
          while (zvec > limit[zn]) {
            zn++;
            zvec = zvec << 1 | readBit(state);
          }
          nextSym = perm[zvec - base[zn]];
        }
      }

      state.runLength = 0;
      state.runByte = 0;
      // After the prefix sums, cftab[c] is the number of bytes below c, the first sorted position
      // of c; for example, counts a=2 and b=1 give cftab[a]=0 and cftab[b]=2.
      state.cftab[0] = 0;
      for (int i = 1; i <= 256; i++) {
        state.cftab[i] = state.unzftab[i - 1];
      }
      for (int i = 1; i <= 256; i++) {
        state.cftab[i] += state.cftab[i - 1];
      }

      // Build the inverse BWT links in the upper bits of tt
      for (int i = 0; i < nblock; i++) {
        byte uc = (byte) (DecoderState.tt[i] & 0xff);
        DecoderState.tt[state.cftab[uc & 0xff]] |= i << 8;
        state.cftab[uc & 0xff]++;
      }

      // One link step is taken here so that the first byte is in prevByte and groupPos is 1 before
      // decodeBlock goes on.
      state.tPos = DecoderState.tt[state.origPtr] >> 8;
      state.groupPos = 0;
      state.tPos = DecoderState.tt[state.tPos];
      state.prevByte = (byte) (state.tPos & 0xff);
      state.tPos >>= 8;
      state.groupPos++;
      state.nblock = nblock;
      decodeBlock(state);

      // Go on with the next block only if this one was written out completely
      if (state.groupPos != state.nblock + 1 || state.runLength != 0) {
        return;
      }
    }
  }

  private static byte readByte(DecoderState state) {
    return (byte)readBits(8, state);
  }

  private static byte readBit(DecoderState state) {
    return (byte)readBits(1, state);
  }

  /**
   * Bytes are shifted in at the bottom and the oldest bits are taken from the top; with 3 bits
   * held and 5 wanted, one byte is added to make 11, and bits 10 to 6 are returned.
   */
  private static int readBits(final int bitsWanted, DecoderState state) {
    while (true) {
      if (state.bitCount >= bitsWanted) {
        final int outShift = state.bitCount - bitsWanted;
        final int bitMask = (1 << bitsWanted) - 1;
        final int bits = (state.bitBuffer >> outShift) & bitMask;
        state.bitCount -= bitsWanted;
        return bits;
      }
      state.bitBuffer = (state.bitBuffer << 8) | (state.input[state.inputOffset] & 255);
      state.bitCount += 8;
      state.inputOffset++;
      state.inputRemaining--;
      // byteCount is an int; reaching zero after an increment means it wrapped, which byteWraps
      // counts.
      state.byteCount++;
      if (state.byteCount == 0) {
        state.byteWraps++;
      }
    }
  }

  /**
   * seqToUnseq maps compact indices to used byte values in increasing order; if only 'a' and 'c'
   * are used, 0 maps to 'a' and 1 to 'c'.
   */
  private static void buildUsedMap(DecoderState state) {
    state.numInUse = 0;
    for (int i = 0; i < 256; i++) {
      if (state.inUse256[i]) {
        state.seqToUnseq[state.numInUse] = (byte) i;
        state.numInUse++;
      }
    }
  }

  private static void createHuffmanTables(final int[] limit, final int[] base, final int[] perm,
      final byte[] length, final int minLen, final int maxLen, final int alphaSize) {
    // perm lists the symbols ordered by code length, then by symbol; for lengths A=1, B=2, C=2
    // this gives [A,B,C].
    int pp = 0;
    for (int l = minLen; l <= maxLen; l++) {
      for (int i = 0; i < alphaSize; i++) {
        if (length[i] == l) {
          perm[pp] = i;
          pp++;
        }
      }
    }

    for (int i = 0; i < 23; i++) {
      base[i] = 0;
    }
    // base[l+1] counts the symbols of length l, and the prefix sums make base[l] the number of
    // symbols shorter than l.
    for (int i = 0; i < alphaSize; i++) {
      base[length[i] + 1]++;
    }
    for (int i = 1; i < 23; i++) {
      base[i] += base[i - 1];
    }

    for (int i = 0; i < 23; i++) {
      limit[i] = 0;
    }
    // limit[l] is the largest code of length l, and codes of the next length start at twice one
    // past it; in the example limit[1]=0 and limit[2]=3.
    int vec = 0;
    for (int i = minLen; i <= maxLen; i++) {
      int next = vec + (base[i + 1] - base[i]);
      limit[i] = next - 1;
      vec = next << 1;
    }
    // base[l] becomes the first code of length l minus the number of shorter symbols; in the
    // example base[2]=2-1=1, so code 10 (value 2) gives perm[1]=B.
    for (int i = minLen + 1; i <= maxLen; i++) {
      base[i] = ((limit[i - 1] + 1) << 1) - base[i];
    }
  }
}
