/*
 * Drives the bag screen with key presses from the town and checks what each action leaves behind:
 * stack splits and merges, the auto-potion threshold, discarding, potion use, unequipping and
 * re-equipping, choosing a pet, abandoning an accepted quest, and a save restored through
 * continue. Every test except the save test opens the bag through tab and returns to town state 19
 * through close, so each one starts from the same screen.
 */
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** The bag's five tabs, opened from the town with the left soft key; the save test leaves the town and runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BagTest extends TownHarness
{
    /** Opens the bag on a tab (0 status, 1 items, 2 pets, 3 quest log, 4 achievements) and steps into it. */
    static void tab(int tab)
    {
        // The left soft key must open the bag: game screen state 16, bag state 0.
        press(SOFT_LEFT);
        assertEquals(16, canvas.gameScreen.state);
        assertEquals(0, GameUtil.bagScreen.state);
        for(int i = 0; i < tab; i++)
            press(RIGHT);
        press(FIRE);
    }

    static void close()
    {
        // Up to three right soft presses back out of nested bag states; the assert fails if town
        // state 19 is still not reached.
        for(int i = 0; i < 3 && canvas.gameScreen.state != 19; i++)
            press(SOFT_RIGHT);
        assertEquals(19, canvas.gameScreen.state);
    }

    static void go(int index)
    {
        // Steps the grid cursor one cell at a time toward index.
        while(GameUtil.bagScreen.gridIndex != index)
            press(GameUtil.bagScreen.gridIndex > index ? LEFT : RIGHT);
    }

    @Test
    public void achievementsAndStatusShow()
    {
        tab(0);
        frames(5);
        assertEquals(0, GameUtil.bagScreen.state);
        // LEFT, FIRE, FIRE reaches bag state 8, and one right soft press returns to state 0.
        keys(LEFT, FIRE, FIRE);
        assertEquals(8, GameUtil.bagScreen.state);
        press(SOFT_RIGHT);
        assertEquals(0, GameUtil.bagScreen.state);
        close();
    }

    @Test
    public void itemsMoveMergeAutoPotionAndDiscard()
    {
        GameUtil.bagScreen.mainGrid.addItems(new ItemData(128), 5);
        Inventory bag = GameUtil.bagScreen.mainGrid.pages[0];
        tab(1);
        pick(128);
        int from = GameUtil.bagScreen.gridIndex;
        keys(FIRE, DOWN, DOWN, DOWN, FIRE);
        // Moves right to the first empty slot in at most six steps. Splitting there leaves 3 in
        // the source and 2 in the target, and carrying the 2 back merges them into 5.
        for(int i = 0; bag.items[GameUtil.bagScreen.gridIndex] != null && i < 6; i++)
            press(RIGHT);
        int to = GameUtil.bagScreen.gridIndex;
        keys(FIRE, UP, FIRE);
        assertEquals(3, bag.counts[from]);
        assertEquals(2, bag.counts[to]);
        keys(FIRE, DOWN, DOWN, DOWN, FIRE);
        go(from);
        press(FIRE);
        assertNull(bag.items[to]);
        assertEquals(5, bag.counts[from]);

        // This menu path raises healthThreshold by exactly one.
        int percent = GameUtil.healthThreshold;
        keys(FIRE, DOWN, FIRE, UP, FIRE);
        assertEquals(percent + 1, GameUtil.healthThreshold);

        // The discard path asks for a confirmation, after which no item 128 is left.
        keys(FIRE, UP, FIRE);
        yes();
        assertEquals(0, count(128));
        close();
    }

    @Test
    public void itemsUsePotionsAndEquip()
    {
        GameUtil.bagScreen.mainGrid.addItems(new ItemData(128), 2);
        GameUtil.bagScreen.mainGrid.addItems(new ItemData(131), 1);
        GameUtil.player.health = 100;
        GameUtil.player.energy = 10;
        tab(1);
        pick(128);
        keys(FIRE, FIRE);
        // Health 100 becomes 1100 and energy 10 becomes 510, so here item 128 restores 1000 health
        // and item 131 restores 500 energy.
        assertEquals(1100, GameUtil.player.health);
        assertEquals(1, count(128));
        pick(131);
        keys(FIRE, FIRE);
        assertEquals(510, GameUtil.player.energy);
        assertEquals(0, count(131));

        int maxEnergy = GameUtil.player.maxEnergy;
        // Unequipping gear slot 0 puts item 100 in the bag and lowers maxEnergy; equipping it
        // again restores the old maximum.
        keys(UP, FIRE, FIRE);
        assertNull(GameUtil.bagScreen.getGearItem(0));
        assertEquals(1, count(100));
        assertTrue(GameUtil.player.maxEnergy < maxEnergy);
        keys(DOWN, DOWN, DOWN);
        pick(100);
        keys(FIRE, FIRE);
        assertEquals(100, GameUtil.bagScreen.getGearItem(0).itemId);
        assertEquals(maxEnergy, GameUtil.player.maxEnergy);
        close();
    }

    @Test
    public void petsTabSelectsTheActivePet()
    {
        // With pets on pages 0 and 1, choosing the lower one sets actionMode 1 and choosing the
        // upper one sets it to 0.
        GameUtil.bagScreen.petGrid.pages[0].add(new ItemData(149));
        GameUtil.bagScreen.petGrid.pages[1].add(new ItemData(150));
        tab(2);
        keys(DOWN, FIRE);
        assertEquals(1, GameUtil.actionMode);
        keys(UP, FIRE);
        assertEquals(0, GameUtil.actionMode);
        close();
    }

    @Test
    public void questLogShowsAndAbandonsAQuest()
    {
        // Option 1 of the smith accepts quest 7. Abandoning it from the quest log returns it to
        // open status 1, which leaves no accepted quest in list 1.
        npcOption(SMITH, 1);
        keys(FIRE, FIRE);
        waitForScreen(canvas.gameScreen, 19);
        assertEquals(3, QuestScript.quests[7].status);
        tab(3);
        press(FIRE);
        assertEquals(7, GameUtil.bagScreen.state);
        press(FIRE);
        yes();
        assertEquals(1, QuestScript.quests[7].status);
        assertEquals(0, QuestScript.getQuestCount(1));
        close();
    }

    @Test
    public void saveThenContinueBringsBackThePlayer()
    {
        // Merchant option 1 accepts quest 6, and option 4 saves, as the popup text confirms. After
        // leaving, the test changes the bag, money and level, and continue must bring back the
        // saved values and the quest state.
        GameUtil.bagScreen.mainGrid.addItems(new ItemData(130), 4);
        GameStats.baseLevel = 3;
        npcOption(MERCHANT, 1);
        keys(FIRE, FIRE);
        waitForScreen(canvas.gameScreen, 19);
        npcOption(MERCHANT, 4);
        assertEquals("保存完毕", GameUtil.bagScreen.popupText);
        int money = GameStats.money;
        String bag = contents(GameUtil.bagScreen.mainGrid), worn = contents(GameUtil.bagScreen.gearGrid);
        frames(10);
        press(FIRE);
        leave();

        GameUtil.bagScreen.mainGrid.removeItem(130, 4);
        GameStats.money += 1234;
        GameStats.baseLevel = 1;
        // From the town this key path reaches menu state 1, where FIRE continues the save.
        keys(SOFT_RIGHT, UP, FIRE, FIRE);
        waitForScreen(canvas.menuScreen, 1);
        press(FIRE);
        waitForScreen(canvas.gameScreen, 19);
        assertEquals(bag, contents(GameUtil.bagScreen.mainGrid));
        assertEquals(worn, contents(GameUtil.bagScreen.gearGrid));
        assertEquals(4, count(130));
        assertEquals(money, GameStats.money);
        assertEquals(3, GameStats.baseLevel);
        assertEquals(3, QuestScript.quests[6].status);
    }

    static String contents(ItemGrid grid)
    {
        // Writes one page:slot=itemxcount entry per occupied slot, page by page, such as
        // 0:3=130x4; equal strings mean the same items in the same slots.
        StringBuffer s = new StringBuffer();
        for(int p = 0; p < grid.pageCount(); p++)
            for(int i = 0; i < grid.pages[p].capacity; i++)
                if(grid.pages[p].items[i] != null)
                    s.append(p).append(':').append(i).append('=').append(grid.pages[p].items[i].itemId).append('x').append(grid.pages[p].counts[i]).append(' ');
        return s.toString();
    }
}
