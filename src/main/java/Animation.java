/*
 * Loads a shared sprite sheet and a table of frame layouts from a resource, then lets each
 * instance play one sequence of that table by drawing clipped pieces of the sheet. loadData fills
 * the static rectangles, frames and sheet, so it must run before any instance draws or measures a
 * frame. Each instance keeps only its sequence, frame and tick counters. draw renders the current
 * frame and, while playing and autoAdvance are set, calls advance.
 */
import java.io.DataInputStream;
import java.io.EOFException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//Animation system with sprite sheets, frame timing, and playback control
public final class Animation {

	public int frameIndex;
	/**
	 * Number of advance calls per frame change; with 3, the frame moves on every third call.
	 */
	public int frameTicks = 1;
	private int frameStep = 1;
	public boolean playing = true;
	private boolean drawable = true;
	/**
	 * When true, reaching either end of the sequence stops playback, as advance and rewind show.
	 */
	public boolean looping = false;
	public boolean autoAdvance = true;

	private int tickCount;
	/**
	 * One entry per sheet rectangle: x, y, width, height, with width and height stored unsigned in
	 * 0..255.
	 */
	private static short[][] frameRects;
	/**
	 * Indexed by sequence, frame and atom; each atom holds four bytes: an attribute, a signed x
	 * and y offset, and a rectangle index read as unsigned.
	 */
	private static byte[][][][] frames;
	public int sequence;
	private static Image sheet;

	public static void loadData(String name) {
		try 
		
		{ 
			DataInputStream s = new DataInputStream(GameMidlet.instance.getClass().getResourceAsStream(name + ".dat")); 	//資料

			try {

				int
				frameRectCount, sequenceCount, i, j, k;
				short x, y, w, h;



				// Stream layout: a short rectangle count, then two shorts and two bytes per
				// rectangle, then a byte sequence count with nested byte frame and atom counts.
				frameRectCount = s.readShort();
				frameRects = new short[frameRectCount][4];
				for(i=0; i < frameRects.length; i++)
				{
					x = s.readShort();
					frameRects[i][0] = x;
					y = s.readShort();
					frameRects[i][1] = y;
					w = s.readByte();
					frameRects[i][2] = w;
					// Bytes are signed, so a width byte read as -1 becomes 255.
					if(frameRects[i][2] < 0)
						frameRects[i][2] += 256;
					h = s.readByte();
					frameRects[i][3] = h;
					if(frameRects[i][3] < 0)
						frameRects[i][3] += 256;
				}
				sequenceCount = s.readByte();
				frames = new byte[sequenceCount][][][];

				byte 
				frameCount, atomCount, attr, dx, dy, rectIndex;

				for(i = 0; i < sequenceCount; i++) {
					frameCount = s.readByte();
					frames[i] = new byte[frameCount][][];
					for(j = 0; j < frameCount; j++) {
						atomCount = s.readByte();
						frames[i][j] = new byte[atomCount][];
						for(k = 0; k < atomCount; k++) {
							frames[i][j][k] = new byte[4];
							attr = s.readByte();
							frames[i][j][k][0] = attr;
							dx = s.readByte();
							frames[i][j][k][1] = dx;
							dy = s.readByte();
							frames[i][j][k][2] = dy;
							rectIndex = s.readByte();
							frames[i][j][k][3] = rectIndex;
						}
					}
				}
			}
			catch(EOFException eeofe) { System.out.println("*** Animation file corrupted."); }





			// A truncated stream only prints a warning; the tables keep what was allocated and the
			// image is still loaded, and any other failure leaves through rethrow.
			s.close();
			System.gc();

			sheet = GameCanvas2.loadImage(name);
			int w;
			w=sheet.getWidth(); w=sheet.getHeight();

		}
		catch(Throwable t) { throw rethrow(t); }
	}
	public Animation(int sequence) {
		this.sequence = sequence;
		this.frameIndex = 0; 
	}



	public final void draw(int x, int y) {

		if(!this.drawable) return;

		final int
		seq = this.sequence,
		frm = this.frameIndex;

		// Each atom clips to its target area and draws the whole sheet shifted so the rectangle's
		// corner lands there; a rectangle at (32,16) with offset (2,-3) drawn at (100,50) clips at
		// (102,47) and draws the sheet at (70,31).
		for(int i = 0; i < frames[seq][frm].length; i++) {

			int
			//atom dx and dy.
			dx = frames[seq][frm][i][1],
			dy = frames[seq][frm][i][2],
			fr = frames[seq][frm][i][3],
			//rect x and y and width and height.
			rx = frameRects[fr<0? fr+256:fr][0],
			ry = frameRects[fr<0? fr+256:fr][1],
			rw = frameRects[fr<0? fr+256:fr][2],
			rh = frameRects[fr<0? fr+256:fr][3];

			//draw the atom.
			GameCanvas.graphics.setClip(x+dx, y+dy, rw, rh);
			GameCanvas.graphics.drawImage(sheet, x-rx+dx, y-ry+dy, Graphics.LEFT | Graphics.TOP);
			// The clip is reset to the full screen after every atom so later drawing is not cut.
			GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		}
		if(!this.playing) return;
		if(this.autoAdvance) advance();
	}

	public final void advance() {
		// The counter is compared for equality, so it must stay below frameTicks; the index wraps
		// to 0 past the last frame.
		if(++this.tickCount == this.frameTicks) {
			this.tickCount = 0;
			this.frameIndex += this.frameStep;
			if(this.frameIndex >= frames[this.sequence].length) {
				this.frameIndex = 0; if(this.looping) this.playing = false;
			}
		}
	}
	public final void rewind() {
		// Steps back; below 0 it wraps to the last frame of the sequence.
		this.frameIndex -= this.frameStep;	
		if(this.frameIndex < 0) {
			this.frameIndex = frames[this.sequence].length - 1;
			if(this.looping) this.playing = false;
		}
	}

	public final int getFrameWidth() {

		final int seq = this.sequence;
		final int frm = this.frameIndex;

		// Size comes from the first atom's rectangle only, so the current frame needs at least one
		// atom.
		int fr = frames[seq][frm][0][3];
		return frameRects[fr<0? fr+256:fr][2];

	}	

	public final int getFrameHeight() {

		final int seq = this.sequence;
		final int frm = this.frameIndex;

		int fr = frames[seq][frm][0][3];
		return frameRects[fr<0? fr+256:fr][3];

	}	

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast is erased at runtime, so the throwable escapes unwrapped; the declared return
		// type lets callers write throw rethrow(t).
		throw (T) thrown;
	}
}
