/*
 * Holds up to 128 sprite entries as parallel id, kind and value arrays with a live count, plus a
 * copy of the previous contents. reset snapshots the live entries into the saved arrays, then
 * clears the count, the changed mark and every flag.
 */
package jp.co.cymevan.nekoatsume;

public class SpriteBuffer
{
    public short		ids[] = new short[128];
    public byte         kinds[] = new byte[128];
    public float		values[] = new float[128];
    public int			count;
    public boolean		changed;
    public boolean		flags[] = new boolean[128];
    
    public short		savedIds[] = new short[128];
    public byte         savedKinds[] = new byte[128];
    public float		savedValues[] = new float[128];
    public int			savedCount;
    
    public void reset()
    {
        saveState();
        
        count = 0;
        changed = false;
        
        for ( int i = 0; i < flags.length; i++ )
            flags[i] = false;
    }
    
    private void saveState()
    {
        savedCount = count;
        // Only the first count entries are copied, so saved slots past savedCount keep older data.
        for ( int i = 0; i < count; i++ )
        {
            savedIds[i] = ids[i];
            savedKinds[i] = kinds[i];
            savedValues[i] = values[i];
        }
    }
    
}
