/*
 * Each test starts in the town (state 19), where TownHarness returns the screen before every test.
 * Most open an NPC menu with npcOption, work in the bag state it opens and come back with leave.
 * Results are read from bag counts by item id and from GameStats money and crystals.
 */
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** The town and the NPC services, entered by continuing from a save. The teleport test leaves the town and runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TownTest extends TownHarness
{
    @Test
    public void crystalShopBuysWithCrystals()
    {
        // Row 3 of the smith's menu opens the crystal shop (bag state 1).
        npcOption(SMITH, 3);
        assertEquals(1, GameUtil.bagScreen.state);
        int crystals = GameStats.crystals, money = GameStats.money;
        keys(UP, FIRE, FIRE, FIRE);
        yes();
        assertEquals(1, count(140));
        // One item 140 costs 50 crystals and no money.
        assertEquals(crystals - 50, GameStats.crystals);
        assertEquals(money, GameStats.money);
        leave();
    }

    @Test
    public void depotTakesAndGivesBackTwoStacks()
    {
        npcOption(MERCHANT, 3);
        assertEquals(4, GameUtil.bagScreen.state);
        int stones = count(144);
        // The single 152 and the whole stack of 144 go into the depot and then come back in full.
        pick(152);
        keys(FIRE, FIRE);
        pick(144);
        keys(FIRE, FIRE);
        assertEquals(0, count(152) + count(144));
        assertEquals(1, GameUtil.bagScreen.depotGrid.countOf(152));
        assertEquals(stones, GameUtil.bagScreen.depotGrid.countOf(144));
        keys(UP, FIRE, FIRE, RIGHT, FIRE, FIRE);
        assertEquals(1, count(152));
        assertEquals(stones, count(144));
        // Once both stacks are back, the depot's first page holds nothing.
        assertEquals(0, GameUtil.bagScreen.depotGrid.pages[0].count);
        leave();
    }

    @Test
    public void forgeUpgradesWeaponWithStone()
    {
        press(SOFT_LEFT);
        // Soft left opens the bag, and these keys take weapon 100 off, so that it lies in the bag
        // grid where the forge can pick it.
        keys(RIGHT, FIRE, UP, FIRE, FIRE, SOFT_RIGHT, SOFT_RIGHT);
        ItemData weapon = GameUtil.bagScreen.mainGrid.findItemById(100);
        assertNotNull("weapon taken off into the bag", weapon);
        int attack = weapon.stats.attack, money = GameStats.money, stones = count(144);
        // Row 2 of the smith's menu is the forge (bag state 2): the weapon goes in first, then
        // stone 144, then yes.
        npcOption(SMITH, 2);
        assertEquals(2, GameUtil.bagScreen.state);
        pick(100);
        keys(FIRE, FIRE);
        pick(144);
        keys(FIRE, FIRE);
        yes();
        assertEquals("升级成功", GameUtil.bagScreen.popupText);
        assertEquals(1, weapon.stats.enhanceLevel);
        assertTrue(weapon.stats.attack > attack);
        assertEquals(stones - 1, count(144));
        // The upgrade costs one stone and 100 money and sets enhanceLevel to 1.
        assertEquals(money - 100, GameStats.money);
        frames(30);
        press(FIRE);
        leave();
    }

    @Test
    public void moneyShopGuardTooLittleMoney()
    {
        int money = GameStats.money;
        // 50 money is too little for the first item in the money shop, so the purchase stops at
        // subState 5 with a popup and buys nothing. The real sum is put back before leaving.
        GameStats.money = 50;
        npcOption(MERCHANT, 2);
        keys(UP, FIRE, FIRE);
        assertEquals(5, GameUtil.bagScreen.subState);
        assertEquals("您的晶石不够", GameUtil.bagScreen.popupText);
        assertEquals(50, GameStats.money);
        assertEquals(0, count(128));
        GameStats.money = money;
        frames(10);
        press(FIRE);
        leave();
    }

    @Test
    public void npcMenusOpenFromTownWithTheirOptions()
    {
        // These are the expected menu item ids for the merchant, the teleporter and the smith;
        // each menu opens in gameScreen state 16 with bag state 5.
        byte menus[][] = { {0, 1, 2, 4, 5}, {0, 1, 6, 8, 5}, {0, 1, 3, 7} };
        for(int i = 0; i < 3 && npcIndex() != 0; i++)
            press(RIGHT);
        for(int npc = 0; npc < 3; npc++)
        {
            assertEquals(npc, npcIndex());
            press(FIRE);
            assertEquals(16, canvas.gameScreen.state);
            assertEquals(5, GameUtil.bagScreen.state);
            assertArrayEquals(menus[npc], GameUtil.dialogObjA.menuItems);
            leave();
            press(RIGHT);
        }
        // LEFT goes back to the smith. Soft left opens the bag (bag state 0), two soft rights step
        // out to the pause menu (state 0), and one more returns to the town.
        press(LEFT);
        assertEquals(2, npcIndex());
        press(RIGHT);
        press(SOFT_LEFT);
        assertEquals(16, canvas.gameScreen.state);
        assertEquals(0, GameUtil.bagScreen.state);
        keys(SOFT_RIGHT, SOFT_RIGHT);
        assertEquals(0, canvas.gameScreen.state);
        press(SOFT_RIGHT);
        assertEquals(19, canvas.gameScreen.state);
    }

    @Test
    public void questAcceptedThenTurnedInWithMoneyShopItems()
    {
        QuestScript.Quest quest = QuestScript.quests[6];
        npcOption(MERCHANT, 1);
        assertEquals(3, GameUtil.bagScreen.state);
        press(FIRE);
        assertEquals(6, GameUtil.bagScreen.state);
        press(FIRE);
        waitForScreen(canvas.gameScreen, 19);
        // Accepting the quest sets quest 6 to status 3.
        assertEquals(3, quest.status);

        int money = GameStats.money;
        npcOption(MERCHANT, 2);
        keys(UP, FIRE, FIRE, UP, UP, FIRE);
        yes();
        keys(RIGHT, FIRE, FIRE, FIRE);
        yes();
        assertEquals(3, count(128));
        assertEquals(1, count(131));
        // Three of item 128 and one of item 131 cost 400 together.
        assertEquals(money - 400, GameStats.money);
        leave();
        npcOption(MERCHANT, 2);
        pick(131);
        keys(FIRE, FIRE);
        yes();
        assertEquals(0, count(131));
        // Selling 131 back returns 10, leaving money 390 below the start.
        assertEquals(money - 390, GameStats.money);
        leave();

        npcOption(MERCHANT, 1);
        keys(FIRE, FIRE);
        waitForScreen(canvas.gameScreen, 19);
        assertEquals(4, quest.status);
        assertEquals(0, count(128));
        // Turning in takes all three 128 and lifts the status to 4. Money ends 90 below the start,
        // so the quest paid 300.
        assertEquals(money - 90, GameStats.money);
    }

    @Test
    public void talkShowsTheNpcDialogue()
    {
        npcOption(MERCHANT, 0);
        waitForScreen(canvas.gameScreen, 8);
        assertEquals("20", GameUtil.dialogName);
        press(FIRE);
        waitForScreen(canvas.gameScreen, 19);
    }

    @Test
    public void teleportNeedsItsQuestThenStartsTheStage()
    {
        npcOption(1, 2);
        // Row 2 of the teleporter's menu opens bag state 9; before its quest is taken, fire only
        // shows a popup.
        assertEquals(9, GameUtil.bagScreen.state);
        press(FIRE);
        assertEquals("需任务开启", GameUtil.bagScreen.popupText);
        frames(10);
        press(FIRE);
        leave();
        // Row 1 takes the quest, whose dialogue must be answered through before the stage row
        // starts stage 20.
        npcOption(1, 1);
        keys(FIRE, FIRE);
        waitForScreen(canvas.gameScreen, 8);
        assertEquals("the quest's dialogue", "dialog0", GameUtil.dialogName);
        waitFor("the town", () -> {
            if(canvas.gameScreen.state == 8)
                press(FIRE);
            return canvas.gameScreen.state == 19;
        });
        npcOption(1, 2);
        press(FIRE);
        waitForScreen(canvas.gameScreen, 1);
        assertEquals(20, GameUtil.stageType);
    }
}
