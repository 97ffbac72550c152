/*
 * Runs a timed find-the-points game on a full-screen canvas over ten levels: the player steers a
 * cursor onto five points in a picture before the clock runs out. A thread started by startThread
 * shows the level intro, which loads the level. The thread then, every 100 ms, advances the clock,
 * shrinks the time bar, moves the cursor and redraws into an off-screen buffer that paint copies
 * to the screen. Key presses move the cursor, test it against the points and open the menu. The
 * owner plays sounds, changes screens and supplies a hold flag that freezes the clock.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class FindItCanvas extends Canvas implements Runnable {

    // canvas principal:

    private FindIt owner;

    /**
     * When false, drawTimeBar draws nothing; checkCompletion clears it at the end of a level and
     * the levelComplete branch of keyPressed sets it again.
     */
    private boolean showTimeBar;
    /**
     * Off-screen image the size of the canvas; every draw method paints here and paint copies it
     * to the screen.
     */
    private Image buffer;
    /**
     * Created only by getBufferGraphics, which showIntro calls first; most draw methods use this
     * field directly, and keyPressed waits for ready, which showIntro sets only after this exists.
     */
    private Graphics bufferGraphics;
    /**
     * Current level, 1 to 10; loadLevel and showIntro pick files and settings by it, and any other
     * value leaves the previous level's settings in place.
     */
    private int level;
    /**
     * Image slots: 0 holds the intro and game-over pictures in turn, 1 the cursor, 2 the time bar,
     * 3 the miss mark, 4 the find mark, 5 and 6 the tally marks, 7 and 8 the two button pictures;
     * slots 1 to 8 are loaded on first use and then kept.
     */
    private Image[] images = new Image[9];
    /**
     * Index 0 is the level's picture drawn as the background; index 1 is shown on its own by
     * showFoundPicture when the level is completed.
     */
    private Image[] levelImages = new Image[2];
    /**
     * Both in milliseconds; run stops the level when elapsedTime reaches timeLimit, and each miss
     * adds penaltyTime to elapsedTime.
     */
    private int timeLimit, elapsedTime;
    /**
     * Five x,y pairs each, with even indices holding x and odd indices holding y, in screen
     * pixels. A foundPositions slot whose x is 0 counts as not yet found. This works because every
     * target x is half the width plus a positive offset.
     */
    private int[] targetPositions = new int[10], foundPositions = new int[10];
    /**
     * Up to 25 miss points as x,y pairs, filled from index 0 by onTap; pairs whose x is 0 are
     * skipped when drawing.
     */
    private int[] wrongPositions = new int[50];
    /**
     * Next free even index in wrongPositions; it grows by 2 per miss and loadLevel sets it back to
     * 0.
     */
    private int wrongIndex;
    /**
     * Holds the Integers 0 to 9 in order, as built by initNumbers.
     */
    private Vector numbers;
    /**
     * foundCount is the number of points found so far in the level, 0 to 4; the fifth find
     * completes the level without storing 5 here.
     */
    private int score, foundCount;
    /**
     * running keeps the loop in run going and gates drawing. levelComplete is true from the fifth
     * find until the next key press. ready is false while an intro or game-over screen is up, and
     * keyPressed ignores keys then.
     */
    private boolean running, levelComplete, ready;
    /**
     * Set by loadLowestRankedScore; checkCompletion compares the final score against it after
     * level 10.
     */
    private int lowestRankedScore;
    /**
     * While true, redrawFrame and the draw methods that check it draw nothing.
     */
    private boolean gameEnded;

    // barra de tiempo:

    private int timeBarWidth = 74;
    /**
     * Pixels taken from timeBarWidth each time the tick counter in run reaches timeTickInterval.
     */
    private int timeStep;
    private int penaltyTime;
    /**
     * Number of 100 ms loop passes between shrinks of the time bar.
     */
    private int timeTickInterval;
    /**
     * When true, the next paint call draws nothing and clears the flag; it starts true and is set
     * again when the game ends or the menu key is pressed.
     */
    private boolean skipPaint = true;

    // movimiento del cursor:

    private boolean cursorMoving;
    /**
     * Cursor centre in screen pixels; run moves it and onTap tests it against the targets.
     */
    private int cursorX, cursorY;
    /**
     * Pixels added to the cursor on each 100 ms pass while cursorMoving is true; set by the
     * direction keys.
     */
    private int cursorDx, cursorDy;

    // area de juego:

    private int areaHeight, areaWidth;
    /**
     * Half the canvas width as read in the constructor; the cursor is kept between centerX+7 and
     * about centerX+areaWidth, the right half where every target lies.
     */
    private int centerX;
    /**
     * Top of the play area, 160 px above the middle of the canvas as read in the constructor.
     */
    private int areaTop;
    /**
     * True only until the first pass of the loop in run after construction, which draws the score
     * and tally once more.
     */
    private boolean needsInit = true;

    public final void setWrongIndex(int i) { wrongIndex = i;}
    public final boolean isGameEnded() {return gameEnded;}
    public final void setGameEnded(boolean b) {gameEnded = b;}
    public final void setLevelComplete(boolean b) {levelComplete = b;}
    public final void setLevel(int l) {level = l;}

    // -- creo un buffer para imagenes --

    private Image getBuffer() {
        // Made lazily at the canvas size, so when paint centres it, it lines up with the screen.
        if (this.buffer == null) {
            this.buffer =
                    Image.createImage(this.getWidth(),this.getHeight());
        }
        return this.buffer;
    }

    public final int getScore() { return score;}
    public final void setScore(int i) { score = i;}
    public final void setFoundCount(int i) { foundCount = i;}
    public final void setRunning(boolean b) { running = b;}
    public final void setElapsed(int i) { elapsedTime = i;}
    public final void setCursorMoving(boolean b) {cursorMoving = b;}

    public final void setShowTimeBar(boolean b) {showTimeBar = b;}

    /**
     * Takes the buffer's Graphics once and keeps it, so a colour or font set by one draw method
     * carries over to the next unless that method sets its own.
     */
    private Graphics getBufferGraphics() {
        if (this.bufferGraphics == null) {
            this.bufferGraphics = this.getBuffer().getGraphics();
        }
        return this.bufferGraphics;
    }

    public FindItCanvas(FindIt owner) {

        this.setFullScreenMode(true);

        this.owner = owner;

        // The constructor only sets state; nothing is drawn and no level loads until startThread
        // runs run.
        setRunning(true);
        setLevel(1);

        initNumbers();

        setLevelComplete(false);
        setScore(0);
        setFoundCount(0);
        setElapsed(0);

        setShowTimeBar(true);

        // Play-area size that bounds the cursor in run: 120 px wide to the right of the centre and
        // 275 px tall from areaTop.
        areaWidth = 120;
        areaHeight = 275;

        centerX = getWidth()/2;
        areaTop = (getHeight()/2) - 160;

        setCursorMoving(false);

        setWrongIndex(0);
    }

    // lista de numeros del 0 al 9:

    public final void initNumbers() {

        numbers = new Vector();

        numbers.addElement(new Integer(0));
        numbers.addElement(new Integer(1));
        numbers.addElement(new Integer(2));
        numbers.addElement(new Integer(3));
        numbers.addElement(new Integer(4));
        numbers.addElement(new Integer(5));
        numbers.addElement(new Integer(6));
        numbers.addElement(new Integer(7));
        numbers.addElement(new Integer(8));
        numbers.addElement(new Integer(9));
    }

    // aca se cargan todos los datos de cada nivel:

    private void loadLevel() {

        // Resets the per-level find and miss records, then sets the clock and loads the picture
        // pair and target points for the current level. Both showIntro and the levelComplete
        // branch of keyPressed call it.
        setFoundCount(0);

        foundPositions = new int[10];
        wrongPositions = new int[50];

        setWrongIndex(0);

        // Every level's timing lets the bar lose these 100 px over the whole limit. Level 1 runs
        // 60000/100 = 600 passes and shrinks 1 px every 6 passes, which is 100 px. A miss costs a
        // tenth of the limit and 10 px, which is also a tenth.
        timeBarWidth = 100;

        // Levels come in pairs with the same settings, and the limit falls by 10 s per pair, from
        // 60 s to 20 s.
        switch (level) {
            case 1:
            case 2: {
                timeLimit = 60000;
                penaltyTime = 6000;
                timeStep = 1;
                timeTickInterval = 6;
                break;
            }
            case 3:
            case 4: {
                timeLimit = 50000;
                penaltyTime = 5000;
                timeStep = 1;
                timeTickInterval = 5;
                break;
            }
            case 5:
            case 6: {
                timeLimit = 40000;
                penaltyTime = 4000;
                timeStep = 1;
                timeTickInterval = 4;
                break;
            }
            case 7:
            case 8: {
                timeLimit = 30000;
                penaltyTime = 3000;
                timeStep = 1;
                timeTickInterval = 3;
                break;
            }
            case 9:
            case 10: {
                timeLimit = 20000;
                penaltyTime = 2000;
                timeStep = 1;
                timeTickInterval = 2;
                break;
            }
        }

        //cargo imagenes y posiciones correctas:

        switch(level) {
            // Each target is an offset from the canvas centre, matching the picture, which is also
            // drawn relative to the centre. If either image fails to load, the rest of the try is
            // skipped and the points keep their earlier values.
            case 1:{
                try {
                    levelImages[0] = Image.createImage("/img1.png");
                    levelImages[1] = Image.createImage("/c1.png");

                    targetPositions[0] = (getWidth() / 2) + 79;
                    targetPositions[1] = (getHeight() / 2) + 17;

                    targetPositions[2] = (getWidth() / 2) + 8;
                    targetPositions[3] = (getHeight() / 2) - 13;

                    targetPositions[4] = (getWidth() / 2) + 50;
                    targetPositions[5] = (getHeight() / 2) - 62;

                    targetPositions[6] = (getWidth() / 2) + 99;
                    targetPositions[7] = (getHeight() / 2) - 55;

                    targetPositions[8] = (getWidth() / 2) + 19;
                    targetPositions[9] = (getHeight() / 2) + 106;

                } catch (IOException e) {
                    e.printStackTrace();
                    System.out.println("error cargando la imagen img1.png o c1.png");
                }
            }break;

            case 2:{

                try {
                    levelImages[0] = Image.createImage("/img2.png");
                    levelImages[1] = Image.createImage("/c2.png");

                    targetPositions[0] = (getWidth() / 2) + 53;
                    targetPositions[1] = (getHeight() / 2) - 115;

                    targetPositions[2] = (getWidth() / 2) + 115;
                    targetPositions[3] = (getHeight() / 2) - 104;

                    targetPositions[4] = (getWidth() / 2) + 79;
                    targetPositions[5] = (getHeight() / 2) + 106;

                    targetPositions[6] = (getWidth() / 2) + 7;
                    targetPositions[7] = (getHeight() / 2) + 64;

                    targetPositions[8] = (getWidth() / 2) + 5;
                    targetPositions[9] = (getHeight() / 2) - 125;

                } catch (IOException e) {
                    e.printStackTrace();
                    System.out.println("error cargando la imagen img2.png o c2.png");
                }
            }break;

            case 3:{

                try {
                    levelImages[0] = Image.createImage("/img3.png");
                    levelImages[1] = Image.createImage("/c3.png");

                    targetPositions[0] = (getWidth() / 2) + 8;
                    targetPositions[1] = (getHeight() / 2) - 129;

                    targetPositions[2] = (getWidth() / 2) + 74;
                    targetPositions[3] = (getHeight() / 2) - 108;

                    targetPositions[4] = (getWidth() / 2) + 108;
                    targetPositions[5] = (getHeight() / 2) + 33;

                    targetPositions[6] = (getWidth() / 2) + 86;
                    targetPositions[7] = (getHeight() / 2) + 46;

                    targetPositions[8] = (getWidth() / 2) +110;
                    targetPositions[9] = (getHeight() / 2) - 101;

                } catch (IOException e) {
                    e.printStackTrace();
                    System.out.println("error cargando la imagen img3.png o c3.png");
                }
            }break;

            case 4:{

                try {
                    levelImages[0] = Image.createImage("/img4.png");
                    levelImages[1] = Image.createImage("/c4.png");

                    targetPositions[0] = (getWidth() / 2) + 95;
                    targetPositions[1] = (getHeight() / 2) - 38;

                    targetPositions[2] = (getWidth() / 2) + 42;
                    targetPositions[3] = (getHeight() / 2) + 36;

                    targetPositions[4] = (getWidth() / 2) + 102;
                    targetPositions[5] = (getHeight() / 2) + 43;

                    targetPositions[6] = (getWidth() / 2) +10;
                    targetPositions[7] = (getHeight() / 2) + 78;

                    targetPositions[8] = (getWidth() / 2) +106;
                    targetPositions[9] = (getHeight() / 2) +112;

                } catch (IOException e) {
                    e.printStackTrace();
                    System.out.println("error cargando la imagen img4.png o c4.png");
                }
            }break;

            case 5:{

                try {
                    levelImages[0] = Image.createImage("/img5.png");
                    levelImages[1] = Image.createImage("/c5.png");

                    targetPositions[0] = (getWidth() / 2) + 8;
                    targetPositions[1] = (getHeight() / 2) - 90;

                    targetPositions[2] = (getWidth() / 2) + 18;
                    targetPositions[3] = (getHeight() / 2) - 34;

                    targetPositions[4] = (getWidth() / 2) + 117;
                    targetPositions[5] = (getHeight() / 2) + 36;

                    targetPositions[6] = (getWidth() / 2) +25;
                    targetPositions[7] = (getHeight() / 2) + 51;

                    targetPositions[8] = (getWidth() / 2) +51;
                    targetPositions[9] = (getHeight() / 2) +78;

                } catch (IOException e) {
                    System.out.println("error cargando la imagen img5.png o c5.png");
                    e.printStackTrace();
                }
            }break;

            case 6:{

                try {
                    levelImages[0] = Image.createImage("/img6.png");
                    levelImages[1] = Image.createImage("/c6.png");

                    targetPositions[0] = (getWidth() / 2) + 9;
                    targetPositions[1] = (getHeight() / 2) - 115;

                    targetPositions[2] = (getWidth() / 2) + 44;
                    targetPositions[3] = (getHeight() / 2) - 44;

                    targetPositions[4] = (getWidth() / 2) + 14;
                    targetPositions[5] = (getHeight() / 2) + 29;

                    targetPositions[6] = (getWidth() / 2) + 115;
                    targetPositions[7] = (getHeight() / 2) + 99;

                    targetPositions[8] = (getWidth() / 2) +7;
                    targetPositions[9] = (getHeight() / 2) +106;

                } catch (IOException e) {
                    e.printStackTrace();
                    System.out.println("error cargando la imagen img6.png o c6.png");
                }
            }break;

            case 7:{

                try {
                    levelImages[0] = Image.createImage("/img7.png");
                    levelImages[1] = Image.createImage("/c7.png");

                    targetPositions[0] = (getWidth() / 2) + 115;
                    targetPositions[1] = (getHeight() / 2) - 100;

                    targetPositions[2] = (getWidth() / 2) + 15;
                    targetPositions[3] = (getHeight() / 2) - 46;

                    targetPositions[4] = (getWidth() / 2) + 15;
                    targetPositions[5] = (getHeight() / 2) + 60;

                    targetPositions[6] = (getWidth() / 2) +76;
                    targetPositions[7] = (getHeight() / 2) + 83;

                    targetPositions[8] = (getWidth() / 2) +6;
                    targetPositions[9] = (getHeight() / 2) +110;

                } catch (IOException e) {
                    e.printStackTrace();
                    System.out.println("error cargando la imagen img7.png o c7.png");
                }
            }break;

            case 8:{

                try {
                    levelImages[0] = Image.createImage("/img8.png");
                    levelImages[1] = Image.createImage("/c8.png");

                    targetPositions[0] = (getWidth() / 2) + 36;
                    targetPositions[1] = (getHeight() / 2) - 112;

                    targetPositions[2] = (getWidth() / 2) + 106;
                    targetPositions[3] = (getHeight() / 2) - 110;

                    targetPositions[4] = (getWidth() / 2) + 66;
                    targetPositions[5] = (getHeight() / 2) - 55;

                    targetPositions[6] = (getWidth() / 2) +45;
                    targetPositions[7] = (getHeight() / 2) - 34;

                    targetPositions[8] = (getWidth() / 2) +66;
                    targetPositions[9] = (getHeight() / 2) +89;

                } catch (IOException e) {
                    System.out.println("error cargando la imagen img8.png o c8.png");
                    e.printStackTrace();
                }
            }break;

            case 9:{

                try {
                    levelImages[0] = Image.createImage("/img9.png");
                    levelImages[1] = Image.createImage("/c9.png");

                    targetPositions[0] = (getWidth() / 2) + 22;
                    targetPositions[1] = (getHeight() / 2) - 99;

                    targetPositions[2] = (getWidth() / 2) + 106;
                    targetPositions[3] = (getHeight() / 2) - 98;

                    targetPositions[4] = (getWidth() / 2) +6;
                    targetPositions[5] = (getHeight() / 2) - 34;

                    targetPositions[6] = (getWidth() / 2) +71;
                    targetPositions[7] = (getHeight() / 2) +29;

                    targetPositions[8] = (getWidth() / 2) +30;
                    targetPositions[9] = (getHeight() / 2) +112;

                } catch (IOException e) {
                    System.out.println("error cargando la imagen img9.png o c9.png");
                    e.printStackTrace();
                }
            }break;

            case 10:{

                try {
                    levelImages[0] = Image.createImage("/img10.png");
                    levelImages[1] = Image.createImage("/c10.png");

                    targetPositions[0] = (getWidth() / 2) + 20;
                    targetPositions[1] = (getHeight() / 2) - 128;

                    targetPositions[2] = (getWidth() / 2) + 56;
                    targetPositions[3] = (getHeight() / 2) - 55;

                    targetPositions[4] = (getWidth() / 2) +58;
                    targetPositions[5] = (getHeight() / 2) +22;

                    targetPositions[6] = (getWidth() / 2) +105;
                    targetPositions[7] = (getHeight() / 2) +29;

                    targetPositions[8] = (getWidth() / 2) +66;
                    targetPositions[9] = (getHeight() / 2) +92;

                } catch (IOException e) {
                    System.out.println("error cargando la imagen img10.png o c10.png");
                    e.printStackTrace();
                }
            }break;
        }
    }

    // controla el tiempo, el movimiento del cursor y el repintado del canvas:

    public final void startThread(){
        (new Thread(this)).start();
    }

    /**
     * Body of the game thread started by startThread. It shows the intro, which loads the level,
     * draws the first frame, then loops every 100 ms. Each call plays one level; the next level
     * gets a new thread.
     */
    public final void run() {
        // Counts 100 ms passes since the last time-bar shrink.
        int tick = 0;

        showIntro();

        redrawFrame();


        // The loop stops when the clock reaches the limit or when running is cleared, which
        // checkCompletion and the menu key do.
        while ((elapsedTime < timeLimit) && running) {

            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // reduzco el tiempo:

            // While the owner holds the game the clock and the bar hold.
            if(!owner.isGameHeld()){

                // With an interval of 6, the first shrink comes on the 7th pass because tick
                // starts at 0. After that it comes on every 6th pass, because tick is back to 1
                // right after the reset.
                if (tick == timeTickInterval) {
                    timeBarWidth -= timeStep;
                    tick = 0;
                }

                tick++;

                // Time advances in fixed 100 ms steps per pass rather than measured time, so the
                // limit is reached after timeLimit/100 passes, fewer if penalties were added.
                setElapsed(elapsedTime + 100);
            }

            // movimiento del cursor:

            if (cursorMoving) {

                // Each bound is tested before the step is added, so the cursor can end up to one
                // step past it. For example, moving right from centerX+119 lands at centerX+126.
                if (cursorDx < 0 && cursorX > centerX + 7) {cursorX += cursorDx;}
                if (cursorDx > 0 && cursorX < centerX + areaWidth) {cursorX += cursorDx;}
                if (cursorDy < 0 && cursorY > areaTop + 14) {cursorY += cursorDy;}
                if (cursorDy > 0 && cursorY < areaTop + areaHeight - 7) {cursorY += cursorDy;}
            }
            // redibuja fondo, barra, marcas, etc.

            redrawFrame();

            if (needsInit) {
                drawScore();
                drawTally();
                needsInit = false;
            }
        }

        // tiempo agotado:

        if (running && !levelComplete) {
            // Only a time-out reaches here, since a completed level has already cleared running
            // and set levelComplete.
            setRunning(false);
            showGameOver();
        }
    }

    // pantalla de presentacion del nivel:

    private void showIntro() {

        // Blocks keys while the intro shows and draws the intro straight into the buffer. It
        // forces the intro to the screen, then loads the level during a one-second pause, so the
        // intro stays up at least that long.
        ready = false;
        getBufferGraphics().setColor(110,24,61);
        getBufferGraphics().fillRect(0, 0, this.getWidth(), this.getHeight());

        // dibuja fondo para el nivel:
        try {
            images[0] = Image.createImage("/fondo_transiccion.png");
        } catch (IOException e) {
            System.out.println("error cargando la imagen fondo_transiccion.png");
            e.printStackTrace();
        }
        this.getBufferGraphics().drawImage(images[0],
                this.getWidth() /2,this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

        // dibuja "nivel"
        try {
            images[0] = Image.createImage("/nivel.png");
        } catch (IOException e) {
            System.out.println("error cargando la imagen nivel.png");
            e.printStackTrace();
        }
        this.getBufferGraphics().drawImage(images[0],
                this.getWidth() /2 - 20,this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        // numero del nivel actual
        try {
            // The level-number picture is chosen by the level value, from /1.png to /10.png.
            this.getBufferGraphics().drawImage
                    (Image.createImage("/" + String.valueOf(level) + ".png"),
                            this.getWidth() /2 + 32,this.getHeight() / 2,
                            Graphics.HCENTER | Graphics.VCENTER);
        } catch (IOException e) {
            System.out.println("error cargando la imagen " + String.valueOf(level) + ".png");
            e.printStackTrace();
        }

        this.repaint();
        this.serviceRepaints();

        loadLevel();

        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Each level starts with the cursor at three quarters of the width and half the height,
        // inside the right-half play area.
        cursorX = (this.getWidth()/4) * 3;
        cursorY = this.getHeight()/2;

        // The clock and running are reset before ready goes true, so no key acts on a half-set
        // level.
        setElapsed(0);
        setRunning(true);

        ready = true;
    }

    // -- muestra la segunda imagen del nivel al completarlo --

    private void showFoundPicture() {
        // Plays track 1, which keyPressed stops when the player moves on, and replaces the whole
        // screen with the level's second picture using the bufferGraphics field.
        this.owner.playTrack(1);
        this.bufferGraphics.setColor(0,0,0);
        this.bufferGraphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        this.bufferGraphics.drawImage(levelImages[1],
                this.getWidth() / 2,this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        this.repaint();
        this.serviceRepaints();

        System.gc();
        Runtime.getRuntime().gc();
    }

    // imagen de GameOver:

    private void showGameOver() {
        // Called by run when time runs out. It blocks keys, draws the loss picture with the final
        // score, and holds it for five seconds on the game thread.
        ready = false;
        bufferGraphics.setColor(110,24,61);
        bufferGraphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        try {
            images[0] = Image.createImage("/fondo_transiccion.png");
        } catch (IOException e) {
            System.out.println("error cargando la imagen fondo_transiccion.png");
            e.printStackTrace();
        }
        bufferGraphics.drawImage(images[0],
                this.getWidth() / 2,this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

        try {
            images[0] = Image.createImage("/Perdiste.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        bufferGraphics.drawImage(images[0],
                this.getWidth() / 2,this.getHeight() / 2 - 10, Graphics.HCENTER | Graphics.VCENTER);
        bufferGraphics.setFont(Font.getFont(Font.FACE_SYSTEM,
                Font.STYLE_BOLD, Font.SIZE_LARGE));
        bufferGraphics.setColor(255,255,255);
        bufferGraphics.drawString("Score",getWidth()/2,getHeight()/2 + 35,
                Graphics.BASELINE | Graphics.HCENTER);
        bufferGraphics.drawString(""+getScore(),getWidth()/2,getHeight()/2 + 55,
                Graphics.BASELINE | Graphics.HCENTER);

        this.repaint();
        this.serviceRepaints();

        try {
            Thread.sleep(5000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // After five seconds the main menu takes over. The game is then marked ended,
        // which turns redrawFrame and the draw methods into no-ops.
        owner.showMainMenu();
        setGameEnded(true);

        skipPaint = true;

        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Builds a whole frame in the buffer and pushes it to the screen once at the end.
     */
    private void redrawFrame() {

        // Nothing is drawn once the loop is stopped, the level is over or the game has ended.
        if (!running || levelComplete || isGameEnded()) {
            return;
        }

        // The argument 1 defers the repaint, since this method repaints once after every layer is
        // drawn.
        drawBackground(1);
        // Layer order is misses, then the cursor, then finds, so a find circle covers the cursor
        // where they overlap.
        drawWrongMarks();
        drawCursor();
        drawFoundMarks();
        // The level label clears a black box 40 px high from half height +117, which covers the
        // row of marks and the score. It must be drawn before drawTally and drawScore, or it would
        // erase them.
        drawLevelLabel();
        drawTimeBar();
        drawTally();
        drawScore();

        repaint();
        serviceRepaints();
    }

    // repinta el fondo del nivel; con 0 lo muestra enseguida:

    private void drawBackground(int deferRepaint) {
        // imagen del nivel:
        bufferGraphics.setColor(0,0,0);
        // Clears to black and centres the level picture 21 px above the middle; only an argument
        // of 0 makes it repaint at once.
        bufferGraphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        bufferGraphics.drawImage(levelImages[0],this.getWidth() / 2,
                (this.getHeight() / 2) - 21, Graphics.HCENTER | Graphics.VCENTER);
        if (deferRepaint == 0) {
            repaint();
            serviceRepaints();
        }
    }

    // dibuja la barra de tiempo:

    private void drawTimeBar() {

        // The bar image is centred at half width -65. The yellow fill runs right from half width
        // -115 for timeBarWidth px and is 9 px high, so at 0 px or less no fill shows.
        if (running && showTimeBar && !isGameEnded()) {
            if (images[2] == null) {
                try {
                    images[2] = Image.createImage("/barra_tiempo.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            bufferGraphics.drawImage(images[2], getWidth()/2 -65,
                    getHeight()/2 + 148, Graphics.HCENTER | Graphics.VCENTER);
            bufferGraphics.setColor(255, 240, 0);
            bufferGraphics.fillRect(getWidth()/2 -115, getHeight()/2 + 143,
                    timeBarWidth, 9);
        }
    }

    // marcas de aciertos (V) y de los que faltan (X), 5 en total:

    private void drawTally() {
        // Draws five marks in a row, 18 px apart: foundCount V marks, then X marks for the rest. i
        // keeps its value after the first loop, so the X marks start right after the V marks. With
        // 2 found, the V marks sit at -105 and -87 and the X marks at -69, -51 and -33 from the
        // centre.
        int i = 0;
        if (images[5] == null) {
            try {
                images[5] = Image.createImage("/V.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (images[6] == null) {
            try {
                images[6] = Image.createImage("/X.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (running && !levelComplete && !isGameEnded()) {
            for (i = 0; i < foundCount; i++) {
                bufferGraphics.drawImage(images[5],getWidth()/2 -105 + (i * 18),
                        getHeight()/2 + 127, Graphics.HCENTER | Graphics.VCENTER);
            }
            for (int j = 0; j < 5 - foundCount; j++) {
                bufferGraphics.drawImage(images[6],
                        getWidth()/2 -105 + (i * 18) + (j * 18), getHeight()/2 + 127,
                        Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }

    // puntaje:

    private void drawScore() {

        // Clears a 17 px black strip first so a shorter new score leaves no digits of the old one,
        // then centres the number at half width +30.
        if (running && !levelComplete && !isGameEnded()) {
            bufferGraphics.setColor(0,0,0);
            bufferGraphics.fillRect(getWidth() / 2 - 10,
                    getHeight() / 2 + 122, getWidth() / 2 -30,17);
            bufferGraphics.setColor(255,255,255);
            bufferGraphics.setFont(Font.getFont(Font.FACE_SYSTEM,
                    Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
            bufferGraphics.drawString("" + getScore(),
                    getWidth() / 2 + 30,
                    getHeight() / 2 + 135,
                    Graphics.BASELINE | Graphics.HCENTER);
        }
    }

    // label de nivel:

    private void drawLevelLabel() {

        // Also draws the two button pictures at half width +104, on the right of the black box it
        // clears.
        if (running && !levelComplete && !isGameEnded()) {
            bufferGraphics.setColor(0,0,0);
            bufferGraphics.fillRect(getWidth() / 2 - 10,
                    getHeight() / 2 + 117, getWidth() / 2 + 20,40);
            bufferGraphics.setColor(255,255,255);
            bufferGraphics.setFont(Font.getFont(Font.FACE_SYSTEM,
                    Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            bufferGraphics.drawString("LEVEL " + String.valueOf(level),
                    getWidth()/2 + 35,
                    getHeight()/2 + 153,
                    Graphics.BASELINE | Graphics.HCENTER);

            if (images[7] == null) {
                try {
                    images[7] = Image.createImage("/Boton_menu.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            bufferGraphics.drawImage(images[7], getWidth()/2 +104,
                    getHeight() / 2 + 129, Graphics.HCENTER | Graphics.VCENTER);

            if (images[8] == null) {
                try {
                    images[8] = Image.createImage("/Boton_salir.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            bufferGraphics.drawImage(images[8], getWidth()/2 +104,
                    getHeight() / 2 + 148, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    // marcas cuando se falla:

    private void drawWrongMarks() {

        // Draws through a new Graphics taken from the buffer instead of the shared field, so this
        // method's settings stay separate from the others.
        Graphics g = this.getBuffer().getGraphics();

        if (images[3] == null) {
            try {
                images[3] = Image.createImage("/Cuadrado_error.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; i < wrongPositions.length; i+= 2) {
            if (wrongPositions[i] != 0) {
                g.drawImage(images[3], wrongPositions[i], wrongPositions[i + 1],
                        Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }

    // dibuja las marcas cuando se acierta (circulo):

    private void drawFoundMarks() {

        // Only slots whose x is non-zero are drawn, so an unfound point leaves no mark.
        if (images[4] == null) {
            try {
                images[4] = Image.createImage("/Circulo_error.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; i < foundPositions.length; i+= 2) {
            if (foundPositions[i] != 0) {
                bufferGraphics.drawImage(images[4],
                        foundPositions[i],
                        foundPositions[i + 1], Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }

    // dibuja el cursor:

    private void drawCursor() {

        // The cursor picture is centred on cursorX, cursorY, the same point that onTap tests.
        if (images[1] == null) {
            try {
                images[1] = Image.createImage("/Cursor2.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        bufferGraphics.drawImage(images[1], cursorX, cursorY, Graphics.HCENTER | Graphics.VCENTER);
    }

    // -- dibuja la imagen --

    public final void paint(Graphics g) {
        // The first call after skipPaint is set shows nothing and clears the flag. Later calls
        // copy the centred buffer, which for a canvas-sized buffer puts it at the origin.
        if (skipPaint) {
            skipPaint = false;
            return;
        }
        g.drawImage(this.getBuffer(),
                this.getWidth() / 2,this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    // bonus por tiempo:

    private void addTimeBonus() {
        // Adds one point per whole second left. With a limit of 60000 and an elapsed time of
        // 42300, 17700/1000 gives 17 points.
        int remaining = timeLimit - elapsedTime;
        int bonus = remaining / 1000;
        setScore(getScore() + bonus);
    }

    private void checkCompletion() {

        // Counts the filled find slots and compares the count with foundCount to tell a new find
        // from a repeat.
        int total = 0;

        for (int i = 0; i < foundPositions.length; i+= 2) {
            if (foundPositions[i] != 0) total++;
        }

        // A repeat hit on a point already found rewrites the same slot, so total does not rise and
        // no points are given.
        if (total > foundCount) {

            setScore(getScore()+10);

            // The fifth find ends the level: running is cleared so the loop stops, and the next
            // key press (the levelComplete branch of keyPressed) starts the next level. After
            // level 10 the level number stays and the game is marked ended instead.
            if (total == 5) {

                setShowTimeBar(false);
                setLevelComplete(true);
                setRunning(false);

                // The time bonus is added before the picture shows and before the comparison with
                // lowestRankedScore, so it counts toward the ranking.
                addTimeBonus();

                showFoundPicture();

                if(level<10){

                    setLevel(level + 1);

                }else{

                    setGameEnded(true);

                    // lowestRankedScore is the lowest of the first five stored scores, or 0 when
                    // fewer than five are stored, so any positive score reaches name entry then.
                    if(getScore()>lowestRankedScore){
                        owner.showNameEntry();
                    }else{
                        owner.showRanking();
                    }
                }

            } else {
                setFoundCount(total);
            }
        }
    }
    // toque principal:

    private void onTap() {

        // Tests the cursor against the five targets and records the first hit. It then either
        // scores the hit or records a miss with a time penalty.
        boolean hit = false;

        for (int idx = 0;
             idx < targetPositions.length && !hit; idx += 2) {
            // A hit needs the target strictly within 14 px of the cursor on both axes. With the
            // cursor at x 200, target x must be 187 to 213.
            if (targetPositions[idx] < cursorX + 14 &&
                    targetPositions[idx] > cursorX - 14 &&
                    targetPositions[idx + 1] < cursorY + 14 &&
                    targetPositions[idx + 1] > cursorY - 14) {
                hit = true;
                foundPositions[idx] = targetPositions[idx];
                foundPositions[idx + 1] = targetPositions[idx + 1];
            }
        }

        if (hit) {

            // The find mark is drawn, then checkCompletion may end the level. The redraws after it
            // then do nothing, because running is cleared.
            drawFoundMarks();

            owner.playTrack(3);

            checkCompletion();

            drawTally();
            drawScore();
            redrawFrame();

        } else {

            owner.playTrack(2);

            // The miss is stored at the cursor point, and wrongIndex moves on to the next pair.
            wrongPositions[wrongIndex] = cursorX;
            wrongPositions[wrongIndex + 1] = cursorY;

            setWrongIndex(wrongIndex+2);

            applyPenalty();
        }
    }

    // penalidad por fallo:

    private void applyPenalty() {
        // A miss moves the clock on by penaltyTime and cuts 10 px from the bar, then redraws at
        // once so the change shows.
        setElapsed(elapsedTime + penaltyTime);
        timeBarWidth -= 10;
        redrawFrame();
    }

    // lee el puntaje mas bajo de la tabla de records (solo si tiene 5):

    public final void loadLowestRankedScore() {
        // Opens or creates the findit store and reads record ids 1 to 5 at most. Each record is
        // read as a UTF string followed by an int score, and the lowest score is kept.
        byte[] buf = new byte[400];
        int lowestScore = 0;
        int recordCount = 0;
        try {
            RecordStore rs = RecordStore.openRecordStore("findit",true);
            ByteArrayInputStream bais =
                    new ByteArrayInputStream(buf);
            DataInputStream dis =
                    new DataInputStream(bais);
            boolean first = true;
            // Reads records 1 to 5 at most and expects those ids to exist. A missing id throws
            // into the catch, leaving lowestRankedScore at the lowest value read so far.
            for (int i = 1;
                 i < rs.getNumRecords() + 1 && i < 6; i++) {
                // Each record is copied into buf from offset 0; the stream over buf is reset after
                // each read so the next record is read from the start.
                rs.getRecord(i,buf,0);
                dis.readUTF();
                int s = dis.readInt();
                if (first) {
                    // With five or more records, the first score seeds the minimum; with fewer,
                    // lowestScore stays 0. For example, scores 50, 30, 80, 20 and 40 give 20.
                    if (rs.getNumRecords() > 4) {
                        lowestScore = s;
                    }
                    first = false;
                } else {
                    if (s < lowestScore) {
                        lowestScore = s;
                    }
                }
                dis.reset();
            }
            bais.close();
            dis.close();
            rs.closeRecordStore();
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        lowestRankedScore = lowestScore;
    }

    // controlador de las teclas:

    public final void keyPressed(int keyCode) {

        // Keys do nothing while an intro or game-over screen is up.
        if (!ready) return;
        // Any key after a completed level starts the next one; checkCompletion has already raised
        // the level.
        if (levelComplete) {

            owner.stopTrack(1);

            setFoundCount(0);
            setElapsed(0);
            setCursorMoving(false);
            cursorX = (this.getWidth()/4) * 3;
            cursorY = this.getHeight()/2;
            foundPositions = new int[10];
            setLevelComplete(false);
            loadLevel();
            // After level 10 the game has ended, so nothing is drawn here.
            if (!isGameEnded()) {
                setShowTimeBar(true);
                drawLevelLabel();
                drawScore();
                drawTally();
                drawTimeBar();
                redrawFrame();
            }
            // A new thread runs run again, and its showIntro shows the intro and loads the level
            // once more before play resumes.
            startThread();
            drawCursor();

            setRunning(true);
            return;
        }

        // tecla menu (#):

        if (keyCode == KEY_POUND) {
            // Stops the loop and marks the game ended so no more frames are drawn, and skips the
            // next paint before the menu shows.
            setRunning(false);
            setGameEnded(true);

            skipPaint = true;

            owner.showMainMenu();
            return;
        }

        // tecla salir (*):

        if(keyCode == KEY_STAR){
            // Sets the owner's held flag, which holds the clock in run while the loop keeps
            // going.
            owner.setGameHeld(true);
            owner.showMainMenu();
            return;
        }

        // Direction keys set the step per 100 ms pass and start movement: left steps 4 px, the
        // others 7 px. FIRE tests the cursor at once.
        switch (getGameAction(keyCode)) {
            case UP:{
                cursorDx = 0;
                cursorDy = -7;
                setCursorMoving(true);
                break;
            }
            case LEFT:{
                cursorDx = -4;
                cursorDy = 0;
                setCursorMoving(true);
                break;
            }
            case RIGHT:{
                cursorDx = 7;
                cursorDy = 0;
                setCursorMoving(true);
                break;
            }
            case DOWN:{
                cursorDx = 0;
                cursorDy = 7;
                setCursorMoving(true);
                break;
            }
            case FIRE:{
                onTap();
                break;
            }
        }
    }

    /**
     * Any key release stops the cursor, whichever key was let go.
     */
    public final void keyReleased(int keyCode) {
        setCursorMoving(false);
    }
}
