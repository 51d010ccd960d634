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

  public static int decompress(byte[] dst, int dstlen, byte[] src, int srclen, int srcOffset) {
    DecoderState lm = new DecoderState();

    lm.input = src;
    lm.inputOffset = srcOffset;
    lm.output = dst;
    lm.outIndex = 0;
    lm.inputRemaining = srclen;
    lm.outRemaining = dstlen;
    lm.bitCount = 0;
    lm.bitBuffer = 0;
    lm.byteCount = 0;
    lm.byteWraps = 0;
    lm.totalWritten = 0;
    lm.totalWraps = 0;
    lm.blockCount = 0;

    decodeStream(lm);

    return dstlen - lm.outRemaining;
  }

  // Undoes the initial run-length coding while walking the inverse BWT links into the output
  private static void decodeBlock(DecoderState lm) {
    byte runByte = lm.runByte;
    int runLength = lm.runLength;
    int groupPos = lm.groupPos;
    int prevByte = lm.prevByte;
    int[] tt = DecoderState.tt;
    int tPos = lm.tPos;
    byte[] output = lm.output;
    int outIndex = lm.outIndex;
    int outRemaining = lm.outRemaining;
    int saveOutRemaining = outRemaining;
    int nblockEnd = lm.nblock + 1;

    outer:
    while (true) {
      // Flush a pending run
      if (runLength > 0) {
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

    int prevTotal = lm.totalWritten;
    lm.totalWritten += saveOutRemaining - outRemaining;
    if (lm.totalWritten < prevTotal) {
      lm.totalWraps++;
    }

    // Write state back
    lm.runByte = runByte;
    lm.runLength = runLength;
    lm.groupPos = groupPos;
    lm.prevByte = prevByte;
    DecoderState.tt = tt;
    lm.tPos = tPos;
    lm.output = output;
    lm.outIndex = outIndex;
    lm.outRemaining = outRemaining;
  }

  private static void decodeStream(DecoderState lm) {
    int minLen = 0;
    int[] limit = null;
    int[] base = null;
    int[] perm = null;

    lm.blockSizeMult = 1;
    if (DecoderState.tt == null) {
      DecoderState.tt = new int[lm.blockSizeMult * 100000];
    }

    while (true) {
      // Block header; a first byte of 0x17 marks the end of the stream
      byte type = readByte(lm);
      if (type == 23) {
        return;
      }
      readByte(lm);
      readByte(lm);
      readByte(lm);
      readByte(lm);
      readByte(lm);
      lm.blockCount++;
      readByte(lm);
      readByte(lm);
      readByte(lm);
      readByte(lm);
      lm.lastBlock = readBit(lm) != 0;
      if (lm.lastBlock) {
        System.out.println(message);
      }

      lm.origPtr = 0;
      lm.origPtr = lm.origPtr << 8 | readByte(lm) & 0xff;
      lm.origPtr = lm.origPtr << 8 | readByte(lm) & 0xff;
      lm.origPtr = lm.origPtr << 8 | readByte(lm) & 0xff;

      // inUse map
      for (int i = 0; i < 16; i++) {
        lm.inUse16[i] = readBit(lm) == 1;
      }
      for (int i = 0; i < 256; i++) {
        lm.inUse256[i] = false;
      }
      for (int i = 0; i < 16; i++) {
        if (lm.inUse16[i]) {
          for (int j = 0; j < 16; j++) {
            if (readBit(lm) == 1) {
              lm.inUse256[i * 16 + j] = true;
            }
          }
        }
      }
      buildUsedMap(lm);
      int alphaSize = lm.numInUse + 2;

      int nGroups = readBits(3, lm);
      int nSelectors = readBits(15, lm);
      for (int i = 0; i < nSelectors; i++) {
        int j = 0;
        while (readBit(lm) != 0) {
          j++;
        }
        lm.selectorMtf[i] = (byte) j;
      }

      // Undo the move-to-front coding of the selectors
      byte[] pos = new byte[6];
      for (int v = 0; v < nGroups; v++) {
        pos[v] = (byte) v;
      }
      for (int i = 0; i < nSelectors; i++) {
        int v = lm.selectorMtf[i];
        byte tmp = pos[v];
        for (; v > 0; v--) {
          pos[v] = pos[v - 1];
        }
        pos[0] = tmp;
        lm.selectors[i] = tmp;
      }

      // Delta-coded code lengths for each table
      for (int t = 0; t < nGroups; t++) {
        int curr = readBits(5, lm);
        for (int i = 0; i < alphaSize; i++) {
          while (readBit(lm) != 0) {
            if (readBit(lm) == 0) {
              curr++;
            } else {
              curr--;
            }
          }
          lm.tableLengths[t][i] = (byte) curr;
        }
      }

      for (int t = 0; t < nGroups; t++) {
        int tableMinLen = 32;
        int tableMaxLen = 0;
        for (int i = 0; i < alphaSize; i++) {
          if (lm.tableLengths[t][i] > tableMaxLen) {
            tableMaxLen = lm.tableLengths[t][i];
          }
          if (lm.tableLengths[t][i] < tableMinLen) {
            tableMinLen = lm.tableLengths[t][i];
          }
        }
        createHuffmanTables(lm.limit[t], lm.base[t], lm.perm[t], lm.tableLengths[t],
            tableMinLen, tableMaxLen, alphaSize);
        lm.minLens[t] = tableMinLen;
      }

      int eob = lm.numInUse + 1;
      int groupNo = -1;
      int groupRemaining = 0;
      for (int i = 0; i <= 255; i++) {
        lm.unzftab[i] = 0;
      }

      // Initial move-to-front list, kept as 16 blocks of 16 at the top of mtf
      int kk = 4095;
      for (int ii = 15; ii >= 0; ii--) {
        for (int jj = 15; jj >= 0; jj--) {
          lm.mtf[kk] = (byte) (ii * 16 + jj);
          kk--;
        }
        lm.mtfBase[ii] = kk + 1;
      }

      int nblock = 0;

      if (groupRemaining == 0) {
        groupNo++;
        groupRemaining = 50;
        byte sel = lm.selectors[groupNo];
        minLen = lm.minLens[sel];
        limit = lm.limit[sel];
        perm = lm.perm[sel];
        base = lm.base[sel];
      }
      groupRemaining--;
      int zn = minLen;
      int zvec = readBits(zn, lm);
      while (zvec > limit[zn]) {
        zn++;
        zvec = zvec << 1 | readBit(lm);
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
              byte sel = lm.selectors[groupNo];
              minLen = lm.minLens[sel];
              limit = lm.limit[sel];
              perm = lm.perm[sel];
              base = lm.base[sel];
            }
            groupRemaining--;
            zn = minLen;
            zvec = readBits(zn, lm);
            while (zvec > limit[zn]) {
              zn++;
              zvec = zvec << 1 | readBit(lm);
            }
            nextSym = perm[zvec - base[zn]];
          } while (nextSym == 0 || nextSym == 1);

          es++;
          byte uc = lm.seqToUnseq[lm.mtf[lm.mtfBase[0]] & 0xff];
          lm.unzftab[uc & 0xff] += es;
          for (; es > 0; es--) {
            DecoderState.tt[nblock] = uc & 0xff;
            nblock++;
          }
        } else {
          int nn = nextSym - 1;
          byte uc;
          if (nn < 16) {
            int pp = lm.mtfBase[0];
            uc = lm.mtf[pp + nn];
            for (; nn > 3; nn -= 4) {
              int z = pp + nn;
              lm.mtf[z] = lm.mtf[z - 1];
              lm.mtf[z - 1] = lm.mtf[z - 2];
              lm.mtf[z - 2] = lm.mtf[z - 3];
              lm.mtf[z - 3] = lm.mtf[z - 4];
            }
            for (; nn > 0; nn--) {
              lm.mtf[pp + nn] = lm.mtf[pp + nn - 1];
            }
            lm.mtf[pp] = uc;
          } else {
            int lno = nn / 16;
            int off = nn % 16;
            int pp = lm.mtfBase[lno] + off;
            uc = lm.mtf[pp];
            for (; pp > lm.mtfBase[lno]; pp--) {
              lm.mtf[pp] = lm.mtf[pp - 1];
            }
            lm.mtfBase[lno]++;
            for (; lno > 0; lno--) {
              lm.mtfBase[lno]--;
              lm.mtf[lm.mtfBase[lno]] = lm.mtf[lm.mtfBase[lno - 1] + 16 - 1];
            }
            lm.mtfBase[0]--;
            lm.mtf[lm.mtfBase[0]] = uc;

            // Front of the list reached the start of the array; spread the blocks out again
            if (lm.mtfBase[0] == 0) {
              int kk2 = 4095;
              for (int ii = 15; ii >= 0; ii--) {
                for (int jj = 15; jj >= 0; jj--) {
                  lm.mtf[kk2] = lm.mtf[lm.mtfBase[ii] + jj];
                  kk2--;
                }
                lm.mtfBase[ii] = kk2 + 1;
              }
            }
          }
          lm.unzftab[lm.seqToUnseq[uc & 0xff] & 0xff]++;
          DecoderState.tt[nblock] = lm.seqToUnseq[uc & 0xff] & 0xff;
          nblock++;

          if (groupRemaining == 0) {
            groupNo++;
            groupRemaining = 50;
            byte sel = lm.selectors[groupNo];
            minLen = lm.minLens[sel];
            limit = lm.limit[sel];
            perm = lm.perm[sel];
            base = lm.base[sel];
          }
          groupRemaining--;
          zn = minLen;
          zvec = readBits(zn, lm);
          while (zvec > limit[zn]) {
            zn++;
            zvec = zvec << 1 | readBit(lm);
          }
          nextSym = perm[zvec - base[zn]];
        }
      }

      lm.runLength = 0;
      lm.runByte = 0;
      lm.cftab[0] = 0;
      for (int i = 1; i <= 256; i++) {
        lm.cftab[i] = lm.unzftab[i - 1];
      }
      for (int i = 1; i <= 256; i++) {
        lm.cftab[i] += lm.cftab[i - 1];
      }

      // Build the inverse BWT links in the upper bits of tt
      for (int i = 0; i < nblock; i++) {
        byte uc = (byte) (DecoderState.tt[i] & 0xff);
        DecoderState.tt[lm.cftab[uc & 0xff]] |= i << 8;
        lm.cftab[uc & 0xff]++;
      }

      lm.tPos = DecoderState.tt[lm.origPtr] >> 8;
      lm.groupPos = 0;
      lm.tPos = DecoderState.tt[lm.tPos];
      lm.prevByte = (byte) (lm.tPos & 0xff);
      lm.tPos >>= 8;
      lm.groupPos++;
      lm.nblock = nblock;
      decodeBlock(lm);

      // Go on with the next block only if this one was written out completely
      if (lm.groupPos != lm.nblock + 1 || lm.runLength != 0) {
        return;
      }
    }
  }

  private static byte readByte(DecoderState lm) {
    return (byte)readBits(8, lm);
  }

  private static byte readBit(DecoderState lm) {
    return (byte)readBits(1, lm);
  }

  private static int readBits(final int bitsWanted, DecoderState lm) {
    while (true) {
      if (lm.bitCount >= bitsWanted) {
        final int outShift = lm.bitCount - bitsWanted;
        final int bitMask = (1 << bitsWanted) - 1;
        final int bits = (lm.bitBuffer >> outShift) & bitMask;
        lm.bitCount -= bitsWanted;
        return bits;
      }
      lm.bitBuffer = (lm.bitBuffer << 8) | (lm.input[lm.inputOffset] & 255);
      lm.bitCount += 8;
      lm.inputOffset++;
      lm.inputRemaining--;
      lm.byteCount++;
      if (lm.byteCount == 0) {
        lm.byteWraps++;
      }
    }
  }

  private static void buildUsedMap(DecoderState lm) {
    lm.numInUse = 0;
    for (int i = 0; i < 256; i++) {
      if (lm.inUse256[i]) {
        lm.seqToUnseq[lm.numInUse] = (byte) i;
        lm.numInUse++;
      }
    }
  }

  private static void createHuffmanTables(final int[] limit, final int[] base, final int[] perm,
      final byte[] length, final int minLen, final int maxLen, final int alphaSize) {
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
    for (int i = 0; i < alphaSize; i++) {
      base[length[i] + 1]++;
    }
    for (int i = 1; i < 23; i++) {
      base[i] += base[i - 1];
    }

    for (int i = 0; i < 23; i++) {
      limit[i] = 0;
    }
    int vec = 0;
    for (int i = minLen; i <= maxLen; i++) {
      int next = vec + (base[i + 1] - base[i]);
      limit[i] = next - 1;
      vec = next << 1;
    }
    for (int i = minLen + 1; i <= maxLen; i++) {
      base[i] = ((limit[i - 1] + 1) << 1) - base[i];
    }
  }
}
