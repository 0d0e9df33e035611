/**
 * 棋子类
 */
public final class Piece {
	/**
	 * pieceId / 4 is the colour and pieceId % 4 the base slot, so id 9 is colour 2, slot 1.
	 */
	private int pieceId;
	/** 玩家颜色索引 0 ~ 3 */
	int colorIndex;
	/** 是否已经进球 */
	public boolean scored;
	/** 棋子是否处于待命状态，即点击移动后棋子没有动 */
	public boolean idle;
	/** 是否允许在转弯点跳跃 */
	public boolean canJump;
	/** 是否正在走捷径路线 */
	public boolean onShortcut;
	/** 棋子是否已从基地出发到起点 */
	public boolean launched;
	/** 当前所在位置索引 */
	public int progress;
	/** 终点跑道格子计数 */
	public int homeStep;
	/** 目标位置索引 */
	public int targetPos;
	/** 棋子位置，缓存数据 */
	private int x, y;
	/**
	 * Set when homeStep reaches the inner end of the home run, so later steps count homeStep back
	 * up; cleared on landing.
	 */
	boolean turnedBack = false;
	/** 朝向（0-3） */
	public byte facing;
	/** 终点跑道索引 */
	public byte homeIndex;


	/** 构造函数 */
	public Piece(int pieceId) {
		this.pieceId = pieceId;
		this.colorIndex = pieceId / 4;

		resetToBase();
	}


	/**
	 * 使棋子回到基座
	 * <p> 由于棋子的位置都是使用索引数据表示，所以必须将该改变的数据全部重置
	 */
	public final void resetToBase() {

		launched = false;

		// 重置棋子位置为基座
		x = BoardPaths.baseSlots[colorIndex * 4 + (pieceId % 4)][0];
		y = BoardPaths.baseSlots[colorIndex * 4 + (pieceId % 4)][1];

		// 重置跑道位置索引，每个颜色对应 13 个位置的偏移量
		targetPos = -1;
		// Both indices start one before the colour's first square: colour 2 gives -1 + 26 = 25, so
		// the first step lands on 26.
		progress = -1;
		targetPos += colorIndex * 13;
		progress += colorIndex * 13;

		// 重置棋子朝向
		facing = (byte) (pieceId / 4 % 4);
	}


	/** 使棋子根据颜色重置到起点 */
	public final void sendToStart() {
		// Marks the piece as on the track; facing here is a fixed value per colour.
		launched = true;
		// 重置棋子位置
		x = BoardPaths.startSlots[colorIndex][0];
		y = BoardPaths.startSlots[colorIndex][1];

		// 重置朝向
		switch (colorIndex) {
			case 0: facing = 3; break;
			case 1: facing = 0; break;
			case 2: facing = 1; break;
			case 3: facing = 2; break;
		}
	}

	/** 
	 * 棋子前进单步，并处理相关状态
	 */
	public final void advance() {
		// 如果棋子还没有到达目标位置，则前进一步
		if (progress < targetPos) {
			++progress;

			// Relative square 50 starts the home run; for colour 1 this is progress 63.
			if (progress >= 50 + colorIndex * 13) { // 判断是否进入终点跑道
				if (progress >= 10000) progress = 51;

				// On first entry homeStep goes to 7 and then to 6 below, so the first home square
				// is index colour * 7 + 5; it counts down to 1, then turns and counts up.
				if (homeStep == 0) {	        // 如果为头次进入终点跑道
					homeStep = 7;
				}
				if (!turnedBack) {
					if (homeStep > 1) {
						--homeStep;
					} else {
						turnedBack = true;
						++homeStep;
					}
				} else {
					++homeStep;
				}

				// 设置终点跑道索引
				int index = (colorIndex * 7) + (homeStep - 1);

				// Equals homeStep - 1, the offset within this colour's seven home squares.
				homeIndex = (byte) (index - (colorIndex * 7));

				// 设置棋子位置
				x = BoardPaths.homeRunTrack[index][0];
				y = BoardPaths.homeRunTrack[index][1];

				updateFacing();
			} else { // 否则为主跑道
				if (onShortcut) { // 走捷径路线
					// Shortcut progress runs 18..29 relative to the colour; each shortcutTrack square
					// covers two steps, and each colour has 6 entries. At relative 20, the index
					// is colorIndex*6 + 1.
					x = BoardPaths.shortcutTrack[((progress - (colorIndex * 13)) - 18) / 2 + (colorIndex * 6)][0];
					y = BoardPaths.shortcutTrack[((progress - (colorIndex * 13)) - 18) / 2 + (colorIndex * 6)][1];

					// On the shortcut, facing simply equals the colour index.
					switch (colorIndex) {
						case 0: facing = 0; break;
						case 1: facing = 1; break;
						case 2: facing = 2; break;
						case 3: facing = 3; break;
					}
				} else { //否则为正常移动

					// 设置棋子位置
					x = BoardPaths.mainTrack[progress % 52][0];
					y = BoardPaths.mainTrack[progress % 52][1];

					// Facing follows fixed ranges of the 52 main squares; colour 3 at progress 59
					// is on square 7, so facing is 3.
					if ((progress % 52) >= 0 && (progress % 52) < 4) {facing = 3;
					} else if ((progress % 52) >= 4 && (progress % 52) < 7) {facing = 2;
					} else if ((progress % 52) >= 7 && (progress % 52) < 13) {facing = 3;
					} else if ((progress % 52) >= 13 && (progress % 52) < 17) {facing = 0;
					} else if ((progress % 52) >= 17 && (progress % 52) < 20) {facing = 3;
					} else if ((progress % 52) >= 20 && (progress % 52) < 26) {facing = 0;
					} else if ((progress % 52) >= 26 && (progress % 52) < 30) {facing = 1;
					} else if ((progress % 52) >= 30 && (progress % 52) < 33) {facing = 0;
					} else if ((progress % 52) >= 33 && (progress % 52) < 39) {facing = 1;
					} else if ((progress % 52) >= 39 && (progress % 52) < 43) {facing = 2;
					} else if ((progress % 52) >= 43 && (progress % 52) < 46) {facing = 1;
					} else if ((progress % 52) >= 46 && (progress % 52) < 52) {facing = 2;
					}
					}

			}
			// A step was taken, so the piece is not idle.
			idle = false;
		} else {  // 已到达目标位置
			// No steps are left, so decide whether the landing square triggers a further move.
			onShortcut = false;
			boolean moved = false;
			// Relative square 17 satisfies (17-1)%4==0 and 16<46, so landing there always enters
			// the shortcut, without needing canJump.
			if (targetPos - (colorIndex * 13) == 17 &&
					((targetPos - (colorIndex * 13) - 1) % 4 == 0) &&
					(targetPos - (colorIndex * 13) - 1) < 46 ) {
				// 进入捷径路线
				onShortcut = true;
				// Colour 1 landing on 30 now aims for 42; the next steps are relative 18 to 29 on
				// shortcutTrack.
				targetPos = 29 + (colorIndex * 13);
				moved = true;
			} else if ((targetPos - (colorIndex * 13) - 1) % 4 == 0 &&
					(targetPos - (colorIndex * 13) - 1) < 46 &&
					canJump) {
				if (targetPos - (colorIndex * 13) == 17) {
					onShortcut = true;
					targetPos = 29 + (colorIndex * 13);
				} else {
					// Squares whose relative index minus 1 is divisible by 4 are same-coloured; a
					// turn jumps four ahead once, then canJump is cleared.
					targetPos += 4; // 跳到下一个同色格子
				}
				// canJump is used up only by the four-square jump.
				if (!onShortcut)
					canJump = false;
				moved = true;
			}
			// idle marks that this landing set no further move.
			if (!moved) idle = true; // 不能移动
			
			turnedBack = false;

			// 设置朝向
			updateFacing();

			// 判断是否已进球
			if (x == BoardPaths.homeRunTrack[(colorIndex * 7)][0] && y == BoardPaths.homeRunTrack[(colorIndex * 7)][1]) {
				// Scoring is detected by the cached position matching this colour's first home
				// square (homeStep 1); only x, y and scored change, and progress keeps its value.
				System.out.println("球进了");

				// 重置 X, Y 到基座
				x = BoardPaths.baseSlots[colorIndex * 4 + (pieceId % 4)][0];
				y = BoardPaths.baseSlots[colorIndex * 4 + (pieceId % 4)][1];

				scored = true;      // 标记进球
			}
		}
	}


	/** 设置进入终点跑道后的朝向 */
	private void updateFacing() {
		// pieceId / 4 equals colorIndex; facing changes only on the home run and reverses once
		// turnedBack is set.
		if (pieceId / 4 == 0) {
			if (progress - (colorIndex * 13) >= 50) {
				if (turnedBack) {
					facing = 1;
				} else {
					facing = 3;
				}
			}
		} else if (pieceId / 4 == 1) {
			if (progress - (colorIndex * 13) >= 50) {
				if (turnedBack) {
					facing = 2;
				} else {
					facing = 0;
				}
			}
		} else if (pieceId / 4 == 2) {
			if (progress - (colorIndex * 13) >= 50) {
				if (turnedBack) {
					facing = 3;
				} else {
					facing = 1;
				}
			}
		} else if (pieceId / 4 == 3) {
			if (progress - (colorIndex * 13) >= 50) {
				if (turnedBack) {
					facing = 0;
				} else {
					facing = 2;
				}
			}
		}
	}


	/**
	 * 获得玩家拥有的棋子 x 坐标
	 */
	public final int getX() {
		return x;
	}


	/**
	 * 获得玩家拥有的棋子 y 坐标
	 */
	public final int getY() {
		return y;
	}
}
