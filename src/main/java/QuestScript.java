/*
 * Loads quest definitions from a UTF-8 text resource into static arrays, and tracks each quest's
 * status and per-condition progress counters. The constructor parses one keyed line at a time;
 * name, desc and cond lines fill in the quest opened by the latest quest line. Every field is
 * static, so the instance methods and static methods all share one set of quests. List 0 is the
 * cached result of select, and its indices mean nothing until select has run; list 1 is recomputed
 * from current statuses on each call. Progress enters through advance, and save and load write
 * statuses and counters in quest order, so a save only fits the same script.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class QuestScript
{

    // Quest status: 0 locked, 1 open, 3 accepted, 4 finished
    public static final class Quest
    {

        /**
         * Moves from 0 to 1 in update once the prerequisite is finished, from 1 to 3 in
         * acceptQuest, from 3 to 4 in completeQuest, and from 3 back to 1 in abandonQuest; reset
         * sets it to startStatus or 0.
         */
        public byte status;
        /**
         * Index into quests of the quest that must reach status 4 first; a negative value means no
         * prerequisite, and reset gives such quests startStatus instead of 0.
         */
        public int prereq;
        public int level;
        /**
         * Element 0 is the NPC that offers the quest while it is open, and element 1 the NPC it is
         * handed back to while accepted; select matches both.
         */
        public short npcIds[];
        /**
         * The last two numbers of the quest line, stored as read.
         */
        public short dialogIds[];
        public String name;
        public String description;
        /**
         * Targets (types 0 and 1) and rewards (types 6 to 8) share this array; it is never null
         * after parsing, and it is empty when the quest has no cond lines.
         */
        public Condition conditions[];
    }

    // Condition types: 0 kill {unit type, count, progress}, 1 collect {item id, count, progress},
    // 6 money reward {amount}, 7 exp reward {amount}, 8 item reward {item id, count}
    public static final class Condition
    {

        public int type;
        /**
         * Always three entries: the two numbers from the cond line, and a third slot that holds
         * the running progress of kill and collect targets.
         */
        public int params[];
        /**
         * Whatever follows the numbers on the cond line; getQuestTargets uses it as the label of
         * kill targets.
         */
        public String text;
    }

    /**
     * Sized by the constructor's capacity; only entries below questCount are filled, and a quest's
     * index here is what prereq values and the save order refer to.
     */
    public static Quest quests[];
    public static int questCount;
    /**
     * Quest indices from the last select; it is empty until the first call, so list 0 reports no
     * quests before that.
     */
    private static int npcQuests[] = new int[0];
    /**
     * Maps Integer NPC ids to the names from npc lines.
     */
    private static Hashtable npcNames = new Hashtable();
    /**
     * Status that reset gives to quests without a prerequisite.
     */
    private static byte startStatus;

    /**
     * Replaces the static quest table each time it runs; capacity must cover every quest line,
     * because the array is never grown.
     */
    public QuestScript(String file, int status, int capacity)
    {
        startStatus = (byte)status;
        quests = new Quest[capacity];
        questCount = 0;
        try
        {
            // The whole resource is buffered before decoding, so multi-byte UTF-8 characters are
            // never split.
            InputStream in = getClass().getResourceAsStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for(int b = in.read(); b != -1; b = in.read())
                bytes.write(b);
            in.close();
            String text = new String(bytes.toByteArray(), "UTF-8");
            Quest quest = null;
            Vector conditions = new Vector();
            int start = 0;
            while(start < text.length())
            {
                // The last line needs no trailing newline, and trim removes a carriage return left
                // by CRLF line ends.
                int end = text.indexOf('\n', start);
                if(end == -1)
                    end = text.length();
                String line = text.substring(start, end).trim();
                start = end + 1;
                // Blank lines and single-word lines carry no value and are skipped.
                int space = line.indexOf(' ');
                if(space == -1)
                    continue;
                String key = line.substring(0, space);
                String rest = line.substring(space + 1).trim();
                if(key.equals("npc"))
                {
                    space = rest.indexOf(' ');
                    // The format is npc, then the id, then the name; the name is everything after
                    // the id and may contain spaces.
                    npcNames.put(new Integer(Integer.parseInt(rest.substring(0, space))), rest.substring(space + 1).trim());
                } else
                if(key.equals("quest"))
                {
                    // Six numbers: prereq, giving NPC, taking NPC, level, and two dialog ids;
                    // missing trailing numbers read as 0. For example, quest -1 3 5 2 10 11 gives
                    // prereq -1, npcIds {3, 5}, level 2 and dialogIds {10, 11}.
                    int v[] = numbers(rest, 6);
                    quest = new Quest();
                    quest.prereq = v[0];
                    quest.npcIds = new short[] {
                        (short)v[1], (short)v[2]
                    };
                    quest.level = v[3];
                    quest.dialogIds = new short[] {
                        (short)v[4], (short)v[5]
                    };
                    // A quest without cond lines keeps this empty array, so loops over conditions
                    // need no null check; clearing the shared vector makes the following cond
                    // lines start afresh.
                    quest.conditions = new Condition[0];
                    conditions.removeAllElements();
                    // Quests are numbered in file order.
                    quests[questCount++] = quest;
                } else
                if(key.equals("name"))
                    quest.name = rest;
                else
                if(key.equals("desc"))
                    quest.description = rest;
                else
                if(key.equals("cond"))
                {
                    Condition condition = new Condition();
                    // Three numbers, then text. For example, cond 0 12 5 Wolves gives type 0,
                    // params {12, 5, 0} and text Wolves, with v[3] = 7 marking where the text
                    // starts.
                    int v[] = numbers(rest, 3);
                    condition.type = v[0];
                    condition.params = new int[] {
                        v[1], v[2], 0
                    };
                    condition.text = rest.substring(v[3]).trim();
                    conditions.addElement(condition);
                    // The array is rebuilt after every cond line, so it always holds all the
                    // conditions read so far for this quest.
                    quest.conditions = new Condition[conditions.size()];
                    conditions.copyInto(quest.conditions);
                }
            }
        }
        catch(Exception exception)
        {
            // Any failure, such as a missing resource, a malformed number or more quests than
            // capacity, ends parsing at that point; the quests read before it stay, and reset
            // below still runs.
            GameUtil.printLine("quest script: " + exception);
        }
        // Puts every parsed quest into its starting status and clears the unlock flags.
        reset();
    }

    // Reads n numbers separated by spaces (missing ones are 0); the extra last entry is where the rest of the line starts
    private static int[] numbers(String text, int n)
    {
        // Numbers must be separated by a single space, because an empty field between two spaces
        // makes parseInt throw. Tracing 0 12 5 Wolves with n = 3: the fields end at 1, 4 and 6,
        // pos becomes 2, 5 and 7, so v is {0, 12, 5, 7}.
        int v[] = new int[n + 1];
        int pos = 0;
        for(int i = 0; i < n && pos < text.length(); i++)
        {
            int end = text.indexOf(' ', pos);
            if(end == -1)
                end = text.length();
            v[i] = Integer.parseInt(text.substring(pos, end));
            pos = end + 1;
        }

        // When the last number ends the text, pos is one past its end; clamping it to the length
        // lets substring return an empty string. For 0 12 5 the last entry is 6.
        v[n] = pos < text.length() ? pos : text.length();
        return v;
    }

    /**
     * Also zeroes the third slot of reward conditions, which nothing counts; although it is an
     * instance method, it changes only static state.
     */
    public final void reset()
    {
        for(int i = 0; i < questCount; i++)
        {
            // Quests with a prerequisite start locked and are opened by update.
            quests[i].status = quests[i].prereq < 0 ? startStatus : 0;
            for(int j = 0; j < quests[i].conditions.length; j++)
                quests[i].conditions[j].params[2] = 0;

        }

        for(int i = 0; i < GameStats.unlockedFlags.length; i++)
            GameStats.unlockedFlags[i] = false;

    }

    // Opens the quests whose previous quest is finished
    public static void update()
    {
        // One pass is enough: opening a quest only gives it status 1, and only status 4
        // prerequisites unlock other quests.
        for(int i = 0; i < questCount; i++)
            if(quests[i].status == 0 && quests[i].prereq >= 0 && quests[quests[i].prereq].status == 4)
                quests[i].status = 1;

    }

    // List 0 is taken when an NPC is chosen: the quests it gives and the accepted ones it takes back
    public static void select(int npcId)
    {
        // Collects the open quests this NPC offers and the accepted quests it takes back, in quest
        // order; ids is sized for the worst case and trimmed below. No quest appears twice, since
        // its status is either 1 or 3.
        int ids[] = new int[questCount];
        int count = 0;
        for(int i = 0; i < questCount; i++)
            if(quests[i].status == 1 && quests[i].npcIds[0] == npcId || quests[i].status == 3 && quests[i].npcIds[1] == npcId)
                ids[count++] = i;

        npcQuests = new int[count];
        System.arraycopy(ids, 0, npcQuests, 0, count);

    }

    // List 1: the accepted quests
    public static int getQuestCount(int list)
    {
        // List 0 is the snapshot from select and ignores status changes made since; any other list
        // value counts the quests accepted now.
        if(list == 0)
            return npcQuests.length;
        int count = 0;
        for(int i = 0; i < questCount; i++)
            if(quests[i].status == 3)
                count++;

        return count;
    }

    public static int getQuestId(int index, int list)
    {
        if(list == 0)
            return npcQuests[index];
        // Finds the index-th accepted quest, because index is decremented only on accepted quests.
        // With quests 2 and 5 accepted and index 1, quest 2 brings index to 0 and quest 5 is
        // returned; -1 means fewer than index + 1 quests are accepted.
        for(int i = 0; i < questCount; i++)
            if(quests[i].status == 3 && index-- == 0)
                return i;

        return -1;
    }

    public static String getQuestName(int index, int list, int offset)
    {
        return quests[getQuestId(index + offset, list)].name;
    }

    public static String getQuestDescription(int index, int list)
    {
        return quests[getQuestId(index, list)].description;
    }

    public static String[] getQuestTargets(int index, int list)
    {
        Condition conditions[] = quests[getQuestId(index, list)].conditions;
        Vector lines = new Vector();
        for(int i = 0; i < conditions.length; i++)
        {
            // Reward conditions produce no line.
            if(conditions[i].type > 1)
                continue;
            // advance can push progress past the goal, so the shown count is capped: progress 7 of
            // 5 shows 5/5.
            int done = conditions[i].params[2] < conditions[i].params[1] ? conditions[i].params[2] : conditions[i].params[1];
            // Collect targets are labelled by a fixed prefix and the item's name, and kill targets
            // by the script text.
            String what = conditions[i].type == 1 ? "收集 " + GameUtil.getItemName((short)conditions[i].params[0]) : conditions[i].text;
            lines.addElement(what + " " + done + "/" + conditions[i].params[1]);
        }

        String targets[] = new String[lines.size()];
        lines.copyInto(targets);
        return targets;
    }

    public static String[] getQuestRewards(int index, int list)
    {
        Condition conditions[] = quests[getQuestId(index, list)].conditions;
        Vector lines = new Vector();
        // Money and experience rewards show their amount after a fixed label, and item rewards
        // show the item name and count; target conditions match no case and add nothing.
        for(int i = 0; i < conditions.length; i++)
            switch(conditions[i].type)
            {
            case 6:
                lines.addElement("晶石 " + conditions[i].params[0]);
                break;

            case 7:
                lines.addElement("经验 " + conditions[i].params[0]);
                break;

            case 8:
                lines.addElement(GameUtil.getItemName((short)conditions[i].params[0]) + " x" + conditions[i].params[1]);
                break;
            }

        String rewards[] = new String[lines.size()];
        lines.copyInto(rewards);
        return rewards;
    }

    // 1 when every target of the quest is reached, 0 while it is not
    public static int getQuestState(int index, int list)
    {
        Quest quest = quests[getQuestId(index, list)];
        // A quest that is not accepted reports 0 even if its counters are met, and an accepted
        // quest with no targets reports 1.
        if(quest.status != 3)
            return 0;
        for(int i = 0; i < quest.conditions.length; i++)
            if(quest.conditions[i].type <= 1 && quest.conditions[i].params[2] < quest.conditions[i].params[1])
                return 0;

        return 1;
    }

    public static String getNpcName(int npcId)
    {
        // null for an id that no npc line named.
        return (String)npcNames.get(new Integer(npcId));
    }

    public static boolean isQuestAccepted(int index)
    {
        // index is a position in the list built by select.
        return quests[getQuestId(index, 0)].status == 3;
    }

    public static boolean canAcceptQuest(int index)
    {
        Quest quest = quests[getQuestId(index, 0)];
        // The quest must be open, and the player's base level must be at least the quest's level.
        return quest.status == 1 && GameStats.baseLevel >= quest.level;
    }

    public final void acceptQuest(int index)
    {
        Quest quest = quests[getQuestId(index, 0)];
        quest.status = 3;
        // Kill counters restart at zero, while collect counters start at the count already in the
        // bag: holding 3 of an item that is needed 5 times shows 3/5 at once.
        for(int i = 0; i < quest.conditions.length; i++)
            if(quest.conditions[i].type == 0)
                quest.conditions[i].params[2] = 0;
            else
            if(quest.conditions[i].type == 1)
                quest.conditions[i].params[2] = GameUtil.bagScreen.mainGrid.countOf(quest.conditions[i].params[0]);

    }

    // Takes the collected items, hands out the rewards and closes the quest
    public final void completeQuest(int index)
    {
        // Tests neither the quest's status nor its targets itself; getQuestState reports whether
        // they are met.
        Quest quest = quests[getQuestId(index, 0)];
        for(int i = 0; i < quest.conditions.length; i++)
        {
            int params[] = quest.conditions[i].params;
            switch(quest.conditions[i].type)
            {
            case 1:
                // Removes the required count, params[1], not the counted progress, which may be
                // higher.
                GameUtil.bagScreen.mainGrid.removeItem(params[0], params[1]);
                break;

            case 6:
                GameStats.money += params[0];
                break;

            case 7:
                GameUtil.addExp(params[0]);
                break;

            case 8:
                GameUtil.bagScreen.mainGrid.addItems(new ItemData(params[0]), params[1]);
                break;
            }
        }

        // Marking the quest finished before update lets quests that name this one as prereq open
        // at once.
        quest.status = 4;
        update();
    }

    public final void abandonQuest(int index)
    {
        // index counts accepted quests (list 1). The progress counters are left as they are;
        // acceptQuest resets them when the quest is taken again.
        quests[getQuestId(index, 1)].status = 1;
    }

    // Follows the bag count of an item for the accepted quests that collect it
    public final void onItemCountChanged(int itemId, int delta, boolean show)
    {
        // delta may be negative when items leave the bag; advance keeps progress at zero or above.
        advance(1, itemId, delta, show);
    }

    // An item that reached the bag; from now on enemies may drop it
    public final void markOwned(int itemId)
    {
        // itemId must lie within GameStats.unlockedFlags. Counts one more of the item for collect
        // targets and always shows the progress message.
        GameStats.unlockedFlags[itemId] = true;
        advance(1, itemId, 1, true);
    }

    // A unit of this type was beaten
    public final void countKill(int unitType)
    {
        // Matched against params[0] of kill targets.
        advance(0, unitType, 1, true);
    }

    /**
     * Touches only accepted quests and updates every matching condition in each, so two quests
     * that count the same item both advance.
     */
    private static void advance(int type, int id, int delta, boolean show)
    {
        for(int i = 0; i < questCount; i++)
        {
            if(quests[i].status != 3)
                continue;
            for(int j = 0; j < quests[i].conditions.length; j++)
            {
                int params[] = quests[i].conditions[j].params;
                if(quests[i].conditions[j].type != type || params[0] != id)
                    continue;
                params[2] += delta;
                // A fall below zero is clamped, so removing more items than were counted leaves 0.
                if(params[2] < 0)
                    params[2] = 0;
                // Messages stop once progress passes the goal: with a goal of 5, the fifth kill
                // shows the name and 5/5, and a sixth shows nothing.
                if(show && params[2] <= params[1])
                    GameUtil.showMessage((byte)6, 0, 0, 0, quests[i].name + " " + params[2] + "/" + params[1]);
            }

        }

    }

    public static void save(DataOutputStream out)
        throws Exception
    {
        // The layout is, per quest in index order, one status byte and then one int per condition,
        // rewards included; one boolean per unlock flag follows. No counts are written, so load
        // reads correctly only with the same quest script and flag array length.
        for(int i = 0; i < questCount; i++)
        {
            out.writeByte(quests[i].status);
            for(int j = 0; j < quests[i].conditions.length; j++)
                out.writeInt(quests[i].conditions[j].params[2]);

        }

        for(int i = 0; i < GameStats.unlockedFlags.length; i++)
            out.writeBoolean(GameStats.unlockedFlags[i]);

    }

    public final void load(DataInputStream in)
        throws Exception
    {
        // Reads in exactly the order that save writes.
        for(int i = 0; i < questCount; i++)
        {
            quests[i].status = in.readByte();
            for(int j = 0; j < quests[i].conditions.length; j++)
                quests[i].conditions[j].params[2] = in.readInt();

        }

        for(int i = 0; i < GameStats.unlockedFlags.length; i++)
            GameStats.unlockedFlags[i] = in.readBoolean();

    }
}
