import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class FindIt extends MIDlet{
	Display display;
	private GameScreen menuCanvas;
	private FindItCanvas gameCanvas;
	private boolean gameHeld;
	public Player[] players;

	public final boolean isGameHeld() {
		return gameHeld;
	}

	public final void setGameHeld(boolean gameHeld) {
		this.gameHeld = gameHeld;
	}

	public final void setDisplay(Display display) {
		this.display = display;
	}
	
	public final FindItCanvas getGameCanvas() {
		return gameCanvas;
	}

	public final void setGameCanvas(FindItCanvas gameCanvas) {
		this.gameCanvas = gameCanvas;
	}

	public final GameScreen getMenuCanvas() {
		return menuCanvas;
	}

	public final void setMenuCanvas(GameScreen menuCanvas) {
		this.menuCanvas = menuCanvas;
	}

	public FindIt(){
		setGameHeld(false);
		setDisplay(Display.getDisplay(this));
		setMenuCanvas(new GameScreen(this));
		setGameCanvas(new FindItCanvas(this));
		// One slot per track code, 0 to 3, shared by playTrack and stopTrack.
		players = new Player[4];
	}

	/**
	 * Método invocado cuando la aplicación se inicia
	 * Su invocación desde la JVM supone la inicialización del MIDlet
	 */
	protected final void startApp() throws MIDletStateChangeException {
		showSplash();
	}

	/**
	 * Método invocado por el sistema operativo
	 */
	protected final void pauseApp() {
	}

	/**
	 * Método invocado por el sistema operativo o por el usuario
	 */
	protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		// Ends the MIDlet whatever the value of unconditional.
		notifyDestroyed();
	}
	
	/**
	 * Pasa el canvas a primer plano para mostrar el menú de portada
	 */
	public final void showSplash() {
		display.setCurrent(menuCanvas);
		getMenuCanvas().showSplash();
	}

	/**
	 * Pasa el canvas a primer plano para mostrar el menú principal
	 */
	public final void showMainMenu() {
		display.setCurrent(menuCanvas);
		getMenuCanvas().showMainMenu();		
	}

	/**
	 * Pasa el canvas a primer plano para mostrar el ranking
	 */
	public final void showRanking() {
		display.setCurrent(menuCanvas);		
		getMenuCanvas().showRanking();
	}

	/**
	 * Pasa el canvas a primer plano para la introducción del nombre
	 */
	public final void showNameEntry() {
		display.setCurrent(menuCanvas);		
		getMenuCanvas().showNameEntry();
	}

	/**
	 * Inicia una nueva partida o reanuda la partida suspendida
	 */
	public final void startGame() {
		// The menu music is stopped first so it does not keep playing over the game screen.
		stopTrack(0);
		display.setCurrent(gameCanvas);
		// An ended game is reset to level 1 with score, found count, elapsed time and wrong
		// index at zero, and loses its ended mark before play goes on.
		if(getGameCanvas().isGameEnded()) {
			getGameCanvas().setRunning(true);
			getGameCanvas().setLevel(1);
			getGameCanvas().setLevelComplete(false);
			getGameCanvas().setScore(0);
			getGameCanvas().setFoundCount(0);
			getGameCanvas().setElapsed(0);
			getGameCanvas().setShowTimeBar(true);
			getGameCanvas().setCursorMoving(false);
			getGameCanvas().setWrongIndex(0);
			getGameCanvas().setGameEnded(false);
		}
		// When a game is held, the call only clears the flag: lowest ranked score, numbers and the
		// canvas thread are left as they are. Otherwise the lowest ranked score and numbers are
		// loaded and the canvas thread is started.
		if(!isGameHeld()) {
			getGameCanvas().loadLowestRankedScore();
			getGameCanvas().initNumbers();			
			gameCanvas.startThread();
		} else
			setGameHeld(false);
	}
	
	/**
	 * Reproduce un clip sonoro en formato mid
	 * @param trackCode índice del clip (0 menú, 1 juego, 2 error, 3 acierto)
	 */
	public final void playTrack(int trackCode) {
		// Each player is built once, on first use, and kept in players for later calls; after that
		// only the sound setting decides whether it starts. The emulator closes a clip whose loop
		// count has run out, so a closed player is built again.
		if(players[trackCode] != null && players[trackCode].getState() == Player.CLOSED) players[trackCode] = null;
		switch(trackCode) {
			// Música del menú principal
			case 0:
				if(players[trackCode] == null) {
					InputStream iSt = getClass().getResourceAsStream("/MENU.MID");
					try {
						players[trackCode] = Manager.createPlayer(iSt, "audio/midi");
						// Menu and game tracks loop until stopTrack is called; the error and hit
						// clips (2 and 3) use a loop count of 1.
						players[trackCode].setLoopCount(-1);	// Bucle infinito
						// Realizing here loads the clip ahead of time, so later start calls need
						// less setup.
						players[trackCode].realize();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (MediaException e) {
						e.printStackTrace();
					}
				}
				break;
			// Sonido de juego
			case 1:
				if(players[trackCode] == null) {
					InputStream iSt = getClass().getResourceAsStream("/PASAR.MID");
					try {
						players[trackCode] = Manager.createPlayer(iSt, "audio/midi");
						players[trackCode].setLoopCount(-1);	// Bucle infinito
						players[trackCode].realize();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (MediaException e) {
						e.printStackTrace();
					}
				}
				break;
			// Sonido al pulsar en un número erróneo
			case 2:
				if(players[trackCode] == null) {
					InputStream iSt = getClass().getResourceAsStream("/ERROR.MID");
					try {
						players[trackCode] = Manager.createPlayer(iSt, "audio/midi");
						players[trackCode].setLoopCount(1);
						players[trackCode].realize();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (MediaException e) {
						e.printStackTrace();
					}
				}
				break;
			// Sonido al pulsar correctamente en un número
			case 3:
				if(players[trackCode] == null) {
					InputStream iSt = getClass().getResourceAsStream("/ACIERTO.MID");
					try {
						players[trackCode] = Manager.createPlayer(iSt, "audio/midi");
						players[trackCode].setLoopCount(1);
						players[trackCode].realize();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (MediaException e) {
						e.printStackTrace();
					}
				}
				break;
			default: break;
		}
		try {
			// Solo suena si el sonido está activado en el menú
			if(getMenuCanvas().isSoundEnabled() && players[trackCode] != null)
				players[trackCode].start();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Detiene el clip sonoro indicado
	 * @param trackCode índice del clip (0 menú, 1 juego, 2 error, 3 acierto)
	 */
	public final void stopTrack(int trackCode) {
		// Tracks that were never created are skipped, so stopping a track before it has played
		// does nothing.
		switch(trackCode) {
			case 0:
				if(players[trackCode] != null) {
					try {
						players[trackCode].stop();
					} catch (MediaException e) {
						e.printStackTrace();
					}
				}
				break;
			case 1:
				if(players[trackCode] != null) {
					try {
						players[trackCode].stop();
					} catch (MediaException e) {
						e.printStackTrace();
					}
				}
				break;
			case 2:
				if(players[trackCode] != null) {
					try {
						players[trackCode].stop();
					} catch (MediaException e) {
						e.printStackTrace();
					}
				}
				break;
			case 3:
				if(players[trackCode] != null) {
					try {
						players[trackCode].stop();
					} catch (MediaException e) {
						e.printStackTrace();
					}
				}
				break;
			default: break;
		}
	}
}
