/*
 * Builds the game's global state at startup: the scene and render queue, saved options, backdrop
 * images, six screen objects, fonts and a loading screen. It then queues the splash screen. Any
 * exception skips the remaining steps, prints a message and returns false, so the caller must
 * check the result.
 */
package unnamed;

public final class Initializer {
    public static boolean initialize(SceneManager manager) {
        try {
            Game.scene = Scene.createDefault();
            
            Game.renderQueue = new SceneManager2(Game.scene);
            Game.renderQueue.addList(true);
            
            Game.resetGame();
            OptionsStore.loadOptions();
            
            Game.backdropTile = ImageScaler.loadImage(Game.basePath + "pat.png");
            Game.overlay = ImageScaler.loadResized(
                Game.basePath + "dirt.png",
                Game.screenWidth, 
                Game.screenHeight
            );
            
            // Index 1 holds the splash screen, which setNextScreen selects at the end.
            Game.screens = new TimedState[6];
            Game.screens[1] = new SplashScreen();
            Game.screens[0] = new MainMenuScreen();
            Game.screens[2] = new HelpScreen();
            Game.screens[3] = new CharacterSelectScreen();
            Game.screens[4] = new TrackSelectScreen();
            Game.screens[5] = new TutorialScreen();
            
            Clock.setGraphics(Game.graphics);
            Clock.loadFont("/data/font_text_01.png");
            Clock.duplicateFont(0, 0xFF9C00, 0);
            Clock.loadFont("/data/font_text_02.png");
            Clock.setFontStyle(0, 0);
            Clock.setFontStyle(0, 1);
            Clock.setFontStyle(0, 2);
            
            manager.setLoadingScreen(new LoadingScreen() {
                public final void drawFrame() {
                    // Draws a 12-pixel bar inset 20 pixels on each side and vertically centred,
                    // filled to (barWidth-1)*(100-progress)/100. For example, progress 25 on a
                    // 200-wide bar gives 149 pixels, so the fill shrinks as progress rises; string
                    // 57 is drawn just above the bar.
                    int barWidth = Game.screenWidth - 40;
                    int barY = (Game.screenHeight - 12) >> 1;
                    
                    Game.drawBackdrop();
                    Game.graphics.setColor(0);
                    Game.graphics.fillRect(20, barY, barWidth, 12);
                    
                    Game.graphics.setColor(0xFF9C00);
                    Game.graphics.fillRect(
                        21, 
                        barY + 1, 
                        ((barWidth - 1) * (100 - progress)) / 100, 
                        10
                    );
                    
                    Clock.setFont(0);
                    Clock.drawText(Strings.getString(57), 20, barY - Clock.getFontHeight());
                }
            });
            
            manager.setNextScreen(Game.screens[1]);
            Game.sound.setDelay(100);

            return true;
        } catch (Exception e) {
            System.out.println("Error: Initialization failed");
            return false;
        }
    }
}
