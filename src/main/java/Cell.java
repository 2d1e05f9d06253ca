import javax.microedition.lcdui.Graphics;

public final class Cell
{

    /**
     * Avatar layer choices: hair 0-2, skin 0-3 female and 4-7 male, clothes 0-2.
     */
    public byte         hair      = 0;
    public byte         skin      = 0;
    public byte         clothes   = 0;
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
        this.hair = (byte)( hair );
        this.skin = (byte)( skin );
        this.clothes = (byte)( clothes );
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
