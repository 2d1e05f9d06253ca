/**
 * Raw deflate decoder. All state is static, so one inflate must finish before another starts.
 */
public final class Inflater {

    private static byte[] input;
    private static byte[] output;

    private static int bitBuffer;

    private static int bitCount;
    private static int inputPos;
    private static int outputPos;

    //length codes do not store the total length of a length - only the _extra_ bits to add to the base length
    private static byte[] lengthExtra;
    private static short[] lengthBase;
    // As above, but for distances
    private static byte[] distExtra;
    private static short[] distBase;
    private static byte[] codeLengthOrder;


    // Public Methods

    // Inflates raw deflate data into a buffer of the given uncompressed size
    public static final byte[] inflate(byte[] data, final int uncompressedSize) throws IllegalArgumentException {
        try {
            int type, last;
            input = data;
            inputPos = 0;
            output = new byte[uncompressedSize];
            // Length symbols 257 and up: a base plus extra bits. For example, symbol 265 has base
            // 11 and 1 extra bit, giving 11 or 12.
            lengthExtra = new byte[]{
                0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2,
                3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0, 0x63, 0x63
            };
            lengthBase = new short[]{
                3, 4, 5, 6, 7, 8, 9, 0xa, 0xb, 0x0d, 0x0f, 0x11, 0x13, 0x17, 0x1b, 0x1f,
                0x23, 0x2b, 0x33, 0x3b, 0x43, 0x53, 0x63, 0x73, 0x83, 0xa3, 0xc3, 0xe3,
                0x102, 0, 0
            };
            distExtra = new byte[]{
                0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6,
                7, 7, 8, 8, 9, 9, 0xa, 0xa, 0xb, 0xb, 0xc, 0xc, 0xd, 0xd
            };
            distBase = new short[]{
                1, 2, 3, 4, 5, 7, 9, 0x0d, 0x11, 0x19, 0x21, 0x31, 0x41, 0x61, 0x81, 0xc1,
                0x0101, 0x0181, 0x0201, 0x0301, 0x0401, 0x0601, 0x0801, 0x0c01, 0x1001, 0x1801, 0x2001, 0x3001,
                0x4001, 0x6001
            };
            // The order in which the code-length alphabet's lengths are sent.
            codeLengthOrder = new byte[]{
                0x10, 0x11, 0x12, 0, 8, 7, 9, 6, 0xa, 5, 0xb, 4, 0xc, 3, 0xd, 2,
                0x0e, 1, 0x0f
            };
            // Blocks are read until one has its final bit set. Type 3 is rejected.
            do {
                last = readBits(1);
                switch (type = readBits(2)) {
                    default:
                        throw new IllegalArgumentException("");
                 
                    case 1:
                        fixedBlock();
                        break;
                    case 0:
                        storedBlock();
                        break;
                    case 2:
                        dynamicBlock();
                }

            } while (last == 0);
            return output;
       }
       finally { //any problem and GC the pointer
            outputPos = 0;
            bitCount = 0;
            bitBuffer = 0;
            inputPos = 0;
            codeLengthOrder = null;
            distExtra = null;
            lengthExtra = null;
            output = null;
            input = null;
            distBase = null;
            lengthBase = null;
        }
    }


    //decode a stored block - data is uncompressed inline
    private static void storedBlock() {
        int len;
        // Dropping partial bits aligns to the next byte. The 16-bit length is used and its
        // complement is not checked.
        bitCount = 0;               //any remaining bits copied as-is
        len = readBits(16);
        readBits(16);               //skip nlen
        System.arraycopy(input, inputPos, output, outputPos, len);
        inputPos += len;
        outputPos += len;
    }

    private static void fixedBlock() {
        // Fixed code lengths are 8 for 0-143, 9 for 144-255, 7 for 256-279 and 8 for 280-287. All
        // 32 distances are 5 bits.
        byte[] literalLengths = new byte[288];
        int i;

        for (i = 0; i < 144; i++ ) {
            literalLengths[i] = 8;
        }
        for (; i < 256; i++) {
            literalLengths[i] = 9;
        }
        for (; i < 280; i++) {
            literalLengths[i] = 7;
        }
        for (; i < 288; i++) {
            literalLengths[i] = 8;
        }
        byte[] distLengths = new byte[32];
        for (i = 0; i < distLengths.length; i++) {
            distLengths[i] = 5;
        }
        decodeBlock(buildTable(literalLengths, 287), buildTable(distLengths, 31)); //generate the two huffman trees
    }

    private static void dynamicBlock() {
        // Counts of literal/length codes, distance codes and code-length codes follow.
        int hl = readBits(5) + 257;
        int hd = readBits(5) + 1;
        int ncl = readBits(4) + 4;

        byte[] codeLengthLengths = new byte[19];
        int i;
        //get the bits donating # of code lengths -  note that the entries are shuffled
        for (i = 0; i < ncl;  i++) {
            codeLengthLengths[codeLengthOrder[i]] = (byte)readBits(3);
        }
        // generate the dynamic tables
        int[] tree = buildTable(codeLengthLengths, 18);
        // The first hl lengths are the literal/length alphabet and the next hd are distances,
        // read as one sequence, since a repeat may run across the two. decodeBlock takes them in
        // that order.
        byte[] all = readCodeLengths(tree, hl + hd);
        byte[] literalLengths = new byte[hl];
        byte[] distLengths = new byte[hd];
        System.arraycopy(all, 0, literalLengths, 0, hl);
        System.arraycopy(all, hl, distLengths, 0, hd);
        decodeBlock(buildTable(literalLengths, hl - 1), buildTable(distLengths, hd - 1));
    }

    /**
     * Symbol 256 ends the block, below it is a literal byte, and above it is a length/distance
     * pair. The copy goes byte by byte so overlaps repeat: distance 1 with length 5 writes the
     * last byte five times.
     */
    private static void decodeBlock(int[] lengths, int[] distances) {
        int sym;

        int lBits = 0;
        int dBits = 0;
        int offset = 0;
        while ((sym = decodeSymbol(lengths)) != 256) {
            if (sym > 256) {
                //length
                sym -= 257;
                //length + extra stolen bits
                int len = lengthBase[sym] + ((lBits = lengthExtra[sym]) > 0 ? readBits(lBits) : 0);
                //get the distance
                int dsym = decodeSymbol(distances);
                //distance + extra stolen bits
                int dist = distBase[dsym] + ((dBits = distExtra[dsym]) > 0 ? readBits(dBits) : 0);
                //copy previous bytes
                offset = outputPos - dist;
                for (int start = 0; start < len; start += 1) {
                    output[outputPos++] = output[offset + start];
                }
            }
            else {
                //raw byte
                output[outputPos++] = (byte)sym;
            }
        }
    }

    //read n bits, continuing from the current bit position
    private static int readBits(final int n) {

        int value;
        // Bits are read LSB-first, and bitCount is the number already used from bitBuffer. With
        // bitCount 5 and n 6, three bits come from this byte and three from the next, leaving
        // bitCount 3.
        value = ( bitCount == 0 ) ? (bitBuffer = input[inputPos++]  & 0xff) :  ( bitBuffer >> bitCount);
        for ( int i = 8 - bitCount ; i < n; i += 8) {
            bitBuffer = input[inputPos++] & 0xff;
            value |= bitBuffer << (i );
        }
        bitCount = (bitCount + n ) & 7;
        return value &((1<<n) - 1);
    }

    /**
     * Walks one bit per step. Negative entries are leaves; branches hold the 0-child index in the
     * upper 16 bits and the 1-child in the lower.
     */
    private static int decodeSymbol(final int[] t) {
        int tree = t[0];
        while (tree >= 0) {
            if (bitCount == 0) {
                bitBuffer = input[inputPos++]  & 0xff;
            }
            tree = ((bitBuffer & (1 << bitCount)) == 0) ? t[tree >> 16] : t[tree & 0xffff];
            bitCount = (bitCount + 1) & 7;
        }
        return tree & 0xFFFF;
    }


    // Headerless Huffman tree generation.

    private static int[] buildTable(final byte[] lengths, final int max ) {
        // Builds canonical codes, where max is the highest symbol index. Entry 0 is the root, so a
        // child index of 0 means none.
        int lntable[] = new int[max * 2 + 16];

        int bl_count[] = new int[17];

        int i;
        for (i = 0; i < lengths.length; i++) {
            ++bl_count[lengths[i]];
        }

        int code = 0;
        bl_count[0] = 0;

        int next_code[] = new int[17];

        // Find the numerical value of the smallest code for each code length
        for (int bits = 1; bits <= 16; bits++) {
             // Lengths {2,1,3,3} give next_code 0, 2, 6, so the codes are 10, 0, 110 and 111.
             code = (code + bl_count[bits-1]) << 1;
             next_code[bits] = code;
        }

        //store leaves and branches in the same array
        int pos = 1; //allocator
        for (int n = 0; n <= max; n++) {
            int cl = lengths[n];
            if (cl != 0) {
                code = next_code[cl]++;
                //fill to length
                int bit, block = 0;
                for (bit = cl - 1; bit >= 0; bit--) {
                    if ((code & (1 << bit)) == 0) {

                        if ((i = lntable[block] >> 16) == 0) { //create entry
                            i = pos++;
                            lntable[block] |= i << 16;
                        }
                        block = i;
                    }
                    else {
                        if ((i = lntable[block] & 0xFFFF) == 0) {
                            i = pos++;
                            lntable[block] |= i;
                        }
                        block = i;
                    }
                }
                //mark leaf
                lntable[block] = 0x80000000 | n;
            }
        }
        return lntable;
    }

    //get entries from current stream until n codes have been read
    private static byte[] readCodeLengths(final int[] t, final int n) {
        // Code 16 repeats the previous length 3-6 times, 17 writes 3-10 zeros and 18 writes 11-138
        // zeros. Zeros rely on the array's default.
        byte[] codes = new byte[n];
        int sym; //s records the previous symbol
        int i = 0, s = 0, r;
        while (i < n) {
            //get huffman symbol
            sym = decodeSymbol(t);
            if (sym >= 16) {
                if (sym == 16) {
                    r = 3 + readBits(2);
                    sym = s;
                }
                else {
                    if (sym == 17) { //3-10 repeats
                        r = 3 + readBits(3);
                    }
                    else { //11-138 repeats
                        r = 11 + readBits(7);
                    }
                    sym = 0;
                }
                while (r-- > 0) {
                    codes[i++] = (byte)sym;
                }
            }
            else if (sym != 0) {
                //register repeat and symbol
                codes[i++] = (byte)sym;
            }
            else {
                i++;
            }
            s = sym;
        }
        return codes;
    }
}
