import javax.microedition.lcdui.Graphics;

public final class Cell
{

    /**
     * Channels are signed bytes; 200 reads back as -56 unless masked with 255.
     */
    public byte         red       = 0;
    public byte         green     = 0;
    public byte         blue      = 0;
    public boolean      dirty      = false;
    public AvatarLayers renderer;

    /** Creates a black cell.
     * 
     */
    public Cell()
    {
        this.renderer = new AvatarLayers( this, 0 );
    }

    public Cell( int red , int green , int blue )
    {
        // Casts keep only the low 8 bits, so 300 becomes 44.
        this.red = (byte)( red );
        this.green = (byte)( green );
        this.blue = (byte)( blue );
        this.renderer = new AvatarLayers( this, 0 );
    }

    public final void resetRenderer()
    {
        // New renderer bound to this cell.
        this.renderer = new AvatarLayers( this, 0 );
    }

    // Paints the cell when it changed or when forced; clears the dirty flag either way.
    public final void draw( Graphics g , int scr_x , int scr_y , boolean forceSet )
    {
        if( this.dirty || forceSet ) {
            this.renderer.paint( g, scr_x, scr_y, this );
        }
        this.dirty = false;
    }
}
