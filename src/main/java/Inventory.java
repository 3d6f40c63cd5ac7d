/*
 * Fixed-size slot inventory: the parallel arrays items and counts hold each slot's item and stack
 * size, and count tracks how many slots are occupied. add stacks onto the first slot of the same
 * itemId that still has room, or else takes the first empty slot; reduceCount empties a slot when
 * its stack drops to zero. updateLayout derives rows and scroll limits from capacity and the
 * owning ItemGrid, and draw uses them with scroll to render a window of slots on a 26-pixel grid.
 * save writes only occupied slots with their index, and load puts them back into arrays sized
 * beforehand by setCapacity.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class Inventory
{

    public ItemGrid grid;
    public short capacity;
    public short count;
    public ItemData items[];
    public short counts[];
    public short rows;
    public byte columns;
    /**
     * Number of slots in the last row; it equals columns when the last row is full.
     */
    public byte remainder;
    /**
     * Rows that lie beyond the visible area, never below 0.
     */
    public short scrollRows;
    public short scroll;
    /**
     * Four entries of two bytes each, -1 until setNeighbor writes them.
     */
    public byte neighbors[][] = {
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

    public Inventory(ItemGrid owner)
    {
        grid = null;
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
        grid = owner;
    }

    /**
     * Replaces both arrays, dropping any contents, so it comes before add or load.
     */
    public final void setCapacity(int size)
    {
        capacity = (short)size;
        items = new ItemData[size];
        counts = new short[size];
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

    public final boolean add(ItemData item)
    {
        int slot;
        if((slot = indexOfItem(item)) != -1)
        {
            counts[slot]++;
            return true;
        } else
        {
            return addToFreeSlot(item);
        }
    }

    /**
     * Fills an empty slot with item, then adds amount capped at maxStack, so 8 + 5 with maxStack
     * 10 leaves 10 and the excess is lost. A slot holding a different itemId is left unchanged and
     * false is returned.
     */
    public final boolean addAt(int slot, ItemData item, int amount)
    {
        if(items[slot] == null)
        {
            items[slot] = item;
            count++;
        }
        if(item.itemId == items[slot].itemId)
        {
            counts[slot] += amount;
            if(counts[slot] > items[slot].maxStack)
                counts[slot] = items[slot].maxStack;
            return true;
        } else
        {
            return false;
        }
    }

    private boolean addToFreeSlot(ItemData item)
    {
        if(!hasFreeSlot())
            return false;
        for(int i = 0; i < items.length; i++)
            if(items[i] == null)
            {
                items[i] = item;
                count++;
                // An empty slot's count is 0 (reduceCount resets it), so the new stack starts at
                // 1.
                counts[i]++;
                return true;
            }

        return false;
    }

    // Finds a slot holding the same item that still has room on its stack
    public final int indexOfItem(ItemData item)
    {
        for(int i = 0; i < items.length; i++)
            if(items[i] != null && item.itemId == items[i].itemId && counts[i] < item.maxStack)
                return i;

        return -1;
    }

    public final void removeSlot(int slot)
    {
        // itemId and the delta are read before reduceCount, which nulls the slot and zeroes its
        // count.
        short itemId = items[slot].itemId;
        int delta = -counts[slot];
        reduceCount(slot, counts[slot]);
        GameUtil.bagScreen.script.onItemCountChanged(itemId, delta, false);
    }

    public final void removeOne(int slot)
    {
        reduceCount(slot, 1);
    }

    /**
     * Expects an occupied slot; count drops by one only when the stack reaches zero or below.
     */
    public final void reduceCount(int slot, int amount)
    {
        counts[slot] -= amount;
        if(counts[slot] <= 0)
        {
            items[slot] = null;
            counts[slot] = 0;
            count--;
        }
    }

    /**
     * Example: capacity 10 with 4 columns gives remainder 2 and 3 rows; capacity 8 gives remainder
     * 4 and 2 rows. With 2 visible rows, scrollRows is 1 or 0.
     */
    public final void updateLayout()
    {
        columns = grid.columns;
        remainder = (byte)(capacity % columns);
        int partialRow = 1;
        if(remainder == 0)
        {
            remainder = columns;
            partialRow = 0;
        }
        rows = (short)(capacity / columns + partialRow);
        // Rows that do not fit into the visible area
        scrollRows = (short)(rows - grid.visibleRows);
        if(scrollRows < 0)
            scrollRows = 0;
    }

    public final void setNeighbor(int values[], int direction)
    {
        for(int j = 0; j < values.length; j++)
            neighbors[direction][j] = (byte)values[j];

    }

    public final void setOrigin(int x, int y)
    {
        originX = (short)x;
        originY = (short)y;
    }

    public final void draw(Graphics g, Sprite frame, Sprite icons[])
    {
        // first is the slot index at the start of the top visible row. With 4 columns, 2 visible
        // rows, scroll 1 and capacity 10: first 4, visible 6, under the cap of 8.
        int first = scroll * grid.columns;
        int visible = capacity - first;
        int maxVisible = grid.columns * grid.visibleRows;
        if(visible > maxVisible)
            visible = maxVisible;
        for(int l = 0; l < visible; l++)
        {
            int x = originX + (l % grid.columns) * 26;
            int y = originY + (l / grid.columns) * 26;
            if(frame != null)
                frame.draw(g, x, y, 3);
            GameUtil.drawItemSlot(g, x, y, items[l + first], counts[l + first], icons);
        }

    }

    public final void useItem(int slot)
    {
        // One item is consumed only when GameUtil.useItem succeeds and the category is not 5.
        if(!GameUtil.useItem(items[slot]) || items[slot].category == 5)
        {
            return;
        } else
        {
            short itemId = items[slot].itemId;
            removeOne(slot);
            GameUtil.bagScreen.script.onItemCountChanged(itemId, -1, false);
            return;
        }
    }

    public final int indexOfType(int id)
    {
        for(int j = 0; j < items.length; j++)
            if(items[j] != null && items[j].itemId == id)
                return j;

        return -1;
    }

    public final void load(DataInputStream in)
        throws Exception
    {
        // The record count is read first, then each record names its own slot, so the layout is
        // restored exactly.
        count = in.readShort();
        for(int i = 0; i < count; i++)
        {
            short slot = in.readShort();
            counts[slot] = in.readShort();
            short itemId = in.readShort();
            items[slot] = new ItemData(itemId);
            items[slot].readFrom(in);
        }

    }

    public final void save(DataOutputStream out)
        throws Exception
    {
        // The count written first must match the number of non-null slots written below for load
        // to read them back.
        out.writeShort(count);
        for(int i = 0; i < capacity; i++)
            if(items[i] != null)
            {
                out.writeShort(i);
                out.writeShort(counts[i]);
                out.writeShort(items[i].itemId);
                items[i].writeTo(out);
            }

    }
}
