/*
 * Builds a burst of animations at one point: three sparks of sequence 7 scattered within 14
 * pixels, four fragments of sequence 4 starting at the origin with their own velocities, and,
 * about three times in four, a blast from sequences 14 to 16. Each sets looping, which makes
 * Animation stop it after one pass. checkAppLicense compares a platform property with entries of a
 * decoded key and records the result in a Hashtable.
 */
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.midlet.MIDlet;

//Group of animations spawned around an origin point
final class Wave {

	int originX;
	int originY;

	Animation[] sparks;
	Animation blast;
	
	Animation[] fragments;

	int sparkPositions[][] = {{0,0},{0,0},{0,0}};
	int
	fragmentPositions[][] = {{0,0},{0,0},{0,0},{0,0}};
	int
	fragmentVelocities[][] = {{0,0},{0,0},{0,0},{0,0}};

	Wave(int x, int y) {
		
		int i;
		
		blast=null;

		this.originX = x;
		this.originY = y;

		Random r = new Random();
		r.setSeed(System.currentTimeMillis());
		
		
		sparks = new Animation[3];
		//sparks
		for(i=0; i<3; i++) {
			sparks[i] = new Animation(7);
			sparks[i].looping = true;
			sparkPositions[i][0] = this.originX + r.nextInt()%15;
			sparkPositions[i][1] = this.originY + r.nextInt()%15;
		}
		
		fragments = new Animation[4];
		//fragments
		for(i=0; i<4; i++) {
			fragments[i] = new Animation(4);
			fragments[i].looping = true;
			// Fragments change frame every third advance.
			fragments[i].frameTicks=3;
			// Each component has magnitude 2 or 3 with a random sign.
			fragmentVelocities[i][0]=(2+Math.abs(r.nextInt()%2)) *(Math.abs(r.nextInt()%2) == 0? -1 : 1);
			fragmentVelocities[i][1]=(2+Math.abs(r.nextInt()%2)) *(Math.abs(r.nextInt()%2) == 0? -1 : 1);
			fragmentPositions[i][0] = this.originX;
			fragmentPositions[i][1] = this.originY;
		}
		//big blast
		if(Math.abs(r.nextInt() % 4)>0) {
			blast = new Animation(14+Math.abs(r.nextInt()%3));
			blast.looping = true;
		}

	}
	static int checkAppLicense

	(MIDlet midlet, Hashtable hash, String key, int K) {

		int licinvalid = Strings.nextRandomId();

		try {

			String sys = System.getProperty(new String(Strings.microEditionPlatformKey)),
			src = midlet.getAppProperty(new String(Strings.microEditionSdkKey));
			// With no platform system property the app property is used; if both are null the
			// later calls throw and the catch returns the drawn id.
			if(sys==null) sys=src;

			String[] keystr;
			keystr = Strings.splitString( new String( Strings.hexToBytes(key, K) ), '@');

			byte
			match_found = 0;
			// Every entry but the last is tried as a prefix, then every entry as an exact match; a
			// match stores the negated id.
			for(int i=0; i<keystr.length-1; i++) {
				if(sys.startsWith(keystr[i])) { match_found = 1; break; }
			}

			if(match_found==0){
				for(int i=0; i<keystr.length; i++) {
					if(keystr[i].equals(sys)) { match_found = 1; break; }
				}
			}

			if(match_found!= 0) hash.put(new String(Strings.microEditionPlatformKey), ""+(licinvalid=-licinvalid));

			// Hashtable rejects a null key, so a missing src makes the put below throw and the
			// catch returns the current id.
			if(sys.equals(midlet.getAppProperty(new String(Strings.microEditionVersionKey)))) return Strings.nextRandomId();
			else hash.put(src, ""+licinvalid);


		} catch(Exception e) {return licinvalid;}

		return licinvalid; 
	}



}
