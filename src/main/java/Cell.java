import javax.microedition.lcdui.Graphics;

public final class Cell
{

    /**
     * Avatar layer choices, not colours: red picks the hair (0-2), green the skin (0-3 female, 4-7
     * male) and blue the clothes (0-2).
     */
    public byte         red       = 0;
    public byte         green     = 0;
    public byte         blue      = 0;
    public boolean      dirty      = false;
    public AvatarLayers renderer;

    /** Creates an avatar with choice 0 for every layer.
     * 
     */
    public Cell()
    {
        this.renderer = new AvatarLayers( this, 0 );
    }

    public Cell( int hair , int skin , int clothes )
    {
        // Casts keep only the low 8 bits, so 300 becomes 44.
        this.red = (byte)( hair );
        this.green = (byte)( skin );
        this.blue = (byte)( clothes );
        this.renderer = new AvatarLayers( this, 0 );
    }

    public final void resetRenderer()
    {
        // New renderer bound to this cell.
        this.renderer = new AvatarLayers( this, 0 );
    }

    // Paints the cell when it changed or when forced; clears the dirty flag either way.
    public final void draw( Graphics g , int x , int y , boolean force )
    {
        if( this.dirty || force ) {
            this.renderer.paint( g, x, y, this );
        }
        this.dirty = false;
    }
}
