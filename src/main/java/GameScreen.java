/*
 * Draws every screen of the game except play itself into one off-screen image: splash, sound
 * selector, main menu, instructions, credits, name entry and ranking. Each show or draw method
 * sets the boolean screen flags, paints the buffer, then calls repaint and serviceRepaints.
 * keyPressed routes each key to the handler of the flagged screen, and that handler calls the next
 * show method. Names are typed by multi-tap into a ten-slot char array, helped by a background
 * thread that marks when no key has come for a second. Scores live in a Vector of name and points
 * pairs, read from and rewritten to the record store "findit".
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameScreen extends Canvas implements Runnable
{
	private FindIt app;
	/**
	 * Slot 0 holds full-screen pictures and is overwritten by each such screen; slot 2 is reloaded
	 * for every cursor or arrow drawn; slots 1, 3 and 4 are loaded once by loadImages.
	 */
	private Image[] images = new Image[5];
	/**
	 * Sized to the canvas once in the constructor; all drawing goes here and paint only copies it
	 * to the screen.
	 */
	private Image buffer;
	
	/**
	 * Each flag marks the screen currently drawn; selectorShown is the sound selector shown after
	 * the splash.
	 */
	private boolean menuShown, instructionsShown, creditsShown, rankingShown, nameEntryShown, selectorShown;
	
	/**
	 * Menu row from 0 to 5; it wraps in handleMainMenuKey and picks the cursor position in
	 * showMainMenu.
	 */
	private int selectedItem;
	private boolean soundEnabled;
	
	/**
	 * Slot of the letter being edited in nameChars, -1 before the first letter and at most 9.
	 */
	private int charIndex;
	private char[] nameChars;
	/**
	 * lastKey and pressCount hold the multi-tap state; lastKeyTime is stamped on each letter key
	 * and compared by run.
	 */
	private int lastKey; private int pressCount; private long lastKeyTime = 0; private long currentTime = 0;
	/**
	 * Set by the run thread after more than 1000 ms without a letter key, and cleared by the next
	 * letter key, so a repeat of the same key then starts a new slot.
	 */
	private boolean idleTimeout = false;
	
	/**
	 * Even indexes hold the name String and the following odd index holds its Integer points.
	 */
	private Vector scores = new Vector();
	
	public final boolean isSoundEnabled() { return soundEnabled; }
	
	public GameScreen(FindIt app)
	{
		super();
		this.setFullScreenMode(true);
		this.app = app;
		
		buffer = Image.createImage(getWidth(),getHeight());
				
		menuShown = false;
		selectedItem = 0;
		
		instructionsShown = creditsShown = rankingShown = nameEntryShown = false;
		soundEnabled = false;
		
		
		nameChars = new char[10];
		charIndex = -1;
		pressCount = 0;
	}
	
	/**
	 * The buffer is as large as the canvas, so drawing it centred covers the whole screen.
	 */
	public final void paint(Graphics g) { g.drawImage(buffer,this.getWidth()/2,this.getHeight()/2,g.HCENTER|g.VCENTER); }
	
	/**
	 * Blocks the calling thread for about six seconds, two 3000 ms sleeps; serviceRepaints before
	 * each sleep makes sure the picture is on screen while it waits.
	 */
	public final void showSplash()
	{
		Graphics b = buffer.getGraphics(); b.setColor(68,83,101); b.fillRect(0,0,getWidth(),getHeight()); 
		try { images[0] = Image.createImage("/kit.png"); } catch(IOException e) { e.printStackTrace(); }
		b.drawImage(images[0],getWidth()/2,getHeight()/2,b.HCENTER|b.VCENTER); repaint(); serviceRepaints();
		try { Thread.sleep(3000); } catch(InterruptedException e) { e.printStackTrace(); }
		b.setColor(110,24,61); b.fillRect(0,0,getWidth(),getHeight()); 
		try { images[0] = Image.createImage("/Portada.png"); } catch(IOException e) { e.printStackTrace(); }
		b.drawImage(images[0],getWidth()/2,getHeight()/2,b.HCENTER|b.VCENTER); repaint(); serviceRepaints();
		try { Thread.sleep(3000); } catch(InterruptedException e) { e.printStackTrace(); }
		selectorShown = true;
		loadImages();
		drawSoundSelector();
	}
	
	private void loadImages()
	{
		// Each slot is loaded only while empty, so calling this again does not reload images.
		if(images[1] == null) { try { images[1] = Image.createImage("/fondo.png"); } catch (IOException e) { e.printStackTrace(); } }
		if(images[3] == null) { try { images[3] = Image.createImage("/X.png"); } catch (IOException e) { e.printStackTrace(); } }
		if(images[4] == null) { try { images[4] = Image.createImage("/opciones.png"); } catch (IOException e) { e.printStackTrace(); } }
	}
	
	private void drawSoundSelector()
	{
		creditsShown = instructionsShown = menuShown = rankingShown = nameEntryShown = false;
		selectorShown = true;
		
		Graphics b = buffer.getGraphics(); b.setColor(110,24,61); b.fillRect(0,0,getWidth(),getHeight());
		b.drawImage(images[1],getWidth()/2,getHeight()/2,b.HCENTER|b.VCENTER);
		b.setClip(0,getHeight()/2+80,getWidth(),35);
		b.drawImage(images[4],getWidth()/2,getHeight()/2+40,b.HCENTER|b.VCENTER);
		b.setClip(0,0,getWidth(),getHeight());
		try { images[2] = Image.createImage("/selector3.png");  } catch (IOException e) { e.printStackTrace(); }b.drawImage(images[2],getWidth()/2-105,getHeight()/2+95,b.HCENTER|b.VCENTER); 
		try { images[2] = Image.createImage("/selector2.png");  } catch (IOException e) { e.printStackTrace(); } b.drawImage(images[2],getWidth()/2+105,getHeight()/2+95,b.HCENTER|b.VCENTER);
		// The mark sits 20 pixels right of centre when sound is on and 68 when off, the same
		// places showMainMenu uses.
		if(isSoundEnabled()) b.drawImage(images[3],getWidth()/2+20,getHeight()/2+95,b.HCENTER|b.VCENTER);
		else b.drawImage(images[3],getWidth()/2+68,getHeight()/2+95,b.HCENTER|b.VCENTER);
		repaint(); serviceRepaints();
		System.gc(); Runtime.getRuntime().gc();
	}
	
	public final void showMainMenu() //menu
	{	
		// Runs on every call, including each cursor move, so track 0 is asked to play again on
		// every redraw while sound is on.
		if(isSoundEnabled()) app.playTrack(0);
		creditsShown = instructionsShown = rankingShown = nameEntryShown = false;
		menuShown = true;
		selectorShown = false;
		
		int x = 0;
		int y = 0;
		
		Graphics b = buffer.getGraphics(); b.setColor(255,255,255); b.fillRect(0,0,getWidth(),getHeight()); 
		b.drawImage(images[1],getWidth()/2,getHeight()/2,b.HCENTER|b.VCENTER);
		b.drawImage(images[4],getWidth()/2,getHeight()/2+40,b.HCENTER|b.VCENTER); 
		
		// Has no default, so x and y keep 0 for any value outside 0 to 5; for example, row 2 puts
		// the cursor at width/2-80, height/2+21.
		switch(selectedItem)
		{
			case 0: x = getWidth()/2-55; y = getHeight()/2-55; break;
			case 1: x = getWidth()/2-104; y = getHeight()/2-17; break;
			case 2: x = getWidth()/2-80; y = getHeight()/2+21; break;
			case 3: x = getWidth()/2-67; y = getHeight()/2+58; break;
			case 4: x = getWidth()/2-104; y = getHeight()/2+96;  break;
			case 5: x = getWidth()/2-55; y = getHeight()/2+135; break;
		}
		try { images[2] = Image.createImage("/Cursor1.png"); } catch (IOException e) { e.printStackTrace(); } 
		b.drawImage(images[2],x,y,b.HCENTER|b.VCENTER); 
		if(isSoundEnabled()) b.drawImage(images[3],getWidth()/2+20,getHeight()/2+95,b.HCENTER|b.VCENTER);
		else b.drawImage(images[3],getWidth()/2+68,getHeight()/2+95,b.HCENTER|b.VCENTER);
		repaint(); serviceRepaints(); 
		System.gc(); Runtime.getRuntime().gc();
	}
	
	private void showInstructions()
	{		
		creditsShown = nameEntryShown = menuShown = rankingShown = false;
		instructionsShown = true;
		selectorShown = false;
		
		Graphics b = buffer.getGraphics(); b.setColor(0,0,0); b.fillRect(0,0,getWidth(),getHeight());
		try { images[0] = Image.createImage("/Instrucciones.png"); } catch (IOException e) { e.printStackTrace(); }
		b.drawImage(images[0],getWidth()/2,getHeight()/2,b.HCENTER|b.VCENTER); repaint(); serviceRepaints();
	}
	
	private void showCredits()
	{
		creditsShown = true; 
		nameEntryShown = instructionsShown = menuShown = rankingShown = false;
		selectorShown = false;
		
		Graphics b = buffer.getGraphics(); b.setColor(0,0,0); b.fillRect(0,0,getWidth(),getHeight());
		try { images[0] = Image.createImage("/creditos.png"); } catch (IOException e) { e.printStackTrace(); }
		b.drawImage(images[0],getWidth()/2,getHeight()/2,b.HCENTER|b.VCENTER); repaint(); serviceRepaints();
	}
	
	/**
	 * The flags are checked one after another, not as alternatives, so a handler that switches
	 * screens lets later checks fire on the same key. For example, FIRE on menu row 2 sets
	 * rankingShown, and handleCreditsKey then receives that FIRE and ignores it because it only
	 * reacts to '*'.
	 */
	public final void keyPressed(int keyCode) //al presionar una tecla
	{
		if(menuShown) handleMainMenuKey(keyCode);
		if(nameEntryShown) handleNameKey(keyCode);
		if(instructionsShown) handleInstructionsKey(keyCode);
		if(creditsShown || rankingShown) handleCreditsKey(keyCode);
		if(selectorShown) handleSelectorKey(keyCode);
	}
	
	/**
	 * LEFT turns sound on and RIGHT turns it off; pressing toward the state already set returns
	 * without redrawing. FIRE drops the arrow image and opens the menu.
	 */
	private void handleSelectorKey(int keyCode)
	{
		switch(getGameAction(keyCode))
		{
			case Canvas.LEFT:
				if(!isSoundEnabled()) soundEnabled = !isSoundEnabled(); 
				else return; break;
			case Canvas.RIGHT:
				if(isSoundEnabled()) soundEnabled = !isSoundEnabled(); 
				else return; break;
			case Canvas.FIRE: images[2] = null; showMainMenu(); return;
			default: return; 
		}
		drawSoundSelector();
	}
	
	private void handleNameKey(int keyCode)
	{
		// '#' stores the name and score, '*' erases.
		if(keyCode == KEY_POUND) { saveScore(); showRanking(); return; }
		if(keyCode == KEY_STAR)
		{
			// Erasing blanks the current slot and the cursor slot after it, then steps back, down
			// to -1 when the first letter goes. lastKey is cleared so the next tap starts a new
			// slot instead of cycling the one before.
			if(charIndex < 0) return;
			nameChars[charIndex] = ' ';
			if(charIndex < 9) nameChars[charIndex + 1] = ' ';
			
			--charIndex; lastKey = 0;
		}
		else
		{
			// Once charIndex is 9, every letter key is ignored, including repeats that would cycle
			// the tenth letter; only '*' and '#' still work.
			if(charIndex >= 9) return;		
			
			// Stamped before the switch so run counts any key in this branch as activity, even one
			// with no case.
			lastKeyTime = System.currentTimeMillis();
			switch(keyCode)
			{
				// Key 1 always moves to a new slot and writes a space; setting lastKey makes a
				// following key 2 also start a new slot.
				case KEY_NUM1: ++charIndex; lastKey = KEY_NUM1; pressCount = 1; nameChars[charIndex] = ' '; idleTimeout = false; break;
				// Trace for key 2 pressed quickly: the first tap moves to a new slot with
				// pressCount 1 and writes 'A', the second writes 'B', and the third writes 'C' and
				// resets pressCount to 0. A fourth tap then goes from 0 to 1 and writes 'A' in the
				// same slot. Keys 3 to 9 follow the same pattern.
				case KEY_NUM2:
				{
					if(lastKey != KEY_NUM2)
					{
						lastKey = KEY_NUM2; pressCount = 1; ++charIndex; idleTimeout = false;
					}
					else 
					{
						if(idleTimeout) { lastKey = KEY_NUM2; pressCount = 1; ++charIndex; idleTimeout = false; }
						else
						{
							idleTimeout = false;
							if(pressCount == 0) pressCount = 1;
							else if(pressCount == 1) pressCount = 2;
									 else pressCount = 3;
						}
					}
					switch(pressCount)
					{
						case 1: nameChars[charIndex] = 'A'; break;
						case 2: nameChars[charIndex] = 'B'; break;
						case 3: nameChars[charIndex] = 'C'; pressCount = 0; break;
					}
				}break;
				case KEY_NUM3:
				{
					if(lastKey != KEY_NUM3)
					{
						lastKey = KEY_NUM3; pressCount = 1; ++charIndex; idleTimeout = false;
					}
					else 
					{
						if(idleTimeout) { lastKey = KEY_NUM3; pressCount = 1; ++charIndex; idleTimeout = false; }
						else
						{
							idleTimeout = false;
							if(pressCount == 0) pressCount = 1;
							else if(pressCount == 1) pressCount = 2;
									 else pressCount = 3;
						}
					}
					switch(pressCount)
					{
						case 1: nameChars[charIndex] = 'D'; break;
						case 2: nameChars[charIndex] = 'E'; break;
						case 3: nameChars[charIndex] = 'F'; pressCount = 0; break;
					}
				}break;
				case KEY_NUM4:
				{
					if(lastKey != KEY_NUM4)
					{
						lastKey = KEY_NUM4; pressCount = 1; ++charIndex; idleTimeout = false;
					}
					else 
					{
						if(idleTimeout) { lastKey = KEY_NUM4; pressCount = 1; ++charIndex; idleTimeout = false; }
						else
						{
							idleTimeout = false;
							if(pressCount == 0) pressCount = 1;
							else if(pressCount == 1) pressCount = 2;
									 else pressCount = 3;
						}
					}
					switch(pressCount)
					{
						case 1: nameChars[charIndex] = 'G'; break;
						case 2: nameChars[charIndex] = 'H'; break;
						case 3: nameChars[charIndex] = 'I'; pressCount = 0; break;
					}
				}break;
				case KEY_NUM5:
				{
					if(lastKey != KEY_NUM5)
					{
						lastKey = KEY_NUM5; pressCount = 1; ++charIndex; idleTimeout = false;
					}
					else 
					{
						if(idleTimeout) { lastKey = KEY_NUM5; pressCount = 1; ++charIndex; idleTimeout = false; }
						else
						{
							idleTimeout = false;
							if(pressCount == 0) pressCount = 1;
							else if(pressCount == 1) pressCount = 2;
									 else pressCount = 3;
						}
					}
					switch(pressCount)
					{
						case 1: nameChars[charIndex] = 'J'; break;
						case 2: nameChars[charIndex] = 'K'; break;
						case 3: nameChars[charIndex] = 'L'; pressCount = 0; break;
					}
				}break;
				case KEY_NUM6:
				{
					if(lastKey != KEY_NUM6)
					{
						lastKey = KEY_NUM6; pressCount = 1; ++charIndex; idleTimeout = false;
					}
					else 
					{
						if(idleTimeout) { lastKey = KEY_NUM6; pressCount = 1; ++charIndex; idleTimeout = false; }
						else
						{
							idleTimeout = false;
							if(pressCount == 0) pressCount = 1;
							else if(pressCount == 1) pressCount = 2;
									 else pressCount = 3;
						}
					}
					switch(pressCount)
					{
						case 1: nameChars[charIndex] = 'M'; break;
						case 2: nameChars[charIndex] = 'N'; break;
						case 3: nameChars[charIndex] = 'O'; pressCount = 0; break;
					}
				}break;
				// Key 7 cycles four letters: pressCount runs 1 to 4 for P, Q, R and S, then resets
				// to 0 so the next quick tap gives P again; key 9 does the same.
				case KEY_NUM7:
				{
					if(lastKey != KEY_NUM7)
					{
						lastKey = KEY_NUM7; pressCount = 1; ++charIndex; idleTimeout = false;
					}
					else 
					{
						if(idleTimeout) { lastKey = KEY_NUM7; pressCount = 1; ++charIndex; idleTimeout = false; }
						else
						{
							idleTimeout = false;
							if(pressCount == 0) pressCount = 1;
							else if(pressCount == 1) pressCount = 2;
									 else if(pressCount == 2) pressCount = 3;
									 	  else pressCount = 4;
						}
					}
					switch(pressCount)
					{
						case 1: nameChars[charIndex] = 'P'; break;
						case 2: nameChars[charIndex] = 'Q'; break;
						case 3: nameChars[charIndex] = 'R'; break;
						case 4: nameChars[charIndex] = 'S'; pressCount = 0; break;
					}
				}break;
				case KEY_NUM8:
				{
					if(lastKey != KEY_NUM8)
					{
						lastKey = KEY_NUM8; pressCount = 1; ++charIndex; idleTimeout = false;
					}
					else 
					{
						if(idleTimeout) { lastKey = KEY_NUM8; pressCount = 1; ++charIndex; idleTimeout = false; }
						else
						{
							idleTimeout = false;
							if(pressCount == 0) pressCount = 1;
							else if(pressCount == 1) pressCount = 2;
									 else pressCount = 3;
						}
					}
					switch(pressCount)
					{
						case 1: nameChars[charIndex] = 'T'; break;
						case 2: nameChars[charIndex] = 'U'; break;
						case 3: nameChars[charIndex] = 'V'; pressCount = 0; break;
					}
				}break;
				case KEY_NUM9:
				{
					if(lastKey != KEY_NUM9)
					{
						lastKey = KEY_NUM9; pressCount = 1; ++charIndex; idleTimeout = false;
					}
					else 
					{
						if(idleTimeout) { lastKey = KEY_NUM9; pressCount = 1; ++charIndex; idleTimeout = false; }
						else
						{
							idleTimeout = false;
							if(pressCount == 0) pressCount = 1;
							else if(pressCount == 1) pressCount = 2;
									 else if(pressCount == 2) pressCount = 3;
									 	  else pressCount = 4;
						}
					}
					switch(pressCount)
					{
						case 1: nameChars[charIndex] = 'W'; break;
						case 2: nameChars[charIndex] = 'X'; break;
						case 3: nameChars[charIndex] = 'Y'; break;
						case 4: nameChars[charIndex] = 'Z'; pressCount = 0; break;
					}
				}break;
			}
		}
		// Redraws after any key that reaches here, including an erase and number keys with no
		// case.
		drawName();
	}
	
	/**
	 * With fewer than nine elements, so at most four pairs, the new pair goes to the front
	 * whatever its score. Otherwise it goes just before the first stored pair with fewer points,
	 * and if no stored pair has fewer points, nothing is added.
	 */
	private void saveScore()
	{
		loadScores();
		int i = 0; String name = ""; boolean searching = true;
		
		if(scores.size()<9)
		{
			for(i=0; i<10; ++i)
			{
				// Copies all ten slots; the '_' cursor that drawName placed after the last letter
				// becomes a space in the stored name.
				name += nameChars[i];
			}
			name = name.replace('_',' ');
			scores.insertElementAt(name,0);
			scores.insertElementAt(new Integer(app.getGameCanvas().getScore()),1);
		}
		else
		{	
			// Walks only the odd indexes, which hold points. With A,50,B,30,C,20 and a new score
			// of 25, the walk stops at i=5 (20 points), and both inserts go to index 4, giving
			// ...B,30,name,25,C,20.
			for(i=1;i<scores.size() && searching==true; i=(i+2))
			{
				int points = ((Integer)scores.elementAt(i)).intValue();
				if(app.getGameCanvas().getScore()>points)
				{
					searching = false;
					scores.insertElementAt(new Integer(app.getGameCanvas().getScore()),(i-1));
					for(int j=0;j<10;j++) { name+=nameChars[j]; name = name.replace('_',' '); }
					scores.insertElementAt(name,(i-1));
				}
			}
		}
		try	
		{
			// loadScores, called at the start, opens the store with create set, so it exists here;
			// deleting and recreating it leaves only the rewritten list.
			RecordStore.deleteRecordStore("findit");
			RecordStore rs = RecordStore.openRecordStore("findit",true);
			ByteArrayOutputStream outputStream = null; DataOutputStream out = null;
			byte[] serialized = null; boolean closeFlag = false;
			// Writes at most five pairs (i = 0, 2, 4, 6, 8), so pairs past the fifth are dropped.
			// Each record is writeUTF of the name, then writeInt of the points, the same layout
			// loadScores reads.
			for(i=0; i<scores.size() && i<10; i=i+2)
			{
				closeFlag = true;
				outputStream = new ByteArrayOutputStream();
				out = new DataOutputStream(outputStream);
				if (scores.elementAt(i) != null)
				{
					String storedName = (String)scores.elementAt(i);
					int points = ((Integer)scores.elementAt(i+1)).intValue();
					out.writeUTF(storedName);
					out.writeInt(points);
					out.flush();
					serialized = outputStream.toByteArray();
					rs.addRecord(serialized,0,serialized.length);
				}
			}
			// closeFlag is set only when the loop ran, so both streams are non-null when closed
			// here.
			if(closeFlag)
			{
				outputStream.close();
				out.close();
			}
			rs.closeRecordStore();
		}
		catch (Exception e) { e.printStackTrace(); }
		// Clears the entry buffer so the next name starts at slot 0 with a new letter.
		nameChars = new char[10];
		charIndex = -1;
		pressCount = 0;
		lastKey = 0;
		showRanking();
	}
	
	/**
	 * Starts from a new Vector each call, so scores mirrors only what the store holds right now.
	 */
	private void loadScores() 
	{ 
		scores = new Vector();
		ByteArrayInputStream inputStream = null; DataInputStream in = null;
		try
		{
			RecordStore rs = RecordStore.openRecordStore("findit",true);
			// Records come back in the order set by RecordSortComparator; the last argument asks
			// the enumeration to keep itself updated.
			RecordEnumeration records = rs.enumerateRecords(null, new RecordSortComparator(), true);
			System.out.println(rs.getNumRecords()); boolean closeFlag = false;
			// Runs once per record, and each pass takes one record with nextRecord.
			for(int i=1;i<records.numRecords()+1;i++)
			{
				closeFlag = true;
				byte[] serialized = records.nextRecord();
				inputStream = new ByteArrayInputStream(serialized); in = new DataInputStream(inputStream);
				String name = in.readUTF(); Integer points = new Integer(in.readInt());
				// Pairs with zero or fewer points are not loaded, so they are not shown and the
				// next save does not write them back.
				if(points.intValue()>0)
				{
					scores.addElement(name); scores.addElement(points);
				}
				in.reset();
			}
			if(closeFlag)
			{
				inputStream.close();
				in.close();
			}
			rs.closeRecordStore();
		}
		catch (RecordStoreFullException e) { e.printStackTrace(); }
		catch (RecordStoreNotFoundException e) { e.printStackTrace(); }
		catch (RecordStoreException e) { e.printStackTrace(); }
		catch (IOException e) { e.printStackTrace(); }
	}
	
	/**
	 * Clears a 190 by 25 strip below centre and redraws the whole name field on it.
	 */
	private void drawName()
	{
		Graphics b = buffer.getGraphics();
		b.setColor(0,0,0); b.fillRect(getWidth()/2-98,getHeight()/2+30,190,25);
		b.setColor(255,255,255); String name = "";
		
		// Puts the cursor in the slot after the current letter: with "ABC" at charIndex 2 the
		// field reads "ABC_", and at charIndex -1 the cursor is in slot 0. Slots never written
		// hold char 0, since the array is created with new.
		if(charIndex<9) nameChars[charIndex+1] = '_';
		for(int i = 0; i<10; i++) { name += nameChars[i]; }
		b.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM)); 
		b.drawString(name,getWidth()/2,getHeight()/2+43,b.HCENTER|b.BASELINE); repaint(); serviceRepaints();
	}
	
	private void handleMainMenuKey(int keyCode)
	{
		switch(getGameAction(keyCode))
		{
			case Canvas.UP:
				// Wraps around: UP from row 0 goes to 5, and DOWN from 5 goes to 0.
				selectedItem = (selectedItem == 0) ? 5 : (selectedItem-1);
				showMainMenu(); break;
			case Canvas.DOWN:
				selectedItem = (selectedItem == 5) ? 0 : (selectedItem+1);
				showMainMenu(); break;
			case Canvas.FIRE:
				switch(selectedItem)
				{
					case 0: app.startGame(); break;
					case 1: menuShown = false; instructionsShown = true; creditsShown = false; rankingShown = false; showInstructions(); break;
					case 2: showRanking(); break; //ranking
					case 3: menuShown = false; instructionsShown = false; creditsShown = true; rankingShown = false; showCredits(); break;
					case 4: 
							// Flips sound and plays or stops track 0; the showMainMenu call after
							// it plays track 0 again when sound is on.
							soundEnabled = !isSoundEnabled(); if(isSoundEnabled()) app.playTrack(0); else app.stopTrack(0); 
							showMainMenu(); break;
					case 5: try { app.destroyApp(true); } 
							catch (MIDletStateChangeException e) { e.printStackTrace(); } break;
				}
				break;
		}
	}
	
	private void handleCreditsKey(int keyCode)
	{ if(keyCode == KEY_STAR) { creditsShown = rankingShown = false; instructionsShown = menuShown = true; showMainMenu(); } }
	
	private void handleInstructionsKey(int keyCode)
	{ if(keyCode == KEY_STAR) { creditsShown = rankingShown = false; instructionsShown = menuShown = true; showMainMenu(); } }
	
	public final void showNameEntry()
	{
		creditsShown = instructionsShown = false;
		nameEntryShown = true;
		menuShown = false;
		selectorShown = false;
		rankingShown = false;
		
		// The thread loops only while nameEntryShown is true, so the flag must be set before it
		// starts; showRanking clears it, which ends the thread.
		new Thread(this).start();
		app.stopTrack(1);
		Graphics b = buffer.getGraphics(); b.setColor(0,0,0); b.fillRect(0,0,getWidth(),getHeight());
		try {b.drawImage(Image.createImage("/Ingresar.png"),getWidth()/2,getHeight()/2,b.HCENTER|b.VCENTER);}catch(IOException e) { e.printStackTrace(); }
		b.setColor(255,255,255);
		b.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM));
		// Shows the score read from the game canvas, the same value saveScore stores.
		b.drawString(""+app.getGameCanvas().getScore(),getWidth()/2+30,getHeight()/2-25,b.HCENTER|b.BASELINE);
		repaint(); serviceRepaints();
		// Draws the name field from the current nameChars and charIndex, which are reset after
		// each save and set in the constructor.
		drawName();
		
	}
	
	public final void showRanking()
	{
		creditsShown = nameEntryShown = instructionsShown = false;
		rankingShown = true;
		menuShown = false;
		selectorShown = false;
		
		loadScores();
		Graphics b = buffer.getGraphics(); b.setColor(0,0,0); b.fillRect(0,0,getWidth(),getHeight());
		try {b.drawImage(Image.createImage("/Ranking.png"),getWidth()/2,getHeight()/2,b.HCENTER|b.VCENTER);}catch(IOException e) { e.printStackTrace(); }
		b.setColor(255,255,255);
		b.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM)); 
		// Draws at most five pairs; since i is even, rows fall 26 pixels apart, at height/2-40 for
		// i=0 and height/2-14 for i=2.
		for(int i=0; i<scores.size() && i<10; i=i+2)
		{
			if (((Integer) scores.elementAt(i + 1)).intValue() > 0)
			{
				b.drawString((String)scores.elementAt(i),getWidth()/2-80,getHeight()/2-40+(i*13),b.LEFT|b.BASELINE);
				b.drawString(""+((Integer)scores.elementAt(i+1)).intValue(),getWidth()/2+60,getHeight()/2-40+(i*13),b.RIGHT|b.BASELINE);
			}
		}
		repaint(); serviceRepaints();
	}
	
	public final void run()
	{
		while(nameEntryShown)
		{
			// Checks once a second, so the idle mark appears between about one and two seconds
			// after the last letter key.
			try{Thread.sleep(1000);currentTime = System.currentTimeMillis();if(currentTime - lastKeyTime > 1000)idleTimeout = true;}
			catch(InterruptedException e){e.printStackTrace();}
		}
	}
}
