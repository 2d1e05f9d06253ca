/*
 * Converts an IGL resource, a palette-indexed image, into PNG bytes in memory and turns them into
 * a MIDP Image. loadImage checks the "IGL" tag, and transformPixels reads the header and palette
 * and may mirror or flip the pixel indices. encodePng then builds the PNG chunk by chunk, with
 * writeDeflateBlocks filling in the pixel data uncompressed and appending its checksums. As read
 * here, bytes 5 and 7 hold width and height, one index byte per pixel starts at offset 9, and the
 * pixels are followed by a colour-count byte, a mode byte and RGB triples. The static imageWidth
 * and imageHeight are shared and overwritten by every call.
 */
import javax.microedition.lcdui.Image;

public final class IglImageLoader {
    private Image image;
    /**
     * Set by transformPixels from the resource header and again by loadImage from the created
     * Image; in mode 3 the Image is twice as wide as the header value.
     */
    public static int imageWidth;
    public static int imageHeight;
    private static final byte[] pngSignature = new byte[]{-119, 80, 78, 71, 13, 10, 26, 10};
    private static final byte[] ihdrChunkStart = new byte[]{0, 0, 0, 13, 73, 72, 68, 82};
    private static final byte[] ihdrData = new byte[]{8, 3, 0, 0, 0};
    private static final byte[] plteType = new byte[]{80, 76, 84, 69};
    private static final byte[] idatType = new byte[]{73, 68, 65, 84};
    private static final byte[] iendChunk = new byte[]{0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
    private static final byte[] trnsType = new byte[]{116, 82, 78, 83};
    /**
     * Filled once by the static initializer at the end of the class, before crc32 can run.
     */
    private static final int[] crcTable = new int[256];

    /**
     * Returns null when the resource can't be loaded or its first three bytes are not "IGL";
     * otherwise the Image is built from the generated PNG, with rotate passed on as
     * transformPixels' imageState.
     */
    public static final Image loadImage(String igl_file_name, int rotate) {
        byte[] buffer;

        if ((buffer = ResourceLoader.loadResource(igl_file_name)) != null) {
            if(igl_file_name != null) {
                if (!new String(buffer, 0, 3).equals("IGL")) {
                    return null;
                }

                IglImageLoader img = new IglImageLoader();
                byte[] igl2png = IglImageLoader.transformPixels(buffer, rotate);
                img.image = Image.createImage(igl2png, 0, igl2png.length);
                imageWidth = img.image.getWidth();
                imageHeight = img.image.getHeight();

                if (img.image == null) {
                    return null;
                }

                return img.image;
            }
         
        }
        return null;
    }

    /**
     * Returns PNG bytes for the resource in buffer. imageState 0 keeps pixels as stored, 1 mirrors
     * each row left to right, 2 flips rows top to bottom, and 3 doubles the width by placing each
     * row next to its mirror; any other value returns null.
     */
    public static final byte[] transformPixels(byte[] buffer, int imageState) {
        byte[] pngData = null;
        int transparentIndex = 0;
        byte[] palette = null;
        imageWidth = ResourceLoader.readShort(buffer, 5);
        imageHeight = ResourceLoader.readShort(buffer, 7);
        // Palette data sits right after the pixels: for a 10 by 4 image the colour count is at 49,
        // the mode byte at 50 and the RGB triples start at 51.
        int index = 9 + imageWidth * imageHeight;
        int numberPaletteColors = ResourceLoader.readByte(buffer, index);
        // The count byte is read signed, so both -128 and -1 are taken as 128 colours.
        if (numberPaletteColors == -128) {
            numberPaletteColors = 128;
        }

        if (numberPaletteColors == -1) {
            numberPaletteColors = 128;
        }

        int plt_length = numberPaletteColors * 3;

        try {
            palette = new byte[plt_length];
        } catch (Exception e) {
        }

        byte paletteMode = ResourceLoader.readByte(buffer, ++index);
        index++;
        ResourceLoader.copyBytes(palette, 0, buffer, index, plt_length);
        // Mode 1 scans every triple, so with several magenta entries the last one wins; other
        // modes give -1, and encodePng then writes no transparency chunk.
        if (paletteMode == 1) {
            int i = 0;

            // the magenta entry (255, 0, 255) marks the transparent colour
            while (i < plt_length) {
                if (palette[i] == -1 && palette[i + 1] == 0 && palette[i + 2] == -1) {
                    transparentIndex = i / 3;
                }

                i += 3;
            }
        } else {
            transparentIndex = -1;
        }

        int i;
        if (imageState == 0) {
            pngData = encodePng(imageWidth, imageHeight, palette, transparentIndex, buffer, 9);
        } else {
            i = 0;
            byte[] aux;
            if (imageState == 1) {
                aux = new byte[buffer.length];

                // The loop copies header bytes 0 to 9 before the pixel loops rewrite from offset 9
                // on; the bytes after the pixels are then copied unchanged.
                while (true) {
                    aux[i] = buffer[i];
                    if (i == 9) {
                        for (i = 0; i < imageHeight; i++) {
                            for (int x = 0; x < imageWidth; x++) {
                                // Row i, column x takes column width-1-x of the same row, so for
                                // width 3 the row A B C becomes C B A.
                                aux[i * imageWidth + x + 9] = buffer[i * imageWidth + imageWidth - x - 1 + 9];
                            }
                        }

                        for (i = 9 + imageWidth * imageHeight; i <= buffer.length - 1; i++) {
                            aux[i] = buffer[i];
                        }

                        pngData = encodePng(imageWidth, imageHeight, palette, transparentIndex, aux, 9);
                        break;
                    }

                    i++;
                }
            } else if (imageState == 2) {
                aux = new byte[buffer.length];

                while (true) {
                    aux[i] = buffer[i];
                    if (i == 9) {
                        for (i = 0; i < imageHeight; i++) {
                            for (int x = 0; x < imageWidth; x++) {
                                // Row i takes source row height-1-i: with height 4 and width 10,
                                // row 0 reads from offset 40-10+9 = 39, the start of row 3.
                                aux[i * imageWidth + x + 9] = buffer[imageHeight * imageWidth - imageWidth - imageWidth * i + x + 9];
                            }
                        }

                        for (i = 9 + imageWidth * imageHeight; i <= buffer.length - 1; i++) {
                            aux[i] = buffer[i];
                        }

                        pngData = encodePng(imageWidth, imageHeight, palette, transparentIndex, aux, 9);
                        break;
                    }

                    i++;
                }
            } else if (imageState == 3) {
                // The copy grows by width*height because each output row is twice as long.
                aux = new byte[buffer.length + imageWidth * imageHeight];

                while (true) {
                    aux[i] = buffer[i];
                    if (i == 9) {
                        aux[6] = (byte) (imageWidth * 2);

                        int x;
                        for (i = 0; i < imageHeight; i++) {
                            for (x = 0; x < imageWidth; x++) {
                                // The first half of output row i is the original row and the
                                // second half its mirror, so A B C becomes A B C C B A.
                                aux[i * imageWidth * 2 + x + 9] = buffer[i * imageWidth + x + 9];
                            }

                            for (x = 0; x < imageWidth; x++) {
                                aux[i * imageWidth * 2 + imageWidth + x + 9] = buffer[i * imageWidth + imageWidth - x - 1 + 9];
                            }
                        }

                        for (i = 9 + imageWidth * imageHeight; i <= buffer.length - 1; i++) {
                            // The trailing bytes shift by width*height so they follow the doubled
                            // pixel block.
                            aux[i + imageWidth * imageHeight] = buffer[i];
                        }

                        // encodePng gets the doubled width as an argument, so the PNG's width
                        // comes from here and not from the header bytes.
                        pngData = encodePng(imageWidth * 2, imageHeight, palette, transparentIndex, aux, 9);
                        break;
                    }

                    i++;
                }
            }
        }

        return pngData;
    }

    /**
     * Builds a complete PNG around width*height palette indices, one byte each, read row by row
     * from imgDat starting at ofs. Throws RuntimeException when the palette length is not a
     * multiple of 3 or holds more than 256 colours.
     */
    private static byte[] encodePng(int width, int height, byte[] pal, int transparentIndex, byte[] imgDat, int ofs) {
        int palLen = pal.length / 3;
        // 12 bytes of length, type and CRC, plus one alpha byte per index up to transparentIndex.
        int trnsChunkLen = 4 + trnsType.length + (transparentIndex + 1) + 4;
        if (transparentIndex < 0) {
            trnsChunkLen = 0;
        }

        if (pal.length % 3 == 0 && palLen <= 256) {
            // one filter byte in front of every row
            int idatDataLength = width * height + height;

            int numBlocks;
            int lastBlockSize;
            // Data is split into stored blocks of at most 32767 bytes: 200 by 200 pixels give
            // 40200 bytes, so 2 blocks with a last block of 7433. An exact multiple above 32767,
            // such as 65534, yields an extra final block of 0 bytes.
            if (idatDataLength <= 32767) {
                numBlocks = 1;
                lastBlockSize = idatDataLength;
            } else {
                numBlocks = idatDataLength / 32767 + 1;
                lastBlockSize = idatDataLength - (numBlocks - 1) * 32767;
            }

            // zlib header, 5-byte header per stored block, Adler-32 checksum
            int idatChunkLength = 2 + (numBlocks * 5 + idatDataLength) + 4;

            if (idatChunkLength > Integer.MAX_VALUE) {
                throw new RuntimeException("");
            }

            // 33 covers the 8-byte signature and the 25-byte header chunk; each other chunk adds
            // 12 bytes of length, type and CRC to its data.
            int chunksLen = 33 + (12 + palLen * 3) + 12 + (12 + idatChunkLength) + trnsChunkLen;
            byte[] result = new byte[chunksLen];

            int ofs2 = 0;
            ofs2 += ResourceLoader.copyBytes(result, ofs2, pngSignature, 0, pngSignature.length);
            ofs2 += ResourceLoader.copyBytes(result, ofs2, ihdrChunkStart, 0, ihdrChunkStart.length);
            // Points back to the chunk type, so the CRC below covers 4 type bytes plus 13 data
            // bytes, 17 in all.
            int theIhdrCrcOffset = ofs2 - 4;
            ofs2 += ResourceLoader.writeInt(width, result, ofs2);
            ofs2 += ResourceLoader.writeInt(height, result, ofs2);
            ofs2 += ResourceLoader.copyBytes(result, ofs2, ihdrData, 0, ihdrData.length);
            ofs2 += ResourceLoader.writeInt(crc32(result, theIhdrCrcOffset, 17), result, ofs2);

            int pltLength = palLen * 3;
            ofs2 += ResourceLoader.writeInt(pltLength, result, ofs2);
            int plteCrcOffset = ofs2;
            ofs2 += ResourceLoader.copyBytes(result, ofs2, plteType, 0, plteType.length);
            ofs2 += ResourceLoader.copyBytes(result, ofs2, pal, 0, pltLength);
            // The CRC covers chunk type and data but not the length field.
            ofs2 += ResourceLoader.writeInt(crc32(result, plteCrcOffset, pltLength + 4), result, ofs2);
            if (transparentIndex >= 0) {
                int trnsLength = transparentIndex + 1;
                ofs2 += ResourceLoader.writeInt(trnsLength, result, ofs2);
                int trnsCrcOffset = ofs2;
                ofs2 += ResourceLoader.copyBytes(result, ofs2, trnsType, 0, trnsType.length);

                // Indices before transparentIndex stay opaque (255) and transparentIndex gets 0, so
                // transparentIndex 2 writes 255 255 0. PNG treats indices past transparentIndex as
                // opaque.
                for (int i = 0; i < transparentIndex + 1; i++) {
                    if (i == transparentIndex) {
                        result[ofs2++] = 0;
                    } else {
                        result[ofs2++] = -1;
                    }
                }

                ofs2 += ResourceLoader.writeInt(crc32(result, trnsCrcOffset, trnsLength + 4), result, ofs2);
            }

            // Chunks are written as palette, transparency, then pixel data, matching the length
            // sum above.
            ofs2 += ResourceLoader.writeInt(idatChunkLength, result, ofs2);
            ofs2 += ResourceLoader.copyBytes(result, ofs2, idatType, 0, idatType.length);
            result[ofs2++] = 120;
            result[ofs2++] = -38;
            int idatDataStart = ofs2;

            // stored (uncompressed) deflate block headers
            int finalFlag;
            int len;
            // Every header is followed by 32767 skipped bytes, even the last one.
            // writeDeflateBlocks fills those data gaps later, and ofs2 is not used after the loop.
            for (int i = 1; i <= numBlocks; ++i) {
                if (i != numBlocks) {
                    len = 32767;
                    finalFlag = 0;
                } else {
                    len = lastBlockSize;
                    finalFlag = 1;
                }

                result[ofs2++] = (byte) finalFlag;
                // NLEN is the one's complement of LEN; writeUint16Le keeps only its low 16 bits.
                ofs2 += writeUint16Le(len, result, ofs2);
                ofs2 += writeUint16Le(~len, result, ofs2);
                ofs2 += 32767;
            }

            // dataStart skips the first block's 5-byte header; the pixel data, Adler-32 and chunk
            // CRC are written here because the CRC depends on all of them.
            writeDeflateBlocks(imgDat, ofs, result, width, idatDataStart + 5, numBlocks, lastBlockSize);

            // The end chunk fills the last 12 bytes, which chunksLen reserved.
            ResourceLoader.copyBytes(result, chunksLen - 12, iendChunk, 0, 12);
            return result;
        } else {
            throw new RuntimeException("");
        }
    }

    /**
     * Walks each block's data area, leaving a 0 filter byte before every row and copying width
     * pixel bytes after it, while updating Adler-32 over all uncompressed bytes. Relies on out
     * being a new zero-filled array, so filter bytes need no write.
     */
    private static void writeDeflateBlocks(byte[] img, int imgOfs, byte[] out, int width, int dataStart,
            int numBlocks, int lastBlockSize) {
        int rowRemaining = 0;
        int src = imgOfs;
        int adlerA = 1;
        int adlerB = 0;
        // start of the "IDAT" type field
        int idatCrcOffset = dataStart - 11;
        int pos = dataStart;

        for (int block = 1; block <= numBlocks; ++block) {
            if (block != numBlocks) {
                for (int j = 0; j < 32767; ++j) {
                    // rowRemaining 0 marks a row start, where that byte stays as the filter byte
                    // and the counter restarts; with width 3 the stream is 0 p p p 0 p p p. The
                    // counter carries across blocks, so a row may straddle a block border.
                    if (rowRemaining != 0) {
                        out[pos + j] = img[src++];
                        --rowRemaining;
                    } else {
                        // row filter byte stays 0
                        rowRemaining = width;
                    }

                    adlerA = (adlerA + (out[pos + j] & 255)) % 65521;
                    adlerB = (adlerB + adlerA) % 65521;
                }

                // skip past this block's data and the next block's header
                pos += 32772;
            } else {
                for (int j = 0; j < lastBlockSize; ++j) {
                    if (rowRemaining != 0) {
                        out[pos + j] = img[src++];
                        --rowRemaining;
                    } else {
                        rowRemaining = width;
                    }

                    adlerA = (adlerA + (out[pos + j] & 255)) % 65521;
                    adlerB = (adlerB + adlerA) % 65521;
                }

                pos += lastBlockSize;
            }
        }

        int adler;
        // The last 20 bytes are Adler-32, the pixel chunk's CRC and the 12-byte end chunk; Adler
        // is written first because the CRC covers it.
        ResourceLoader.writeInt(adler = (adlerB << 16) + adlerA, out, out.length - 20);
        // The CRC spans from the IDAT type through the Adler value, a length of out.length-16
        // minus the type's offset.
        ResourceLoader.writeInt(crc32(out, idatCrcOffset, out.length - idatCrcOffset - 16), out, out.length - 16);
    }

    /**
     * Writes the low 16 bits least significant byte first, as stored deflate headers need, and
     * returns the 2 bytes written.
     */
    private static final int writeUint16Le(int value, byte[] dst, int offset) {
        dst[offset] = (byte) (value & 255);
        dst[offset + 1] = (byte) (value >> 8 & 255);
        return 2;
    }

    /**
     * Table-driven CRC-32 with initial value -1 and a final inversion, taking one byte per step
     * into the low end.
     */
    private static final int crc32(byte[] data, int offset, int length) {
        int crc = -1;

        for (int n = 0; n < length; ++n) {
            crc = crcTable[(crc ^ data[n + offset]) & 255] ^ crc >>> 8;
        }

        crc ^= -1;
        return crc;
    }

    static {
        // CRC-32 table for the reflected polynomial 0xEDB88320
        for (int n = 0; n < 256; ++n) {
            int c = n;
            int bit = 0;

            while (true) {
                if (bit >= 8) {
                    crcTable[n] = c;
                    break;
                }

                if ((c & 1) != 0) {
                    c = -306674912 ^ c >>> 1;
                } else {
                    c >>>= 1;
                }

                ++bit;
            }
        }
    }
}
