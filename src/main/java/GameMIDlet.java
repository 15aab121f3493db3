/*
 * Runs the game as a MIDlet: the first startApp builds the canvas and starts it on its own thread,
 * and destroyApp stops it.
 */
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet
{
    private GameCanvas canvas;
    
    protected final void startApp() {
        if (this.canvas == null) {
            this.canvas = new GameCanvas(this);
            new Thread(this.canvas).start();
        }
    }
    
    protected final void pauseApp() {
    }
    
    protected final void destroyApp(final boolean unconditional) {
        GameCanvas.stopRunning();
    }
}
