/*
 * Keeps a persistent set of play counters: ten totals plus three per-mode counters each for solo,
 * classic and challenge play, saved as 19 four-byte ints in record 1 of a record store. It also
 * holds up to 19 text labels read line by line from a bundled resource. The constructor loads the
 * labels and then the saved counters. addCount, computeTotals and resetRecords each change the
 * counters in memory and then rewrite the whole record through saveRecords. computeTotals also
 * reads state owned by the app's queue, so its result reflects those objects as of the call.
 */
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

public final class PerformanceStore
{
    /**
     * Shared by load, save and reset; a different name would open a different store and none of
     * the earlier saved counters would be read.
     */
    private static String storeName         = "WoFPerformance";

    public WoFApp         app;
    /**
     * Filled from performance.txt, one entry per newline-terminated line; text after the last
     * newline is never stored.
     */
    public String[]       labels            = new String[19];
    /**
     * The declaration order fixes the saved layout: totals at bytes 0-39, solo 40-51, classic
     * 52-63 and challenge 64-75, and loadRecords and saveRecords must walk the arrays in this same
     * order.
     */
    public int[]          totals            = new int[10];
    public int[]          soloCounts        = new int[3];
    public int[]          classicCounts     = new int[3];
    public int[]          challengeCounts   = new int[3];

    public PerformanceStore( WoFApp app )
    {
        this.app = app;
        int b = 0;
        int idx = 0;
        StringBuffer buf = new StringBuffer();

        try {
            // If the resource is absent, the null stream makes the first read throw, the empty
            // catch swallows it, and the labels stay null.
            InputStream read = getClass().getResourceAsStream( "/performance.txt" );
            while( b != -1 ) {
                b = read.read();
                // Byte 10 is a line feed: it closes the current line into the next label slot and
                // empties the buffer for the next line.
                if( b == 10 ) {
                    this.labels[idx++] = buf.toString();
                    buf.delete( 0, buf.length() );
                } else {
                    buf.append( (char)b );
                }
            }
            read.close();
        } catch( Exception exception ) {
        }
        loadRecords();
    }

    /**
     * type 0 to 3 selects totals, soloCounts, classicCounts or challengeCounts; other types change
     * nothing but still save. Every call writes the store.
     */
    public final void addCount( int type , int idx , int inc )
    {
        switch( type ) {
            case 0:
                this.totals[idx] += inc;
                break;
            case 1:
                this.soloCounts[idx] += inc;
                break;
            case 2:
                this.classicCounts[idx] += inc;
                break;
            case 3:
                this.challengeCounts[idx] += inc;
                break;
        }
        saveRecords();
    }

    /**
     * Slots 0, 1 and 9 sum the three modes' counters at index 0, 1 and 2. Slots 2 to 7 copy
     * progress stats 0, 7, 14, 1, 8 and 15, and slot 8 takes the unlocked count from the history.
     * The result is saved at once.
     */
    public final void computeTotals()
    {
        this.totals[0] = this.soloCounts[0] + this.classicCounts[0] + this.challengeCounts[0];
        this.totals[1] = this.soloCounts[1] + this.classicCounts[1] + this.challengeCounts[1];
        this.totals[2] = this.app.queue.progress.stats[0];
        this.totals[3] = this.app.queue.progress.stats[7];
        this.totals[4] = this.app.queue.progress.stats[14];
        this.totals[5] = this.app.queue.progress.stats[1];
        this.totals[6] = this.app.queue.progress.stats[8];
        this.totals[7] = this.app.queue.progress.stats[15];
        this.totals[8] = this.app.queue.history.countUnlocked();
        this.totals[9] = this.soloCounts[2] + this.classicCounts[2] + this.challengeCounts[2];
        saveRecords();
    }

    /**
     * Opens the store without creating it, so on a first run the open throws and the counters keep
     * the zeros they were created with. Otherwise record 1 is read as consecutive ints, four bytes
     * apart, in the order saveRecords writes them.
     */
    private void loadRecords()
    {
        try {
            RecordStore recordStore = RecordStore.openRecordStore( storeName, false );
            byte[] data = recordStore.getRecord( 1 );
            recordStore.closeRecordStore();
            int offset = 0;
            for( int i = 0; i < this.totals.length; i++ ) {
                this.totals[i] = SaveManager.readInt( data, offset );
                offset += 4;
            }
            for( int i = 0; i < this.soloCounts.length; i++ ) {
                this.soloCounts[i] = SaveManager.readInt( data, offset );
                offset += 4;
            }
            for( int i = 0; i < this.classicCounts.length; i++ ) {
                this.classicCounts[i] = SaveManager.readInt( data, offset );
                offset += 4;
            }
            for( int i = 0; i < this.challengeCounts.length; i++ ) {
                this.challengeCounts[i] = SaveManager.readInt( data, offset );
                offset += 4;
            }
        } catch( Exception exception ) {
        }
    }

    private void saveRecords()
    {
        // 10 + 3 + 3 + 3 = 19 ints of four bytes each gives a 76-byte record.
        byte[] data = new byte[( this.totals.length + this.soloCounts.length + this.classicCounts.length + this.challengeCounts.length ) * 4];
        try {
            int offset = 0;
            for( int i = 0; i < this.totals.length; i++ ) {
                SaveManager.writeInt( data, offset, this.totals[i] );
                offset += 4;
            }
            for( int i = 0; i < this.soloCounts.length; i++ ) {
                SaveManager.writeInt( data, offset, this.soloCounts[i] );
                offset += 4;
            }
            for( int i = 0; i < this.classicCounts.length; i++ ) {
                SaveManager.writeInt( data, offset, this.classicCounts[i] );
                offset += 4;
            }
            for( int i = 0; i < this.challengeCounts.length; i++ ) {
                SaveManager.writeInt( data, offset, this.challengeCounts[i] );
                offset += 4;
            }
            RecordStore recordStore = RecordStore.openRecordStore( storeName, true );
            try {
                // A newly created store is empty, so the first save adds the record, which becomes
                // record 1. Later saves overwrite record 1 in place.
                if( recordStore.getNumRecords() == 0 ) {
                    recordStore.addRecord( data, 0, data.length );
                } else {
                    recordStore.setRecord( 1, data, 0, data.length );
                }
            } catch( Exception exception2 ) {
                // If the overwrite fails, the record is appended instead. Errors from that append,
                // from closing and from opening are all ignored, so a failed save leaves only the
                // in-memory values.
                try {
                    recordStore.addRecord( data, 0, data.length );
                } catch( Exception exception3 ) {
                }
            }
            try {
                recordStore.closeRecordStore();
            } catch( Exception exception4 ) {
            }
        } catch( Exception exception5 ) {
        }
    }

    public final void resetRecords()
    {
        try {
            // Deleting the store lets the save at the end recreate it and add the zeroed counters
            // as a fresh record 1.
            RecordStore.deleteRecordStore( storeName );
            for( int i = 0; i < this.totals.length; i++ ) {
                this.totals[i] = 0;
            }
            for( int i = 0; i < this.soloCounts.length; i++ ) {
                this.soloCounts[i] = 0;
            }
            for( int i = 0; i < this.classicCounts.length; i++ ) {
                this.classicCounts[i] = 0;
            }
            for( int i = 0; i < this.challengeCounts.length; i++ ) {
                this.challengeCounts[i] = 0;
            }
        } catch( Exception exception ) {
        }
        saveRecords();
    }
}
