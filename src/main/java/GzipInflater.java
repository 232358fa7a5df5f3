import java.io.IOException;

/**
 * GZIP file decompressor.
 *
 */
public final class GzipInflater {

  // The following tables are defined in the deflate specification.

  /** Additional bits to encode the length of the corresponding lengthBase code */
  private static final byte[] lengthExtraBits = {0,0,0,0,0,0,0,0, 1,1,1,1,2,2,2,2, 3,3,3,3,4,4,4,4, 5,5,5,5,0,99,99};
  /** Minimum value of the corresponding extraBits code */
  private static final short[] lengthBase = {3,4,5,6,7,8,9,10, 11,13,15,17,19,23,27,31, 35,43,51,59,67,83,99,115, 131,163,195,227,258,0,0};
  /** Additional bits to encode the distance of the corresponding distBase distCode */
  private static final byte[] distExtraBits = {0,0,0,0,1,1,2,2, 3,3,4,4,5,5,6,6, 7,7,8,8,9,9,10,10, 11,11,12,12,13,13};
  /** Minimum value of the corresponding distExtraBits code */
  private static final short[] distBase = {1,2,3,4,5,7,9,13, 17,25,33,49,65,97,129,193, 257,385,513,769,1025,1537,2049,3073, 4097,6145,8193,12289,16385,24577};
  /** The order in which code length code lengths are encoded */
  private static final byte[] codeLengthOrder = {16,17,18,0, 8,7,9,6, 10,5,11,4, 12,3,13,2, 14,1,15};

  //-------------------------------------------------------------------------

  private final byte input[];
  private int inPos = 0;
  private int bitBuf = 0;
  private int bitCount = 0;

  private byte output[] = null;
  private int outPos = 0;

  /** Decompresses a GZIP file. */
  public static byte[] gunzip(final byte[] bytes, final int offset, final int len)
      throws IOException {
    return new GzipInflater(bytes, offset, len).output;
  }

  //-------------------------------------------------------------------------

  private GzipInflater(final byte[] bytes, final int offset, final int len) throws IOException {
    input = bytes;
    inPos = offset;

    if (bytes == null || offset < 0 || len < 18 || offset > bytes.length - len)
      throw new IOException("not a gzip");

    try
    {
      inflateAll(offset, len);
    }
    catch (IndexOutOfBoundsException ex)
    {
      throw new IOException("bad GZIP data");
    }
  }

  /** Reads the GZIP header and decompresses all deflate blocks */
  private void inflateAll(final int offset, final int len) throws IOException {
    // Read the GZIP header: magic number, then the compression method (deflate)

    if (readBits(16) != 35615 || readBits(8) != 8)
      throw new IOException("not a gzip");
    final int flags = readBits(8);
    inPos += 6;  // mtime (4 bytes), Extra flags (1 byte), OS (1 byte)

    // Optional fields

    if ((flags & 4) != 0)  // FEXTRA
      inPos += readBits(16);
    if ((flags & 8) != 0)  // FNAME
      while (input[inPos++] != 0) {}
    if ((flags & 16) != 0)  // FCOMMENT
      while (input[inPos++] != 0) {}
    if ((flags & 2) != 0)  // FHCRC
      inPos += 2;

    // Read the uncompressed size from the end of the GZIP data

    int blockPos = inPos;
    inPos = offset+len-4;
    int origSize = readBits(16);
    origSize |= readBits(16)<<16;
    // Deflate cannot expand data by more than 1032:1
    if (origSize < 0 || origSize > (long)len * 1032L)
      throw new IOException("bad GZIP size");
    output = new byte[origSize];
    inPos = blockPos;

    // Loop to decompress deflate blocks

    int second_last_block = 0;
    int last_block = 0;
    int finalBlock;
    do
    {
      finalBlock = readBits(1);

      final int blockType = readBits(2);
      switch (blockType)
      {
        case 0:
          storedBlock();
          break;
        case 1:
          fixedBlock();
          break;
        case 2:
          dynamicBlock();
          break;
        default:
          throw new IOException("bad GZIP block");
      }
    }
    while (finalBlock==0);
  }

  /** No compression - just copy input to output */
  private void storedBlock()
  {
    bitCount = 0;
    final int len = readBits(16);
    final int nlen = readBits(16);
    System.arraycopy(input,inPos, output,outPos, len);
    inPos += len;
    outPos += len;
  }

  /** Block compressed with the fixed Huffman codes of the deflate spec */
  private void fixedBlock()
  {
    // Fixed literal/length code lengths
    final byte[] rawLengths = new byte[288];
    int i=0;
    for (; i<144; ++i) rawLengths[i] = 8;
    for (; i<256; ++i) rawLengths[i] = 9;
    for (; i<280; ++i) rawLengths[i] = 7;
    for (; i<288; ++i) rawLengths[i] = 8;

    final int[] lenTree = buildHuffman(rawLengths, 287);

    // Fixed dimensions of the distance Huffman table
    final byte[] distLengths = new byte[32];
    for (i=0; i<distLengths.length; ++i) distLengths[i] = 5;

    final int[] distTree = buildHuffman(distLengths, 32-1);

    inflateBlock(lenTree, distTree);  // Main data inflation
  }

  private void dynamicBlock()
  {
    final int numLenCodes = readBits(5) + 257;

    final int numDistCodes = readBits(5) + 1;
    final int numCodeLenCodes = readBits(4) + 4;

    // Shuffle the code length code lengths into the correct order to pass into buildHuffman()
    final byte[] codeLenLengths = new byte[19];
    for (int k=0; k<numCodeLenCodes; ++k)
      codeLenLengths[codeLengthOrder[k]] = (byte)readBits(3);

    final int[] codeLenTable = buildHuffman(codeLenLengths, codeLenLengths.length-1);

    // Read the code length code lengths: one run-length sequence for both tables, so a repeat
    // may run on from the literal/length lengths into the distance lengths

    final byte codeLengths[] = readCodeLengths(codeLenTable, numLenCodes+numDistCodes);
    final byte lenLengths[] = new byte[numLenCodes];
    System.arraycopy(codeLengths, 0, lenLengths, 0, numLenCodes);
    final int[] lenTree = buildHuffman(lenLengths, numLenCodes-1);

    final byte distLengths[] = new byte[numDistCodes];
    System.arraycopy(codeLengths, numLenCodes, distLengths, 0, numDistCodes);
    final int[] distTree = buildHuffman(distLengths, numDistCodes-1);

    inflateBlock(lenTree, distTree);  // Main data inflation
  }

  //-------------------------------------------------------------------------

  private void inflateBlock(final int[] lenTree, final int[] distTree)
  {
    int lenCode = 0;
    int extraBits = 0;
    int distCode = 0;

    for (;;)
    {
      lenCode = decodeSymbol(lenTree);
      if (lenCode==256) break;  // End of Huffman block

      if (lenCode>256)  // Read a length, followed by a distance
      {
        lenCode -= 257;
        int length = lengthBase[lenCode];
        if ((extraBits = lengthExtraBits[lenCode])>0)
          length += readBits(extraBits);
        distCode = decodeSymbol(distTree);
        int dist = distBase[distCode];
        if ((extraBits = distExtraBits[distCode])>0)
          dist += readBits(extraBits);

        dist = outPos-dist;  // Position of the data to copy
        for (int k=0; k<length; ++k, ++outPos)
          output[outPos] = output[dist+k];
      }
      else
        output[outPos++] = (byte)lenCode;
    }
  }

  /** Read the 'len' least significant bits of a value */
  private int readBits(final int len)
  {
    int c = bitBuf;
    if (bitCount==0)
      bitBuf = c = input[inPos++]&0xFF;
    else
      c >>= bitCount;
    for (int k=8-bitCount; k<len; k+=8)
    {
      bitBuf = input[inPos++]&0xFF;
      c |= bitBuf<<k;
    }
    bitCount = bitCount+len&7;
    return c & ((1<<len)-1);
  }

  /** Returns a Huffman code to symbol number table entry */
  private int decodeSymbol(final int[] table)
  {
    int value = table[0];
    while (value>=0)
    {
      if (bitCount==0)
        bitBuf = input[inPos++]&0xFF;
      value = ((bitBuf&1<<bitCount) == 0) ?
              table[value>>16] :
              table[value&0xFFFF];
      bitCount = bitCount+1&7;
    }
    return value&0xFFFF;
  }

  /**
   * @param bitLengths Array of code lengths.
   * @return Huffman tree. This is a binary tree where each slot contains the branch offsets for 0 and 1 bits.
   */
  private static int[] buildHuffman(final byte[] bitLengths, final int maxCode)
  {
    // Step 1: Count the number of codes with each length
    final int bitLengths_count[] = new int[16 + 1];
    for (int k=0; k<bitLengths.length; ++k)
      bitLengths_count[bitLengths[k]]++;
    bitLengths_count[0] = 0;

    // Step 2: Find the numerical value of the smallest code for each code length
    final int[] code = new int[16 + 1];
    {
      int c = 0;
      for (int bits=1; bits<=16; ++bits)
        code[bits] = c = (c + bitLengths_count[bits-1]) << 1;
    }

    // Step 3: Assign numerical values to all codes
    final int[] table = new int[(maxCode<<1)+16];  // Leave one extra 16-value for padding
    int offsetNext = 1;

    for (int k=0; k<=maxCode; ++k)  // Add each symbol's code to the tree
    {
      final byte bits = bitLengths[k];
      if (bits==0)
        continue;      // Skip unused symbols
      int c = code[bits]++;

      int j = 0;
      for (int m=bits-1; m>=0; --m)
      {
        int next;
        if ((c&(1<<m))==0)   // 0=left side, 1=right side
        {
          if ((next = table[j]>>16) == 0)
          {
            table[j] |= (offsetNext<<16);
            next = offsetNext++;
          }
        }
        else
        {
          if ((next = table[j]&0xFFFF) == 0)
          {
            table[j] |= offsetNext;
            next = offsetNext++;
          }
        }
        j = next;
      }
      table[j] = 0x80000000 | k;
    }
    return table;
  }

  /** Reads a run-length encoded list of code lengths */
  private byte[] readCodeLengths(final int[] table, final int numCodes)
  {
    final byte[] codeLengths = new byte[numCodes];

    int prevCodeLength = 0;
    for (int k=0; k<numCodes; )
    {
      int code = decodeSymbol(table);
      if (code>=16)  // Multi-bit/multi-symbol repeat: symbols 16 (repeat 3-6X), 17 (repeat 3-10X), 18 (repeat 11-138X)
      {
        int len, rep;
        if (code==16)
        {
          len = 2;
          rep = 3 + readBits(len);
          code = prevCodeLength;
        }
        else
        {
          int minRepeat;
          if (code==17)
          {
            len = 3;
            minRepeat = 3;
          }
          else
          {
            len = 7;
            minRepeat = 11;
          }
          rep = minRepeat + readBits(len);
          code = 0;
          prevCodeLength = 0;
        }

        while (rep-- > 0)
          codeLengths[k++] = (byte)code;
      }
      else if (code!=0)
        codeLengths[k++] = (byte)(prevCodeLength = code);
      else
      {
        k++;
        prevCodeLength = 0;
      }
    }
    return codeLengths;
  }

} /* GzipInflater */
