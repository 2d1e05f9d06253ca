/*
 * Loads a palette-based PNG resource into memory, keeps its palette colors as editable entries,
 * and patches color changes straight into the PNG bytes so the recolored image can be decoded
 * again. loadResource reads the whole file, finds the palette chunk that follows the first chunk,
 * copies its colors into entries and decodes the image once. updateEntry edits one entry and calls
 * rebuildChunks, which rewrites the palette bytes and that chunk's CRC-32 using crc32, crcUpdate
 * and crcStep. The image field changes only when createImage is called afterwards.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class PngSprite
{

    public Image        image;
    public int          width;
    public byte[]       data;
    /**
     * Offset in data of the first palette byte, set by loadResource. rebuildChunks writes colors
     * from here and places the CRC right after them.
     */
    public int          writePos         = 0;
    public int          entryCount       = 0;
    public int          frame            = 0;
    /**
     * Holds the palette chunk's type and data bytes, which are the bytes the PNG CRC covers.
     */
    public byte[]       chunk;
    public ColorEntry[] entries;
    public int          length;

    // Writes the palette back into the PNG data and updates the PLTE chunk CRC.
    public final void rebuildChunks()
    {
        int dataPos = this.writePos;
        int pos = 0;
        this.chunk[pos++] = 80; // "PLTE" chunk type
        this.chunk[pos++] = 76;
        this.chunk[pos++] = 84;
        this.chunk[pos++] = 69;
        for( int i = 0; i < this.entryCount; i++ ) {
            this.chunk[pos++] = (byte)( this.entries[i].red & 255 );
            this.chunk[pos++] = (byte)( this.entries[i].green & 255 );
            this.chunk[pos++] = (byte)( this.entries[i].blue & 255 );
            this.data[dataPos++] = (byte)( this.entries[i].red & 255 );
            this.data[dataPos++] = (byte)( this.entries[i].green & 255 );
            this.data[dataPos++] = (byte)( this.entries[i].blue & 255 );
        }

        // The CRC leaves out the length field. With 2 entries the chunk buffer is 10 bytes, and
        // the four CRC bytes land at writePos + 6, right after the rewritten colors.
        int crc32 = crc32( this.chunk, this.chunk.length );
        for( int i = 0; i < 4; i++ ) {
            // Shifts of 24, 16, 8 and 0 write the CRC most significant byte first, as PNG stores
            // it.
            this.data[dataPos++] = (byte)( crc32 >> 24 - ( i << 3 ) & 255 );
        }
    }

    public final void createImage()
    {
        try {
            this.image = Image.createImage( this.data, 0, this.length );
        } catch( Exception e ) {
            e.toString();
        }
    }

    public final void loadResource( int resourceIdx , String png_file )
    {
        this.frame = resourceIdx;
        int firstChunkLength = 0;
        int paletteLength = 0;
        InputStream inputStream = null;
        int i = 0;

        try {
            // The resource is read twice: first to find its size, then into the buffer.
            inputStream = getClass().getResourceAsStream( png_file );
            byte[] tmpLenBuffer = new byte[1024];
            this.length = 0;
            long len = 0L;
            while( ( len = inputStream.read( tmpLenBuffer ) ) > -1L ) {
                this.length += len;
            }
            inputStream.close();
            InputStream inputStreamFull = getClass().getResourceAsStream( png_file );
            this.data = new byte[this.length];
            if( inputStreamFull != null ) {
                new DataInputStream( inputStreamFull ).readFully( this.data, 0, this.length );
            }
            inputStreamFull.close();
        } catch( Exception exception ) {
        }
        for( i = 0; i < 4; i++ ) {
            // Bytes 8 to 11 follow the 8-byte signature and hold the first chunk's length. For a
            // 13-byte first chunk they yield 13, and 16 + 13 + 4 = 33 skips the signature, length,
            // type, data and CRC to reach the next chunk's length field.
            firstChunkLength += this.data[8 + i] & 255;
            firstChunkLength <<= 24 - ( i << 3 );
        }
        int firstChunkEndAt = 16 + firstChunkLength + 4;
        for( i = 0; i < 4; i++ ) {
            paletteLength += this.data[firstChunkEndAt + i] & 255;
            paletteLength <<= 24 - ( i << 3 );
        }
        // The second chunk is read as the palette: three bytes per color, so a 48-byte chunk gives
        // 16 entries.
        this.entryCount = paletteLength / 3;

        this.chunk = new byte[4 + paletteLength];
        this.entries = new ColorEntry[this.entryCount];
        for( i = 0; i < this.entryCount; i++ ) {
            this.entries[i] = new ColorEntry();
        }
        // Adding 8 skips that chunk's length and type fields. In the example above this gives
        // offset 41, the first red byte.
        firstChunkEndAt += 8;
        this.writePos = firstChunkEndAt;
        for( i = 0; i < this.entryCount; i++ ) {
            this.entries[i].red = this.data[firstChunkEndAt++] & 255;
            this.entries[i].green = this.data[firstChunkEndAt++] & 255;
            this.entries[i].blue = this.data[firstChunkEndAt++] & 255;
        }
        try {
            this.image = Image.createImage( this.data, 0, this.data.length );
        } catch( Exception e ) {
        }
        this.width = this.image.getWidth();
        this.image.getHeight();
    }

    // Replaces the first palette entry matching the given color and returns its index, or -1.
    public final int updateEntry( int fromRed , int fromGreen , int fromBlue , int toRed , int toGreen , int toBlue )
    {
        for( int idx = 0; idx < this.entryCount; idx++ ) {
            if( this.entries[idx].red == fromRed && this.entries[idx].green == fromGreen && this.entries[idx].blue == fromBlue ) {
                this.entries[idx].setColor( toRed, toGreen, toBlue );
                rebuildChunks();
                return idx;
            }
        }
        return -1;
    }

    // One byte of the reflected CRC-32 table computation.
    public final int crcStep( int a )
    {
        int c = a;
        for( int i = 0; i < 8; i++ ) {
            if( ( c & 1 ) == 1 ) {
                // This constant is the standard CRC-32 polynomial in reflected form. Eight shift
                // steps give the table value for one byte without keeping a 256-entry table.
                c = -306674912 ^ c >>> 1;
            } else {
                c >>>= 1;
            }
        }
        return c;
    }

    public final int crcUpdate( int crc , byte[] buf , int len )
    {
        int c = crc;
        for( int n = 0; n < len; n++ ) {
            // Each byte indexes the table by the low 8 bits of the running CRC, with crcStep
            // computing that table entry.
            c = crcStep( ( c ^ buf[n] ) & 255 ) ^ c >>> 8;
        }
        return c;
    }

    public final int crc32( byte[] buf , int len )
    {
        // Starting from all ones and inverting the result gives the CRC-32 value that PNG stores.
        return crcUpdate( -1, buf, len ) ^ -1;
    }
}
