/*
 * Drives the game's menu, high score table, scrolling text pages, name entry and upload dialogs as
 * one state machine. The number in `state` picks what paint draws and how handleInput reacts to
 * the shared key flags in Strings. The caller sets items or wraps text first, then calls
 * handleInput and paint in turn; paint draws only while the static needsRedraw flag is set, and
 * input branches that change something raise it. The high score table lives in the static arrays
 * highNames and highScores, kept in descending order by insertScore. It is stored in a record
 * store by saveScores, read back by loadScores, and replaced by the server's table when
 * submitScores runs from the upload message state.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * ScoreScreen handles the menu list, the high score table, scrolling text pages,
 * name entry and the score upload dialogs.
 *
 * State constants:
 *   0 = uninitialized
 *   1 = menu list with cursor
 *   2 = high score table
 *   3 = scrolling text (e.g. about)
 *   4 = cheat message screen
 *   5 = name entry
 *   6 = upload confirmation dialog
 *   7 = upload message
 *   8 = error screen
 */
final class ScoreScreen {

	// --- State ---
	int state;
	/**
	 * Set when the last menu item is picked, or when the left soft key is pressed in states 1, 2
	 * and 3; the caller reads it to leave this screen.
	 */
	boolean finished;
	
	// --- Layout ---
	private static int listTop;
	/**
	 * Half the screen height; paint derives how many list rows fit from it.
	 */
	private static int listAreaHeight;
	/**
	 * In state 1 the highlighted item; in state 5 the charset index of the name's last character.
	 * Confirming a name sets it to 3.
	 */
	int selectedIndex;
	/**
	 * Index of the first list item or wrapped line drawn; scrolling moves it one step at a time.
	 */
	private int scrollOffset;
	private int padding;

	// --- Display ---
	private int lineHeight;
	private int titleColor;

	// --- Touch hit areas: [above selection, below selection, selection] x [y, height] ---
	private static int[][] touchAreas = {{0, 0}, {0, 0}, {0, 0}};

	// --- List items ---
	String[] items;
	/**
	 * Parallel to items: paint draws scores[i] beside items[i] in state 2, so it must be at least
	 * as long as items.
	 */
	private int[] scores;    // used when showing score column
	/**
	 * Recomputed by paint for every state except 3; in state 3 the value set by wrapText is kept.
	 */
	private int visibleCount;
	/**
	 * Cleared at the start of each pass through the shared key handling, then true for one call
	 * after fire or right soft in state 1.
	 */
	boolean itemPicked;

	// --- Scrolling text ---
	private static String[] wrappedLines;
	/**
	 * Number of entries in wrappedLines; scrolling and the scrollbar in state 3 are bounded by it.
	 */
	private static int lineCount;
	/**
	 * Vertical step between wrapped lines: font line height plus 3 pixels.
	 */
	private static int lineSpacing;
	/**
	 * Wrapped lines are drawn from contentTop and stop before contentBottom.
	 */
	private static int contentTop;
	private static int contentBottom;
	/**
	 * Index of the last wrapped line paint drew in state 3; fire jumps the scroll position there
	 * to page forward.
	 */
	private int pickedIndex;

	// --- Scroll arrows ---
	private static Image arrowUpImage;
	/**
	 * Its height also decides whether one list row is dropped to leave room for the arrow.
	 */
	private static Image arrowDownImage;

	// --- Element image ---
	private static Image elementImage;

	// --- Name entry ---
	// key sequence on the menu list that toggles the message shown in state 4
	private static int[] cheatCode = {'1', '8', '6', '2', '4', '9'};
	/**
	 * How many keys of cheatCode have matched so far. A wrong key resets it to 0 and is not
	 * counted as a new first key, so "1", "1", "8"... does not start over from the second "1".
	 */
	private static int cheatIndex = 0;
	/**
	 * Edited in state 5; right-key appends stop at nine characters, and left never shrinks it
	 * below one.
	 */
	static String playerName = "ANONYMUS";
	/**
	 * Up and down cycle through these 42 characters, wrapping at both ends.
	 */
	private static String charset = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.:;-!?";
	/**
	 * Created once and shared by all instances; drawn at the selected menu row.
	 */
	private static Animation cursor;
	boolean nameEntryStarted;
	/**
	 * When false, the table in state 2 omits the lines with the player's own name and score.
	 */
	static boolean showScore = true;
	/**
	 * Ten slots kept in descending score order, parallel to highScores; "EMPTY" with score 0 marks
	 * a free slot.
	 */
	static String[] highNames = {"EMPTY", "EMPTY", "EMPTY", "EMPTY", "EMPTY", "EMPTY", "EMPTY", "EMPTY", "EMPTY", "EMPTY"};
	static int[] highScores = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

	// --- Cheat toggle messages ---
	static String messageOn;
	static String messageOff;
	/**
	 * Static, so a change made through any instance makes the next paint of any instance draw.
	 */
	static boolean needsRedraw = true;

	// --- About screen ---
	boolean aboutFlag = false;

	/**
	 * The static images are loaded only while arrowUpImage is null, so they load once and again
	 * after release clears them.
	 */
	ScoreScreen() {
		state = 0;
		if (arrowUpImage == null) {
			arrowUpImage = GameCanvas2.loadImage("/arrowUp");
			arrowDownImage = GameCanvas2.loadImage("/arrowDown");
			elementImage = GameCanvas2.loadImage("/meElemL");
			GameCanvas2.loadImage("/meElemR");
		}

		titleColor = 0xFF0808;

		// With a 208-pixel screen, listTop is 96 and listAreaHeight is 104.
		listTop = (GameCanvas.screenHeight >> 1) - 8;
		listAreaHeight = GameCanvas.screenHeight >> 1;
		padding = 4;

		selectedIndex = 0;
		scrollOffset = 0;
		scrollIndex = 0;

		lineHeight = BitmapFont.getLineHeight();
		nameEntryStarted = false;

		if (cursor == null) {
			cursor = new Animation(17);
		}
	}

	/**
	 * Draws the black background with the splash and title images.
	 */
	static void drawBackground(Graphics g) {
		// Fills black first, so if an image draw throws, the screen is still cleared.
		g.setColor(0x000000);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

		int viewW = GameCanvas.screenWidth;
		int viewH = GameCanvas.screenHeight;

		// Exceptions from the image draws, such as a null image, are dropped and the black fill
		// stays.
		try {
			g.drawImage(GameCanvas2.splashImage, viewW >> 1, viewH >> 1, Graphics.HCENTER | Graphics.VCENTER);
			GameCanvas.graphics.drawImage(GameCanvas2.titleImage, viewW, 0, Graphics.RIGHT | Graphics.TOP);
		} catch (Exception e) {}
	}

	/**
	 * items must hold at least one entry and elementImage must be loaded, or the width lookups
	 * throw.
	 */
	final void setItems(String[] items) {
		this.items = items;

		int itemWidth = BitmapFont.getTextWidth(this.items[0]);
		itemWidth += elementImage.getWidth();
	}

	/**
	 * Both arrays are kept by reference, so later changes to highNames and highScores show in the
	 * next paint.
	 */
	final void setItemsWithScores(String[] names, int[] scores) {
		this.items = names;
		this.scores = scores;
	}


	/**
	 * Clears needsRedraw before drawing, so a paint cut short by an exception is not retried until
	 * input raises the flag again.
	 */
	final void paint() {
		if (!needsRedraw) {
			return;
		}
		needsRedraw = false;

		Graphics g = GameCanvas.graphics;

		try {
			if (state != 3) {
				visibleCount = (listAreaHeight - (padding << 1)) / lineHeight;

				int remainingSpace = GameCanvas.screenHeight - (listTop + visibleCount * lineHeight);
				if (remainingSpace < (arrowDownImage.getHeight() << 1)) {
					visibleCount--;
				}
			}

			if (state == 1 || state == 2) {
				drawBackground(g);
				int textY = listTop + padding;
				// Reserves the width of seven digits at the right edge for the score column.
				int scoreColumnX = GameCanvas.screenWidth - BitmapFont.getTextWidth("0000000");

				if (state == 2) {
					int maxTextW = 0;
					for (int i = 0; i < this.items.length; i++) {
						int w = BitmapFont.getTextWidth(this.items[i]);
						if (maxTextW < w) {
							maxTextW = w;
						}
					}
					// Names start left of the widest name, so the longest one ends where the digit
					// space begins; if that goes off-screen, they start at x = 5.
					scoreColumnX -= maxTextW;
					if (scoreColumnX < 0) {
						scoreColumnX = 5;
					}

					// The table starts three or four lines higher to leave room for the player's
					// score lines and the soft key labels below.
					if (GameCanvas.smallGraphics) {
						textY -= 4 * lineHeight;
					} else {
						textY -= 3 * lineHeight;
					}
				}

				int currentY = textY;

				// Region above the selection: starts one line above the first row and grows by a
				// line for each visible row before the selection.
				touchAreas[0][0] = textY - BitmapFont.getLineHeight();
				touchAreas[0][1] = BitmapFont.getLineHeight();

				for (int i = scrollOffset; i < scrollOffset + visibleCount && i < this.items.length; i++) {
					if (state == 1) {
						if (i < selectedIndex) {
							touchAreas[0][1] += lineHeight;
						}
						if (i > selectedIndex) {
							touchAreas[1][1] += lineHeight;
						}

						try {
							if (i == selectedIndex) {
								// Below-selection and selection regions restart at the selected
								// row; rows after it grow touchAreas[1].
								touchAreas[1][0] = currentY + lineHeight;
								touchAreas[1][1] = (lineHeight);
								touchAreas[2][0] = currentY;
								touchAreas[2][1] = (lineHeight);

								// The cursor is drawn before the item text, so the text lands on
								// top of it, centred on the row's middle.
								cursor.draw(GameCanvas.screenWidth >> 1, currentY + (BitmapFont.getLineHeight() >>1));

							}

						} catch (Exception e) {
							e.printStackTrace();
						}

						BitmapFont.drawText(GameCanvas.graphics, this.items[i], GameCanvas.screenWidth >> 1, currentY, Graphics.HCENTER | Graphics.TOP);
					} else {
						// Draw score in right column
						BitmapFont.drawText(GameCanvas.graphics, this.items[i], scoreColumnX, currentY, Graphics.LEFT | Graphics.TOP);
						BitmapFont.drawText(GameCanvas.graphics, "" + scores[i], GameCanvas.screenWidth - 10, currentY, Graphics.RIGHT | Graphics.TOP);
					}

					currentY += lineHeight;
				}

				// The up arrow shows while rows are hidden above, the down arrow while rows remain
				// below the last drawn one.
				if (this.scrollOffset != 0) {
					GameCanvas.graphics.drawImage(arrowUpImage, GameCanvas.screenWidth >> 1, textY - padding, Graphics.HCENTER | Graphics.BOTTOM);
				}
				if (this.scrollOffset + visibleCount < this.items.length) {
					GameCanvas.graphics.drawImage(arrowDownImage, GameCanvas.screenWidth >> 1, currentY + 3, Graphics.HCENTER | Graphics.TOP);
				}

				if (state == 2) {
					if (showScore) {
						currentY += lineHeight;
						BitmapFont.drawText(GameCanvas.graphics, Strings.translate("YOURSCORE"), 10, currentY, Graphics.LEFT | Graphics.TOP);
						currentY += lineHeight;
						BitmapFont.drawText(GameCanvas.graphics, playerName, 10, currentY, Graphics.LEFT | Graphics.TOP);
						BitmapFont.drawText(GameCanvas.graphics, "" + GameCanvas2.score, GameCanvas.screenWidth - 10, currentY, Graphics.RIGHT | Graphics.TOP);
					}
					// These labels match handleInput: left soft leaves the table, fire or right
					// soft opens the upload question.
					BitmapFont.drawText(GameCanvas.graphics, Strings.translate("QUIT"), 10, GameCanvas.screenHeight - 13, Graphics.LEFT | Graphics.TOP);
					BitmapFont.drawText(GameCanvas.graphics, Strings.translate("UPLOAD"), GameCanvas.screenWidth - 10, GameCanvas.screenHeight - 13, Graphics.RIGHT | Graphics.TOP);
				}
			}

			if (state == 3) {
				// State 3 draws a light panel with a tiled frame, then the text window and a
				// scrollbar, and returns.
				g.setColor(0xCDC6D5);
				g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

				GameCanvas.graphics.drawImage(GameCanvas2.menuTopLeft, 0, 0, Graphics.LEFT | Graphics.TOP);
				GameCanvas.graphics.drawImage(GameCanvas2.menuTopRight, GameCanvas.screenWidth, 0, Graphics.RIGHT | Graphics.TOP);
				GameCanvas.graphics.drawImage(GameCanvas2.menuBottomLeft, 0, GameCanvas.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
				GameCanvas.graphics.drawImage(GameCanvas2.menuBottomRight, GameCanvas.screenWidth, GameCanvas.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
				GameCanvas.graphics.drawImage(GameCanvas2.menuTopLeft2, GameCanvas2.menuTopLeft.getWidth(), 0, Graphics.LEFT | Graphics.TOP);
				GameCanvas.graphics.drawImage(GameCanvas2.menuTopRight2, GameCanvas.screenWidth - GameCanvas2.menuTopRight.getWidth(), 0, Graphics.RIGHT | Graphics.TOP);

				// Whole edge tiles that fit between the corners, plus one tile anchored to the
				// bottom corner to cover the leftover gap. Example: height 208, corners 30 each,
				// tile 16: nine tiles cover 144 of 148 pixels, and the bottom-anchored tile fills
				// the last 4.
				int leftEdgeCount = (GameCanvas.screenHeight - GameCanvas2.menuTopLeft.getHeight() - GameCanvas2.menuBottomLeft.getHeight()) / GameCanvas2.menuLeftEdge.getHeight();
				int edgeY = GameCanvas2.menuTopLeft.getHeight();
				for (int i = 0; i < leftEdgeCount; i++) {
					GameCanvas.graphics.drawImage(GameCanvas2.menuLeftEdge, 0, edgeY, Graphics.LEFT | Graphics.TOP);
					edgeY += GameCanvas2.menuLeftEdge.getHeight();
				}
				GameCanvas.graphics.drawImage(GameCanvas2.menuLeftEdge, 0, GameCanvas.screenHeight - GameCanvas2.menuBottomLeft.getHeight(), Graphics.LEFT | Graphics.BOTTOM);

				int rightEdgeCount = (GameCanvas.screenHeight - GameCanvas2.menuTopRight.getHeight() - GameCanvas2.menuBottomRight.getHeight()) / GameCanvas2.menuRightEdge.getHeight();
				edgeY = GameCanvas2.menuTopRight.getHeight();
				for (int i = 0; i < rightEdgeCount; i++) {
					GameCanvas.graphics.drawImage(GameCanvas2.menuRightEdge, GameCanvas.screenWidth, edgeY, Graphics.RIGHT | Graphics.TOP);
					edgeY += GameCanvas2.menuRightEdge.getHeight();
				}
				GameCanvas.graphics.drawImage(GameCanvas2.menuRightEdge, GameCanvas.screenWidth, GameCanvas.screenHeight - GameCanvas2.menuBottomRight.getHeight(), Graphics.RIGHT | Graphics.BOTTOM);

				// The top edge also leaves room for the second pair of top corner pieces.
				int topEdgeCount = (GameCanvas.screenWidth - GameCanvas2.menuTopLeft.getWidth() - GameCanvas2.menuTopRight.getWidth() - GameCanvas2.menuTopRight2.getWidth() - GameCanvas2.menuTopLeft2.getWidth()) / GameCanvas2.menuTopEdge.getWidth();
				int edgeX = GameCanvas2.menuTopLeft.getWidth() + GameCanvas2.menuTopLeft2.getWidth();
				for (int i = 0; i < topEdgeCount; i++) {
					GameCanvas.graphics.drawImage(GameCanvas2.menuTopEdge, edgeX, 0, Graphics.LEFT | Graphics.TOP);
					edgeX += GameCanvas2.menuTopEdge.getWidth();
				}
				GameCanvas.graphics.drawImage(GameCanvas2.menuTopEdge, GameCanvas.screenWidth - GameCanvas2.menuTopRight.getWidth() - GameCanvas2.menuTopRight2.getWidth(), 0, Graphics.RIGHT | Graphics.TOP);

				int bottomEdgeCount = (GameCanvas.screenWidth - GameCanvas2.menuBottomLeft.getWidth() - GameCanvas2.menuBottomRight.getWidth()) / GameCanvas2.menuBottomEdge.getWidth();
				edgeX = GameCanvas2.menuBottomLeft.getWidth();
				for (int i = 0; i < bottomEdgeCount; i++) {
					GameCanvas.graphics.drawImage(GameCanvas2.menuBottomEdge, edgeX, GameCanvas.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
					edgeX += GameCanvas2.menuBottomEdge.getWidth();
				}
				GameCanvas.graphics.drawImage(GameCanvas2.menuBottomEdge, GameCanvas.screenWidth - GameCanvas2.menuBottomRight.getWidth(), GameCanvas.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);

				int lineY = contentTop;
				// Stops at the page size, at the end of the text, or at contentBottom, whichever
				// comes first.
				for (int i = scrollOffset; i - scrollOffset < visibleCount && i < lineCount && lineY < contentBottom; ) {
					pickedIndex = i;

					if (wrappedLines[i] != null) {
						GameCanvas.graphics.setColor(0x000000);
						// Narrow screens under 140 pixels use a 14-pixel left margin instead of
						// 20.
						BitmapFont.drawText(GameCanvas.graphics, wrappedLines[i], ((GameCanvas.screenWidth < 140) ? 14 : 20), lineY, Graphics.TOP | Graphics.LEFT);
					}
					lineY += lineSpacing;
					i++;
				}

				// The thumb is proportional to the page. Example: bar 148, 12 visible of 30 lines
				// gives 148 * 12 / 30 = 59 pixels; offset 6 puts it 148 * 6 / 30 = 29 pixels down.
				// Taking the larger count keeps the thumb no taller than the bar.
				int barHeight = GameCanvas.screenHeight - GameCanvas2.menuTopRight.getHeight() - GameCanvas2.menuBottomRight.getHeight();
				int totalLines = (visibleCount > lineCount) ? visibleCount : lineCount;
				int thumbHeight = barHeight * visibleCount / totalLines;
				int thumbY = barHeight * scrollOffset / lineCount;

				GameCanvas.graphics.setColor(0xff0000);
				GameCanvas.graphics.fillRect(GameCanvas.screenWidth - 4, GameCanvas2.menuTopRight.getHeight() + thumbY, 3, thumbHeight);
				return;
			}

			if (state == 4) {
				drawBackground(g);
				// Shows which message matches the flag's new value after the key sequence toggled
				// it.
				String cheatText = GameCanvas2.cheatEnabled ? messageOn : messageOff;
				BitmapFont.drawText(GameCanvas.graphics, cheatText, GameCanvas.screenWidth >> 1, listTop + padding + 4, Graphics.HCENTER | Graphics.TOP);
				return;
			}

			if (state == 5) {
				// Touch regions are zeroed so the menu row regions from state 1 no longer apply.
				touchAreas[0][0] = 0;
				touchAreas[0][1] = 0;
				touchAreas[1][0] = 0;
				touchAreas[1][1] = 0;
				touchAreas[2][0] = 0;
				touchAreas[2][1] = 0;

				drawBackground(g);
				int currentY = listTop;

				GameCanvas.graphics.setColor(titleColor);
				BitmapFont.drawText(GameCanvas.graphics, Strings.translate("ENTER_NAME"), GameCanvas.screenWidth >> 1, currentY, Graphics.HCENTER | Graphics.TOP);
				currentY += lineHeight + 4;

				int boxWidth = BitmapFont.getTextWidth("WWWWWWWWWW") + 10;
				GameCanvas.graphics.setColor(0x90788A);
				// Subtraction binds tighter than the shift, so this is (screenWidth - boxWidth) /
				// 2, centring a box wide enough for ten W's plus 10 pixels.
				GameCanvas.graphics.fillRoundRect(GameCanvas.screenWidth - boxWidth >> 1, currentY - 2, boxWidth, lineHeight + 4, 8, 8);

				GameCanvas.graphics.setColor(titleColor);
				BitmapFont.drawText(GameCanvas.graphics, playerName, GameCanvas.screenWidth >> 1, currentY, Graphics.HCENTER | Graphics.TOP);
				currentY += lineHeight + 4;

				BitmapFont.drawText(GameCanvas.graphics, Strings.translate("USE_ARROWS"), GameCanvas.screenWidth >> 1, currentY, Graphics.HCENTER | Graphics.TOP);
				return;
			}

			if (state == 6) {
				drawBackground(g);
				GameCanvas.graphics.setColor(0xF0EAF1);
				// The dialog box covers the middle quarter of the screen: on a 208 screen it
				// starts at 104 - 26 = 78 and is 52 pixels tall.
				GameCanvas.graphics.fillRect(1, (GameCanvas.screenHeight >> 1) - (GameCanvas.screenHeight >> 3), GameCanvas.screenWidth - 2, GameCanvas.screenHeight >> 2);
				GameCanvas.graphics.setColor(0x6739C6);
				GameCanvas.graphics.drawRect(1, (GameCanvas.screenHeight >> 1) - (GameCanvas.screenHeight >> 3), GameCanvas.screenWidth - 2, GameCanvas.screenHeight >> 2);
				BitmapFont.drawText(GameCanvas.graphics, Strings.translate("UPLOAD_QUEST"), GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
				BitmapFont.drawText(GameCanvas.graphics, Strings.translate("NO"), 10, GameCanvas.screenHeight - 13, Graphics.LEFT | Graphics.TOP);
				BitmapFont.drawText(GameCanvas.graphics, Strings.translate("YES"), GameCanvas.screenWidth - 10, GameCanvas.screenHeight - 13, Graphics.RIGHT | Graphics.TOP);
				return;
			}

			if (state == 7) {
				drawBackground(g);
				GameCanvas.graphics.setColor(0xF0EAF1);
				GameCanvas.graphics.fillRect(1, (GameCanvas.screenHeight >> 1) - (GameCanvas.screenHeight >> 3), GameCanvas.screenWidth - 2, GameCanvas.screenHeight >> 2);
				GameCanvas.graphics.setColor(0x6739C6);
				GameCanvas.graphics.drawRect(1, (GameCanvas.screenHeight >> 1) - (GameCanvas.screenHeight >> 3), GameCanvas.screenWidth - 2, GameCanvas.screenHeight >> 2);
				BitmapFont.drawText(GameCanvas.graphics, Strings.translate("UPLOAD_MSG"), GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
				return;
			}

			if (state == 8) {
				drawBackground(g);
				GameCanvas.graphics.setColor(0xF0EAF1);
				GameCanvas.graphics.fillRect(1, (GameCanvas.screenHeight >> 1) - (GameCanvas.screenHeight >> 3), GameCanvas.screenWidth - 2, GameCanvas.screenHeight >> 2);
				GameCanvas.graphics.setColor(0x6739C6);
				GameCanvas.graphics.drawRect(1, (GameCanvas.screenHeight >> 1) - (GameCanvas.screenHeight >> 3), GameCanvas.screenWidth - 2, GameCanvas.screenHeight >> 2);
				BitmapFont.drawText(GameCanvas.graphics, Strings.translate("ERROR"), GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
				BitmapFont.drawText(GameCanvas.graphics, Strings.translate("OK"), GameCanvas.screenWidth - 10, GameCanvas.screenHeight - 13, Graphics.RIGHT | Graphics.TOP);
				return;
			}
		} catch (Exception e) {}
	}

	/**
	 * A state-specific block runs first; states 4, 5 and 7 always return from it. State 1 falls
	 * through to the shared key handling unless the key sequence completes, and the other states
	 * go straight to it.
	 */
	final void handleInput() {
		if (state == 1) {
			needsRedraw = true;
			// A matching key is consumed by clearing lastKeyCode; a mismatch leaves it for other
			// handlers.
			if (Strings.lastKeyCode != 0) {
				if (cheatCode[cheatIndex] == Strings.lastKeyCode) {
					Strings.lastKeyCode = 0;
					cheatIndex++;
					if (cheatIndex == cheatCode.length) {
						cheatIndex = 0;
						// The toggle happens before the message screen shows; state 4 goes back to
						// the menu on fire or right soft.
						GameCanvas2.cheatEnabled = !GameCanvas2.cheatEnabled;
						state = 4;
						return;
					}
				} else {
					cheatIndex = 0;
				}
			}
		} else {
			if (state == 4) {
				if (Strings.rightSoftPressed || Strings.firePressed) {
					Strings.rightSoftPressed = false;
					Strings.firePressed = false;
					needsRedraw = true;
					state = 1;
				}
				return;
			}

			if (state == 5) {
				// Up moves the last character one step forward in charset. Example: "AB" with
				// index 1 becomes "AC"; at '?' (index 41) it wraps to 'A'.
				if (Strings.upPressed) {
					needsRedraw = true;
					Strings.upPressed = false;
					selectedIndex++;
					if (selectedIndex > charset.length() - 1) {
						selectedIndex = 0;
					}
					if (playerName.length() > 0) {
						playerName = playerName.substring(0, playerName.length() - 1) + charset.charAt(selectedIndex);
					} else {
						playerName = "" + charset.charAt(selectedIndex);
					}
					return;
				}

				if (Strings.downPressed) {
					needsRedraw = true;
					Strings.downPressed = false;
					selectedIndex--;
					if (selectedIndex < 0) {
						selectedIndex = charset.length() - 1;
					}
					if (playerName.length() > 0) {
						playerName = playerName.substring(0, playerName.length() - 1) + charset.charAt(selectedIndex);
					} else {
						playerName = "" + charset.charAt(selectedIndex);
					}
					return;
				}

				// Right appends 'A' and restarts the character index, limiting the name to nine
				// characters.
				if (Strings.rightPressed) {
					if (playerName.length() < 9) {
						needsRedraw = true;
						Strings.rightPressed = false;
						selectedIndex = 0;
						playerName += charset.charAt(selectedIndex);
					}
					return;
				}
				if (Strings.leftPressed) {
					needsRedraw = true;
					Strings.leftPressed = false;
					// A one-character name resets to "A" instead of becoming empty.
					if (playerName.length() == 1) {
						selectedIndex = 0;
						playerName = "" + charset.charAt(selectedIndex);
						return;
					}
					playerName = playerName.substring(0, playerName.length() - 1);
					// After dropping the last character, the index follows the new last character,
					// so up and down keep cycling from it; a character outside charset gives 0.
					selectedIndex = charset.indexOf(playerName.charAt(playerName.length() - 1));
					if (selectedIndex == -1) {
						selectedIndex = 0;
						return;
					}
					return;
				}
				// Confirming returns to the menu with item 3 selected and marks that a name was
				// entered.
				if (Strings.rightSoftPressed || Strings.firePressed) {
					Strings.rightSoftPressed = false;
					Strings.firePressed = false;
					state = 1;
					needsRedraw = true;
					selectedIndex = 3;
					nameEntryStarted = true;
				}
				return;
			}

			// The upload runs on the call after the one that entered state 7, so a paint between
			// them can show the message first; the network calls block this method.
			if (state == 7) {
				if (submitScores()) {
					state = 2;
					showScore = true;
					// The player's own lines are hidden when the returned table already holds
					// exactly this name with this score.
					for (int i = 0; i < highNames.length; i++) {
						if (highNames[i].equals(playerName) && highScores[i] == GameCanvas2.score) {
							showScore = false;
							break;
						}
					}
					setItemsWithScores(highNames, highScores);
				} else {
					state = 8;
				}
				needsRedraw = true;
				return;
			}
		}

		itemPicked = false;

		if (Strings.upPressed) {
			needsRedraw = true;
			Strings.upPressed = false;

			// Moving up past the top visible row scrolls the list with it.
			if (state == 1 && selectedIndex > 0) {
				selectedIndex--;
				if (scrollOffset > selectedIndex) {
					scrollOffset = selectedIndex;
				}
			}

			if (state == 2 || state == 3) {
				if (scrollOffset > 0) {
					scrollOffset--;
					return;
				}
				return;
			}
			return;
		}

		if (Strings.downPressed) {
			needsRedraw = true;
			Strings.downPressed = false;

			if (state == 1 && selectedIndex < items.length - 1) {
				selectedIndex++;
				// Moving below the bottom visible row scrolls one step. Example: offset 0, 7 rows,
				// selection 6 to 7: 0 + 7 - 1 = 6 < 7, so offset becomes 1.
				if (scrollOffset + visibleCount - 1 < selectedIndex) {
					scrollOffset++;
				}
			}

			// The table stops scrolling once its last row is at the bottom of the window.
			if (state == 2 && scrollOffset < items.length - visibleCount) {
				scrollOffset++;
			}

			if (state != 3) {
				return;
			}
			// Text stops scrolling once its last line is at the bottom of the page.
			if (scrollOffset + visibleCount < lineCount) {
				scrollOffset++;
				return;
			}
			return;
		}

		if (Strings.rightSoftPressed || Strings.firePressed) {
			needsRedraw = true;
			Strings.rightSoftPressed = false;
			Strings.firePressed = false;

			if (state == 1) {
				itemPicked = true;
			}

			// Picking the last item also sets finished.
			if (state == 1 && itemPicked && selectedIndex == items.length - 1) {
				finished = true;
			}

			// Pages forward to the last drawn line, clamped so the final page stays full. Example:
			// 30 lines, 12 visible: offsets 0, then 11, then 22 clamped to 18.
			if (state == 3 && scrollOffset + visibleCount < lineCount) {
				scrollOffset = pickedIndex;

				if (scrollOffset + visibleCount > lineCount) {
					scrollOffset = lineCount - visibleCount;
				}
			}

			// Fire or right soft walks table to question (6), question to upload (7), and error
			// (8) back to table.
			if (state == 2) {
				state = 6;
				return;
			}

			if (state == 6) {
				state = 7;
				return;
			}

			if (state == 8) {
				state = 2;
				return;
			}
			return;
		}

		if (Strings.leftSoftPressed) {
			Strings.leftSoftPressed = false;
			needsRedraw = true;
			// In the upload question, left soft answers no and returns to the table; in the error
			// screen it does nothing.
			if (state == 6) {
				state = 2;
				return;
			}
			if (state != 8) {
				finished = true;
			}
		}
	}

	/**
	 * Dropping the static images makes the next constructor reload them; the cursor animation is
	 * kept.
	 */
	final void release() {
		items = null;
		wrappedLines = null;
		arrowUpImage = null;
		arrowDownImage = null;
		elementImage = null;
	}

	/**
	 * Starts from a random id and reads the app property named by Strings.midletVersionKey. Each
	 * property character is ANDed with a character of that name, repeating the name as needed, and
	 * zero results are counted. The result is stored in the table under the name as text. Example:
	 * name length 5, two zeros, start 7 gives -(2 * 5) - 7 = -17. If any step throws, the random
	 * id is returned and the table is left unchanged.
	 */
	static int storeChecksum(MIDlet midlet, Hashtable table) {
		int checksum = Strings.nextRandomId();

		try {
			String storeName = new String(Strings.midletVersionKey);
			String appProp = midlet.getAppProperty(storeName);
			byte[] chars = new byte[appProp.length()];
			int zeroCount = 0;
			int keyPos = 0;

			for (int i = 0; i < chars.length; i++) {
				if (keyPos >= storeName.length()) {
					keyPos = 0;
				}
				chars[i] = (byte) (storeName.charAt(keyPos) & appProp.charAt(i));
				if (chars[i] == 0) {
					zeroCount++;
				}
				keyPos++;
			}

			checksum = -(zeroCount * storeName.length()) - checksum;
			table.put(storeName, "" + checksum);
		} catch (Exception e) {}

		return checksum;
	}

	/**
	 * Wraps text content into lines for the scrolling text screen.
	 */
	final void wrapText(String source) {
		String text;
		// Keys starting with "txt_about" take the translated about text, split on '#', and put the
		// app version between the first two parts; it needs at least two parts. Version defaults
		// to "1.0".
		if (!source.startsWith("txt_about")) {
			text = Strings.translate(source) + "\n";
		} else {
			String[] parts = Strings.splitString(Strings.translate("txt_about") + "\n", '#');
			String version = GameMidlet.instance.getAppProperty("MIDlet-Version");
			if (version == null) {
				version = "1.0";
			}
			text = parts[0] + version + parts[1];
			aboutFlag = source.endsWith("6");
		}

		String[] paragraphs = Strings.splitString(text, '\n');
		Vector lines = new Vector();
		// Lines are kept narrower than the screen minus a 32-pixel margin.
		int maxWidth = GameCanvas.screenWidth - 32;

		for (int para = 0; para < paragraphs.length; para++) {
			String currentLine = "";
			String[] words = Strings.splitString(paragraphs[para], ' ');

			for (int word = 0; word < words.length; word++) {
				// A word too wide for a line is split: charsToKeep grows from 2 until the head
				// fits. The head becomes its own line, and the last charsToKeep + 1 characters
				// become the current line. Example: a 12-character word whose first 9 characters
				// fit keeps charsToKeep 2, so the head has 9 characters and the tail 3.
				if (BitmapFont.getTextWidth(words[word]) >= maxWidth) {
					int charsToKeep = 2;
					while (BitmapFont.getTextWidth(words[word].substring(0, words[word].length() - charsToKeep - 1)) >= maxWidth) {
						charsToKeep++;
					}
					lines.addElement(words[word].substring(0, words[word].length() - 1 - charsToKeep));
					currentLine = words[word].substring(words[word].length() - 1 - charsToKeep, words[word].length());
				} else {
					currentLine += words[word];
				}

				// Looks ahead one word: if it would not fit after a space, the current line is
				// added now; otherwise a space is appended.
				if (word + 1 < words.length) {
					String testLine = currentLine + " " + words[word + 1];
					if (BitmapFont.getTextWidth(testLine) >= maxWidth) {
						lines.addElement(currentLine);
						currentLine = "";
					} else {
						currentLine += " ";
					}
				}
			}

			// Each paragraph's last line is added even when empty, so paragraph breaks stay as
			// lines.
			lines.addElement(currentLine);
		}

		wrappedLines = new String[lines.size()];
		lines.copyInto(wrappedLines);

		contentBottom = GameCanvas.screenHeight - (BitmapFont.getLineHeight() << 1);
		contentTop = 20;
		lineSpacing = BitmapFont.getLineHeight() + 3;
		visibleCount = (contentBottom - contentTop) / lineSpacing;
		scrollOffset = 0;
		lineCount = lines.size();
	}

	/**
	 * The index restarts at 0 while playerName keeps its text, so the first up press turns
	 * "ANONYMUS" into "ANONYMUB".
	 */
	final void startNameEntry() {
		selectedIndex = 0;
		itemPicked = false;
		state = 5;
		needsRedraw = true;
	}

	/**
	 * Submits the local high scores to the server and replaces them with the returned table.
	 */
	private static boolean submitScores() {
		String submitUrl = Strings.translate("http://scores.example/servlet/submit_scores?id=79&table=scores&cnt=10");
		int uniqueCount = 0;
		String[] duplicateCheck = new String[highNames.length];

		// Starting at -1 with a pre-increment checks the bounds before highScores[i] is read.
		for (int i = -1; ++i < highNames.length && highScores[i] > 0;) {
			boolean isDuplicate = false;
			for (int j = 0; j < uniqueCount; j++) {
				if (duplicateCheck[j] != null && highNames[i].equals(duplicateCheck[j])) {
					isDuplicate = true;
					break;
				}
			}

			if (isDuplicate) {
				continue;
			} else {
				duplicateCheck[uniqueCount] = highNames[i];
				// Entries are numbered n0, s0, n1, s1 and so on by uniqueCount, so skipped
				// duplicates leave no gaps.
				submitUrl = 
						submitUrl + "&n" + uniqueCount 
						+ "=" + highNames[i]
						+ "&s" + uniqueCount 
						+ "=" + highScores[i];
				uniqueCount++;
			}
		}

		HttpConnection conn = null;
		InputStream inputStream = null;
		DataInputStream dataInput = null;
		boolean success = false;

		try {
			// Every space in the whole URL, names included, becomes an underscore; names read back
			// have underscores turned back into spaces.
			submitUrl = submitUrl.replace(' ', '_');
			Display.getDisplay(GameMidlet.instance).setCurrent(null);
			conn = (HttpConnection) Connector.open(submitUrl, Connector.READ_WRITE, true);
			// The canvas is put back as soon as the connection is open, before any request headers
			// are set. A host that kept it shown would hide it again after showing it anew, and the
			// game would stay paused, so only a hidden canvas is put back.
			if (!GameMidlet.canvas.isShown())
				Display.getDisplay(GameMidlet.instance).setCurrent(GameMidlet.canvas);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml");
			conn.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
			conn.setRequestProperty("Accept-Language", "en");
			conn.setRequestProperty("Accept-Charset", "utf-8; q=0.8");
			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestProperty("Connection", "close");
			inputStream = conn.openInputStream();

			// Any other response code, or an exception, leaves the local table as it was and
			// returns false.
			if (conn.getResponseCode() == 200) {
				dataInput = new DataInputStream(inputStream);
				success = true;
				// The table is cleared first, so insertScore rebuilds it from the server lines
				// alone.
				for (int i = 0; i < highNames.length; i++) {
					highNames[i] = Strings.translate("EMPTY");
					highScores[i] = 0;
				}

				int line = 0;
				String separator = "-*-";

				// Lines without the separator, or with a score that fails to parse, are skipped
				// but still count toward the ten lines read.
				while (line < highNames.length) {
					String responseLine = Strings.readLine(dataInput, false);
					if (responseLine == null) {
						break;
					}
					int sepIndex = responseLine.indexOf(separator);
					if (sepIndex > -1) {
						try {
							int score = Integer.parseInt(responseLine.substring(sepIndex + separator.length(), responseLine.length()), 10);
							insertScore(responseLine.substring(0, sepIndex).replace('_', ' '), score);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					line++;
				}
			}
		} catch (Exception e) {
		} finally {
			// Each close has its own try, so a null or failing stream does not stop the others
			// from closing.
			try { dataInput.close(); } catch (Exception ex) {}
			try { inputStream.close(); } catch (Exception ex) {}
			try { conn.close(); } catch (Exception ex) {}
		}

		GameMidlet.sleep(1L);
		saveScores(1);
		return success;
	}

	/**
	 * Loads high scores from persistent storage.
	 */
	static void loadScores(int slot) {
		// Reads record 1 of store "hs1": a one-byte count, then a UTF name and an int score per
		// entry, as saveScores writes them. Any exception leaves the rest of the table as it was.
		try {
			RecordStore rs = RecordStore.openRecordStore("hs" + 1, true);
			if (rs.getNumRecords() != 0) {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
				int count = dis.read();
				for (int i = 0; i < count; i++) {
					highNames[i] = dis.readUTF();
					highScores[i] = dis.readInt();
				}
				dis.close();
			}
			rs.closeRecordStore();
			System.gc();
		} catch (Exception e) {}
	}

	/**
	 * Saves high scores to persistent storage.
	 */
	static void saveScores(int slot) {
		// Writes the count as one byte, since write keeps only the low 8 bits, followed by name
		// and score pairs.
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("hs" + 1, true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			dos.write(highNames.length);
			for (int i = 0; i < highScores.length; i++) {
				dos.writeUTF(highNames[i]);
				dos.writeInt(highScores[i]);
			}

			byte[] data = baos.toByteArray();
			// A new store's first record gets id 1, so after the first save, later saves overwrite
			// that same record.
			if (rs.getNumRecords() != 0) {
				rs.setRecord(1, data, 0, data.length);
			} else {
				rs.addRecord(data, 0, data.length);
			}
			rs.closeRecordStore();
			dos.close();
		} catch (Exception e) {
			// A failed write, such as a full store, still closes the store.
			try { rs.closeRecordStore(); } catch (Exception ex) {}
		}
	}

	/**
	 * Inserts a score into the high scores list in sorted position.
	 */
	static boolean insertScore(String name, int score) {
		// Puts the score at the first slot holding a strictly lower score and shifts the rest
		// down, dropping the last entry. Equal scores go after existing ones. Example: scores 500,
		// 300, 300, 0 with 300 inserted gives index 3. Each insert saves the whole table; a score
		// not above any entry returns false and changes nothing.
		for (int i = 0; i < highNames.length; i++) {
			if (highScores[i] < score) {
				System.arraycopy(highNames, i, highNames, i + 1, highNames.length - i - 1);
				System.arraycopy(highScores, i, highScores, i + 1, highScores.length - i - 1);
				highNames[i] = name;
				highScores[i] = score;
				saveScores(1);
				return true;
			}
		}
		return false;
	}

	private int scrollIndex;
}
