/*
 * Keeps the battle in parallel per-unit arrays, with world coordinates scaled by 1024. It builds a
 * round by placing units in random free grid cells and projects world points to screen positions,
 * size layers and draw depths. It applies the crosshair, shot, sideways step and bomb, and draws
 * the sky, gun, cursor, status bar and simple unit figures. Setup runs as init: loadLevel, then
 * prepareRound, then startLevel, then the title overlay. fire and triggerSpecial only mark a unit
 * dead and start its spawnTimer; the death itself plays out later.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The battle's world, set-up, player actions and drawing primitives. GameplayScreen runs the
 * tick, the keys, the unit AI and the scenes on top of it.
 */
public class BaseScreen extends GameAssets {

    // The most units a level has (Level.stepCounts).
    private static final int MAX_UNITS = 10;
    /**
     * The energy a new game starts with; the status bar's frame is sized from it, 61 pixels wide.
     */
    private static final int FULL_ENERGY = 30;
    private static final int BOMBS = 3;

    // The ground meets the sky at y 64. A point projY units ahead lies GROUND / projY below
    // it (200 at 48 units) and FOCAL / projY pixels sideways per unit off centre.
    private static final int HORIZON = 64;
    private static final int GROUND = 6528;
    private static final int FOCAL = 64;

    // Size classes by distance: layer 0 is nearer than 56 units, layer 4 is 256 or more.
    // Layer 0's size is also a unit's size in world units.
    private static final short[] LAYER_LIMITS = {56, 112, 176, 256};
    /**
     * The pixel box for each layer, returned by spriteWidth and spriteHeight and used as the hit
     * box in fire.
     */
    private static final short[] WIDTHS = {16, 12, 9, 6, 4};
    private static final short[] HEIGHTS = {32, 24, 18, 12, 8};

    // The two states a mode's units start in, chosen at random.
    private static final byte[][] START_STATES = {{0, 1}, {1, 4}, {1, 5}};

    // Sky and ground of the three backgrounds.
    private static final int[] SKY_COLOURS = {0x4060A0, 0x90C0F0, 0x502828};
    private static final int[] GROUND_COLOURS = {0x585858, 0x407030, 0x705838};

    // 0 title overlay, 1 play, 2 round cleared, 3 fallen, 4 leaving, 5 cutscene, 6 story.
    protected byte phase;
    protected byte levelIndex;
    protected int stepIndex;
    /**
     * Counts the units still to finish. It starts at the level's total and is drawn at the top
     * right, never shown below 0.
     */
    protected int timer;
    protected int damage;
    protected int ammo;
    /**
     * hintTimer, countdown and bombTimer use -1 for off, and clearScene sets all three back to it.
     */
    protected int hintTimer;
    /**
     * Each shot sets it to 2, and drawWeapon shows the flash while it is above -1.
     */
    protected int countdown;
    protected int bombTimer;
    /**
     * drawCrosshair uses animFrame >> 1 as the cursor frame, so animFrame must stay within 0 to 5.
     */
    protected byte animFrame;
    protected byte swayFrame;
    /**
     * drawStatus clears it after showing the blood flash once.
     */
    protected boolean hitThisTick;

    // The crosshair's centre on the screen.
    protected int crossX;
    protected int crossY;

    // The world: cells of 8 units, coordinates with 10 fractional bits.
    protected final int gridCols = 20;
    protected final int gridRows = 60;
    /**
     * These are the cells prepareRound may place units in. Rows 55 to 59 stay free, and the player
     * stands in row 59.
     */
    protected int minCol = 0;
    protected int maxCol = gridCols - 1;
    protected int minRow = 0;
    protected int maxRow = gridRows - 6;
    /**
     * Uses the same fixed-point scale as the units. steer moves playerX, and only prepareRound
     * sets playerY here.
     */
    protected int playerX;
    protected int playerY;

    /**
     * The number of slots in use in the unit arrays; it must not exceed MAX_UNITS or the arrays
     * overflow.
     */
    protected int unitCount;
    protected int[] unitX = new int[MAX_UNITS];
    protected int[] unitY = new int[MAX_UNITS];
    protected byte[] unitState = new byte[MAX_UNITS];
    /**
     * Hits left; -1 marks a dead unit, which isTarget skips.
     */
    protected byte[] unitLife = new byte[MAX_UNITS];
    protected byte[] unitLayer = new byte[MAX_UNITS];
    protected byte[] facing = new byte[MAX_UNITS];
    protected byte[] frameTimer = new byte[MAX_UNITS];
    /**
     * -1 while idle; kill sets it to 6 to start the smoke.
     */
    protected byte[] spawnTimer = new byte[MAX_UNITS];
    protected boolean[] visible = new boolean[MAX_UNITS];
    protected boolean[] skipDraw = new boolean[MAX_UNITS];
    /**
     * Hold the outputs of projectX and projectY for each unit; fire picks the target with the
     * smallest projectedY as the nearest.
     */
    protected short[] projectedX = new short[MAX_UNITS];
    protected short[] projectedY = new short[MAX_UNITS];
    protected short[] screenX = new short[MAX_UNITS];
    protected short[] screenY = new short[MAX_UNITS];
    protected byte[][] slots = new byte[10][35];
    /**
     * Holds the unit index for each cell, or -1 when the cell is free; prepareRound uses it to
     * keep two units out of one cell.
     */
    protected byte[][] occupancy = new byte[gridRows][gridCols];

    // The scenes of phases 4 to 6.
    protected Image sceneImage;
    protected Image personImage;
    protected Image backImage;
    protected Image leftImage;
    protected Image rightImage;
    protected int sceneX;
    protected int sceneY;
    protected int personX;
    protected int personY;
    protected int sceneStep;
    protected byte swayPhase;
    protected byte creditsPhase;
    protected int leftX;
    protected int leftY;
    protected int rightX;
    protected int rightY;
    protected int textY;

    private final Random randomSource = new Random();
    /**
     * projectSprite reuses this array, so read its result before the next call.
     */
    private final int[] projection = new int[4];

    public BaseScreen() {
        newGame();
    }

    /**
     * A new game from the select screen, in the mode chosen there.
     */
    public void reset() {
        newGame();
        init();
    }

    private void newGame() {
        Stage.mode = PlayMode.current;
        energy = FULL_ENERGY;
    }

    /**
     * RESUME from the menu: a round in play comes back paused.
     */
    public void resume() {
        // Only a round in play goes back to the title overlay; other phases, such as a scene,
        // carry on.
        if (phase == 1) phase = 0;
    }

    /**
     * The battle of Stage.mode, waiting on its title overlay.
     */
    protected void init() {
        // Modes 0, 1 and 2 start at levels 0, 2 and 4.
        levelIndex = (byte) (Stage.mode * 2);
        loadLevel();
        prepareRound();
        startLevel();
        // The round waits on the overlay with the cursor at the screen centre (88, 104), full
        // bombs, the hint running, and the shot and bomb timers off.
        phase = 0;
        crossX = 88;
        crossY = 104;
        ammo = BOMBS;
        hintTimer = 30;
        countdown = -1;
        bombTimer = -1;
    }

    protected void loadLevel() {
        // For level 4 the row {10} gives 10 units, so timer starts at 10.
        byte[] counts = Level.stepCounts[levelIndex];
        unitCount = 0;
        for (int i = 0; i < counts.length; i++) {
            unitCount += counts[i];
        }
        timer = unitCount;
        stepIndex = 0;
        // The battle of mode m hits for m + 1.
        damage = levelIndex / 2 + 1;
        // Level 6 is the ending's cutscene, so its three images load every time it starts.
        if (levelIndex == 6) {
            backImage = loadImage("back");
            leftImage = loadImage("hero");
            rightImage = loadImage("friend");
        } else if (sceneImage == null) {
            // The helicopter and the person serve every other level, so they load once.
            sceneImage = loadImage("heli");
            personImage = loadImage("person");
        }
    }

    /**
     * Places the level's units in free random cells and the player at the middle of the last row.
     */
    protected void prepareRound() {
        int row;
        int col;
        for (row = 0; row < gridRows; row++) {
            for (col = 0; col < gridCols; col++) {
                occupancy[row][col] = -1;
            }
        }
        // Nothing is drawn until the first tick in play slots the units.
        for (row = 0; row < 10; row++) {
            for (col = 0; col < 35; col++) {
                slots[row][col] = -1;
            }
        }

        for (byte unit = 0; unit < unitCount; unit++) {
            // Retries until a free cell comes up; with at most 10 units among the 1100 allowed
            // cells, this ends quickly.
            do {
                col = minCol + random(maxCol - minCol + 1);
                row = minRow + random(maxRow - minRow + 1);
            } while (occupancy[row][col] != -1);
            occupancy[row][col] = unit;
            // The shift binds after the addition, so col 3 gives (3 * 8 + 4) << 10 = 28672, the
            // centre of the cell.
            unitX[unit] = col * 8 + 4 << 10;
            unitY[unit] = row * 8 + 4 << 10;
            // Picks one of the mode's two start states; mode 1 gives 1 or 4.
            unitState[unit] = START_STATES[Stage.mode][random(2)];
            // Lives grow with difficulty: 1, 2 or 3.
            unitLife[unit] = (byte) (Engine.difficulty + 1);
            facing[unit] = (byte) random(3);
            frameTimer[unit] = 0;
            spawnTimer[unit] = -1;
            visible[unit] = false;
            skipDraw[unit] = false;
        }

        // x is 80 << 10, the middle of the 160-unit-wide field; y is 476 << 10, the centre of row
        // 59.
        playerX = gridCols * 8 / 2 << 10;
        playerY = (gridRows - 1) * 8 + 4 << 10;
    }

    /**
     * The start of phases 4 to 6: the helicopter at the top right with the person hanging below
     * it, the cutscene's figures off screen, the story below the bottom edge.
     */
    protected void startLevel() {
        // The person hangs 28 to the right of the helicopter and 100 below it. The two figures
        // start 176 pixels past each side of the screen, and the text starts at the bottom edge.
        sceneX = 104;
        sceneY = 24;
        personX = sceneX + 28;
        personY = sceneY + 100;
        sceneStep = 0;
        swayPhase = 0;
        stepIndex = 0;
        creditsPhase = 0;
        leftX = -176;
        leftY = 190;
        rightX = 352;
        rightY = 190;
        textY = 208;
    }

    /**
     * Ends the effects of the moment; the units stay, since RESUME goes on with them.
     */
    protected void clearScene() {
        hintTimer = -1;
        countdown = -1;
        bombTimer = -1;
        sceneStep = 0;
        hitThisTick = false;
    }

    protected int random(int n) {
        // nextInt may be negative, so the remainder lies between -(n - 1) and n - 1, and abs folds
        // it into 0 to n - 1; n must be positive.
        return MathUtil.abs(randomSource.nextInt() % n);
    }

    // ========== Projection ==========

    /** Sideways offset from the player, plus 480 so that cells 1 to 119 hold it. */
    protected short projectX(int x, int y) {
        // A unit at x 84 with the player at 80 gives 4 + 480 = 484.
        return (short) ((x - playerX >> 10) + 480);
    }

    /** Distance ahead of the player; behind the player it is negative. */
    protected short projectY(int x, int y) {
        // A unit in row 54 (y 436) with the player at y 476 gives 40.
        return (short) (playerY - y >> 10);
    }

    /**
     * Returns {screen x of the centre, screen y of the top, layer, depth}, in one array reused by
     * every call. Depth grows from 2 to 958 as projY falls from 479 to 1, so drawGrid draws
     * nearer units later.
     */
    protected int[] projectSprite(int projX, int projY, int dist) {
        // Counts how many limits the distance reaches: 40 gives layer 0, 120 gives layer 2 and 300
        // gives layer 4.
        byte layer = 0;
        while (layer < LAYER_LIMITS.length && dist >= LAYER_LIMITS[layer]) {
            layer++;
        }
        // This is the perspective divide: projX 484 at projY 40 gives 88 + 4 * 64 / 40 = 94. projY
        // must not be zero.
        projection[0] = 88 + (projX - 480) * FOCAL / projY;
        // The feet lie GROUND / projY below the horizon, and the layer's height is taken off to
        // get the top; projY 40 in layer 0 gives 64 + 163 - 32 = 195.
        projection[1] = HORIZON + GROUND / projY - HEIGHTS[layer];
        projection[2] = layer;
        projection[3] = (480 - projY) * 2;
        return projection;
    }

    protected short spriteWidth(int unit, byte layer) {
        return WIDTHS[layer];
    }

    protected short spriteHeight(int unit, byte layer) {
        return HEIGHTS[layer];
    }

    /** How near the player a unit of this state may come; flying units keep farther off. */
    protected byte rangeFor(byte state) {
        return (byte) (state == 4 ? 64 : 48);
    }

    // ========== The player's actions ==========

    protected boolean acceptKey(int key) {
        return key == 8 || key == 53; // FIRE or KEY_NUM5
    }

    /**
     * Moves the crosshair a step: 1 up, 6 down, 49 left, 51 right.
     */
    protected void navigate(int dir) {
        switch (dir) {
            case 1:
                crossY -= 6;
                break;
            case 6:
                crossY += 6;
                break;
            case 49:
                crossX -= 6;
                break;
            case 51:
                crossX += 6;
                break;
        }
        // Clamped to the 176 x 208 screen, so repeated steps up from 104 stop at 0.
        if (crossX < 0) crossX = 0;
        if (crossX > 175) crossX = 175;
        if (crossY < 0) crossY = 0;
        if (crossY > 207) crossY = 207;
    }

    /**
     * The sight is steady while the key is held; the shot goes on its release. It hits the
     * nearest target whose drawn box holds the crosshair.
     */
    protected void fire(boolean held) {
        // Calls made while the key is held return at once. The release call sets countdown to 2,
        // which starts the flash whether the shot hits or misses.
        if (held) return;
        countdown = 2;
        int target = -1;
        for (int unit = 0; unit < unitCount; unit++) {
            // A unit is box-tested only if it is nearer than the current pick, so overlapping
            // boxes resolve to the one with the smallest projectedY.
            if (isTarget(unit) && (target == -1 || projectedY[unit] < projectedY[target])) {
                short width = spriteWidth(unit, unitLayer[unit]);
                short height = spriteHeight(unit, unitLayer[unit]);
                int left = screenX[unit] - (width >> 1);
                // The same top as drawUnit draws the unit at.
                int top = screenY[unit];
                if (unitState[unit] == 4) {
                    top = 135;
                } else if (Stage.mode == 1) {
                    // Mode 1 units are centred vertically: a 32-pixel box gives a top of (208 -
                    // 32) >> 1 = 88.
                    top = 208 - height >> 1;
                }
                // The right and bottom edges are exclusive, so a 16-wide box centred at 94 spans x
                // 86 to 101.
                if (crossX >= left && crossX < left + width && crossY >= top && crossY < top + height) {
                    target = unit;
                }
            }
        }
        if (target != -1) {
            skipDraw[target] = true;
            if (--unitLife[target] == 0) kill(target);
        }
    }

    /**
     * While held, the player steps sideways toward the crosshair's half of the screen.
     */
    protected void steer(boolean held) {
        if (!held) return;
        // Moves two world units a step, 2048 in fixed point. The clamp keeps the player between 4
        // and 156, half a cell in from each side.
        playerX += crossX < 88 ? -2048 : 2048;
        if (playerX < 4 << 10) playerX = 4 << 10;
        if (playerX > gridCols * 8 - 4 << 10) playerX = gridCols * 8 - 4 << 10;
    }

    /**
     * The press that pauses is taken once, as the title's handler takes its keys, so that a key
     * still held on the next tick does not play on at once.
     */
    protected void pauseGame() {
        phase = 0;
        keyDown = false;
    }

    /**
     * The '#' bomb lands: every visible target dies.
     */
    protected void triggerSpecial() {
        // Only units visible when the bomb lands die, however many lives they have left.
        for (int unit = 0; unit < unitCount; unit++) {
            if (isTarget(unit)) kill(unit);
        }
    }

    /** Visible and alive, and not a body left by the death roll (states 2 and 3). */
    private boolean isTarget(int unit) {
        return unitLife[unit] > -1 && visible[unit] && unitState[unit] != 2 && unitState[unit] != 3;
    }

    /** The unit dies; its smoke runs spawnTimer down from 6, then timer drops. */
    private void kill(int unit) {
        // Life -1 removes the unit from isTarget, so neither a shot nor the bomb can hit it again.
        unitLife[unit] = -1;
        spawnTimer[unit] = 6;
    }

    // ========== Drawing ==========

    protected void drawMode(Graphics g, int n) {
        // The sky fills down to the horizon at y 64 and the ground fills the 144 rows below it; n
        // selects one of three colour pairs.
        g.setClip(0, 0, 176, 208);
        g.setColor(SKY_COLOURS[n]);
        g.fillRect(0, 0, 176, HORIZON);
        g.setColor(GROUND_COLOURS[n]);
        g.fillRect(0, HORIZON, 176, 208 - HORIZON);
    }

    /**
     * The gun at the bottom centre, with the muzzle flash while countdown runs.
     */
    protected void drawWeapon(Graphics g) {
        g.setClip(0, 0, 176, 208);
        // The flash is drawn first, so the barrel covers its lower part.
        if (countdown > -1) {
            g.setColor(0xFFE040);
            g.fillArc(78, 136, 20, 16, 0, 360);
        }
        g.setColor(0x303030);
        g.fillRect(84, 148, 8, 40);
        g.fillRect(76, 176, 24, 32);
    }

    /**
     * A frame of aimImage at the crosshair, cut as the select screen cuts it, and the bomb
     * falling onto it while bombTimer runs.
     */
    protected void drawCrosshair(Graphics g) {
        // Clipping to the frame's box and drawing the whole strip shifted by the frame's offset
        // shows only that frame; frame 1 draws the strip 24 pixels further left.
        int frame = animFrame >> 1;
        int width = frameWidths[frame];
        int height = frameHeights[frame];
        int x = crossX - (width >> 1);
        int y = crossY - (height >> 1);
        g.setClip(x, y, width, height);
        g.drawImage(aimImage, x - offsetX[frame], y - offsetY[frame], 20);
        g.setClip(0, 0, 176, 208);
        // The bomb falls 12 pixels a tick: at bombTimer 5 it hangs 60 pixels above the crosshair,
        // and at 0 it is no longer drawn.
        if (bombTimer > 0) {
            // Anchor 33 is HCENTER|BOTTOM.
            g.drawImage(bombImage, crossX, crossY - bombTimer * 12, 33);
        }
    }

    /**
     * Energy bar at the top left, one bomb per ammo and the units left at the top right, and
     * the blood flash on the tick the player is hit.
     */
    protected void drawStatus(Graphics g) {
        g.setClip(0, 0, 176, 208);
        g.setColor(16777215);
        // The fill is one pixel narrower than the frame's inside, so 30 energy fills 60 pixels of
        // a 61-wide frame.
        g.drawRect(2, 2, FULL_ENERGY * 2 + 1, 5);
        g.setColor(0xE02020);
        g.fillRect(3, 3, energy * 2, 4);
        // Anchor 24 is TOP|RIGHT, so the icons run leftwards from x 173, 14 pixels apart.
        for (int i = 0; i < ammo; i++) {
            g.drawImage(bombImage, 173 - i * 14, 2, 24);
        }
        g.setColor(16777215);
        g.setFont(smallFont);
        g.drawString(String.valueOf(timer > 0 ? timer : 0), 173, 18, 24);
        if (hitThisTick) {
            g.drawImage(bloodImage, 88, 104, 3);
            // Clearing the flag here shows the flash for one painted frame only.
            hitThisTick = false;
        }
    }

    /**
     * A box with the level's first name and the "press 5" arrow.
     */
    protected void drawOverlay(Graphics g) {
        g.setClip(0, 0, 176, 208);
        g.setColor(0);
        g.fillRect(12, 80, 152, 48);
        g.setColor(16777215);
        g.drawRect(12, 80, 151, 47);
        g.setFont(defaultFont);
        g.drawString(Level.levelNames[levelIndex][0], 88, 88, 17);
        g.drawImage(arrowDownImage, 88, 122, 33);
    }

    protected void drawWalker(Graphics g, int x, int y, int w, int h, byte layer) {
        drawFigure(g, x, y, w, h, 0x405020);
    }

    /**
     * frameTimer runs 10 to 0; the legs swing apart for the first half of each cycle.
     */
    protected void drawRunner(Graphics g, int x, int y, int w, int h, byte layer, int frame) {
        drawFigure(g, x, y, w, h, 0x702020);
        if (frame > 5) {
            g.drawLine(x + (w >> 1), y + h * 3 / 4, x, y + h - 1);
            g.drawLine(x + (w >> 1), y + h * 3 / 4, x + w - 1, y + h - 1);
        }
    }

    /** A body on the ground, in the bottom quarter of the box. */
    protected void drawFalling(Graphics g, int x, int y, int w, int h, byte layer) {
        g.setClip(0, 0, 176, 208);
        g.setColor(0x405020);
        // The body is twice the unit's width and starts half a width left of x, so it lies across
        // the box.
        g.fillRect(x - (w >> 1), y + h - (h >> 2), w << 1, h >> 2);
    }

    protected void drawSplat(Graphics g, int x, int y, int w, int h, byte layer) {
        // Clipped to the bottom quarter of the box, so only the top strip of bloodImage shows.
        g.setClip(x, y + h - (h >> 2), w, h >> 2);
        g.drawImage(bloodImage, x, y + h - (h >> 2), 20);
        g.setClip(0, 0, 176, 208);
    }

    protected void drawFlying(Graphics g, int x, int y, int w, int h, byte layer) {
        g.setClip(0, 0, 176, 208);
        g.setColor(0x202020);
        g.fillArc(x - (w >> 1), y, w << 1, h >> 1, 0, 360);
        g.drawLine(x - w, y, x + w + w, y);
    }

    protected void drawDying(Graphics g, int x, int y, int w, int h, byte layer) {
        drawFigure(g, x, y, w, h, 0x80A080);
    }

    /** x is the unit's centre, y the top of its box; the shadow lies at its feet. */
    protected void drawShadow(Graphics g, int x, int y, int w, int h, byte layer) {
        g.setClip(0, 0, 176, 208);
        g.setColor(0x202020);
        // The ellipse is twice the width and a quarter of the height, centred on x and on the
        // box's bottom edge.
        g.fillArc(x - w, y + h - (h >> 3), w << 1, h >> 2, 0, 360);
    }

    /** A head over a body, filling the w x h box. */
    private void drawFigure(Graphics g, int x, int y, int w, int h, int colour) {
        g.setClip(0, 0, 176, 208);
        g.setColor(colour);
        // The head is a half-width circle a quarter high, the body fills the middle half, and the
        // legs take the bottom quarter at half width.
        g.fillArc(x + (w >> 2), y, w >> 1, h >> 2, 0, 360);
        g.fillRect(x, y + (h >> 2), w, h >> 1);
        g.fillRect(x + (w >> 2), y + (h * 3 >> 2), w >> 1, h >> 2);
    }
}
