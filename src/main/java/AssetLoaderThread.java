/**
 * Runs the client's asset loading on its own thread, which begins as soon as an instance is
 * constructed. run first calls prepareLoad, then walks loadItems from zero up to loadItemCount,
 * handing each entry to loadItem and, when verboseLoading is set, logging progress. The loop
 * counter is the client's own loadIndex field, so its value changes on the client while this
 * thread runs. The log text comes from four fragments that the static initializer builds once,
 * before any instance exists.
 */
class AssetLoaderThread extends Thread {
	/**
	 * Set in the constructor before start, so run always sees it assigned.
	 */
	final mudclient game;

	public void run() {
		game.prepareLoad();
		game.logMessage((decodedStrings[2]) + game.loadItemCount + (decodedStrings[3]));
		// Counting through game.loadIndex rather than a local leaves the current position readable
		// on the client during loading.
		for (game.loadIndex = 0; game.loadIndex < game.loadItemCount; game.loadIndex++) {
			// The index is logged 1-based, so loadIndex 0 is reported as 1.
			if (game.verboseLoading)
				game.logMessage((decodedStrings[1]) + (game.loadIndex + 1)
					+ (decodedStrings[0]) + game.loadItems[game.loadIndex]);
			game.loadItem(game.loadItems[game.loadIndex], true);
		}
	}

	/**
	 * Calling start here means constructing the thread is enough to begin loading; a second start
	 * call would throw IllegalThreadStateException.
	 */
	AssetLoaderThread(mudclient client) {
		this.game = client;
		start();
	}

	/**
	 * Indexes 2 and 3 wrap the item count; indexes 1 and 0 wrap the item number and item name.
	 */
	private static String decodedStrings[];
	/* Each message fragment is XOR-decoded with a repeating five-value key. */
	static {
		// Filled by four identical blocks that differ only in the source text and in counter, the
		// slot each block writes.
		String decryptedStrings[] = new String[4];
		String s = "";
		char chars[] = s.toCharArray();
        int loop = 0;
        int counter = 0;
		int end = chars.length;
        int key = 0;
        // State 1 checks for the end before reading a char, so a zero-length array is never
        // indexed; for length one, starting at state 0 gives the same result.
        int state = (end != 1) ? 1 : 0;
        while (true) {
	        if( state == 0 ) {
    		    char tmp = chars[loop];
                // The key cycles every five chars, for example index 7 gives 7 % 5 = 2 and key 94,
                // and index 9 falls to default with 43.
                switch( loop % 5 ) {
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 13;
                    break;
                case 0:
                    key = 123;
                    break;
                default:
                    key = 43;
                    break;
                }
                // XOR with the same key undoes itself, so one routine serves both to encode and to
                // decode.
                chars[loop] = (char)((int)tmp ^ key);
                loop++;
                state = 1;
                continue;
            }
            if (end <= loop) {
                // Interning makes each fragment the shared pooled instance of its text.
                decryptedStrings[counter] = (new String(chars)).intern();
                break;
            }
            state = 0;
        }

		s = "";
		chars = s.toCharArray();
        loop = 0;
        // The same routine again, writing slot 1.
        counter = 1;
		end = chars.length;
        key = 0;
        state = (end != 1) ? 1 : 0;
        while (true) {
	        if( state == 0 ) {
    		    char tmp = chars[loop];
                switch( loop % 5 ) {
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 13;
                    break;
                case 0:
                    key = 123;
                    break;
                default:
                    key = 43;
                    break;
                }
                chars[loop] = (char)((int)tmp ^ key);
                loop++;
                state = 1;
                continue;
            }
            if (end <= loop) {
                decryptedStrings[counter] = (new String(chars)).intern();
                break;
            }
            state = 0;
        }

		s = "";
		chars = s.toCharArray();
        loop = 0;
        // Slot 2 is the text logged before the item count.
        counter = 2;
		end = chars.length;
        key = 0;
        state = (end != 1) ? 1 : 0;
        while (true) {
	        if( state == 0 ) {
    		    char tmp = chars[loop];
                switch( loop % 5 ) {
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 13;
                    break;
                case 0:
                    key = 123;
                    break;
                default:
                    key = 43;
                    break;
                }
                chars[loop] = (char)((int)tmp ^ key);
                loop++;
                state = 1;
                continue;
            }
            if (end <= loop) {
                decryptedStrings[counter] = (new String(chars)).intern();
                break;
            }
            state = 0;
        }

		s = "";
		chars = s.toCharArray();
        loop = 0;
        // Slot 3 is the text logged after the item count.
        counter = 3;
		end = chars.length;
        key = 0;
        state = (end != 1) ? 1 : 0;
		while (true) {
	        if( state == 0 ) {
    		    char tmp = chars[loop];
                switch( loop % 5 ) {
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 13;
                    break;
                case 0:
                    key = 123;
                    break;
                default:
                    key = 43;
                    break;
                }
                chars[loop] = (char)((int)tmp ^ key);
                loop++;
                state = 1;
                continue;
            }
            if (end <= loop) {
                decryptedStrings[counter] = (new String(chars)).intern();
                break;
            }
            state = 0;
        }

		// Assigned only after all four slots are filled.
		decodedStrings = decryptedStrings;
	}
}
