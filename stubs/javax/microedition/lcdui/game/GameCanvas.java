/*
 * Stand-in for MicroEmulator 2.0.4's GameCanvas (a host defect, see README): written from the
 * MIDP 2.0 specification and its callers, it must come before MicroEmulator's jar on the class
 * path. Unlike the host's own class, flushGraphics does nothing while the canvas is not shown.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.GameCanvasKeyAccess;
import org.microemu.MIDletBridge;

public abstract class GameCanvas extends Canvas {
    private final boolean suppressKeyEvents;
    private Image buffer;
    private int actualKeyStates;
    private int latchedKeyStates;

    protected GameCanvas(boolean suppressKeyEvents) {
        this.suppressKeyEvents = suppressKeyEvents;
        MIDletBridge.registerGameCanvasKeyAccess(this, new GameCanvasKeyAccess() {
            public boolean suppressedKeyEvents(GameCanvas canvas) {
                return canvas.suppressKeyEvents;
            }

            public void recordKeyPressed(GameCanvas canvas, int keyCode) {
                int bit = canvas.keyBit(keyCode);
                canvas.actualKeyStates |= bit;
                canvas.latchedKeyStates |= bit;
            }

            public void recordKeyReleased(GameCanvas canvas, int keyCode) {
                canvas.actualKeyStates &= ~canvas.keyBit(keyCode);
            }

            public void setActualKeyState(GameCanvas canvas, int keyStates) {
                canvas.actualKeyStates = keyStates;
            }

            public void initBuffer() {
                // buffer() follows the canvas size each time it is used
            }
        });
    }

    private int keyBit(int keyCode) {
        try {
            int gameAction = getGameAction(keyCode);
            return gameAction == 0 ? 0 : 1 << gameAction;
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    private Image buffer() {
        if (buffer == null || buffer.getWidth() != getWidth() || buffer.getHeight() != getHeight()) {
            Image old = buffer;
            buffer = Image.createImage(getWidth(), getHeight());
            if (old != null) {
                buffer.getGraphics().drawImage(old, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        }
        return buffer;
    }

    protected Graphics getGraphics() {
        return buffer().getGraphics();
    }

    public void paint(Graphics g) {
        g.drawImage(buffer(), 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public void flushGraphics() {
        if (isShown()) {
            repaint();
            serviceRepaints();
        }
    }

    public int getKeyStates() {
        int states = actualKeyStates | latchedKeyStates;
        latchedKeyStates = 0;
        return states;
    }
}
