import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class Inventory
{

    public ItemGrid map;
    public short capacity;
    public short count;
    public ItemData items[];
    public short counts[];
    public short rows;
    public byte columns;
    public byte remainder;
    public short scrollRows;
    public short scroll;
    public byte slotPairs[][] = {
        {
            -1, -1
        }, {
            -1, -1
        }, {
            -1, -1
        }, {
            -1, -1
        }
    };
    public short originX;
    public short originY;

    public Inventory(ItemGrid grid)
    {
        map = null;
        capacity = 0;
        count = 0;
        items = null;
        counts = null;
        rows = 0;
        columns = 0;
        remainder = 0;
        scrollRows = 0;
        scroll = 0;
        originX = 0;
        originY = 0;
        map = grid;
    }

    public final void setCapacity(int i)
    {
        capacity = (short)i;
        items = new ItemData[i];
        counts = new short[i];
        updateLayout();
    }

    public final void clear()
    {
        items = new ItemData[capacity];
        counts = new short[capacity];
        count = 0;
    }

    public final boolean hasFreeSlot()
    {
        if(count < capacity)
            return true;
        return false;
    }

    public final boolean add(ItemData itemdata)
    {
        int i;
        if((i = indexOfItem(itemdata)) != -1)
        {
            counts[i]++;
            return true;
        } else
        {
            return addToFreeSlot(itemdata);
        }
    }

    public final boolean addAt(int i, ItemData itemdata, int j)
    {
        if(items[i] == null)
        {
            items[i] = itemdata;
            count++;
        }
        if(itemdata.itemId == items[i].itemId)
        {
            counts[i] += j;
            if(counts[i] > items[i].slot)
                counts[i] = (short)items[i].slot;
            return true;
        } else
        {
            return false;
        }
    }

    private boolean addToFreeSlot(ItemData itemdata)
    {
        if(!hasFreeSlot())
            return false;
        for(int i = 0; i < items.length; i++)
            if(items[i] == null)
            {
                items[i] = itemdata;
                count++;
                counts[i]++;
                return true;
            }

        return false;
    }

    // Finds a slot holding the same item that still has room on its stack
    public final int indexOfItem(ItemData itemdata)
    {
        for(int i = 0; i < items.length; i++)
            if(items[i] != null && itemdata.itemId == items[i].itemId && counts[i] < itemdata.slot)
                return i;

        return -1;
    }

    public final void removeSlot(int i)
    {
        short itemId = items[i].itemId;
        int j = -counts[i];
        reduceCount(i, counts[i]);
        GameUtil.hud.script.onItemCountChanged(itemId, j, false);
    }

    public final void removeOne(int i)
    {
        reduceCount(i, 1);
    }

    public final void reduceCount(int i, int j)
    {
        counts[i] -= j;
        if(counts[i] <= 0)
        {
            items[i] = null;
            counts[i] = 0;
            count--;
        }
    }

    public final void updateLayout()
    {
        columns = map.columns;
        remainder = (byte)(capacity % columns);
        int i = 1;
        if(remainder == 0)
        {
            remainder = columns;
            i = 0;
        }
        rows = (short)(capacity / columns + i);
        // Rows that do not fit into the visible area
        scrollRows = (short)(rows - map.visibleRows);
        if(scrollRows < 0)
            scrollRows = 0;
    }

    public final void setSlotPairs(int values[], int i)
    {
        for(int j = 0; j < values.length; j++)
            slotPairs[i][j] = (byte)values[j];

    }

    public final void setOrigin(int i, int j)
    {
        originX = (short)i;
        originY = (short)j;
    }

    public final void draw(Graphics g, Sprite sprite, Sprite icons[])
    {
        int i = scroll * map.columns;
        int j = capacity - i;
        int k = map.columns * map.visibleRows;
        if(j > k)
            j = k;
        for(int l = 0; l < j; l++)
        {
            int i1 = originX + (l % map.columns) * 26;
            int j1 = originY + (l / map.columns) * 26;
            if(sprite != null)
                sprite.draw(g, i1, j1, 3);
            GameUtil.drawItemSlot(g, i1, j1, items[l + i], counts[l + i], icons);
        }

    }

    public final void useItem(int i)
    {
        if(!GameUtil.useItem(items[i]) || items[i].category == 5)
        {
            return;
        } else
        {
            short itemId = items[i].itemId;
            removeOne(i);
            GameUtil.hud.script.onItemCountChanged(itemId, -1, false);
            return;
        }
    }

    public final int indexOfType(int i)
    {
        for(int j = 0; j < items.length; j++)
            if(items[j] != null && items[j].itemId == i)
                return j;

        return -1;
    }

    public final void load(DataInputStream datainputstream)
        throws Exception
    {
        count = datainputstream.readShort();
        for(int i = 0; i < count; i++)
        {
            short slot = datainputstream.readShort();
            counts[slot] = datainputstream.readShort();
            short itemId = datainputstream.readShort();
            items[slot] = new ItemData(itemId);
            items[slot].readFrom(datainputstream);
        }

    }

    public final void save(DataOutputStream dataoutputstream)
        throws Exception
    {
        dataoutputstream.writeShort(count);
        for(int i = 0; i < capacity; i++)
            if(items[i] != null)
            {
                dataoutputstream.writeShort(i);
                dataoutputstream.writeShort(counts[i]);
                dataoutputstream.writeShort(items[i].itemId);
                items[i].writeTo(dataoutputstream);
            }

    }
}
