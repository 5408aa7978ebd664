/*
 * Runs the game's main loop on its own thread. Each pass advances a frame counter, sleeps to pace
 * the frame, then acts on the canvas's runStatus: boot screens, asset loading, menu, level select,
 * continue, play or the purchase screen. It ends by asking the canvas to update and repaint.
 * Nearly all state lives on the GameCanvas, which this class reads and writes directly. A screen
 * change is requested by setting nextStatus and changeStage, and updateTransition later copies
 * nextStatus into runStatus. Loading is spread over frames by tickScene, one step per frame;
 * purchases send a text message and grant items only when sending succeeds.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Holds only timing, music and purchase-screen fields of its own. Construct it before starting the
 * thread, because the constructor reads the purchase settings from the Game and prepares the music
 * Player.
 */
public class GameThread extends Thread {
	GameCanvas canvas = null;
	Game		game		= null;
	/**
	 * Dereferenced without a null check whenever a run ends with a score above the lowest high
	 * score, so it must be assigned before play reaches those paths.
	 */
	ScoreEntryForm scoreBoard = null;
	/**
	 * Timestamp of the previous frame, read and replaced by limitFrameRate; now holds the current
	 * frame's time for the same calculation.
	 */
	long		lastTime;
	long		now;
	
	/**
	 * Gates musicControl(1) so music only starts while this is true. It is set from the soft keys
	 * during the first load and from the music settings screen.
	 */
	boolean musicEnabled = true;
	Player player = null;
	
    /**
     * Row highlighted in the purchase list, kept between 0 and maxIndex by updateBuyMenu; the item
     * bought is itemNames[selectedIndex + scrollOffset].
     */
    byte   selectedIndex = 0;
    /**
     * updateBuyMenu grants items by comparing against these exact strings with equals, so renaming
     * an entry means changing those comparisons too.
     */
    String itemNames[] = { "生命数+5", "炸弹+15"};
    
    /**
     * SMS destination, message body and displayed price, all refilled by loadSmsProperties before
     * each send.
     */
    String smsPort = null;
    String smsContent = null;
    String smsPrice = null;
    /**
     * Purchase screen state: 0 shows the item list, 1 the confirmation box, 2 the success box and
     * 3 the failure box. updateBuyMenu and paintBuyMenu both branch on it.
     */
    int buyState = 0;
    /**
     * Added to selectedIndex to pick an item. It only changes when the selection is already at the
     * top or bottom edge of the visible rows.
     */
    int scrollOffset = 0;
    /**
     * While either this or reviveOption is true, the in-game branch of run hands each frame to
     * updateBuyMenu instead of playing.
     */
    boolean buyMenuOpen = false;
    /**
     * Switches the purchase screen to a single revive offer. Up and down are ignored, and a
     * successful send restores the plane instead of adding lives or bombs.
     */
    boolean reviveOption = false;
    /**
     * Top-left corner of the purchase list, recomputed by both initBuyMenu and paintBuyMenu from
     * the screen and font heights.
     */
    int menuX = 0;
    int menuY = 0;
    int maxIndex = 0;   // 可见区域内最大索引

	/**
	 * loadSmsProperties needs the game reference set just above, and musicControl(0) creates the
	 * Player so that later play and stop commands have something to act on.
	 */
	public GameThread(GameCanvas canvas, Game game) {
		this.canvas = canvas;
		this.game = game;

        loadSmsProperties();
        musicControl(0);
		
	}
    
    /**
     * Music commands by number: 0 creates and realizes the MIDI player, 1 starts it looping, 2
     * stops it and 3 releases it. Exceptions are printed and swallowed, so a failed create leaves
     * player null and cases 1 to 3 then do nothing. After 3, only a later 0 makes music possible
     * again.
     */
    public void musicControl(int i){
        try{
            switch(i){
                case 0:
                    //创建Player并且预读
                    player = Manager.createPlayer(this.getClass().getResourceAsStream("/gameBack.mid"),"audio/midi");
                    // realize() gets the player ready without starting playback, so the first
                    // start() in case 1 does less work.
                    player.realize();
                  
                    break;
                case 1:
                    //播放音乐     
                    if (player != null && musicEnabled) {
                        // A loop count of -1 repeats the track until stop() is called.
                        player.setLoopCount(-1);
                        player.start();
                    }
                    break;
                case 2:
                    //暂停音乐
                    if (player != null) {
                    // Only stops a player that is actually playing, so pausing while already
                    // silent is harmless.
                    if (player.getState() == Player.STARTED)
                        player.stop();
                    }
                    break;
                case 3:
                    //释放Player资源
                    if (player != null) {
                        // deallocate and close free the player's resources. Clearing the field
                        // makes the null checks in cases 1 and 2 skip it until case 0 builds a new
                        // one.
                        player.deallocate();
                        player.close();
                        player = null;
                        System.gc();
                    }
                    break;
            
            }
        }
        catch(Exception ex){
            System.out.println(ex.toString());
        }
    }
    
	/**
	 * Advances one frame of play. During the first frames only the background scrolls. After that,
	 * enemies, shots, bullets and collisions update in that order. The plane then rises onto the
	 * screen, remaining distance and skill energy are updated, and the HUD slides toward the
	 * top-right corner.
	 */
	public void updateGame() {

		// Starting from 0, introCounter goes up once per frame through 0 to 20, so the background
		// scrolls alone for 21 frames before anything else updates.
		if (canvas.introCounter <= 20) {
			canvas.introCounter += 1;
			canvas.scrollBackground();
		}
		if (canvas.introCounter > 20) {
			canvas.updateEnemies();
			canvas.fireShots(canvas.plane.weapon);
			canvas.updateBullets();
			canvas.checkCollisions();

			// The counter is raised before the check below, so the plane moves on the frames where
			// entryFrames becomes 1 through 5. That is 5 frames of climb: 40 pixels, or 60 pixels
			// on level 8.
			if (canvas.plane.entryFrames <= 5) {
				canvas.plane.entryFrames++;
			}

			if (canvas.plane != null && canvas.plane.hp > 0 && canvas.plane.entryFrames <= 5) {
				canvas.scrollBackground();
				if(canvas.level == 8){
					canvas.plane.y -= 12;
				} else {
					canvas.plane.y -= 8;
				}
				// The wingman climbs 12 pixels per entry frame whatever the level, and only while
				// it still has hit points.
				if (canvas.wingman != null) {
					if (canvas.wingman.hp > 0) {
						canvas.wingman.y -= 12;
					}
				}
			}

			// Subtracting only when at least one step remains keeps distanceLeft from going
			// negative. For example, 10 with scrollSpeed 4 goes to 6, then 2, and stays at 2. run
			// treats 2 as reaching the end, because 2 is no more than one step.
			if (canvas.distanceLeft >= canvas.scrollSpeed) {
				canvas.distanceLeft -= canvas.scrollSpeed;
			}
			
			// Energy grows by one per frame up to 501, because the last increment happens at 500.
			// It does not grow on level 8. A skill costs 250, so at most two uses can be stored.
			if (canvas.skillEnergy <= 500 && canvas.level != 8) {
				canvas.skillEnergy++;
			}

			// The HUD moves 20 pixels per frame toward (screenWidth - 36, 10), or 10 pixels when
			// it is exactly 10 away. It lands exactly on the target only when its starting
			// distance is a multiple of 10. For example, 50 away moves 20, 20, then 10.
			if (canvas.hudMoving == 1) {
				int targetX = canvas.screenWidth - 36;
				
				int targetY = 10;

				if (canvas.hudX == targetX) {
					canvas.hudX += 0;
				} else if (Math.abs(canvas.hudX - targetX) == 10) {
					canvas.hudX += canvas.sign(targetX - canvas.hudX)
							* 10;
				} else {
					canvas.hudX += canvas.sign(targetX - canvas.hudX)
							* 20;

				}

				if (canvas.hudY == targetY) {
					canvas.hudY += 0;
				} else if (Math.abs(canvas.hudY - targetY) == 10) {
					canvas.hudY += canvas.sign(targetY - canvas.hudY)
							* 10;
				} else {
					canvas.hudY += canvas.sign(targetY - canvas.hudY)
							* 20;

				}
			}
		}
	}
	
	/**分步释放关卡图片并加载菜单资源*/
	public void loadMenuAssets(int SceneId) {
			// Called with tickScene's stepCounter, so each branch runs on exactly one frame and
			// every other counter value does nothing. Steps 10 to 290 release intro and level
			// images. Step 330 sets the menu texts and the logo, and steps 370 to 480 load the
			// remaining menu images. Null checks keep images already in memory. An IOException
			// skips only the rest of the current step.
			try {
				if (SceneId == 10) {
							// Intro images are dropped first, at step 10, so their memory can be
							// reclaimed before the larger level groups are released.
							releaseMiscImages(); 
					   
				}else if(SceneId == 50){
					releaseCommonImages();
				}else if(SceneId == 90){
					releaseLevel1Images();
				}else if(SceneId == 130){
					releaseLevel2Images();
					// Requests garbage collection after several groups have been released, so
					// their memory can be reclaimed before the menu images are loaded at the later
					// steps.
					System.gc();
				}else if(SceneId == 170){
					
					releaseLevel3Images();
				}else if(SceneId == 210){
					releaseLevel4Images();
				}else if(SceneId == 250){
					
					releaseLevel5Images();
				}else if(SceneId == 290){
					releaseLevel7Images();
					System.gc();
				}
				else if(SceneId == 330){
					
					// The three screen texts exist only while menu assets are loaded. Step 10 of
					// loadLevelAssets sets them back to null, and updateTransition passes them to
					// setText when the help, more-games or special-mode screens open.
					canvas.helpText = "  公元2758年，外星恐怖分子推动小行星撞向地球，意欲毁灭地球，末日来袭，地球上发生大规模恐慌，战云密布，合金战机华丽出击，捍卫世界和平!\n\n操作帮助:\n移动：1，2，3，4，6，7，8，9或导航键；\n保险：5或OK键；\n特殊技能：0键；\n右功能键：暂停游戏；\n左功能键：返回游戏主菜单。\n道具说明：\n      火力升级：火力加强；\n      勋章：加分；\n      炸弹：增加炸弹一颗；\n      加命：增加一条命；\n          特殊标志：攻击力增加一倍，通过当前关卡后失效；\n      补血：恢复飞机血量；\n      防护罩：保护飞机；\n提示：游戏中按*键进入购买特殊道具页面。\n\n服务电话：\n0000-0000000\n00000000000\n服务邮箱：\nservice@mail.example";
					
					canvas.moreGamesText = "毫不迟疑，加入“热玩部落”，即刻获赠新热力最火游戏！还可以每月抢游戏手机，更可能全年玩免费游戏哦！详见：\n手机网址：\nplay.game.example\n互联网站：\nplay.game.example\n最劲精品推介\n王牌小兵系列：\n《正义之矛》\n《3D坦克大战》\n《3D机甲特勤》\n《3D特种精英》\n《火星任务》\n《敌后武工队》\n《王牌小兵》\n坏企鹅系列：\n《3D光子隧道》\n《泰坦尼克》\n《极地运动家》\n《太空骇客》\n《炼狱魔龙》\n《冰岛惊魂》\n《坏企鹅》\n《坏企鹅II》\n西游三部曲：\n《悟空传》\n双人对战游戏：\n《楚汉争霸》\n十三姨探案系列：\n《孤岛迷案》\n角色扮演：\n《魔龙传奇》\n恶搞动作游戏：\n《魔兔之月》\n\n尽在梦网百宝箱：\nWap地址：\nmbox.monternet.com\nWeb地址：\nwww.monternet.com";
					
					canvas.specialModeText = "      当大战进入尾声，和平成为宇宙的主旋律！停战委员会派出专机曙光号飞往仙女星系佛里斯星，但个别恐怖集团仍然竭尽全力破坏和平谈判……玩家任务为护送这架航天飞机安全抵达佛里斯星人基地。但是很遗憾，因为要表达和平的愿望，所以玩家座机并未装备任何武器。\n任务前提：先完成普通模式";
					
					if(canvas.logoImage == null)
						canvas.logoImage = Image.createImage("/menupic/logo.png");
					
				}else if(SceneId == 370){
					// Sound-toggle and menu decoration images. Each is loaded only if still null,
					// so returning to the menu reuses anything that was never released.
					if(canvas.ballImage == null)
						canvas.ballImage = Image.createImage("/menupic/qiu.png");
					if(canvas.soundOnImage == null)
						canvas.soundOnImage = Image.createImage("/menupic/sound1.png");
					if(canvas.soundOffImage == null)
					canvas.soundOffImage = Image.createImage("/menupic/sound2.png");
				}else if(SceneId == 410){
					if(canvas.downImage == null)
						canvas.downImage = Image.createImage("/menupic/down.png");
					if(canvas.menuPlaneImage ==null)
						canvas.menuPlaneImage = Image.createImage("/menupic/fj.png");
				}else if(SceneId == 450){
					if(canvas.dotImage == null)
						canvas.dotImage = Image.createImage("/menupic/dian.png");
					if(canvas.upDownImage == null)
						canvas.upDownImage = Image.createImage("/menupic/updown.png");
					if(canvas.circleImage == null)
						canvas.circleImage = Image.createImage("/menupic/yuan.png");
				}else if(SceneId == 480){
					// These five images come from the game image folder but are loaded with the
					// menu, at the last loading step before tickScene finishes at 500.
					if(canvas.d0Image == null)
						canvas.d0Image = Image.createImage("/gamepic/d0.png");
					if(canvas.d1Image == null)
						canvas.d1Image = Image.createImage("/gamepic/d1.png");
					if(canvas.d3Image == null)
						canvas.d3Image = Image.createImage("/gamepic/d3.png");
					if(canvas.d4Image == null)
						canvas.d4Image = Image.createImage("/gamepic/d4.png");
					if(canvas.d5Image == null)
						canvas.d5Image = Image.createImage("/gamepic/d5.png");
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}		
		}
	/**分步释放菜单资源并加载关卡图片*/
	public void loadLevelAssets(int SceneId) {		
			// Same one-step-per-tick scheme as loadMenuAssets. Steps 10 to 150 release the menu and
			// every level group; steps 180 onward load only what levelOrder[level - 1] needs. With
			// loadMode 3 the load steps are skipped.
			try {
				// Step 10 also clears the menu texts, which frees the large strings before any
				// level images are created.
				if (SceneId == 10) {
					releaseMenuImages();
					canvas.helpText = null;
					canvas.moreGamesText = null;
					canvas.specialModeText = null;
				}else if(SceneId == 30){
					releaseCommonImages();
				}else if(SceneId == 50){
					releaseLevel1Images();
				}else if(SceneId == 70){
					releaseLevel2Images();
					System.gc();
				}else if(SceneId == 90){
					
					releaseLevel3Images();
				}else if(SceneId == 110){
					releaseLevel4Images();
				}else if(SceneId == 130){
					
					releaseLevel5Images();
				}else if(SceneId == 150){
					releaseLevel7Images();
					System.gc();
				}
					else if (SceneId == 180 && canvas.loadMode !=3) {
					// levelOrder maps the play position (level - 1) to the stage whose images are
					// needed, so each check uses the mapped stage and not level itself. These are
					// separate ifs, yet each stage value from 1 to 5 matches exactly one block.
					// Stages 6 and above share one group, and image65 is left out for stage 8.
					if (canvas.levelOrder[canvas.level - 1] == 1) {//第一关
						if (canvas.backImages[0] == null)
							canvas.backImages[0] = Image.createImage("/gamepic/back/1.png");
						// The file name is built by concatenation: j = 1 gives
						// "/gamepic/boss11.png".
						for (int j = 0; j <=1; j++) {
							if (canvas.boss1Images[j] == null)
							canvas.boss1Images[j] = Image.createImage("/gamepic/boss1" + j + ".png");
						}
					}
					if (canvas.levelOrder[canvas.level - 1] == 2) {//第二关
						if (canvas.backImages[1] == null)
							canvas.backImages[1] = Image.createImage("/gamepic/back/2.png");
					}
					if (canvas.levelOrder[canvas.level - 1] == 3) {//第三关
						if (canvas.backImages[2] == null)
							canvas.backImages[2] = Image.createImage("/gamepic/back/3.png");
						if (canvas.image21 == null)
						canvas.image21 = Image.createImage("/gamepic/21.png");
						if (canvas.image29 == null)
						canvas.image29 = Image.createImage("/gamepic/29.png");
					}
					if (canvas.levelOrder[canvas.level - 1] == 4) {//第四关
						if (canvas.backImages[3] == null)
							canvas.backImages[3] = Image.createImage("/gamepic/back/4.png");
						if (canvas.image40 == null)
						canvas.image40 = Image.createImage("/gamepic/40.png");
						if (canvas.image41 == null)
						canvas.image41 = Image.createImage("/gamepic/41.png");
					}
					if (canvas.levelOrder[canvas.level - 1] == 5) {//第五关
						if (canvas.backImages[4] == null)
							canvas.backImages[4] = Image.createImage("/gamepic/back/5.png");
					}
					if (canvas.levelOrder[canvas.level - 1] >= 6) {
					if (canvas.image60 == null)
						canvas.image60 = Image.createImage("/gamepic/60.png");
					if (canvas.image74 == null)
					canvas.image74 = Image.createImage("/gamepic/74.png");
					if (canvas.image75 == null)
					canvas.image75 = Image.createImage("/gamepic/75.png");	
					if (canvas.levelOrder[canvas.level - 1] != 8) {
						if (canvas.image65 == null)
						canvas.image65 = Image.createImage("/gamepic/65.png");
					}
				
				}	
			}
				else if(SceneId == 210 && canvas.loadMode !=3){
					
					// Step 210 loads the second group for the mapped stage. Several stages share
					// images such as image51, image124 and image125_3, and the null checks keep
					// each one loaded only once.
					if (canvas.levelOrder[canvas.level - 1] == 1) {//第一关
						if (canvas.image4 == null)
						canvas.image4 = Image.createImage("/gamepic/4.png");
						if (canvas.image5 == null)
						canvas.image5 = Image.createImage("/gamepic/5.png");
						if (canvas.image125_3 == null)
						canvas.image125_3 = Image.createImage("/gamepic/125_3.png");
				}
					if (canvas.levelOrder[canvas.level - 1] == 2) {//第二关
						if (canvas.image11 == null)
						canvas.image11 = Image.createImage("/gamepic/11.png");
						if (canvas.image12 == null)
						canvas.image12 = Image.createImage("/gamepic/12.png");
			
					}
					if (canvas.levelOrder[canvas.level - 1] == 3) {//第三关
						if (canvas.image30 == null)
						canvas.image30 = Image.createImage("/gamepic/30.png");
						if (canvas.image51 == null)
						canvas.image51 = Image.createImage("/gamepic/51.png");
						if (canvas.image124 == null)
						canvas.image124 = Image.createImage("/gamepic/124.png");
					}
					if (canvas.levelOrder[canvas.level - 1] == 4) {//第四关
						if (canvas.image50 == null)
						canvas.image50 = Image.createImage("/gamepic/50.png");
						if (canvas.image51 == null)
						canvas.image51 = Image.createImage("/gamepic/51.png");
						if (canvas.image124 == null)
						canvas.image124 = Image.createImage("/gamepic/124.png");
						if (canvas.image125_3 == null)
						canvas.image125_3 = Image.createImage("/gamepic/125_3.png");
					}
			
					if (canvas.levelOrder[canvas.level - 1] == 5) {//第五关
						for (int i = 0; i <= 4; i++) {
							if (canvas.boss5Images[i] == null)
							canvas.boss5Images[i] = Image.createImage("/gamepic/boss5" + i + ".png");
						}					
					}
					if (canvas.levelOrder[canvas.level - 1] >= 6) {
						// image123 stays null on stage 8, and only stage 8 loads people2Image.
						if (canvas.image123 == null){
							if(canvas.levelOrder[canvas.level - 1] != 8)
													canvas.image123 = Image.createImage("/gamepic/123.png");
						}
					if(canvas.levelOrder[canvas.level - 1] == 8){
						if (canvas.people2Image == null)
						canvas.people2Image = Image.createImage("/gamepic/people2.png");
					}
						
			
					}
				}
				else if(SceneId == 230 && canvas.loadMode !=3){
					// Step 230 loads boss frames by stage. Stage 2 has frames 0 to 4, stage 3 has
					// 0 to 2, stage 4 has 0 to 3 and stage 7 has 0 to 8; the names follow the same
					// "boss" + stage + index pattern.
					if (canvas.levelOrder[canvas.level - 1] == 1) {//第一关
						if (canvas.image125 == null)
						canvas.image125 = Image.createImage("/gamepic/125.png");
					}
					if (canvas.levelOrder[canvas.level - 1] == 2) {//第二关
						for (int i = 0; i <= 4; i++) {
							if (canvas.boss2Images[i] == null)
							canvas.boss2Images[i] = Image.createImage("/gamepic/boss2" + i + ".png");
						}					
						if (canvas.image124 == null)
						canvas.image124 = Image.createImage("/gamepic/124.png");
						if (canvas.image125_3 == null)
						canvas.image125_3 = Image.createImage("/gamepic/125_3.png");
					}
					if (canvas.levelOrder[canvas.level - 1] == 3) {//第三关
						if (canvas.image125_3 == null)
							canvas.image125_3 = Image.createImage("/gamepic/125_3.png");
						for (int i = 0; i <= 2; i++) {
							if (canvas.boss3Images[i] == null)
							canvas.boss3Images[i] = Image.createImage("/gamepic/boss3" + i + ".png");
						}
					}
					if (canvas.levelOrder[canvas.level - 1] == 4) {//第四关
						for (int i = 0; i <= 3; i++) {
							if (canvas.boss4Images[i] == null)
							canvas.boss4Images[i] = Image.createImage("/gamepic/boss4" + i + ".png");
						}
					}
					if (canvas.levelOrder[canvas.level - 1] == 7) {//第七关
						for (int i = 0; i <= 8; i++) {
							if (canvas.boss7Images[i] == null)
							canvas.boss7Images[i] = Image.createImage("/gamepic/boss7" + i + ".png");
						}
			
					}
					
				}
				else if(SceneId == 250 && canvas.loadMode !=3){
					// j15Image is loaded for every stage, while image82 and image85 are loaded
					// only when the mapped stage is 2 or 5.
					if (canvas.j15Image == null)
						canvas.j15Image = Image.createImage("/gamepic/j15.png");
						if(canvas.image82==null&&(canvas.levelOrder[canvas.level - 1] == 2||canvas.levelOrder[canvas.level - 1] == 5))
						canvas.image82 = Image.createImage("/gamepic/82.png");
						if(canvas.image85==null&&(canvas.levelOrder[canvas.level - 1] == 2||canvas.levelOrder[canvas.level - 1] == 5))
						canvas.image85 = Image.createImage("/gamepic/85.png");
				}
				else if(SceneId == 270&& canvas.loadMode !=3){
					
					// image121 is skipped for stages 5 and 8. The three image12x files and
					// image129 are loaded only for stages 1 to 4, and peopleImage for all stages.
					if(canvas.image121==null&&canvas.levelOrder[canvas.level - 1] != 5 && canvas.levelOrder[canvas.level - 1] != 8){
						canvas.image121 = Image.createImage("/gamepic/121.png");
					}
					if (canvas.image125_1 == null && canvas.levelOrder[canvas.level - 1] <= 4)
						canvas.image125_1 = Image.createImage("/gamepic/125_1.png");
					if (canvas.image125_2 == null && canvas.levelOrder[canvas.level - 1] <= 4)
						canvas.image125_2 = Image.createImage("/gamepic/125_2.png");
					if (canvas.image129 == null && canvas.levelOrder[canvas.level - 1] <= 4)
						canvas.image129 = Image.createImage("/gamepic/129.png");
					if (canvas.peopleImage == null)
					canvas.peopleImage = Image.createImage("/gamepic/people.png");
				}
				else if(SceneId == 290&& canvas.loadMode !=3){
					// Step 290 loads five images for every stage, with no stage conditions.
					if (canvas.p0Image == null)
					canvas.p0Image = Image.createImage("/gamepic/p0.png");
					if (canvas.p1Image == null)
					canvas.p1Image = Image.createImage("/gamepic/p1.png");
					if (canvas.p2Image == null)
					canvas.p2Image = Image.createImage("/gamepic/p2.png");
					if (canvas.p3Image == null)
					canvas.p3Image = Image.createImage("/gamepic/p3.png");
					if(canvas.image151==null)
					canvas.image151 = Image.createImage("/gamepic/151.png");
				}
				else if(SceneId == 310&& canvas.loadMode !=3){
					// From here to step 390, each image is loaded only for the stage values named
					// in its condition. The same conditions decide which of these references stay
					// null during play.
					if(canvas.image152==null)
					canvas.image152 = Image.createImage("/gamepic/152.png");
					if(canvas.image155==null&& canvas.levelOrder[canvas.level - 1] != 3)
					canvas.image155 = Image.createImage("/gamepic/155.png");
					if(canvas.image157==null&& canvas.levelOrder[canvas.level - 1] != 1 && canvas.levelOrder[canvas.level - 1] != 5)
					canvas.image157 = Image.createImage("/gamepic/157.png");
				}
				else if(SceneId == 330&& canvas.loadMode !=3){
					if(canvas.image159==null&& (canvas.levelOrder[canvas.level - 1] == 3|| canvas.levelOrder[canvas.level - 1] ==7))
					canvas.image159 = Image.createImage("/gamepic/159.png");
					if(canvas.image161==null&& (canvas.levelOrder[canvas.level - 1] == 5|| canvas.levelOrder[canvas.level - 1] ==7||canvas.levelOrder[canvas.level - 1] ==8))
					canvas.image161 = Image.createImage("/gamepic/161.png");
					if(canvas.image162==null&& canvas.levelOrder[canvas.level - 1] != 1 && canvas.levelOrder[canvas.level - 1] != 3 &&canvas.levelOrder[canvas.level - 1] !=8)
					canvas.image162 = Image.createImage("/gamepic/162.png");
				}
				else if(SceneId == 350&& canvas.loadMode !=3){
					if(canvas.image163==null&& canvas.levelOrder[canvas.level - 1] != 1 && canvas.levelOrder[canvas.level - 1] != 3 &&canvas.levelOrder[canvas.level - 1] !=8)
					canvas.image163 = Image.createImage("/gamepic/163.png");
					if(canvas.image164==null&& canvas.levelOrder[canvas.level - 1] !=8){
					canvas.image164 = Image.createImage("/gamepic/164.png");
					}
					if(canvas.image170==null&& canvas.levelOrder[canvas.level - 1] == 4)
					canvas.image170 = Image.createImage("/gamepic/170.png");
					if(canvas.image171==null&& (canvas.levelOrder[canvas.level - 1] == 3||canvas.levelOrder[canvas.level - 1] ==6))
					canvas.image171 = Image.createImage("/gamepic/171.png");
				}
				else if(SceneId == 370&& canvas.loadMode !=3){
					if(canvas.image172==null&& (canvas.levelOrder[canvas.level - 1] == 2|| canvas.levelOrder[canvas.level - 1] ==5))
					canvas.image172 = Image.createImage("/gamepic/172.png");
					if(canvas.image173==null&& (canvas.levelOrder[canvas.level - 1] == 1|| canvas.levelOrder[canvas.level - 1] ==7))
					canvas.image173 = Image.createImage("/gamepic/173.png");
					if(canvas.image175==null&& (canvas.levelOrder[canvas.level - 1] == 1|| canvas.levelOrder[canvas.level - 1] ==3))
					canvas.image175 = Image.createImage("/gamepic/175.png");
					if(canvas.image176==null&& (canvas.levelOrder[canvas.level - 1] == 2|| canvas.levelOrder[canvas.level - 1] ==5))
					canvas.image176 = Image.createImage("/gamepic/176.png");
				}
				else if(SceneId == 390&& canvas.loadMode !=3){
					if(canvas.image177==null&& (canvas.levelOrder[canvas.level - 1] == 4|| canvas.levelOrder[canvas.level - 1] ==6))
					canvas.image177 = Image.createImage("/gamepic/177.png");
					if(canvas.image178==null&& (canvas.levelOrder[canvas.level - 1] == 6|| canvas.levelOrder[canvas.level - 1] ==7))
					canvas.image178 = Image.createImage("/gamepic/178.png");
					if(canvas.image301==null)
					canvas.image301 = Image.createImage("/gamepic/301.png");
				}
				else if(SceneId == 410&& canvas.loadMode !=3){
					if(canvas.b0Image==null)
					canvas.b0Image = Image.createImage("/gamepic/b0.png");
					if(canvas.b1Image==null)
					canvas.b1Image = Image.createImage("/gamepic/b1.png");
					if(canvas.b4Image==null)
					canvas.b4Image = Image.createImage("/gamepic/b4.png");
				}
				else if(SceneId == 430&& canvas.loadMode !=3){
					// Explosion frames 0 to 4 are loaded for every stage, and the boss6 frames
					// only when the mapped stage is 6 or 7.
					for (int i = 0; i <= 4; i++) {
						if (canvas.explodeImages[i] == null)
						canvas.explodeImages[i] = Image.createImage("/gamepic/explode" + i + ".png");
					}
					for (int i = 0; i <= 3; i++) {
						if(canvas.boss6Images[i]==null&&(canvas.levelOrder[canvas.level - 1] == 6|| canvas.levelOrder[canvas.level - 1] ==7))
						canvas.boss6Images[i] = Image.createImage("/gamepic/boss6" + i + ".png");
					}
				}
				else if(SceneId == 460){
					// Panel file names come from i + 311, giving "/gamepic/311.png" through
					// "/gamepic/313.png". numImage is loaded last on purpose. tickScene treats a
					// non-null numImage as the end of level loading and jumps stepCounter to 500.
					// On stage 8 it stays null, so loading runs through every step up to 500.
					if(canvas.loadMode !=3){
					for (int i = 0; i <= 2; i++) {
						if (canvas.panelImages[i] == null&& canvas.levelOrder[canvas.level - 1] !=8)
						canvas.panelImages[i] = Image.createImage("/gamepic/" + (i + 311 ) + ".png");
					}
					if(canvas.numImage==null&& canvas.levelOrder[canvas.level - 1] !=8)
					canvas.numImage = Image.createImage("/gamepic/num.png");
					}
				}
				else if(SceneId == 490 &&canvas.loadMode !=3){
					// A second chance to load numImage if step 460 ended early because of an
					// exception.
					if(canvas.numImage==null && canvas.levelOrder[canvas.level - 1] !=8)
						canvas.numImage = Image.createImage("/gamepic/num.png");
				}
			} catch (Exception e) {
				// Any failure skips the remaining loads of this step only. The printed line
				// carries a fixed marker to tell it apart from loadMenuAssets' output.
				System.out.println(e+"bsj2alpha");
			}
		}
	/**
	 * Drops the five intro image references. Memory is reclaimed by the garbage collector once
	 * nothing else refers to them.
	 */
	public void releaseMiscImages(){
		canvas.introImage0 = null;
		canvas.introImage1 = null;
		canvas.introImage2 = null;
		canvas.introImage3 = null;
		canvas.introImage4 = null;
	}
	/**
	 * Drops every menu image, including the splash screen, so the whole menu must be reloaded by
	 * loadMenuAssets before it can be drawn again.
	 */
	public void releaseMenuImages(){
		canvas.logoImage = null;
		canvas.dotImage = null;
		canvas.upDownImage = null;
		canvas.menuPlaneImage = null;
		canvas.circleImage = null;
		canvas.soundOnImage = null;
		canvas.soundOffImage = null;
		canvas.ballImage = null;
		canvas.downImage = null;
		canvas.splashImage = null;
	}
	/**
	 * Besides the stage 1 images, this also clears numImage. That resets the marker tickScene uses
	 * to detect finished level loading, so the next level load runs its steps again.
	 */
	public void releaseLevel1Images(){
		canvas.backImages[0] = null;
		canvas.image4 = null;
		canvas.image5 = null;
		canvas.image125 = null;
		canvas.image125_3 = null;
		canvas.boss1Images[0] = null;
		canvas.boss1Images[1] = null;
		canvas.numImage = null;
	}
	/**
	 * Drops the stage 2 background, its two enemy images, all five boss2 frames and image124,
	 * which stages 3 and 4 also use.
	 */
	public void releaseLevel2Images(){
		canvas.backImages[1] = null;
		canvas.image11 = null;
		canvas.image12 = null;
		canvas.boss2Images[0] = null;
		canvas.boss2Images[1] = null;
		canvas.boss2Images[2] = null;
		canvas.boss2Images[3] = null;
		canvas.boss2Images[4] = null;
		canvas.image124 = null;
	}
	/**
	 * Drops the stage 3 background, its three enemy images and all three boss3 frames.
	 */
	public void releaseLevel3Images(){
		canvas.backImages[2] = null;
		canvas.image21 = null;
		canvas.image29 = null;
		canvas.image30 = null;
		canvas.boss3Images[0] = null;
		canvas.boss3Images[1] = null;
		canvas.boss3Images[2] = null;		
	}
	/**
	 * Drops the stage 4 background, its enemy images and all four boss4 frames. image51 is shared
	 * with stage 3 and is cleared only here.
	 */
	public void releaseLevel4Images(){
		canvas.backImages[3] = null;
		canvas.image40 = null;
		canvas.image41 = null;
		canvas.image50 = null;
		canvas.image51 = null;
		canvas.boss4Images[0] = null;
		canvas.boss4Images[1] = null;
		canvas.boss4Images[2] = null;
		canvas.boss4Images[3] = null;	
	}
	/**
	 * Drops the stage 5 background and all five boss5 frames.
	 */
	public void releaseLevel5Images(){
		canvas.backImages[4] = null;
		canvas.boss5Images[0] = null;
		canvas.boss5Images[1] = null;
		canvas.boss5Images[2] = null;
		canvas.boss5Images[3] = null;
		canvas.boss5Images[4] = null;

	}
	/**
	 * Clears the group loaded for mapped stages 6 and above (image60, 65, 74, 75 and 123) together
	 * with all nine boss7 frames.
	 */
	public void releaseLevel7Images(){
		canvas.image60 = null;
		canvas.image65 = null;
		canvas.image74 = null;
		canvas.image75 = null;
		canvas.image123 = null;
		canvas.boss7Images[0] = null;
		canvas.boss7Images[1] = null;
		canvas.boss7Images[2] = null;
		canvas.boss7Images[3] = null;
		canvas.boss7Images[4] = null;
		canvas.boss7Images[5] = null;
		canvas.boss7Images[6] = null;
		canvas.boss7Images[7] = null;
		canvas.boss7Images[8] = null;
	}
	/**
	 * Clears everything loaded at level steps 250 to 460 for all stages, including explosions, the
	 * boss6 frames and the panel images. numImage is not cleared here; releaseLevel1Images clears
	 * it.
	 */
	public void releaseCommonImages(){
		canvas.j15Image = null;
		canvas.image82 = null;
		canvas.image85 = null;
		canvas.image121 = null;
		canvas.image125_1 = null;
		canvas.image125_2 = null; 
		canvas.image129 = null; 
		canvas.peopleImage = null; 
		canvas.people2Image = null; 
		canvas.p0Image = null; 
		canvas.p1Image = null; 
		canvas.p2Image = null; 
		canvas.p3Image = null; 
		canvas.image151 = null; 
		canvas.image152 = null; 
		canvas.image155 = null; 
		canvas.image157 = null; 
		canvas.image159 = null; 
		canvas.image161 = null; 
		canvas.image162 = null; 
		canvas.image163 = null; 
		canvas.image164 = null; 
		canvas.image170 = null; 
		canvas.image171 = null; 
		canvas.image172 = null; 
		canvas.image173 = null; 
		canvas.image175 = null; 
		canvas.image176 = null; 
		canvas.image177 = null; 
		canvas.image178 = null; 
		canvas.image301 = null; 
		canvas.b0Image = null; 
		canvas.b1Image = null; 
		canvas.b4Image = null; 
		
		canvas.explodeImages[0] = null; 
		canvas.explodeImages[1] = null; 
		canvas.explodeImages[2] = null; 
		canvas.explodeImages[3] = null; 
		canvas.explodeImages[4] = null; 
		
		canvas.boss6Images[0] = null; 
		canvas.boss6Images[1] = null; 
		canvas.boss6Images[2] = null; 
		canvas.boss6Images[3] = null; 
		
		canvas.panelImages[0] = null; 
		canvas.panelImages[1] = null; 
		canvas.panelImages[2] = null; 
	}
	/**
	 * Runs one loading step per frame while runStatus is 0. loadMode chooses the job: 0 is the
	 * first menu load, which ends on screen 2; 1 loads a level and ends on play (1); 2 returns
	 * from a level to the menu (3); 4 does the menu load and ends on screen 11. Setting
	 * changeStage to 2 makes updateTransition switch screens on the next frame with no closing
	 * animation.
	 */
	public void tickScene() {
		
		canvas.stepCounter++;
		if(canvas.loadMode == 0)//加载菜单图片
		{
			loadMenuAssets(canvas.stepCounter);
			if (canvas.stepCounter >= 500) {
				canvas.nextStatus = 2;
				canvas.stepCounter = 0;
				canvas.changeStage = 2;
			}

		  // Checked on every frame of the first load, so the last soft key pressed decides whether
		  // music plays. soundChosen records that a choice was made.
		  if (canvas.rightSoftKey == 1) {
						musicEnabled=false;
						canvas.soundChosen=true;
				  }else if (canvas.leftSoftKey == 1) {
						musicEnabled=true;  
						canvas.soundChosen=true;
				 	}
			  }
		
		
		if(canvas.loadMode == 1)//加载关卡图片
		{

			// A loaded numImage means the level images are complete, so the remaining steps are
			// skipped. Callers clear numImage before switching to loadMode 1 so that a new level
			// does not skip its loading.
			if(canvas.numImage!=null)
			{
				canvas.stepCounter = 500;
			}
			else
			{
				loadLevelAssets(canvas.stepCounter);				
			}	
			if (canvas.stepCounter >=500) {
				canvas.nextStatus = 1;
				canvas.stepCounter = 0;
				canvas.changeStage = 2;
			}
			
		}
		
		if(canvas.loadMode == 2)//释放关卡图片
		{
			
			loadMenuAssets(canvas.stepCounter);
			if (canvas.stepCounter >= 500) {
				canvas.nextStatus = 3;
				canvas.stepCounter = 0;
				canvas.changeStage = 2;
			}
		}
		// Same release-and-load sequence as loadMode 2, but it ends on screen 11 instead of the
		// main menu.
		if(canvas.loadMode == 4)
		{
			
			loadMenuAssets(canvas.stepCounter);
			if (canvas.stepCounter >= 500) {
				canvas.nextStatus = 11;
				canvas.stepCounter = 0;
				canvas.changeStage = 2;
			}
		}

	}
	/**
	 * Used only for the fixed sleeps in run; an interrupt is printed and the frame simply
	 * continues.
	 */
	public void sleepMillis(long duration) {
		try {
			Thread.sleep(duration);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Aims for a 30 ms frame. For example, 12 ms since the last frame sleeps 18 ms, and 45 ms
	 * sleeps just 1 ms. lastTime is taken before sleeping, so the sleep counts toward the next
	 * frame's elapsed time.
	 */
	public void limitFrameRate() {
		// Limit frame rate to 33fps
		now = System.currentTimeMillis();
		int delta;
		if (now - lastTime > 30) {
			delta = 1;
		} else {
			delta = (int) (30 - (now - lastTime));
		}
		try {
			Thread.sleep(delta);
		} catch (Exception e) {
			e.printStackTrace();
		}
		lastTime = now;

	}

	/**
	 * Screen changes run in stages. Stage 3 advances changeStep until it passes
	 * CHANGE_STEPS[changeType]. Stage 2 runs once: it prepares the target screen, copies
	 * nextStatus into runStatus and resets changeStep. Stage 1 advances the step counter again
	 * before dropping to 0. changeType must be 0 to 7 to index stepSizes; type 2 advances 4 per
	 * frame and the others advance 1.
	 */
	public void updateTransition() {
		final int stepSizes[] = { 1, 1, 4, 1, 1, 1, 1, 1 };
		if (canvas.changeStage == 3) {
			canvas.changeStep += stepSizes[canvas.changeType];

			if (canvas.changeStep > GameCanvas.CHANGE_STEPS[canvas.changeType])
				canvas.changeStage--;
		} else if (canvas.changeStage == 2) {
			canvas.changeStage--;

			// The loading screen skips stage 1 by going straight to 0, so tickScene starts on the
			// next frame. resetGame runs only when no game is in progress, which keeps a paused
			// game's state while the menu reloads.
			if (canvas.nextStatus == 0) {
				canvas.changeStage = 0;
				if(!canvas.gameActive){
				canvas.resetGame();}
			} else if (canvas.nextStatus == 1) {// gaming
			if(!canvas.gameActive){
					canvas.initLevel();
					canvas.startLevel();
			}
			}else if (canvas.nextStatus == 3) {
				canvas.menuAnim = 0;
				canvas.menuIndex = 0;
			} else if (canvas.nextStatus == 50) {
				canvas.setText(canvas.specialModeText, 136);
			} else if (canvas.nextStatus == 7) {
				canvas.option = canvas.level;
			}else if(canvas.nextStatus == 8){
				canvas.setText(canvas.helpText , 136);
			}else if(canvas.nextStatus == 9){
				canvas.setText(canvas.moreGamesText , 136);
			}else if(canvas.nextStatus == 10){
				if(musicEnabled)
				canvas.option = 0;
				else canvas.option = 1;
			}
			canvas.runStatus = canvas.nextStatus;
			// -99 marks that no change is pending, so stray stage-2 passes cannot repeat the setup
			// above.
			canvas.nextStatus = -99;
			canvas.changeStep = 0;
		} else if (canvas.changeStage == 1) {
			canvas.changeStep += stepSizes[canvas.changeType];
			if (canvas.changeStep > GameCanvas.CHANGE_STEPS[canvas.changeType]) {
				canvas.changeStep = 0;
				canvas.changeStage--;
			}
			// Runs on every frame of stage 1. Releasing and recreating the player means the next
			// musicControl(1) starts the track from the beginning.
			musicControl(3);
			musicControl(0);
		}
	}

	/**
	 * Each pass: optional debug output, frame counter, pacing, then pause handling, the transition
	 * stages or the current screen's logic, and finally a forced repaint. The loop stops when
	 * running turns false. Screen 99 stops the music, calls game.quit() and returns at once,
	 * skipping the final repaint.
	 */
	public void run() {
		while (canvas.running) {

			if (canvas.debug) {
				System.out.println("runStatus = " + canvas.runStatus );
				System.out.println("changeStep = " + canvas.changeStep );
			}

			// The counter wraps back to 0 after 9999, so it always stays between 0 and 9999.
			canvas.frameCount += 1;//计数
			if (canvas.frameCount > 9999) {
				canvas.frameCount = 0;
			}

			// Boot screens sleep a fixed 30 ms, and play sleeps a fixed 20 ms on top of its own
			// work. Every other screen uses limitFrameRate, so its frames last about 30 ms no
			// matter how long the work takes.
			if ((canvas.runStatus == -3) || (canvas.runStatus == -2) || (canvas.runStatus == -1)) {
				sleepMillis(30);
			}else if(canvas.runStatus == 1){//游戏中
				sleepMillis(20);
			}
			else {
				limitFrameRate();// 不是启动的时候才限制帧数
			}

			// While paused, only the right soft key does anything, and it only clears the flag.
			// Music was stopped when pausing and is restarted by the play branch once the player
			// is found not to be running.
			if (canvas.paused) {
			   if (canvas.rightSoftKey == 1) {   
					canvas.paused = false;
				}
			} else if (canvas.changeStage != 0) {
				// During a screen change no screen logic runs, so keys pressed mid-transition are
				// not acted on.
				updateTransition();
			} else {
				if (canvas.runStatus == 99) {
					canvas.running = false;
					musicControl(2);
					this.game.quit();
					return;
				}
				// Boot sequence: starting from 0, screen -3 lasts 21 frames and -2 lasts 11.
				// Screen -1 lasts 16 frames while counting logoFrames for the logo animation, then
				// starts the change to the loading screen.
				if (canvas.runStatus == -3) {
					canvas.stepCounter++;
					if (canvas.stepCounter > 20) {
						canvas.runStatus = -2;
						canvas.stepCounter = 0;
					}
				} else if (canvas.runStatus == -2) {
					canvas.stepCounter++;
					if (canvas.stepCounter > 10) {
						canvas.runStatus = -1;
						canvas.stepCounter = 0;
					}
				} else if (canvas.runStatus == -1) {
					canvas.stepCounter++;
					canvas.logoFrames++;
					
					if (canvas.stepCounter > 15) {
						canvas.nextStatus = 0;
						canvas.stepCounter = 0;
						canvas.changeStage = 3;
					}
				} else if (canvas.runStatus == 2) {
					// The splash screen waits for any key, then drops its image before the menu
					// transition begins.
					if(canvas.anyKey==1){
						canvas.nextStatus = 3;
						canvas.stepCounter = 0;
						canvas.changeStage = 3;
						canvas.splashImage = null;
					}
				} else if (canvas.runStatus == 0) {
					tickScene();
				} else if (canvas.runStatus == 3) { //游戏菜单
					// A move sets menuAnim to 1 or 2 and resets stepCounter. The animation then
					// runs until stepCounter passes 6, which is 7 frames.
					if (canvas.menuAnim > 0)
						canvas.stepCounter++;
					if (canvas.stepCounter > 6) {
						canvas.stepCounter = 0;
						canvas.menuAnim = 0;
					}
					if (canvas.upKey == 1) {
						canvas.menuIndex--;
						canvas.menuAnim = 1;
						canvas.stepCounter = 0;
						// menuIndex cycles through 0 to menuItems.length - 2, so moving up from 0
						// lands on length - 2. The branches below handle indices 0 to 6.
						if (canvas.menuIndex < 0)
							canvas.menuIndex = canvas.menuItems.length - 2;
					} else if (canvas.downKey == 1) {
						canvas.menuIndex++;
						canvas.menuAnim = 2;
						canvas.stepCounter = 0;
						if (canvas.menuIndex > canvas.menuItems.length - 2)
							canvas.menuIndex = 0;
					} else if (canvas.rightSoftKey != 1 && canvas.fireKey != 1) {
						if (canvas.gameActive && canvas.leftSoftKey == 1) {
							canvas.nextStatus = 0;
							canvas.loadMode = 1;
							canvas.numImage = null;
							canvas.stepCounter = 0;
							canvas.changeStage = 3;
						}
					} else if (canvas.menuIndex == 0) {// 新的游戏
						// A fresh new game opens level select at stage 1 in normal mode. The plane
						// is created centred horizontally at y = screenHeight, just below the
						// screen, so the entry climb in updateGame brings it into view.
						if (!canvas.gameActive) {
							canvas.nextStatus = 7; //选择关卡
							canvas.changeStage = 3;
							canvas.selectDelay = 0;
							canvas.selectFrame = 0;
							canvas.option = 1;
							canvas.level = 1;
							canvas.gameMode = 0;
							canvas.plane = null;
							canvas.plane = new Sprite(canvas.screenWidth/ 2 - 16, canvas.screenHeight, 3, 20, 21, 1, 0, 0,3, 3);
							canvas.wingman = null;
							canvas.escort = null;
						} else if (canvas.gameActive && canvas.gameMode == 0) {
							canvas.nextStatus = 0;
							canvas.loadMode = 1;
							canvas.changeStage = 3;
						} else if (canvas.gameActive && canvas.gameMode == 1) {//特殊模式
							canvas.nextStatus = 0;
							canvas.loadMode = 1;
							canvas.level = 8;
							canvas.levelOrder[canvas.level - 1] = 8;
							canvas.gameMode = 1;
							canvas.changeStage = 3;
							canvas.plane = null;
							canvas.wingman = null;
							canvas.escort = null;
							canvas.plane = new Sprite(canvas.screenWidth/ 2 - 16,  canvas.screenHeight+12, 3, 21, 24, 1, 0, 0, 1, 0);
							canvas.wingman = new Sprite(canvas.plane.x + 3, canvas.plane.y+canvas.plane.height, 1, 16, 20, 1, 0, 0, 1, 0);
							canvas.escort = new Sprite(canvas.plane.x - 8, canvas.plane.y-12, 1, 37, 25, 1, 0, 0, 1, 0);
							canvas.clearObjects();
							canvas.initLevel();
							canvas.resetGame();
							canvas.weaponPower3 = 0;
							canvas.weaponPower2 = 0;
							canvas.weaponPower4 = 0;
							canvas.weaponPower1 = 0;
							canvas.stepCounter = 0;
							canvas.continues = 0;
							canvas.plane.y =  canvas.screenHeight+12;
						}
					} else if (!canvas.gameActive && canvas.menuIndex == 1&&canvas.maxLevel<7) {
						canvas.nextStatus = 50;
						canvas.changeStage = 3;
					} else if (canvas.gameActive && canvas.menuIndex == 1&&canvas.maxLevel<7) {
						canvas.nextStatus = 7;
						canvas.changeStage = 3;
						canvas.selectDelay = 0;
						canvas.selectFrame = 0;
						canvas.option = 1;
						canvas.level = 1;
						canvas.gameMode = 0;
						canvas.plane = null;
						canvas.plane = new Sprite(canvas.screenWidth/ 2 - 16, canvas.screenHeight, 3, 20, 21, 1, 0, 0,3, 3);
						canvas.wingman = null;
						canvas.escort = null;
					} else if (canvas.menuIndex == 1&&canvas.maxLevel ==7) {
						if(!canvas.gameActive){
							canvas.nextStatus = 0;
							canvas.loadMode = 1;
							canvas.numImage = null;
							canvas.changeStage = 3;
							canvas.level = 8;
							canvas.levelOrder[canvas.level - 1] = 8;
							canvas.gameMode = 1;
							canvas.changeStage = 3;
							canvas.plane = null;
							canvas.wingman = null;
							canvas.escort = null;
							canvas.plane = new Sprite(canvas.screenWidth/ 2 - 16,  canvas.screenHeight+12, 3, 21, 24, 1, 0, 0, 1, 0);
							canvas.wingman = new Sprite(canvas.plane.x + 3, canvas.plane.y+canvas.plane.height, 1, 16, 20, 1, 0, 0, 1, 0);
							canvas.escort = new Sprite(canvas.plane.x - 8, canvas.plane.y-12, 1, 37, 25, 1, 0, 0, 1, 0);
							canvas.clearObjects();
							canvas.initLevel();
							canvas.weaponPower3 = 0;
							canvas.weaponPower2 = 0;
							canvas.weaponPower4 = 0;
							canvas.weaponPower1 = 0;
							canvas.stepCounter = 0;
							canvas.continues = 0;
							canvas.plane.y =  canvas.screenHeight+12;
						}else if(canvas.gameActive && canvas.gameMode == 1){
							canvas.nextStatus = 0;
							canvas.loadMode = 1;
							canvas.changeStage = 3;
						}else if(canvas.gameActive && canvas.gameMode == 0){
							canvas.nextStatus = 7;
							canvas.changeStage = 3;
							canvas.selectDelay = 0;
							canvas.selectFrame = 0;
							canvas.option = 1;
							canvas.level = 1;canvas.gameMode = 0;
							canvas.plane = null;
							canvas.plane = new Sprite(canvas.screenWidth/ 2 - 16, canvas.screenHeight, 3, 20, 21, 1, 0, 0,3, 3);
							canvas.wingman = null;
							canvas.escort = null;
						}
					} else if (canvas.menuIndex == 2) {//音乐
						canvas.nextStatus = 10;
						canvas.changeStage = 3;
					} else if (canvas.menuIndex == 3) {
						canvas.nextStatus = 8;
						canvas.changeStage = 3;
					} else if (canvas.menuIndex == 4) {
						canvas.nextStatus = 9;
						canvas.changeStage = 3;
					} else if (canvas.menuIndex == 5) {
						canvas.nextStatus = 11;
						canvas.changeStage = 3;
					} else if (canvas.menuIndex == 6) {
						// Setting 99 directly, with no transition, makes the next pass stop music
						// and quit.
						canvas.runStatus = 99;
					}
				} else if (canvas.runStatus != 8 && canvas.runStatus != 9) {
					if (canvas.runStatus == 50) {// 特殊模式说明
						if (canvas.upKey == 1) {
							canvas.scrollTextUp();
						} else if (canvas.downKey == 1) {
							canvas.scrollTextDown();
						}
						if (canvas.leftSoftKey == 1) {
							canvas.nextStatus = 3;
							canvas.changeStage = 3;
						}
					} else if (canvas.runStatus == 10) {// 音乐
						if (canvas.leftKey == 1 || canvas.rightKey == 1) {
							// ++ happens before % 2, so option flips between 0 and 1. From 1 it
							// becomes 2, and 2 % 2 gives 0.
							canvas.option = ++canvas.option%2;
						}
						
						if (canvas.leftSoftKey == 1) {
							canvas.nextStatus = 3;
							canvas.changeStage = 3;
						}else if (canvas.rightSoftKey == 1 || canvas.fireKey == 1) {
							canvas.nextStatus = 3;
							canvas.changeStage = 3;
							if(canvas.option==0){
								musicEnabled=true;
							}else musicEnabled=false;
						} 
					} else if (canvas.runStatus == 7) {//关卡选择
						if (canvas.menuAnim > 0)
							canvas.stepCounter++;
						if (canvas.stepCounter > 6) {
							canvas.stepCounter = 0;
							canvas.menuAnim = 0;
						}
						// Input here is accepted only after selectDelay reaches 42. It is reset to
						// 0 on entry and after each move, and option is kept between stages 1 and
						// 5.
						if (canvas.leftKey == 1 && canvas.selectDelay >= 42&&
								canvas.option >1) {
							canvas.option = Math.max(--canvas.option, 1);
							canvas.menuAnim = 1;
							canvas.selectDelay = 0;
						} else if (canvas.rightKey == 1 && canvas.selectDelay >= 42&&
								canvas.option < 5) {
							canvas.option = Math.min(++canvas.option, 5);
							canvas.menuAnim = 2;
							canvas.selectDelay = 0;
						}else if (canvas.leftSoftKey == 1 && canvas.selectDelay >= 42) {
							canvas.nextStatus = 3;
							canvas.changeStage = 3;
						} else if ((canvas.rightSoftKey == 1 || canvas.fireKey == 1) && canvas.selectDelay >= 42) {
							int firstStage = 0;
							canvas.nextStatus = 0;
							canvas.loadMode = 1;
							canvas.numImage = null;
							canvas.changeStage = 3;
							// Puts the chosen stage first by swapping it with whatever
							// resetLevelOrder put at position 0. For example, if the order is
							// 1,2,3,4,5 and option is 3, then i = 2 and the order becomes
							// 3,2,1,4,5. If the choice is already first, i is 0 and nothing moves.
							if (canvas.option <= 5) {
								canvas.resetLevelOrder();
								firstStage = canvas.levelOrder[0];
								int i =0;
								for(i=0;i<5;i++){
									if(canvas.levelOrder[i]==canvas.option) break;
								
								}
								if(i==0)
									canvas.levelOrder[0] =canvas.option;
								else{
									canvas.levelOrder[0]	=canvas.option;
									canvas.levelOrder[i] =firstStage;
								}
							}
							// Positions 6 and 7 are always stages 6 and 7 whatever was chosen, and
							// a new run starts with 3 continues.
							canvas.levelOrder[5] = 6;
							canvas.levelOrder[6] = 7;
							canvas.continues = 3;
							canvas.clearObjects();
							canvas.initLevel();
							canvas.startLevel();
							canvas.stepCounter = 0;
						}
					} else if (canvas.runStatus == 11) {
						if (canvas.leftSoftKey == 1) {
							canvas.leftSoftKey = 0;
							canvas.nextStatus = 3;
							canvas.changeStage = 3;
							canvas.stepCounter = 0;
						}
					} else if (canvas.runStatus == 20) {//续关
						// The countdown drops once every 30 frames after the first 30. With
						// continueCountdown 10, it falls at frames 60, 90 and so on, reaching 0 at
						// frame 330.
						canvas.continueFrames++;
						if(canvas.continueFrames>30&&canvas.continueFrames%30==0&&canvas.continueCountdown>0)
							canvas.continueCountdown--;
						// The left soft key spends a continue and restarts the current level with
						// a new plane. The right soft key, or the countdown reaching 0, ends the
						// run: every level image is released, then either high-score entry opens
						// or the game returns to the menu.
						if (canvas.rightSoftKey != 1 && canvas.continueCountdown > 0) {
							if (canvas.leftSoftKey == 1) {
								canvas.continues--;
								canvas.nextStatus = 1;
								canvas.initLevel();
								canvas.startLevel();
								canvas.resetGame();
								canvas.clearObjects();
								canvas.plane = null;
								canvas.plane = new Sprite(canvas.screenWidth/ 2 - 16, canvas.screenHeight, 3, 21, 24, 1, 0, 0, 3, 3);
								canvas.wingman = null;
								canvas.escort = null;
								canvas.stepCounter = 0;
								canvas.changeStage = 3;
							}
						} else {
							releaseCommonImages();
							releaseLevel1Images();
							releaseLevel2Images();
							releaseLevel3Images();
							releaseLevel4Images();
							releaseLevel5Images();
							releaseLevel7Images();
							
							// Only a score above the last entry of highScores opens score entry.
							if(canvas.score>canvas.highScores[canvas.highScores.length - 1]){
								canvas.enteringScore = true;
								scoreBoard.setScore(canvas.score);
								scoreBoard.show();	
								canvas.plane = null;
								canvas.wingman = null;
								canvas.escort = null;
							}
							else{
								// Setting runStatus to 0 directly and using stage 1 finishes the
								// closing animation. tickScene then releases level data and loads
								// the menu in mode 2, ending on the main menu.
								canvas.runStatus = 0;
					            canvas.loadMode = 2;
								canvas.stepCounter = 0;
								canvas.changeStage = 1;
								canvas.plane = null;
								canvas.wingman = null;
								canvas.escort = null;
							}
						}
					} else if (canvas.runStatus == 1) {// 游戏中状态
						// continue skips the rest of the loop body, including its final repaint,
						// so this branch does its own update and repaint first.
						if (buyMenuOpen || reviveOption) {// 购买道具页面
							updateBuyMenu();
							canvas.updateFrame();
							canvas.repaint();
							canvas.serviceRepaints();
							continue;
						}
						
						if (canvas.rightSoftKey == 1 && ! canvas.paused) {// 暂停
							musicControl(2);
							canvas.paused = true;
						}else if(canvas.gameOver){
							canvas.stepCounter--;

							if(canvas.stepCounter <= 0 
									|| canvas.rightSoftKey == 1
									|| canvas.leftSoftKey == 1
									|| canvas.fireKey == 1) {
								if(canvas.level <8){
									if(canvas.continues>0){
										canvas.nextStatus = 20;
										canvas.stepCounter = 0;
										canvas.changeStage = 3;
										canvas.continueCountdown = 10;
									}else if(canvas.score>canvas.highScores[canvas.highScores.length - 1]&&canvas.level!=8){
										canvas.enteringScore = true;
										scoreBoard.setScore(canvas.score);
										scoreBoard.show();	
										canvas.plane = null;
										canvas.wingman = null;
										canvas.escort = null;
										releaseCommonImages();
										releaseLevel1Images();
										releaseLevel2Images();
										releaseLevel3Images();
										releaseLevel4Images();
										releaseLevel5Images();
										releaseLevel7Images();
									}else if(canvas.score<=canvas.highScores[canvas.highScores.length - 1]||canvas.level==8){
										canvas.runStatus = 0;
							            canvas.loadMode = 2;
										canvas.stepCounter = 0;
										canvas.changeStage = 1;
										canvas.plane = null;
										canvas.wingman = null;
										canvas.escort = null;
									}
								}
								else{
									canvas.plane = null;
									canvas.wingman = null;
									canvas.escort = null;
									
									canvas.runStatus = 0;
						            canvas.loadMode = 2;
									canvas.stepCounter = 0;
									canvas.changeStage = 1;
									canvas.specialCleared = false;
								}
								
								canvas.gameActive = false;
							}
						}
						else if(canvas.levelCleared){
							canvas.stepCounter--;
							canvas.plane.y-=10;
							canvas.plane.frame = 1;
							if(canvas.plane.y > - canvas.plane.height)
								canvas.scrollBackground();
							if(canvas.plane.y <=  -canvas.plane.height
									&& (canvas.stepCounter <= 0
									|| canvas.rightSoftKey == 1
									|| canvas.leftSoftKey == 1
									|| canvas.fireKey == 1)){
								if(canvas.level>canvas.maxLevel){
									canvas.maxLevel = canvas.level;
									canvas.saveProgress();
								}
								// level stops at 7. Both branches below set the same loading
								// change, once for levels up to 6 and once for level 7.
								if(canvas.level<7)
								canvas.level++;
								if(canvas.level<=6){									
									canvas.nextStatus = 0;
									canvas.loadMode = 1;
									canvas.changeStage = 3;
									canvas.stepCounter = 0;
									canvas.numImage = null;
								}
								if(canvas.level ==7){
									canvas.nextStatus = 0;
									canvas.loadMode = 1;
									canvas.changeStage = 3;
									canvas.stepCounter = 0;
									canvas.numImage = null;
								}
								canvas.initLevel();
								canvas.clearObjects();
								canvas.stepCounter = 0;
								canvas.changeStage = 3;
							}
						}else if(canvas.finalCleared){
							canvas.stepCounter--;
							canvas.plane.y-=10;
							canvas.plane.frame = 1;
							if(canvas.plane.y > - canvas.plane.height)
								canvas.scrollBackground();
							if(canvas.plane.y <=  -canvas.plane.height
									&& (canvas.stepCounter <= 0
									|| canvas.rightSoftKey == 1
									|| canvas.leftSoftKey == 1
									|| canvas.fireKey == 1)){
								if(canvas.level>canvas.maxLevel){
									canvas.maxLevel = canvas.level;
									canvas.saveProgress();
								}
								
								if(canvas.score>canvas.highScores[canvas.highScores.length - 1]){
									canvas.enteringScore = true;
									scoreBoard.setScore(canvas.score);
									scoreBoard.show();	
									canvas.plane = null;
									canvas.wingman = null;
									canvas.escort = null;
									releaseCommonImages();
									releaseLevel1Images();
									releaseLevel2Images();
									releaseLevel3Images();
									releaseLevel4Images();
									releaseLevel5Images();
									releaseLevel7Images();
								}else{
									canvas.runStatus = 0;
						            canvas.loadMode = 2;
									canvas.stepCounter = 0;
									canvas.changeStage = 1;
									canvas.plane = null;
									canvas.wingman = null;
									canvas.escort = null;
								}
								
								canvas.gameActive = false;
							}
						}else if(canvas.specialCleared){//特殊模式完成
							canvas.stepCounter--;
							canvas.plane.y-=10;
							canvas.plane.frame = 1;
							canvas.wingman.y-=10;
							canvas.wingman.frame = 1;
							if(canvas.plane.y > - canvas.plane.height)
								canvas.scrollBackground();
							if(canvas.plane.y <=  -canvas.plane.height
									&& (canvas.stepCounter <= 0
									|| canvas.rightSoftKey == 1
									|| canvas.leftSoftKey == 1
									|| canvas.fireKey == 1)){
								canvas.runStatus = 0;
					            canvas.loadMode = 2;
								canvas.stepCounter = 0;
								canvas.changeStage = 1;
								canvas.specialCleared = false;
								canvas.gameActive = false;
								canvas.plane = null;
								canvas.wingman = null;
								canvas.escort = null;
							}	
						}
						else if(canvas.leftSoftKey  == 1){
							musicControl(2);
							canvas.nextStatus = 0;
							canvas.loadMode = 2;
							canvas.stepCounter = 0;
							canvas.changeStage = 3;
						}
						else
						{
							// Restarts music after a pause or after a transition recreated the
							// player.
							if(player != null && player.getState() != Player.STARTED)
								musicControl(1);
							
							updateGame();
							// This loop sets levelEnding only on levels 6 and 8, once the
							// remaining distance is no more than one scroll step.
							if(canvas.level == 6&&canvas.distanceLeft<=canvas.scrollSpeed){
								canvas.levelEnding =true;
							}
							if(canvas.level == 8&&canvas.distanceLeft<=canvas.scrollSpeed){
								canvas.levelEnding =true;
							}
							
							if(canvas.levelEnding){
								// Fire is suppressed while ending. After 40 frames, the flag
								// matching the level type is set and a fly-off timer starts: 60
								// frames for a cleared level or special mode, 340 for the final
								// level.
								canvas.endingCounter++;
								canvas.fireKey = 0;
							}
							if(canvas.level<=6&&canvas.endingCounter>=40){
								canvas.levelEnding =false;
								canvas.levelCleared =true;
								musicControl(2);
								canvas.stepCounter = 60;
							}
							if(canvas.level == 7&&canvas.endingCounter>=40){
								canvas.levelEnding =false;
								canvas.finalCleared =true;
								musicControl(2);
								canvas.stepCounter = 340;
							}
							if(canvas.level == 8&&canvas.endingCounter>=40){
								canvas.levelEnding =false;
								canvas.specialCleared =true;
								musicControl(2);
								canvas.stepCounter = 60;
							}

							// 僚机跟随的目标位置
							int slotLeftX=canvas.plane.x - 8;
							// Formation slots for the wingman, relative to the plane's position
							// before this frame's move. Left is x - 8 and right is x + width - 4,
							// front is y - 12 and rear is y + height.
							int slotLeftY=canvas.plane.y;								 
							int slotRightX=canvas.plane.x + canvas.plane.width - 4;
							int slotRightY=canvas.plane.y;
							int slotFrontX=canvas.plane.x + 3;
							int slotFrontY=canvas.plane.y - 12;
							int slotRearX=canvas.plane.x + 3;
							int slotRearY=canvas.plane.y + canvas.plane.height;
							int slotFrontLeftX=canvas.plane.x - 8;
							int slotFrontLeftY=canvas.plane.y - 12;
							int slotFrontRightX=canvas.plane.x + canvas.plane.width - 4;
							int slotFrontRightY=canvas.plane.y - 12;
							int slotRearLeftX=canvas.plane.x - 8;
							int slotRearLeftY=canvas.plane.y + canvas.plane.height;
							int slotRearRightX=canvas.plane.x + canvas.plane.width - 4;
							int slotRearRightY=canvas.plane.y + canvas.plane.height;

							// With no key held, the plane and a living wingman show frame 1. Frame
							// 0 is used when moving left and frame 2 when moving right.
							if (canvas.anyKey == 0) {
								canvas.plane.frame = 1;
								if (canvas.wingman != null && canvas.wingman.hp > 0)
									canvas.wingman.frame = 1;
							}
							// Moving left sends the wingman toward the right slot. Already in the
							// slot, it moves with the plane. From 1 or 2 pixels away it steps
							// exactly onto the slot; otherwise it steps 8 pixels toward it. For
							// example, 18 away takes 8, 8, then 2. The wingman follows only while
							// the plane's speedX or speedY is nonzero.
							if (canvas.leftKey==1||canvas.key4==1) {
								canvas.leftKey = 0;
								canvas.movePlane(-canvas.moveSpeed, 0);
								canvas.plane.frame = 0;
								if (canvas.plane.hp > 0 && canvas.wingman != null&&canvas.wingman.hp > 0
										&& (canvas.plane.speedX !=0||canvas.plane.speedY!=0)) {
									if(canvas.wingman.x==slotRightX)
										canvas.wingman.x +=- canvas.moveSpeed;
									else if(Math.abs(canvas.wingman.x-slotRightX) == 2)
										canvas.wingman.x +=canvas.sign(slotRightX-canvas.wingman.x) * 2;
									else if(Math.abs(canvas.wingman.x-slotRightX) == 1)
										canvas.wingman.x +=canvas.sign(slotRightX-canvas.wingman.x) * 1;
									else
										canvas.wingman.x +=canvas.sign(slotRightX-canvas.wingman.x) * 8;
								
									if(canvas.wingman.y==slotRightY)
										canvas.wingman.y+=0;
									else if(Math.abs(canvas.wingman.y-slotRightY) == 2)
										canvas.wingman.y += canvas.sign(slotRightY-canvas.wingman.y) * 2;
									else if(Math.abs(canvas.wingman.y-slotRightY) == 1)
										canvas.wingman.y += canvas.sign(slotRightY-canvas.wingman.y) * 1;
									else
										canvas.wingman.y += canvas.sign(slotRightY-canvas.wingman.y) * 8;
									if(canvas.sign(slotRightX-canvas.wingman.x ) == - 1)
										canvas.wingman.frame =0;
									else if(canvas.sign(slotRightX-canvas.wingman.x ) == 1)
										canvas.wingman.frame =2;
									else
										canvas.wingman.frame =1;
								}
							}
							
							// Opens purchases only on normal levels while the plane is alive.
							// initBuyMenu resets the selection and returns the screen to the item
							// list.
							if(canvas.starKey == 1 && canvas.level < 8 && canvas.plane.hp > 0){// 购买道具
								openBuyMenu();
								initBuyMenu();
							}

							// Moving right sends the wingman toward the left slot, using the same
							// stepping rules as the left move.
							if (canvas.rightKey==1||canvas.key6==1) {
								canvas.rightKey = 0;
								canvas.movePlane(canvas.moveSpeed, 0);
								canvas.plane.frame = 2;
								if (canvas.plane.hp > 0 && canvas.wingman != null&&canvas.wingman.hp > 0
										&& (canvas.plane.speedX !=0||canvas.plane.speedY!=0)) {
									if(canvas.wingman.x==slotLeftX)
										canvas.wingman.x +=canvas.moveSpeed;
									else if(Math.abs(canvas.wingman.x-slotLeftX) == 2)
										canvas.wingman.x +=canvas.sign(slotLeftX-canvas.wingman.x) * 2;
									else if(Math.abs(canvas.wingman.x-slotLeftX) == 1)
										canvas.wingman.x +=canvas.sign(slotLeftX-canvas.wingman.x) * 1;
									else
										canvas.wingman.x +=canvas.sign(slotLeftX-canvas.wingman.x) * 8;
								
									if(canvas.wingman.y==slotLeftY)
										canvas.wingman.y+=0;
									else if(Math.abs(canvas.wingman.y-slotLeftY) == 2)
										canvas.wingman.y += canvas.sign(slotLeftY-canvas.wingman.y) * 2;
									else if(Math.abs(canvas.wingman.y-slotLeftY) == 1)
										canvas.wingman.y += canvas.sign(slotLeftY-canvas.wingman.y) * 1;
									else
										canvas.wingman.y += canvas.sign(slotLeftY-canvas.wingman.y) * 8;
									if(canvas.sign(slotLeftX-canvas.wingman.x ) == - 1)
										canvas.wingman.frame =0;
									else if(canvas.sign(slotLeftX-canvas.wingman.x ) == 1)
										canvas.wingman.frame =2;
									else
										canvas.wingman.frame =1;
								}
							}
							// Moving up sends the wingman toward the rear slot, so it trails
							// behind; moving down targets the front slot.
							if (canvas.upKey==1||canvas.key2==1) {
								canvas.upKey = 0;
								canvas.movePlane(0, -canvas.moveSpeed);
								canvas.plane.frame = 1;
								if (canvas.plane.hp > 0 && canvas.wingman != null&&canvas.wingman.hp > 0
										&& (canvas.plane.speedX !=0||canvas.plane.speedY!=0)) {
									if(canvas.wingman.x==slotRearX)
										canvas.wingman.x +=0;
									else if(Math.abs(canvas.wingman.x-slotRearX) == 2)
										canvas.wingman.x +=canvas.sign(slotRearX-canvas.wingman.x) * 2;
									else if(Math.abs(canvas.wingman.x-slotRearX) == 1)
										canvas.wingman.x +=canvas.sign(slotRearX-canvas.wingman.x) * 1;
									else
										canvas.wingman.x +=canvas.sign(slotRearX-canvas.wingman.x) * 8;
								
									if(canvas.wingman.y==slotRearY)
										canvas.wingman.y+=-canvas.moveSpeed;
									else if(Math.abs(canvas.wingman.y-slotRearY) == 2)
										canvas.wingman.y += canvas.sign(slotRearY-canvas.wingman.y) * 2;
									else if(Math.abs(canvas.wingman.y-slotRearY) == 1)
										canvas.wingman.y += canvas.sign(slotRearY-canvas.wingman.y) * 1;
									else
										canvas.wingman.y += canvas.sign(slotRearY-canvas.wingman.y) * 8;
									if(canvas.sign(slotRearX-canvas.wingman.x ) == - 1)
										canvas.wingman.frame =0;
									else if(canvas.sign(slotRearX-canvas.wingman.x ) == 1)
										canvas.wingman.frame =2;
									else
										canvas.wingman.frame =1;
								}
							}
							if (canvas.downKey == 1 ||canvas.key8 == 1) {
								canvas.downKey = 0;
								canvas.movePlane(0, canvas.moveSpeed);
								canvas.plane.frame = 1;
								if (canvas.plane.hp > 0 && canvas.wingman != null&&canvas.wingman.hp > 0
										&& (canvas.plane.speedX !=0||canvas.plane.speedY!=0)) {
									if(canvas.wingman.x==slotFrontX)
										canvas.wingman.x +=0;
									else if(Math.abs(canvas.wingman.x-slotFrontX) == 2)
										canvas.wingman.x +=canvas.sign(slotFrontX-canvas.wingman.x) * 2;
									else if(Math.abs(canvas.wingman.x-slotFrontX) == 1)
										canvas.wingman.x +=canvas.sign(slotFrontX-canvas.wingman.x) * 1;
									else
										canvas.wingman.x +=canvas.sign(slotFrontX-canvas.wingman.x) * 8;
								
									if(canvas.wingman.y==slotFrontY)
										canvas.wingman.y+=canvas.moveSpeed;
									else if(Math.abs(canvas.wingman.y-slotFrontY) == 2)
										canvas.wingman.y += canvas.sign(slotFrontY-canvas.wingman.y) * 2;
									else if(Math.abs(canvas.wingman.y-slotFrontY) == 1)
										canvas.wingman.y += canvas.sign(slotFrontY-canvas.wingman.y) * 1;
									else
										canvas.wingman.y += canvas.sign(slotFrontY-canvas.wingman.y) * 8;
									if(canvas.sign(slotFrontX-canvas.wingman.x ) == - 1)
										canvas.wingman.frame =0;
									else if(canvas.sign(slotFrontX-canvas.wingman.x ) == 1)
										canvas.wingman.frame =2;
									else
										canvas.wingman.frame =1;
								}
							}
																		
							// Diagonal moves use half the speed on each axis. With moveSpeed 6,
							// that is 3 and 3. The wingman heads for the slot diagonally opposite
							// the direction of travel.
							if (canvas.upLeftKey==1||canvas.key1==1) {
								canvas.upLeftKey = 0;
								canvas.movePlane(-(canvas.moveSpeed>>1), -(canvas.moveSpeed>>1));
								canvas.plane.frame = 0;
								if (canvas.plane.hp > 0 && canvas.wingman != null&&canvas.wingman.hp > 0
										&& (canvas.plane.speedX !=0||canvas.plane.speedY!=0)) {
									if(canvas.wingman.x==slotRearRightX)
										canvas.wingman.x +=-(canvas.moveSpeed>>1);
									else if(Math.abs(canvas.wingman.x-slotRearRightX) == 2)
										canvas.wingman.x +=canvas.sign(slotRearRightX-canvas.wingman.x) * 2;
									else if(Math.abs(canvas.wingman.x-slotRearRightX) == 1)
										canvas.wingman.x +=canvas.sign(slotRearRightX-canvas.wingman.x) * 1;
									else
										canvas.wingman.x +=canvas.sign(slotRearRightX-canvas.wingman.x) * 8;
								
									if(canvas.wingman.y==slotRearRightY)
										canvas.wingman.y+=-(canvas.moveSpeed>>1);
									else if(Math.abs(canvas.wingman.y-slotRearRightY) == 2)
										canvas.wingman.y += canvas.sign(slotRearRightY-canvas.wingman.y) * 2;
									else if(Math.abs(canvas.wingman.y-slotRearRightY) == 1)
										canvas.wingman.y += canvas.sign(slotRearRightY-canvas.wingman.y) * 1;
									else
										canvas.wingman.y += canvas.sign(slotRearRightY-canvas.wingman.y) * 8;
									if(canvas.sign(slotRearRightX-canvas.wingman.x ) == - 1)
										canvas.wingman.frame =0;
									else if(canvas.sign(slotRearRightX-canvas.wingman.x ) == 1)
										canvas.wingman.frame =2;
									else
										canvas.wingman.frame =1;
								}
							}
							
							if (canvas.upRightKey==1||canvas.key3==1) {
								canvas.upRightKey = 0;
								canvas.movePlane(canvas.moveSpeed>>1, -(canvas.moveSpeed>>1));
								canvas.plane.frame = 2;
								if (canvas.plane.hp > 0 && canvas.wingman != null&&canvas.wingman.hp > 0
										&& (canvas.plane.speedX !=0||canvas.plane.speedY!=0)) {
									if(canvas.wingman.x==slotRearLeftX)
										canvas.wingman.x +=(canvas.moveSpeed>>1);
									else if(Math.abs(canvas.wingman.x-slotRearLeftX) == 2)
										canvas.wingman.x +=canvas.sign(slotRearLeftX-canvas.wingman.x) * 2;
									else if(Math.abs(canvas.wingman.x-slotRearLeftX) == 1)
										canvas.wingman.x +=canvas.sign(slotRearLeftX-canvas.wingman.x) * 1;
									else
										canvas.wingman.x +=canvas.sign(slotRearLeftX-canvas.wingman.x) * 8;
								
									if(canvas.wingman.y==slotRearLeftY)
										canvas.wingman.y+=-(canvas.moveSpeed>>1);
									else if(Math.abs(canvas.wingman.y-slotRearLeftY) == 2)
										canvas.wingman.y += canvas.sign(slotRearLeftY-canvas.wingman.y) * 2;
									else if(Math.abs(canvas.wingman.y-slotRearLeftY) == 1)
										canvas.wingman.y += canvas.sign(slotRearLeftY-canvas.wingman.y) * 1;
									else
										canvas.wingman.y += canvas.sign(slotRearLeftY-canvas.wingman.y) * 8;
									if(canvas.sign(slotRearLeftX-canvas.wingman.x ) == - 1)
										canvas.wingman.frame =0;
									else if(canvas.sign(slotRearLeftX-canvas.wingman.x ) == 1)
										canvas.wingman.frame =2;
									else
										canvas.wingman.frame =1;
								}
							}
							if (canvas.downLeftKey==1||canvas.key7==1) {
								canvas.downLeftKey = 0;
								canvas.movePlane(-(canvas.moveSpeed>>1), canvas.moveSpeed>>1);
								canvas.plane.frame = 0;
								if (canvas.plane.hp > 0 && canvas.wingman != null&&canvas.wingman.hp > 0
										&& (canvas.plane.speedX !=0||canvas.plane.speedY!=0)) {
									if(canvas.wingman.x==slotFrontRightX)
										canvas.wingman.x +=-(canvas.moveSpeed>>1);
									else if(Math.abs(canvas.wingman.x-slotFrontRightX) == 2)
										canvas.wingman.x +=canvas.sign(slotFrontRightX-canvas.wingman.x) * 2;
									else if(Math.abs(canvas.wingman.x-slotFrontRightX) == 1)
										canvas.wingman.x +=canvas.sign(slotFrontRightX-canvas.wingman.x) * 1;
									else
										canvas.wingman.x +=canvas.sign(slotFrontRightX-canvas.wingman.x) * 8;
								
									if(canvas.wingman.y==slotFrontRightY)
										canvas.wingman.y+=(canvas.moveSpeed>>1);
									else if(Math.abs(canvas.wingman.y-slotFrontRightY) == 2)
										canvas.wingman.y += canvas.sign(slotFrontRightY-canvas.wingman.y) * 2;
									else if(Math.abs(canvas.wingman.y-slotFrontRightY) == 1)
										canvas.wingman.y += canvas.sign(slotFrontRightY-canvas.wingman.y) * 1;
									else
										canvas.wingman.y += canvas.sign(slotFrontRightY-canvas.wingman.y) * 8;
									if(canvas.sign(slotFrontRightX-canvas.wingman.x ) == - 1)
										canvas.wingman.frame =0;
									else if(canvas.sign(slotFrontRightX-canvas.wingman.x ) == 1)
										canvas.wingman.frame =2;
									else
										canvas.wingman.frame =1;
								}
							}
							
							if (canvas.downRightKey==1||canvas.key9==1) {
								canvas.downRightKey = 0;
								canvas.movePlane(canvas.moveSpeed>>1, canvas.moveSpeed>>1);
								canvas.plane.frame = 2;
								if (canvas.plane.hp > 0 && canvas.wingman != null&&canvas.wingman.hp > 0
										&& (canvas.plane.speedX !=0||canvas.plane.speedY!=0)) {
									if(canvas.wingman.x==slotFrontLeftX)
										canvas.wingman.x +=(canvas.moveSpeed>>1);
									else if(Math.abs(canvas.wingman.x-slotFrontLeftX) == 2)
										canvas.wingman.x +=canvas.sign(slotFrontLeftX-canvas.wingman.x) * 2;
									else if(Math.abs(canvas.wingman.x-slotFrontLeftX) == 1)
										canvas.wingman.x +=canvas.sign(slotFrontLeftX-canvas.wingman.x) * 1;
									else
										canvas.wingman.x +=canvas.sign(slotFrontLeftX-canvas.wingman.x) * 8;
								
									if(canvas.wingman.y==slotFrontLeftY)
										canvas.wingman.y+=(canvas.moveSpeed>>1);
									else if(Math.abs(canvas.wingman.y-slotFrontLeftY) == 2)
										canvas.wingman.y += canvas.sign(slotFrontLeftY-canvas.wingman.y) * 2;
									else if(Math.abs(canvas.wingman.y-slotFrontLeftY) == 1)
										canvas.wingman.y += canvas.sign(slotFrontLeftY-canvas.wingman.y) * 1;
									else
										canvas.wingman.y += canvas.sign(slotFrontLeftY-canvas.wingman.y) * 8;
									if(canvas.sign(slotFrontLeftX-canvas.wingman.x ) == - 1)
										canvas.wingman.frame =0;
									else if(canvas.sign(slotFrontLeftX-canvas.wingman.x ) == 1)
										canvas.wingman.frame =2;
									else
										canvas.wingman.frame =1;
								}
							}

							// Fire drops a bomb only when one is in stock and no bomb of either
							// type is already active. bombType decides which kind, and exactly one
							// bomb is taken from stock.
							if ((canvas.fireKey==1)&& canvas.plane.bombs >= 1
										&& canvas.plane.hp > 0
										&& !canvas.bombLocked&&!canvas.levelCleared&&canvas.level!=8) {
								canvas.fireKey = 0;//放炸弹
								if (canvas.bombType == 0&&!canvas.bombActive&& !canvas.bomb2Active ) {
									canvas.bombActive = true;
									canvas.plane.bombs--;
								}
								if (canvas.bombType == 1&&!canvas.bomb2Active && !canvas.bombActive) {
									canvas.bomb2Active = true;
									canvas.plane.bombs--;
								}
							}

							// The skill needs some weapon power above its threshold, the 0 key, at
							// least 250 energy and no skill already running. Each use costs 250
							// energy.
							if ((canvas.weaponPower3 >= 2 || canvas.weaponPower4 >= 2
									||canvas.weaponPower2 >= 2||canvas.weaponPower1 >= 1) &&canvas.key0 == 1
									&& canvas.skillEnergy >= 250
									&& canvas.plane.hp > 0&&!canvas.skillActive && canvas.skillEffect == null&&!canvas.levelCleared&&canvas.level!=8) 
							{
								canvas.key0 = 0;
								canvas.useSkill();
								canvas.skillEnergy -= 250;
							} 

							if (canvas.bombActive || canvas.bomb2Active)
							canvas.updateBombs();
						}
					}
				} else if (canvas.upKey == 1) {
					canvas.scrollTextUp();
				} else if (canvas.downKey == 1) {
					canvas.scrollTextDown();
				} else if (canvas.leftSoftKey == 1) {
					canvas.nextStatus = 3;
					canvas.changeStage = 3;
				}
			}
			// serviceRepaints blocks until the pending paint has finished, so each frame is fully
			// drawn before the loop continues.
			canvas.updateFrame();
			canvas.repaint();
			canvas.serviceRepaints();
			if (canvas.debug)	
				System.out.println("runFinish");
		}
	}

	public void openBuyMenu() {
        buyMenuOpen = true;
    }

    public void closeBuyMenu() {
        buyMenuOpen = false;
    }

    public void clearReviveOption() { reviveOption = false; }

    /**
     * Reads the SMS destination, message body and price from the application properties. The body
     * gets a fixed prefix in front of its configured text.
     */
    public void loadSmsProperties() {
        // 购买前加载短信属性
        smsPort = game.getAppProperty("SMS-Port");
        smsContent = "SMS_SERVICE_CODE" + game.getAppProperty("SMS-Content");
        smsPrice = game.getAppProperty("SMS-Price");
    }

    /**
     * Places the list so that its rows, plus one extra row of room, are centred vertically. For
     * example, with screenHeight 208 and fontHeight 15 each row is 18 pixels, and menuY = (208 -
     * 18 - 2 * 18) / 2 = 77.
     */
    public void initBuyMenu() {

        menuX = 0;
        menuY = (canvas.screenHeight - (canvas.fontHeight +3) - itemNames.length * (canvas.fontHeight+ 3)) / 2;

        selectedIndex = 0;
        buyState = 0;

        // 初始化可见项最大值
        maxIndex = itemNames.length-1;
    }

    /**
     * Runs the purchase screen's states: list, then confirm, then send, then success or failure.
     * The right soft key closes the screen from the list, success and failure states, and only
     * steps back to the list from confirm.
     */
    public void updateBuyMenu() {
        if (buyState == 0) {

            if (canvas.rightSoftKey == 1) {
                closeBuyMenu();
                clearReviveOption();
            } else if (canvas.upKey == 1 && !reviveOption) {
                if (selectedIndex > 0) {
                	selectedIndex--;
                } else if (scrollOffset > 0) {
                	scrollOffset--;
                }
            } else if (canvas.downKey == 1 && !reviveOption) {
               
                if (selectedIndex < maxIndex) {
                	selectedIndex++;
                } else {
                    int total = itemNames.length;
                    if (selectedIndex + scrollOffset < total - 1) {
                    	scrollOffset++;
                    }
                }
            } else if (canvas.leftSoftKey == 1||canvas.fireKey==1 ) {
                buyState = 1;
            }

        } else if (buyState == 1) {
        	
            // Settings are reread before each send. Items are granted only if sendSms reports
            // success; a failed send grants nothing and shows the failure box.
            if (canvas.leftSoftKey == 1||canvas.fireKey==1) {
                 loadSmsProperties();
                if (sendSms(smsPort, smsContent)) {
                	if(reviveOption)
                	{
                		// On normal levels, revive only restores a plane that is dead and on its
                		// last life. It is placed near the bottom centre with 3 hit points and 3
                		// more lives. On level 8, the formation is rebuilt if either the plane or
                		// the wingman is down.
                		if(canvas.level < 8)
                		{
                		if(canvas.plane.hp <=0&&canvas.plane.lives <=1)
                		{
                			canvas.plane.x=(canvas.screenWidth>>1)-16;
                			canvas.plane.y= canvas.screenHeight-30;
                			canvas.plane.hp =3;  
                			canvas.plane.frame = 1;
                			canvas.plane.flashTimer = 0;
                			canvas.plane.deadTimer =0;
                			canvas.plane.lives +=3; 
                			
                		}
           
                		}
                		else if(canvas.level == 8){
                			if(canvas.plane.hp <=0||canvas.wingman.hp <=0)
                    		{
                				canvas.plane  = null;
                    			canvas.wingman  = null;
                    			canvas.escort  = null;
                    			canvas.plane = new Sprite(canvas.screenWidth / 2 - 16,   canvas.screenHeight+12, 3, 21, 24, 1, 0, 0, 1, 0);
        						canvas.wingman = new Sprite(canvas.plane.x + 3, canvas.plane.y+canvas.plane.height, 1, 16, 20, 1, 0, 0, 1, 0);
                                canvas.escort = new Sprite(canvas.plane.x - 8, canvas.plane.y - 12, 1, 37, 25, 1, 0, 0, 1, 0);
                    		}
                			
                		}
                		
                		// Every successful purchase also moves the current weapon to the top of
                		// its group: 0 or 1 becomes 2, 3 or 4 becomes 5, 6 or 7 becomes 8, and 9
                		// or 10 becomes 11. The matching power is set to 3. Weapons already at 2,
                		// 5, 8 or 11 stay as they are.
                		if(canvas.plane.weapon == 0||canvas.plane.weapon == 1){
        					canvas.plane.weapon = 2;
        					canvas.weaponPower1 = 3;
        				}
        				else if(canvas.plane.weapon == 6||canvas.plane.weapon == 7){
        					canvas.plane.weapon = 8;
        					canvas.weaponPower3 = 3;
        				}
        				
        				else if(canvas.plane.weapon == 3||canvas.plane.weapon == 4){
        					
        					canvas.plane.weapon = 5;
        					canvas.weaponPower2 = 3;
        				}
        				else if(canvas.plane.weapon == 9||canvas.plane.weapon == 10){
        					canvas.plane.weapon = 11;//恢复
        					canvas.weaponPower4 = 3;
        				}
                	}else if(itemNames[selectedIndex + scrollOffset].equals("生命数+5"))
                    {
                        // The item is identified by its display text at selectedIndex +
                        // scrollOffset.
                        canvas.plane.lives +=5;
                        if(canvas.plane.weapon == 0||canvas.plane.weapon == 1){
        					canvas.plane.weapon = 2;
        					canvas.weaponPower1 = 3;
        				}
        				else if(canvas.plane.weapon == 6||canvas.plane.weapon == 7){
        					canvas.plane.weapon = 8;
        					canvas.weaponPower3 = 3;
        				}
        				
        				else if(canvas.plane.weapon == 3||canvas.plane.weapon == 4){
        					
        					canvas.plane.weapon = 5;
        					canvas.weaponPower2 = 3;
        				}
        				else if(canvas.plane.weapon == 9||canvas.plane.weapon == 10){
        					canvas.plane.weapon = 11;//恢复
        					canvas.weaponPower4 = 3;
        				}
                    }
                    else if(itemNames[selectedIndex + scrollOffset].equals("炸弹+15"))
                    {
                    	canvas.plane.bombs +=15;
                    	if(canvas.plane.weapon == 0||canvas.plane.weapon == 1){
        					canvas.plane.weapon = 2;
        					canvas.weaponPower1 = 3;
        				}
        				else if(canvas.plane.weapon == 6||canvas.plane.weapon == 7){
        					canvas.plane.weapon = 8;
        					canvas.weaponPower3 = 3;
        				}
        				
        				else if(canvas.plane.weapon == 3||canvas.plane.weapon == 4){
        					
        					canvas.plane.weapon = 5;
        					canvas.weaponPower2 = 3;
        				}
        				else if(canvas.plane.weapon == 9||canvas.plane.weapon == 10){
        					canvas.plane.weapon = 11;//恢复
        					canvas.weaponPower4 = 3;
        				}
                    }
                	buyState = 2;
                } else {
                    buyState = 3;
                }
            }
            else if (canvas.rightSoftKey == 1) {
                    buyState = 0;
            }

        } else if (buyState == 2) {

            // After success, the left soft key returns to the list. A revive purchase switches
            // into the normal item menu at that point.
            if (canvas.leftSoftKey == 1) {
            	if(reviveOption)
            	{
            		 openBuyMenu();
            		 clearReviveOption();
            	}
                buyState = 0;
            } else if (canvas.rightSoftKey== 1 ) {
                closeBuyMenu();
                clearReviveOption();
            }

        } else if (buyState == 3) {

            if (canvas.leftSoftKey == 1) {
                buyState = 0;
            } else if (canvas.rightSoftKey== 1) {
                closeBuyMenu();
                clearReviveOption();
            }
        }
        // Runs on every frame of the purchase screen, in addition to the updateFrame call the run
        // loop makes before repainting.
        canvas.updateFrame();

    }

    /**
     * Repeats initBuyMenu's layout so drawing stays in line even if the screen size changed. It
     * clears the screen to white, draws the list in state 0, then the soft-key labels, then the
     * confirm, success or failure box over everything.
     */
    public void paintBuyMenu(Graphics g) {
        menuX=0;
        menuY = (canvas.screenHeight - (canvas.fontHeight + 3) - itemNames.length * (canvas.fontHeight + 3)) / 2;

		g.setColor(0xffffff);
		g.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);

        if (buyState == 0) {
        	
        	if(reviveOption)
        	{
    		    g.setColor(0xffac08);

    		    g.fillRect(menuX - 2, menuY +  selectedIndex  * (canvas.fontHeight + 3) + 2 - 1, canvas.screenWidth, canvas.fontHeight + 2);

    		    g.setColor(0xffffff);
    		    g.drawString("复活",(canvas.screenWidth - canvas.font.stringWidth("复活"))/2,  menuY +0* (canvas.fontHeight + 3)  + 2, Graphics.LEFT | Graphics.TOP);
        	}
        	else
        	{
        		g.setColor(0x3ea1ff);
        		// Draws every row bar first, then the highlight over the selected row, then all
        		// text. This order keeps the labels visible on top of both fills.
        		for (int i = 0; i < itemNames.length; i++) {
        			g.fillRect(menuX - 2, menuY + i * (canvas.fontHeight + 3) + 2 - 1, canvas.screenWidth, canvas.fontHeight + 2);
        		}

        		g.setColor(0xffac08);

        		g.fillRect(menuX - 2, menuY +  selectedIndex  * (canvas.fontHeight + 3) + 2 - 1, canvas.screenWidth, canvas.fontHeight + 2);

        		g.setColor(0xffffff);
        		for (int i = 0; i < itemNames.length; i++) {
        			g.drawString(itemNames[i + scrollOffset],(canvas.screenWidth - canvas.font.stringWidth(itemNames[i + scrollOffset]))/2,  menuY +i * (canvas.fontHeight + 3)  + 2, Graphics.LEFT | Graphics.TOP);
        		}
        	}
            
        }

        g.setColor(0x3ea1ff);
        // Soft-key backgrounds are sized from the width of their labels, with the right one
        // anchored to the screen's right edge.
        g.fillRect(0, canvas.screenHeight - canvas.fontHeight - 1 - 6, canvas.font.stringWidth("购买") + 9, canvas.fontHeight + 2);
        g.fillRect(canvas.screenWidth - canvas.font.stringWidth("取消") - 8, canvas.screenHeight - canvas.fontHeight - 1 - 6, canvas.font.stringWidth("取消") + 8, canvas.fontHeight + 2);
        g.setColor(0xffffff);

        if (buyState == 0 || buyState == 1) {
            // The left label reads as buy while choosing or confirming, and as confirm once a
            // result box is showing.
            g.drawString("购买", 2, canvas.screenHeight - canvas.fontHeight - 6, Graphics.LEFT | Graphics.TOP);
        } else {
            g.drawString("确定", 2, canvas.screenHeight - canvas.fontHeight - 6, Graphics.LEFT | Graphics.TOP);
        }
        g.drawString("取消", canvas.screenWidth - canvas.font.stringWidth("取消") - 6, canvas.screenHeight - canvas.fontHeight - 6, Graphics.LEFT | Graphics.TOP);

		if (buyState == 1) {

			g.setColor(0xacd6ff);

			// The outer 76-pixel band starts 6 pixels above the inner 64-pixel band, leaving a
			// 6-pixel light border above and below it.
			g.fillRect(0, canvas.screenHeight / 2 - canvas.fontHeight - 12, canvas.screenWidth, 76);

			g.setColor(0x3ea1ff);

			g.fillRect(0, canvas.screenHeight / 2 - canvas.fontHeight - 6, canvas.screenWidth, 64);
			g.setColor(0xffffff);
			if(!reviveOption)
			g.drawString("购买\"" + itemNames[selectedIndex + scrollOffset] + "\"",(canvas.screenWidth - canvas.font.stringWidth("购买\"" + itemNames[selectedIndex + scrollOffset] + "\""))/2,  canvas.screenHeight / 2  - canvas.fontHeight, Graphics.LEFT | Graphics.TOP);
			else
				g.drawString("购买\"复活\"",(canvas.screenWidth - canvas.font.stringWidth("购买\"复活\""))/2,  canvas.screenHeight / 2  - canvas.fontHeight, Graphics.LEFT | Graphics.TOP);
			// If the price property was missing, a second property is tried once and the result is
			// printed to the console.
			if(smsPrice == null)
			{
				smsPrice = game.getAppProperty("Joyes-SMS-Price");
				System.out.println("buyPrice="+smsPrice);
			}
			g.drawString("资费" + smsPrice+"元",(canvas.screenWidth - canvas.font.stringWidth("资费" + smsPrice+"元"))/2,  canvas.screenHeight / 2  + 2, Graphics.LEFT | Graphics.TOP);
			
		} else if (buyState == 2) {

			g.setColor(0xacd6ff);

			g.fillRect(0, canvas.screenHeight / 2 - canvas.fontHeight - 12, canvas.screenWidth, 76);

			g.setColor(0x3ea1ff);

			g.fillRect(0, canvas.screenHeight / 2 - canvas.fontHeight - 6, canvas.screenWidth, 64);
			g.setColor(0xffffff);
			g.drawString("购买成功!",(canvas.screenWidth - canvas.font.stringWidth("购买成功"))/2,  canvas.screenHeight / 2 - canvas.fontHeight, Graphics.LEFT | Graphics.TOP);
			g.drawString("继续购买?",(canvas.screenWidth - canvas.font.stringWidth("继续购买"))/2,  canvas.screenHeight / 2 + 2, Graphics.LEFT | Graphics.TOP);

		} else if (buyState == 3) {

			g.setColor(0xacd6ff);

			g.fillRect(0, canvas.screenHeight / 2 - canvas.fontHeight - 12, canvas.screenWidth, 76);

			g.setColor(0x3ea1ff);

			g.fillRect(0, canvas.screenHeight / 2 - canvas.fontHeight - 6, canvas.screenWidth, 64);
			g.setColor(0xffffff);
			g.drawString("购买失败",(canvas.screenWidth - canvas.font.stringWidth("购买成功"))/2,  canvas.screenHeight / 2 - canvas.fontHeight, Graphics.LEFT | Graphics.TOP);
			g.drawString("继续购买",(canvas.screenWidth - canvas.font.stringWidth("继续购买"))/2,  canvas.screenHeight / 2 + 2, Graphics.LEFT | Graphics.TOP);

		}
    }

    public boolean sendSms(String address, String str) {
        boolean result = true;
        MessageConnection con = null;
        try {
            String url = "sms://" + address;
            con = (MessageConnection) Connector.open(url);
            // A first message is created only to check that text messages are supported; the one
            // actually sent is created on the next line.
            if (con.newMessage(MessageConnection.TEXT_MESSAGE)==null){
                throw new IOException();
            }
            TextMessage message = (TextMessage) con.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setAddress(url);
            // Appending an empty string means a null body is sent as the text "null" instead of
            // passing null.
            message.setPayloadText(str + "");
            con.send(message);
        } catch (IOException e) {
            result = false;
        } catch (Throwable e) {
            result = false;
        }
        // A failure to close turns even a successful send into false, which shows the failure box
        // and grants nothing.
        if (con != null) {
            try {
                con.close();
                return result;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
