/*
 * Runs a scripted sequence of actions for one actor, either the player or a unit from the GameUtil
 * tables, advancing one step per call to run. add appends an action code and its int argument
 * array to two parallel vectors. run reads the head pair, dispatches to the handler for that code,
 * and removes the head only when the handler returns true. Handlers keep their progress across
 * calls in started, jumping, waiting and startX, so one action can span many frames. For the
 * player, movement is driven by holding a key on the runner's owner and ended by clearing the
 * view's input; for other units the code moves the sprite directly.
 */
import java.util.Vector;

public final class ActionQueue
{

    private Enemy2 actor;
    /**
     * Holds Integer action codes; actionArgs holds the int[] for the code at the same index, so
     * both vectors are always added to and removed from together.
     */
    private Vector actions;
    private Vector actionArgs;
    private boolean started;
    private boolean jumping;
    private boolean waiting;
    /**
     * Actor x in fixed point when the current movement began; the distance travelled is measured
     * against it.
     */
    private int startX;
    /**
     * True when the head of the queue still has to be loaded into currentAction and currentArgs;
     * run sets it to the handler's result, so a finished action makes the next head load on the
     * following call.
     */
    private boolean first;
    private int currentAction;
    private int currentArgs[];
    /**
     * -1 for the player, otherwise a row index into GameUtil.mapData.
     */
    private int unitId;
    private final ScriptRunner runner;

    public ActionQueue(ScriptRunner scriptrunner, int id)
    {
        runner = scriptrunner;
        unitId = 0;
        startX = 0;
        started = false;
        jumping = false;
        waiting = false;
        actor = null;
        actions = new Vector();
        actionArgs = new Vector();
        currentAction = 0;
        currentArgs = null;
        first = true;
        unitId = id;
        // -1 selects the player, any other value an entry of the actor table
        if(id == -1)
            actor = GameUtil.player;
        else
            actor = GameUtil.units[GameUtil.mapData[id][0]];
    }

    public final void add(int action, int args[])
    {
        actions.addElement(new Integer(action));
        actionArgs.addElement(args);
    }

    public final boolean isEmpty()
    {
        if(actions.isEmpty())
            return true;
        return false;
    }

    public final void run()
    {
        if(actions.isEmpty())
            return;
        // currentArgs is the array stored in actionArgs, so handlers that rewrite currentArgs[0]
        // change the queued arguments for the rest of that action.
        if(first)
        {
            currentAction = ((Integer)actions.elementAt(0)).intValue();
            currentArgs = (int[])actionArgs.elementAt(0);
        }
        first = false;
        switch(currentAction)
        {
        case 0:
            first = doWalk();
            break;

        case 1:
            first = doSetDirection();
            break;

        case 2:
            first = doJump();
            break;

        case 3:
            first = doAttack();
            break;

        case 4:
            first = doAlign();
            break;

        case 5:
            first = doMoveToTarget();
            break;
        }
        // The current action is finished; move on to the next one
        if(first)
        {
            actions.removeElementAt(0);
            actionArgs.removeElementAt(0);
        }
    }

    /**
     * The first call records startX and, for the player, holds a key (-3 when facing is 2, -4
     * otherwise). Later calls step non-player units toward the start tile plus currentArgs[0], and
     * the action finishes once the distance from startX reaches that many tiles.
     */
    private boolean doWalk()
    {
        boolean done = false;
        if(started)
        {
            // Positions are fixed-point values with 7 fraction bits
            if(unitId != -1)
                MobBrain.moveTowardPoint((startX >> 7) + currentArgs[0], actor.posY >> 7, actor);
            // Both sides are made absolute so leftward walks finish too: currentArgs[0] = -3 ends
            // after 3 << 7 = 384 fixed units in either direction.
            if(GameUtil.absolute(actor.posX - startX) >= GameUtil.absolute(currentArgs[0] << 7))
            {
                started = false;
                ScriptRunner.getView(runner).clearInput();
                done = true;
            }
        } else
        {
            if(unitId == -1)
                ScriptRunner.getOwner(runner).holdKey(actor.facing != 2 ? -4 : -3, 1);
            startX = actor.posX;
            started = true;
        }
        return done;
    }

    /**
     * Two phases: the first call starts an attack animation and sets waiting, later calls wait for
     * it to end. The player finishes on the very next call; units run attack frames until
     * advanceFrame returns true and then go back to action 1.
     */
    private boolean doAttack()
    {
        boolean done = false;
        if(waiting)
        {
            if(unitId == -1)
            {
                done = true;
                waiting = false;
            } else
            {
                MobBrain.runAttackFrames(actor);
                if(actor.advanceFrame())
                {
                    actor.setAction((byte)1);
                    done = true;
                    waiting = false;
                }
            }
        } else
        if(unitId == -1)
        {
            // currentArgs[0] 1 to 4 picks player action 9, 11, 12 or 13; any other value keeps the
            // current action but still enters the waiting phase.
            switch(currentArgs[0])
            {
            case 1:
                actor.setAction((byte)9);
                break;

            case 2:
                actor.setAction((byte)11);
                break;

            case 3:
                actor.setAction((byte)12);
                break;

            case 4:
                actor.setAction((byte)13);
                break;
            }
            waiting = true;
        } else
        {
            actor.setAction((byte)9);
            waiting = true;
        }
        return done;
    }

    /**
     * The first call starts the jump (action 18 for the player, launch for units) and, when
     * currentArgs[0] > 0, records startX for horizontal travel. The action finishes only once the
     * actor has left action 18 and is no longer airborne.
     */
    private boolean doJump()
    {
        boolean done = false;
        if(jumping)
        {
            if(unitId != -1)
                actor.moveHorizontal();
            // Reaching the distance clears input to stop the horizontal key, but the jump itself
            // continues until the landing test below.
            if(GameUtil.absolute(actor.posX - startX) >= currentArgs[0] << 7)
            {
                started = false;
                ScriptRunner.getView(runner).clearInput();
            }
            if(actor.action != 18 && !actor.isAirborne)
            {
                started = false;
                jumping = false;
                ScriptRunner.getView(runner).clearInput();
                done = true;
            }
        } else
        {
            if(unitId == -1)
            {
                actor.setAction((byte)18);
                if(currentArgs[0] > 0)
                    ScriptRunner.getOwner(runner).holdKey(actor.facing != 2 ? -4 : -3, 1);
            } else
            {
                actor.launch();
            }
            jumping = true;
            if(currentArgs[0] > 0)
            {
                startX = actor.posX;
                started = true;
            }
        }
        return done;
    }

    /**
     * Finishes in a single call.
     */
    private boolean doSetDirection()
    {
        actor.facing = (byte)currentArgs[0];
        actor.setTransform(actor.facing);
        return true;
    }

    /**
     * The first call turns currentArgs[0] from an absolute target tile into a distance in tiles
     * and sets the facing toward it. Later calls move until that distance is covered.
     */
    private boolean doAlign()
    {
        boolean done = false;
        if(started)
        {
            if(unitId != -1)
                actor.moveHorizontal();
            if(GameUtil.absolute(actor.posX - startX) >= currentArgs[0] << 7)
            {
                started = false;
                ScriptRunner.getView(runner).clearInput();
                done = true;
            }
        } else
        {
            startX = actor.posX;
            started = true;
            // Turn toward the target x and keep the remaining distance in tiles
            int facing = 0;
            if(actor.posX > currentArgs[0] << 7)
            {
                facing = 2;
                // Subtraction binds tighter than >>, so the fixed-point gap is shifted down: posX
                // 1000 with target tile 3 gives (1000 - 384) >> 7 = 4 tiles and facing 2.
                currentArgs[0] = actor.posX - (currentArgs[0] << 7) >> 7;
            } else
            if(actor.posX < currentArgs[0] << 7)
            {
                facing = 0;
                currentArgs[0] = (currentArgs[0] << 7) - actor.posX >> 7;
            } else
            {
                // Already on the target: a distance of 0 makes the test above pass on the next
                // call.
                currentArgs[0] = 0;
            }
            actor.facing = (byte)facing;
            actor.setTransform(actor.facing);
            if(unitId == -1)
                ScriptRunner.getOwner(runner).holdKey(actor.facing != 2 ? -4 : -3, 1);
        }
        return done;
    }

    /**
     * Like doAlign, but the target x is another actor's tile plus the offset currentArgs[1];
     * currentArgs[0] first selects that actor (-1 for the player, otherwise a mapData row) and is
     * then overwritten with the distance.
     */
    private boolean doMoveToTarget()
    {
        boolean done = false;
        if(started)
        {
            if(unitId != -1)
                actor.moveHorizontal();
            if(GameUtil.absolute(actor.posX - startX) >= currentArgs[0] << 7)
            {
                started = false;
                ScriptRunner.getView(runner).clearInput();
                done = true;
            }
        } else
        {
            startX = actor.posX;
            started = true;
            AnimatedSprite target = null;
            if(currentArgs[0] == -1)
                target = GameUtil.player;
            else
                target = GameUtil.units[GameUtil.mapData[currentArgs[0]][0]];
            // Example: target posX 2560 (tile 20), offset -2 gives tile 18 = 2304 fixed; an actor
            // at 2000 faces 0 and travels (2304 - 2000) >> 7 = 2 tiles.
            int targetX = (target.posX >> 7) + currentArgs[1];
            int facing = 0;
            if(actor.posX > targetX << 7)
            {
                facing = 2;
                currentArgs[0] = actor.posX - (targetX << 7) >> 7;
            } else
            if(actor.posX < targetX << 7)
            {
                facing = 0;
                currentArgs[0] = (targetX << 7) - actor.posX >> 7;
            } else
            {
                currentArgs[0] = 0;
            }
            actor.facing = (byte)facing;
            actor.setTransform(actor.facing);
            if(unitId == -1)
                ScriptRunner.getOwner(runner).holdKey(actor.facing != 2 ? -4 : -3, 1);
        }
        return done;
    }

    public static int unitOf(ActionQueue queue)
    {
        return queue.unitId;
    }
}
