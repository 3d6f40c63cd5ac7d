import java.util.Vector;

public final class ActionQueue
{

    private Enemy2 actor;
    private Vector actions;
    private Vector actionArgs;
    private boolean started;
    private boolean hasDone;
    private boolean waiting;
    private int startTick;
    private boolean first;
    private int currentAction;
    private int currentArgs[];
    private int type;
    private final ScriptRunner runner;

    public ActionQueue(ScriptRunner scriptrunner, int i)
    {
        runner = scriptrunner;
        type = 0;
        startTick = 0;
        started = false;
        hasDone = false;
        waiting = false;
        actor = null;
        actions = new Vector();
        actionArgs = new Vector();
        currentAction = 0;
        currentArgs = null;
        first = true;
        type = i;
        // -1 selects the player, any other value an entry of the actor table
        if(i == -1)
            actor = GameUtil.player;
        else
            actor = GameUtil.units[GameUtil.mapData[i][0]];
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
            first = doAnimate();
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

    private boolean doWalk()
    {
        boolean flag = false;
        if(started)
        {
            // Positions are fixed-point values with 7 fraction bits
            if(type != -1)
                MobBrain.moveTowardPoint((startTick >> 7) + currentArgs[0], actor.posY >> 7, actor);
            if(GameUtil.absolute(actor.posX - startTick) >= GameUtil.absolute(currentArgs[0] << 7))
            {
                started = false;
                ScriptRunner.getView(runner).clearInput();
                flag = true;
            }
        } else
        {
            if(type == -1)
                ScriptRunner.getOwner(runner).start(actor.facing != 2 ? -4 : -3, 1);
            startTick = actor.posX;
            started = true;
        }
        return flag;
    }

    private boolean doAttack()
    {
        boolean flag = false;
        if(waiting)
        {
            if(type == -1)
            {
                flag = true;
                waiting = false;
            } else
            {
                MobBrain.runAttackFrames(actor);
                if(actor.advanceFrame())
                {
                    actor.setAction((byte)1);
                    flag = true;
                    waiting = false;
                }
            }
        } else
        if(type == -1)
        {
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
        return flag;
    }

    private boolean doAnimate()
    {
        boolean flag = false;
        if(hasDone)
        {
            if(type != -1)
                actor.moveHorizontal();
            if(GameUtil.absolute(actor.posX - startTick) >= currentArgs[0] << 7)
            {
                started = false;
                ScriptRunner.getView(runner).clearInput();
            }
            if(actor.action != 18 && !actor.isAirborne)
            {
                started = false;
                hasDone = false;
                ScriptRunner.getView(runner).clearInput();
                flag = true;
            }
        } else
        {
            if(type == -1)
            {
                actor.setAction((byte)18);
                if(currentArgs[0] > 0)
                    ScriptRunner.getOwner(runner).start(actor.facing != 2 ? -4 : -3, 1);
            } else
            {
                actor.launch();
            }
            hasDone = true;
            if(currentArgs[0] > 0)
            {
                startTick = actor.posX;
                started = true;
            }
        }
        return flag;
    }

    private boolean doSetDirection()
    {
        actor.facing = (byte)currentArgs[0];
        actor.setTransform(actor.facing);
        return true;
    }

    private boolean doAlign()
    {
        boolean flag = false;
        if(started)
        {
            if(type != -1)
                actor.moveHorizontal();
            if(GameUtil.absolute(actor.posX - startTick) >= currentArgs[0] << 7)
            {
                started = false;
                ScriptRunner.getView(runner).clearInput();
                flag = true;
            }
        } else
        {
            startTick = actor.posX;
            started = true;
            // Turn toward the target x and keep the remaining distance in tiles
            int i = 0;
            if(actor.posX > currentArgs[0] << 7)
            {
                i = 2;
                currentArgs[0] = actor.posX - (currentArgs[0] << 7) >> 7;
            } else
            if(actor.posX < currentArgs[0] << 7)
            {
                i = 0;
                currentArgs[0] = (currentArgs[0] << 7) - actor.posX >> 7;
            } else
            {
                currentArgs[0] = 0;
            }
            actor.facing = (byte)i;
            actor.setTransform(actor.facing);
            if(type == -1)
                ScriptRunner.getOwner(runner).start(actor.facing != 2 ? -4 : -3, 1);
        }
        return flag;
    }

    private boolean doMoveToTarget()
    {
        boolean flag = false;
        if(started)
        {
            if(type != -1)
                actor.moveHorizontal();
            if(GameUtil.absolute(actor.posX - startTick) >= currentArgs[0] << 7)
            {
                started = false;
                ScriptRunner.getView(runner).clearInput();
                flag = true;
            }
        } else
        {
            startTick = actor.posX;
            started = true;
            AnimatedSprite animatedsprite = null;
            if(currentArgs[0] == -1)
                animatedsprite = GameUtil.player;
            else
                animatedsprite = GameUtil.units[GameUtil.mapData[currentArgs[0]][0]];
            int i = (animatedsprite.posX >> 7) + currentArgs[1];
            int j = 0;
            if(actor.posX > i << 7)
            {
                j = 2;
                currentArgs[0] = actor.posX - (i << 7) >> 7;
            } else
            if(actor.posX < i << 7)
            {
                j = 0;
                currentArgs[0] = (i << 7) - actor.posX >> 7;
            } else
            {
                currentArgs[0] = 0;
            }
            actor.facing = (byte)j;
            actor.setTransform(actor.facing);
            if(type == -1)
                ScriptRunner.getOwner(runner).start(actor.facing != 2 ? -4 : -3, 1);
        }
        return flag;
    }

    public static int typeOf(ActionQueue queue)
    {
        return queue.type;
    }
}
