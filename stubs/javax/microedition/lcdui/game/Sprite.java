/*
 * Stand-in for MicroEmulator 2.0.4's Sprite (a host defect, see README): written from the MIDP 2.0
 * specification and its callers, it must come before MicroEmulator's jar on the class path. Frames
 * are located by the number of columns in the image, so pixel-level collisions read the right
 * frame, mirrored or not. The reference pixel is (0, 0) and stays in place when the transform
 * changes, as the specification asks.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends Layer {
    public static final int TRANS_NONE = 0;
    public static final int TRANS_ROT180 = 3;
    public static final int TRANS_MIRROR = 2;
    public static final int TRANS_MIRROR_ROT180 = 1;

    private final Image image;
    private final int frameWidth;
    private final int frameHeight;
    private final int columns;
    private final int rawFrameCount;
    private int[] sequence;
    private int sequenceIndex;
    private int transform = TRANS_NONE;

    public Sprite(Image image, int frameWidth, int frameHeight) {
        super(0, 0, frameWidth, frameHeight, true);
        setSize(frameWidth, frameHeight);
        setPosition(0, 0);
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        columns = image.getWidth() / frameWidth;
        rawFrameCount = columns * (image.getHeight() / frameHeight);
        setFrameSequence(null);
    }

    public void setFrameSequence(int[] sequence) {
        if (sequence == null) {
            sequence = new int[rawFrameCount];
            for (int i = 0; i < rawFrameCount; i++) {
                sequence[i] = i;
            }
        }
        // An empty sequence or a bad frame number is kept, unlike MIDP, which throws
        // IllegalArgumentException.
        this.sequence = sequence;
        sequenceIndex = 0;
    }

    public final int getFrame() {
        return sequenceIndex;
    }

    public void setFrame(int sequenceIndex) {
        // An index out of range is kept, unlike MIDP, which throws IndexOutOfBoundsException.
        this.sequenceIndex = sequenceIndex;
    }

    public void nextFrame() {
        sequenceIndex = (sequenceIndex + 1) % sequence.length;
    }

    public void prevFrame() {
        sequenceIndex = (sequenceIndex + sequence.length - 1) % sequence.length;
    }

    /**
     * Keeps the reference pixel, the frame's corner (0, 0), where it is on the screen: a mirror
     * puts it on the frame's right edge and a half turn on its bottom one, and the sprite's corner
     * moves to suit. The game uses no quarter turns.
     */
    public void setTransform(int transform) {
        // Quarter turns move nothing and keep width and height, unlike MIDP, which swaps them.
        setPosition(getX() + refX(this.transform) - refX(transform), getY() + refY(this.transform) - refY(transform));
        this.transform = transform;
    }

    private int refX(int transform) {
        return transform == TRANS_MIRROR || transform == TRANS_ROT180 ? frameWidth : 0;
    }

    private int refY(int transform) {
        return transform == TRANS_ROT180 || transform == TRANS_MIRROR_ROT180 ? frameHeight : 0;
    }

    public final void paint(Graphics g) {
        if (isVisible()) {
            int frame = sequence[sequenceIndex];
            g.drawRegion(image, frame % columns * frameWidth, frame / columns * frameHeight, frameWidth, frameHeight,
                    transform, getX(), getY(), Graphics.TOP | Graphics.LEFT);
        }
    }

    public final boolean collidesWith(Sprite s, boolean pixelLevel) {
        if (!isVisible() || !s.isVisible()) {
            return false;
        }
        int left = Math.max(getX(), s.getX());
        int top = Math.max(getY(), s.getY());
        int right = Math.min(getX() + getWidth(), s.getX() + s.getWidth());
        int bottom = Math.min(getY() + getHeight(), s.getY() + s.getHeight());
        if (left >= right || top >= bottom) {
            return false;
        }
        if (!pixelLevel) {
            return true;
        }
        int[] mine = framePixels();
        int[] theirs = s.framePixels();
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if (opaque(mine, x, y) && s.opaque(theirs, x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    private int[] framePixels() {
        int frame = sequence[sequenceIndex];
        int[] pixels = new int[frameWidth * frameHeight];
        image.getRGB(pixels, 0, frameWidth, frame % columns * frameWidth, frame / columns * frameHeight,
                frameWidth, frameHeight);
        return pixels;
    }

    /**
     * Whether the screen pixel (x, y), inside this sprite, is opaque: it is turned back into the
     * untransformed frame's column and row.
     */
    private boolean opaque(int[] pixels, int x, int y) {
        int column = x - getX();
        int row = y - getY();
        if (transform == TRANS_MIRROR || transform == TRANS_ROT180) {
            column = frameWidth - 1 - column;
        }
        if (transform == TRANS_ROT180 || transform == TRANS_MIRROR_ROT180) {
            row = frameHeight - 1 - row;
        }
        return (pixels[row * frameWidth + column] >>> 24) != 0;
    }
}
