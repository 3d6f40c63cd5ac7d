/*
 * Runs the inventory and menu overlay. It covers the bag tabs (status, equipment, pets, accepted
 * quests and achievements), the shop, store, depot and upgrade panels, the offered quest list and
 * its detail pages, the NPC service menu and the stage picker. Each render call first runs any
 * fully specified pendingAction, then rebuilds the active grid, page and selected item from three
 * indices, draws the panel chosen by state, and then draws one overlay chosen by subState or the
 * upgrade transition. Key input is read inside those draw methods, which fill pendingAction across
 * menus, count boxes and yes/no dialogs, so a chosen action runs on a later call. Panels must be
 * switched through enterState, which resets cursors, the pending action and grid links, and load
 * must read fields in the order save writes them.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class BagScreen
{
    /**
     * Quest runtime built from the script resource. Quest accept, complete and abandon go through
     * it, and bag changes that alter item counts are reported to it through onItemCountChanged.
     */
    public QuestScript script = null;

	/**
	 * Sprite fields stay null until loadImages runs, and the render methods draw them without null
	 * checks, so loadImages must be called before the first render.
	 */
	private Sprite bagBackground = null;
	private Sprite bagTopBackLeft = null;
	private Sprite bagTopBackRight = null;
	private Sprite bagTopWordLeft = null;
	private Sprite bagTopWordRight = null;
	private Sprite petFrame = null;
	private Sprite petWord = null;
	public Sprite petArrow = null;
	private Sprite successFrame1 = null;
	private Sprite successFrame2 = null;
	/**
	 * Animation for the upgrade transition. startTransition rewinds it to action 0, and
	 * renderTransition draws it and advances it one frame per call.
	 */
	private AnimatedSprite effects = null;
	/**
	 * Vertical strip of 28-pixel cursor frames. drawCursor cycles rows 0 to 2 for the live cursor
	 * and always uses row 1 for the move-source marker.
	 */
	public Sprite selectFrame = null;
	private Sprite rectFrame = null;
	private Sprite countArrow = null;
	public Sprite slotFrame = null;
	public Sprite nameFrame = null;
	private Sprite arrowUp = null;
	private Sprite arrowDown = null;
	public Sprite cursorFrame = null;
	private Sprite petFangyuWord = null;
	private Sprite petMingzhongWord = null;
	private Sprite petGedouWord = null;
	/**
	 * Indexed directly by action id when the action menu is drawn, so every id an actions list can
	 * hold needs an entry here. loadImages fills ids 0 to 14.
	 */
	private Sprite[] menuWords = null;
	public Sprite wordShi = null;
	public Sprite wordFou = null;
	private Sprite[] infoDownNumbers = null;
	/**
	 * Thirteen glyphs. The first ten go to drawNumber, and index 10 is drawn on its own between
	 * the two bounds of a stage range.
	 */
	public Sprite[] moneyNumbers = null;
	private Sprite[] redNumbers = null;
	private Sprite[] greenNumbers = null;
	public Sprite[] whiteNumbers = null;
	/**
	 * Pet animation. Each place in this class that changes the active pet sets its action to
	 * actionMode + 2.
	 */
	private AnimatedSprite petEffects = null;
	public Sprite background = null;
	private Sprite cornerBrm = null;
	private Sprite moneyIcon = null;
	private Sprite stateBar = null;
	private Sprite infoFrame = null;
	private Sprite lifeBar = null;
	private Sprite manaBar = null;
	public Sprite[] levelNumbers = null;
	public Sprite[] bigLevelNumbers = null;
	/**
	 * Eleven glyphs: digits 0 to 9 for drawNumber, plus index 10, which the status tab draws
	 * between a current value and its maximum.
	 */
	public Sprite[] barNumbers = null;
	private Sprite baojiWord = null;
	private Sprite equipIcon = null;

    // For each pending action: the pendingAction slots that must be filled before it runs
    private static final byte[][] actionRequirements = new byte[][] { {0}, {0, 1}, {0, 2}, {0, 3, 2}, {0, 3, 2}, {0}, {0, 2}, {0, 3}, {0, 2}, {0, 1, 3}, {0}, {0}, {0}, {0}, {0, 1}, {0, 2}, {0, 2}   };

    /**
     * Owning screen. It supplies key input through consumeKeyAndClear and clearInput, its own
     * state (16 changes what renderOverlay draws), and the game object used for text boxes, the
     * exp bar and item frames.
     */
    private BaseScreen host = null;
    public ItemGrid mainGrid = null;
    public ItemGrid gearGrid = null;
    /**
     * Either shopGrid or storeGrid. The NPC menu sets it before enterState(1), which reads it to
     * link the bag page upward to the right grid. Purchases pay money when it is shopGrid and
     * crystals otherwise.
     */
    public ItemGrid currentGrid = null;
    public ItemGrid shopGrid = null;
    public ItemGrid storeGrid = null;
    public ItemGrid depotGrid = null;
    public ItemGrid petGrid = null;
    /**
     * Lookup for activeGridIndex and for the first number of every neighbour target: 0 bag, 1
     * gear, 2 shop, 3 depot, 4 pets, 5 store.
     */
    private ItemGrid[] grids = null;
    /**
     * Recomputed from activeGridIndex at the start of every render, so assigning it directly has
     * no lasting effect.
     */
    public ItemGrid activeGrid = null;

	/**
	 * Page of activeGrid chosen by activePageIndex, also refreshed each render. The panel draw
	 * methods read its origin, columns and scroll to place the cursor.
	 */
	public Inventory activePage = null;

	/**
	 * Item in the slot under the cursor, refreshed each render. It is null for an empty slot,
	 * which is why fire on the grid opens the action menu only when it is set.
	 */
	public ItemData selectedItem = null;
	/**
	 * Pixel centre of the cursor cell, computed by the panel draw methods. renderActionMenu opens
	 * its box just up and left of this point.
	 */
	private int drawX = 0;
	private int drawY = 0;

	/**
	 * Question shown in the yes/no dialog (subState 3), set by showDialog.
	 */
	private String confirmText = null;
	/**
	 * Message shown in the timed popup (subState 5), set by showPopup.
	 */
	public String popupText = null;
	/**
	 * Wrapped stat text and label of selectedItem. It is built when subState 4 is entered and
	 * drawn by renderItemInfo.
	 */
	private String[] itemInfoLines = null;
	/**
	 * Wrapped body text of the quest and achievement detail pages, built in enterState for states
	 * 6, 7 and 8.
	 */
	private String[] dialogText = null;
	/**
	 * Action being built across several calls. [0] is the action id. [1] is a parameter: a gear
	 * page, a pet page, or 0 for merge and 1 for swap in a move. [2] is the yes/no answer, where 1
	 * confirms. [3] is a quantity. -1 marks an empty slot, and applyPendingAction runs the action
	 * once every slot that actionRequirements lists for the id is filled.
	 */
	private short[] pendingAction = {-1, -1, -1, -1};
	/**
	 * Page and slot an item is moved from while pendingAction[0] is 9. They are set when the move
	 * is chosen and read when the destination is confirmed.
	 */
	private Inventory sourcePage = null;
	private short sourceIndex = 0;
	/**
	 * Counts render calls while the popup is open, so the key that opened it cannot close it at
	 * once.
	 */
	private short popupTimer = 0;

	/**
	 * Hold counters: [0] for grid and list navigation, [1] for the yes/no dialog. Most key
	 * handlers zero them, and the NPC menu counts [0] up to 6.
	 */
	public byte[] inputHold = { 0, 0 };
    /**
     * Row and column of gridIndex on the active page. The panel draw methods recompute them just
     * before handleGridInput, which reads them to decide when to scroll or jump to a neighbour
     * page.
     */
    private short cursorRow = 0;
	private byte cursorColumn = 0;
	/**
	 * Index into grids of the grid holding the cursor. It changes through moveCursorTo or is reset
	 * to 0 when a panel is entered or left.
	 */
	private byte activeGridIndex = 0;
    public byte activePageIndex = 0;
    /**
     * Slot on the active page. render sets it back to 0 when it exceeds the page capacity, and on
     * the pet grid.
     */
    public short gridIndex = 0;
	/**
	 * Highlighted row of the action menu, reset to 0 each time the menu opens.
	 */
	private byte selectedRow = 0;
	/**
	 * Bag tab: 0 status, 1 equipment, 2 pets, 3 accepted quests, 4 achievements.
	 */
	private byte menuIndex = 0;
	/**
	 * Yes/no choice. 1 puts the cursor on the wordShi sprite at x 83, and 0 puts it on the wordFou
	 * sprite at x 158. The value is copied into pendingAction[2], where only 1 lets an action go
	 * ahead, and every dialog opens on 0.
	 */
	private byte choiceIndex = 0;
	/**
	 * Number shown in the count box. It starts at 1 unless showQuantityDialog presets it, and goes
	 * back to 1 when the box is confirmed or cancelled.
	 */
	private int quantity = 1;
	/**
	 * Highlighted entry of the NPC service menu.
	 */
	private byte cursorIndex = 0;
	/**
	 * Row in the offered quest list (quest list type 0), shown in state 3 and detailed in state 6.
	 */
	private byte taskIndex = 0;
	/**
	 * Row in the accepted quest list (type 1) on bag tab 3, detailed and abandoned in state 7.
	 */
	private byte taskCursor = 0;
	/**
	 * Row in the achievement list on bag tab 4, detailed in state 8.
	 */
	private byte achievementCursor = 0;
	/**
	 * Upper bound of the count box, never above 99.
	 */
	private int maxCount = 0;

    /**
     * Whether the current bag tab has input focus. While false, left and right switch tabs; while
     * true, the tab's own list or grid takes the keys.
     */
    private boolean menuActive = false;
    /**
     * Set when this screen asks to be closed. enterState clears it, and renderOverlay draws the
     * frame in the NPC menu only once it is set.
     */
    public boolean exitRequested = false;
    /**
     * First visible row of whichever quest list is showing; the offered and accepted lists share
     * it.
     */
    private int taskScroll = 0;
    private int achievementScroll = 0;

    /**
     * Panel: 0 bag tabs, 1 shop or store, 2 upgrade, 3 offered quests, 4 depot, 5 NPC menu, 6
     * offered quest detail, 7 accepted quest detail, 8 achievement detail, 9 stage picker.
     */
    public byte state = 0;
    /**
     * Overlay drawn after the panel: 0 none, 1 action menu, 3 yes/no dialog, 4 item info, 5 popup,
     * 6 count box. Most panels ignore keys while it is not 0.
     */
    public byte subState = 0;
    /**
     * Six values picked from tables when a pet is fed. Each is raised by a quarter of the matching
     * pet stat when the pet's growth bar fills.
     */
    private int[] actionValues = new int[6];
    /**
     * Selected cell of the stage grid, 0 to 5, laid out two per row.
     */
    private byte stageCursor = 0;
    /**
     * Offsets of the three equipment slots from the panel origin (32, 58). Slot i also uses row i
     * of the equipment icon strip and gear page i.
     */
    private static final short[][] equipSlotPositions = {{26, 47}, {26, 75}, {26, 103}};
    /**
     * Upgrade inputs: [0] is the item to improve and [1] is the stone. The array is replaced by a
     * fresh empty one whenever an upgrade is cancelled, declined, too expensive, or its transition
     * ends.
     */
    private ItemData[] upgradeSlots = new ItemData[2];
    /**
     * Stage rows: [0] is the stage type handed to GameUtil, [1] is the index into
     * QuestScript.quests whose quest must be open, and [2] and [3] are the two numbers shown as
     * the stage's range. Rows 0 to 5 form the first page and rows 6 to 11 the second, chosen by
     * pageOffset.
     */
    private static final short[][] stageTable = {
	{0x14, 0, 1, 5}, {5, 1, 6, 10}, {10, 2, 11, 15}, {12, 4, 16, 20}, {53, 5, 0x15, 25}, {59, 1, 0x1a, 30},
	{2, 0, 2, 7}, {9, 1, 9, 14}, {0x10, 2, 0x10, 0x15}, {0x17, 3, 0x17, 0x1c}, {0x1e, 4, 0x1e, 0x23}, {0x25, 5, 0x25, 0x2a}
    };
    /**
     * 0 or 6: which half of stageTable the stage picker shows, set by the NPC menu entry that
     * opened it.
     */
    private byte pageOffset = 0;
    /**
     * While true, render draws the upgrade animation instead of any subState overlay.
     */
    private boolean transitioning = false;
    /**
     * Render calls since the transition started. From 17 on, the screen is filled white, and at 21
     * the transition ends.
     */
    private int transitionTimer = 0;

    /**
     * Builds the six item grids, their fixed navigation links and fixed action lists. Slot
     * capacities are set later by initDefaultItems or load, and sprites by loadImages.
     */
    public BagScreen(BaseScreen host)
    {
        this.script = new QuestScript("/res/script.qsc", 1, 156);
        this.host = host;

	// Gear and pet grids are built with 3 and their pages 0 to 2 are wired below; this class uses
	// only page 0 of the other grids.
	mainGrid = new ItemGrid(1);
	mainGrid.setLayout(2, 6);
	gearGrid = new ItemGrid(3);
	gearGrid.setLayout(1, 1);
	shopGrid = new ItemGrid(1);
	shopGrid.setLayout(2, 6);
	storeGrid = new ItemGrid(1);
	storeGrid.setLayout(2, 6);
	depotGrid = new ItemGrid(1);
	depotGrid.setLayout(2, 6);
	petGrid = new ItemGrid(3);
	petGrid.setLayout(1, 1);

	// This order must match the first number of every neighbour target and every moveCursorTo
	// call.
	grids = new ItemGrid[6];
	grids[0] = mainGrid;
	grids[1] = gearGrid;
	grids[2] = shopGrid;
	grids[3] = depotGrid;
	grids[4] = petGrid;
	grids[5] = storeGrid;

        // Each link is {grid index, page index} for one direction: 0 up, 1 down, 2 left, 3 right,
        // in the order handleGridInput reads neighbors. The gear pages form a vertical chain, and
        // going down from the last one lands on bag page 0.
        gearGrid.pages[0].setNeighbor(new int[] { 1, 1 }, 1);
        gearGrid.pages[1].setNeighbor(new int[] { 1, 0 }, 0);
        gearGrid.pages[1].setNeighbor(new int[] { 1, 2 }, 1);
        gearGrid.pages[2].setNeighbor(new int[] { 1, 1 }, 0);
        gearGrid.pages[2].setNeighbor(new int[] { 0, 0 }, 1);

        // Pet pages chain the same way, but the last pet page gets no down link here. The bag
        // page's up link to the pets is set when the pets tab is entered.
        petGrid.pages[0].setNeighbor(new int[] { 4, 1 }, 1);
        petGrid.pages[1].setNeighbor(new int[] { 4, 0 }, 0);
        petGrid.pages[1].setNeighbor(new int[] { 4, 2 }, 1);
        petGrid.pages[2].setNeighbor(new int[] { 4, 1 }, 0);

        // Fixed action menus by action id: gear offers 10 then 5, shop and store 3 then 5, depot
        // 12, 5 and 9, and pets 14 then 5. The bag grid's list is rebuilt in renderActionMenu for
        // each selection.
        gearGrid.actions = new byte[] { 10, 5 };
        shopGrid.actions = new byte[] { 3, 5 };
        storeGrid.actions = new byte[] { 3, 5 };
        depotGrid.actions = new byte[] { 12, 5, 9 };
        petGrid.actions = new byte[] { 14, 5 };
    }

    /**
     * Recreates the depot page with the given slot count and links its down direction to bag page
     * 0. load passes the saved capacity, and a new game passes 18.
     */
    private void resetDepotSlot(int capacity, int page) {
        this.depotGrid.createPage(capacity, page);
        this.depotGrid.pages[0].setNeighbor(new int[]{0, 0}, 1);
    }

    /**
     * Switches panel. It clears input, focus, cursors, the popup timer, the hold counters, the
     * pending action and the three text scroll offsets, then does per-panel setup. Callers that
     * want to keep a list position save it before this call and restore it after.
     */
    public final void enterState(int next)
    {
        this.host.clearInput();
        this.menuActive = false;
        this.exitRequested = false;
        this.subState = 0;
        this.activePageIndex = 0;
        this.activeGridIndex = 0;
        this.gridIndex = 0;
        this.menuIndex = 0;
        this.cursorIndex = 0;
        this.stageCursor = 0;
        this.popupTimer = 0;

        for (int i = 0; i < this.inputHold.length; i++) {
            this.inputHold[i] = 0;
        }

        // Dropping the pending action here means a half-built action never carries over into
        // another panel.
        for (int i = 0; i < this.pendingAction.length; i++) {
            this.pendingAction[i] = -1;
        }

        // Index 0 scrolls item descriptions, 1 the yes/no text, and 2 the popup text, matching the
        // offset index passed to drawScrollingText.
        GameUtil.textScrollOffsets[0] = 0;
        GameUtil.textScrollOffsets[1] = 0;
        GameUtil.textScrollOffsets[2] = 0;
        this.host.game.textScroll = 0;
        this.state = (byte) next;

        switch (next)
        {
            // Bag: zeroes the list cursors and scrolls, and links up from the bag page to gear
            // page 0.
            case 0:
                this.taskCursor = 0;
                this.achievementCursor = 0;
                this.taskScroll = 0;
                this.achievementScroll = 0;
                this.mainGrid.pages[0].setNeighbor(new int[]{1, 0}, 0);
                break;
            case 1:
                // currentGrid must already be set. The shop links the bag page up to grid 2, and
                // any other goods grid links it to the store grid 5.
                if (this.currentGrid == this.shopGrid)
                    this.mainGrid.pages[0].setNeighbor(new int[]{2, 0}, 0);
                else
                    this.mainGrid.pages[0].setNeighbor(new int[]{5, 0}, 0);
                break;
            case 2:
                // {-1, -1} makes moveCursorTo ignore the up key, so the cursor stays on the bag
                // page during upgrades.
                this.mainGrid.pages[0].setNeighbor(new int[]{ -1, -1 }, 0);
                break;
            case 3:
                // The offered list opens on its first row; taskScroll is left as it is here.
                this.taskIndex = 0;
                break;
            case 4:
                // Depot: up from the bag page enters depot page 0.
                this.mainGrid.pages[0].setNeighbor(new int[]{3, 0}, 0);
                break;
            case 6:
                // Builds the offered quest text: name, description, then a targets block and a
                // rewards block. Each block appears only when its array is not null.
                String desc6 = "";
                desc6 = desc6 + "任务名:  " + QuestScript.getQuestName(this.taskIndex, 0, 0) + "\n";
                desc6 = desc6 + "任务描述:  \n";
                desc6 = desc6 + QuestScript.getQuestDescription(this.taskIndex, 0) + "\n";
                String[] target6 = QuestScript.getQuestTargets(this.taskIndex, 0);

                if (target6 != null)
                {
                    desc6 = desc6 + "任务目标:  \n";

                    for (int i = 0; i < target6.length; ++i)
                    {
                        desc6 = desc6 + target6[i] + "\n";
                    }

                    // When the targets array is empty, a single line naming the NPC at the quest's
                    // npcIds[1] takes the place of the list.
                    if (target6.length == 0)
                    {
                        desc6 = desc6 + "和" + QuestScript.getNpcName(QuestScript.quests[QuestScript.getQuestId(this.taskIndex, 0)].npcIds[1]) + "对话" + "  \n";
                    }
                }

                String[] reward6 = QuestScript.getQuestRewards(this.taskIndex, 0);

                if (reward6 != null)
                {
                    desc6 = desc6 + "任务奖励:  \n";

                    for (int i = 0; i < reward6.length; ++i)
                    {
                        desc6 = desc6 + reward6[i] + "\n";
                    }

                    // An empty rewards array gets one placeholder line instead of an empty
                    // section.
                    if (reward6.length == 0)
                    {
                        desc6 = desc6 + "无" + "  \n";
                    }
                }

                // Wrapped to 156 pixels for drawTextBox.
                this.dialogText = GameUtil.wrapText(desc6, 156, GameCanvas.gameFont, true);
                break;
            case 7:
                // Same layout as case 6, but for the accepted quest under taskCursor, looked up in
                // list type 1.
                String desc7 = "";
                desc7 = desc7 + "任务名:  " + QuestScript.getQuestName(this.taskCursor, 1, 0) + "\n";
                desc7 = desc7 + "任务描述:  \n";
                desc7 = desc7 + QuestScript.getQuestDescription(this.taskCursor, 1) + "\n";
                String[] target7 = QuestScript.getQuestTargets(this.taskCursor, 1);

                if (target7 != null)
                {
                    desc7 = desc7 + "任务目标:  \n";

                    for (int i = 0; i < target7.length; ++i)
                    {
                        desc7 = desc7 + target7[i] + "\n";
                    }

                    if (target7.length == 0)
                    {
                        desc7 = desc7 + "和" + QuestScript.getNpcName(QuestScript.quests[QuestScript.getQuestId(this.taskCursor, 1)].npcIds[1]) + "对话" + "  \n";
                    }
                }

                String[] reward7 = QuestScript.getQuestRewards(this.taskCursor, 1);

                if (reward7 != null)
                {
                    desc7 = desc7 + "任务奖励:  \n";

                    for (int i = 0; i < reward7.length; ++i)
                    {
                        desc7 = desc7 + reward7[i] + "\n";
                    }

                    if (reward7.length == 0)
                    {
                        desc7 = desc7 + "无" + "  \n";
                    }
                }

                this.dialogText = GameUtil.wrapText(desc7, 156, GameCanvas.gameFont, true);
                break;
            case 8:
                // Achievement detail uses column 1 of the achievement's text entry; the list shows
                // column 0 as the title.
                this.dialogText = GameUtil.wrapText(GameUtil.achievementTexts[this.achievementCursor][1], 156, GameCanvas.gameFont, true);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the overlay and clears input, so the key that opened it is not read again by the
     * overlay. Only some overlays need extra setup.
     */
    private void enterSubState(int next)
    {
        this.subState = (byte) next;
        this.host.clearInput();

        switch (next)
        {
            case 1:
                // The action menu opens on its first row.
                this.selectedRow = 0;
                break;
            case 3:
                // The yes/no dialog opens on choice 0, with its text scrolled back to the start.
                this.choiceIndex = 0;
                GameUtil.textScrollOffsets[1] = 0;
                break;
            case 4:
                // Item info text is the stat text followed by the label, wrapped to 146 pixels.
                this.itemInfoLines = GameUtil.wrapText(this.selectedItem.statText + "\n" + this.selectedItem.label, 146, GameCanvas.gameFont, true);
                break;
            case 5:
                GameUtil.textScrollOffsets[2] = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Draws the current panel and overlay and handles their keys.
     */
    public final void render(Graphics g)
    {
        // Runs first, so an action completed by the previous call's input is applied before the
        // page and selection below are recomputed, and this call already draws the result.
        this.applyPendingAction();
        // Rebuilds the cursor context from the three indices, so the rest of the class only
        // changes the indices.
        this.activeGrid = this.grids[this.activeGridIndex];
        this.activePage = this.activeGrid.pages[this.activePageIndex];

        // Pages differ in size, so a gridIndex left above the active page's capacity falls back to
        // slot 0.
        if (this.gridIndex > this.activePage.capacity)
        {
            this.gridIndex = 0;
        }

        // Pet pages have one slot each, so the cursor is pinned to slot 0 there.
        if (this.activeGrid == this.petGrid)
        {
            this.gridIndex = 0;
        }

        this.selectedItem = this.activePage.items[this.gridIndex];
        // The shared frame is drawn before the panel, so panel art sits on top of it.
        this.renderOverlay(g);

        switch (this.state)
        {
            case 0:
                this.renderBagTab(g);
                break;
            case 1:
                this.renderShopPanel(g);
                break;
            case 2:
                this.renderUpgradePanel(g);
                break;
            case 3:
                this.renderTaskTab(g);
                break;
            case 4:
                this.renderDepotPanel(g);
                break;
            case 5:
                this.renderNpcMenu(g);
                break;
            case 6:
                this.renderTaskDetail(g);
                break;
            case 7:
                this.renderDiscardConfirm(g);
                break;
            case 8:
                this.renderSimpleDetail(g);
                break;
            case 9:
                this.renderStageSelect(g);
                break;
            default:
        }

        // During the upgrade transition no overlay is drawn or read, so a popup opened together
        // with it waits until the animation ends.
        if (this.transitioning)
        {
            this.renderTransition(g);
        }
        else
        {
            switch (this.subState)
            {
                case 1:
                    this.renderActionMenu(g);
                    break;
                case 3:
                    this.renderTextDialog(g);
                    break;
                case 4:
                    this.renderItemInfo(g);
                    break;
                case 5:
                    this.renderTextPopup(g);
                    break;
                case 6:
                    this.renderCountDialog(g);
                    break;
                default:
            }
        }
    }

    /**
     * Draws the shared frame sprite at the panel origin (32, 58) unless the mode calls for none.
     * Nothing is drawn in the NPC menu until exit is requested (read through GameUtil.bagScreen),
     * and nothing is drawn for the bag tabs while the host is in state 16.
     */
    public final void renderOverlay(Graphics g)
    {
        if (this.state == 5 && !GameUtil.bagScreen.exitRequested)
        {
            return;
        }

        if (this.host.state == 16 && this.state == 0)
        {
            return;
        }

        // Draws when the host is not in state 16, or when the panel is none of 1, 2 and 4.
        if (this.host.state != 16 || this.state != 1 && this.state != 4 && this.state != 2)
        {
            this.baojiWord.draw(g, 32, 58, 20);
        }
    }

    /**
     * Draws the tab bar and the chosen tab. While no tab has focus, it handles tab switching,
     * entering a tab and leaving the screen.
     */
    private void renderBagTab(Graphics g)
    {
        this.bagBackground.draw(g, 32, 58, 20);

        // Unselected tabs are drawn right to left, 32 pixels apart from x 35. Tab i's label is row
        // i of a strip with 20-pixel rows; for example, tab 2 sits at x 99 and uses strip rows 40
        // to 60.
        for (int i = 4; i >= 0; --i)
        {
            if (i != this.menuIndex)
            {
                this.bagTopBackLeft.draw(g, 35 + 32 * i, 62, 20);
                this.bagTopWordLeft.drawRegion(g, 35 + 32 * i + 5, 64, 0, i * 20, 32, 20, 0);
            }
        }

        // The selected tab is drawn last, one pixel up and left, so it overlaps its neighbours.
        // Its label strip uses 22-pixel rows.
        this.bagTopBackRight.draw(g, 34 + 32 * this.menuIndex - 1, 61, 20);
        this.bagTopWordRight.drawRegion(g, 34 + 32 * this.menuIndex - 1 + 5, 63, 0, this.menuIndex * 22, 36, 22, 0);

        if (!this.menuActive)
        {
            // Entering a tab: tab 0 (status) takes no focus. Tab 1 links the bag page up to gear
            // page 0. Tab 2 puts the cursor on pet page 0 and links the bag page up to it. Tab 3
            // opens only when at least one quest is accepted. Tab 4 always opens.
            if (this.host.consumeKeyAndClear(GameCanvas.keyFire))
            {
                this.host.clearInput();

                switch (this.menuIndex)
                {
                    case 1:
                        this.mainGrid.pages[0].setNeighbor(new int[] {1, 0}, 0);
                        this.menuActive = true;
                        GameUtil.textScrollOffsets[0] = 0;
                        break;
                    case 2:
                        this.moveCursorTo(new byte[] {4, 0});
                        this.mainGrid.pages[0].setNeighbor(new int[] {4, 0}, 0);
                        this.menuActive = true;
                        GameUtil.textScrollOffsets[0] = 0;
                        break;
                    case 3:
                        if (QuestScript.getQuestCount(1) != 0)
                        {
                            this.menuActive = true;
                            GameUtil.textScrollOffsets[0] = 0;
                        }

                        break;
                    case 4:
                        this.menuActive = true;
                        GameUtil.textScrollOffsets[0] = 0;
                        break;
                    default:
                        break;
                }
            }
            else if (this.host.consumeKeyAndClear(GameCanvas.keyBack))
            {
                this.exitRequested = true;
            }
            else if (this.host.consumeKeyAndClear(GameCanvas.KEY_LEFT))
            {
                --this.menuIndex;

                if (this.menuIndex < 0)
                {
                    this.menuIndex = 4;
                }
            }
            else if (this.host.consumeKeyAndClear(GameCanvas.KEY_RIGHT))
            {
                ++this.menuIndex;

                if (this.menuIndex > 4)
                {
                    this.menuIndex = 0;
                }
            }
        }

        switch (this.menuIndex)
        {
            case 0:
                this.renderStatus(g);
                break;
            case 1:
                this.renderEquip(g);
                break;
            case 2:
                this.renderPets(g);
                break;
            case 3:
                this.renderTaskList(g);
                break;
            case 4:
                this.renderAchievementList(g);
                break;
            default:
        }
    }

    /**
     * Status tab: level, life, energy and exp bars with their numbers, plus attack and defence.
     */
    private void renderStatus(Graphics g)
    {
        this.infoFrame.draw(g, 47, 99, 20);
        GameUtil.drawNumber(g, this.bigLevelNumbers, GameStats.baseLevel, 142, 121, true);
        // Each bar is clipped to its fill width. For example, 30 of 60 health gives 102 * 30 / 60
        // = 51 pixels of the 102-pixel life bar; the exp bar is 50 pixels wide at most.
        g.setClip(83, 201, 102 * GameUtil.player.health / GameUtil.player.maxHealth, 6);
        this.lifeBar.draw(g, 83, 201, 20);
        g.setClip(83, 222, 102 * GameUtil.player.energy / GameUtil.player.maxEnergy, 6);
        this.manaBar.draw(g, 83, 222, 20);
        g.setClip(84, 239, 50 * GameStats.exp / GameStats.expToNextLevel, 10);
        this.host.game.expBar.draw(g, 84, 239, 20);
        // Restores a full 240 by 320 clip before the numbers are drawn.
        g.setClip(0, 0, 240, 320);
        GameUtil.drawNumber(g, this.barNumbers, GameUtil.player.health, 130, 190, false);
        // Glyph 10 of barNumbers sits between each current value and its maximum.
        this.barNumbers[10].draw(g, 132, 190, 20);
        GameUtil.drawNumber(g, this.barNumbers, GameUtil.player.maxHealth, 139, 190, true);
        GameUtil.drawNumber(g, this.barNumbers, GameUtil.player.energy, 130, 211, false);
        this.barNumbers[10].draw(g, 132, 211, 20);
        GameUtil.drawNumber(g, this.barNumbers, GameUtil.player.maxEnergy, 139, 211, true);
        GameUtil.drawNumber(g, this.barNumbers, GameStats.exp, 107, 232, false);
        this.barNumbers[10].draw(g, 109, 232, 20);
        GameUtil.drawNumber(g, this.barNumbers, GameStats.expToNextLevel, 116, 232, true);
        GameUtil.drawNumber(g, this.infoDownNumbers, GameUtil.player.attack, 172, 157, false);
        GameUtil.drawNumber(g, this.infoDownNumbers, GameUtil.player.defense, 172, 174, false);
    }

    /**
     * Equipment tab: three gear slots with their icons, the bag page and the money. While focused,
     * it also shows the selected item's description and its stat change against the gear it would
     * replace.
     */
    private void renderEquip(Graphics g)
    {
        for (int i = 0; i < equipSlotPositions.length; ++i)
        {
            // Slot frames go at the slot offset plus the panel origin. Icons are row i of a
            // 16-pixel strip, drawn 8 pixels up and left of that point.
            this.rectFrame.draw(g, 32 + equipSlotPositions[i][0] + 4, 58 + equipSlotPositions[i][1] + 2, 3);
            this.equipIcon.drawRegion(g, 32 + equipSlotPositions[i][0] - 8 + 3, 58 + equipSlotPositions[i][1] - 8 + 2, 0, i * 16, 16, 16, 0);
        }

        this.cornerBrm.draw(g, 75, 93, 20);

        // Gear pages are placed at their slots again on every call before drawing.
        for (int i = 0; i < this.gearGrid.pageCount(); ++i)
        {
            this.gearGrid.pages[i].setOrigin(32 + equipSlotPositions[i][0] - 1 + 5, 58 + equipSlotPositions[i][1] + 2);
            this.gearGrid.pages[i].draw(g, null, this.host.game.frameSetA);
        }

        this.drawGridSlot(g, 32, 186, this.mainGrid.pages[0]);
        this.moneyIcon.draw(g, 144, 161, 20);
        GameUtil.drawNumber(g, this.moneyNumbers, GameStats.money, 157, 164, true);
        this.stateBar.draw(g, 44, 233, 20);

        // While unfocused, only the static view is drawn and no keys reach the grid.
        if (this.menuActive)
        {
            if (this.selectedItem != null)
            {
                // White unless the item has stats; then it takes the colour for its quality from
                // GameUtil.colorPalette.
                int color = 16777215;

                if (this.selectedItem.stats != null)
                {
                    color = GameUtil.colorPalette[this.selectedItem.stats.quality];
                }

                GameUtil.drawScrollingText(g, this.selectedItem.description, 48, 245 - GameCanvas.fontHeight / 2, 155, 0, GameCanvas.gameFont, color);
            }

            if (this.selectedItem != null)
            {
                // Serves only as a marker that the item's category is 0, 1 or 2; other categories
                // draw no comparison.
                Sprite baseValueSprite = null;
                int attackDelta = 0;
                int accuracyDelta = 0;
                int defenseDelta = 0;

                // Compare the selected item with what the matching slot currently holds
                switch (this.selectedItem.category)
                {
                    // Category n compares against gear page n. An empty gear slot counts as all
                    // zero, so the deltas equal the item's own stats.
                    case 0:
                        {
                            baseValueSprite = this.petGedouWord;
                            int equippedAttack = 0;
                            int equippedWeight = 0;
                            int equippedDefense = 0;

                            if (this.gearGrid.pages[0].items[0] != null)
                            {
                                equippedAttack = this.gearGrid.pages[0].items[0].stats.attack;
                                equippedWeight = this.gearGrid.pages[0].items[0].stats.weight;
                                equippedDefense = this.gearGrid.pages[0].items[0].stats.defense;
                            }

                            // The three rows show the attack, weight and defence differences; a
                            // positive number means the selected item is higher.
                            attackDelta = this.selectedItem.stats.attack - equippedAttack;
                            accuracyDelta = this.selectedItem.stats.weight - equippedWeight;
                            defenseDelta = this.selectedItem.stats.defense - equippedDefense;
                            break;
                        }
                    case 1:
                        {
                            baseValueSprite = this.petGedouWord;
                            int equippedAttack = 0;
                            int equippedWeight = 0;
                            int equippedDefense = 0;

                            if (this.gearGrid.pages[1].items[0] != null)
                            {
                                equippedAttack = this.gearGrid.pages[1].items[0].stats.attack;
                                equippedWeight = this.gearGrid.pages[1].items[0].stats.weight;
                                equippedDefense = this.gearGrid.pages[1].items[0].stats.defense;
                            }

                            attackDelta = this.selectedItem.stats.attack - equippedAttack;
                            accuracyDelta = this.selectedItem.stats.weight - equippedWeight;
                            defenseDelta = this.selectedItem.stats.defense - equippedDefense;
                            break;
                        }
                    case 2:
                        {
                            baseValueSprite = this.petGedouWord;
                            int equippedAttack = 0;
                            int equippedWeight = 0;
                            int equippedDefense = 0;

                            if (this.gearGrid.pages[2].items[0] != null)
                            {
                                equippedAttack = this.gearGrid.pages[2].items[0].stats.attack;
                                equippedWeight = this.gearGrid.pages[2].items[0].stats.weight;
                                equippedDefense = this.gearGrid.pages[2].items[0].stats.defense;
                            }

                            attackDelta = this.selectedItem.stats.attack - equippedAttack;
                            accuracyDelta = this.selectedItem.stats.weight - equippedWeight;
                            defenseDelta = this.selectedItem.stats.defense - equippedDefense;
                            break;
                        }
                    default:
                        break;
                }

                if (baseValueSprite != null)
                {
                    // Toggles between 0 and 1 every four frame counts (frameCount 9 gives 0, 12
                    // gives 1), so the arrows bob by one pixel.
                    int animOffset = (GameUtil.frameCount >> 2) % 2;

                    // A drop is drawn in red as its absolute value with a down arrow, and a gain
                    // in green with an up arrow. No change draws nothing.
                    if (attackDelta < 0)
                    {
                        GameUtil.drawNumber(g, this.redNumbers, GameUtil.absolute(attackDelta), 180, 108, false);
                        this.arrowDown.draw(g, 181, 108 + animOffset, 20);
                    }
                    else if (attackDelta > 0)
                    {
                        GameUtil.drawNumber(g, this.greenNumbers, attackDelta, 180, 108, false);
                        this.arrowUp.draw(g, 181, 108 - animOffset, 20);
                    }

                    if (accuracyDelta < 0)
                    {
                        GameUtil.drawNumber(g, this.redNumbers, GameUtil.absolute(accuracyDelta), 180, 122, false);
                        this.arrowDown.draw(g, 181, 122 + animOffset, 20);
                    }
                    else if (accuracyDelta > 0)
                    {
                        GameUtil.drawNumber(g, this.greenNumbers, accuracyDelta, 180, 122, false);
                        this.arrowUp.draw(g, 181, 122 - animOffset, 20);
                    }

                    if (defenseDelta < 0)
                    {
                        GameUtil.drawNumber(g, this.redNumbers, GameUtil.absolute(defenseDelta), 180, 136, false);
                        this.arrowDown.draw(g, 181, 136 + animOffset, 20);
                    }
                    else if (defenseDelta > 0)
                    {
                        GameUtil.drawNumber(g, this.greenNumbers, defenseDelta, 180, 136, false);
                        this.arrowUp.draw(g, 181, 136 - animOffset, 20);
                    }
                }
            }

            // Cursor cell from the slot index. With 6 columns, slot 14 is row 2, column 2, and
            // with scroll 1 it is drawn one 26-pixel row below the page origin.
            cursorRow = (short) (this.gridIndex / this.activePage.columns);
            this.cursorColumn = (byte) (this.gridIndex % this.activePage.columns);
            this.drawX = this.activePage.originX + this.cursorColumn * 26;
            this.drawY = this.activePage.originY + (cursorRow - this.activePage.scroll) * 26;

            // Only visible rows 0 to 2 may hold the cursor. If it is off screen, the page goes
            // back to slot 0 and scroll 0, and the position is recomputed.
            if (cursorRow - this.activePage.scroll < 0 || cursorRow - this.activePage.scroll > 2)
            {
                this.gridIndex = 0;
                this.activePage.scroll = 0;
                cursorRow = (short) (this.gridIndex / this.activePage.columns);
                this.cursorColumn = (byte) (this.gridIndex % this.activePage.columns);
                this.drawX = this.activePage.originX + this.cursorColumn * 26;
                this.drawY = this.activePage.originY + (cursorRow - this.activePage.scroll) * 26;
            }

            this.drawCursor(g, this.drawX, this.drawY);
            // Input runs after drawing, so key effects show on the next call.
            this.handleGridInput();
        }
    }

    /**
     * Pets tab: three pet frames 50 pixels apart. The active pet (GameUtil.actionMode) uses the
     * left column of the frame strip and the others use the right column.
     */
    private void renderPets(Graphics g)
    {
        for (int i = 0; i < 3; ++i)
        {
            int sourceX = 1;

            if (GameUtil.actionMode == i)
            {
                sourceX = 0;
            }

            // Each frame image is 147 by 43 pixels, and row i picks that pet slot's art.
            this.petFrame.drawRegion(g, 47, 108 + 50 * i, 147 * sourceX, 43 * i, 147, 43, 0);

            // An empty pet slot shows a placeholder word over its frame.
            if (GameUtil.bagScreen.petGrid.pages[i].items[0] == null)
            {
                this.petWord.draw(g, 97, 108 + 50 * i + 10, 20);
            }
        }

        if (this.menuActive)
        {
            // Folds frameCount % 7 into 0, 1, 2, 3, 2, 1, 0, so the arrows move out and back. For
            // example, frameCount 12 gives 5, which folds to 1.
            int bounce = GameUtil.frameCount % 7;
            if (bounce > 3) {bounce = 6 - bounce;}
            // While focused, two arrows flank the focused pet page on its left and right.
            this.petArrow.drawRegion(g, 194 + bounce, 118 + this.activePageIndex * 50, 0, 0, 22, 23, 2);
            this.petArrow.draw(g, 25 - bounce, 118 + this.activePageIndex * 50, 20);
        }

        if (this.menuActive)
        {
            this.handleGridInput();
        }
    }

    /**
     * Accepted quest tab: lists up to seven quests from list type 1 with their state. While
     * focused, it moves taskCursor and opens the detail page.
     */
    private void renderTaskList(Graphics g)
    {
        int timer;

        g.setColor(16777215);

        if (QuestScript.getQuestCount(1) == 0)
        {
            g.drawString("无任务", 120, 160, 17);
        }
        else
        {
            // Java's remainder keeps the sign, so this is 0 or 1 while frameCount is at most 18
            // and 0 or -1 after that, shifting the arrow by one pixel.
            timer = (18 - GameUtil.frameCount) % 2;
            int visible;

            if (this.menuActive)
            {
                int bounce = GameUtil.frameCount % 7;
                if (bounce > 3) {bounce = 6 - bounce;}
                this.petArrow.draw(g, 30 - bounce, 100 + (this.taskCursor - this.taskScroll) * 21 - timer, 20);
            }

            // The scroll bar appears only when there are more than seven rows. Thumb y = 130 *
            // scroll / (count - 7) + 109; for example, 10 quests at scroll 3 give 239.
            if (QuestScript.getQuestCount(1) > 7)
            {
                GameUtil.drawScrollBar(g, 39, 109, 140, 130 * this.taskScroll / (QuestScript.getQuestCount(1) - 7) + 109);
            }

            // Rows drawn are the quests from taskScroll on, at most seven.
            visible = QuestScript.getQuestCount(1) - this.taskScroll;
            if (visible > 7) {visible = 7;}

            for (int i = 0; i < visible; ++i)
            {
                // Row centres are 21 pixels apart, and text is raised by half the font height to
                // centre it on the row.
                int drawY = 99 + i * 21 + 13;

                // The cursor row is white only while focused; other rows are grey.
                if (i == this.taskCursor - this.taskScroll && this.menuActive)
                {
                    g.setColor(16777215);
                }
                else
                {
                    g.setColor(11710126);
                }

                g.drawString(QuestScript.getQuestName(i + this.taskScroll, 1, 0), 52, drawY - GameCanvas.fontHeight / 2, 20);

                // Quest state 1 and state -1 each add a status word at x 135.
                if (QuestScript.getQuestState(i + this.taskScroll, 1) == 1)
                {
                    g.drawString("完成", 135, drawY - GameCanvas.fontHeight / 2, 20);
                }
                else if (QuestScript.getQuestState(i + this.taskScroll, 1) == -1)
                {
                    g.drawString("失败", 135, drawY - GameCanvas.fontHeight / 2, 20);
                }

                g.setColor(11710126);
            }
        }

        if (this.menuActive)
        {
            // While an overlay is open, the keys belong to it.
            if (this.subState != 0)
            {
                return;
            }

            if (this.host.consumeKeyAndClear(GameCanvas.KEY_UP))
            {
                this.inputHold[0] = 0;

                if (this.taskCursor > 0)
                {
                    GameUtil.textScrollOffsets[0] = 0;
                    --this.taskCursor;

                    // Scrolls up when the cursor reaches the top visible row and rows remain
                    // above. For example, scroll 2 with the cursor moving from 3 to 2 gives scroll
                    // 1.
                    if (this.taskCursor - this.taskScroll == 0 && this.taskCursor > 0)
                    {
                        --this.taskScroll;
                    }
                }
            }
            else if (this.host.consumeKeyAndClear(GameCanvas.KEY_DOWN))
            {
                this.inputHold[0] = 0;

                if (this.taskCursor < QuestScript.getQuestCount(1) - 1)
                {
                    GameUtil.textScrollOffsets[0] = 0;
                    ++this.taskCursor;

                    // Scrolls down when the cursor reaches visible row 6, the last of seven, and
                    // is not on the final quest.
                    if (this.taskCursor - this.taskScroll == 6 && this.taskCursor < QuestScript.getQuestCount(1) - 1)
                    {
                        ++this.taskScroll;
                    }
                }
            }
            else if (this.host.consumeKeyAndClear(GameCanvas.keyFire))
            {
                this.inputHold[0] = 0;
                // State 7 keeps taskCursor, because enterState resets it only for state 0.
                this.enterState(7);
            }
            else if (this.host.consumeKeyAndClear(GameCanvas.keyBack))
            {
                // Back drops focus and rewinds the list to the top.
                this.menuActive = false;
                this.taskCursor = 0;
                this.inputHold[0] = 0;
                this.taskScroll = 0;
                GameUtil.textScrollOffsets[0] = 0;
            }
        }
    }

    /**
     * Depot panel: the depot page at y 105, the bag page at y 186, the money, and the selected
     * item's description coloured by quality.
     */
    private void renderDepotPanel(Graphics g)
    {
        this.baojiWord.draw(g, 32, 58, 20);
        this.drawGridSlot(g, 32, 105, this.depotGrid.pages[0]);
        this.drawGridSlot(g, 32, 186, this.mainGrid.pages[0]);
        this.moneyIcon.draw(g, 55, 159, 20);
        GameUtil.drawNumber(g, this.moneyNumbers, GameStats.money, 70, 162, true);
        this.stateBar.draw(g, 45, 233, 20);

        if (this.selectedItem != null)
        {
            int color = 16777215;

            if (this.selectedItem.stats != null)
            {
                color = GameUtil.colorPalette[this.selectedItem.stats.quality];
            }

            GameUtil.drawScrollingText(g, this.selectedItem.description, 48, 245 - GameCanvas.fontHeight / 2, 155, 0, GameCanvas.gameFont, color);
        }

        // Same cell math as the equipment tab; the grid input then moves the cursor between the
        // depot and bag pages.
        cursorRow = (short) (this.gridIndex / this.activePage.columns);
        this.cursorColumn = (byte) (this.gridIndex % this.activePage.columns);
        this.drawX = this.activePage.originX + this.cursorColumn * 26;
        this.drawY = this.activePage.originY + (cursorRow - this.activePage.scroll) * 26;
        this.drawCursor(g, this.drawX, this.drawY);
        this.handleGridInput();
    }

    /**
     * Shop and store panel: the goods page of currentGrid on top and the bag below. Buying and
     * selling go through the grid input and the action menu.
     */
    private void renderShopPanel(Graphics g)
    {
        this.baojiWord.draw(g, 32, 58, 20);
        this.drawGridSlot(g, 32, 105, this.currentGrid.pages[0]);
        this.drawGridSlot(g, 32, 186, this.mainGrid.pages[0]);
        this.moneyIcon.draw(g, 55, 159, 20);
        GameUtil.drawNumber(g, this.moneyNumbers, GameStats.money, 70, 162, true);
        this.stateBar.draw(g, 45, 233, 20);

        if (this.selectedItem != null)
        {
            int color = 16777215;

            if (this.selectedItem.stats != null)
            {
                color = GameUtil.colorPalette[this.selectedItem.stats.quality];
            }

            GameUtil.drawScrollingText(g, this.selectedItem.description, 48, 245 - GameCanvas.fontHeight / 2, 155, 0, GameCanvas.gameFont, color);
        }

        cursorRow = (short) (this.gridIndex / this.activePage.columns);
        this.cursorColumn = (byte) (this.gridIndex % this.activePage.columns);
        this.drawX = this.activePage.originX + this.cursorColumn * 26;
        this.drawY = this.activePage.originY + (cursorRow - this.activePage.scroll) * 26;
        this.drawCursor(g, this.drawX, this.drawY);
        this.handleGridInput();
    }

    /**
     * Upgrade panel: two input frames at x 92 and 148 show upgradeSlots[0] and [1] above the bag
     * page. The bag page has no up link, so the cursor stays on it.
     */
    private void renderUpgradePanel(Graphics g)
    {
        this.baojiWord.draw(g, 32, 58, 20);
        this.rectFrame.draw(g, 92, 127, 3);
        this.rectFrame.draw(g, 148, 127, 3);

        if (this.upgradeSlots[0] != null)
        {
            GameUtil.drawItemSlot(g, 92, 127, this.upgradeSlots[0], 1, this.host.game.frameSetA);
        }

        if (this.upgradeSlots[1] != null)
        {
            GameUtil.drawItemSlot(g, 148, 127, this.upgradeSlots[1], 1, this.host.game.frameSetA);
        }

        this.drawGridSlot(g, 32, 186, this.mainGrid.pages[0]);
        this.moneyIcon.draw(g, 55, 159, 20);
        GameUtil.drawNumber(g, this.moneyNumbers, GameStats.money, 70, 162, true);
        this.stateBar.draw(g, 45, 233, 20);

        if (this.selectedItem != null)
        {
            int color = 16777215;

            if (this.selectedItem.stats != null)
            {
                color = GameUtil.colorPalette[this.selectedItem.stats.quality];
            }

            GameUtil.drawScrollingText(g, this.selectedItem.description, 48, 245 - GameCanvas.fontHeight / 2, 155, 0, GameCanvas.gameFont, color);
        }

        cursorRow = (short) (this.gridIndex / this.activePage.columns);
        this.cursorColumn = (byte) (this.gridIndex % this.activePage.columns);
        this.drawX = this.activePage.originX + this.cursorColumn * 26;
        this.drawY = this.activePage.originY + (this.cursorRow - this.activePage.scroll) * 26;
        this.drawCursor(g, this.drawX, this.drawY);
        this.handleGridInput();
    }

    /**
     * Offered quest list for the NPC (list type 0). It always has focus, draws the arrow on
     * taskIndex, and reads keys without checking subState.
     */
    private void renderTaskTab(Graphics g)
    {
        int timer = (18 - GameUtil.frameCount) % 2;
        int bounce = GameUtil.frameCount % 7;

        if (bounce > 3) {
            bounce = 6 - bounce;
        }

        this.petArrow.draw(g, 30 - bounce, 90 + (this.taskIndex - this.taskScroll) * 21 - timer, 20);
        int visible;
        int rowY;

        if (QuestScript.getQuestCount(0) > 7)
        {
            // The thumb formula matches the accepted list but is shifted to start at y 99.
            GameUtil.drawScrollBar(g, 39, 99, 140, 130 * this.taskScroll / (QuestScript.getQuestCount(0) - 7) + 99);
        }

        visible = QuestScript.getQuestCount(0) - this.taskScroll;

        if (visible > 7)
        {
            visible = 7;
        }

        for (int i = 0; i < visible; ++i)
        {
            // Rows begin 10 pixels higher than on the accepted quest tab, under the panel title.
            rowY = 89 + i * 21 + 13;

            if (i == this.taskIndex - this.taskScroll)
            {
                g.setColor(16777215);
            }
            else
            {
                g.setColor(11710126);
            }

            g.drawString(QuestScript.getQuestName(i + this.taskScroll, 0, 0), 52, rowY - GameCanvas.fontHeight / 2, 20);

            // The completion word appears only when the quest's status is 3 and its list state is
            // 1.
            if (QuestScript.quests[QuestScript.getQuestId(i + this.taskScroll, 0)].status == 3 && QuestScript.getQuestState(i + this.taskScroll, 0) == 1)
            {
                g.drawString("完成", 135, rowY - GameCanvas.fontHeight / 2, 20);
            }

            g.setColor(11710126);
        }

        // Fire opens state 6 for taskIndex. Back asks to close the screen and rewinds the list.
        if (this.host.consumeKeyAndClear(GameCanvas.keyFire))
        {
            this.inputHold[0] = 0;
            this.enterState(6);
        }
        else if (this.host.consumeKeyAndClear(GameCanvas.KEY_UP))
        {
            this.inputHold[0] = 0;

            if (this.taskIndex > 0)
            {
                GameUtil.textScrollOffsets[0] = 0;
                --this.taskIndex;

                if (this.taskIndex - this.taskScroll == 0 && this.taskIndex > 0)
                {
                    --this.taskScroll;
                }
            }
        }
        else if (this.host.consumeKeyAndClear(GameCanvas.KEY_DOWN))
        {
            this.inputHold[0] = 0;

            if (this.taskIndex < QuestScript.getQuestCount(0) - 1)
            {
                GameUtil.textScrollOffsets[0] = 0;
                ++this.taskIndex;

                if (this.taskIndex - this.taskScroll == 6 && this.taskIndex < QuestScript.getQuestCount(0) - 1)
                {
                    ++this.taskScroll;
                }
            }
        }
        else if (this.host.consumeKeyAndClear(GameCanvas.keyBack))
        {
            this.inputHold[0] = 0;
            this.exitRequested = true;
            this.taskIndex = 0;
            this.taskScroll = 0;
            GameUtil.textScrollOffsets[0] = 0;
        }
    }

    /**
     * Offered quest detail. The left label shows whether fire will complete or accept the quest,
     * white when it can and red when it cannot; the right label is for going back.
     */
    private void renderTaskDetail(Graphics g)
    {
        g.setColor(16777215);

        if (QuestScript.isQuestAccepted(this.taskIndex))
        {
            if (QuestScript.getQuestState(this.taskIndex, 0) == 1)
            {
                g.drawString("完成", 42, 253, 36);
            }
            else
            {
                g.setColor(16711680);
                g.drawString("完成", 42, 253, 36);
            }
        }
        else if (QuestScript.canAcceptQuest(this.taskIndex))
        {
            g.drawString("领取", 42, 253, 36);
        }
        else
        {
            g.setColor(16711680);
            g.drawString("领取", 42, 253, 36);
        }

        g.setColor(16777215);
        g.drawString("返回", 198, 253, 40);
        this.host.game.drawTextBox(g, this.dialogText, 42, 68, 164, 16777215);

        short dialogId;

        // Completion first checks bag room for item rewards. On success it completes the quest,
        // queues the closing dialog (dialogIds[1]) when there is one, and closes the screen. An
        // accepted quest that is not finished ignores fire.
        if (this.host.consumeKeyAndClear(GameCanvas.keyFire))
        {
            if (QuestScript.isQuestAccepted(this.taskIndex))
            {
                if (QuestScript.getQuestState(this.taskIndex, 0) == 1)
                {
                    if (this.hasRoomForRewards(this.taskIndex))
                    {
                        this.script.completeQuest(this.taskIndex);
                        // A dialog id of -1 means no dialog. Otherwise the dialog is queued under
                        // the name "dialog" followed by the id.
                        dialogId = QuestScript.quests[QuestScript.getQuestId(this.taskIndex, 0)].dialogIds[1];

                        if (dialogId != -1)
                        {
                            GameUtil.dialogPending = true;
                            GameUtil.dialogName = "dialog" + dialogId;
                        }

                        this.exitRequested = true;
                        return;
                    }
                    else
                    {
                        this.showPopup("背包空间不足");
                        return;
                    }
                }
            }
            else if (QuestScript.canAcceptQuest(this.taskIndex))
            {
                // Accepting queues dialogIds[0] the same way.
                this.script.acceptQuest(this.taskIndex);
                dialogId = QuestScript.quests[QuestScript.getQuestId(this.taskIndex, 0)].dialogIds[0];

                if (dialogId != -1)
                {
                    GameUtil.dialogPending = true;
                    GameUtil.dialogName = "dialog" + dialogId;
                }

                this.exitRequested = true;
                return;
            }
        }
        else if (this.host.consumeKeyAndClear(GameCanvas.keyBack))
        {
            // Back returns to the offered list, which enterState(3) resets to its top row.
            this.enterState(3);
        }
    }

    /**
     * Checks that the bag can take every item the quest hands out. Each type-8 condition expands
     * into params[1] copies of item id params[0]; for example, params {144, 3} adds three entries
     * of 144. With no such items it returns true without asking the grid.
     */
    private boolean hasRoomForRewards(byte taskIndex)
    {
        boolean hasRoom = true;
        int questId = QuestScript.getQuestId(taskIndex, 0);
        // Scratch buffer of 100 ids; the exact-length copy below is what canAddItems receives.
        int[] buffer = new int[100];
        int[] rewardIds;
        int count = 0;

        int i;
        // Gather one entry per item that an item-type condition (type 8) hands out
        for(i = 0; i < QuestScript.quests[questId].conditions.length; ++i) {
            if (QuestScript.quests[questId].conditions[i].type == 8) {
                for(int j = 0; j < QuestScript.quests[questId].conditions[i].params[1]; ++j) {
                    buffer[count] = QuestScript.quests[questId].conditions[i].params[0];
                    ++count;
                }
            }
        }

        rewardIds = new int[count];

        for(i = 0; i < rewardIds.length; ++i) {
            rewardIds[i] = buffer[i];
        }

        if (count > 0 && !this.mainGrid.canAddItems(rewardIds)) {
            hasRoom = false;
        }

        return hasRoom;
    }

    /**
     * Accepted quest detail with a give-up option. Fire asks for confirmation and sets action 16,
     * which applyPendingAction runs once the answer is stored.
     */
    private void renderDiscardConfirm(Graphics g)
    {
        g.setColor(16777215);
        g.drawString("放弃", 42, 253, 36);
        g.drawString("返回", 198, 253, 40);
        this.host.game.drawTextBox(g, this.dialogText, 42, 68, 164, 16777215);

        if (this.subState != 0)
        {
            return;
        }

        if (this.host.consumeKeyAndClear(GameCanvas.keyFire))
        {
            this.showDialog("真的放弃任务吗?");
            // Set after showDialog, which leaves pendingAction alone. Action 16 needs only slots 0
            // and 2.
            this.pendingAction[0] = 16;
        }
        else if (this.host.consumeKeyAndClear(GameCanvas.keyBack))
        {
            // enterState(0) zeroes the quest cursor and scroll, so both are saved and put back,
            // and the accepted quest tab is reopened with focus.
            byte prevCursor = this.taskCursor;
            int prevScroll = this.taskScroll;
            this.enterState(0);
            this.taskCursor = prevCursor;
            this.taskScroll = prevScroll;
            this.menuActive = true;
            this.menuIndex = 3;
        }
    }

    /**
     * Achievement tab: five rows 28 pixels apart from GameUtil.achievementDone, with the same
     * cursor and scroll pattern as the quest tab but a five-row window.
     */
    private void renderAchievementList(Graphics g)
    {
        int bounce = GameUtil.frameCount % 7;

        if (bounce > 3) {
            bounce = 6 - bounce;
        }

        int visible;

        if (this.menuActive)
        {
            this.petArrow.draw(g, 30 - bounce, 108 + (this.achievementCursor - this.achievementScroll) * 28 + 2, 20);
        }

        if (GameUtil.achievementDone.length > 5)
        {
            // Thumb y = 100 * scroll / (count - 5) + 128; for example, 8 achievements at scroll 3
            // give 228.
            GameUtil.drawScrollBar(g, 191, 128, 110, 100 * this.achievementScroll / (GameUtil.achievementDone.length - 5) + 128);
        }

        visible = GameUtil.achievementDone.length - this.achievementScroll;

        if (visible > 5)
        {
            visible = 5;
        }

        g.setColor(16777215);

        for (int i = 0; i < visible; ++i)
        {
            int textY = 108 + i * 28 + 11 - GameCanvas.fontHeight / 2;

            // Unfinished entries get successFrame1 under the title, and finished ones get
            // successFrame2 drawn over it.
            if (!GameUtil.achievementDone[i + this.achievementScroll])
            {
                this.successFrame1.draw(g, 120, 108 + i * 28, 17);
            }

            g.drawString(GameUtil.achievementTexts[i + this.achievementScroll][0], 120, textY, 17);

            if (GameUtil.achievementDone[i + this.achievementScroll])
            {
                this.successFrame2.draw(g, 120, 108 + i * 28, 17);
            }
        }

        if (this.menuActive)
        {
            if (this.subState != 0)
            {
                return;
            }

            if (this.host.consumeKeyAndClear(GameCanvas.KEY_UP))
            {
                this.inputHold[0] = 0;

                if (this.achievementCursor > 0)
                {
                    GameUtil.textScrollOffsets[0] = 0;
                    --this.achievementCursor;

                    if (this.achievementCursor - this.achievementScroll == 0 && this.achievementCursor > 0)
                    {
                        --this.achievementScroll;
                    }
                }
            }
            else if (this.host.consumeKeyAndClear(GameCanvas.KEY_DOWN))
            {
                this.inputHold[0] = 0;

                if (this.achievementCursor < GameUtil.achievementDone.length - 1)
                {
                    GameUtil.textScrollOffsets[0] = 0;
                    ++this.achievementCursor;

                    // Scrolls once the cursor reaches the last of the five visible rows and more
                    // entries follow.
                    if (this.achievementCursor - this.achievementScroll == 4 && this.achievementCursor < GameUtil.achievementDone.length - 1)
                    {
                        ++this.achievementScroll;
                    }
                }
            }
            else if (this.host.consumeKeyAndClear(GameCanvas.keyFire))
            {
                this.inputHold[0] = 0;
                this.enterState(8);
            }
            else if (this.host.consumeKeyAndClear(GameCanvas.keyBack))
            {
                this.menuActive = false;
                this.achievementCursor = 0;
                this.inputHold[0] = 0;
                this.achievementScroll = 0;
                GameUtil.textScrollOffsets[0] = 0;
            }
        }
    }

    /**
     * Achievement detail. Back returns to the achievement tab with cursor, scroll, focus and tab
     * restored.
     */
    private void renderSimpleDetail(Graphics g)
    {
        g.setColor(16777215);
        g.drawString("返回", 198, 253, 40);
        this.host.game.drawTextBox(g, this.dialogText, 42, 82, 150, 16777215);

        if (this.subState != 0)
        {
            return;
        }

        if (this.host.consumeKeyAndClear(GameCanvas.keyBack))
        {
            byte cursor = this.achievementCursor;
            int scroll = this.achievementScroll;
            this.enterState(0);
            this.achievementCursor = cursor;
            this.achievementScroll = scroll;
            this.menuActive = true;
            this.menuIndex = 4;
        }
    }

    /**
     * Stage picker: six cells from the half of stageTable chosen by pageOffset, the range of the
     * cell under the cursor above them, and fire to enter an open stage.
     */
    private void renderStageSelect(Graphics g)
    {
        // Draws the shared frame again on top of what render drew before calling this method.
        this.renderOverlay(g);
        GameUtil.stageMenu.placeLabel.draw(g, 61, 60, 20);
        // Range of the cell under the cursor. For example, pageOffset 6 with stageCursor 3 reads
        // row 9: range 23 to 28, stage type 23, quest 3.
        GameUtil.drawNumber(g, this.levelNumbers, stageTable[this.stageCursor + this.pageOffset][2], 111, 81, false);
        this.moneyNumbers[10].draw(g, 110, 85, 20);
        GameUtil.drawNumber(g, this.levelNumbers, stageTable[this.stageCursor + this.pageOffset][3], 128, 81, true);

        int col;
        int row;

        // Cells sit two per row, at x 82 or 157 and y 114, 164 or 214.
        for (int i = 0; i < 6; ++i)
        {
            col = i % 2;
            row = i / 2;
            this.slotFrame.draw(g, 82 + col * 75, 114 + row * 50, 3);

            // Stages whose quest is not open yet use the locked artwork
            if (QuestScript.quests[stageTable[i + this.pageOffset][1]].status != 4 && QuestScript.quests[stageTable[i + this.pageOffset][1]].status != 3)
            {
                // Locked cells read row i of the 22-pixel name strip, and open ones read row i +
                // pageOffset.
                this.nameFrame.drawRegion(g, 82 + col * 75 - 24, 114 + row * 50 - 11, 0, i * 22, 48, 22, 0);
            }
            else
            {
                this.nameFrame.drawRegion(g, 82 + col * 75 - 24, 114 + row * 50 - 11, 0, (i + this.pageOffset) * 22, 48, 22, 0);
            }

            if (QuestScript.quests[stageTable[i + this.pageOffset][1]].status != 4 && QuestScript.quests[stageTable[i + this.pageOffset][1]].status != 3)
            {
                // All locked cells share stage image 5.
                GameUtil.stageMenu.stageImages[5].draw(g, 82 + col * 75 - 24, 114 + row * 50 + 18, 20);
            }
            else
            {
                GameUtil.stageMenu.stageImages[i + this.pageOffset].draw(g, 82 + col * 75 - 24, 114 + row * 50 + 18, 20);
            }
        }

        col = this.stageCursor % 2;
        row = this.stageCursor / 2;
        this.cursorFrame.draw(g, 82 + col * 75, 114 + row * 50, 3);

        if (this.subState != 0)
        {
            return;
        }

        if (this.host.consumeKeyAndClear(GameCanvas.KEY_UP))
        {
            this.inputHold[0] = 0;

            // Up and down step by two across the three rows, and left and right move only within a
            // row; the cursor never wraps.
            if (this.stageCursor > 1)
            {
                this.stageCursor -= 2;
            }
        }
        else if (this.host.consumeKeyAndClear(GameCanvas.KEY_DOWN))
        {
            this.inputHold[0] = 0;

            if (this.stageCursor < 4)
            {
                this.stageCursor += 2;
            }
        }
        else if (this.host.consumeKeyAndClear(GameCanvas.KEY_LEFT))
        {
            this.inputHold[0] = 0;

            if (this.stageCursor % 2 == 1)
            {
                --this.stageCursor;
            }
        }
        else if (this.host.consumeKeyAndClear(GameCanvas.KEY_RIGHT))
        {
            this.inputHold[0] = 0;

            if (this.stageCursor % 2 == 0)
            {
                ++this.stageCursor;
            }
        }
        else if (this.host.consumeKeyAndClear(GameCanvas.keyFire))
        {
            // Fire on a locked cell only shows a popup. On an open cell it records the stage type,
            // sets spawn side 2, marks the stage menu active and switches the host to state 19.
            if (QuestScript.quests[stageTable[this.stageCursor + this.pageOffset][1]].status != 4 && QuestScript.quests[stageTable[this.stageCursor + this.pageOffset][1]].status != 3)
            {
                this.showPopup("需任务开启");
            }
            else
            {
                this.inputHold[0] = 0;
                GameUtil.lastStageType = (byte) stageTable[this.stageCursor + this.pageOffset][0];
                GameUtil.stageType = GameUtil.lastStageType;
                GameUtil.spawnSide = 2;
                GameUtil.stageMenu.active = true;
                this.host.enterState((byte) 19);
            }
        }
        else if (this.host.consumeKeyAndClear(GameCanvas.keyBack))
        {
            // Back asks to close, drops focus and returns the cursor context to bag page 0.
            this.inputHold[0] = 0;
            this.exitRequested = true;
            this.menuActive = false;
            this.activeGridIndex = 0;
            this.activePageIndex = 0;
            this.gridIndex = 0;
            this.inputHold[0] = 0;
            GameUtil.textScrollOffsets[0] = 0;
            this.activePage.scroll = 0;
        }
    }

    /**
     * NPC service menu: draws one word image per entry of GameUtil.dialogObjA.menuItems, moves a
     * wrapping cursor, and on fire acts on the entry's code.
     */
    private void renderNpcMenu(Graphics g)
    {
        GameUtil.stageMenu.wordSelect.draw(g, 120, 45, 17);

        int cursor;

        for (cursor = 0; cursor < GameUtil.dialogObjA.menuItems.length; ++cursor)
        {
            GameUtil.stageMenu.npcWordImages[GameUtil.dialogObjA.menuItems[cursor]].draw(g, 120, 52 + cursor * 21, 17);
        }

        // Reuses cursor as the arrow's bounce offset once the list is drawn.
        cursor = GameUtil.frameCount % 7;

        if (cursor > 3) {
            cursor = 6 - cursor;
        }

        this.petArrow.draw(g, 80 - cursor, 52 + this.cursorIndex * 21 - 2, 20);

        // The hold counter rises to 6 and stays there; direction and fire keys reset it.
        if (this.inputHold[0] < 6)
        {
            ++this.inputHold[0];
        }

        if (this.subState != 0)
        {
            return;
        }

        if (this.host.consumeKeyAndClear(GameCanvas.KEY_UP))
        {
            this.inputHold[0] = 0;

            --this.cursorIndex;

            if (this.cursorIndex < 0)
            {
                this.cursorIndex = (byte) (GameUtil.dialogObjA.menuItems.length - 1);
            }
        }
        else if (this.host.consumeKeyAndClear(GameCanvas.KEY_DOWN))
        {
            this.inputHold[0] = 0;

            ++this.cursorIndex;

            if (this.cursorIndex > GameUtil.dialogObjA.menuItems.length - 1)
            {
                this.cursorIndex = 0;
            }
        }
        else if (this.host.consumeKeyAndClear(GameCanvas.keyFire))
        {
            this.inputHold[0] = 0;

            // Codes: 0 closes and queues the NPC's dialog, 1 opens offered quests, 2 the shop, 3
            // the upgrade panel with empty slots, 4 the depot, 5 saves the game, 6 and 8 open
            // stage picker pages 0 and 6, and 7 opens the store. currentGrid and pageOffset are
            // set before enterState because enterState and the stage picker read them.
            switch (GameUtil.dialogObjA.menuItems[this.cursorIndex])
            {
                case 0:
                    this.exitRequested = true;
                    GameUtil.dialogPending = true;
                    GameUtil.dialogName = GameUtil.dialogObjA.dialogId + "";
                    break;
                case 1:
                    this.enterState(3);
                    break;
                case 2:
                    this.currentGrid = this.shopGrid;
                    this.enterState(1);
                    break;
                case 3:
                    this.upgradeSlots = new ItemData[2];
                    this.enterState(2);
                    break;
                case 4:
                    this.enterState(4);
                    break;
                case 5:
                    GameCanvas.saveGame();
                    this.showPopup("保存完毕");
                    break;
                case 6:
                    this.pageOffset = 0;
                    this.enterState(9);
                    break;
                case 7:
                    this.currentGrid = this.storeGrid;
                    this.enterState(1);
                    break;
                case 8:
                    this.pageOffset = 6;
                    this.enterState(9);
                    break;
                default:
                    break;
            }
        }
        else if (this.host.consumeKeyAndClear(GameCanvas.keyBack))
        {
            this.exitRequested = true;
            this.cursorIndex = 0;
            this.inputHold[0] = 0;
        }
    }

    /**
     * Draws one grid page at (x, y): a 43-pixel scroll bar at x + 7 whose thumb runs from y to y +
     * 33, then the page with its origin at (x + 29, y + 8) and rectFrame behind each slot.
     */
    private void drawGridSlot(Graphics g, int x, int y, Inventory page)
    {
        int gridY = y;

        GameUtil.drawScrollBar(g, x + 7, gridY, 43, this.interpolatePos(gridY, gridY + 33, page));
        page.setOrigin(x + 29, y + 8);
        page.draw(g, this.rectFrame, this.host.game.frameSetA);
    }

    /**
     * Draws the animated cursor centred on (x, y).
     */
    private void drawCursor(Graphics g, int x, int y)
    {
        // Advances one 28-pixel frame every three frame counts, cycling rows 0, 1 and 2.
        int frame = GameUtil.frameCount / 3 % 3;
        this.selectFrame.drawRegion(g, x - 14, y - 14, 0, frame * 28, 28, 28, 0);

        // While moving an item, also mark the slot it was picked from
        if (this.pendingAction[0] == 9)
        {
            // The source uses the same 26-pixel cell math as the live cursor, and is marked only
            // while its row is one of the three visible rows.
            int sourceX = this.sourcePage.originX + this.sourceIndex % this.sourcePage.columns * 26;
            int sourceRow = this.sourceIndex / this.sourcePage.columns - this.sourcePage.scroll;
            int sourceY = this.sourcePage.originY + sourceRow * 26;

            if (sourceRow >= 0 && sourceRow < 3)
            {
                this.selectFrame.drawRegion(g, sourceX - 14, sourceY - 14, 0, 28, 28, 28, 0);
            }
        }
    }

    /**
     * Starts the upgrade animation from its first action with the counter at 0; render then draws
     * it in place of any overlay.
     */
    private void startTransition()
    {
        this.transitioning = true;
        this.effects.setAction(0);
        this.transitionTimer = 0;
    }

    /**
     * Draws and advances the animation on each call. Calls 17 to 21 also fill the screen white,
     * and call 21 ends the transition and empties the upgrade slots for the next attempt.
     */
    private void renderTransition(Graphics g)
    {
        this.effects.draw(g, 120, 133);
        this.effects.nextFrame();
        ++this.transitionTimer;

        if (this.transitionTimer > 16)
        {
            GameCanvas.fillScreen(g, 16777215, new int[] {0, 0, 240, 320});
        }

        if (this.transitionTimer > 20)
        {
            this.transitioning = false;
            this.transitionTimer = 0;
            this.upgradeSlots = new ItemData[2];
        }
    }

    /**
     * Action menu beside the cursor. For the bag grid it first picks the action list for the
     * current panel and item; it then draws the list, moves the highlight, and on fire starts the
     * chosen action in pendingAction.
     */
    private void renderActionMenu(Graphics g)
    {
        int drawX;
        int drawY;

        if (this.activeGrid == this.mainGrid)
        {
            switch (this.state)
            {
                case 0:
                    if (this.menuIndex == 1)
                    {
                        // Equipment tab: categories below 4 can be equipped, categories 4 to 6 can
                        // be used (with the auto-use setting when autoUse is set), and all others
                        // only get info, move and discard.
                        if (this.selectedItem.category < 4)
                        {
                            this.activeGrid.actions = new byte[] {1, 5, 9, 6};
                        }
                        else if (this.selectedItem.category < 7)
                        {
                            if (this.selectedItem.autoUse)
                            {
                                this.activeGrid.actions = new byte[] {0, 7, 5, 9, 6};
                            }
                            else
                            {
                                this.activeGrid.actions = new byte[] {0, 5, 9, 6};
                            }
                        }
                        else
                        {
                            this.activeGrid.actions = new byte[] {5, 9, 6};
                        }
                    }
                    else if (this.menuIndex == 2)
                    {
                        // Pets tab: feeding (13) is offered only for categories 1 and 2, and only
                        // while a pet is active.
                        if (this.selectedItem.category != 1 && this.selectedItem.category != 2 || GameUtil.actionMode < 0)
                        {
                            this.activeGrid.actions = new byte[] {5, 9, 6};
                        }
                        else
                        {
                            this.activeGrid.actions = new byte[] {13, 5, 9, 6};
                        }
                    }

                    break;
                case 1:
                    // Shop panel: selling (4) is offered only for sellable items, and only when
                    // the goods come from shopGrid.
                    if (this.selectedItem.sellable && this.currentGrid == this.shopGrid)
                    {
                        this.mainGrid.actions = new byte[] {4, 5, 9, 6};
                    }
                    else
                    {
                        this.mainGrid.actions = new byte[] {5, 9, 6};
                    }

                    break;
                case 2:
                    // Upgrade panel: category 0 items get action 8 and ids 136 to 144 get action
                    // 2, both handled as upgrade input; other items cannot be placed.
                    if (this.selectedItem.category == 0)
                    {
                        this.activeGrid.actions = new byte[] {8, 5, 9, 6};
                    }
                    else if (this.selectedItem.itemId != 136 && this.selectedItem.itemId != 137 && this.selectedItem.itemId != 138 && this.selectedItem.itemId != 139 && this.selectedItem.itemId != 140 && this.selectedItem.itemId != 141 && this.selectedItem.itemId != 142 && this.selectedItem.itemId != 143 && this.selectedItem.itemId != 144)
                    {
                        this.activeGrid.actions = new byte[] {5, 9, 6};
                    }
                    else
                    {
                        this.activeGrid.actions = new byte[] {2, 5, 9, 6};
                    }

                    break;
                case 4:
                    // Depot panel: bag items get action 11, which moves the stack into the depot.
                    this.mainGrid.actions = new byte[] {11, 5, 9, 6};
                    break;
                default:
                    break;
            }
        }

        // The box is 35 pixels wide and 4 + 17 per action high; for example, four actions give 72.
        // It is pushed back inside the 240 by 320 screen at the right and bottom edges.
        drawX = this.drawX - 3;
        drawY = this.drawY - 3;
        int menuHeight = 4 + this.activeGrid.actions.length * 17;

        if (drawX + 35 > 240)
        {
            drawX = 205;
        }

        if (drawY + menuHeight > 320)
        {
            drawY = 320 - menuHeight;
        }

        g.setColor(12631485);
        g.fillRect(drawX, drawY, 35, menuHeight);
        g.setColor(2367524);
        g.fillRect(drawX + 1, drawY + 2, 33, menuHeight - 4);
        g.setColor(16250100);
        g.drawLine(drawX + 1, drawY + menuHeight - 2, drawX + 35 - 1, drawY + menuHeight - 2);
        g.setColor(87971);
        // Highlight bar for selectedRow, one 17-pixel row per action.
        g.fillRect(drawX + 1, drawY + 2 + this.selectedRow * 17, 33, 17);

        for (int i = 0; i < this.activeGrid.actions.length; ++i)
        {
            // The action id picks the word image, so an action looks the same in every menu.
            this.menuWords[this.activeGrid.actions[i]].draw(g, drawX + 17, drawY + 10 + i * 17, 3);
        }

        if (this.host.consumeKeyAndClear(GameCanvas.KEY_UP))
        {
            --this.selectedRow;

            if (this.selectedRow < 0)
            {
                this.selectedRow = (byte) (this.activeGrid.actions.length - 1);
            }
        }
        else if (this.host.consumeKeyAndClear(GameCanvas.KEY_DOWN))
        {
            ++this.selectedRow;

            if (this.selectedRow > this.activeGrid.actions.length - 1)
            {
                this.selectedRow = 0;
            }
        }
        else if (this.host.consumeKeyAndClear(GameCanvas.keyFire))
        {
            // The id is stored first. Each case then fills the other slots it needs, opens the
            // dialog or count box that will fill them, or leaves the action for applyPendingAction
            // on the next call.
            this.pendingAction[0] = this.activeGrid.actions[this.selectedRow];

            switch (this.pendingAction[0])
            {
                case 0:
                    this.enterSubState(0);
                    break;
                case 1:
                    // Equip stores the item's category as the gear page to swap with; for example,
                    // a category 2 item goes to gear page 2.
                    this.pendingAction[1] = this.selectedItem.category;
                    this.enterSubState(0);
                    break;
                case 2:
                case 8:
                    // Slot 0 holds the item to upgrade, slot 1 the upgrade stone
                    if (this.selectedItem.itemId != 140 && this.selectedItem.itemId != 141 && this.selectedItem.itemId != 142 && this.selectedItem.itemId != 143 && this.selectedItem.itemId != 144)
                    {
                        this.upgradeSlots[0] = this.selectedItem;

                        // Category 0 items at enhance level 10 or more are refused before they
                        // stay in the slot.
                        if (this.upgradeSlots[0].category == 0 && this.upgradeSlots[0].stats.enhanceLevel >= 10)
                        {
                            this.upgradeSlots[0] = null;
                            this.showPopup("已达到最高锻造等级");
                            return;
                        }
                    }
                    else
                    {
                        this.upgradeSlots[1] = this.selectedItem;
                    }

                    // The price grows with level as (level + 1) * 100, so level 3 costs 400. Items
                    // 136 to 139 in slot 0 show a flat 100.
                    if (this.upgradeSlots[0] != null && this.upgradeSlots[1] != null)
                    {
                        int price;

                        if (this.upgradeSlots[0].itemId != 137 && this.upgradeSlots[0].itemId != 136 && this.upgradeSlots[0].itemId != 138 && this.upgradeSlots[0].itemId != 139)
                        {
                            price = (this.upgradeSlots[0].stats.enhanceLevel + 1) * 100;
                        }
                        else
                        {
                            price = 100;
                        }

                        // Too little money empties both slots, so the player starts over.
                        if (GameStats.money < price)
                        {
                            this.showPopup("您的晶石不够,需要" + price + "晶石");
                            this.upgradeSlots = new ItemData[2];
                            return;
                        }

                        this.showDialog("需要" + price + "晶石");
                        return;
                    }

                    // With one slot still empty, the menu closes back to the upgrade panel.
                    // pendingAction[0] stays set, but it cannot run until a dialog answer fills
                    // slot 2.
                    this.state = 2;
                    this.subState = 0;
                    return;
                case 3:
                    int affordable;

                    // Affordable count = funds / unit price, capped by the stock in the slot; for
                    // example, 550 money at 100 each with 3 in stock allows 3. A count of one goes
                    // straight to confirmation, and more opens the count box, whose answer then
                    // leads to confirmation.
                    if (this.currentGrid == this.shopGrid)
                    {
                        affordable = GameStats.money / this.selectedItem.value;

                        if (affordable > this.activePage.counts[this.gridIndex])
                        {
                            affordable = this.activePage.counts[this.gridIndex];
                        }

                        if (affordable <= 0)
                        {
                            this.showPopup("您的晶石不够");
                            return;
                        }

                        if (affordable == 1)
                        {
                            this.pendingAction[3] = 1;
                            this.showDialog("需要" + this.pendingAction[3] * this.selectedItem.value + "晶石");
                            return;
                        }

                        this.showCountDialog(affordable);
                    }
                    else
                    {
                        affordable = GameStats.crystals / this.selectedItem.crystalPrice;

                        if (affordable > this.activePage.counts[this.gridIndex])
                        {
                            affordable = this.activePage.counts[this.gridIndex];
                        }

                        if (affordable <= 0)
                        {
                            this.showPopup("您的神秘晶体不够");
                            return;
                        }

                        if (affordable == 1)
                        {
                            this.pendingAction[3] = 1;
                            this.showDialog("需要" + this.pendingAction[3] * this.selectedItem.crystalPrice + "神秘晶体");
                            return;
                        }

                        this.showCountDialog(affordable);
                    }

                    break;
                case 4:
                    // The sell price is quantity * value / 10 with integer division, so 3 items of
                    // value 25 pay 7.
                    if (this.activePage.counts[this.gridIndex] == 1)
                    {
                        this.pendingAction[3] = 1;
                        this.showDialog("出售价格" + this.pendingAction[3] * this.selectedItem.value / 10 + "晶石");
                    }
                    else
                    {
                        this.showCountDialog(this.activePage.counts[this.gridIndex]);
                    }

                    break;
                case 5:
                    this.enterSubState(4);
                    break;
                case 6:
                    // Discard only asks here; the slot is cleared in applyPendingAction when the
                    // answer is 1.
                    this.showDialog("真的丢弃" + this.selectedItem.prefixText + "吗?");
                    break;
                case 7:
                    // Opens the count box on the stored threshold, up to 99. Ids 128, 129, 130 and
                    // 147 edit healthThreshold and all others edit energyThreshold, matching
                    // applyPendingAction.
                    if (this.selectedItem.itemId != 130 && this.selectedItem.itemId != 129 && this.selectedItem.itemId != 128 && this.selectedItem.itemId != 147)
                    {
                        this.showQuantityDialog(99, GameUtil.energyThreshold);
                    }
                    else
                    {
                        this.showQuantityDialog(99, GameUtil.healthThreshold);
                    }

                    break;
                case 9:
                    // Remembers where the move began. The destination is then picked with the grid
                    // cursor and confirmed with fire in applySourceAction.
                    this.sourcePage = this.activePage;
                    this.sourceIndex = this.gridIndex;
                    this.enterSubState(0);
                    break;
                case 10:
                    this.enterSubState(0);
                    break;
                case 11:
                    this.enterSubState(0);
                    break;
                case 12:
                    this.enterSubState(0);
                    break;
                case 13:
                    // Feeding table: the values depend on the food's quality (0 to 3), its
                    // category (1 or 2) and the active pet slot (0 to 2). Other combinations leave
                    // actionValues as they were.
                    switch (this.selectedItem.stats.quality)
                    {
                        case 0:
                            switch (this.selectedItem.category)
                            {
                                case 1:
                                    switch (GameUtil.actionMode)
                                    {
                                        case 0:
                                            this.actionValues[0] = 18;
                                            this.actionValues[1] = 28;
                                            this.actionValues[2] = 2;
                                            this.actionValues[3] = 4;
                                            this.actionValues[4] = 1;
                                            this.actionValues[5] = 1;
                                            break;
                                        case 1:
                                            this.actionValues[0] = 55;
                                            this.actionValues[1] = 18;
                                            this.actionValues[2] = 1;
                                            this.actionValues[3] = 2;
                                            this.actionValues[4] = 2;
                                            this.actionValues[5] = 1;
                                            break;
                                        case 2:
                                            this.actionValues[0] = 28;
                                            this.actionValues[1] = 55;
                                            this.actionValues[2] = 1;
                                            this.actionValues[3] = 1;
                                            this.actionValues[4] = 1;
                                            this.actionValues[5] = 1;
                                            break;
                                        default:
                                            break;
                                    }

                                    break;
                                case 2:
                                    switch (GameUtil.actionMode)
                                    {
                                        case 0:
                                            this.actionValues[0] = 16;
                                            this.actionValues[1] = 24;
                                            this.actionValues[2] = 2;
                                            this.actionValues[3] = 4;
                                            this.actionValues[4] = 1;
                                            this.actionValues[5] = 1;
                                            break;
                                        case 1:
                                            this.actionValues[0] = 47;
                                            this.actionValues[1] = 16;
                                            this.actionValues[2] = 1;
                                            this.actionValues[3] = 2;
                                            this.actionValues[4] = 2;
                                            this.actionValues[5] = 1;
                                            break;
                                        case 2:
                                            this.actionValues[0] = 24;
                                            this.actionValues[1] = 47;
                                            this.actionValues[2] = 1;
                                            this.actionValues[3] = 1;
                                            this.actionValues[4] = 1;
                                            this.actionValues[5] = 1;
                                            break;
                                        default:
                                            break;
                                    }

                                    break;
                                default:
                                    break;
                            }

                            break;
                        case 1:
                            switch (this.selectedItem.category)
                            {
                                case 1:
                                    switch (GameUtil.actionMode)
                                    {
                                        case 0:
                                            this.actionValues[0] = 21;
                                            this.actionValues[1] = 34;
                                            this.actionValues[2] = 2;
                                            this.actionValues[3] = 5;
                                            this.actionValues[4] = 1;
                                            this.actionValues[5] = 1;
                                            break;
                                        case 1:
                                            this.actionValues[0] = 67;
                                            this.actionValues[1] = 21;
                                            this.actionValues[2] = 1;
                                            this.actionValues[3] = 2;
                                            this.actionValues[4] = 2;
                                            this.actionValues[5] = 1;
                                            break;
                                        case 2:
                                            this.actionValues[0] = 34;
                                            this.actionValues[1] = 67;
                                            this.actionValues[2] = 1;
                                            this.actionValues[3] = 1;
                                            this.actionValues[4] = 1;
                                            this.actionValues[5] = 1;
                                            break;
                                        default:
                                            break;
                                    }

                                    break;
                                case 2:
                                    switch (GameUtil.actionMode)
                                    {
                                        case 0:
                                            this.actionValues[0] = 19;
                                            this.actionValues[1] = 30;
                                            this.actionValues[2] = 2;
                                            this.actionValues[3] = 5;
                                            this.actionValues[4] = 1;
                                            this.actionValues[5] = 1;
                                            break;
                                        case 1:
                                            this.actionValues[0] = 59;
                                            this.actionValues[1] = 19;
                                            this.actionValues[2] = 1;
                                            this.actionValues[3] = 2;
                                            this.actionValues[4] = 2;
                                            this.actionValues[5] = 1;
                                            break;
                                        case 2:
                                            this.actionValues[0] = 30;
                                            this.actionValues[1] = 59;
                                            this.actionValues[2] = 1;
                                            this.actionValues[3] = 1;
                                            this.actionValues[4] = 1;
                                            this.actionValues[5] = 1;
                                            break;
                                        default:
                                            break;
                                    }

                                    break;
                                default:
                                    break;
                            }

                            break;
                        case 2:
                            switch (this.selectedItem.category)
                            {
                                case 1:
                                    switch (GameUtil.actionMode)
                                    {
                                        case 0:
                                            this.actionValues[0] = 26;
                                            this.actionValues[1] = 40;
                                            this.actionValues[2] = 3;
                                            this.actionValues[3] = 6;
                                            this.actionValues[4] = 1;
                                            this.actionValues[5] = 1;
                                            break;
                                        case 1:
                                            this.actionValues[0] = 79;
                                            this.actionValues[1] = 26;
                                            this.actionValues[2] = 1;
                                            this.actionValues[3] = 3;
                                            this.actionValues[4] = 3;
                                            this.actionValues[5] = 1;
                                            break;
                                        case 2:
                                            this.actionValues[0] = 40;
                                            this.actionValues[1] = 79;
                                            this.actionValues[2] = 1;
                                            this.actionValues[3] = 1;
                                            this.actionValues[4] = 1;
                                            this.actionValues[5] = 1;
                                            break;
                                        default:
                                            break;
                                    }

                                    break;
                                case 2:
                                    switch (GameUtil.actionMode)
                                    {
                                        case 0:
                                            this.actionValues[0] = 22;
                                            this.actionValues[1] = 36;
                                            this.actionValues[2] = 3;
                                            this.actionValues[3] = 6;
                                            this.actionValues[4] = 1;
                                            this.actionValues[5] = 1;
                                            break;
                                        case 1:
                                            this.actionValues[0] = 71;
                                            this.actionValues[1] = 22;
                                            this.actionValues[2] = 1;
                                            this.actionValues[3] = 3;
                                            this.actionValues[4] = 3;
                                            this.actionValues[5] = 1;
                                            break;
                                        case 2:
                                            this.actionValues[0] = 36;
                                            this.actionValues[1] = 71;
                                            this.actionValues[2] = 1;
                                            this.actionValues[3] = 1;
                                            this.actionValues[4] = 1;
                                            this.actionValues[5] = 1;
                                            break;
                                        default:
                                            break;
                                    }

                                    break;
                                default:
                                    break;
                            }

                            break;
                        case 3:
                            switch (this.selectedItem.category)
                            {
                                case 1:
                                    switch (GameUtil.actionMode)
                                    {
                                        case 0:
                                            this.actionValues[0] = 32;
                                            this.actionValues[1] = 46;
                                            this.actionValues[2] = 4;
                                            this.actionValues[3] = 8;
                                            this.actionValues[4] = 2;
                                            this.actionValues[5] = 2;
                                            break;
                                        case 1:
                                            this.actionValues[0] = 94;
                                            this.actionValues[1] = 32;
                                            this.actionValues[2] = 2;
                                            this.actionValues[3] = 4;
                                            this.actionValues[4] = 4;
                                            this.actionValues[5] = 2;
                                            break;
                                        case 2:
                                            this.actionValues[0] = 46;
                                            this.actionValues[1] = 94;
                                            this.actionValues[2] = 2;
                                            this.actionValues[3] = 2;
                                            this.actionValues[4] = 2;
                                            this.actionValues[5] = 2;
                                            break;
                                        default:
                                            break;
                                    }

                                    break;
                                case 2:
                                    switch (GameUtil.actionMode)
                                    {
                                        case 0:
                                            this.actionValues[0] = 28;
                                            this.actionValues[1] = 42;
                                            this.actionValues[2] = 4;
                                            this.actionValues[3] = 7;
                                            this.actionValues[4] = 2;
                                            this.actionValues[5] = 2;
                                            break;
                                        case 1:
                                            this.actionValues[0] = 84;
                                            this.actionValues[1] = 28;
                                            this.actionValues[2] = 2;
                                            this.actionValues[3] = 4;
                                            this.actionValues[4] = 4;
                                            this.actionValues[5] = 2;
                                            break;
                                        case 2:
                                            this.actionValues[0] = 46;
                                            this.actionValues[1] = 94;
                                            this.actionValues[2] = 2;
                                            this.actionValues[3] = 2;
                                            this.actionValues[4] = 2;
                                            this.actionValues[5] = 2;
                                            break;
                                        default:
                                            break;
                                    }

                                    break;
                                default:
                                    break;
                            }

                            break;
                        default:
                            break;
                    }

                    int[] growth;

                    // Feeding raises the active pet's growth progress; a full bar adds a quarter of its stats
                    if (GameUtil.actionMode != -1 && (growth = this.petGrid.pages[GameUtil.actionMode].items[0].itemIds)[0] < 3)
                    {
                        // Each feed adds 3 progress. For example, growth {1, 8, 10} becomes {1,
                        // 11, 10}, which reaches 10, adds the quarter stats and ends as {2, 1,
                        // 10}.
                        growth[1] += 3;

                        if (growth[1] >= growth[2])
                        {
                            this.actionValues[0] += GameUtil.bagScreen.petGrid.pages[GameUtil.actionMode].items[0].stats.hp >> 2;
                            this.actionValues[1] += GameUtil.bagScreen.petGrid.pages[GameUtil.actionMode].items[0].stats.durability >> 2;
                            this.actionValues[2] += GameUtil.bagScreen.petGrid.pages[GameUtil.actionMode].items[0].stats.weight >> 2;
                            this.actionValues[3] += GameUtil.bagScreen.petGrid.pages[GameUtil.actionMode].items[0].stats.critRate >> 2;
                            this.actionValues[4] += GameUtil.bagScreen.petGrid.pages[GameUtil.actionMode].items[0].stats.defense >> 2;
                            this.actionValues[5] += GameUtil.bagScreen.petGrid.pages[GameUtil.actionMode].items[0].stats.dodge >> 2;
                            growth[1] -= growth[2];
                            ++growth[0];

                            // Growth stops at stage 3 with the bar held full.
                            if (growth[0] == 3)
                            {
                                growth[1] = growth[2];
                            }
                        }
                    }

                    // One food item is consumed right here. Action 13 needs only slot 0, so
                    // applyPendingAction just clears it on the next call.
                    this.activePage.reduceCount(this.gridIndex, 1);
                    this.enterSubState(0);
                    break;
                case 14:
                    // The pet action stores the focused pet page, and applyPendingAction makes
                    // that pet active.
                    this.pendingAction[1] = this.activePageIndex;
                    this.enterSubState(0);
                    break;
                default:
                    break;
            }
        }
        else if (this.host.consumeKeyAndClear(GameCanvas.keyBack))
        {
            // Back closes the menu without storing an action.
            this.enterSubState(0);
        }
    }

    /**
     * Yes/no dialog. Left selects choice 1 and right selects choice 0. Fire stores the choice in
     * pendingAction[2], which completes the action, and back cancels the pending action outright.
     */
    private void renderTextDialog(Graphics g)
    {
        GameUtil.drawPanel(g, 58, 130, 124, 60);
        GameUtil.drawScrollingText(g, this.confirmText, 70, 138, 100, 1, GameCanvas.gameFont, 16777215);
        int cursorX;

        if (this.choiceIndex == 0)
        {
            cursorX = 158;
        }
        else
        {
            cursorX = 83;
        }

        this.wordShi.draw(g, 83, 170, 3);
        this.wordFou.draw(g, 158, 170, 3);
        this.drawCursor(g, cursorX, 170);

        if (this.host.consumeKeyAndClear(GameCanvas.KEY_LEFT))
        {
            this.choiceIndex = 1;
            this.inputHold[1] = 0;
        }
        else if (this.host.consumeKeyAndClear(GameCanvas.KEY_RIGHT))
        {
            this.choiceIndex = 0;
            this.inputHold[1] = 0;
        }
        else if (this.host.consumeKeyAndClear(GameCanvas.keyFire))
        {
            this.pendingAction[2] = this.choiceIndex;

            if (this.choiceIndex == 0)
            {
                // Answering 0 also empties the upgrade slots, so a declined upgrade starts over.
                this.upgradeSlots = new ItemData[2];
            }

            this.choiceIndex = 0;
            this.inputHold[1] = 0;
            GameUtil.textScrollOffsets[1] = 0;
            this.enterSubState(0);
        }
        else if (this.host.consumeKeyAndClear(GameCanvas.keyBack))
        {
            this.upgradeSlots = new ItemData[2];
            this.choiceIndex = 0;
            this.enterSubState(0);
            this.clearPendingActions();
            this.inputHold[1] = 0;
            GameUtil.textScrollOffsets[1] = 0;
        }
    }

    /**
     * Item detail page: the name, then (for items other than 149, 150 and 151) the required level
     * when the item has stats and its value in money, or in crystals when crystalPrice is not -1,
     * then the wrapped description in the remaining height.
     */
    private void renderItemInfo(Graphics g)
    {
        int textY = 55;
        this.baojiWord.draw(g, 32, 58, 20);
        g.setColor(16777215);
        textY += 10;
        g.drawString(this.selectedItem.prefixText + ":", 46, 65, 20);

        if (this.selectedItem.itemId != 150 && this.selectedItem.itemId != 149 && this.selectedItem.itemId != 151)
        {
            if (this.selectedItem.stats != null)
            {
                textY += 20;
                g.drawString("需求等级: " + this.selectedItem.stats.requiredLevel, 46, 85, 20);
            }

            textY += 20;

            if (this.selectedItem.crystalPrice == -1)
            {
                g.drawString("价值: " + this.selectedItem.value + " 晶石", 46, textY, 20);
            }
            else
            {
                g.drawString("价值: " + this.selectedItem.crystalPrice + " 神秘晶体", 46, textY, 20);
            }
        }

        // textY tracks the rows drawn. With stats, the value row is at 105 and the box starts at
        // 127 with height 128; without the extra rows, the box starts at 87 with height 168.
        textY += 22;
        this.host.game.drawTextBox(g, this.itemInfoLines, 51, textY, 255 - textY, 16777215);

        if (this.host.consumeKeyAndClear(GameCanvas.keyBack))
        {
            this.host.game.textScroll = 0;
            this.enterSubState(0);
        }
    }

    /**
     * Timed message. Any key closes it after more than seven calls, and closing it also drops any
     * pending action.
     */
    private void renderTextPopup(Graphics g)
    {
        GameUtil.drawPanel(g, 58, 130, 124, 60);
        GameUtil.drawScrollingText(g, this.popupText, 70, 143, 100, 2, GameCanvas.gameFont, 16777215);
        ++this.popupTimer;

        if (this.popupTimer > 7 && this.host.game.keysPressed != 0)
        {
            GameUtil.textScrollOffsets[2] = 0;
            this.enterSubState(0);
            this.popupTimer = 0;
            this.clearPendingActions();
        }
    }

    private void renderCountDialog(Graphics g)
    {
        // The box sits 90 pixels right and 30 pixels down from the page origin, with bobbing
        // arrows above and below it.
        int boxX = this.activePage.originX + 90;

        int boxY = this.activePage.originY + 30;

        int bounce = GameUtil.frameCount % 7;

        if (bounce > 3) {
            bounce = 6 - bounce;
        }

        g.setColor(0);
        g.fillRect(boxX - 17, boxY - 9, 34, 18);
        g.setColor(11824198);
        g.fillRect(boxX - 16, boxY - 8, 32, 16);
        g.setColor(3932160);
        g.fillRect(boxX - 15, boxY - 7, 30, 14);
        this.countArrow.draw(g, boxX - 6, boxY - 25 - bounce, 20);
        this.countArrow.drawRegion(g, boxX - 6, boxY - 14 + 25 + bounce, 0, 0, 12, 14, 3);
        GameUtil.drawNumber(g, this.moneyNumbers, this.quantity, boxX + 10, boxY - 6, false);

        // The auto-use threshold (action 7) also draws a prompt panel explaining the number.
        if (this.pendingAction[0] == 7)
        {
            g.setColor(13552844);
            g.fillRect(61, 133, 118, 54);
            g.setColor(2367524);
            g.fillRect(64, 134, 112, 52);
            GameUtil.drawScrollingText(g, "请设置自动使用药品的最低血量百分比", 70, 143, 100, 1, GameCanvas.gameFont, 16777215);
        }

        // Up and down wrap between 1 and maxCount; for example, down from 1 with maxCount 5 gives
        // 5.
        if (this.host.consumeKeyAndClear(GameCanvas.KEY_DOWN))
        {
            --this.quantity;

            if (this.quantity < 1)
            {
                this.quantity = this.maxCount;
            }
        }
        else if (this.host.consumeKeyAndClear(GameCanvas.KEY_UP))
        {
            ++this.quantity;

            if (this.quantity > this.maxCount)
            {
                this.quantity = 1;
            }
        }
        else if (this.host.consumeKeyAndClear(GameCanvas.keyFire))
        {
            // Fire stores the count in pendingAction[3]. Selling and buying then ask for
            // confirmation with the total (3 bought at value 50 shows 150), while moves and the
            // threshold are ready to run as they are.
            this.pendingAction[3] = (short) this.quantity;
            this.quantity = 1;

            if (this.pendingAction[0] == 4)
            {
                this.showDialog("出售价格" + this.pendingAction[3] * this.selectedItem.value / 10 + "晶石");
            }
            else if (this.pendingAction[0] == 3)
            {
                if (this.currentGrid == this.shopGrid)
                {
                    this.showDialog("共需要" + this.pendingAction[3] * this.selectedItem.value + "晶石");
                }
                else
                {
                    this.showDialog("共需要" + this.pendingAction[3] * this.selectedItem.crystalPrice + "神秘晶体");
                }
            }
            else
            {
                this.enterSubState(0);
            }
        }
        else if (this.host.consumeKeyAndClear(GameCanvas.keyBack))
        {
            // Back resets the count and cancels the whole pending action.
            this.quantity = 1;
            this.enterSubState(0);
            this.clearPendingActions();
        }
    }

    /**
     * Handles fire on the destination during a move (action 9) and returns true when it did so.
     * For any other action it returns false, and the normal grid fire runs.
     */
    private boolean applySourceAction()
    {
        if (this.pendingAction[0] == 9)
        {
            if (this.selectedItem != null)
            {
                // Same item: merge as many as fit on the stack; otherwise swap the slots
                if (this.selectedItem.itemId == this.sourcePage.items[this.sourceIndex].itemId)
                {
                    // The merge amount is the room left on the destination stack, capped by the
                    // source count; for example, maxStack 99 with 90 there and 20 at the source
                    // moves 9.
                    this.pendingAction[3] = (short) (this.selectedItem.maxStack - this.activePage.counts[this.gridIndex]);

                    if (this.sourcePage.counts[this.sourceIndex] <= this.pendingAction[3])
                    {
                        this.pendingAction[3] = this.sourcePage.counts[this.sourceIndex];
                    }

                    this.pendingAction[1] = 0;
                }
                else
                {
                    this.pendingAction[1] = 1;
                    this.pendingAction[3] = 0;
                }
            }
            else
            {
                // Into an empty slot, a single item moves at once; a larger stack asks how many
                // through the count box.
                if (this.sourcePage.counts[this.sourceIndex] == 1)
                {
                    this.pendingAction[3] = 1;
                }
                else
                {
                    this.showCountDialog(this.sourcePage.counts[this.sourceIndex]);
                }

                this.pendingAction[1] = 0;
            }

            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Grid cursor input for the bag, gear, pet, shop and depot pages, ignored while an overlay is
     * open.
     */
    private void handleGridInput()
    {
        if (this.subState != 0)
        {
            return;
        }

        if (this.host.consumeKeyAndClear(GameCanvas.keyFire))
        {
            // On the pets tab, fire makes the focused pet active straight away, without the action
            // menu, and only when that slot holds a pet.
            if (this.state == 0 && this.menuIndex == 2 && this.menuActive)
            {
                if (GameUtil.bagScreen.petGrid.pages[this.activePageIndex].items[0] != null)
                {
                    GameUtil.setActionMode(this.activePageIndex);

                    if (GameUtil.actionMode != -1)
                    {
                        this.petEffects.setAction(GameUtil.actionMode + 2);
                    }

                    GameStats.recalcStats(GameUtil.player);
                }

                return;
            }

            if (this.applySourceAction())
            {
                return;
            }

            if (this.selectedItem != null)
            {
                this.enterSubState(1);
            }
        }
        else if (this.host.consumeKeyAndClear(GameCanvas.keyBack))
        {
            // Back first cancels a move in progress. Otherwise it drops focus back to bag page 0,
            // and outside the bag tabs it also asks to close the screen.
            if (this.pendingAction[0] == 9)
            {
                this.clearPendingActions();
                return;
            }

            if (this.state != 0)
            {
                this.exitRequested = true;
            }

            this.menuActive = false;
            this.activeGridIndex = 0;
            this.activePageIndex = 0;
            this.gridIndex = 0;
            this.inputHold[0] = 0;
            GameUtil.textScrollOffsets[0] = 0;
            this.activePage.scroll = 0;
        }
        else
        {
            int lastCol;

            if (this.host.consumeKeyAndClear(GameCanvas.KEY_UP))
            {
                this.inputHold[0] = 0;
                GameUtil.textScrollOffsets[0] = 0;

                // Pet pages have one slot each, so up always leaves the page; the bag page does so
                // only from its top row.
                if (this.activeGrid == this.petGrid)
                {
                    this.moveCursorTo(this.activePage.neighbors[0]);
                }
                else if (cursorRow <= 0)
                {
                    this.moveCursorTo(this.activePage.neighbors[0]);
                }
                else
                {
                    // cursorRow still holds the row before the move, so scrolling happens when
                    // that row was the top visible one.
                    gridIndex -= this.activePage.columns;

                    if (cursorRow - this.activePage.scroll == 0 && this.activePage.scroll > 0)
                    {
                        --this.activePage.scroll;
                    }
                }
            }
            else if (this.host.consumeKeyAndClear(GameCanvas.KEY_DOWN))
            {
                this.inputHold[0] = 0;
                GameUtil.textScrollOffsets[0] = 0;

                // From the last row, down jumps to the neighbour page. Otherwise the index moves
                // one row and is clamped to the last slot; for example, capacity 16 with 6 columns
                // turns 11 + 6 = 17 into 15.
                if (cursorRow >= this.activePage.rows - 1)
                {
                    this.moveCursorTo(this.activePage.neighbors[1]);
                }
                else
                {
                    gridIndex += this.activePage.columns;

                    if (gridIndex > this.activePage.capacity - 1)
                    {
                        gridIndex = (short) (this.activePage.capacity - 1);
                    }

                    // Scrolls down when the row just left was the last visible row, up to
                    // scrollRows.
                    if (cursorRow - this.activePage.scroll == this.activeGrid.visibleRows - 1 && this.activePage.scroll < this.activePage.scrollRows)
                    {
                        ++this.activePage.scroll;
                    }
                }
            }
            else if (this.host.consumeKeyAndClear(GameCanvas.KEY_LEFT))
            {
                this.inputHold[0] = 0;
                GameUtil.textScrollOffsets[0] = 0;

                if (this.cursorColumn > 0)
                {
                    --gridIndex;
                }
                else
                {
                    this.moveCursorTo(this.activePage.neighbors[2]);
                }
            }
            else if (this.host.consumeKeyAndClear(GameCanvas.KEY_RIGHT))
            {
                this.inputHold[0] = 0;
                GameUtil.textScrollOffsets[0] = 0;
                // On the last row, the right edge is the page's remainder instead of the full
                // column count.
                lastCol = this.cursorRow == this.activePage.rows - 1 ? this.activePage.remainder : this.activePage.columns;

                if (this.cursorColumn < lastCol - 1)
                {
                    ++gridIndex;
                }
                else
                {
                    this.moveCursorTo(this.activePage.neighbors[3]);
                }
            }
        }
    }

    /**
     * Executes pendingAction once isActionReady finds every required slot filled, then clears it.
     * Cases whose answer slot is not 1 do nothing, so a declined dialog still uses up the action.
     */
    public final void applyPendingAction()
    {
        if (!this.isActionReady(this.pendingAction[0]))
        {
            return;
        }

        short itemId;
        int moved;

        switch (this.pendingAction[0])
        {
            case 0:
                this.activePage.useItem(gridIndex);
                break;
            case 1:
                // Equip checks the level, then swaps the bag slot with slot 0 of gear page
                // pendingAction[1], so the old gear lands where the new one was, and recomputes
                // player stats.
                if (GameStats.baseLevel >= this.selectedItem.stats.requiredLevel)
                {
                    swapSlots(this.activePage, this.gridIndex, this.gearGrid.pages[this.pendingAction[1]], 0);
                    GameStats.recalcStats(GameUtil.player);
                }
                else
                {
                    this.showPopup("需要" + this.selectedItem.stats.requiredLevel + "级才能装备");
                }

                break;
            case 2:
            case 8:
                if (this.pendingAction[2] == 1)
                {
                    int stoneBonus = 0;

                    // Stone ids 140 to 144 give bonus 1 to 5.
                    switch (this.upgradeSlots[1].itemId)
                    {
                        case 140:
                            stoneBonus = 1;
                            break;
                        case 141:
                            stoneBonus = 2;
                            break;
                        case 142:
                            stoneBonus = 3;
                            break;
                        case 143:
                            stoneBonus = 4;
                            break;
                        case 144:
                            stoneBonus = 5;
                            break;
                        default:
                            break;
                    }

                    // Only items outside 136 to 139 go through the charge and roll below.
                    if (this.upgradeSlots[0].itemId != 137 && this.upgradeSlots[0].itemId != 136 && this.upgradeSlots[0].itemId != 138 && this.upgradeSlots[0].itemId != 139)
                    {
                        // Charges (level + 1) * 100, removes one stone from the active grid, and
                        // reports the -1 to the quest script.
                        int cost = (this.upgradeSlots[0].stats.enhanceLevel + 1) * 100;
                        GameStats.money -= cost;
                        itemId = this.upgradeSlots[1].itemId;
                        this.activeGrid.removeItem(this.upgradeSlots[1].itemId, 1);
                        GameUtil.bagScreen.script.onItemCountChanged(itemId, -1, false);
                        // Success chance = (10 - level) * 10 * bonus / divisor, where the divisor
                        // is the level rounded down to even, with 0 read as 1, and the result is
                        // capped at 100. Level 5 with bonus 1 gives 50 / 4 = 12; level 0 with
                        // bonus 1 gives 100.
                        int baseChance = (10 - this.upgradeSlots[0].stats.enhanceLevel) * 10;
                        int divisor = this.upgradeSlots[0].stats.enhanceLevel / 2 * 2;

                        if (divisor == 0)
                        {
                            divisor = 1;
                        }

                        int successRate = baseChance * stoneBonus / divisor;

                        if (successRate > 100)
                        {
                            successRate = 100;
                        }

                        // A roll below the rate upgrades the item.
                        if (GameUtil.randomRange(0, 99) < successRate)
                        {
                            GameUtil.upgradeItem(this.upgradeSlots[0]);
                            this.showPopup("升级成功");
                        }
                        else
                        {
                            this.showPopup("升级失败");
                        }

                        // The result popup opened above stays hidden until the transition ends.
                        this.startTransition();
                    }
                }

                break;
            case 3:
                if (this.pendingAction[2] == 1)
                {
                    // Buys when a free bag slot exists or existing stacks can take the whole
                    // quantity. It adds to the bag, takes from the goods slot, pays money for the
                    // shop or crystals for the store, and reports the gain to the quest script.
                    if (!this.mainGrid.hasFreeSlot() && this.mainGrid.getStackSpace(this.selectedItem.itemId) < this.pendingAction[3])
                    {
                        this.showPopup("背包栏位不足");
                    }
                    else
                    {
                        this.mainGrid.addItems(this.selectedItem, this.pendingAction[3]);
                        itemId = this.selectedItem.itemId;
                        this.currentGrid.pages[0].reduceCount(this.gridIndex, this.pendingAction[3]);

                        if (this.currentGrid == this.shopGrid)
                        {
                            GameStats.money -= this.pendingAction[3] * this.selectedItem.value;
                        }
                        else
                        {
                            GameStats.crystals -= this.pendingAction[3] * this.selectedItem.crystalPrice;
                        }

                        GameUtil.bagScreen.script.onItemCountChanged(itemId, this.pendingAction[3], false);
                    }
                }

                break;
            case 4:
                if (this.pendingAction[2] == 1)
                {
                    itemId = this.selectedItem.itemId;
                    this.activePage.reduceCount(this.gridIndex, this.pendingAction[3]);
                    // Adds a tenth of the value per item after multiplying, so 3 items of value 25
                    // add 7.
                    GameStats.money += this.pendingAction[3] * this.selectedItem.value / 10;
                    GameUtil.bagScreen.script.onItemCountChanged(itemId, -this.pendingAction[3], false);
                }

                break;
            case 6:
                if (this.pendingAction[2] == 1)
                {
                    this.activePage.removeSlot(this.gridIndex);
                }

                break;
            case 7:
                if (this.selectedItem.itemId != 130 && this.selectedItem.itemId != 129 && this.selectedItem.itemId != 128 && this.selectedItem.itemId != 147)
                {
                    GameUtil.energyThreshold = (byte) this.pendingAction[3];
                }
                else
                {
                    GameUtil.healthThreshold = (byte) this.pendingAction[3];
                }

                break;
            case 9:
                // Merge adds pendingAction[3] items to the destination and removes them from the
                // source; swap exchanges the two slots whole.
                if (this.pendingAction[1] == 0)
                {
                    this.activePage.addAt(this.gridIndex, this.sourcePage.items[this.sourceIndex], this.pendingAction[3]);
                    this.sourcePage.reduceCount(this.sourceIndex, this.pendingAction[3]);
                }
                else
                {
                    swapSlots(this.activePage, this.gridIndex, this.sourcePage, this.sourceIndex);
                }

                break;
            case 10:
                // Moves the gear item back into the bag only if the bag accepts it, then empties
                // the gear slot and recomputes stats.
                if (this.mainGrid.add(this.selectedItem))
                {
                    this.activePage.removeOne(this.gridIndex);
                    GameStats.recalcStats(GameUtil.player);
                }
                else
                {
                    this.showPopup("背包栏位不足");
                }

                break;
            case 11:
                // Moves as much of the stack as the depot takes. moved is the count actually
                // placed, and only that many leave the bag slot.
                moved = this.depotGrid.addItems(this.selectedItem, this.activePage.counts[this.gridIndex]);

                if (moved > 0)
                {
                    itemId = this.selectedItem.itemId;
                    this.activePage.reduceCount(this.gridIndex, moved);
                    GameUtil.bagScreen.script.onItemCountChanged(itemId, -moved, false);
                }
                else
                {
                    this.showPopup("仓库栏位不足");
                }

                break;
            case 12:
                // The reverse of 11: from the depot slot to the bag, reported to the quest script
                // as a gain.
                moved = this.mainGrid.addItems(this.selectedItem, this.activePage.counts[this.gridIndex]);

                if (moved > 0)
                {
                    itemId = this.selectedItem.itemId;
                    this.activePage.reduceCount(this.gridIndex, moved);
                    GameUtil.bagScreen.script.onItemCountChanged(itemId, moved, false);
                }
                else
                {
                    this.showPopup("背包栏位不足");
                }

                break;
            case 14:
                // Makes the stored pet page the active pet, then refreshes the pet animation and
                // the player stats.
                GameUtil.setActionMode((byte) this.pendingAction[1]);

                if (GameUtil.actionMode != -1)
                {
                    this.petEffects.setAction(GameUtil.actionMode + 2);
                }

                GameStats.recalcStats(GameUtil.player);
                break;
            case 16:
                if (this.pendingAction[2] == 1)
                {
                    // After abandoning, enterState(0) returns to the bag tabs and the accepted
                    // quest tab is reopened with focus. When no accepted quest remains, a second
                    // enterState(0) leaves that tab selected but unfocused.
                    this.script.abandonQuest(this.taskCursor);
                    this.enterState(0);
                    this.menuActive = true;
                    this.menuIndex = 3;

                    if (this.taskCursor >= QuestScript.getQuestCount(1))
                    {
                        if (QuestScript.getQuestCount(1) != 0)
                        {
                            this.taskCursor = (byte) (QuestScript.getQuestCount(1) - 1);
                        }
                        else
                        {
                            this.enterState(0);
                            this.menuIndex = 3;
                        }
                    }
                }

                break;
            default:
                break;
        }

        this.clearPendingActions();
    }

    /**
     * True when an action id is set and none of the pendingAction slots listed for it in
     * actionRequirements is -1. For example, a buy (3) with quantity 2 but no answer yet still
     * lacks slot 2 and waits.
     */
    private boolean isActionReady(short action)
    {
        if (action == -1)
        {
            return false;
        }
        else
        {
            for (int i = 0; i < actionRequirements[action].length; ++i)
            {
                if (this.pendingAction[actionRequirements[action][i]] == -1)
                {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Sets all four slots to -1, cancelling any partly built action.
     */
    public final void clearPendingActions()
    {
        for (int i = 0; i < this.pendingAction.length; ++i)
        {
            this.pendingAction[i] = -1;
        }
    }

    /**
     * Maps a page's scroll onto its scroll bar as (to - from) * scroll / maxScroll + from; for
     * example, 186 to 219 at scroll 2 of 4 gives 202. A maxScroll of 0 returns from.
     */
    private int interpolatePos(int from, int to, Inventory page)
    {
        short maxScroll = this.grids[this.activeGridIndex].pages[this.activePageIndex].scrollRows;

        if (maxScroll == 0)
        {
            return from;
        }
        else
        {
            return (to - from) * page.scroll / maxScroll + from;
        }
    }

    /**
     * Jumps the cursor to a {grid, page} target. A grid of -1 is ignored; otherwise slot 0 is
     * selected and the hold counter is cleared.
     */
    private void moveCursorTo(byte[] target)
    {
        // While moving an item the cursor may only change page within the same grid
        if (target[0] != -1 && (this.pendingAction[0] != 9 || this.pendingAction[0] == 9 && this.activeGridIndex == target[0]))
        {
            this.activeGridIndex = target[0];
            this.activePageIndex = target[1];
            this.gridIndex = 0;
            this.inputHold[0] = 0;
            this.activePage.scroll = 0;
        }
    }

    /**
     * Item on gear page idx, or null when that gear slot is empty.
     */
    public final ItemData getGearItem(int idx)
    {
        return this.gearGrid.pages[idx].items[0];
    }

    /**
     * Exchanges item and count between two slots and keeps each page's filled-slot count right. A
     * filled slot swapped with an empty one gives diff 1, so the first page loses one and the
     * second gains one; two filled or two empty slots give 0.
     */
    public static void swapSlots(Inventory grid1, int idx1, Inventory grid2, int idx2)
    {
        int firstFilled = grid1.items[idx1] == null ? 0 : 1;
        int secondFilled = grid2.items[idx2] == null ? 0 : 1;
        int diff = firstFilled - secondFilled;
        ItemData item = grid1.items[idx1];
        short count = grid1.counts[idx1];
        grid1.items[idx1] = grid2.items[idx2];
        grid1.counts[idx1] = grid2.counts[idx2];
        grid1.count -= diff;
        grid2.items[idx2] = item;
        grid2.counts[idx2] = count;
        grid2.count += diff;
    }

    /**
     * Opens the yes/no dialog with this question; the answer lands in pendingAction[2].
     */
    private void showDialog(String text)
    {
        this.confirmText = text;
        this.enterSubState(3);
    }

    /**
     * Opens the popup; renderTextPopup closes it and clears pendingAction.
     */
    public final void showPopup(String text)
    {
        this.popupText = text;
        this.enterSubState(5);
    }

    /**
     * Caps the count box at 99 whatever the stock or source count is.
     */
    private void showCountDialog(int maxCount)
    {
        this.maxCount = maxCount;

        if (this.maxCount > 99)
        {
            this.maxCount = 99;
        }

        this.enterSubState(6);
    }

    /**
     * Starts the count box at the current value instead of 1.
     */
    private void showQuantityDialog(int max, int current)
    {
        this.quantity = current;
        this.showCountDialog(max);
    }

    /**
     * Loads every sprite this screen draws. File names that carry an index fill arrays whose
     * positions match those numbers.
     */
    public final void loadImages()
    {
	this.bagBackground = GameUtil.loadImage("pbagback.png");
	this.bagTopBackLeft = GameUtil.loadImage("pbagtopback0.png");
	this.bagTopBackRight = GameUtil.loadImage("pbagtopback1.png");
	this.bagTopWordLeft = GameUtil.loadImage("pbagtopword0.png");
	this.bagTopWordRight = GameUtil.loadImage("pbagtopword1.png");
	this.petFrame = GameUtil.loadImage("petframe.png");
	this.petWord = GameUtil.loadImage("petword.png");
	this.petArrow = GameUtil.loadImage("petarrow.png");
	this.successFrame1 = GameUtil.loadImage("successframe1.png");
	this.successFrame2 = GameUtil.loadImage("successframe2.png");
	// The upgrade effect comes from an animation template rather than a single image.
	this.effects = new AnimatedSprite();
	this.effects.setTemplate(new ImageAsset("weaponup"));
	this.selectFrame = GameUtil.loadImage("pselect.png");
	this.rectFrame = GameUtil.loadImage("prect.png");
	this.countArrow = GameUtil.loadImage("pcountarrow.png");
	this.arrowUp = GameUtil.loadImage("parrowup.png");
	this.arrowDown = GameUtil.loadImage("parrowdown.png");
	GameUtil.loadImage("pwordpetshengming.png");
	GameUtil.loadImage("pwordpetnengliang.png");
	this.petFangyuWord = GameUtil.loadImage("pwordpetfangyu.png");
	GameUtil.loadImage("pwordpetbaoji.png");
	this.petMingzhongWord = GameUtil.loadImage("pwordpetmingzhong.png");
	GameUtil.loadImage("pwordpetshanbi.png");
	this.petGedouWord = GameUtil.loadImage("pwordpetgedou.png");
	GameUtil.loadImage("pwordpetsheji.png");
	// Fifteen menu words, one for each action id from 0 to 14.
	this.menuWords = new Sprite[15];

        for (int i = 0; i < this.menuWords.length; ++i)
        {
            this.menuWords[i] = GameUtil.loadImage("pwordmenu" + i + ".png");
        }

	this.wordShi = GameUtil.loadImage("wordshi.png");
	this.wordFou = GameUtil.loadImage("wordfou.png");
	this.infoDownNumbers = new Sprite[10];

        for (int i = 0; i < this.infoDownNumbers.length; ++i)
        {
            this.infoDownNumbers[i] = GameUtil.loadImage("pnumberinfodown" + i + ".png");
        }

	this.moneyNumbers = new Sprite[13];

        for (int i = 0; i < this.moneyNumbers.length; ++i)
        {
            this.moneyNumbers[i] = GameUtil.loadImage("pnumbermoney" + i + ".png");
        }

	this.redNumbers = new Sprite[10];

        for (int i = 0; i < this.redNumbers.length; ++i)
        {
            this.redNumbers[i] = GameUtil.loadImage("pnumberred" + i + ".png");
        }

	this.greenNumbers = new Sprite[10];

        for (int i = 0; i < this.greenNumbers.length; ++i)
        {
            this.greenNumbers[i] = GameUtil.loadImage("pnumbergreen" + i + ".png");
        }

	this.whiteNumbers = new Sprite[10];

        for (int i = 0; i < this.whiteNumbers.length; ++i)
        {
            this.whiteNumbers[i] = GameUtil.loadImage("pnumberwhite" + i + ".png");
        }

	// Restores the pet animation when a pet is already active, for example after loading a save.
	this.petEffects = new AnimatedSprite();
	this.petEffects.setTemplate(GameUtil.petAnimation);

        if (GameUtil.actionMode != -1)
        {
            this.petEffects.setAction(GameUtil.actionMode + 2);
        }

	this.background = GameUtil.loadImage("pbackground.png");
	GameUtil.loadImage("pcornerblb.png");
	GameUtil.loadImage("pcornerbrb.png");
	this.cornerBrm = GameUtil.loadImage("pcornerbrm.png");
	this.moneyIcon = GameUtil.loadImage("pmoney1.png");
	this.stateBar = GameUtil.loadImage("pstatebar.png");
	this.infoFrame = GameUtil.loadImage("pinfoframe.png");
	this.lifeBar = GameUtil.loadImage("pinfolifebar.png");
	this.manaBar = GameUtil.loadImage("pinfomanabar.png");
	this.levelNumbers = new Sprite[10];

        for (int i = 0; i < this.levelNumbers.length; ++i)
        {
            this.levelNumbers[i] = GameUtil.loadImage("pinfonumlv" + i + ".png");
        }

	this.bigLevelNumbers = new Sprite[10];

        for (int i = 0; i < this.bigLevelNumbers.length; ++i)
        {
            this.bigLevelNumbers[i] = GameUtil.loadImage("pinfonumlvbig" + i + ".png");
        }

	this.barNumbers = new Sprite[11];

        for (int i = 0; i < this.barNumbers.length; ++i)
        {
            this.barNumbers[i] = GameUtil.loadImage("pinfonumbar" + i + ".png");
        }

	this.baojiWord = GameUtil.loadImage("pinfowordbaoji.png");
	this.equipIcon = GameUtil.loadImage("pequipicon.png");
	GameUtil.loadImage("ppetspriteback.png");
	GameUtil.loadImage("ppetexpback.png");
	GameUtil.loadImage("ppetexpbar.png");
	GameUtil.loadImage("psuccesswordwanchengdu.png");
    }

    /**
     * New game setup: a 72-slot bag, one slot per gear and pet page, an 18-slot depot, three
     * starting gear items with required level 1, item 152 and ten of item 144 in the bag, and a
     * fresh quest script.
     */
    public final void initDefaultItems()
    {
        this.mainGrid.createPage(72, 0);
        this.mainGrid.layoutPages();

        for (int i = 0; i < this.gearGrid.pageCount(); ++i)
        {
            this.gearGrid.createPage(1, i);
        }

        this.gearGrid.layoutPages();
        this.depotGrid.layoutPages();
        this.resetDepotSlot(18, 0);

        for (int i = 0; i < this.petGrid.pageCount(); ++i)
        {
            this.petGrid.createPage(1, i);
        }

        this.petGrid.layoutPages();
        this.gearGrid.pages[0].add(new ItemData(100));
        this.gearGrid.pages[1].add(new ItemData(107));
        this.gearGrid.pages[2].add(new ItemData(113));
        this.mainGrid.add(new ItemData(152));
        this.mainGrid.addItems(new ItemData(144), 10);
        this.getGearItem(0).stats.requiredLevel = 1;
        this.getGearItem(0).stats.bonusLevel = 7;
        this.getGearItem(1).stats.requiredLevel = 1;
        this.getGearItem(2).stats.requiredLevel = 1;
        this.script.reset();
    }

    /**
     * Reads a save in the order save writes it: the bag page, the gear pages, the depot capacity
     * (a short) and depot page, the save flags byte, the pet pages, then the quest script. Each
     * page is recreated with its size before it reads its contents.
     */
    public final void load(DataInputStream storage) throws Exception {
        this.mainGrid.createPage(72, 0);
        this.mainGrid.layoutPages();
        this.mainGrid.pages[0].load(storage);

        int i;
        for(i = 0; i < this.gearGrid.pageCount(); ++i) {
            this.gearGrid.createPage(1, i);
        }

        this.gearGrid.layoutPages();

        for(i = 0; i < this.gearGrid.pageCount(); ++i) {
            this.gearGrid.pages[i].load(storage);
        }

        // The depot size comes from the save rather than a constant.
        this.resetDepotSlot(storage.readShort(), 0);
        this.depotGrid.pages[0].load(storage);
        GameUtil.saveFlags = storage.readByte();

        for(i = 0; i < this.petGrid.pageCount(); ++i) {
            this.petGrid.createPage(1, i);
        }

        this.petGrid.layoutPages();

        for(i = 0; i < this.petGrid.pageCount(); ++i) {
            this.petGrid.pages[i].load(storage);
        }

        this.script.load(storage);
    }

    /**
     * Writes the state in the exact order load reads it, so any change must be made in both
     * methods.
     */
    public final void save(DataOutputStream storage) throws Exception {
        this.mainGrid.pages[0].save(storage);

        int i;
        for(i = 0; i < this.gearGrid.pageCount(); ++i) {
            this.gearGrid.pages[i].save(storage);
        }

        storage.writeShort(this.depotGrid.pages[0].capacity);
        this.depotGrid.pages[0].save(storage);
        storage.writeByte(GameUtil.saveFlags);

        for(i = 0; i < this.petGrid.pageCount(); ++i) {
            this.petGrid.pages[i].save(storage);
        }

        QuestScript.save(storage);
    }
}
