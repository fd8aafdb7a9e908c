/*
 * Draws up to 32 sprite slots of a GameScene through state inherited from SpriteManager, resolving
 * image reference numbers to the scene's textures. setSprite and setPointArray fill a slot.
 * drawLayer paints the image, a centred icon and a label for each active non-pixel sprite on a
 * layer, then calls the base drawLayer. Disabled slots are drawn dimmed through backupColor and
 * restoreColor, which share savedColor, while the touch queries return false and bringToFront does
 * nothing.
 */
package jp.co.cymevan.nekoatsume;

import java.lang.reflect.Array;

import jp.co.cymevan.engine.Texture;
import jp.co.cymevan.framework.SpriteManager;

public class SpriteDrawer extends SpriteManager
{
    protected int		spriteRefs[];	// スプライト参照番号

    protected boolean	useDirectPaint[]; // 直接描画使用フラグ
    protected boolean	flagged[];    // 識別フラグ


    protected boolean hidden[];    // 無効化フラグ

    private int			tmpInts[] = new int[4];

    private int			lastIndex[];

    private GameScene	owner;
    
	/**
	 * Holds the color scale that backupColor saves and restoreColor puts back around a disabled
	 * slot.
	 */
	private float savedColor[] = new float[3];
    
    //*************************************************************
    // 公開メソッド群
    //*************************************************************    
    public SpriteDrawer(GameScene owner)
    {
		super(owner.graphics, owner.imageLoader);

		// Every per-slot array has 32 entries, matching the loop bound in drawLayer, so any slot
		// index must be below 32.
		this.spriteRefs = new int[32];
    	this.useDirectPaint = new boolean[32];
	    this.flagged = new boolean[32];
		this.hidden = new boolean[32];
		this.lastIndex = new int[32];
	    
		this.owner = owner;

		defaultColor = owner.graphics.rgb(255, 255, 255);
	    drawLimit = 30;
	    drawCount = 0;
	}
	
	/**
	 * Marks the slot as a pixel sprite (ref1 1000, no textures) and stores its points shifted by
	 * bx and by; for example data {{1,2}} with bx 10 and by 20 becomes {{11,22}}. Each data row
	 * needs at least two entries.
	 */
	public void setPointArray( int index, int[][] data, int bx, int by, int action, int tag )
	{
		setSprite( index, 1000, -1, -1, null, 0, 0, 0, 0, action, tag );
		
		points[index] = (int[][]) Array.newInstance(int.class, new int[] { data.length, 2 });
		int i; for( i = 0; i < data.length; i++ )
		{
			points[index][i][0] = data[i][0] + bx;
			points[index][i][1] = data[i][1] + by;
		}
	}
		
    /**
     * Only ref1 and ref2 from 0 to 999 load a texture from owner.images, while ref3 loads one for
     * any non-negative value. Any other value gives null.
     */
    public void setSprite( int index, int ref1, int ref2, int ref3, String label,
                           int x, int y, int width, int height, int action, int tag )
    {
        Texture image1, image2, image3;
        
        // 1000 以上の参照番号は画像を持たない
        image1 = ( ref1 >= 0 && ref1 < 1000 )
                ? owner.images[ref1] : null;
        image2 = ( ref2 >= 0 && ref2 < 1000 )
                ? owner.images[ref2] : null;
        image3 = ( ref3 >= 0 )
                ? owner.images[ref3] : null;

        // The override below also clears useDirectPaint and lastIndex for this slot.
        setSpriteImages( index, image1, image2, image3, label, x, y, width, height, action, tag );
        
        //ピクセルスプライトフラグ
        if ( ref1 == 1000 ) pixelSprite[index] = true;
        // ref2 が 1001 の場合はフラグを立てる
        flagged[index] = false;
        if ( ref2 == 1001 ) flagged[index] = true;
        
        spriteRefs[index] = ref1;
        // Setting a slot again makes it visible again.
        hidden[index] = false;
    }


	@Override
	public void setSpriteImages(int index, Texture src, Texture src2, Texture src3, String label,
			int x, int y, int width, int height, int action, int tag)
	{
		super.setSpriteImages(index, src, src2, src3, label, x, y, width, height, action, tag);
	    
	    useDirectPaint[index] = false;
		lastIndex[index] = -1;
	}

	@Override
	public void setSpriteImagesShadowed(int index, Texture src, Texture src2, Texture src3, String label,
			int x, int y, int width, int height, boolean slotEnabled, int action, int tag)
	{
		super.setSpriteImagesShadowed( index, src, src2, src3, label, x, y, width, height, slotEnabled, action, tag);
		
		// This override clears flagged and hidden itself and leaves useDirectPaint and lastIndex
		// unchanged.
		flagged[index] = false;
        hidden[index] = false;
	}
	
    
    @Override
	public void drawLayer( int layer )
    {
    	// Slots are walked in index order, so a higher slot on the same layer draws over a lower
    	// one. Pixel sprites are skipped here.
    	drawCount = 0;
    	for( int index = 0; index < 32; index++ )
    	{
    		if ( active[index] && layer == layers[index] && !pixelSprite[index] )
    		{
			   	// Dimming begins before anything is drawn, and the matching restoreColor at the
			   	// end of the slot undoes it.
			   	if (enabled[index] == false) backupColor();
    			
	        	int qx, qy, sw, sh;
	        	Texture image;
	        	boolean tinted = false;
	        	
		    	qx = posX[index];
		    	qy = posY[index];
		    	image = images[index];
	
		        // 配置指定 0: 左上基準, 3: 中央基準
		        if (useDirectPaint[index])
		        {
		        	image = (pressed[index] && pressedImages[index] != null) ? pressedImages[index] : image;
                    // In direct paint the size comes from the image actually drawn, pressed or
                    // not, and no press tint is applied.
                    sw = image.width; sh = image.height;
		            renderer.drawGlyph( image, qx, qy, 0 );
		            if ( iconImages[index] != null )
		                renderer.drawGlyph( iconImages[index], qx + sw / 2, qy + sh / 2, 3 );
		        }
		        else
	            {
	                // Here the size is taken from the normal image before any pressed swap, so the
	                // icon and label centre on the normal image's size.
	                sw = image.width; sh = image.height; 
                    // 代替画像が通常画像と同じ場合はカラーを変える
	                if ( pressed[index] && pressedImages[index] != null )
	                {
	                    if ( pressedImages[index] == image )
	                    {
	                        tinted = true;
	                        // A pressed slot whose pressed image is its normal image still shows
	                        // the press through this bluish tint.
	                        renderer.setColorScale( 0.80f, 0.80f, 0.95f );
	                    }
	                    else
	                    {
	                        image = pressedImages[index];
	                    }
	                }
	                // 画像描画
                    renderer.drawGlyph( image, qx, qy, 0 );
                    
	                if ( tinted )
	                {
	                    // The tint is popped right after the main image, so the icon and label are
	                    // drawn untinted.
	                    renderer.popColorScale();
	                }

	                if ( iconImages[index] != null )
	                {
	                	image = iconImages[index];
		                // アイコン描画
	                    renderer.drawGlyph( image, qx + sw / 2, qy + sh / 2, 3 );                	
	                }
	            }
		        // 文字描画
		        if ( labels[index] != null && !labels[index].equals(""))
		        {
		            // A label is drawn only when it is non-null and non-empty, centred on the
		            // image with its own font size and color.
		            renderer.setFontSize(fontSizes[index]);
		            renderer.setPackedColor( colors[index] );
		            renderer.drawText( labels[index], qx + sw / 2, qy + sh / 2, 3 );
		        }
		        
		        //--------------------------------------------------
		        if (actions[index] == 22) owner.drawBackground();
		        //--------------------------------------------------

			   	if (enabled[index] == false) restoreColor();
		    }
    	}

        // The base drawLayer runs only after all the slots above are painted.
        super.drawLayer(layer);
    }

	
	/**
	 * This and the other touch queries below always return false, so this drawer reports no touch
	 * input.
	 */
	@Override
	public boolean isTouchDown()
	{
		return false;
	}
	
	@Override
	public boolean isTouchUp()
	{
		return false;
	}
	
	@Override
	public boolean isTouchMove()
	{
		return false;
	}
	
	@Override
	public boolean isTouchHold()
	{
		return false;
	}
	
	@Override
	public boolean isTouchCancel()
	{
		return false;
	}
	
	/**
	 * Does nothing, so draw order stays fixed by slot index.
	 */
	@Override
	public void bringToFront(int index, int front)
	{
		
	}
	
	/**
	 * Copies the three colorScale channels, then sets each to 0.5 so a disabled slot draws at half
	 * brightness.
	 */
	private void backupColor()
	{
        savedColor[0] = renderer.colorScale[0];
        savedColor[1] = renderer.colorScale[1];
        savedColor[2] = renderer.colorScale[2];
        renderer.setColorScale(0.5f, 0.5f, 0.5f);

	}
	
	/**
	 * Writes the saved channels straight back into colorScale, so it relies on backupColor having
	 * run for the same slot.
	 */
	private void restoreColor()
	{
        renderer.colorScale[0] = savedColor[0];
        renderer.colorScale[1] = savedColor[1];
        renderer.colorScale[2] = savedColor[2];
        
	}
	

	
}
