/**
 * A multi-page item container in which each page is an Inventory. Adds, counts and removals walk
 * the pages in order, so earlier pages fill and empty first. Stack room is each matching slot's
 * maxStack minus its count. canAddItems combines that room with the free slots to test a batch
 * before anything is added.
 */
public final class ItemGrid
{

    public Inventory pages[];
    public byte columns;
    public byte visibleRows;
    public byte actions[];

    public ItemGrid(int pageCount)
    {
        pages = new Inventory[pageCount];
        for(int j = 0; j < pageCount; j++)
            pages[j] = new Inventory(this);

    }

    public final void setLayout(int rows, int cols)
    {
        visibleRows = (byte)rows;
        columns = (byte)cols;
    }

    public final int pageCount()
    {
        return pages.length;
    }

    public final void createPage(int capacity, int page)
    {
        pages[page].setCapacity(capacity);
    }

    public final void layoutPages()
    {
        for(int i = 0; i < pages.length; i++)
        {
            pages[i].clear();
            pages[i].updateLayout();
        }

    }

    public final boolean add(ItemData item)
    {
        for(int i = 0; i < pages.length; i++)
            if(pages[i].add(item))
                return true;

        return false;
    }

    public final int addItems(ItemData item, int amount)
    {
        int added = 0;
        // Adds one item at a time until amount is reached or add fails, and returns how many fit.
        // If 5 are asked for and only 3 fit, it returns 3.
        while(added < amount && add(item))
            added++;
        return added;
    }

    public final int addStack(ItemData item, int stacks)
    {
        // Asks for stacks * maxStack items. The return value is a count of items, not of stacks.
        return addItems(item, stacks * item.maxStack);
    }

    public final boolean hasFreeSlot()
    {
        for(int i = 0; i < pages.length; i++)
            if(pages[i].hasFreeSlot())
                return true;

        return false;
    }

    public final int getStackSpace(int id)
    {
        int space = 0;
        for(int i = 0; i < pages.length; i++)
        {
            for(int j = 0; j < pages[i].capacity; j++)
                if(pages[i].items[j] != null && pages[i].items[j].itemId == id)
                    space += pages[i].items[j].maxStack - pages[i].counts[j];

        }

        return space;
    }

    // Room for one of each id: stacks with room first, then the free slots
    public final boolean canAddItems(int ids[])
    {
        int free = 0;
        for(int i = 0; i < pages.length; i++)
            free += pages[i].capacity - pages[i].count;

        for(int i = 0; i < ids.length; i++)
        {
            int needed = 0;
            // Each distinct id is counted once, at its first occurrence. Later duplicates get
            // needed 0, which goes negative after the next subtraction and adds nothing.
            for(int j = i; j < ids.length; j++)
                if(ids[j] == ids[i])
                    needed++;

            for(int j = 0; j < i; j++)
                if(ids[j] == ids[i])
                    needed = 0;

            needed -= getStackSpace(ids[i]);
            if(needed > 0)
            {
                int stack = (new ItemData(ids[i])).maxStack;
                // Ceiling division: 5 leftover items with maxStack 4 use 2 free slots. For
                // example, ids {3, 3, 3} with 1 unit of stack room and maxStack 2 leave 2 items,
                // which need 1 slot.
                free -= (needed + stack - 1) / stack;
            }
        }

        return free >= 0;
    }

    public final int countOf(int id)
    {
        int total = 0;
        for(int i = 0; i < pages.length; i++)
        {
            for(int j = 0; j < pages[i].capacity; j++)
                if(pages[i].items[j] != null && pages[i].items[j].itemId == id)
                    total += pages[i].counts[j];

        }

        return total;
    }

    public final void consume(int id)
    {
        for(int i = 0; i < pages.length; i++)
        {
            // Uses the first page that holds the id and applies useItem to that slot only.
            int slot = pages[i].indexOfType(id);
            if(slot != -1)
            {
                pages[i].useItem(slot);
                return;
            }
        }

    }

    public final void removeItem(int id, int amount)
    {
        for(int i = 0; i < pages.length; i++)
        {
            for(int j = 0; j < pages[i].capacity && amount > 0; j++)
                if(pages[i].items[j] != null && pages[i].items[j].itemId == id)
                {
                    // Takes from each matching slot, up to that slot's count, in page and slot
                    // order until amount is spent. If the grid holds fewer than amount, the loop
                    // simply ends with the remainder unremoved.
                    int taken = pages[i].counts[j] < amount ? pages[i].counts[j] : amount;
                    pages[i].reduceCount(j, taken);
                    amount -= taken;
                }

        }

    }

    public final ItemData findItemById(int id)
    {
        for(int i = 0; i < pages.length; i++)
        {
            int slot = pages[i].indexOfType(id);
            if(slot != -1)
                return pages[i].items[slot];
        }

        // Returns null when no page holds the id.
        return null;
    }
}
