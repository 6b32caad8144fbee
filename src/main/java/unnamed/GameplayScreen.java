/*
 * Runs one play screen of a 176 by 208 MIDP canvas as a state machine on the inherited phase
 * field. Each tick starts or stops the Engine, dispatches the pending key, then advances the
 * state, and render draws whatever the phase calls for. Units live in parallel arrays indexed by
 * unit number, in world coordinates where 1024 is one unit and 8192 one grid cell (>> 13). Each
 * tick of play they move on an occupancy grid and are projected into a 10 by 35 table of draw
 * slots. Phases 3 to 6 show Texts.helpLines, the between-level scene, a sequence driven by
 * creditsPhase and the scrolling story text, and leaving the screen always pairs
 * GameCanvas.unloadScreen(6) with setScreen(1).
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameplayScreen extends BaseScreen {

   /**
    * init also runs again from updateMoving, after Stage.reset, when one stage ends and the next
    * begins.
    */
   public GameplayScreen() {
      this.init();
   }

   /**
    * The Engine is stopped in phases 5 and 6 and started in every other phase. Keys are handled
    * before the state update, so a key that changes phase takes effect in the same tick's update.
    */
   public void tick() {
      switch(this.phase) {
      case 5:
      case 6:
         Engine.instance().stop();
         break;
      default:
         Engine.instance().start();
      }

      this.handleKeys();
      this.updateState();
   }

   /**
    * In phase 4, mode 0 draws backdrop 0 and mode 1 backdrop 2, while mode 2 draws no backdrop
    * because drawPlayer then fills the screen with the level name.
    */
   public void render(Graphics graphics) {
      switch(this.phase) {
      case 0:
         this.drawPlayScene(graphics);
         this.drawOverlay(graphics);
         break;
      case 1:
         this.drawPlayScene(graphics);
         break;
      case 2:
         this.drawPlayScene(graphics);
         this.drawOverlay(graphics);
         break;
      case 3:
         this.drawHelpText(graphics);
         break;
      case 4:
         switch(Stage.mode) {
         case 0:
            this.drawMode(graphics, 0);
            break;
         case 1:
            this.drawMode(graphics, 2);
         }

         this.drawPlayer(graphics);
         break;
      case 5:
         this.drawTransition(graphics);
         break;
      case 6:
         this.drawStoryText(graphics);
      }

   }

   /**
    * The layout is rebuilt every frame from textY, which updateCredits lowers by 4 per tick, so
    * the whole block scrolls upward.
    */
   private void drawStoryText(Graphics graphics) {
      graphics.setClip(0, 0, 176, 208);
      graphics.setColor(0);
      graphics.fillRect(0, 0, 176, 208);
      graphics.setColor(16777215);
      graphics.setFont(GameAssets.smallFont);
      String text = Texts.storyText;
      // Centres a column six font characters wide on x 88, and lines wrap before passing x 174.
      // With 12-pixel characters, left is 88 - 36 = 52.
      int left = 88 - GameAssets.smallFont.charWidth('你') * 3;
      int lineHeight = GameAssets.smallFont.getHeight() + 2;
      int x = left;
      int y = this.textY;

      // '~' forces a line break
      for(int i = 0; i < text.length(); ++i) {
         char c;
         if((c = text.charAt(i)) == '~') {
            x = left;
            y += lineHeight;
         } else {
            int width = GameAssets.smallFont.charWidth(c);
            if(x + width > 174) {
               x = left;
               y += lineHeight;
            }

            // Anchor 20 is TOP|LEFT.
            graphics.drawChar(c, x, y, 20);
            x += width;
         }
      }

      // the text has scrolled off the top
      if(y + lineHeight < 0) {
         // After the loop, y is the top of the last line, so the screen is left only once that
         // line's bottom is above 0. This exit does not call clearScene.
         PlayMode.current = 0;
         GameCanvas.unloadScreen((byte)6);
         GameCanvas.setScreen((byte)1);
      }

   }

   /**
    * The order sets the layering: backdrop, mode 2 shadows, the unit slots, the weapon, then
    * crosshair, hint, icon and status on top.
    */
   private void drawPlayScene(Graphics graphics) {
      this.drawMode(graphics, Stage.mode);
      if(Stage.mode == 2) {
         this.drawShadows(graphics);
      }

      this.drawGrid(graphics);
      switch(Stage.mode) {
      case 0: {
         int offset;
         // swayFrame cycles 0 to 19 in advanceEnemies. The weapon sits 5 px up for 4 frames, level
         // for 12, and 5 px down for 4.
         if(this.swayFrame < 4) {
            offset = -5;
         } else if(this.swayFrame < 16) {
            offset = 0;
         } else {
            offset = 5;
         }

         graphics.translate(0, offset);
         this.drawWeapon(graphics);
         // Undoes the translation so the crosshair and everything after it are not shifted.
         graphics.translate(0, -offset);
         break;
      }
      default:
         this.drawWeapon(graphics);
      }

      this.drawCrosshair(graphics);
      this.drawHint(graphics);
      // drawUnit can leave a narrow clip from a cloud frame, so the full screen is restored before
      // the icon and status.
      graphics.setClip(0, 0, 176, 208);
      // Anchor 36 is BOTTOM|LEFT, which puts the icon's bottom edge at y 205.
      graphics.drawImage(GameAssets.leftIcon, 2, 205, 36);
      this.drawStatus(graphics);
   }

   private void drawHelpText(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 176, 208);
      graphics.setColor(16777215);
      graphics.setFont(GameAssets.bigFont);
      int charWidth = GameAssets.bigFont.charWidth('你');
      int lineHeight = GameAssets.bigFont.getHeight();
      // Shift binds looser than minus, so this is (176 - 8 widths) / 2, which centres an
      // eight-character block. With 12-pixel characters, left is 40. top centres all helpLines in
      // the same way.
      int left = 176 - charWidth * 8 >> 1;
      int top = 208 - lineHeight * Texts.helpLines.length >> 1;

      for(int i = 0; i < Texts.helpLines.length; ++i) {
         graphics.drawString(Texts.helpLines[i], left, top + lineHeight * i, 20);
      }

      graphics.drawImage(GameAssets.leftIcon, 2, 205, 36);
   }

   /**
    * Draws the phase 4 scene over the backdrop. Modes 0 and 1 use personX, personY, sceneX and
    * sceneY, which updateMoving moves each tick, and mode 2 shows only the level name.
    */
   private void drawPlayer(Graphics graphics) {
      if(Stage.mode == 0) {
         // The figure appears only once it is more than 41 px below sceneY. A line from sceneY +
         // 37 joins it to the scene image.
         if(this.personY > this.sceneY + 41) {
            graphics.setClip(0, 0, 176, 208);
            graphics.setColor(0);
            graphics.drawLine(this.personX + 4, this.sceneY + 37, this.personX + 4, this.personY);
            graphics.drawImage(this.personImage, this.personX, this.personY, 20);
            graphics.drawLine(this.personX + 7, this.personY + 21, this.personX + 7, this.personY + 21 + 7);
         }

         this.drawSpinners(graphics);
      } else if(Stage.mode == 1) {
         // sceneStep follows updateMoving's script. Step 0 draws the figure, step 1 only its line,
         // steps 2 to 5 one cloudImage frame, and step 6 onward a second frame.
         switch(this.sceneStep) {
         case 0:
            graphics.setClip(0, 0, 176, 208);
            graphics.setColor(0);
            graphics.drawLine(this.personX + 4, this.sceneY + 37, this.personX + 4, this.personY);
            graphics.drawImage(this.personImage, this.personX, this.personY, 20);
            graphics.drawLine(this.personX + 7, this.personY + 21, this.personX + 7, this.personY + 21 + 7);
            this.drawSpinners(graphics);
            break;
         case 1:
            graphics.setClip(0, 0, 176, 208);
            graphics.setColor(0);
            graphics.drawLine(this.personX + 4, this.sceneY + 37, this.personX + 4, this.personY);
            this.drawSpinners(graphics);
            break;
         case 2:
         case 3:
         case 4:
         case 5:
            this.drawSpinners(graphics);
            // The 40 by 40 clip cuts one frame out of cloudImage; the default case repeats it 50
            // to the right.
            graphics.setClip(this.sceneX + 2, this.sceneY + 2, 40, 40);
            graphics.drawImage(GameAssets.cloudImage, this.sceneX + 2, this.sceneY + 2, 20);
            break;
         default:
            this.drawSpinners(graphics);
            graphics.setClip(this.sceneX + 2, this.sceneY + 2, 40, 40);
            graphics.drawImage(GameAssets.cloudImage, this.sceneX + 2, this.sceneY + 2, 20);
            graphics.setClip(this.sceneX + 52, this.sceneY, 40, 40);
            graphics.drawImage(GameAssets.cloudImage, this.sceneX + 52, this.sceneY, 20);
         }
      } else if(Stage.mode == 2) {
         this.drawLevelName(graphics);
      }

   }

   /**
    * Draws sceneImage, then in grey (0xC0C0C0) four 30-degree arcs on an 80 by 30 ellipse and four
    * 45-degree arcs on an 18 by 18 circle, each pair 180 degrees apart. swayPhase toggles between
    * 0 and 1 every phase 4 tick, switching the start angles between 0/90 and 45/135, so the arcs
    * advance 45 degrees per tick.
    */
   private void drawSpinners(Graphics graphics) {
      graphics.setClip(0, 0, 176, 208);
      graphics.drawImage(this.sceneImage, this.sceneX, this.sceneY, 20);
      graphics.setColor(12632256);
      int firstAngle;
      int secondAngle;
      if(this.swayPhase == 0) {
         firstAngle = 0;
         secondAngle = 90;
         graphics.fillArc(this.sceneX - 4, this.sceneY - 6, 80, 30, firstAngle, 30);
         graphics.fillArc(this.sceneX - 4, this.sceneY - 6, 80, 30, secondAngle, 30);
         graphics.fillArc(this.sceneX - 4, this.sceneY - 6, 80, 30, firstAngle + 180, 30);
         graphics.fillArc(this.sceneX - 4, this.sceneY - 6, 80, 30, secondAngle + 180, 30);
         graphics.fillArc(this.sceneX + 72, this.sceneY + 6, 18, 18, firstAngle, 45);
         graphics.fillArc(this.sceneX + 72, this.sceneY + 6, 18, 18, secondAngle, 45);
         graphics.fillArc(this.sceneX + 72, this.sceneY + 6, 18, 18, firstAngle + 180, 45);
         graphics.fillArc(this.sceneX + 72, this.sceneY + 6, 18, 18, secondAngle + 180, 45);
      } else {
         firstAngle = 45;
         secondAngle = 135;
         graphics.fillArc(this.sceneX - 4, this.sceneY - 6, 80, 30, firstAngle, 30);
         graphics.fillArc(this.sceneX - 4, this.sceneY - 6, 80, 30, secondAngle, 30);
         graphics.fillArc(this.sceneX - 4, this.sceneY - 6, 80, 30, firstAngle + 180, 30);
         graphics.fillArc(this.sceneX - 4, this.sceneY - 6, 80, 30, secondAngle + 180, 30);
         graphics.fillArc(this.sceneX + 72, this.sceneY + 6, 18, 18, firstAngle, 45);
         graphics.fillArc(this.sceneX + 72, this.sceneY + 6, 18, 18, secondAngle, 45);
         graphics.fillArc(this.sceneX + 72, this.sceneY + 6, 18, 18, firstAngle + 180, 45);
         graphics.fillArc(this.sceneX + 72, this.sceneY + 6, 18, 18, secondAngle + 180, 45);
      }

   }

   /**
    * The overlay is added only at creditsPhase 3, the step where updateScroll waits for
    * handleCutsceneKey.
    */
   private void drawTransition(Graphics graphics) {
      if(this.creditsPhase == 3) {
         this.drawBackground(graphics);
         this.drawOverlay(graphics);
      } else {
         this.drawBackground(graphics);
      }

   }

   /**
    * Shows the name for the current levelIndex and stepIndex, which handleLevelKey advances once
    * per key. Lines start at y 84 and wrap between x 10 and 166, and unlike drawStoryText, '~' is
    * drawn as an ordinary character.
    */
   private void drawLevelName(Graphics graphics) {
      graphics.setClip(0, 0, 176, 208);
      graphics.setColor(0);
      graphics.fillRect(0, 0, 176, 208);
      graphics.setColor(16777215);
      graphics.setFont(GameAssets.smallFont);
      String text = Level.levelNames[this.levelIndex][this.stepIndex];
      int left = 10;
      int top = 84;
      int lineHeight = GameAssets.smallFont.getHeight() + 2;
      int x = left;
      int y = top;

      for(int i = 0; i < text.length(); ++i) {
         char c = text.charAt(i);
         int width = GameAssets.smallFont.charWidth(c);
         if(x + width > 166) {
            x = left;
            y += lineHeight;
         }

         graphics.drawChar(c, x, y, 20);
         x += width;
      }

   }

   /**
    * leftImage is anchored at its bottom-left corner (36) and rightImage at its bottom-right (40).
    * So when updateScroll raises leftX and lowers rightX, the two images slide toward each other.
    */
   private void drawBackground(Graphics graphics) {
      graphics.setClip(0, 0, 176, 208);
      graphics.setColor(0);
      graphics.fillRect(0, 0, 176, 208);
      graphics.drawImage(this.backImage, 0, 40, 20);
      graphics.drawImage(this.leftImage, this.leftX, this.leftY, 36);
      graphics.drawImage(this.rightImage, this.rightX, this.rightY, 40);
   }

   /**
    * Blinks while hintTimer counts down: the text is hidden whenever the value is a multiple of 3,
    * so it shows on two ticks in three. It is drawn twice, one pixel apart, which thickens the
    * strokes. Anchor 17 is TOP|HCENTER, centred on x 88.
    */
   private void drawHint(Graphics graphics) {
      if(this.hintTimer > -1 && this.hintTimer % 3 != 0) {
         graphics.setClip(0, 0, 176, 208);
         graphics.setColor(16777215);
         graphics.drawString(Texts.hintText, 88, 74, 17);
         graphics.drawString(Texts.hintText, 89, 75, 17);
      }

   }

   /**
    * The pending key is consumed after one dispatch unless keyDown is still set. The title, menu,
    * level and cutscene handlers clear keyDown, so they act once per press, while play keys repeat
    * every tick while held.
    */
   private void handleKeys() {
      int keyCode;
      // 100 means no key is pending
      if((keyCode = GameAssets.keyCode) == 100) {
         return;
      }

      // Phase 6 has no handler, so its key is only dropped below, and only when keyDown is false.
      switch(this.phase) {
      case 0:
         this.handleTitleKey(keyCode);
         break;
      case 1:
         this.handlePlayKey(keyCode);
         break;
      case 2:
         this.handleMenuKey(keyCode);
         break;
      case 3:
         this.handleHelpKey(keyCode);
         break;
      case 4:
         this.handleLevelKey(keyCode);
         break;
      case 5:
         this.handleCutsceneKey(keyCode);
      }

      if(!GameAssets.keyDown) {
         GameAssets.keyCode = 100;
      }

   }

   /**
    * -6 sets extendedMode and leaves for screen 1. Any key that acceptKey approves starts play in
    * phase 1.
    */
   private void handleTitleKey(int keyCode) {
      if(keyCode == -6) {
         this.clearScene();
         GameAssets.extendedMode = true;
         GameCanvas.unloadScreen((byte)6);
         GameCanvas.setScreen((byte)1);
      } else if(this.acceptKey(keyCode)) {
         this.phase = 1;
      }

      GameAssets.keyDown = false;
   }

   /**
    * An accepted key clears the scene and moves to phase 4. In mode 2, levelIndex 7 is loaded
    * before startLevel runs.
    */
   private void handleMenuKey(int keyCode) {
      if(keyCode == -6) {
         this.clearScene();
         GameAssets.extendedMode = true;
         GameCanvas.unloadScreen((byte)6);
         GameCanvas.setScreen((byte)1);
      } else if(this.acceptKey(keyCode)) {
         this.clearScene();
         this.phase = 4;
         if(Stage.mode == 2) {
            this.levelIndex = 7;
            this.loadLevel();
         }

         this.startLevel();
      }

      GameAssets.keyDown = false;
   }

   /**
    * Only mode 2 reacts to other keys. Each press moves stepIndex to the next name, and once it
    * equals the length of Level.stepCounts for the level, the scene ends. With energy above 5 (say
    * 6) it goes to phase 5 on level 6; with 5 or less it goes to phase 6. Modes 0 and 1 end this
    * phase through updateMoving instead.
    */
   private void handleLevelKey(int keyCode) {
      if(keyCode == -6) {
         this.clearScene();
         GameAssets.extendedMode = true;
         GameCanvas.unloadScreen((byte)6);
         GameCanvas.setScreen((byte)1);
      } else if(Stage.mode == 2) {
         ++this.stepIndex;
         if(this.stepIndex == Level.stepCounts[this.levelIndex].length) {
            this.clearScene();
            if(GameAssets.energy > 5) {
               this.phase = 5;
               this.levelIndex = 6;
               this.loadLevel();
               this.prepareRound();
            } else {
               this.phase = 6;
            }

            this.startLevel();
         }
      }

      GameAssets.keyDown = false;
   }

   /**
    * Accepted keys matter only at creditsPhase 3, where updateScroll is waiting. Setting
    * creditsPhase to 4 starts the closing movement.
    */
   private void handleCutsceneKey(int keyCode) {
      if(keyCode == -6) {
         this.clearScene();
         GameAssets.extendedMode = true;
         GameCanvas.unloadScreen((byte)6);
         GameCanvas.setScreen((byte)1);
      } else if(this.creditsPhase == 3 && this.acceptKey(keyCode)) {
         this.creditsPhase = 4;
      }

      GameAssets.keyDown = false;
   }

   /**
    * Only -6 is handled, and keyDown is left as is.
    */
   private void handleHelpKey(int keyCode) {
      switch(keyCode) {
      // Unlike the other -6 exits, this one leaves extendedMode unchanged.
      case -6:
         this.clearScene();
         GameCanvas.unloadScreen((byte)6);
         GameCanvas.setScreen((byte)1);
      default:
      }
   }

   /**
    * Each paired case joins a MIDP game action with a keypad code: UP 1 with KEY_NUM2 50, LEFT 2
    * with KEY_NUM4 52, RIGHT 5 with KEY_NUM6 54, DOWN 6 with KEY_NUM8 56, and FIRE 8 with KEY_NUM5
    * 53. fire and steer are given the current keyDown state.
    */
   private void handlePlayKey(int keyCode) {
      switch(keyCode) {
      case -6:
         GameAssets.extendedMode = true;
         this.clearScene();
         GameCanvas.unloadScreen((byte)6);
         GameCanvas.setScreen((byte)1);
         return;
      case 1:
      case 50:
         this.navigate(1);
         return;
      case 2:
      case 52:
         this.fire(GameAssets.keyDown);
         return;
      case 5:
      case 54:
         this.steer(GameAssets.keyDown);
         return;
      case 6:
      case 56:
         this.navigate(6);
         return;
      case 8:
      case 53:
         this.pauseGame();
         return;
      // '#' spends one ammo and arms bombTimer. advanceEnemies counts it down, so triggerSpecial
      // runs on the seventh tick. The -1 check blocks re-arming until the timer has run out.
      case 35:
         if(this.phase == 1 && this.ammo > 0 && this.bombTimer == -1) {
            --this.ammo;
            this.bombTimer = 7;
         }
         break;
      // 49 and 51 are KEY_NUM1 and KEY_NUM3, and navigate receives each code unchanged.
      case 49:
         this.navigate(49);
         return;
      case 51:
         this.navigate(51);
         return;
      }

   }

   /**
    * Phase 3 has no update, so nothing changes there until handleHelpKey leaves on -6.
    */
   private void updateState() {
      switch(this.phase) {
      case 0:
         this.updateIntro();
         break;
      case 1:
         this.updateRunning();
         break;
      case 2:
         this.updateWaiting();
         break;
      case 4:
         this.updateMoving();
         break;
      case 5:
         this.updateScroll();
         break;
      case 6:
         this.updateCredits();
      }

   }

   /**
    * Besides the decrement here, advanceEnemies lowers timer once for each unit whose spawnTimer
    * runs out. With timer at 0 and no spawn ending, the round ends on the fourth tick, when timer
    * reaches -4.
    */
   private void updateRunning() {
      // the timer only keeps counting once it has run out
      if(this.timer <= 0) {
         --this.timer;
      }

      // Ending the round switches to phase 2 with the follow-on level for the mode (1, 3 or 5) and
      // returns before any unit moves.
      if(this.timer == -4) {
         this.phase = 2;
         switch(Stage.mode) {
         case 0:
            this.levelIndex = 1;
            break;
         case 1:
            this.levelIndex = 3;
            break;
         case 2:
            this.levelIndex = 5;
         }

         this.loadLevel();
         this.prepareRound();
         return;
      }

      // Order matters. approachPlayer reads visible and unitLayer from the previous tick,
      // resetOccupancy then rebuilds them and the slot table, and checkPlayerHit uses the fresh
      // values.
      this.advanceEnemies();
      this.approachPlayer();
      this.resetOccupancy();
      this.checkPlayerHit();
      if(this.bombTimer == 0) {
         this.triggerSpecial();
      }

   }

   /**
    * Counts down the shared timers, which rest at -1 when idle, and cycles animFrame through 0 to
    * 5 and, in mode 0, swayFrame through 0 to 19. It then updates each unit from last to first.
    * Phases 0 and 2 run only this, so units still animate and finish spawning there.
    */
   private void advanceEnemies() {
      if(this.hintTimer > -1) {
         --this.hintTimer;
      }

      if(this.countdown > -1) {
         --this.countdown;
      }

      if(this.bombTimer > -1) {
         --this.bombTimer;
      }

      ++this.animFrame;
      if(this.animFrame > 5) {
         this.animFrame = 0;
      }

      switch(Stage.mode) {
      case 0:
         ++this.swayFrame;
         if(this.swayFrame > 19) {
            this.swayFrame = 0;
         }
         break;
      default:
         break;
      }

      for(int unit = this.unitCount - 1; unit >= 0; --unit) {
         if(this.unitState[unit] == 1) {
            // State 1 units count frameTimer down to 0 and then reset it to 10, an 11-tick cycle
            // that drawRunner receives.
            if(this.frameTimer[unit] > 0) {
               --this.frameTimer[unit];
            } else {
               this.frameTimer[unit] = 10;
            }
         }

         // When a spawn ends, the unit's grid cell is world >> 13. Outside mode 1, a roll under 10
         // makes it state 2 and a roll from 10 to 19 makes it state 3, each with life 1. Any other
         // roll, and every spawn in mode 1, only frees its occupancy cell.
         if(this.spawnTimer[unit] != -1) {
            --this.spawnTimer[unit];
            if(this.spawnTimer[unit] == -1) {
               --this.timer;
               int col = this.unitX[unit] >> 13;
               int row = this.unitY[unit] >> 13;
               int roll;
               if((roll = this.random(100)) < 10 && Stage.mode != 1) {
                  this.unitState[unit] = 2;
                  this.unitLife[unit] = 1;
               } else if(roll < 20 && Stage.mode != 1) {
                  this.unitState[unit] = 3;
                  this.unitLife[unit] = 1;
               } else {
                  this.occupancy[row][col] = -1;
               }
            }
         }
      }

   }

   private void updateIntro() {
      this.advanceEnemies();
   }

   private void updateWaiting() {
      this.advanceEnemies();
   }

   private void updateMoving() {
      switch(Stage.mode) {
      case 0:
         // The scene and the figure move 2 px up and left per tick until sceneX drops below 0.
         this.sceneX -= 2;
         this.personX -= 2;
         this.personY -= 2;
         ++this.swayPhase;
         if(this.swayPhase > 1) {
            this.swayPhase = 0;
         }

         if(this.sceneX < 0) {
            this.clearScene();
            // transitioning is raised around a forced repaint, and serviceRepaints waits for that
            // paint to finish. The paint therefore sees the flag before Stage.reset and init
            // rebuild the screen for the next stage.
            GameAssets.transitioning = true;
            GameCanvas.instance.repaint();
            GameCanvas.instance.serviceRepaints();
            Stage.reset();
            this.init();
            GameAssets.transitioning = false;
            return;
         }
         break;
      case 1:
         ++this.swayPhase;
         if(this.swayPhase > 1) {
            this.swayPhase = 0;
         }

         // Mode 1 follows a script on sceneStep. The figure drops 2 px per tick until it passes
         // the 208 bottom, then climbs until it is above sceneY + 104. After that the scene drifts
         // 4 px left and down per tick while sceneStep keeps counting for drawPlayer's cloud
         // frames, and the stage ends once sceneX + 45 is below 0.
         if(this.sceneStep == 0) {
            this.personY += 2;
            if(this.personY > 208) {
               ++this.sceneStep;
            }
         } else if(this.sceneStep == 1) {
            this.personY -= 2;
            if(this.personY < this.sceneY + 104) {
               ++this.sceneStep;
            }
         } else {
            this.sceneX -= 4;
            this.sceneY += 4;
            ++this.sceneStep;
         }

         if(this.sceneX + 45 < 0) {
            this.clearScene();
            GameAssets.transitioning = true;
            GameCanvas.instance.repaint();
            GameCanvas.instance.serviceRepaints();
            Stage.reset();
            this.init();
            GameAssets.transitioning = false;
         }
         break;
      default:
         break;
      }

   }

   /**
    * Steps through creditsPhase, using sceneStep as a tick counter. It waits 8 ticks and sets
    * leftX to 25, waits 21 ticks and sets rightX to 151, then waits 8 more before creditsPhase 3
    * waits for handleCutsceneKey. Each wait resets sceneStep to 0.
    */
   private void updateScroll() {
      if(this.creditsPhase == 0) {
         ++this.sceneStep;
         if(this.sceneStep > 7) {
            this.leftX = 25;
            this.sceneStep = 0;
            ++this.creditsPhase;
         }
      } else if(this.creditsPhase == 1) {
         ++this.sceneStep;
         if(this.sceneStep > 20) {
            this.rightX = 151;
            this.sceneStep = 0;
            ++this.creditsPhase;
         }
      } else if(this.creditsPhase == 2) {
         ++this.sceneStep;
         if(this.sceneStep > 7) {
            this.sceneStep = 0;
            ++this.creditsPhase;
         }
      } else if(this.creditsPhase == 4) {
         // From the gap of 126 set above, each image moves one pixel toward the other for 44 ticks
         // until the gap is 38. sceneStep then counts from 0 to 5, raising rightImage 1 px on the
         // first two counts, and at 5 the scene clears into phase 6.
         if(this.rightX - this.leftX > 38) {
            --this.rightX;
            ++this.leftX;
         } else {
            if(this.sceneStep < 2) {
               --this.rightY;
            }

            ++this.sceneStep;
         }

         if(this.sceneStep == 5) {
            this.clearScene();
            this.phase = 6;
         }
      }

   }

   private void updateCredits() {
      this.textY -= 4;
   }

   /**
    * Rebuilds the per-tick projection from scratch. Every unit is marked unplaced and all 10 rows
    * of 35 slots are freed, then each unit that is alive or still spawning is placed. Units not
    * placed stay invisible and undrawn this tick.
    */
   private void resetOccupancy() {
      int index;
      for(index = this.unitCount - 1; index >= 0; --index) {
         this.unitLayer[index] = -1;
         this.visible[index] = false;
         this.projectedX[index] = -1;
         this.projectedY[index] = -1;
         this.screenX[index] = -1;
         this.screenY[index] = -1;
      }

      for(index = 9; index >= 0; --index) {
         for(int slot = 34; slot >= 0; --slot) {
            this.slots[index][slot] = -1;
         }
      }

      for(byte unit = 0; unit < this.unitCount; ++unit) {
         if(unit != -1 && (this.unitLife[unit] != -1 || this.spawnTimer[unit] != -1)) {
            this.placeUnit(unit);
         }
      }

   }

   private void placeUnit(byte unit) {
      if(this.unitLife[unit] != -1 || this.spawnTimer[unit] != -1) {
         short projX = this.projectX(this.unitX[unit], this.unitY[unit]);
         short projY = this.projectY(this.unitX[unit], this.unitY[unit]);
         // (p + 4) >> 3 rounds each projected coordinate to the nearest 8-pixel cell. A unit is
         // kept only when both cells lie strictly between 0 and 120, and it is drawn only when
         // projY is below 480.
         byte cellX = (byte)(projX + 4 >> 3);
         byte cellY = (byte)(projY + 4 >> 3);
         if(cellX > 0 && cellX < 120 && cellY > 0 && cellY < 120) {
            this.projectedX[unit] = projX;
            this.projectedY[unit] = projY;
            if(projY < 480) {
               // The distance to the player in whole units (world >> 10) goes to projectSprite,
               // which returns screen x, screen y, layer and depth.
               int dx = this.unitX[unit] - this.playerX >> 10;
               int dy = this.unitY[unit] - this.playerY >> 10;
               int[] projection = this.projectSprite(projX, projY, MathUtil.sqrt(dx * dx + dy * dy));
               int x = projection[0];
               int y = projection[1];
               byte layer = (byte)projection[2];
               int depth = projection[3];
               this.unitLayer[unit] = layer;
               int halfWidth = this.spriteWidth(unit, layer) >> 1;
               this.screenX[unit] = (short)x;
               this.screenY[unit] = (short)y;
               // A unit is visible when its sprite, centred on x, overlaps the 176 px width and
               // its y is above the 208 bottom.
               if(x - halfWidth < 176 && x + halfWidth > 0 && y < 208) {
                  this.visible[unit] = true;
                  // Depth picks the slot, with 103 depth values per row and 3 per column, so depth
                  // 250 gives row 2, column 14. Only ten rows exist, so depth must stay below
                  // 1030.
                  int slotRow = depth / 103;
                  int slotCol = depth % 103 / 3;

                  // take the nearest free slot in the row
                  for(int offset = 0; offset < 18; ++offset) {
                     // The search alternates right and then left, out to 17 columns. A unit that
                     // finds no free slot stays visible, but drawGrid never draws it.
                     if(slotCol + offset < 35 && this.slots[slotRow][slotCol + offset] == -1) {
                        this.slots[slotRow][slotCol + offset] = unit;
                        return;
                     }

                     if(slotCol - offset >= 0 && this.slots[slotRow][slotCol - offset] == -1) {
                        this.slots[slotRow][slotCol - offset] = unit;
                        return;
                     }
                  }

               }
            }
         }
      }
   }

   private void approachPlayer() {
      for(int unit = this.unitCount - 1; unit >= 0; --unit) {
         if(this.unitState[unit] == 1 && this.visible[unit] && this.unitLayer[unit] > 0) {
            // Per-tick move chance in percent: difficulty 2 gives 20 + 24 = 44, and mode 1 adds 6
            // for 50.
            int chance = 20 + Engine.difficulty * 12;
            if(Stage.mode == 1) {
               chance += 6;
            }

            if(this.random(100) < chance) {
               // >> 10 << 10 clears the low 10 bits, snapping both points to whole units.
               int targetX = this.playerX >> 10 << 10;
               int targetY = this.playerY >> 10 << 10;
               int fromX = this.unitX[unit] >> 10 << 10;
               int fromY = this.unitY[unit] >> 10 << 10;
               int dx = targetX - fromX;
               int dy = targetY - fromY;

               // Halving keeps the heading and caps each component at 4096, half a grid cell. For
               // example, (20480, -3072) becomes (2560, -384) after three halvings.
               while(MathUtil.abs(dx) > 4096 || MathUtil.abs(dy) > 4096) {
                  dx >>= 1;
                  dy >>= 1;
               }

               // turn the step a quarter to either side
               byte direction = this.facing[unit];
               // facing 1 maps (dx, dy) to (-dy, dx), and facing 2 maps it to (dy, -dx). Facing 0,
               // or any other value, moves straight at the player.
               if(direction != 0) {
                  if(direction == 1) {
                     int oldDx = dx;
                     dx = -dy;
                     dy = oldDx;
                  } else if(direction == 2) {
                     int oldDx = dx;
                     dx = dy;
                     dy = -oldDx;
                  }
               }

               this.moveUnit(fromX + dx, fromY + dy, unit);
            }
         }
      }

   }

   /**
    * Moves the unit only when three checks pass. No other live unit in the 5 by 5 cells around the
    * target may be within their two layer-0 half widths plus 8 units. The target must lie farther
    * from the player than rangeFor gives for the unit's state. The new cell must fall inside
    * minCol to maxCol and minRow to maxRow. Otherwise the unit stays where it is.
    */
   private void moveUnit(int x, int y, int unit) {
      short width = this.spriteWidth(unit, (byte)0);
      byte occupied = 0;

      for(int i = -2; i < 3 && occupied == 0; ++i) {
         for(int j = -2; j < 3 && occupied == 0; ++j) {
            int col = i + (x >> 13);
            int row = j + (y >> 13);
            byte index;
            if(col > -1 && col < this.gridCols && row > -1 && row < this.gridRows && (index = this.occupancy[row][col]) != -1 && index != unit && this.unitLife[index] > -1) {
               int halfSize = (width >> 1) + (this.spriteWidth(index, (byte)0) >> 1) + 8;
               int dx = x - this.unitX[index] >> 10;
               int dy = y - this.unitY[index] >> 10;
               if(halfSize * halfSize >= dx * dx + dy * dy) {
                  occupied = 1;
               }
            }
         }
      }

      byte minRange = this.rangeFor(this.unitState[unit]);
      int dx = x - this.playerX >> 10;
      int dy = y - this.playerY >> 10;
      if(minRange * minRange >= dx * dx + dy * dy) {
         occupied = 1;
      }

      if(occupied == 0) {
         // Cells are world >> 13. The old cell is cleared before the new one is written, so the
         // unit is recorded in one cell.
         byte oldCol = (byte)(this.unitX[unit] >> 10 >> 3);
         byte oldRow = (byte)(this.unitY[unit] >> 10 >> 3);
         byte newCol = (byte)(x >> 10 >> 3);
         byte newRow = (byte)(y >> 10 >> 3);
         if(newCol >= this.minCol && newCol <= this.maxCol) {
            if(newRow < this.minRow || newRow > this.maxRow) {
               return;
            }

            this.occupancy[oldRow][oldCol] = -1;
            this.unitX[unit] = x;
            this.unitY[unit] = y;
            this.occupancy[newRow][newCol] = (byte)unit;
         }
      }

   }

   /**
    * Each live state 1 unit closer than 80 units (6400 is 80 squared) shoots with a 5 percent
    * chance per tick, and several units can hit in the same tick.
    */
   private void checkPlayerHit() {
      for(int unit = this.unitCount - 1; unit >= 0; --unit) {
         if(this.unitLife[unit] > -1 && this.unitState[unit] == 1) {
            int distX = this.unitX[unit] - this.playerX >> 10;
            int distY = this.unitY[unit] - this.playerY >> 10;
            if(distX * distX + distY * distY < 6400 && this.random(100) < 5) {
               int startX = this.unitX[unit] >> 10 << 10;
               int startY = this.unitY[unit] >> 10 << 10;
               int endX = this.playerX >> 10 << 10;
               int endY = this.playerY >> 10 << 10;
               int dx = endX - startX;
               int dy = endY - startY;

               // Both differences are multiples of 1024, so each halving divides them exactly. For
               // example, (20480, -8192) becomes (2560, -1024), and the walk reaches the player
               // after 8 steps.
               while(MathUtil.abs(dx) > 4096 || MathUtil.abs(dy) > 4096) {
                  dx >>= 1;
                  dy >>= 1;
               }

               int curY = startY + dy;
               byte occupied = 0;

               // walk the line of fire; a visible unit on it blocks the shot
               for(int curX = startX + dx; curX != endX || curY != endY; curX += dx, curY += dy) {
                  for(int i = -2; i < 3 && occupied == 0; ++i) {
                     for(int j = -2; j < 3 && occupied == 0; ++j) {
                        int col = i + (curX >> 13);
                        int row = j + (curY >> 13);
                        byte occupant;
                        if(col > -1 && col < this.gridCols && row > -1 && row < this.gridRows && (occupant = this.occupancy[row][col]) != -1 && occupant != unit && this.unitLife[occupant] > -1 && this.visible[occupant]) {
                           int radius = this.spriteWidth(occupant, (byte)0) >> 1;
                           int offsetX = (curX >> 10) - (this.unitX[occupant] >> 10);
                           int offsetY = (curY >> 10) - (this.unitY[occupant] >> 10);
                           if(radius * radius >= offsetX * offsetX + offsetY * offsetY && (Stage.mode != 0 || this.unitState[unit] == 1)) {
                              occupied = 1;
                           }
                        }
                     }
                  }

                  if(occupied != 0) {
                     break;
                  }
               }

               if(occupied == 0) {
                  this.hitThisTick = true;
                  // Damage scales with difficulty, so damage 3 at difficulty 1 removes 6. Energy
                  // is clamped at 0, and reaching 0 switches to phase 3.
                  GameAssets.energy -= this.damage * (Engine.difficulty + 1);
                  if(GameAssets.energy <= 0) {
                     GameAssets.energy = 0;
                     this.phase = 3;
                  }
               }
            }
         }
      }

   }

   /**
    * Draws slot rows 0 to 9, each from left to right, so units in higher depth rows are painted
    * over those in lower rows.
    */
   private void drawGrid(Graphics graphics) {
      for(int row = 0; row < 10; ++row) {
         for(int col = 0; col < 35; ++col) {
            byte unit;
            if((unit = this.slots[row][col]) != -1) {
               this.drawUnit(graphics, unit);
            }
         }
      }

   }

   /**
    * Only state 5 units get a shadow, sized for their layer. drawPlayScene calls this before
    * drawGrid, so the shadows sit under the sprites.
    */
   private void drawShadows(Graphics graphics) {
      for(int unit = 0; unit < this.unitCount; ++unit) {
         if(this.unitState[unit] == 5 && this.visible[unit]) {
            byte layer = this.unitLayer[unit];
            short width = this.spriteWidth(unit, layer);
            short height = this.spriteHeight(unit, layer);
            this.drawShadow(graphics, this.screenX[unit], this.screenY[unit], width, height, layer);
         }
      }

   }

   private void drawUnit(Graphics graphics, byte unit) {
      // skipDraw hides the unit for exactly one frame and then clears itself.
      if(this.skipDraw[unit]) {
         this.skipDraw[unit] = false;
      } else if(this.unitLife[unit] > -1 && this.visible[unit]) {
         byte layer = this.unitLayer[unit];
         short width = this.spriteWidth(unit, layer);
         short height = this.spriteHeight(unit, layer);
         int x = this.screenX[unit] - (width >> 1);

         int y;
         // In mode 1 every sprite is centred vertically, and state 4 is always drawn at y 135.
         switch(Stage.mode) {
            case 1:
               y = 208 - height >> 1;
               break;
            default:
               y = this.screenY[unit];
         }

         switch(this.unitState[unit]) {
            case 0:
               this.drawWalker(graphics, x, y, width, height, layer);
               break;
            case 1:
               this.drawRunner(graphics, x, y, width, height, layer, this.frameTimer[unit]);
               break;
            case 2:
               this.drawFalling(graphics, x, y, width, height, layer);
               break;
            case 3:
               this.drawSplat(graphics, x, y, width, height, layer);
               break;
            case 4:
               this.drawFlying(graphics, x, 135, width, height, layer);
               break;
            case 5:
               this.drawDying(graphics, x, y, width, height, layer);
         }
      } else if(this.spawnTimer[unit] >= 1 && this.spawnTimer[unit] <= 3 && this.visible[unit]) {
         // A unit that is not alive shows a spawn cloud. For spawnTimer 3 to 1, a 22 by 20 window
         // shows the part of cloudImage starting 40 px from its left edge, and mode 1 uses a fixed
         // y.
         int x = this.screenX[unit] - 11;
         int y;
         switch(Stage.mode) {
            case 1:
               y = 94;
               break;
            default:
               y = this.screenY[unit] - 20;
         }

         graphics.setClip(x, y, 22, 20);
         graphics.drawImage(GameAssets.cloudImage, x - 40, y, 20);
      } else if(this.spawnTimer[unit] >= 4 && this.spawnTimer[unit] <= 6 && this.visible[unit]) {
         // For spawnTimer 6 to 4, the 40 by 40 frame at cloudImage's left edge is shown. The timer
         // counts down, so this larger frame appears before the smaller one, and at 0 nothing is
         // drawn.
         int x = this.screenX[unit] - 20;
         int y;
         switch(Stage.mode) {
            case 1:
               y = 84;
               break;
            default:
               y = this.screenY[unit] - 40;
         }

         graphics.setClip(x, y, 40, 40);
         graphics.drawImage(GameAssets.cloudImage, x, y, 20);
      }

   }
}
