/*
 * Runs short scripts, stored as arrays of integer ops, that bind keys, open dialogs, pan the
 * camera, spawn and move units, change the bag and wait on game conditions. A caller sets program
 * to one script and calls run repeatedly. Each call first advances the per-unit ActionQueues and
 * any camera pan, then executes ops until one of them pauses: a wait, a dialog, a condition check
 * or the end op. Commands for a single unit go to that unit's ActionQueue in queues, so several
 * units can act while the script itself keeps running. Each script's header also carries an
 * enabled state that other scripts can flip, that reset restores, and that save and load persist.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class ScriptRunner {
   // Each script is a list of ops; the first op holds {group, id, state} where state 0 means the script is enabled.
   public static int[][][] scripts = new int[][][]{
      {{0, 88, 0}, {10, -1}, {11, -1, 50}, {23, 240, -125, 91, 2, 0, -1}
      , {11, 0, -100}, {6, 50}, {4, 10}, {18, 0, 0}, {6, 10}
      , {4, 11}, {11, 0, 100}, {6, 50}, {17, 0}, {16, 490, 180, 91, 2, 2, -1}
      , {5, 48}, {2, 0, 88}, {0}},
      {{0, 89, 0}, {10, -1}, {5, -1}, {6, 20}, {4, 12}, {23, 50, 0, 28, 2, 1, 0}
      , {9, 14}, {9, 11}, {9, 10}, {9, 12}
      , {9, 1}, {9, 3}, {9, 5}, {9, 2}, {9, 4}
      , {9, 6}, {5, 5}, {3, 2, 1}, {5, -1}, {13, -1, 420}
      , {3, 0, -1, 1}, {18, -1, 0}, {6, 5}, {4, 13}, {18, 2, 0}
      , {11, 2, 200}, {6, 50}, {17, 2}, {16, 800, 180, 91, 2, 3, -1}, {2, 0, 89}
      , {0}},
      {{0, 90, 0}, {10, -1}, {6, 20}, {4, 14}, {37, 0, 0, 177}
      , {6, 20}, {28, 177}, {6, 10}, {4, 15}, {9, 14}
      , {9, 11}, {9, 10}, {9, 12}, {9, 1}, {9, 3}
      , {9, 5}, {9, 2}, {9, 4}, {9, 6}, {9, 7}
      , {5, 7}, {3, 4, 7}, {5, -1}, {6, 100}, {13, -1, 700}
      , {6, 20}, {18, -1, 0}, {6, 5}, {4, 16}, {18, 3, 0}
      , {11, 3, 100}, {6, 80}, {17, 3}, {38, 0}, {6, 2}
      , {28, 100}, {2, 0, 90}, {0}},
      {{1, 91, 0}, {10, -1}, {11, -1, 50}, {23, 240, -125, 91, 2, 0, -1}
      , {11, 0, -100}, {6, 50}, {4, 17}, {6, 10}, {18, 0, 0}
      , {11, 0, 200}, {6, 50}, {17, 0}, {37, 0, 0, 149}, {6, 1}
      , {28, 149}, {9, -1}, {10, 7}, {10, 9}, {5, 49}
      , {6, 40}, {2, 1, 91}, {0}},
      {{1, 92, 0}, {5, -1}, {10, -1}, {5, 50}, {6, 20}
      , {9, -1}, {9, 7}, {9, 9}, {2, 1, 92}, {0}},
      {{1, 93, 0}, {5, -1}, {10, -1}, {23, 140, -30, 91, 2, 0, -1}
      , {11, 0, -90}, {6, 20}, {23, -140, -80, 92, 0, 4, -1}, {11, 4, 80}
      , {6, 50}, {4, 18}, {6, 20}, {39}, {6, 100}
      , {17, 0}, {4, 19}, {22, 99, 0}, {2, 1, 93}, {0}},
      {{8, 94, 0}, {5, -1}, {10, -1}, {6, 10}, {13, -1, 250}
      , {3, 0, -1, 1}, {18, -1, 0}, {6, 5}, {23, 40, -120, 92, 2, 4, -1}
      , {6, 20}, {4, 50}, {6, 20}, {37, 0, 0, 169}, {6, 20}
      , {4, 51}, {22, 99, 0}, {2, 1, 94}, {0}},
      {{22, 95, 0}, {5, -1}, {10, -1}, {6, 10}, {13, -1, 250}
      , {3, 0, -1, 1}, {18, -1, 0}, {6, 5}, {23, 40, -120, 92, 0, 4, -1}
      , {6, 20}, {4, 52}, {6, 20}, {37, 0, 0, 170}, {6, 20}
      , {22, 99, 0}, {2, 1, 95}, {0}},
      {{36, 96, 0}, {5, -1}, {10, -1}, {6, 10}, {13, -1, 250}
      , {3, 0, -1, 1}, {18, -1, 0}, {6, 5}, {23, 40, -120, 92, 0, 4, -1}
      , {6, 20}, {4, 53}, {6, 20}, {37, 0, 0, 171}, {6, 20}
      , {22, 99, 0}, {2, 1, 96}, {0}}
   };
   /**
    * Maps a header's group (0 to 69) and id (0 to 127) to that script's position in scripts. The
    * constructor fills it, and any pair not registered there reads 0, which is the first script.
    */
   private static byte[][] indexMap = (byte[][])null;
   /**
    * Header states captured when the constructor runs, true where the state was 0; reset writes
    * them back.
    */
   private static boolean[] defaultEnabled = null;
   private GameCanvas owner = null;
   private StagePlayScreen view = null;
   /**
    * Script being executed. program[0] is its header and is never executed, because pc is
    * incremented before each fetch.
    */
   public int[][] program = (int[][])null;
   /**
    * Index of the op executed most recently. A value of 0 means the program has not started or has
    * stopped, and the next run call reinitialises the runner state.
    */
   public int pc = 0;
   /**
    * Number of upcoming run calls that only decrement this counter instead of executing ops.
    */
   private int waitTicks = 0;
   /**
    * Set by the dialog op. While it is set, run returns at once as long as owner.dialog is
    * non-null.
    */
   private boolean waitingForDialog = false;
   private boolean moving = false;
   /**
    * Per-call camera movement for the pan set by op 7. Each step must have the same sign as its
    * offset for the pan to reach zero.
    */
   private int stepX = 0;
   private int stepY = 0;
   /**
    * Distance still to pan on each axis; it shrinks by the step on each call.
    */
   private int offsetX = 0;
   private int offsetY = 0;
   /**
    * Counts the run calls spent on a condition op before its condition is first tested.
    */
   private int repeatCount = 0;
   /**
    * Holds one ActionQueue per unit id, each keeping that unit's commands in order.
    */
   private Vector queues = new Vector();
   /**
    * Hold counter set after an input condition (type 4) passes; it keeps the condition op in place
    * for further calls.
    */
   private int delay = 0;
   /**
    * Op being executed, kept so it can be handed to queueCommand.
    */
   private int[] currentOp = null;

   /**
    * Records each script's initial enabled state and rebuilds the lookup table from the headers.
    * Both tables are static, so every new runner overwrites them for all runners.
    */
   public ScriptRunner(GameCanvas owner) {
      this.owner = owner;
      this.view = this.owner.gameScreen;
      defaultEnabled = new boolean[scripts.length];

      for (int i = 0; i < defaultEnabled.length; i++) {
         defaultEnabled[i] = scripts[i][0][2] == 0;
      }

      // Covers groups 0 to 69 and ids 0 to 127. A header outside that range throws
      // ArrayIndexOutOfBoundsException in the loop below, and the stored index is a byte.
      indexMap = new byte[70][128];

      for (int i = 0; i < scripts.length; i++) {
         indexMap[scripts[i][0][0]][scripts[i][0][1]] = (byte)i;
      }
   }
   
   /**
    * Advances the current program by one call and returns immediately when no program is set. The
    * wait-for-dialog check comes before runQueues, so queued unit commands stay frozen while a
    * dialog is open.
    */
   public final void run() {
      if (this.program == null) {
         return;
      }

      // Starting a program clears all per-run state, including GameUtil.lastUnit and lastInput, so
      // values left by an earlier script cannot satisfy this script's conditions.
      if (this.pc == 0) {
         this.waitTicks = 0;
         this.waitingForDialog = false;
         this.moving = false;
         this.stepX = 0;
         this.stepY = 0;
         this.offsetX = 0;
         this.offsetY = 0;
         GameUtil.lastUnit = -1;
         this.repeatCount = 0;
         GameUtil.lastInput = -1;
         this.delay = 0;
      } else if (this.waitingForDialog) {
         if (this.owner.dialog != null) {
            return;
         }

         this.waitingForDialog = false;
         GameCanvas.keyMaps[0] = GameCanvas.emptyKeyMap();
         GameUtil.lastInput = -1;
      }

      // Queues advance on every call that gets this far, including calls spent on waitTicks or on
      // a condition op.
      runQueues();

      // Pan the view one step toward the remaining offset.
      if (this.moving) {
         // Worked example for a negative axis: offsetX -10 with stepX -4 moves the camera by -4
         // (offset becomes -6), then by -4 again (offset -2). Next, -2 - (-4) = 2 is past zero, so
         // the camera takes the final -2 and the pan ends.
         int step;
         if (this.offsetX < 0) {
            step = this.stepX;
            if (this.offsetX - step > 0) {
               GameUtil.cameraX = GameUtil.cameraX + this.offsetX;
               this.offsetX = 0;
               // Whichever axis finishes first clears moving, which also leaves the other axis at
               // its current offset.
               this.moving = false;
            } else {
               GameUtil.cameraX = GameUtil.cameraX + step;
               this.offsetX = this.offsetX - step;
            }
         } else if (this.offsetX > 0) {
            step = this.stepX;
            if (this.offsetX - step < 0) {
               GameUtil.cameraX = GameUtil.cameraX + this.offsetX;
               this.offsetX = 0;
               this.moving = false;
            } else {
               GameUtil.cameraX = GameUtil.cameraX + step;
               this.offsetX = this.offsetX - step;
            }
         }

         if (this.offsetY < 0) {
            step = this.stepY;
            if (this.offsetY - step > 0) {
               GameUtil.cameraY = GameUtil.cameraY + this.offsetY;
               this.offsetY = 0;
               this.moving = false;
            } else {
               GameUtil.cameraY = GameUtil.cameraY + step;
               this.offsetY = this.offsetY - step;
            }
         } else if (this.offsetY > 0) {
            step = this.stepY;
            if (this.offsetY - step < 0) {
               GameUtil.cameraY = GameUtil.cameraY + this.offsetY;
               this.offsetY = 0;
               this.moving = false;
            } else {
               GameUtil.cameraY = GameUtil.cameraY + step;
               this.offsetY = this.offsetY - step;
            }
         }
      }

      // A running wait uses up the whole call, and no op executes until waitTicks is back to 0. So
      // {6, 20} gives 20 idle calls, and the next op runs on the 21st.
      if (this.waitTicks > 0) {
         --this.waitTicks;
      } else {
         // Ops run back to back within one call until one of them returns; ops that break fall
         // through to the next op in the same call. Opcodes with no case here, such as 26, are
         // skipped.
         do {
            ++this.pc;
            this.currentOp = this.program[this.pc];
            int[] op = this.currentOp;
            switch (op[0]) {
               // End of script: drops any unfinished unit commands and stops. stop leaves program
               // in place, so a later run call with pc 0 starts the same program again from its
               // first op.
               case 0:
                  if (!this.queues.isEmpty()) {
                     this.queues.removeAllElements();
                  }

                  this.stop();
                  return;
                  
               // Enables (1) or disables (2) the script with header group op[1] and id op[2] by
               // writing its header state.
               case 1: {
                  findScript(op[1], op[2])[0][2] = 0;
                  break;
               }
                  
               case 2: {
                  findScript(op[1], op[2])[0][2] = 1;
                  break;
               }
                  
               case 3: {
                  // Wait until the condition holds; it is only checked every few ticks.
                  int condType = op[1];
                  int[] condArgs = null;
                  if (op.length > 2) {
                     condArgs = new int[op.length - 2];

                     for (int idx = 0; idx < condArgs.length; idx++) {
                        condArgs[idx] = op[idx + 2];
                     }
                  }

                  // This is the hold after an input condition. With delay 10, the next nine calls
                  // decrement it and step pc back to stay on this op. The tenth call brings it to
                  // 0 and returns with pc on this op, so the call after that moves on.
                  if (this.delay > 0) {
                     --this.delay;
                     if (this.delay != 0) {
                        --this.pc;
                        return;
                     }

                     return;
                  }

                  // Every path returns, so the op after a condition runs no earlier than the next
                  // call. The first two visits only increase repeatCount; from the third visit on,
                  // the condition is tested on each call until it holds.
                  if (this.repeatCount > 1) {
                     if (!this.checkCondition(condType, condArgs)) {
                        --this.pc;
                        return;
                     }

                     // An input condition (type 4) is held for ten more calls instead of letting
                     // the script move on at once.
                     if (op[1] == 4) {
                        this.delay = 10;
                        --this.pc;
                     }

                     this.repeatCount = 0;
                     return;
                  }

                  ++this.repeatCount;
                  --this.pc;
                  return;
               }
                  
                  // Dialog op. The name is op[1] as text, so {4, 10} requests dialog "10". The key
                  // map is reset to default, and run then returns early while owner.dialog is
                  // non-null.
                  case 4:
                     GameUtil.dialogPending = true;
                     GameUtil.dialogName = op[1] + "";
                     GameCanvas.keyMaps[0] = GameCanvas.defaultKeyMap();
                     this.waitingForDialog = true;
                     return;
                     
                  case 5:
                     GameUtil.showHelp(op[1]);
                     break;
                  
                  // Pause: op[1] is the number of later run calls to skip.
                  case 6:
                     this.waitTicks = op[1];
                     return;
                     
                  // Pan setup: op[1] and op[2] are the total offsets, and op[3] and op[4] the
                  // per-call steps, applied by the pan block near the top of run.
                  case 7:
                     this.moving = true;
                     this.stepX = op[3];
                     this.stepY = op[4];
                     this.offsetX = op[1];
                     this.offsetY = op[2];
                     break;
                  
                  case 8:
                     StagePlayScreen.centerCamera(GameUtil.focusUnit);
                     break;
                  
                  case 9:
                     // Simulated key press.
                     switch (op[1]) {
                        case -1:
                           GameCanvas.keyMaps[0] = GameCanvas.defaultKeyMap();
                           break;
                        case 0:
                           GameCanvas.mapKey(48, (byte)0, GameCanvas.keyMaps[0]);
                           break;
                        case 1:
                           GameCanvas.mapKey(49, (byte)1, GameCanvas.keyMaps[0]);
                           break;
                        case 2:
                           GameCanvas.mapKey(50, (byte)2, GameCanvas.keyMaps[0]);
                           break;
                        case 3:
                           GameCanvas.mapKey(51, (byte)3, GameCanvas.keyMaps[0]);
                           break;
                        case 4:
                           GameCanvas.mapKey(52, (byte)4, GameCanvas.keyMaps[0]);
                           break;
                        case 5:
                           GameCanvas.mapKey(53, (byte)5, GameCanvas.keyMaps[0]);
                           break;
                        case 6:
                           GameCanvas.mapKey(54, (byte)6, GameCanvas.keyMaps[0]);
                           break;
                        case 7:
                           GameCanvas.mapKey(55, (byte)7, GameCanvas.keyMaps[0]);
                           break;
                        case 8:
                           GameCanvas.mapKey(56, (byte)8, GameCanvas.keyMaps[0]);
                           break;
                        case 9:
                           GameCanvas.mapKey(57, (byte)9, GameCanvas.keyMaps[0]);
                           break;
                        case 10:
                           GameCanvas.mapKey(-3, (byte)10, GameCanvas.keyMaps[0]);
                           break;
                        case 11:
                           GameCanvas.mapKey(-1, (byte)11, GameCanvas.keyMaps[0]);
                           break;
                        case 12:
                           GameCanvas.mapKey(-4, (byte)12, GameCanvas.keyMaps[0]);
                           break;
                        case 13:
                           GameCanvas.mapKey(-2, (byte)13, GameCanvas.keyMaps[0]);
                           break;
                        case 14:
                           GameCanvas.mapKey(-5, (byte)14, GameCanvas.keyMaps[0]);
                           break;
                        case 15:
                           GameCanvas.mapKey(42, (byte)15, GameCanvas.keyMaps[0]);
                           break;
                        case 16:
                           GameCanvas.mapKey(35, (byte)16, GameCanvas.keyMaps[0]);
                           break;
                        case 17:
                           GameCanvas.mapKey(-6, (byte)17, GameCanvas.keyMaps[0]);
                           break;
                        case 18:
                           GameCanvas.mapKey(-7, (byte)18, GameCanvas.keyMaps[0]);
                     }
                     break;
                     
                  case 10:
                     // Simulated key release.
                     switch (op[1]) {
                        case -1:
                           GameCanvas.keyMaps[0] = GameCanvas.emptyKeyMap();
                           break;
                        case 0:
                           GameCanvas.mapKey(48, (byte)-1, GameCanvas.keyMaps[0]);
                           break;
                        case 1:
                           GameCanvas.mapKey(49, (byte)-1, GameCanvas.keyMaps[0]);
                           break;
                        case 2:
                           GameCanvas.mapKey(50, (byte)-1, GameCanvas.keyMaps[0]);
                           break;
                        case 3:
                           GameCanvas.mapKey(51, (byte)-1, GameCanvas.keyMaps[0]);
                           break;
                        case 4:
                           GameCanvas.mapKey(52, (byte)-1, GameCanvas.keyMaps[0]);
                           break;
                        case 5:
                           GameCanvas.mapKey(53, (byte)-1, GameCanvas.keyMaps[0]);
                           break;
                        case 6:
                           GameCanvas.mapKey(54, (byte)-1, GameCanvas.keyMaps[0]);
                           break;
                        case 7:
                           GameCanvas.mapKey(55, (byte)-1, GameCanvas.keyMaps[0]);
                           break;
                        case 8:
                           GameCanvas.mapKey(56, (byte)-1, GameCanvas.keyMaps[0]);
                           break;
                        case 9:
                           GameCanvas.mapKey(57, (byte)-1, GameCanvas.keyMaps[0]);
                           break;
                        case 10:
                           GameCanvas.mapKey(-3, (byte)-1, GameCanvas.keyMaps[0]);
                           break;
                        case 11:
                           GameCanvas.mapKey(-1, (byte)-1, GameCanvas.keyMaps[0]);
                           break;
                        case 12:
                           GameCanvas.mapKey(-4, (byte)-1, GameCanvas.keyMaps[0]);
                           break;
                        case 13:
                           GameCanvas.mapKey(-2, (byte)-1, GameCanvas.keyMaps[0]);
                           break;
                        case 14:
                           GameCanvas.mapKey(-5, (byte)-1, GameCanvas.keyMaps[0]);
                           break;
                        case 15:
                           GameCanvas.mapKey(42, (byte)-1, GameCanvas.keyMaps[0]);
                           break;
                        case 16:
                           GameCanvas.mapKey(35, (byte)-1, GameCanvas.keyMaps[0]);
                           break;
                        case 17:
                           GameCanvas.mapKey(-6, (byte)-1, GameCanvas.keyMaps[0]);
                           break;
                        case 18:
                           GameCanvas.mapKey(-7, (byte)-1, GameCanvas.keyMaps[0]);
                     }

                     GameUtil.lastInput = -1;
                     this.view.clearInput();
                     break;
                  
                  // Unit commands are not run here. They are appended to that unit's queue, and
                  // the script continues in the same call.
                  case 11:
                  case 12:
                  case 13:
                  case 14:
                  case 15:
                  case 18:
                     this.queueCommand(this.currentOp);
                     break;
                  
                  // Spawns a unit of type op[3], passing op[4], at absolute tile op[1], op[2],
                  // with the spawn index the view loads for that type and map id op[5]. It then
                  // sets recoilTimer to op[6] on the unit that mapData[op[5]][0] points at.
                  case 16: {
                     GameUtil.spawnUnit(
                        op[1], op[2], (short)op[3], (byte)op[4], false, true, this.view.loadSpawnIndex((short)op[3]), op[5]
                     );
                     GameUtil.units[GameUtil.mapData[op[5]][0]].recoilTimer = op[6];
                     break;
                  }
                  
                  // mapData[id] holds a unit slot in [0] and a presence flag in [1]. The state
                  // change applies only when the flag is 1.
                  case 17:
                     if (GameUtil.mapData[op[1]][1] == 1) {
                        GameUtil.units[GameUtil.mapData[op[1]][0]].setState((byte)-1);
                     }
                     break;
                  
                  // Moves a unit, or the player for -1, by whole tiles. Positions carry 7
                  // fractional bits, so {19, -1, 2, -1} adds 256 to posX and subtracts 128 from
                  // posY. Moving the player also centres the camera on focusUnit.
                  case 19:
                     if (op[1] == -1) {
                        GameUtil.player.posX = GameUtil.player.posX + (op[2] << 7);
                        GameUtil.player.posY = GameUtil.player.posY + (op[3] << 7);
                        StagePlayScreen.centerCamera(GameUtil.focusUnit);
                     } else if (GameUtil.mapData[op[1]][1] == 1) {
                        short slot = GameUtil.mapData[op[1]][0];
                        GameUtil.units[slot].posX = GameUtil.units[slot].posX + (op[2] << 7);
                        GameUtil.units[slot].posY = GameUtil.units[slot].posY + (op[3] << 7);
                     } else {
                        System.out.println("this unit is not exist");
                     }
                     break;

                  // Same as op 19, but places the unit at an absolute tile instead of adding an
                  // offset.
                  case 20:
                     if (op[1] == -1) {
                        GameUtil.player.posX = op[2] << 7;
                        GameUtil.player.posY = op[3] << 7;
                        StagePlayScreen.centerCamera(GameUtil.focusUnit);
                     } else if (GameUtil.mapData[op[1]][1] == 1) {
                        short slot = GameUtil.mapData[op[1]][0];
                        GameUtil.units[slot].posX = op[2] << 7;
                        GameUtil.units[slot].posY = op[3] << 7;
                     } else {
                        System.out.println("this unit is not exist");
                     }
                     break;

                  case 21: {
                     // Place a unit relative to another unit's tile.
                     Enemy2 anchor;
                     if (op[2] == -1) {
                        anchor = GameUtil.player;
                     } else {
                        anchor = GameUtil.units[GameUtil.mapData[op[2]][0]];
                     }

                     // The shift drops the anchor's fraction, so an anchor at posX 1000 is on tile
                     // 7. With op[3] of 2 the target is tile 9, which is posX 1152.
                     int tileX = (anchor.posX >> 7) + op[3];
                     int tileY = (anchor.posY >> 7) + op[4];
                     if (op[1] == -1) {
                        GameUtil.player.posX = tileX << 7;
                        GameUtil.player.posY = tileY << 7;
                        StagePlayScreen.centerCamera(GameUtil.focusUnit);
                     } else if (GameUtil.mapData[op[1]][1] == 1) {
                        short slot = GameUtil.mapData[op[1]][0];
                        GameUtil.units[slot].posX = tileX << 7;
                        GameUtil.units[slot].posY = tileY << 7;
                     } else {
                        System.out.println("this unit is not exist");
                     }
                     break;
                  }

                  // Requests leaving the stage: stores op[1] as the stage type and op[2] as the
                  // spawn side, then raises leavingStage.
                  case 22:
                     GameUtil.lastStageType = (byte)op[1];
                     GameUtil.spawnSide = op[2];
                     GameUtil.leavingStage = true;
                     break;
                  
                  // Like op 16, but the position is an offset from the player's tile. The first
                  // script's {23, 240, -125, 91, 2, 0, -1} spawns type 91 at 240, -125 tiles from
                  // the player, under map id 0, with recoilTimer -1.
                  case 23: {
                     GameUtil.spawnUnit(
                        (GameUtil.player.posX >> 7) + op[1],
                        (GameUtil.player.posY >> 7) + op[2],
                        (short)op[3],
                        (byte)op[4],
                        false,
                        true,
                        this.view.loadSpawnIndex((short)op[3]),
                        op[5]
                     );
                     GameUtil.units[GameUtil.mapData[op[5]][0]].recoilTimer = op[6];
                     break;
                  }
                  
                  // Adds pet item 149, 150 or 151 to pet page 0, 1 or 2 and selects that action
                  // mode. Any other op[1] adds nothing but still reapplies the current actionMode.
                  case 24:
                     switch (op[1]) {
                        case 0:
                           GameUtil.bagScreen.petGrid.pages[0].add(new ItemData(149));
                           GameUtil.actionMode = 0;
                           break;
                        case 1:
                           GameUtil.bagScreen.petGrid.pages[1].add(new ItemData(150));
                           GameUtil.actionMode = 1;
                           break;
                        case 2:
                           GameUtil.bagScreen.petGrid.pages[2].add(new ItemData(151));
                           GameUtil.actionMode = 2;
                     }

                     GameUtil.setActionMode(GameUtil.actionMode);
                     break;
                  
                  // Empties pet page op[1] and drops actionMode to -1 if that page was the
                  // selected mode.
                  case 25:
                     GameUtil.bagScreen.petGrid.pages[op[1]].clear();
                     if (GameUtil.actionMode == op[1]) {
                        GameUtil.actionMode = -1;
                     }
                     break;
                  
                  // Adds op[2] copies of item op[1] to the main grid.
                  case 27:
                     GameUtil.bagScreen.mainGrid.addItems(new ItemData(op[1]), op[2]);
                     break;
                  
                  // Equips by item id. The pet items 149 to 151 only select their action mode. Any
                  // other id is looked up in the main grid, skipped if absent, and swapped into
                  // slot 0 of a gear page chosen from its category; stats are then recalculated.
                  case 28:
                     switch (op[1]) {
                        case 149:
                           GameUtil.setActionMode((byte)0);
                           GameStats.recalcStats(GameUtil.player);
                           break;
                        case 150:
                           GameUtil.setActionMode((byte)1);
                           GameStats.recalcStats(GameUtil.player);
                           break;
                        case 151:
                           GameUtil.setActionMode((byte)2);
                           GameStats.recalcStats(GameUtil.player);
                           break;
                        default: {
                           ItemData item = GameUtil.bagScreen.mainGrid.findItemById(op[1]);
                           if (item == null) {
                              break;
                           }

                           // Category 0 goes to gear page 0 and category c to page c + 1. So
                           // category 1 lands on page 2, and page 1 is never chosen here.
                           int targetSlot;
                           if (item.category == 0) {
                              targetSlot = 0;
                           } else {
                              targetSlot = item.category + 1;
                           }

                           BagScreen.swapSlots(
                              GameUtil.bagScreen.mainGrid.pages[0], GameUtil.bagScreen.mainGrid.pages[0].indexOfType(op[1]), GameUtil.bagScreen.gearGrid.pages[targetSlot], 0
                           );
                           GameStats.recalcStats(GameUtil.player);
                        }
                     }
                     break;

                  // The bag tab changes only for the values 0 and 1.
                  case 29:
                     if (op[1] >= 0 && op[1] <= 1 && GameUtil.bagTab != op[1]) {
                        GameUtil.bagTab = (byte)op[1];
                     }
                     break;
                  
                  // Ops 30 and 31 lock and unlock player input through the shared flag.
                  case 30:
                     GameUtil.isInputLocked = true;
                     break;
                  
                  case 31:
                     GameUtil.isInputLocked = false;
                     break;
                  
                  // Adds an effect, passing true when op[6] is 0, then sets recoilTimer to -1 on
                  // each live unit. The scan stops once it has counted unitCount units, without
                  // visiting the rest of the array.
                  case 32: {
                     GameUtil.addEffect(op[1], op[2], op[3], op[4], op[5], op[6] == 0);
                     byte counted = 0;

                     for (byte idx = 0; idx < GameUtil.units.length; idx++) {
                        if (GameUtil.units[idx] != null) {
                           GameUtil.units[idx].recoilTimer = -1;
                           counted++;
                        }

                        if (counted >= GameUtil.unitCount) {
                           break;
                        }
                     }
                     break;
                  }
                  
                  // Removes effect op[1] and sets each live unit's recoilTimer back to 0, using
                  // the same counted scan as op 32.
                  case 33: {
                     GameUtil.removeEffect(op[1]);
                     byte counted = 0;

                     for (byte idx = 0; idx < GameUtil.units.length; idx++) {
                        if (GameUtil.units[idx] != null) {
                           GameUtil.units[idx].recoilTimer = 0;
                           counted++;
                        }

                        if (counted >= GameUtil.unitCount) {
                           break;
                        }
                     }
                     break;
                  }
                  
                  // Lays out both grids, adds item 175 to gear page 0 and item 152 to the main
                  // grid, then recalculates stats. The recalculation comes before health and
                  // energy are refilled, so the refill uses the recalculated maxima.
                  case 34:
                     GameUtil.bagScreen.mainGrid.layoutPages();
                     GameUtil.bagScreen.gearGrid.layoutPages();
                     GameUtil.bagScreen.gearGrid.pages[0].add(new ItemData(175));
                     GameUtil.bagScreen.mainGrid.add(new ItemData(152));
                     GameStats.recalcStats(GameUtil.player);
                     GameUtil.player.health = GameUtil.player.maxHealth;
                     GameUtil.player.energy = GameUtil.player.maxEnergy;
                     break;
                  
                  // Sets the player's first two animFrames values, calls music.playAt(0) and
                  // replaces effects[0] with a new Effect.
                  case 35:
                     GameUtil.player.animFrames[0] = 100;
                     GameUtil.player.animFrames[1] = 29;
                     GameUtil.music.playAt(0);
                     GameUtil.effects[0] = new Effect((byte)0);
                     break;
                  
                  // Fires a projectile owned by the player from tile op[1], op[2], converted to
                  // fixed point by the shift.
                  case 36:
                     GameUtil.addProjectile(op[1] << 7, op[2] << 7, (byte)op[3], op[4], op[5], (byte)0, op[6], GameUtil.player);
                     break;
                  
                  // Spawns object type 50 at an offset from the player's tile, passing op[3] as
                  // its only parameter. {37, 0, 0, 177} places it on the player's own tile.
                  case 37:
                     GameUtil.spawnObject((GameUtil.player.posX >> 7) + op[1], (GameUtil.player.posY >> 7) + op[2], (short)50, new int[]{op[3]});
                     break;
                  
                  // Empties gear page op[1].
                  case 38:
                     GameUtil.bagScreen.gearGrid.pages[op[1]].clear();
                     break;
                  
                  // Sets MobBrain.aiState to 12.
                  case 39:
                     MobBrain.aiState = 12;
                     break;
               }
         } while (true);
      }
   }

   /**
    * Looks up a script by header group and id through indexMap. An unregistered pair resolves to
    * the first script, and values outside 0 to 69 or 0 to 127 throw
    * ArrayIndexOutOfBoundsException.
    */
   public static int[][] findScript(int group, int id) {
      return scripts[indexMap[group][id]];
   }

   /**
    * Tests one condition type: 0 unit action, 1 facing, 2 unit absent, 3 no units left, 4 a given
    * input, 5 box collision, 6 bag tab, 7 focus unit type. Type 3 is the only type that reads no
    * arguments, so it alone works when args is null. Both returns clear GameUtil.lastInput, so
    * recorded input counts only for the call that tests it.
    */
   private boolean checkCondition(int condType, int[] args) {
      boolean result = false;
      switch (condType) {
         case 0: {
            // Object check: true if any live object of type 42 whose action is not -1 has
            // actionIndex args[1]. The scan stops after objectCount objects.
            if (args[0] == -5) {
               byte counted = 0;

               for (byte idx = 0; idx < GameUtil.objects.length; idx++) {
                  if (GameUtil.objects[idx] != null) {
                     if (GameUtil.objects[idx].action != -1 && GameUtil.objects[idx].type == 42 && GameUtil.objects[idx].actionIndex == args[1]) {
                        result = true;
                     }

                     counted++;
                  }

                  if (counted >= GameUtil.objectCount) {
                     break;
                  }
               }

               GameUtil.lastInput = -1;
               return result;
            }
            
            // Actor check: -1 is the player, and other ids go through mapData and must be present.
            // When args[1] is 127 the actor's action is ignored and the test is whether the player
            // is drawn; for example, {3, 0, -1, 1} waits for the player's action to be 1.
            Actor actor = null;
            if (args[0] == -1) {
               actor = GameUtil.player;
            } else if (GameUtil.mapData[args[0]][1] == 1) {
               actor = GameUtil.units[GameUtil.mapData[args[0]][0]];
            } else {
               System.out.println("this unit is not exist");
            }

            if (actor != null) {
               if (args[1] == 127) {
                  if (GameUtil.player.drawn) {
                     result = true;
                  }
               } else if (actor.action == args[1]) {
                  result = true;
               }
            }
            break;
         }
         case 1: {
            Actor actor = null;
            if (args[0] == -1) {
               actor = GameUtil.player;
            } else if (GameUtil.mapData[args[0]][1] == 1) {
               actor = GameUtil.units[GameUtil.mapData[args[0]][0]];
            } else {
               System.out.println("this unit is not exist");
            }

            // True when the chosen actor's facing equals args[1]; an absent unit leaves the result
            // false.
            if (actor != null && actor.facing == args[1]) {
               result = true;
            }
            break;
         }
         // True once mapData marks unit args[0] as absent, with presence flag 0.
         case 2:
            if (GameUtil.mapData[args[0]][1] == 0) {
               result = true;
            }
            break;
         case 3:
            if (GameUtil.unitCount == 0) {
               result = true;
            }
            break;
         // Input check: args[0] matches lastInput either directly or, for the four direction keys
         // and fire, through the alternate value 4, 2, 6, 8 or 5. A match consumes the input by
         // resetting lastInput to -1.
         case 4: {
            byte direction = 0;
            switch (args[0]) {
               case GameCanvas.KEY_LEFT:
                  direction = 4;
                  break;
               case GameCanvas.KEY_UP:
                  direction = 2;
                  break;
               case GameCanvas.KEY_RIGHT:
                  direction = 6;
                  break;
               case GameCanvas.KEY_DOWN:
                  direction = 8;
                  break;
               case GameCanvas.keyFire:
                  direction = 5;
            }

            if (GameUtil.lastInput == args[0]) {
               result = true;
               GameUtil.lastInput = -1;
            } else if (direction != 0 && GameUtil.lastInput == direction) {
               result = true;
               GameUtil.lastInput = -1;
            }
            break;
         }
         // Box check: -2, -3 and -4 choose focusUnit only while actionMode is 0, 1 or 2
         // respectively; -1 is the player, and other ids go through mapData. args[1] to args[4]
         // are passed on to collidesWithBox.
         case 5: {
            Enemy2 other = null;
            switch (args[0]) {
               case -4:
                  if (GameUtil.actionMode == 2) {
                     other = GameUtil.focusUnit;
                  } else {
                     System.out.println("this unit is not exist");
                  }
                  break;
               case -3:
                  if (GameUtil.actionMode == 1) {
                     other = GameUtil.focusUnit;
                  } else {
                     System.out.println("this unit is not exist");
                  }
                  break;
               case -2:
                  if (GameUtil.actionMode == 0) {
                     other = GameUtil.focusUnit;
                  } else {
                     System.out.println("this unit is not exist");
                  }
                  break;
               case -1:
                  other = GameUtil.player;
                  break;
               default:
                  if (GameUtil.mapData[args[0]][1] == 1) {
                     other = GameUtil.units[GameUtil.mapData[args[0]][0]];
                  } else {
                     System.out.println("this unit is not exist");
                  }
            }

            if (other != null && other.collidesWithBox(0, args[1], args[2], args[3], args[4], false)) {
               result = true;
            }
            break;
         }
         case 6:
            if (GameUtil.bagTab == args[0]) {
               result = true;
            }
            break;
         // True when focusUnit has type 99; an args[0] of 1 inverts the result.
         case 7:
            if (GameUtil.focusUnit.type == 99) {
               result = true;
            }

            if (args[0] == 1) {
               result = !result;
            }
      }

      GameUtil.lastInput = -1;
      return result;
   }

   /**
    * Returns the op's elements after the opcode and unit id, so {11, 0, -100} gives {-100}. It
    * returns null for a two-element op.
    */
   private static int[] copyArgs(int[] args) {
      int count = args.length - 2;
      if (count <= 0) {
         return null;
      } else {
         int[] result = new int[count];

         for (int idx = 0; idx < result.length; idx++) {
            result[idx] = args[idx + 2];
         }

         return result;
      }
   }

   /**
    * Translates a unit opcode into an ActionQueue action type (11 to 0, 18 to 1, 14 to 2, 15 to 3,
    * 13 to 4, 12 to 5) and appends it to the queue for unit op[1]. If no such queue exists, one is
    * created and registered, so commands for one unit run in order while different units' queues
    * each advance on every call.
    */
   private void queueCommand(int[] op) {
      int unitId = op[1];
      int actionType = 0;
      int[] args = copyArgs(op);
      switch (op[0]) {
         case 11:
            actionType = 0;
            break;
         case 12:
            actionType = 5;
            break;
         case 13:
            actionType = 4;
            break;
         case 14:
            actionType = 2;
            break;
         case 15:
            actionType = 3;
            break;
         case 18:
            actionType = 1;
            break;
      }

      ActionQueue queue = null;
      boolean found = false;

      for (int idx = 0; idx < this.queues.size(); idx++) {
         queue = (ActionQueue)this.queues.elementAt(idx);
         if (unitId == ActionQueue.unitOf(queue)) {
            found = true;
            break;
         }
      }

      // A new queue is registered only after it receives its first command, so runQueues never
      // finds it empty and drops it.
      if (!found) {
         queue = new ActionQueue(this, unitId);
      }

      queue.add(actionType, args);
      if (!found) {
         this.queues.addElement(queue);
      }
   }

   /**
    * Runs each queue once. A queue that becomes empty is removed, and idx is stepped back so the
    * element shifted into its place is not skipped.
    */
   private void runQueues() {
      for (int idx = 0; idx < this.queues.size(); idx++) {
         ActionQueue queue;
         (queue = (ActionQueue)this.queues.elementAt(idx)).run();
         if (queue.isEmpty()) {
            this.queues.removeElementAt(idx--);
         }
      }
   }

   /**
    * Restores every script's enabled state to its value at construction and stops the current
    * program, also clearing the view's input. Pending unit queues are left as they are.
    */
   public final void reset() {
      for (int i = 0; i < defaultEnabled.length; i++) {
         scripts[i][0][2] = defaultEnabled[i] ? 0 : 1;
      }

      GameCanvas.keyMaps[0] = GameCanvas.defaultKeyMap();
      this.pc = 0;
      GameUtil.busy = false;
      this.view.clearInput();
   }

   /**
    * Writes one int per script, its header state, in array order. load reads back the same count
    * in the same order, so both depend on scripts keeping its length and order.
    */
   public static void save(DataOutputStream stream) throws Exception {
      for (int i = 0; i < scripts.length; i++) {
         stream.writeInt(scripts[i][0][2]);
      }
   }

   /**
    * Overwrites the header states from the stream in array order. A stream shorter than scripts
    * makes readInt throw EOFException, which propagates to the caller.
    */
   public static void load(DataInputStream stream) throws Exception {
      for (int i = 0; i < scripts.length; i++) {
         scripts[i][0][2] = stream.readInt();
      }
   }

   /**
    * Ends execution by restoring the default key map, rewinding pc to 0 and clearing
    * GameUtil.busy; program itself is left set.
    */
   public final void stop() {
      GameCanvas.keyMaps[0] = GameCanvas.defaultKeyMap();
      this.pc = 0;
      GameUtil.busy = false;
   }

   /**
    * Static accessors that return a given runner's view and owner.
    */
   public static StagePlayScreen getView(ScriptRunner runner) {
      return runner.view;
   }

   public static GameCanvas getOwner(ScriptRunner runner) {
      return runner.owner;
   }
}
