/*
 * Models one moving game object. Constructors pick its kind, start position, velocity, search
 * range and an Animation from the shared tables. move advances the position on each call, then
 * either bounces off or wraps around the screen edges depending on GameCanvas2.boundsEnabled.
 * Sizes come from the animation's current frame, so Animation.loadData must have run first.
 * verifyAppProperty compares decoded key text with application properties and records results in
 * the given Hashtable.
 */
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.midlet.MIDlet;

// Game entity with position, velocity, movement and an animation
final class Sprite {
	//entity data
	int posX;
	int posY;
	int velX;
	int velY;
	int width = 0;
	int height = 0;
	private int speed;
	int kind;
	int range;
	int state;
	int timer = 0;
	int limit = 30;

	private int variant;
	int steerTimer = 5;
	private int pattern;
	private String name;

	Animation anim;

	Sprite() {
		state = 1;

		Random r = new Random();
		// Java's remainder keeps the sign of nextInt, so the start position can be negative.
		posX = r.nextInt() % GameCanvas.screenWidth;
		posY = r.nextInt() % GameCanvas.screenHeight;
		// (r%8)+1 lies in -6..8, so at level 0 each component lies in -3..4 after truncating
		// division.
		velX = (GameCanvas2.level + ((r.nextInt() % 8) + 1) * 10) / 20;
		velY = (GameCanvas2.level + ((r.nextInt() % 8) + 1) * 10) / 20;
		speed = 1;
		variant = Math.abs(r.nextInt() % 11);
		pattern = Math.abs(r.nextInt() % 5);
	}

	Sprite(int x, int y, int vx, int vy, int kx, int ky, int ka, String name, int f) {
		// ky picks the search range: 1 gives 350, 2 gives 250, anything else 200.
		range = ky==1 ? 350 : ky==2 ? 250 : 200; state = 1;
		this.name = name;
		Random r = new Random();

		// The sum ky+ka selects the kind; for 300 it is the number after the name's first three
		// characters, and an unlisted sum renames the sprite, e.g. ky=1, ka=2 gives "a120" and
		// kind 3 because 3 divides the sum.
		switch(ky+ka) {
			case 100:kind = 0; break;
			case 200:kind = 6; break;
			case 300:
			kind = Integer.parseInt(name.substring(3,name.length()));
			if(kind==3) {kind=4; range=430; state=4; timer=0;}
			else range=kind==2 ? 250:200; break;
			default:this.name="a"+ky+ka+"0"; kind=((ky+ka)%3)==0?3:5;
		}
		if(x==-100) {
			// Seeding with the name's hash gives the same start for the same name; with a
			// 176-pixel width posX falls in 44..131, and a start inside the central third is moved
			// to y 10.
			r.setSeed(this.name.hashCode());
			posX = (GameCanvas.screenWidth + (r.nextInt() % (GameCanvas.screenWidth>>1)))>>1;
			posY = (GameCanvas.screenHeight>>1) + (r.nextInt() % (GameCanvas.screenHeight>>1));
			if(posY>(GameCanvas.screenHeight/3) && posY<(GameCanvas.screenHeight-GameCanvas.screenHeight/3) && posX>(GameCanvas.screenWidth/3) && posX<(GameCanvas.screenWidth-GameCanvas.screenWidth/3)) posY=10;
		}
		else {posX = x; posY = y;}
		if(vx==-100) {//random velocity
			int a;
			// Here r%8 lies in -7..7 without the +1 used elsewhere, and a zero component becomes 2
			// or 3.
			velX = (GameCanvas2.level + (r.nextInt() % 8) * 10) / 20;
			velY = (GameCanvas2.level + (r.nextInt() % 8) * 10) / 20;
			speed = 1;
			if(velX==0) velX+=2;
			if(velY==0) velY+=3;
			if(GameCanvas.smallGraphics) {

				// a keeps the offset from the screen centre; a start closer than 30 pixels is
				// pushed 30 away, and the next check reverses any component heading toward the
				// centre whether or not the push happened.
				if(Math.abs((a=posX-(GameCanvas.screenWidth>>1)))<30) posX = (GameCanvas.screenWidth>>1) + (a>0? 30:-30);  
					if(a*velX<0) velX=-velX;

				if(Math.abs((a=posY-(GameCanvas.screenHeight>>1)))<30) posY = (GameCanvas.screenHeight>>1) + (a>0? 30:-30);  
					if(a*velY<0) velY=-velY;
			}
		}
		else{
			// The arithmetic shift rounds toward negative infinity, so -3 becomes -2.
			if(kind==4) {velX=vx>>1; velY=vy>>1;}
			else {velX=vx; velY=vy;}
			speed = kx;
		}
		variant = Math.abs(r.nextInt() % 4);
		// A negative f requests a random pattern in 0..4.
		pattern = f<0? Math.abs(r.nextInt() % 5) : f;

		if(this.name.startsWith("br")) {
			anim = new Animation(5);
			anim.playing = false;
			f = 0;
			// The frame is a block of four chosen by Player.animSuffix (0, 4, 8 or 12) plus 4
			// minus Player.animStep; with playing false it stays fixed.
			if(Player.animSuffix.equals("_dn")) f = 4;
			else if(Player.animSuffix.equals("_lv")) f = 8;
			else if(Player.animSuffix.equals("_up")) f = 12;
			f+=4-Player.animStep;
			anim.frameIndex = f;

			range=50;
		}
		else if(this.name.startsWith("bb")) {
			anim = new Animation(3);
			anim.playing = false;
			f = 0;
			if(Player.animSuffix.equals("_dn")) f = 4;
			else if(Player.animSuffix.equals("_lv")) f = 8;
			else if(Player.animSuffix.equals("_up")) f = 12;
			f+=4-Player.animStep;
			anim.frameIndex = f;

		}
		else if(this.name.startsWith("rocket")) {
			anim = new Animation(8);
			anim.playing = false;
			f = 0;
			if(this.name.endsWith("_dn")) f = 4;
			else if(this.name.endsWith("_lv")) f = 8;
			else if(this.name.endsWith("_up")) f = 12;
			// The character at index 6 is the offset in the block, so "rocket2_up" shows frame 14.
			f+=Integer.parseInt(this.name.substring(6,7));
			anim.frameIndex = f;

		}
		else if(this.name.startsWith("a1")) {
			anim = new Animation(0);
			// With autoAdvance off, draw does not step frames; move calls advance instead.
			anim.autoAdvance = false;
		}
		else if(this.name.startsWith("a2")) {
			anim = new Animation(1);
			f = Math.abs(r.nextInt()%2)+1;
			anim.frameTicks = f;
			anim.autoAdvance = false;
		}
		else if(this.name.startsWith("a3")) {
			anim = new Animation(2);
			
			f = Math.abs(r.nextInt()%2)+1;//random 1-2
			anim.frameTicks = f;
			anim.autoAdvance = false;

			if(GameCanvas.smallGraphics) range=100;
			else range=200;

		}
		if(this.name.startsWith("a")) {
			if(velX==0) velX=1;
			if(velY==0) velY=1;
		}

		// anim is used without a null check, so the name must have matched one of the prefixes
		// above.
		width = anim.getFrameWidth();
		height = anim.getFrameHeight();

		//halve the velocity of kinds 1 to 5, keeping it non-zero
		int vxx = velX, vyy = velY;
		if(GameCanvas.smallGraphics && kind>0 && kind<6) {
			// For example 5 becomes 2, -5 becomes -3, and 1 becomes 0 and is restored to 1.
			velX = velX>>1; if(velX==0) velX=vxx;
			velY = velY>>1; if(velY==0) velY=vyy;
		}
	}
	/**
	 * Returns an id from Strings.nextRandomId, negated only when the property under
	 * midletJarUrlKey equals the decoded key; a vendor match stores the negated id but returns it
	 * unnegated, and any exception, such as equals on a missing property, returns it as drawn.
	 */
	static int verifyAppProperty(MIDlet midlet, Hashtable hash, String key, int K) {

		int licinvalid = Strings.nextRandomId();
		String valL=null, cfdL=null;
		
		try {

			valL = midlet.getAppProperty(new String(Strings.midletJarUrlKey));
			key = new String( Strings.hexToBytes(key, K) ); 

			if(!valL.equals(key)) {
				if(!(valL=midlet.getAppProperty(new String(Strings.midletVendorKey))).equals(key)) {return licinvalid;}
				else hash.put(new String(Strings.midletJarUrlKey), ""+(-licinvalid));
			}
			else{hash.put(new String(Strings.midletJarUrlKey), ""+(licinvalid=-licinvalid));

				// These puts share one hash key, so each replaces the last and the final value
				// comes from the MIDP check.
				if((cfdL=midlet.getAppProperty(new String(Strings.midletCldcKey))).equals("1.1")) hash.put(new String(Strings.midletJarUrlKey), "1.1");
				else hash.put(new String(Strings.midletJarUrlKey), "1.0");

				if((cfdL=midlet.getAppProperty(new String(Strings.midletMidpKey))).equals("1.0")) hash.put(new String(Strings.midletJarUrlKey), "1.0");
				else hash.put(new String(Strings.midletJarUrlKey), "2.0");
			}		

		} catch(Exception e) {return licinvalid;}

		return licinvalid; 
	}
	Sprite(int x, int y, int velX, int velY, int kind) {

		Random r = new Random();
		// Seeding from the clock means sprites created in the same millisecond draw the same
		// random values.
		r.setSeed(System.currentTimeMillis());
		int f;
		this.posX = x;
		this.posY = y;
		this.velX = velX;
		this.velY = velY;
		this.kind = kind;
		//halve the velocity of kinds 1 to 5, keeping it non-zero
		int vxx = velX, vyy = velY;

		if(GameCanvas.smallGraphics && kind>0 && kind<6) {
			this.velX = this.velX>>1; if(this.velX==0) this.velX=vxx;
			this.velY = this.velY>>1; if(this.velY==0) this.velY=vyy;
		}
		speed = 1;


		// Kind 4 starts in state 4 with variant 0; others get variant 0..3 and state 1.
		if(kind==4) {variant = 0; state=4;}
		else {variant = Math.abs(r.nextInt() % 4); state = 1;}

		steerTimer = 5;
		switch(kind) {

		case 0: 

		range=200;
		name = null; break;

		case 1: 

		range=200;
		name="ufo1"; 
		anim = new Animation(10);//ufo1
		anim.autoAdvance = false;
		break;

		case 2: 

		range=250;
		name="ufo2";
		anim = new Animation(11);//ufo2
		anim.autoAdvance = false;
		break;

		case 3:

		range=250;
		name="a21";
		anim = new Animation(1);
		// f is 0..1, which gives 3..4 ticks per frame with small graphics and 1..2
		// without.
		f = Math.abs(r.nextInt()%2); 
		if(GameCanvas.smallGraphics) f+= 3;
		else f++;
		anim.frameTicks = f;
		anim.autoAdvance = false;
		break;

		case 4:

		range=430;
		name="ufo3";
		anim = new Animation(13);
		anim.autoAdvance = false;
		break;

		case 5:
		range=350;
		name="a11";
		anim = new Animation(0);
		f = Math.abs(r.nextInt()%2); 
		if(GameCanvas.smallGraphics) f+= 3;
		else f++;
		anim.frameTicks = f;
		anim.autoAdvance = false;
		break;

		case 6:

		range=200;
		name=null; break;

		case 10:

		// Kind 10 is stored as kind 5 but uses sequence 2 and a range of 100 or 200.
		name="a31";
		this.kind=5;
		anim = new Animation(2);
		f = Math.abs(r.nextInt()%2);
		if(GameCanvas.smallGraphics) {
			f+= 3;
			range=100;}
			else {
				f++;
				range=200;
			}
			anim.frameTicks = f;
			anim.autoAdvance = false;
			break;
		}
		// The variant digit is appended, e.g. "a21" with variant 2 becomes "a212"; the test reads
		// the kind argument, so kind 10 gets it too.
		if(kind!=1 && kind!=2 && kind!=4) name+=String.valueOf(variant);
		timer = 0; pattern = Math.abs(r.nextInt() % 5);
		// Kinds 0 and 6 get no animation here and keep a size of 0.
		if(anim != null) {
			width = anim.getFrameWidth();
			height = anim.getFrameHeight();
		}

	}
	/**
	 * Update sprite position, velocity, and animation
	 */
	final void move() {

		// Kind 6 never changes position, and kind 0 stops after moving, without animation or edge
		// handling.
		if(kind != 6) {
			posX += velX * speed;
			posY += velY * speed;
		}

		if(kind != 0) {

			if(anim != null) anim.advance();

			//check bounds
			if(GameCanvas2.boundsEnabled) {
				// Edges bounce: the position is clamped and the component reversed; the top clamps
				// to 1 and the bottom to one pixel above the height.
				if(this.posX > GameCanvas.screenWidth) {
					this.posX = GameCanvas.screenWidth;
					this.velX = -this.velX;
				}

				if(this.posX < 0) {
					this.posX = 0;
					this.velX = -this.velX;
				}

				if(this.posY >= GameCanvas.screenHeight) {
					this.posY = GameCanvas.screenHeight - 1;
					this.velY = -this.velY;
				}

				if(this.posY < 0) {
					this.posY = 1;
					this.velY = -this.velY;
				}
			}
else {
	// Kind 4 uses a margin of a quarter of its size plus one and shifts by the screen size plus
	// its size plus one.
	if(this.kind == 4) {
		if(this.posX > (GameCanvas.screenWidth + (width>>2) + 1)) {
			this.posX -= GameCanvas.screenWidth + this.width + 1;

		}
		if(this.posX < - (width>>2) - 1) {
			this.posX += GameCanvas.screenWidth + this.width + 1;

		}

		if(this.posY >= (GameCanvas.screenHeight + (height>>2) + 1)) {
			this.posY -= GameCanvas.screenHeight + this.height + 1;
		}
		if(this.posY < - (height>>2) - 1) {
			this.posY += GameCanvas.screenHeight + this.height + 1;

		}
	}
	else {
		// Other kinds wrap once half their size is past an edge; with a 176-pixel screen and width
		// 20, posX 190 becomes -6.
		if((this.posX - (width>>1)) >= GameCanvas.screenWidth) {
			this.posX = this.posX - GameCanvas.screenWidth - this.width;

		}
		else if((this.posX + (width>>1)) <= 0) {
			this.posX = this.posX + GameCanvas.screenWidth + this.width;

		}

		if((this.posY - (height>>1)) >= GameCanvas.screenHeight) {
			this.posY = this.posY - GameCanvas.screenHeight - this.height;
		}
		else if((this.posY + (height>>1)) <= 0 ) {
			this.posY = this.posY + GameCanvas.screenHeight + this.height;
		}
	}
}
		}
		}
}
