public final class ItemGrid
{

    public Inventory pages[];
    public byte columns;
    public byte visibleRows;
    public byte actions[];

    public ItemGrid(int i)
    {
        pages = new Inventory[i];
        for(int j = 0; j < i; j++)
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

    public final boolean add(ItemData itemdata)
    {
        for(int i = 0; i < pages.length; i++)
            if(pages[i].add(itemdata))
                return true;

        return false;
    }

    public final int addItems(ItemData itemdata, int n)
    {
        int added = 0;
        while(added < n && add(itemdata))
            added++;
        return added;
    }

    public final int addStack(ItemData itemdata, int stacks)
    {
        return addItems(itemdata, stacks * itemdata.slot);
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
                    space += pages[i].items[j].slot - pages[i].counts[j];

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
            int n = 0;
            for(int j = i; j < ids.length; j++)
                if(ids[j] == ids[i])
                    n++;

            for(int j = 0; j < i; j++)
                if(ids[j] == ids[i])
                    n = 0;

            n -= getStackSpace(ids[i]);
            if(n > 0)
            {
                int stack = (new ItemData(ids[i])).slot;
                free -= (n + stack - 1) / stack;
            }
        }

        return free >= 0;
    }

    public final int countOf(int id)
    {
        int n = 0;
        for(int i = 0; i < pages.length; i++)
        {
            for(int j = 0; j < pages[i].capacity; j++)
                if(pages[i].items[j] != null && pages[i].items[j].itemId == id)
                    n += pages[i].counts[j];

        }

        return n;
    }

    public final void consume(int id)
    {
        for(int i = 0; i < pages.length; i++)
        {
            int j = pages[i].indexOfType(id);
            if(j != -1)
            {
                pages[i].useItem(j);
                return;
            }
        }

    }

    public final void removeItem(int id, int n)
    {
        for(int i = 0; i < pages.length; i++)
        {
            for(int j = 0; j < pages[i].capacity && n > 0; j++)
                if(pages[i].items[j] != null && pages[i].items[j].itemId == id)
                {
                    int k = pages[i].counts[j] < n ? pages[i].counts[j] : n;
                    pages[i].reduceCount(j, k);
                    n -= k;
                }

        }

    }

    public final ItemData indexOfItemById(int id)
    {
        for(int i = 0; i < pages.length; i++)
        {
            int j = pages[i].indexOfType(id);
            if(j != -1)
                return pages[i].items[j];
        }

        return null;
    }
}
