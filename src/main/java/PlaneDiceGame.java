/*
 * Runs a four-team dice race game on a Screen: handleKey turns mapped key codes into changes of
 * the byte field state, update advances that state's animation or turn logic once per frame, and
 * render draws it. Sixteen Piece objects form four teams of four, where team = index / 4, and the
 * three entry points share them along with selected, dice and the rolled, moved and aiRolled flags
 * that hand control between the key handler and the computer-turn code in update. A roll starts
 * when rolling is set and diceSettled cleared; finishRoll then animates the dice, draws the value,
 * picks a first piece and sets moveCase, which update reads to decide when the turn passes. The
 * unlock level and the tutorial flag persist through SaveStore as one byte followed by one
 * boolean, read in the constructor and written by saveProgress.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class PlaneDiceGame extends Screen {

	/**
	 * Every branch of handleKey, update and render switches on this value; 6, 15 and 16 are the
	 * in-game screens, and all changes except the final one in openWebsiteAndExit go through
	 * setState.
	 */
	private byte state;            // 当前界面
	/**
	 * Set before the pause (18), result (17) and blast (26) screens so they can return; the result
	 * screen also checks whether it equals 16 to decide on unlocking.
	 */
	private byte prevState;        // 需要返回的界面
	private ExitDialog exitDialog;
	private byte diceFrame = 0;    // 骰子第几张图
	private byte selected;         // 选好的棋子ID
	/**
	 * 7 is the human team and 8 to 10 the computer teams, so turn - 7 is the team index used for
	 * the turn arrow, the portrait and the dice start corner.
	 */
	private byte turn = 7;         // 当前玩家 (7~10)
	private byte winner;           // 胜利队伍ID
	private byte menuIndex;        // 主菜单选择ID
	private byte gameMode;
	/**
	 * Stored as one byte; the result screen raises it by one per human win up to 10, and the
	 * character picker lets boyIndex reach unlockLevel + 1 while it is at most 4.
	 */
	private byte unlockLevel;      // 解锁等级
	private byte boyIndex;         // 选中的角色ID
	/**
	 * Falls by 10 each frame in state 5; once it reaches -193 the menu also starts sliding through
	 * menuOffset.
	 */
	private int planeOffset;       // 飞机往左一直开
	private int menuOffset;
	/**
	 * Grows from 0 to 140 in steps of 10 while a roll animates; drawDice adds or subtracts it from
	 * a corner position so every team's dice ends at the same spot.
	 */
	private int diceTravel = 0;    // 骰子飞入的过程
	private int logoTimer;
	/**
	 * Index / 4 gives the team, so pieces 0 to 3 belong to the human in the computer modes.
	 */
	private Piece[] pieces = new Piece[16]; // 16个飞机
	/**
	 * Starts true so the first roll key is accepted; cleared while a roll animates and set again
	 * by finishRoll.
	 */
	private boolean diceSettled = true;
	/**
	 * For a human turn, true from the moment the dice is thrown until the move is committed by the
	 * next press of the same key.
	 */
	private boolean rolled;
	private boolean choosing;
	private boolean rolling;
	private boolean aiRolled;
	private boolean moved;
	private boolean aiMoved;
	private boolean aiChose;
	private boolean hasRolled;
	private TextEntryRenderer textRenderer;
	/**
	 * The face shown is dice + 1, so a value of 5 means a six throughout the move logic.
	 */
	private byte dice = 0;         // 骰子结果 (0~5)
	private int creditsY;          // 卷轴高度
	private boolean showLogo;
	private boolean creditsDone;
	private int[] glyphs;          // 名字的字模索引
	private String playerName = ""; // 名字
	private int blastFrame;
	private int blastX;
	private int blastY;
	private byte blastTick;
	private boolean tutorialSeen;
	private boolean tutorialShown;
	private byte tutorialPage;
	private int vsScrollA;
	private int vsScrollB;
	private int vsSlide;
	private int vsProgress;
	private boolean vsSlideStarted;
	private boolean vsReady;
	private byte subMenuIndex;
	private boolean subMenuHelp;
	private byte soundOption;
	private byte optionReturnState;
	private byte helpPage;
	private byte logoIndex;
	private int menuAnimA;
	private int menuAnimB;
	private int menuAnimC;
	private byte menuChoice;
	private byte tick;
	private byte cursorFrame;
	private byte panelSlide;
	private byte flashFrame;
	/**
	 * 0 means closed and 104 fully open; keys act on the item panel only at exactly 104 and on the
	 * board only at exactly 0.
	 */
	private byte itemPanelY;       // 道具栏弹出高度
	private boolean itemPanelOpen;
	/**
	 * When set, finishRoll takes the face from itemIndex instead of the random generator, so slot
	 * i gives face i + 1.
	 */
	private boolean useItemDice;   // 用道具指定点数
	private byte itemIndex;
	/**
	 * One use counter per item slot, compared against itemLimit; both game-entry screens reset all
	 * six to 0.
	 */
	private byte[] itemUses = new byte[6];
	private byte itemLimit = 1;
	/**
	 * Set by finishRoll: 1 for a six, 2 when no piece is movable, 3 for exactly one movable piece,
	 * 4 for more.
	 */
	private byte moveCase;         // 掷骰后的走法类型
	/**
	 * Filled by countMovablePieces with indices of launched, unscored pieces of the selected team;
	 * only the first count entries belong to the latest count.
	 */
	private int[] candidates;      // 候选数组

	public PlaneDiceGame() {
		// Loads the saved unlock level and tutorial flag when a record exists; on a first run both
		// keep their defaults of 0 and false.
		SaveStore store = new SaveStore("test");
		if (!store.isEmpty()) {
			byte[] data = store.read();
			DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
			try {
				unlockLevel = dataInputStream.readByte();
				tutorialSeen = dataInputStream.readBoolean();
			} catch (IOException error) {
				error.printStackTrace();
			}
		}
		store.close();
		// Allows each item slot to be used once per game until something raises it.
		itemLimit = 1;
		textRenderer = new TextEntryRenderer();
		for (int i = 0; i < pieces.length; i++) {
			pieces[i] = new Piece(i);
		}
		candidates = new int[4];
		// With a non-empty name the credits screen draws the sound prompt instead of the name
		// entry and moves to the main menu after its second pass.
		playerName = "tom";
		// Both branches open the logo screen; only the music call differs.
		if (Screen.musicEnabled) {
			Screen.playMusic("musce_bg", -1);
			setState((byte) 1);
		} else {
			Screen.stopMusic();
			setState((byte) 1);
		}
		// Writes the values straight back, so a record exists after the first launch even if
		// nothing was unlocked.
		saveProgress();
	}

	/**
	 * Clears the per-round turn flags and hands the turn back to the human; piece positions and
	 * item counters are reset separately by the callers.
	 */
	private void resetRound() {
		itemLimit = 1;
		gameMode = 0;
		panelSlide = 0;
		selected = 0;
		turn = 7;
		diceTravel = 0;
		hasRolled = false;
		diceSettled = true;
		rolled = false;
		choosing = false;
		rolling = false;
		aiRolled = false;
		moved = false;
		aiMoved = false;
		aiChose = false;
	}

	/**
	 * Every screen change calls Screen.clearImageCache here, so images loaded for the old screen
	 * are requested again through Screen.loadImage by the new one.
	 */
	private void setState(byte newState) {
		state = newState;
		Screen.clearImageCache();
	}

	/**
	 * Maps the raw event through Screen.mapKeyCode and acts on the mapped code according to the
	 * current screen; screens not listed ignore keys.
	 */
	public final void handleKey(int event) {
		int b = Screen.mapKeyCode(event);
		switch (state) {
		// Help pages run from 0 to 2 and stop at the ends instead of wrapping.
		case 2: {
			switch (b) {
			case -7:
				setState((byte) 3);
				helpPage = 0;
				break;
			case -4:
				if (helpPage < 2) {
					helpPage++;
				}
				break;
			case -3:
				if (helpPage > 0) {
					helpPage--;
				}
				break;
			}
			break;
		}
		// Main menu with seven items; the cursor wraps from 6 to 0 and back.
		case 3: {
			switch (b) {
			case -7:
				break;
			case -5:
				switch (menuIndex) {
				// Items 0 and 1 both start the slide-out screen 5; menuChoice remembers which, and
				// update later routes 1 to character select (11) and 0 to mode select (14).
				case 0:
					menuChoice = menuIndex;
					setState((byte) 5);
					break;
				case 1:
					menuChoice = menuIndex;
					setState((byte) 5);
					break;
				case 2:
					setState((byte) 31);
					break;
				case 3:
					// Remembers the menu so the sound screen returns here; soundOption starts on
					// the row that matches the current music flag.
					optionReturnState = state;
					if (Screen.musicEnabled) {
						soundOption = 0;
					} else {
						soundOption = 1;
					}
					setState((byte) 19); // 声音
					break;
				case 4:
					setState((byte) 2);
					break;
				case 5:
					setState((byte) 4);
					break;
				case 6:
					optionReturnState = state;
					// A fresh dialog is made each time, so its result starts unset and update
					// waits on it in state 30.
					exitDialog = new ExitDialog();
					setState((byte) 30);
					break;
				}
				break;
			case -4:
				if (menuIndex < 6) {
					menuIndex++;
				} else {
					menuIndex = 0;
				}
				break;
			case -3:
				if (menuIndex > 0) {
					menuIndex--;
				} else {
					menuIndex = 6;
				}
				break;
			}
			break;
		}
		case 4: {
			switch (b) {
			case -7:
				setState((byte) 3);
				helpPage = 0;
				break;
			}
			break;
		}
		case 6: {
			switch (b) {
			case -7:
				// The item panel can only be toggled on the human turn.
				if (turn == 7) {
					itemPanelOpen = !itemPanelOpen;
				}
				break;
			case -6:
				if (itemPanelY == 0) {
					prevState = state;
					setState((byte) 18); // 暂停
					subMenuIndex = 0;
				}
				break;
			case -5:
				if (itemPanelY == 0) {
					// The first press throws the dice; the next press with rolled set commits the
					// move of the selected piece.
					if (turn == 7 && diceSettled) {
						if (!rolled) {
							diceTravel = 0;
							diceSettled = false;
							rolling = true;
							rolled = true;
							hasRolled = true;
							return;
						}
						// A launched piece moves dice + 1 steps; a six does not set moved, so the
						// turn does not pass and the player throws again.
						if (pieces[selected].launched) {
							pieces[selected].targetPos += dice + 1;
							pieces[selected].canJump = true;
							if (dice + 1 != 6) {
								moved = true;
							}
						} else if (dice + 1 == 6) {
							pieces[selected].sendToStart();
							pieces[selected].canJump = true;
						}
						rolled = false;
						choosing = false;
					}
					break;
				}
				// With the panel fully open and the slot still under its limit, the key throws a
				// dice whose face is fixed to itemIndex + 1 and closes the panel.
				if (itemPanelY == 104 && itemUses[itemIndex] < itemLimit) {
					useItemDice = true;
					itemPanelY = 0;
					itemPanelOpen = false;
					itemUses[itemIndex]++;
					diceTravel = 0;
					diceSettled = false;
					rolling = true;
					rolled = true;
					hasRolled = true;
				}
				break;
			case -2:
				if (itemPanelY == 0) {
					if (rolled) {
						int i;
						// Steps selected forward through the human team 0 to 3, stopping at the
						// first unscored piece that is launched or any piece on a six; for example
						// selected 1 with piece 2 scored and piece 3 launched stops at 3.
						for (i = 0; i < 4; i++) {
							selected++;
							if (selected > 3) {
								selected = 0;
							}
							if (!pieces[selected].scored && (pieces[selected].launched || dice == 5)) {
								break;
							}
						}
						// When none of the four qualifies the loop ends with i at 4 and the
						// selection falls back to piece 0.
						if (i > 3) {
							selected = 0;
						}
					}
					break;
				}
				if (itemPanelY == 104) {
					if (itemIndex < 5) {
						itemIndex++;
					} else {
						itemIndex = 0;
					}
				}
				break;
			case -1:
				if (itemPanelY == 0) {
					if (rolled) {
						int i;
						for (i = 0; i < 4; i++) {
							selected--;
							if (selected < 0) {
								selected = 3;
							}
							if (!pieces[selected].scored && (pieces[selected].launched || dice == 5)) {
								break;
							}
						}
						if (i > 3) {
							selected = 0;
						}
					}
					break;
				}
				if (itemPanelY == 104) {
					if (itemIndex > 0) {
						itemIndex--;
					} else {
						itemIndex = 5;
					}
				}
				break;
			}
			break;
		}
		// Character select; picking a character also resets item use counters.
		case 11: {
			switch (b) {
			case -7:
				gameMode = 0;
				setState((byte) 3);
				break;
			case -6:
			case -5:
				gameMode = 2;
				for (int i = 0; i < itemUses.length; i++) {
					itemUses[i] = 0;
				}
				itemIndex = 0;
				// 未解锁的角色进入提示界面
				if (boyIndex - unlockLevel >= 1) {
					setState((byte) 20);
				} else {
					setState((byte) 21);
				}
				break;
			case -4:
				// Up to level 4 the cursor covers the unlocked characters plus one more; above it
				// all six, 0 to 5, are reachable.
				if (unlockLevel <= 4) {
					if (boyIndex < unlockLevel + 1) {
						boyIndex++;
					} else {
						boyIndex = 0;
					}
				} else if (boyIndex < 5) {
					boyIndex++;
				} else {
					boyIndex = 0;
				}
				break;
			case -3:
				if (unlockLevel <= 4) {
					if (boyIndex > 0) {
						boyIndex--;
					} else {
						boyIndex = (byte) (unlockLevel + 1);
					}
				} else if (boyIndex > 0) {
					boyIndex--;
				} else {
					boyIndex = 5;
				}
				break;
			}
			break;
		}
		case 12: { // 是否开启音效
			switch (b) {
			case -7:
				Screen.stopMusic();
				setState((byte) 3);
				break;
			case -6:
				Screen.playMusic("musce_bg", -1);
				setState((byte) 3);
				break;
			}
			break;
		}
		// Mode select between mode 0 and mode 1, which update later turns into screens 6 and 15.
		case 14: {
			switch (b) {
			case -7:
				setState((byte) 3);
				break;
			case -6:
			case -5:
				for (int i = 0; i < itemUses.length; i++) {
					itemUses[i] = 0;
				}
				itemIndex = 0;
				// Mode 0 also rewinds the tutorial; once tutorialSeen is saved it stays off.
				if (gameMode == 0) {
					// Both modes go through the start screen 24 with tick cleared, since update
					// counts tick there before the board opens.
					setState((byte) 24);
					tick = 0;
					tutorialPage = 0;
				} else if (gameMode == 1) {
					setState((byte) 24);
					tick = 0;
				}
				break;
			case -2:
				if (gameMode < 1) {
					gameMode++;
				} else {
					gameMode = 0;
				}
				break;
			case -1:
				if (gameMode > 0) {
					gameMode--;
				} else {
					gameMode = 1;
				}
				break;
			}
			break;
		}
		// Mode in which update moves every team by keys, so the keys act whatever the turn is.
		case 15: {
			switch (b) {
			case -6:
				prevState = state;
				setState((byte) 18); // 暂停
				subMenuIndex = 0;
				break;
			case -5:
				// Same throw-then-commit sequence as the human turn in the other modes, but not
				// limited to turn 7.
				if (diceSettled) {
					if (!rolled) {
						diceTravel = 0;
						diceSettled = false;
						rolling = true;
						rolled = true;
						hasRolled = true;
						break;
					}
					if (pieces[selected].launched) {
						pieces[selected].targetPos += dice + 1;
						pieces[selected].canJump = true;
						if (dice + 1 != 6) {
							moved = true;
						}
					} else if (dice + 1 == 6) {
						pieces[selected].sendToStart();
						pieces[selected].canJump = true;
					}
					rolled = false;
					choosing = false;
				}
				break;
			case -4:
			case -2: {
				// Cycles selected inside its own team's block, group * 4 to group * 4 + 3, and
				// stops at the first unscored piece that is launched or any piece on a six.
				int group = selected / 4;
				for (int i = group; i < (group << 2) + 4; i++) {
					selected++;
					if (selected > (group << 2) + 3) {
						selected = (byte) (group << 2);
					}
					if (!pieces[selected].scored && (pieces[selected].launched || dice == 5)) {
						return;
					}
				}
				break;
			}
			case -3:
			case -1: {
				int group = selected / 4;
				for (int i = group; i < (group << 2) + 4; i++) {
					selected--;
					if (selected < group << 2) {
						selected = (byte) ((group << 2) + 3);
					}
					if (!pieces[selected].scored && (pieces[selected].launched || dice == 5)) {
						return;
					}
				}
				break;
			}
			}
			break;
		}
		// Character mode; handled like screen 6 but the left and right codes also move the
		// selection.
		case 16: {
			switch (b) {
			case -7:
				if (turn == 7) {
					itemPanelOpen = !itemPanelOpen;
				}
				break;
			case -6:
				if (itemPanelY == 0) {
					prevState = state;
					setState((byte) 18); // 暂停
					subMenuIndex = 0;
				}
				break;
			case -5:
				if (itemPanelY == 0) {
					if (turn == 7 && diceSettled) {
						if (!rolled) {
							diceTravel = 0;
							diceSettled = false;
							rolling = true;
							rolled = true;
							hasRolled = true;
							return;
						}
						if (pieces[selected].launched) {
							pieces[selected].targetPos += dice + 1;
							pieces[selected].canJump = true;
							if (dice + 1 != 6) {
								moved = true;
							}
						} else if (dice + 1 == 6) {
							pieces[selected].sendToStart();
							pieces[selected].canJump = true;
						}
						rolled = false;
						choosing = false;
					}
					break;
				}
				if (itemPanelY == 104 && itemUses[itemIndex] < itemLimit) {
					useItemDice = true;
					itemPanelY = 0;
					itemPanelOpen = false;
					itemUses[itemIndex]++;
					diceTravel = 0;
					diceSettled = false;
					rolling = true;
					rolled = true;
					hasRolled = true;
				}
				break;
			case -4:
			case -2:
				if (itemPanelY == 0) {
					if (rolled) {
						int i;
						for (i = 0; i < 4; i++) {
							selected++;
							if (selected > 3) {
								selected = 0;
							}
							if (!pieces[selected].scored && (pieces[selected].launched || dice == 5)) {
								break;
							}
						}
						if (i > 3) {
							selected = 0;
						}
					}
					break;
				}
				if (itemPanelY == 104) {
					if (itemIndex < 5) {
						itemIndex++;
					} else {
						itemIndex = 0;
					}
				}
				break;
			case -3:
			case -1:
				if (itemPanelY == 0) {
					if (rolled) {
						int i;
						for (i = 0; i < 4; i++) {
							selected--;
							if (selected < 0) {
								selected = 3;
							}
							if (!pieces[selected].scored && (pieces[selected].launched || dice == 5)) {
								break;
							}
						}
						if (i > 3) {
							selected = 0;
						}
					}
					break;
				}
				if (itemPanelY == 104) {
					if (itemIndex > 0) {
						itemIndex--;
					} else {
						itemIndex = 5;
					}
				}
				break;
			}
			break;
		}
		// Result screen: the three listed codes all leave it.
		case 17: {
			switch (b) {
			case -7:
			case -6:
			case -5:
				// After a character game a human win (team 0) raises and saves the unlock level,
				// then the board and round are reset and play returns to character select.
				if (prevState == 16) {
					setState((byte) 11);
					if (winner == 0) {
						if (unlockLevel < 10) {
							unlockLevel++;
						}
						saveProgress();
					}
					for (int i = 0; i < pieces.length; i++) {
						pieces[i].resetToBase();
						pieces[i].scored = false;
						pieces[i].idle = false;
						pieces[i].canJump = false;
						pieces[i].onShortcut = false;
						pieces[i].launched = false;
						pieces[i].turnedBack = false;
						pieces[i].homeIndex = 0;
						pieces[i].homeStep = 0;
					}
					resetRound();
					break;
				}
				// After the other modes the same reset happens but play returns to the main menu,
				// with no unlock.
				setState((byte) 3);
				for (int i = 0; i < pieces.length; i++) {
					pieces[i].resetToBase();
					pieces[i].scored = false;
					pieces[i].idle = false;
					pieces[i].canJump = false;
					pieces[i].onShortcut = false;
					pieces[i].launched = false;
					pieces[i].turnedBack = false;
					pieces[i].homeIndex = 0;
					pieces[i].homeStep = 0;
				}
				resetRound();
				break;
			}
			break;
		}
		// Pause menu with five items wrapping 0 to 4; while the help overlay is open the arrow
		// codes page the help and -7 closes it instead of leaving.
		case 18: {
			switch (b) {
			case -7:
				if (!subMenuHelp) {
					setState(prevState);
					break;
				}
				subMenuHelp = false;
				helpPage = 0;
				break;
			case -6:
			case -5:
				if (!subMenuHelp) {
					if (subMenuIndex == 0) {
						setState(prevState);
					} else if (subMenuIndex == 1) {
						optionReturnState = state;
						if (Screen.musicEnabled) {
							soundOption = 0;
						} else {
							soundOption = 1;
						}
						setState((byte) 19); // 声音
					} else if (subMenuIndex == 2) {
						subMenuHelp = true;
					} else if (subMenuIndex == 3) {
						setState((byte) 32);
					} else if (subMenuIndex == 4) {
						optionReturnState = state;
						exitDialog = new ExitDialog();
						setState((byte) 30);
					}
				}
				break;
			case -4:
				if (subMenuHelp && helpPage < 2) {
					helpPage++;
				}
				break;
			case -3:
				if (subMenuHelp && helpPage > 0) {
					helpPage--;
				}
				break;
			case -2:
				if (!subMenuHelp) {
					if (subMenuIndex < 4) {
						subMenuIndex++;
					} else {
						subMenuIndex = 0;
					}
				}
				break;
			case -1:
				if (!subMenuHelp) {
					if (subMenuIndex > 0) {
						subMenuIndex--;
					} else {
						subMenuIndex = 4;
					}
				}
				break;
			}
			break;
		}
		// Sound screen: moving the cursor switches Screen.musicEnabled and the music at once,
		// while -5 only starts or stops the music again.
		case 19: {
			switch (b) {
			case -7:
				// Returns to whichever menu opened this screen, the main menu or the pause menu.
				setState(optionReturnState);
				break;
			case -5:
				if (soundOption == 0) {
					Screen.playMusic("musce_bg", -1);
				} else if (soundOption == 1) {
					Screen.stopMusic();
				}
				break;
			case -4:
			case -2:
				if (soundOption < 1) {
					soundOption++;
				} else {
					soundOption = 0;
				}
				if (soundOption == 0) {
					Screen.musicEnabled = true;
					Screen.playMusic("musce_bg", -1);
				} else if (soundOption == 1) {
					Screen.musicEnabled = false;
					Screen.stopMusic();
				}
				break;
			case -3:
			case -1:
				if (soundOption > 0) {
					soundOption--;
				} else {
					soundOption = 1;
				}
				if (soundOption == 0) {
					Screen.musicEnabled = true;
					Screen.playMusic("musce_bg", -1);
				} else if (soundOption == 1) {
					Screen.musicEnabled = false;
					Screen.stopMusic();
				}
				break;
			}
			break;
		}
		// Locked-character prompt: any key returns to character select.
		case 20:
			setState((byte) 11);
			break;
		// Each key press returns to the board and marks the page as shown for this turn; pages
		// advance one per press up to 4, and the press made on page 4 saves tutorialSeen so the
		// tutorial never opens again.
		case 25: { // 第一次提示
			setState((byte) 6);
			tutorialShown = true;
			if (tutorialPage < 4) {
				tutorialPage++;
				break;
			}
			tutorialSeen = true;
			saveProgress();
			break;
		}
		// The exit dialog takes the keys; update reads its result.
		case 30:
			exitDialog.handleKey(b);
			break;
		// Confirm-return screen reached from the pause menu: -7 goes back to pause, -6 resets
		// everything and shows the main menu.
		case 32: {
			switch (b) {
			case -7:
				setState((byte) 18);
				break;
			case -6:
				setState((byte) 3);
				for (int i = 0; i < pieces.length; i++) {
					pieces[i].resetToBase();
					pieces[i].scored = false;
					pieces[i].idle = false;
					pieces[i].canJump = false;
					pieces[i].onShortcut = false;
					pieces[i].launched = false;
					pieces[i].turnedBack = false;
					pieces[i].homeIndex = 0;
					pieces[i].homeStep = 0;
				}
				resetRound();
				break;
			}
			break;
		}
		}
	}

	/**
	 * Draws the current screen; several cases also advance tick or the dice frame, so drawing
	 * speed affects those animations.
	 */
	public final void render(Graphics g) {
		switch (state) {
		case 1: { // Logo
			// Centres the current logo image on the screen.
			g.drawImage(Screen.loadImage("logo" + logoIndex), (Screen.screenWidth >> 1)
					- (Screen.loadImage("logo" + logoIndex).getWidth() >> 1),
					(Screen.screenHeight >> 1)
							- (Screen.loadImage("logo" + logoIndex).getHeight() >> 1), 0);
			break;
		}
		case 2:
			drawHelp(g);
			break;
		case 3: { // main
			g.drawImage(Screen.loadImage("menu_bg"), 0, 0, 0);
			// Menu item labels sit in one image in rows 14 px high, so menuIndex * 14 picks the
			// row; the two 17 x 20 cells at y 98 are the left and right arrows.
			Screen.drawClipped(Screen.loadImage("menu"), 0, menuIndex * 14,
					(Screen.screenWidth >> 1)
							- (Screen.loadImage("menu").getWidth() >> 1), 272,
					57, 14, g);
			Screen.drawClipped(Screen.loadImage("menu"), 17, 98, (Screen.screenWidth >> 1)
					- Screen.loadImage("menu").getWidth(), 270, 17, 20, g);
			Screen.drawClipped(Screen.loadImage("menu"), 0, 98, (Screen.screenWidth >> 1)
					+ (Screen.loadImage("menu").getWidth() >> 1) + 15, 270, 17, 20, g);
			break;
		}
		case 4: {
			g.drawImage(Screen.loadImage("help_di"), 0, 0, 0);
			g.drawImage(Screen.loadImage("back"), (Screen.screenWidth)
					- Screen.loadImage("back").getWidth() - 5,
					(Screen.screenHeight) - Screen.loadImage("back").getHeight() - 5,
					0);
			g.drawImage(Screen.loadImage("help3"), (Screen.screenWidth) / 2
					- Screen.loadImage("help3").getWidth() / 2, Screen.screenHeight
					/ 2 - Screen.loadImage("help3").getHeight() / 2, 0);
			break;
		}
		case 5: {
			if (menuChoice == 1) {
				g.drawImage(Screen.loadImage("boyOpt"), 0, 0, 0);
			} else if (menuChoice == 0) {
				g.drawImage(Screen.loadImage("ms_di"), 0, 0, 0);
			}
			// Same menu as screen 3 shifted by menuOffset, with the plane image entering from the
			// right edge as planeOffset goes negative.
			g.drawImage(Screen.loadImage("menu_bg"), menuOffset, 0, 0);
			Screen.drawClipped(Screen.loadImage("menu"), 0, menuIndex * 14,
					(Screen.screenWidth >> 1) - (Screen.loadImage("menu").getWidth() >> 1) + menuOffset, 272,
					57, 14, g);
			Screen.drawClipped(Screen.loadImage("menu"), 17, 98, (Screen.screenWidth >> 1) - Screen.loadImage("menu")
					.getWidth() + menuOffset, 270, 17, 20, g);
			Screen.drawClipped(Screen.loadImage("menu"), 0, 98, ((Screen.screenWidth >> 1) + (Screen.loadImage("menu")
					.getWidth() >> 1) + 15) + menuOffset, 270, 17, 20, g);
			g.drawImage(Screen.loadImage("plane_gc"), Screen.screenWidth + planeOffset, 0, 0);
			break;
		}
		case 6:
		case 15:
		case 16: { // 游戏中
			drawBoard(g);
			drawDice(g);
			break;
		}
		case 11: {
			drawBoyOptions(g);
			break;
		}
		case 12: { // 是否开启音效
			drawSoundPrompt(g, "是/否开启游戏声音?");
			break;
		}
		case 14: {
			g.drawImage(Screen.loadImage("ms_di"), 0, 0, 0);
			// Blinks the mode frame: with tick cycling 0 to 9 it shows on 6 of every 10 frames, at
			// y 88 for mode 0 and 170 for mode 1.
			tick++;
			tick %= 10;
			if (tick <= 5) {
				g.drawImage(Screen.loadImage("ms_kuang"), 0, 88 + gameMode * 82,
						0);
			}
			Screen.drawClipped(Screen.loadImage("menu"), 17, 98, 182, 104
					+ gameMode * 82, 17, 20, g);
			break;
		}
		case 17:
			drawBoard(g);
			drawDice(g);
			// The result image holds two 178 x 42 rows; a team 0 win uses the row at y 42, any
			// other winner the row at 0, centred by subtracting half of each size.
			if (winner == 0) {
				Screen.drawClipped(Screen.loadImage("winOrLose"), 0, 42, (Screen.screenWidth >> 1) - 89, (Screen.screenHeight >> 1) - 21,
						178, 42, g);
			} else {
				Screen.drawClipped(Screen.loadImage("winOrLose"), 0, 0, (Screen.screenWidth >> 1) - 89, (Screen.screenHeight >> 1) - 21,
						178, 42, g);
			}
			break;
		case 18: { // 暂停
			drawBoard(g);
			drawDice(g);
			g.drawImage(Screen.loadImage("subMenu"),
					(Screen.screenWidth >> 1) - (Screen.loadImage("subMenu").getWidth() >> 1),
					(Screen.screenHeight >> 1) - (Screen.loadImage("subMenu").getHeight() >> 1), 0);
			// The cursor moves down 17 px per pause item.
			Screen.drawClipped(Screen.loadImage("menu"), 0, 98,
					(Screen.screenWidth / 2 - Screen.loadImage("subMenu").getWidth() / 2 - 17) - 5,
					(Screen.screenHeight / 2 - Screen.loadImage("subMenu").getHeight() / 2 - 3)
							+ subMenuIndex * 17, 17,
					20, g);
			if (subMenuHelp) {
				drawHelp(g);
			}
			break;
		}
		case 19: {
			g.drawImage(Screen.loadImage("about_di"), 0, 0, 0);
			Screen.drawClipped(Screen.loadImage("about"), 0, 22,
					(Screen.screenWidth >> 1) - 40, 4, 81, 22, g);
			Screen.drawClipped(Screen.loadImage("send"), 0, 0, (Screen.screenWidth >> 1) - 28, 110,
					56, 14, g);
			Screen.drawClipped(Screen.loadImage("send"), 0, 14,
					(Screen.screenWidth >> 1) - 28, 178, 56, 14, g);
			// The cursor y is 108 + soundOption * 68, that is 108 or 176, beside the two option
			// rows drawn at 110 and 178.
			Screen.drawClipped(Screen.loadImage("menu"), 0, 98,
					((Screen.screenWidth >> 1) - 28) - 30, 108 + soundOption * 68,
					17, 20, g);
			g.drawImage(Screen.loadImage("back"), (Screen.screenWidth)
					- Screen.loadImage("back").getWidth() - 5,
					(Screen.screenHeight) - Screen.loadImage("back").getHeight() - 5,
					0);
			break;
		}
		case 20:
			drawBoyOptions(g);
			// Blinks the lock notice: tick cycles 0 to 19 and the image shows on 16 of every 20
			// frames.
			tick++;
			tick %= 20;
			if (tick <= 15) {
				g.drawImage(Screen.loadImage("jg"), 12, 230, 0);
			}
			break;
		case 21: {
			g.setColor(0);
			g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
			g.drawImage(Screen.loadImage("vs_xing"), 0, 145, 0);
			// Two copies of each strip scroll in opposite directions on rows 47 and 189, driven by
			// the two scroll counters update wraps.
			g.drawImage(Screen.loadImage("vs_di"), 240 - vsScrollA, 47, 0);
			g.drawImage(Screen.loadImage("vs_di"), 480 - vsScrollB, 47, 0);
			g.drawImage(Screen.loadImage("vs_di"), -240 + vsScrollA, 189, 0);
			g.drawImage(Screen.loadImage("vs_di"), -480 + vsScrollB, 189, 0);
			// The chosen opponent slides in from x -77 while the player's portrait slides in from
			// the right edge by the same vsSlide.
			Screen.drawClipped(Screen.loadImage("boy"), boyIndex * 77, 0, -77 + vsSlide, 47,
					77, 63, g);
			g.drawImage(Screen.loadImage("myboy"),
					Screen.screenWidth - vsSlide - 10, 189, 0);
			g.drawImage(Screen.loadImage("vs_jdt"), 49, 296, 0);

			g.setColor(255, 255, 255);
			// The bar fill grows with vsProgress, up to 150 px.
			g.fillRect(50, 297, vsProgress, 4);
			if (vsReady) {
				// Right-aligned at 30 + length * 8, so the name always starts at x 30; for "tom"
				// the end is 54 and the first glyph is drawn at 54 - 24 = 30.
				drawNameInput(g, playerName, 30 + (playerName.length() << 3), 260, true);

				switch (boyIndex) {
				case 0:
					Screen.drawClipped(Screen.loadImage("name"), 100, 0, 155,
							117, 57, 14, g);
					break;
				case 1:
					Screen.drawClipped(Screen.loadImage("name"), 29, 0, 150,
							117, 71, 14, g);
					break;
				case 2:
					Screen.drawClipped(Screen.loadImage("name"), 157, 0, 150,
							117, 57, 14, g);
					break;
				case 3:
					Screen.drawClipped(Screen.loadImage("name"), 0, 14, 150,
							117, 57, 14, g);
					break;
				case 4:
					Screen.drawClipped(Screen.loadImage("name"), 57, 14, 150,
							117, 57, 14, g);
					break;
				case 5:
					Screen.drawClipped(Screen.loadImage("name"), 115, 14, 150,
							117, 57, 14, g);
					break;
				}
			}
			break;
		}
		case 22: { // "开始"出现前
			drawBoard(g);
			drawDice(g);
			g.drawImage(Screen.loadImage("begin"),
					(Screen.screenWidth >> 1) - (Screen.loadImage("begin").getWidth() >> 1),
					(Screen.screenHeight >> 1) - (Screen.loadImage("begin").getHeight() >> 1), 0);
			break;
		}
		case 23: {
			drawBoard(g);
			drawDice(g);
			break;
		}
		case 24: { // "开始"出现
			drawBoard(g);
			drawDice(g);
			// The start banner shows for the first 30 ticks counted by update.
			if (tick < 30) {
				g.drawImage(Screen.loadImage("begin"),
						(Screen.screenWidth >> 1) - (Screen.loadImage("begin").getWidth() >> 1),
						(Screen.screenHeight >> 1) - (Screen.loadImage("begin").getHeight() >> 1), 0);
			}
			break;
		}
		case 25: {
			int left = (Screen.screenWidth >> 1)
					- (Screen.loadImage("helpIntroduce").getWidth() >> 1);
			int top = ((Screen.screenHeight >> 1) - (Screen.loadImage(
					"helpIntroduce").getHeight() >> 1)) - 40;
			g.drawImage(Screen.loadImage("helpIntroduce"), left, top, 0);
			// Tutorial text pages are 58 px tall rows in one image, so page n uses the row at n *
			// 58.
			switch (tutorialPage) {
			case 0:
				Screen.drawClipped(Screen.loadImage("helpIntroduceTxt"), 0,
						0, left + 5, top + 90, 194, 58, g);
				break;
			case 1:
				Screen.drawClipped(Screen.loadImage("helpIntroduceTxt"), 0,
						58, left + 5, top + 90, 194, 58, g);
				break;
			case 2:
				Screen.drawClipped(Screen.loadImage("helpIntroduceTxt"), 0,
						116, left + 5, top + 90, 194, 58, g);
				break;
			case 3:
				Screen.drawClipped(Screen.loadImage("helpIntroduceTxt"), 0,
						174, left + 5, top + 90, 194, 58, g);
				break;
			case 4:
				Screen.drawClipped(Screen.loadImage("helpIntroduceTxt"), 0,
						232, left + 5, top + 90, 194, 58, g);
				break;
			}
			break;
		}
		case 26: {
			drawBoard(g);
			drawDice(g);
			// Blast frames are 29 px wide cells, frame n at n * 29, drawn where resolveOverlap
			// placed them.
			Screen.drawClipped(Screen.loadImage("c4"), blastFrame * 29, 0, blastX,
					blastY, 29, 39, g);
			break;
		}
		case 27:
			break;
		case 29: { // 游戏版权
			drawCredits(g);
			break;
		}
		case 30:
			exitDialog.render(g);
			break;
		case 32: {
			g.setColor(0);
			g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
			g.setColor(0xFFFFFF);
			// The "是" and "否" labels sit at the soft-key corners.
			g.drawString("是/否返回菜单?", Screen.screenWidth / 2,
					Screen.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
			g.drawString("是", 5, Screen.screenHeight - 5, Graphics.LEFT | Graphics.BOTTOM);
			g.drawString("否", Screen.screenWidth - 5, Screen.screenHeight - 5,
					Graphics.RIGHT | Graphics.BOTTOM);
			break;
		}
		}
	}

	/**
	 * Asks the MIDlet to open a web page through platformRequest, then ends the game; state 100
	 * matches no case in any switch, so nothing more is drawn or updated.
	 */
	private void openWebsiteAndExit() {
		try {
			GameMIDlet.instance.platformRequest("http://portal.example/more-games");
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		state = 100;
		GameMIDlet.running = false;
		GameMIDlet.quit();
	}

	/**
	 * Advances the current screen by one frame; the in-game screens move the selected piece, run
	 * the dice animation and then the turn state machine.
	 */
	public final void update() {
		switch (state) {
		case 1:
			// Accumulates GameCanvas.frameDelay; every 2000 counted units the next logo shows, and
			// after the second logo the credits (29) start.
			logoTimer += GameCanvas.frameDelay;
			if (logoTimer >= 2000) {
				logoIndex++;
				if (logoIndex > 1) {
					setState((byte) 29);
					logoIndex = 0;
				}
				logoTimer = 0;
			}
			break;
		case 3: {
			// Three counters grow by 20 in turn, A to 256 then B and C to 183, then tick holds for
			// 60 frames before all restart.
			if (menuAnimA < 256) {
				menuAnimA += 20;
				break;
			}
			if (menuAnimB < 183) {
				menuAnimB += 20;
				break;
			}
			if (menuAnimC < 183) {
				menuAnimC += 20;
				tick = 0;
				break;
			}
			tick++;
			if (tick >= 60) {
				menuAnimA = 0;
				menuAnimB = 0;
				menuAnimC = 0;
				tick = 0;
			}
			break;
		}
		case 5: {
			// The plane slides first; when planeOffset reaches -200 after 20 frames, the first
			// value at or below -193, the menu follows, and once it has moved a full screen width
			// the chosen next screen opens.
			planeOffset -= 10;
			if (planeOffset <= -193) {
				menuOffset -= 10;
			}
			if (menuOffset <= -Screen.screenWidth) {
				if (menuChoice == 1) {
					setState((byte) 11);
					planeOffset = 0;
					menuOffset = 0;
				} else if (menuChoice == 0) {
					setState((byte) 14);
					planeOffset = 0;
					menuOffset = 0;
				}
			}
			break;
		}
		// Computer-opponent mode with tutorial: the selected piece advances, hits are resolved
		// once it stops, the roll animation runs, then the turn logic below acts.
		case 6: {
			slideItemPanel();
			if (!pieces[selected].scored) {
				pieces[selected].advance();
			} else if (isTeamFinished(selected)) {
				prevState = state;
				setState((byte) 17);
				winner = (byte) (selected / 4);
			}
			// Overlap is only checked after the move animation ends, so pieces passing over a
			// rival do not hit it.
			if (pieces[selected].idle) {
				resolveOverlap(selected);
			}
			if (rolling) {
				finishRoll();
			}
			switch (turn) {
			case 7:
				if (diceSettled) {
					// Opens the next tutorial page when the human may act, has not thrown yet and
					// the last face was not a six; since the AI clears rolled when passing the
					// turn, one page shows per human turn until the last one is acknowledged.
					if (!tutorialSeen && !tutorialShown && dice + 1 != 6 && !rolled) {
						setState((byte) 25);
						return;
					}
					// Human turn: a six keeps the turn, no movable piece passes it right after the
					// throw, and otherwise it passes once the move is committed and the piece has
					// stopped.
					switch (moveCase) {
					case 1:
						tutorialShown = false;
						return;
					case 2:
						if (rolled) {
							turn = 8;
							aiRolled = false;
							tutorialShown = false;
						}
						return;
					case 3:
						if (moved && pieces[selected].idle) {
							turn = 8;
							aiRolled = false;
							tutorialShown = false;
						}
						return;
					case 4:
						if (moved && pieces[selected].idle) {
							turn = 8;
							aiRolled = false;
							tutorialShown = false;
						}
						return;
					}
				}
				break;
			case 8:
				// Each computer turn first throws, then after the dice settles lets chooseAiMove
				// pick and commit a piece for this team.
				if (!aiRolled) {
					startAiRoll();
					return;
				}
				if (diceSettled) {
					switch (moveCase) {
					case 1:
						if (!aiChose) {
							chooseAiMove(1);
							return;
						}
						// On a six the same team throws again, since only the AI flags are cleared
						// and turn stays unchanged.
						if (aiMoved && pieces[selected].idle) {
							aiRolled = false;
							aiMoved = false;
							aiChose = false;
						}
						break;
					// No movable piece: the turn passes at once and the human flags are cleared
					// for the next round.
					case 2:
						turn = 9;
						rolled = false;
						moved = false;
						aiRolled = false;
						return;
					case 3:
						if (!aiChose) {
							chooseAiMove(1);
							return;
						}
						if (aiMoved && pieces[selected].idle) {
							turn = 9;
							aiRolled = false;
							rolled = false;
							moved = false;
							aiChose = false;
						}
						break;
					case 4:
						if (!aiChose) {
							chooseAiMove(1);
							return;
						}
						if (aiMoved && pieces[selected].idle) {
							turn = 9;
							aiRolled = false;
							rolled = false;
							moved = false;
							aiChose = false;
						}
						break;
					}
				}
				break;
			case 9:
				if (!aiRolled) {
					startAiRoll();
					return;
				}
				if (diceSettled) {
					switch (moveCase) {
					case 1:
						if (!aiChose) {
							chooseAiMove(2);
							return;
						}
						if (aiMoved && pieces[selected].idle) {
							aiRolled = false;
							aiMoved = false;
							aiChose = false;
						}
						break;
					case 2:
						turn = 10;
						rolled = false;
						moved = false;
						aiRolled = false;
						return;
					case 3:
						if (!aiChose) {
							chooseAiMove(2);
							return;
						}
						if (aiMoved && pieces[selected].idle) {
							turn = 10;
							rolled = false;
							moved = false;
							aiChose = false;
							aiRolled = false;
						}
						break;
					case 4:
						if (!aiChose) {
							chooseAiMove(2);
							return;
						}
						if (aiMoved && pieces[selected].idle) {
							turn = 10;
							rolled = false;
							moved = false;
							aiChose = false;
							aiRolled = false;
						}
						break;
					}
				}
				break;
			case 10:
				if (!aiRolled) {
					startAiRoll();
					return;
				}
				if (diceSettled) {
					switch (moveCase) {
					case 1:
						if (!aiChose) {
							chooseAiMove(3);
							return;
						}
						if (aiMoved && pieces[selected].idle) {
							aiRolled = false;
							aiMoved = false;
							aiChose = false;
						}
						break;
					case 2:
						// The last computer team hands the turn back to the human.
						turn = 7;
						rolled = false;
						moved = false;
						aiRolled = false;
						return;
					case 3:
						if (!aiChose) {
							chooseAiMove(3);
							return;
						}
						if (aiMoved && pieces[selected].idle) {
							turn = 7;
							rolled = false;
							moved = false;
							aiChose = false;
							aiRolled = false;
						}
						break;
					case 4:
						if (!aiChose) {
							chooseAiMove(3);
							return;
						}
						if (aiMoved && pieces[selected].idle) {
							turn = 7;
							rolled = false;
							moved = false;
							aiChose = false;
							aiRolled = false;
						}
						break;
					}
				}
				break;
			}
			break;
		}
		// Mode in which every team is key-driven: after each completed move selected jumps four
		// places to the next team and turn wraps from 10 back to 7.
		case 15: {
			if (!pieces[selected].scored) {
				pieces[selected].advance();
			} else if (isTeamFinished(selected)) {
				prevState = state;
				setState((byte) 17);
				winner = (byte) (selected / 4);
			}
			if (pieces[selected].idle) {
				resolveOverlap(selected);
			}
			if (rolling) {
				finishRoll();
			}
			if (diceSettled) {
				switch (moveCase) {
				case 1:
					return;
				case 2:
					if (rolled) {
						rolled = false;
						// Example: selected 13 becomes 17 % 16 = 1, the first piece of team 0,
						// matching turn wrapping to 7.
						selected += 4;
						selected %= 16;
						moved = false;
						turn++;
						if (turn > 10) {
							turn = 7;
						}
					}
					break;
				case 3:
					if (moved && pieces[selected].idle) {
						if (isTeamFinished(selected)) {
							prevState = state;
							setState((byte) 17);
							winner = (byte) (selected / 4);
							System.out.println((selected / 4) + "胜利");
						}
						selected += 4;
						selected %= 16;
						moved = false;
						System.out.println(selected + "我在走了吗? ");
						turn++;
						if (turn > 10) {
							turn = 7;
						}
					}
					break;
				case 4:
					if (moved && pieces[selected].idle) {
						if (isTeamFinished(selected)) {
							prevState = state;
							setState((byte) 17);
							winner = (byte) (selected / 4);
							System.out.println((selected / 4) + "胜利");
						}
						selected += 4;
						selected %= 16;
						moved = false;
						turn++;
						if (turn > 10) {
							turn = 7;
						}
					}
					break;
				}
			}
			break;
		}
		// Character mode: like screen 6 without the tutorial, but the number of opponents depends
		// on boyIndex.
		case 16: {
			slideItemPanel();
			if (!pieces[selected].scored) {
				pieces[selected].advance();
			} else if (isTeamFinished(selected)) {
				prevState = state;
				setState((byte) 17);
				winner = (byte) (selected / 4);
				System.out.println((selected / 4) + "胜利");
			}
			if (pieces[selected].idle) {
				resolveOverlap(selected);
			}
			if (rolling) {
				finishRoll();
			}
			switch (turn) {
			case 7:
				if (diceSettled) {
					switch (moveCase) {
					case 2:
						if (rolled) {
							turn = 8;
							aiRolled = false;
						}
						break;
					case 3:
						if (moved && pieces[selected].idle) {
							turn = 8;
							aiRolled = false;
						}
						break;
					case 4:
						if (moved && pieces[selected].idle) {
							turn = 8;
							aiRolled = false;
						}
						break;
					}
				}
				break;
			case 8:
				if (!aiRolled) {
					startAiRoll();
					break;
				}
				if (diceSettled) {
					switch (moveCase) {
					case 1:
						if (!aiChose) {
							chooseAiMove(1);
							break;
						}
						if (aiMoved && pieces[selected].idle) {
							aiRolled = false;
							aiMoved = false;
							aiChose = false;
						}
						break;
					case 2:
						// 只有一个对手时跳回玩家
						if (boyIndex == 0) {
							turn = 7;
							rolled = false;
							moved = false;
							aiRolled = false;
							break;
						}
						turn = 9;
						rolled = false;
						moved = false;
						aiRolled = false;
						break;
					case 3:
						if (!aiChose) {
							chooseAiMove(1);
							break;
						}
						if (aiMoved && pieces[selected].idle) {
							if (boyIndex == 0) {
								turn = 7;
								rolled = false;
								moved = false;
								aiChose = false;
								aiRolled = false;
								break;
							}
							turn = 9;
							aiRolled = false;
							rolled = false;
							moved = false;
							aiChose = false;
						}
						break;
					case 4:
						if (!aiChose) {
							chooseAiMove(1);
							break;
						}
						if (aiMoved && pieces[selected].idle) {
							if (boyIndex == 0) {
								turn = 7;
								rolled = false;
								moved = false;
								aiChose = false;
								aiRolled = false;
								break;
							}
							turn = 9;
							aiRolled = false;
							rolled = false;
							moved = false;
							aiChose = false;
						}
						break;
					}
				}
				break;
			case 9:
				if (!aiRolled) {
					startAiRoll();
					break;
				}
				if (diceSettled) {
					switch (moveCase) {
					case 1:
						if (!aiChose) {
							chooseAiMove(2);
							break;
						}
						if (aiMoved && pieces[selected].idle) {
							aiRolled = false;
							aiMoved = false;
							aiChose = false;
						}
						break;
					case 2:
						// 只有两个对手时跳回玩家
						if (boyIndex == 1) {
							turn = 7;
							rolled = false;
							moved = false;
							aiChose = false;
							aiRolled = false;
							break;
						}
						turn = 10;
						rolled = false;
						moved = false;
						aiRolled = false;
						break;
					case 3:
						if (!aiChose) {
							chooseAiMove(2);
							break;
						}
						if (aiMoved && pieces[selected].idle) {
							if (boyIndex == 1) {
								turn = 7;
								rolled = false;
								moved = false;
								aiChose = false;
								aiRolled = false;
								break;
							}
							turn = 10;
							rolled = false;
							moved = false;
							aiChose = false;
							aiRolled = false;
						}
						break;
					case 4:
						if (!aiChose) {
							chooseAiMove(2);
							break;
						}
						if (aiMoved && pieces[selected].idle) {
							if (boyIndex == 1) {
								turn = 7;
								rolled = false;
								moved = false;
								aiChose = false;
								aiRolled = false;
								break;
							}
							turn = 10;
							rolled = false;
							moved = false;
							aiChose = false;
							aiRolled = false;
						}
						break;
					}
				}
				break;
			case 10:
				if (!aiRolled) {
					startAiRoll();
					break;
				}
				if (diceSettled) {
					switch (moveCase) {
					case 1:
						if (!aiChose) {
							chooseAiMove(3);
							break;
						}
						if (aiMoved && pieces[selected].idle) {
							aiRolled = false;
							aiMoved = false;
							aiChose = false;
						}
						break;
					case 2:
						turn = 7;
						rolled = false;
						moved = false;
						aiRolled = false;
						break;
					case 3:
						if (!aiChose) {
							chooseAiMove(3);
							break;
						}
						if (aiMoved && pieces[selected].idle) {
							turn = 7;
							rolled = false;
							moved = false;
							aiChose = false;
							aiRolled = false;
						}
						break;
					case 4:
						if (!aiChose) {
							chooseAiMove(3);
							break;
						}
						if (aiMoved && pieces[selected].idle) {
							turn = 7;
							rolled = false;
							moved = false;
							aiChose = false;
							aiRolled = false;
						}
						break;
					}
				}
				break;
			}
			break;
		}
		case 21: {
			// Both strips scroll 20 px per frame; after 24 frames scroll A wraps at 480 and starts
			// the portrait slide, while scroll B cycles between 240 and 720.
			vsScrollA += 20;
			vsScrollB += 20;
			if (vsScrollA >= 480) {
				vsScrollA = 0;
				vsSlideStarted = true;
			}
			if (vsScrollB >= 720) {
				vsScrollB = 240;
			}
			if (vsSlideStarted) {
				// The slide runs 0 to 220 in 11 steps, then the progress bar starts filling.
				if (vsSlide < 220) {
					vsSlide += 20;
				} else {
					vsReady = true;
				}
			}
			if (vsReady) {
				// The bar goes 0, 2, ..., 148, 150 over 75 frames; the next frame resets every
				// intro counter and opens the start screen 22.
				if (vsProgress < 149) {
					vsProgress += 2;
				} else {
					setState((byte) 22);
					tick = 0;
					vsScrollA = 0;
					vsScrollB = 0;
					vsSlide = 0;
					vsProgress = 0;
					vsSlideStarted = false;
					vsReady = false;
				}
			}
			break;
		}
		case 22: {
			// Waits 31 frames before the board panel slides in.
			tick++;
			if (tick > 30) {
				setState((byte) 23);
				tick = 0;
			}
			break;
		}
		case 23: {
			// Every character runs the same slide-in that opens screen 16.
			switch (boyIndex) {
			case 0:
			case 4:
				finishSlideIn();
				break;
			case 1:
				finishSlideIn();
				break;
			case 2:
				finishSlideIn();
				break;
			case 3:
				finishSlideIn();
				break;
			case 5:
				finishSlideIn();
				break;
			}
			break;
		}
		case 24: {
			tick++;
			// After 31 frames the bottom panel rises 2 px per frame to 40, then mode 0 opens
			// screen 6 and mode 1 opens screen 15.
			if (tick > 30) {
				if (panelSlide < 40) {
					panelSlide += 2;
					break;
				}
				if (gameMode == 0) {
					setState((byte) 6);
				} else if (gameMode == 1) {
					setState((byte) 15);
				}
				tick = 0;
			}
			break;
		}
		case 26: {
			blastTick++;
			// The blast image advances one frame every third tick; after frame 9 it returns to the
			// screen that was interrupted.
			if (blastTick % 3 == 0) {
				blastFrame++;
			}
			if (blastFrame == 10) {
				blastFrame = 0;
				blastTick = 0;
				setState(prevState);
			}
			break;
		}
		case 29: {
			// creditsY goes up by 5 from 0, so it hits 345 exactly at frame 69: on the first pass
			// this shows the logo, on the second it marks the credits done.
			creditsY += 5;
			if (creditsY == 345) {
				if (!showLogo) {
					showLogo = true;
				} else {
					creditsDone = true;
				}
			}
			// At 725 after 145 frames, a finished sequence with a non-empty name leaves for the
			// main menu; before that the scroll pauses 2 seconds on the calling thread and starts
			// over.
			if (creditsY >= 725) {
				if (creditsDone) {
					if (!playerName.equals("")) {
						if (Screen.musicEnabled) {
							Screen.playMusic("musce_bg", -1);
							setState((byte) 3);
						} else {
							Screen.stopMusic();
							setState((byte) 3);
						}
					}
					creditsY = 0;
					break;
				}
				try {
					Thread.sleep(2000L);
					creditsY = 0;
				} catch (InterruptedException error) {
					error.printStackTrace();
				}
			}
			break;
		}
		case 30: {
			// Waits until the dialog reports a result: 1 returns to the screen that opened it, 2
			// opens the web page and exits, 3 exits directly.
			switch (exitDialog.result) {
			case 1:
				setState(optionReturnState);
				exitDialog.reset();
				break;
			case 2:
				openWebsiteAndExit();
				break;
			case 3:
				GameMIDlet.running = false;
				GameMIDlet.quit();
				break;
			}
			break;
		}
		case 31:
			openWebsiteAndExit();
			break;
		}
	}

	/**
	 * Draws the credits on white: the logo after the first pass, then the name entry or the sound
	 * prompt after the second, with the plane formations on top.
	 */
	private void drawCredits(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
		if (showLogo) {
			g.drawImage(Screen.loadImage("GCDI"), Screen.screenWidth >> 1,
					(Screen.screenHeight >> 1)
							- (Screen.loadImage("GCDI").getHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
		}
		if (creditsDone) {
			if (playerName.equals("")) {
				g.drawImage(Screen.loadImage("inputNameDi"), 0, 0, 0);
				textRenderer.drawText(g, Screen.screenWidth >> 1, 143, playerName, false);
			} else {
				drawSoundPrompt(g, "是/否开启游戏声音?");
			}
		}

		// Four columns 68 px apart (i * 4 * 17); one set of planes moves down with creditsY and
		// another up from the bottom, and a second pair trails each by 345 px.
		for (int i = 0; i < 4; i++) {
			Screen.drawClipped(Screen.loadImage("GCFJ"), 0, 0,
					34 + (i << 2) * 17, creditsY, 17, 35, g);
			Screen.drawClipped(Screen.loadImage("GCFJ"), 0, 35,
					0 + (i << 2) * 17, creditsY, 17, 35, g);
			Screen.drawClipped(Screen.loadImage("GCFJ"), 0, 70,
					17 + (i << 2) * 17, (Screen.screenHeight)
							- creditsY, 17, 35,
					g);
			Screen.drawClipped(Screen.loadImage("GCFJ"), 0, 105, 51
					+ (i << 2) * 17, (Screen.screenHeight) - creditsY, 17,
					35, g);
			Screen.drawClipped(Screen.loadImage("GCFJ"), 36, 0,
					34 + (i << 2) * 17, creditsY - 350 + 5, 17, 35, g);
			Screen.drawClipped(Screen.loadImage("GCFJ"), 36, 35,
					0 + (i << 2) * 17, creditsY - 350 + 5, 17, 35, g);
			Screen.drawClipped(Screen.loadImage("GCFJ"), 36, 70, 17
					+ (i << 2) * 17, Screen.screenHeight - creditsY + 350
					- 5, 17, 35, g);
			Screen.drawClipped(Screen.loadImage("GCFJ"), 36, 105, 51
					+ (i << 2) * 17, Screen.screenHeight - creditsY + 350 - 5,
					17, 35, g);
		}

		for (int i = 0; i < 4; i++) {
			// Each plane is followed by 13 trail segments 25 px tall, stacked away from its
			// direction of travel.
			for (int row = 0; row < 13; row++) {
				Screen.drawClipped(Screen.loadImage("GCFJ"), 18, 0,
						34 + (i << 2) * 17, creditsY - 25
								- (row * 25), 17,
						25, g);
				Screen.drawClipped(Screen.loadImage("GCFJ"), 18, 35,
						0 + (i << 2) * 17, creditsY - 25
								- (row * 25), 17,
						25, g);
				Screen.drawClipped(Screen.loadImage("GCFJ"), 18, 80, 17
						+ (i << 2) * 17, (Screen.screenHeight)
						- creditsY + 25 + 10 + (row * 25), 17, 25, g);
				Screen.drawClipped(Screen.loadImage("GCFJ"), 18, 115, 51
						+ (i << 2) * 17, Screen.screenHeight - creditsY
						+ 25 + 10 + (row * 25), 17, 25, g);
			}
		}
	}

	/**
	 * Turns each character into a glyph number, a to z as 0 to 25, 1 to 9 as 26 to 34 and 0 as 35,
	 * any other character -1, then draws 8 x 14 cells from a sheet with 18 glyphs per row.
	 */
	private void drawNameInput(Graphics g, String text, int x,
			int y, boolean rightAligned) {
		glyphs = new int[text.length()];
		int i = 0;
		for (; i < text.length(); i++) {
			glyphs[i] = -1;
			if (text.charAt(i) == 'a') {
				glyphs[i] = 0;
			}
			if (text.charAt(i) == 'b') {
				glyphs[i] = 1;
			}
			if (text.charAt(i) == 'c') {
				glyphs[i] = 2;
			}
			if (text.charAt(i) == 'd') {
				glyphs[i] = 3;
			}
			if (text.charAt(i) == 'e') {
				glyphs[i] = 4;
			}
			if (text.charAt(i) == 'f') {
				glyphs[i] = 5;
			}
			if (text.charAt(i) == 'g') {
				glyphs[i] = 6;
			}
			if (text.charAt(i) == 'h') {
				glyphs[i] = 7;
			}
			if (text.charAt(i) == 'i') {
				glyphs[i] = 8;
			}
			if (text.charAt(i) == 'j') {
				glyphs[i] = 9;
			}
			if (text.charAt(i) == 'k') {
				glyphs[i] = 10;
			}
			if (text.charAt(i) == 'l') {
				glyphs[i] = 11;
			}
			if (text.charAt(i) == 'm') {
				glyphs[i] = 12;
			}
			if (text.charAt(i) == 'n') {
				glyphs[i] = 13;
			}
			if (text.charAt(i) == 'o') {
				glyphs[i] = 14;
			}
			if (text.charAt(i) == 'p') {
				glyphs[i] = 15;
			}
			if (text.charAt(i) == 'q') {
				glyphs[i] = 16;
			}
			if (text.charAt(i) == 'r') {
				glyphs[i] = 17;
			}
			if (text.charAt(i) == 's') {
				glyphs[i] = 18;
			}
			if (text.charAt(i) == 't') {
				glyphs[i] = 19;
			}
			if (text.charAt(i) == 'u') {
				glyphs[i] = 20;
			}
			if (text.charAt(i) == 'v') {
				glyphs[i] = 21;
			}
			if (text.charAt(i) == 'w') {
				glyphs[i] = 22;
			}
			if (text.charAt(i) == 'x') {
				glyphs[i] = 23;
			}
			if (text.charAt(i) == 'y') {
				glyphs[i] = 24;
			}
			if (text.charAt(i) == 'z') {
				glyphs[i] = 25;
			}
			if (text.charAt(i) == '1') {
				glyphs[i] = 26;
			}
			if (text.charAt(i) == '2') {
				glyphs[i] = 27;
			}
			if (text.charAt(i) == '3') {
				glyphs[i] = 28;
			}
			if (text.charAt(i) == '4') {
				glyphs[i] = 29;
			}
			if (text.charAt(i) == '5') {
				glyphs[i] = 30;
			}
			if (text.charAt(i) == '6') {
				glyphs[i] = 31;
			}
			if (text.charAt(i) == '7') {
				glyphs[i] = 32;
			}
			if (text.charAt(i) == '8') {
				glyphs[i] = 33;
			}
			if (text.charAt(i) == '9') {
				glyphs[i] = 34;
			}
			if (text.charAt(i) == '0') {
				glyphs[i] = 35;
			}
		}
		if (rightAligned) {
			i = 0;
			for (; i < glyphs.length; i++) {
				// Right-aligned text ends at x; the glyph cell is at column glyph % 18 times 8 and
				// row glyph / 18 times 14, so 't' (19) uses the cell at (8, 14).
				Screen.drawClipped(Screen.loadImage("inputNameNum"),
						(glyphs[i] % 18) << 3, (glyphs[i] / 18) * 14, (x)
								- (glyphs.length << 3) + (i << 3), y, 8,
						14, g);
			}
		} else {
			i = 0;
			for (; i < glyphs.length; i++) {
				// Centred text starts half the total width, length * 4, to the left of x.
				Screen.drawClipped(Screen.loadImage("inputNameNum"),
						(glyphs[i] % 18) << 3, (glyphs[i] / 18) * 14, (x)
								- ((glyphs.length << 3) / 2) + (i << 3), y,
						8, 14, g);
			}
		}
	}

	/**
	 * Raises the bottom panel 2 px per call to 40, then opens character mode 16.
	 */
	private void finishSlideIn() {
		if (panelSlide < 40) {
			panelSlide += 2;
		} else {
			setState((byte) 16);
		}
	}

	// 电脑玩家根据骰子点数选择要走的飞机
	private void chooseAiMove(int group) {
		// On a six the team prefers, in order, launching an unlaunched piece, moving a piece whose
		// homeIndex is 6, moving one that lands on a rival, then a random launched piece; every
		// branch commits by setting aiChose and aiMoved.
		boolean launched = false;
		boolean exactHit = false;
		boolean placed = false;
		if (dice + 1 == 6) {
			for (int i = group << 2; i < (group + 1) << 2; i++) {
				if (pieces[i].scored || pieces[i].launched) {
					continue;
				}
				pieces[i].sendToStart();
				pieces[i].canJump = true;
				aiChose = true;
				aiMoved = true;
				launched = true;
				placed = true;
				exactHit = true;
				break;
			}
			if (!launched) {
				for (int i = group << 2; i < (group + 1) << 2; i++) {
					selected = (byte) i;
					if (!pieces[i].scored && pieces[i].homeIndex - 6 == 0) {
						pieces[selected].targetPos += dice + 1;
						pieces[selected].canJump = true;
						aiChose = true;
						aiMoved = true;
						placed = true;
						exactHit = true;
						break;
					}
				}
			}
			if (!exactHit) {
				for (int i = group << 2; i < (group + 1) << 2; i++) {
					selected = (byte) i;
					if (!pieces[i].scored && landsOnRival(i)) {
						pieces[selected].targetPos += dice + 1;
						pieces[selected].canJump = true;
						aiChose = true;
						aiMoved = true;
						placed = true;
						break;
					}
				}
			}
			if (!placed) {
				for (int i = group << 2; i < (group + 1) << 2; i++) {
					selected = (byte) i;
					if (!pieces[i].scored) {
						// Math.abs of nextInt modulo the count gives an index from 0 to count - 1;
						// for a count of 3 the remainder is -2 to 2 and its absolute value 0 to 2.
						selected = (byte) candidates[Math.abs(new Random().nextInt()
								% countMovablePieces())];
						pieces[selected].targetPos += dice + 1;
						pieces[selected].canJump = true;
						aiChose = true;
						aiMoved = true;
						return;
					}
				}
			}
			return;
		}
		// Without a six the team first moves a piece whose homeIndex equals the face, then a
		// launched piece that would land on a rival, then a random launched piece.
		for (int i = group << 2; i < (group + 1) << 2; i++) {
			selected = (byte) i;
			if (pieces[i].scored || pieces[i].homeIndex - (dice + 1) != 0) {
				continue;
			}
			pieces[selected].targetPos += dice + 1;
			pieces[selected].canJump = true;
			aiChose = true;
			aiMoved = true;
			placed = true;
			exactHit = true;
			break;
		}
		if (!exactHit) {
			for (int i = group << 2; i < (group + 1) << 2; i++) {
				selected = (byte) i;
				if (!pieces[i].scored && pieces[i].launched && landsOnRival(i)) {
					pieces[selected].targetPos += dice + 1;
					pieces[selected].canJump = true;
					aiChose = true;
					aiMoved = true;
					placed = true;
					break;
				}
			}
		}
		if (!placed) {
			for (int i = group << 2; i < (group + 1) << 2; i++) {
				selected = (byte) i;
				if (!pieces[i].scored
						&& (pieces[i].homeIndex - (dice + 1) != 0)) {
					selected = (byte) candidates[Math.abs(new Random().nextInt()
							% countMovablePieces())];
					pieces[selected].targetPos += dice + 1;
					pieces[selected].canJump = true;
					aiChose = true;
					aiMoved = true;
					return;
				}
			}
		}
	}

	/**
	 * Draws the current help page with a left arrow unless on page 0 and a right arrow unless on
	 * page 2.
	 */
	private void drawHelp(Graphics g) {
		g.drawImage(Screen.loadImage("help_di"), 0, 0, 0);
		g.drawImage(Screen.loadImage("help_di1"), 0, 0, 0);
		g.drawImage(Screen.loadImage("back"), (Screen.screenWidth)
				- Screen.loadImage("back").getWidth() - 5,
				(Screen.screenHeight) - Screen.loadImage("back").getHeight() - 5, 0);
		if (helpPage != 0) {
			Screen.drawClipped(Screen.loadImage("menu"), 17, 98, (Screen.screenWidth >> 1)
					- Screen.loadImage("menu").getWidth() + 20, 300, 17, 20, g);
		}
		if (helpPage != 2) {
			Screen.drawClipped(Screen.loadImage("menu"), 0, 98, (Screen.screenWidth >> 1)
					+ (Screen.loadImage("menu").getWidth() >> 1) + 15 - 20, 300, 17, 20, g);
		}
		if (helpPage == 0) {
			g.drawImage(Screen.loadImage("help0"), 0, 0, 0);
		} else if (helpPage == 1) {
			g.drawImage(Screen.loadImage("help1"), 0, 0, 0);
		} else if (helpPage == 2) {
			g.drawImage(Screen.loadImage("help2"), 0, 0, 0);
		} else if (helpPage == 3) {
			g.drawImage(Screen.loadImage("help3"), (Screen.screenWidth) / 2
					- Screen.loadImage("help3").getWidth() / 2, Screen.screenHeight
					/ 2 - Screen.loadImage("help3").getHeight() / 2, 0);
		}
	}

	/**
	 * Draws a yes/no question on black with the two answers at the bottom corners.
	 */
	private static void drawSoundPrompt(Graphics g, String text) {
		g.setColor(0);
		g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
		g.setColor(255, 255, 255);
		g.setFont(Screen.smallFont);
		g.drawString(text, Screen.screenWidth >> 1, Screen.screenHeight >> 1,
				Graphics.HCENTER | Graphics.TOP);
		g.drawString("是", 0, (Screen.screenHeight) - Screen.smallFont.getHeight(), 0);
		g.drawString("否", (Screen.screenWidth) - Screen.smallFont.stringWidth("否"),
				(Screen.screenHeight) - Screen.smallFont.getHeight(), 0);
	}

	/**
	 * Portraits are 77 x 63 cells in two rows of three; slots 2 to 5 use the locked image until
	 * unlockLevel passes 0, 1, 2 and 3 respectively.
	 */
	private void drawBoyOptions(Graphics g) {
		g.drawImage(Screen.loadImage("boyOpt"), 0, 0, 0);
		Screen.drawClipped(Screen.loadImage("boy"), 0, 0, 4, 76, 77, 63, g);
		Screen.drawClipped(Screen.loadImage("boy"), 77, 0, 81, 76, 77, 63, g);
		if (unlockLevel <= 0) {
			Screen.drawClipped(Screen.loadImage("boy1"), 154, 0, 158, 76, 77,
					63, g);
		} else {
			Screen.drawClipped(Screen.loadImage("boy"), 154, 0, 158, 76, 77, 63,
					g);
		}
		if (unlockLevel <= 1) {
			Screen.drawClipped(Screen.loadImage("boy1"), 231, 0, 4, 158, 77,
					63, g);
		} else {
			Screen.drawClipped(Screen.loadImage("boy"), 231, 0, 4, 158, 77, 63,
					g);
		}
		if (unlockLevel <= 2) {
			Screen.drawClipped(Screen.loadImage("boy1"), 308, 0, 81, 158, 77,
					63, g);
		} else {
			Screen.drawClipped(Screen.loadImage("boy"), 308, 0, 81, 158, 77, 63,
					g);
		}
		if (unlockLevel <= 3) {
			Screen.drawClipped(Screen.loadImage("boy1"), 385, 0, 158, 158, 77,
					63, g);
		} else {
			Screen.drawClipped(Screen.loadImage("boy"), 385, 0, 158, 158, 77,
					63, g);
		}
		// The arrow sits over the chosen portrait: x = 30 + (boyIndex % 3) * 77, on the upper row
		// for 0 to 2 and the lower row for 3 to 5.
		if (boyIndex < 3) {
			g.drawImage(Screen.loadImage("arrowhead"), 30 + (boyIndex % 3) * 77, 62,
					0);
		} else {
			g.drawImage(Screen.loadImage("arrowhead"), 30 + (boyIndex % 3) * 77, 144,
					0);
		}
		// The lock prompt shows the grid only, without the selected character's description.
		if (state == 20) {
			return;
		}

		switch (boyIndex) {
		case 0:
			g.drawImage(Screen.loadImage("js0"), 4, 230, 0);
			Screen.drawClipped(Screen.loadImage("name"), 129, 0, 4, 230, 28, 14, g);
			break;
		case 1:
			g.drawImage(Screen.loadImage("js1"), 4, 230, 0);
			Screen.drawClipped(Screen.loadImage("name"), 71, 0, 4, 230, 29, 14, g);
			break;
		case 2:
			g.drawImage(Screen.loadImage("js2"), 4, 230, 0);
			Screen.drawClipped(Screen.loadImage("name"), 185, 0, 4, 230, 29, 14, g);
			break;
		case 3:
			g.drawImage(Screen.loadImage("js3"), 4, 230, 0);
			Screen.drawClipped(Screen.loadImage("name"), 0, 14, 4, 230, 57, 14, g);
			break;
		case 4:
			g.drawImage(Screen.loadImage("js4"), 4, 230, 0);
			Screen.drawClipped(Screen.loadImage("name"), 85, 14, 4, 230, 30, 14, g);
			break;
		case 5:
			g.drawImage(Screen.loadImage("js5"), 4, 230, 0);
			Screen.drawClipped(Screen.loadImage("name"), 115, 14, 4, 230, 28, 14, g);
			break;
		}
	}

	/**
	 * Draws the board, bottom panel, hints, cursor, pieces, turn marker and item panel in that
	 * order so later parts sit on top.
	 */
	private void drawBoard(Graphics g) {
		g.drawImage(Screen.loadImage("gameMap"), 0, 0, 0);
		// panelSlide, raised to 40 by the start sequence, lifts the bottom panel into view.
		g.drawImage(Screen.loadImage("di"), 0, Screen.screenHeight - panelSlide, 0);
		g.drawImage(Screen.loadImage("menuTxt"), 6, 332 - panelSlide, 0);
		if (gameMode != 1) {
			g.drawImage(Screen.loadImage("nameKuang"), 0, 192, 0);
			drawNameInput(g, playerName, Screen.loadImage("nameKuang").getWidth() >> 1, 193, false);
			Screen.drawClipped(Screen.loadImage("daoju"), 0, 17,
					(Screen.screenWidth) - 29, Screen.screenHeight
							+ Screen.loadImage("di").getHeight() - 17 - panelSlide - 2, 29, 17, g);
		}
		// Before a throw a two-frame hint flashes on the dice spot, switching every 5 ticks; in
		// the computer modes only on the human turn.
		if (!rolled) {
			if (state == 15) {
				tick++;
				if (tick > 120) {
					tick = 0;
				}
				if (tick % 5 == 0) {
					flashFrame++;
					flashFrame %= 2;
				}
				Screen.drawClipped(Screen.loadImage("flsOpt"), flashFrame * 24, 0, 109, 126,
						24, 24, g);
			} else if ((state == 6 || state == 16) && turn == 7) {
				tick++;
				if (tick > 120) {
					tick = 0;
				}
				if (tick % 5 == 0) {
					flashFrame++;
					flashFrame %= 2;
				}
				Screen.drawClipped(Screen.loadImage("flsOpt"), flashFrame * 24, 0, 109,
						126, 24, 24, g);
			}
		}
		// While a piece must be chosen, a two-frame cursor blinks around the selected piece, 3 px
		// outside its corner.
		if (choosing && state != 26) {
			tick++;
			tick %= 10;
			if (tick <= 5) {
				cursorFrame = 0;
			} else {
				cursorFrame = 1;
			}
			Screen.drawClipped(Screen.loadImage("opt"), cursorFrame * 21, 0,
					pieces[selected].getX() - 3, pieces[selected].getY() - 3, 21, 21, g);
		}
		if (state == 26 || state == 16 || state == 15 || state == 6 || state == 17 || state == 18) {
			for (int i = 0; i < pieces.length; i++) {
				if (pieces[i].scored) {
					g.drawImage(Screen.loadImage("star"), pieces[i].getX(),
							pieces[i].getY(), 0);
				} else if (state == 16) {
					if (boyIndex == 0) {
						if (i < 8) {
							// The plane sheet holds 4 x 4 cells: the column comes from facing and
							// the row from colorIndex.
							Screen.drawClipped(Screen.loadImage("plane"), Screen
									.loadImage("plane").getWidth()
									/ 4 * pieces[i].facing, Screen.loadImage("plane").getHeight() / 4
									* pieces[i].colorIndex, pieces[i].getX(),
									pieces[i].getY(),
									(Screen.loadImage("plane").getWidth()) / 4,
									(Screen.loadImage("plane").getHeight()) / 4, g);
							if (pieces[i].onShortcut) {
								drawFire(g, i);
							}
						}
					} else if (boyIndex == 1) {
						if (i < 12) {
							Screen.drawClipped(Screen.loadImage("plane"), Screen
									.loadImage("plane").getWidth()
									/ 4 * pieces[i].facing, Screen.loadImage("plane").getHeight() / 4
									* pieces[i].colorIndex, pieces[i].getX(),
									pieces[i].getY(),
									(Screen.loadImage("plane").getWidth()) / 4,
									(Screen.loadImage("plane").getHeight()) / 4, g);
							if (pieces[i].onShortcut) {
								drawFire(g, i);
							}
						}
					} else {
						Screen.drawClipped(Screen.loadImage("plane"), Screen
								.loadImage("plane").getWidth()
								/ 4 * pieces[i].facing, Screen.loadImage("plane").getHeight() / 4
								* pieces[i].colorIndex, pieces[i].getX(),
								pieces[i].getY(), (Screen.loadImage("plane").getWidth())
										/ 4,
								(Screen.loadImage("plane").getHeight()) / 4, g);
						if (pieces[i].onShortcut) {
							drawFire(g, i);
						}
					}
				} else {
					Screen.drawClipped(Screen.loadImage("plane"), Screen
							.loadImage("plane").getWidth()
							/ 4 * pieces[i].facing, Screen.loadImage("plane").getHeight() / 4
							* pieces[i].colorIndex, pieces[i].getX(),
							pieces[i].getY(), (Screen.loadImage("plane").getWidth())
									/ 4,
							(Screen.loadImage("plane").getHeight()) / 4, g);
					if (pieces[i].onShortcut) {
						drawFire(g, i);
					}
				}
			}
			// The turn marker moves 23 px to the right for each team after the human.
			g.drawImage(Screen.loadImage("arrowhead"),
					118 + ((turn - 7) * 23),
					(Screen.screenHeight)
							- Screen.loadImage("di").getHeight() + 12 - Screen.loadImage(
							"arrowhead").getHeight(), 0);
		}
		if (state == 16) {
			if (turn - 7 == 0) {
				g.drawImage(Screen.loadImage("myboy"), 38, 255, 0); // 玩家的头像
			} else if (boyIndex < 3) {
				Screen.drawClipped(Screen.loadImage("boy"), ((turn - 7) - 1) * 77,
						0, 38, 255, 77, 63, g);
			} else {
				// For characters 3 to 5 the portrait column is (boyIndex - 3 + turn - 7) % 6; for
				// example boyIndex 4 on turn 9 gives 3, the cell at x 231.
				Screen.drawClipped(Screen.loadImage("boy"),
						((boyIndex - 3 + turn) - 7) % 6 * 77, 0, 38, 255, 77, 63, g);
			}
		}
		// Before the first throw of a round a fixed face is shown on the spot where every rolled
		// dice lands.
		if (!hasRolled) {
			Screen.drawClipped(Screen.loadImage("nums"), 155, 0, 105, 122,
					31, 30, g);
		}
		g.drawImage(Screen.loadImage("daojuNum"),
				(Screen.screenWidth) - 29, Screen.screenHeight - itemPanelY, 0);
		if (itemPanelY == 104) {
			// The small dice beside the open item list cycles faces and marks the highlighted
			// slot, 17 px per slot.
			Screen.drawClipped(Screen.loadImage("xiaosaizi"), nextDiceFace() * 19, 0,
					(Screen.screenWidth) - 29 - 20,
					((Screen.screenHeight) - 90) - 16 + itemIndex * 17, 19, 19, g);
		}
		for (int i = 0; i < itemUses.length; i++) {
			// Slots used up to the limit are drawn over with the spent image.
			if (itemUses[i] >= itemLimit) {
				Screen.drawClipped(Screen.loadImage("daojuNum1"), 0, i * 17,
						(Screen.screenWidth) - 29,
						319 - itemPanelY + i * 17, 29, 17, g);
			}
		}
	}

	/**
	 * Moves the item panel 8 px per frame; since 104 is 13 steps of 8, it always stops exactly at
	 * 0 or 104, the two values the keys test for.
	 */
	private void slideItemPanel() {
		if (itemPanelOpen) {
			if (itemPanelY < 104) {
				itemPanelY += 8;
			}
		} else {
			if (itemPanelY > 0) {
				itemPanelY -= 8;
			}
		}
	}

	/**
	 * The flame points the way the team's planes fly, and its frame comes from tick % 4.
	 */
	private void drawFire(Graphics g, int index) {
		int group = index / 4;
		tick++;
		tick %= 4;
		switch (group) {
		case 0:
			Screen.drawClipped(Screen.loadImage("fire0"), tick * 25, 0,
					pieces[index].getX() - 25, pieces[index].getY(), 25, 13, g);
			break;
		case 1:
			Screen.drawClipped(Screen.loadImage("fire1"), 0, tick * 25,
					pieces[index].getX(), pieces[index].getY() - 25, 13, 25, g);
			break;
		case 2:
			Screen.drawClipped(Screen.loadImage("fire2"), tick * 25, 0,
					pieces[index].getX() + 15, pieces[index].getY(), 25, 13, g);
			break;
		case 3:
			Screen.drawClipped(Screen.loadImage("fire3"), 0, tick * 25,
					pieces[index].getX(), pieces[index].getY() + 15, 13, 25, g);
			break;
		}
	}

	// 走这一步能否落到别队飞机上
	private boolean landsOnRival(int index) {
		// True when moving dice + 1 from this piece's targetPos lands on any piece of another team.
		// Both pieces must have progress below 50.
		boolean result = false;
		// Checks all rival pieces without stopping early; for example a face of 3 from targetPos
		// 10 matches a rival at 13.
		int group = index / 4;
		for (int i = 0; i < pieces.length; i++) {
			if (i / 4 != group && pieces[i].progress < 50 && pieces[index].progress < 50
					&& pieces[index].targetPos + dice + 1 == pieces[i].targetPos) {
				result = true;
			}
		}
		return result;
	}

	// 落在别队飞机上时把它们打回基地
	private void resolveOverlap(int index) {
		// Compares screen positions, not track positions, and sends every rival on the same spot
		// back to base; a second rival there also sends the moving piece home.
		int group = index / 4;
		int hits = 0;
		boolean found = false;
		for (int i = 0; i < pieces.length; i++) {
			if (i / 4 != group && pieces[index].getX() == pieces[i].getX()
					&& pieces[index].getY() == pieces[i].getY()) {
				if (!found) {
					// The blast is placed once at the first hit, offset so its 29 x 39 frame sits
					// over the piece.
					blastX = pieces[index].getX() - 7;
					blastY = pieces[index].getY() - 12;
					found = true;
				}
				if (++hits >= 2) {
					pieces[index].resetToBase();
				}
				pieces[i].resetToBase();
			}
		}
		// Any hit interrupts the current screen with the blast animation, which returns to it
		// afterwards.
		if (found) {
			prevState = state;
			setState((byte) 26);
		}
	}

	/**
	 * Cycles the animated dice frame over 0 to 8; drawDice and the item panel both call it, so
	 * both advance the same frame.
	 */
	private byte nextDiceFace() {
		diceFrame++;
		if (diceFrame >= 120) {
			diceFrame = 0;
		}
		diceFrame %= 9;
		return diceFrame;
	}

	/**
	 * Each turn's dice flies in from its own corner; with diceTravel at 140 all four paths end at
	 * (105, 122), for example -35 + 140 and 262 - 140 for the human.
	 */
	private void drawDice(Graphics g) {
		switch (turn) {
		case 7:
			if (!diceSettled) {
				Screen.drawClipped(Screen.loadImage("saizi"), nextDiceFace() * 31,
						0, -35 + diceTravel, 262 - diceTravel, 31, 30, g);
			} else {
				Screen.drawClipped(Screen.loadImage("nums"), dice * 31, 0,
						-35 + diceTravel, 262 - diceTravel, 31, 30, g);
			}
			break;
		case 8:
			if (!diceSettled) {
				Screen.drawClipped(Screen.loadImage("saizi"), nextDiceFace() * 31,
						0, -35 + diceTravel, -18 + diceTravel, 31, 30, g);
			} else {
				Screen.drawClipped(Screen.loadImage("nums"), dice * 31, 0,
						-35 + diceTravel, -18 + diceTravel, 31, 30, g);
			}
			break;
		case 9:
			if (!diceSettled) {
				Screen.drawClipped(Screen.loadImage("saizi"), nextDiceFace() * 31,
						0, 245 - diceTravel, -18 + diceTravel, 31, 30, g);
			} else {
				Screen.drawClipped(Screen.loadImage("nums"), dice * 31, 0,
						245 - diceTravel, -18 + diceTravel, 31, 30, g);
			}
			break;
		case 10:
			if (!diceSettled) {
				Screen.drawClipped(Screen.loadImage("saizi"), nextDiceFace() * 31,
						0, 245 - diceTravel, 262 - diceTravel, 31, 30, g);
			} else {
				Screen.drawClipped(Screen.loadImage("nums"), dice * 31, 0,
						245 - diceTravel, 262 - diceTravel, 31, 30, g);
			}
			break;
		}
	}

	/**
	 * Each call moves the dice 10 px; the fifteenth call finds 140 reached, settles the dice,
	 * fixes the face and classifies the move.
	 */
	private void finishRoll() {
		if (diceTravel < 140) {
			diceTravel += 10;
			return;
		}
		diceSettled = true;
		if (useItemDice) {
			dice = itemIndex;
			useItemDice = false;
		} else {
			// The absolute value of a remainder modulo 6 gives 0 to 5, that is a face of 1 to 6.
			dice = (byte) Math.abs(new Random().nextInt() % 6);
		}

		if (state != 6 && state != 16) {
			if (state == 15) {
				// Before counting movable pieces, selected is moved into the rolling team, because
				// countMovablePieces uses selected's team.
				selectFirstPiece(selected / 4);
			}
		} else {
			// In the computer modes the team comes from turn - 7.
			switch (turn) {
			case 7:
				selectFirstPiece(0);
				break;
			case 8:
				selectFirstPiece(1);
				break;
			case 9:
				selectFirstPiece(2);
				break;
			case 10:
				selectFirstPiece(3);
				break;
			}
		}

		// Only launched pieces count, so an all-in-base team scores 0 and only a six, handled
		// first, can move it.
		byte count = countMovablePieces();
		if (dice == 5) {
			choosing = true;
			moveCase = 1;
		} else if (count == 0) {
			moveCase = 2;
			choosing = false;
		} else if (count == 1) {
			choosing = true;
			moveCase = 3;
		} else {
			moveCase = 4;
			choosing = true;
		}
		rolling = false;
	}

	/**
	 * Counts launched, unscored pieces in the selected piece's team and records them in order; for
	 * example team 2 with pieces 9 and 11 launched gives 2 with candidates 9 and 11.
	 */
	private byte countMovablePieces() {
		byte count = 0;
		for (int i = selected / 4 << 2; i < (selected / 4 << 2) + 4; i++) {
			if (pieces[i].launched && !pieces[i].scored) {
				count++;
				candidates[count - 1] = i;
			}
		}
		return count;
	}

	/**
	 * Picks the team's first unscored piece on a six, otherwise its first launched unscored piece,
	 * falling back to the team's first index when none qualifies.
	 */
	private void selectFirstPiece(int group) {
		selected = (byte) (group << 2);
		for (int i = group << 2; i < (group << 2) + 4; i++) {
			if (!pieces[i].scored) {
				if (dice + 1 == 6) {
					selected = (byte) i;
					return;
				}
				if (pieces[i].launched) {
					selected = (byte) i;
					return;
				}
			}
		}
	}

	/**
	 * Sleeps 800 ms on the calling thread so computer turns are visibly paced, then starts the
	 * dice animation.
	 */
	private void startAiRoll() {
		try {
			Thread.sleep(800L);
		} catch (InterruptedException error) {
			error.printStackTrace();
		}
		diceTravel = 0;
		diceSettled = false;
		rolling = true;
		aiRolled = true;
	}

	/**
	 * True only when all four pieces of the team have scored.
	 */
	private boolean isTeamFinished(byte index) {
		byte group = (byte) (index / 4);
		for (int i = group << 2; i < (group << 2) + 4; i++) {
			if (!pieces[i].scored) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Writes the byte and then the boolean in the same order the constructor reads them, replacing
	 * the single saved record.
	 */
	private void saveProgress() {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream dataOutputStream = new DataOutputStream(
				byteArrayOutputStream);
		try {
			dataOutputStream.writeByte(unlockLevel);
			dataOutputStream.writeBoolean(tutorialSeen);
		} catch (IOException error) {
			error.printStackTrace();
		}
		SaveStore store = new SaveStore("test");
		store.write(byteArrayOutputStream.toByteArray());
		store.close();
	}
}
