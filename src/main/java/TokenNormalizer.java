/**
 * Masks unwanted words in a piece of text and returns a string of the same length in which each
 * masked character is replaced by '*'. The tables must be filled through loadTables before
 * normalize is called, because normalize reads every table. normalize lower-cases the input and
 * then runs these steps in order: word masking with context rules, two kinds of pattern masking
 * with look-alike characters, and masking of four-number runs. Each step writes stars into one
 * shared char array, so later steps can see earlier masks. It then restores configured substrings
 * and, once initialized is set, the original upper-case letters where nothing was masked.
 */
public class TokenNormalizer {
   /**
    * Holds, for each primary pattern, the sorted (before, after) character-code pairs that allow a
    * match to stay unmasked; an entry is null when its pattern has no pairs.
    */
   static byte[][][] primaryByteTable;
   static byte[][][] secondaryByteTable;
   /**
    * Holds the pattern text for each primary pattern, at the same index as its pair table in
    * primaryByteTable.
    */
   static char[][] primaryCharTable;
   static char[][] secondaryCharTable;
   /**
    * Words checked by maskWord, with a context mode for each word held at the same index in
    * wordLengths.
    */
   static char[][] words;
   static String[] replacements;
   /**
    * Ascending group codes built by encodeWord; isDigitLikeGroup binary-searches them, so they
    * must stay sorted and non-empty.
    */
   static int[] codes;
   /**
    * Each value is passed to maskWord as its mode parameter; only 1, 2 and 3 can lead to masking.
    */
   static int[] wordLengths;
   static int mode;
   /**
    * Text pieces used only in debug output, indexed by number in the print calls.
    */
   private static String[] messages;
   /**
    * When set, maskWord and markMatches print each match they find and each masking decision.
    */
   static boolean debugTrace;
   static boolean debugSpaces;
   /**
    * normalize restores the original letter casing only while this is true; the static initializer
    * sets it.
    */
   static boolean initialized;

   static {
      // Each entry is produced by passing an embedded string through unmask, toMaskedChars and
      // decode in that order.
      String[] texts = new String[11];
      texts[0] = decode(toMaskedChars(unmask("")));
      texts[1] = decode(toMaskedChars(unmask("")));
      texts[2] = decode(toMaskedChars(unmask("")));
      texts[3] = decode(toMaskedChars(unmask("")));
      texts[4] = decode(toMaskedChars(unmask("")));
      texts[5] = decode(toMaskedChars(unmask("")));
      texts[6] = decode(toMaskedChars(unmask("")));
      texts[7] = decode(toMaskedChars(unmask("")));
      texts[8] = decode(toMaskedChars(unmask("")));
      texts[9] = decode(toMaskedChars(unmask("")));
      texts[10] = decode(toMaskedChars(unmask("")));
      messages = texts;
      initialized = true;
      // Strings that normalize writes back over the result wherever they occur in the lower-cased
      // input.
      String[] patterns = new String[5];
      patterns[0] = decode(toMaskedChars(unmask("")));
      patterns[1] = decode(toMaskedChars(unmask("")));
      patterns[2] = decode(toMaskedChars(unmask("")));
      patterns[3] = decode(toMaskedChars(unmask("")));
      patterns[4] = decode(toMaskedChars(unmask("")));
      replacements = patterns;
      mode = 3;
   }

   /**
    * Reads the tables in the order primary patterns, secondary patterns, codes, words, so a single
    * reader passed for all four must supply them in that order.
    */
   public static void loadTables(DataReader codeReader, DataReader primaryReader, DataReader secondaryReader, DataReader wordReader) {
      loadPrimaryPatterns(primaryReader);
      loadSecondaryPatterns(secondaryReader);
      loadCodes(codeReader);
      loadWords(wordReader);
   }

   /**
    * Each entry is read as a mode value, then a character count, then that many character values.
    */
   public static void loadWords(DataReader reader) {
      int count = reader.readCount();
      words = new char[count][];
      wordLengths = new int[count];
      for (int index = 0; index < count; index++) {
         // This value is the per-word context mode, not the word's length; the length is read
         // next.
         wordLengths[index] = reader.readValue();
         char[] word = new char[reader.readValue()];
         for (int offset = 0; offset < word.length; offset++) {
            word[offset] = (char) reader.readValue();
         }
         words[index] = word;
      }
   }

   /**
    * Sizes both primary tables from one count before loadPatternTable fills them.
    */
   public static void loadPrimaryPatterns(DataReader reader) {
      int count = reader.readCount();
      primaryCharTable = new char[count][];
      primaryByteTable = new byte[count][][];
      loadPatternTable(reader, primaryCharTable, primaryByteTable);
   }

   public static void loadSecondaryPatterns(DataReader reader) {
      int count = reader.readCount();
      secondaryCharTable = new char[count][];
      secondaryByteTable = new byte[count][][];
      loadPatternTable(reader, secondaryCharTable, secondaryByteTable);
   }

   /**
    * Reads a count followed by that many ints; isDigitLikeGroup needs them in ascending order.
    */
   public static void loadCodes(DataReader reader) {
      codes = new int[reader.readCount()];
      for (int index = 0; index < codes.length; index++) {
         codes[index] = reader.readInt();
      }
   }

   /**
    * Each record is a pattern length, its characters, a pair count, and then that many (before,
    * after) byte pairs; the arrays passed in must already be sized to the record count.
    */
   public static void loadPatternTable(DataReader reader, char[][] patterns, byte[][][] pairTables) {
      for (int index = 0; index < patterns.length; index++) {
         char[] pattern = new char[reader.readValue()];
         for (int offset = 0; offset < pattern.length; offset++) {
            pattern[offset] = (char) reader.readValue();
         }
         patterns[index] = pattern;
         byte[][] pairs = new byte[reader.readCount()][2];
         for (int pair = 0; pair < pairs.length; pair++) {
            pairs[pair][0] = (byte) reader.readValue();
            pairs[pair][1] = (byte) reader.readValue();
         }
         // Leaves the slot null when there are no pairs; containsPair is reached only when the
         // slot is non-null, so it never sees an empty array.
         if (pairs.length > 0) {
            pairTables[index] = pairs;
         }
      }
   }

   /**
    * The input must not be null, and the tables must be loaded first.
    */
   public static String normalize(String text) {
      // The lower-cased copy stays unchanged and is used as the reference text for the replacement
      // search below.
      String lowered = text.toLowerCase();
      char[] chars = lowered.toCharArray();
      // Word masking runs first so that its stars can count as 'o' and be skipped by the pattern
      // steps that follow.
      applyAllPatterns(chars);
      applyPrimaryPatterns(chars);
      applySecondaryPatterns(chars);
      replaceRuns(chars);
      // For each non-empty replacement, every occurrence in the lower-cased input is copied over
      // the result at the same index, which undoes any masking there.
      for (int index = 0; index < replacements.length; index++) {
         int found = -1;
         // The length check skips empty entries; found + 1 makes each search start just after the
         // previous hit, so overlapping occurrences are also written.
         while (replacements[index].length() > 0 && (found = lowered.indexOf(replacements[index], found + 1)) != -1) {
            char[] replacement = replacements[index].toCharArray();
            for (int offset = 0; offset < replacement.length; offset++) {
               chars[offset + found] = replacement[offset];
            }
         }
      }
      // Casing is restored first and then tidied, so upper-case letters from the input that sit in
      // the middle of a word are lowered again.
      if (initialized) {
         applyCasing(text.toCharArray(), chars);
         normalizeWordCase(chars);
      }
      return new String(chars);
   }

   // Restores upper-case letters of the original text where nothing was masked.
   public static void applyCasing(char[] original, char[] result) {
      for (int index = 0; index < original.length; index++) {
         if (result[index] != '*' && isUpperLetter(original[index])) {
            result[index] = original[index];
         }
      }
   }

   // Lower-cases upper-case letters that follow a lower-case letter within a word.
   public static void normalizeWordCase(char[] chars) {
      // Example: "hELLO" becomes "hello", because the leading 'h' ends the word start, while
      // "HEllO" becomes "HEllo" and "HELLO" stays as it is.
      boolean wordStart = true;
      for (int index = 0; index < chars.length; index++) {
         char current = chars[index];
         if (!isLetter(current)) {
            wordStart = true;
         } else if (wordStart) {
            if (isLowerLetter(current)) {
               wordStart = false;
            }
         } else if (isUpperLetter(current)) {
            // Adding 32 (97 - 65) turns an ASCII upper-case letter into its lower-case form.
            chars[index] = (char) (current + 97 - 65);
         }
      }
   }

   /**
    * The second pass matters because stars left by the first pass can stand for 'o' and be skipped
    * between pattern characters, so new matches can appear.
    */
   public static void applyPrimaryPatterns(char[] chars) {
      for (int pass = 0; pass < 2; pass++) {
         // Runs from the last pattern to the first, so later table entries get the first chance to
         // mask.
         for (int index = primaryCharTable.length - 1; index >= 0; index--) {
            markMatches(chars, primaryCharTable[index], primaryByteTable[index]);
         }
      }
   }

   /**
    * Makes one pass over the secondary patterns, from last to first, using their own allowed-pair
    * tables.
    */
   public static void applySecondaryPatterns(char[] chars) {
      for (int index = secondaryCharTable.length - 1; index >= 0; index--) {
         markMatches(chars, secondaryCharTable[index], secondaryByteTable[index]);
      }
   }

   /**
    * Both context arrays are copies taken before any word is masked, so stars added for one word
    * do not change the context seen by later words.
    */
   public static void applyAllPatterns(char[] chars) {
      char[] starsBefore = chars.clone();
      markMatches(starsBefore, new char[]{}, null);
      char[] starsAfter = chars.clone();
      markMatches(starsAfter, new char[]{}, null);
      // Words are masked in table order, and every word is checked against the partly masked text
      // left by the words before it.
      for (int index = 0; index < words.length; index++) {
         maskWord(chars, starsBefore, starsAfter, words[index], wordLengths[index]);
      }
   }

   /**
    * Looks for the word at every start position, where each word character may be written as a
    * look-alike, repeated, or separated from the next by non-alphanumeric characters. A full match
    * is masked only when its surrounding context meets the rule chosen by mode.
    */
   public static void maskWord(char[] text, char[] starsBefore, char[] starsAfter, char[] word, int mode) {
      if (word.length > text.length) {
         return;
      }
      // The scan leaves position one past the last character it consumed, including trailing
      // repeats of the final letter.
      for (int start = 0; start <= text.length - word.length; start++) {
         int position = start;
         int matched = 0;
         while (position < text.length) {
            char current = text[position];
            char next = '\0';
            if (position + 1 < text.length) {
               next = text[position + 1];
            }
            if (matched < word.length) {
               // Example: the word "fat" matches the text "ph4t": 'f' takes "ph" (step 2), 'a'
               // takes '4', and 't' takes 't'.
               int step = classifyDigitCode(word[matched], current, next);
               if (step > 0) {
                  position += step;
                  matched++;
                  continue;
               }
            }
            if (matched == 0) {
               break;
            }
            // Extra copies of the previous word character are absorbed, so "baaad" still matches
            // "bad".
            int repeat = classifyDigitCode(word[matched - 1], current, next);
            if (repeat > 0) {
               position += repeat;
               continue;
            }
            // Separators are skipped only between word characters, never after the last one.
            if (matched < word.length && isSeparator(current)) {
               position++;
               continue;
            }
            break;
         }
         // A partial match at this start position is dropped, and the scan moves on to the next
         // position.
         if (matched < word.length) {
            continue;
         }

         boolean mask = false;
         // Contexts come from matchLengthBefore and matchLengthAfter; the after context is
         // measured from the last consumed character.
         int before = matchLengthBefore(text, starsBefore, start);
         int after = matchLengthAfter(text, starsAfter, position - 1);
         if (debugTrace) {
            System.out.println(messages[8] + new String(word) + messages[7] + start + messages[5] + mode
                  + messages[4] + before + messages[6] + after + "");
         }
         // Mode 1 needs a non-letter boundary on both sides; mode 2 needs a strong context (3 or
         // 4) on one side and any boundary on the other; mode 3 needs a boundary before and a
         // strong context after. End of text counts as 2, which is not strong.
         if (mode == 1) {
            if (before > 0 && after > 0) {
               mask = true;
            }
         } else if (mode == 2) {
            if (before > 2 && after > 0 || before > 0 && after > 2) {
               mask = true;
            }
         } else if (mode == 3) {
            if (before > 0 && after > 2) {
               mask = true;
            }
         }
         if (!mask) {
            continue;
         }
         if (debugTrace) {
            System.out.println(messages[3] + new String(word) + messages[7] + start);
         }

         // Example in mode 1: in "foo, bar" the match "bar" starts at 5 and has a before context
         // of 3 because of the comma, so maskStart moves back over "foo" and the whole text
         // becomes stars.
         int maskStart = start;
         int maskEnd = position - 1;
         // Only contexts 3 and 4 extend the mask; context 4 first extends it across the preceding
         // star run in the snapshot and then across the word before that run.
         if (before > 2) {
            boolean found;
            if (before == 4) {
               // extend over the nearest preceding run of masked characters
               found = false;
               for (int index = maskStart - 1; index >= 0; index--) {
                  if (found) {
                     if (starsBefore[index] != '*') {
                        break;
                     }
                     maskStart = index;
                  } else if (starsBefore[index] == '*') {
                     maskStart = index;
                     found = true;
                  }
               }
            }
            // extend over the preceding word
            found = false;
            for (int index = maskStart - 1; index >= 0; index--) {
               if (found) {
                  if (isSeparator(text[index])) {
                     break;
                  }
                  maskStart = index;
               } else if (!isSeparator(text[index])) {
                  maskStart = index;
                  found = true;
               }
            }
         }
         if (after > 2) {
            boolean found;
            if (after == 4) {
               // extend over the nearest following run of masked characters
               found = false;
               for (int index = maskEnd + 1; index < text.length; index++) {
                  if (found) {
                     if (starsAfter[index] != '*') {
                        break;
                     }
                     maskEnd = index;
                  } else if (starsAfter[index] == '*') {
                     maskEnd = index;
                     found = true;
                  }
               }
            }
            // extend over the following word
            found = false;
            for (int index = maskEnd + 1; index < text.length; index++) {
               if (found) {
                  if (isSeparator(text[index])) {
                     break;
                  }
                  maskEnd = index;
               } else if (!isSeparator(text[index])) {
                  maskEnd = index;
                  found = true;
               }
            }
         }
         // Characters in the mask range become stars, including any separators inside it.
         for (int index = maskStart; index <= maskEnd; index++) {
            text[index] = '*';
         }
      }
   }

   // Context before a match: 2 = start of text, 3 = comma or period, 4 = at least three masked characters,
   // 1 = separator, 0 = otherwise.
   public static int matchLengthBefore(char[] text, char[] stars, int start) {
      // A match at index 0 is treated as the start of the text.
      if (start == 0) {
         return 2;
      }
      // Looks only through the unbroken separator run just before the match, so a comma or period
      // farther back does not count.
      for (int index = start - 1; index >= 0; index--) {
         if (!isSeparator(text[index])) {
            break;
         }
         if (text[index] == ',') {
            return 3;
         }
         if (text[index] == '.') {
            return 3;
         }
      }
      // Stars are counted in the snapshot, and since '*' counts as a separator the run can hold
      // stars mixed with spaces.
      int starCount = 0;
      for (int index = start - 1; index >= 0; index--) {
         if (!isSeparator(stars[index])) {
            break;
         }
         if (stars[index] == '*') {
            starCount++;
         }
      }
      if (starCount >= 3) {
         return 4;
      }
      // Reached only when start > 0, so start - 1 is a valid index.
      return isSeparator(text[start - 1]) ? 1 : 0;
   }

   // Context after a match: 2 = end of text, 3 = slash or backslash, 4 = at least five masked characters,
   // 1 = separator, 0 = otherwise.
   public static int matchLengthAfter(char[] text, char[] stars, int end) {
      // The caller passes the index of the last matched character, so end + 1 is the first
      // character after the match.
      if (end + 1 == text.length) {
         return 2;
      }
      for (int index = end + 1; index < text.length; index++) {
         if (!isSeparator(text[index])) {
            break;
         }
         if (text[index] == '\\') {
            return 3;
         }
         if (text[index] == '/') {
            return 3;
         }
      }
      int starCount = 0;
      // Needs five stars after the match, while the before side needs only three.
      for (int index = end + 1; index < text.length; index++) {
         if (!isSeparator(stars[index])) {
            break;
         }
         if (stars[index] == '*') {
            starCount++;
         }
      }
      if (starCount >= 5) {
         return 4;
      }
      return isSeparator(text[end + 1]) ? 1 : 0;
   }

   /**
    * Matches the pattern at every start position, allowing look-alikes from classifyCode, repeats
    * of the previous pattern character, and skipped characters that are not a-z or that are v, x,
    * j, q or z. A found match is masked unless its surroundings exempt it, and the allowedPairs
    * argument may be null.
    */
   public static void markMatches(char[] text, char[] pattern, byte[][] allowedPairs) {
      if (pattern.length > text.length) {
         return;
      }
      for (int start = 0; start <= text.length - pattern.length; start++) {
         int position = start;
         int matched = 0;
         boolean skippedSeparator = false;
         while (position < text.length) {
            char current = text[position];
            char next = '\0';
            if (position + 1 < text.length) {
               next = text[position + 1];
            }
            if (matched < pattern.length) {
               // Example: the pattern "fool" matches "ph0()l", because 'f' takes "ph", 'o' takes
               // '0', and 'o' takes the pair "()".
               int step = classifyCode(pattern[matched], current, next);
               if (step > 0) {
                  position += step;
                  matched++;
                  continue;
               }
            }
            if (matched == 0) {
               break;
            }
            // Repeats of the previous pattern character are absorbed, and a pattern 'o' can also
            // absorb existing stars.
            int repeat = classifyCode(pattern[matched - 1], current, next);
            if (repeat > 0) {
               position += repeat;
               continue;
            }
            if (matched < pattern.length) {
               // Any character below 'a' can be skipped between pattern characters, which includes
               // digits and spaces, and so can the listed rare letters.
               if (!isSpecialLetter(current)) {
                  break;
               }
               // Apostrophes are skipped without counting as a separator, so the word check below
               // treats them as part of the word.
               if (isSeparator(current) && current != '\'') {
                  skippedSeparator = true;
               }
               position++;
               continue;
            }
            break;
         }
         if (matched < pattern.length) {
            continue;
         }

         boolean mask = true;
         if (debugTrace) {
            System.out.println(messages[9] + new String(pattern) + messages[7] + start);
         }
         // A match with no inner separators is exempt when its (before, after) character codes are
         // listed for this pattern, and a missing neighbour counts as a space.
         if (!skippedSeparator) {
            char before = ' ';
            if (start - 1 >= 0) {
               before = text[start - 1];
            }
            char after = ' ';
            if (position < text.length) {
               after = text[position];
            }
            // Example: for "xcatz" a match of "cat" at index 1 looks up the pair (24, 26).
            byte beforeCode = charToCode(before);
            byte afterCode = charToCode(after);
            if (allowedPairs != null && containsPair(allowedPairs, beforeCode, afterCode)) {
               mask = false;
            }
         } else {
            // Start and end of text count as word boundaries; an apostrophe next to the match does
            // not.
            boolean startsWord = false;
            if (start - 1 >= 0) {
               if (isSeparator(text[start - 1]) && text[start - 1] != '\'') {
                  startsWord = true;
               }
            } else {
               startsWord = true;
            }
            boolean endsWord = false;
            if (position < text.length) {
               if (isSeparator(text[position]) && text[position] != '\'') {
                  endsWord = true;
               }
            } else {
               endsWord = true;
            }
            if (!(startsWord && endsWord)) {
               // mask only if some three-character group inside the match is not an allowed group
               boolean found = false;
               // When the match does not start a word, the groups begin two characters earlier so
               // that groups spanning into the preceding word are also checked.
               for (int groupStart = startsWord ? start : start - 2; !found && groupStart < position; groupStart++) {
                  if (groupStart < 0) {
                     continue;
                  }
                  if (isSeparator(text[groupStart]) && text[groupStart] != '\'') {
                     continue;
                  }
                  char[] group = new char[3];
                  int filled = 0;
                  while (filled < 3) {
                     int index = groupStart + filled;
                     if (index >= text.length) {
                        break;
                     }
                     if (isSeparator(text[index]) && text[index] != '\'') {
                        break;
                     }
                     group[filled] = text[index];
                     filled++;
                  }
                  // A group of fewer than three characters counts only when a separator or the
                  // start of text comes before it, which excludes word endings cut off in the
                  // middle.
                  boolean valid = filled != 0;
                  if (filled < 3 && groupStart - 1 >= 0) {
                     if (!isSeparator(text[groupStart - 1]) || text[groupStart - 1] == '\'') {
                        valid = false;
                     }
                  }
                  if (valid && !isDigitLikeGroup(group)) {
                     found = true;
                  }
               }
               if (!found) {
                  mask = false;
               }
            }
         }
         if (mask) {
            if (debugSpaces) {
               System.out.println(messages[10] + new String(pattern) + messages[7] + start);
            }
            // Only the matched span is masked, from start up to but not including position.
            for (int index = start; index < position; index++) {
               text[index] = '*';
            }
         }
      }
   }

   // Binary search over pairs sorted by first, then second value.
   public static boolean containsPair(byte[][] pairs, byte first, byte second) {
      // Needs a non-empty array sorted by first and then by second value; an array of length 1 is
      // settled by the first check.
      int low = 0;
      if (pairs[low][0] == first && pairs[low][1] == second) {
         return true;
      }
      int high = pairs.length - 1;
      if (pairs[high][0] == first && pairs[high][1] == second) {
         return true;
      }
      while (true) {
         // low and high are already known not to hold the pair, so the search stops once they
         // become adjacent or equal.
         int middle = (low + high) / 2;
         if (pairs[middle][0] == first && pairs[middle][1] == second) {
            return true;
         }
         if (first > pairs[middle][0] || first == pairs[middle][0] && second >= pairs[middle][1]) {
            low = middle;
         } else {
            high = middle;
         }
         if (low == high || low + 1 == high) {
            return false;
         }
      }
   }

   // Number of text characters that stand for the pattern character, 0 if none.
   public static int classifyDigitCode(char expected, char current, char next) {
      // Example: for the expected 'f', the current 'p' and next 'h' return 2, so the caller
      // advances past both characters.
      if (expected == current) {
         return 1;
      }
      if (expected == 'e') {
         if (current == '3') {
            return 1;
         }
      }
      if (expected == 't') {
         if (current == '7') {
            return 1;
         }
         if (current == '+') {
            return 1;
         }
      }
      if (expected == 'a') {
         if (current == '4') {
            return 1;
         }
         if (current == '@') {
            return 1;
         }
      }
      if (expected == 'o') {
         if (current == '0') {
            return 1;
         }
      }
      if (expected == 'i') {
         if (current == '1') {
            return 1;
         }
      }
      if (expected == 's') {
         if (current == '5') {
            return 1;
         }
      }
      if (expected == 'f') {
         if (current == 'p' && next == 'h') {
            return 2;
         }
      }
      if (expected == 'g') {
         if (current == '9') {
            return 1;
         }
      }
      return 0;
   }

   // Number of text characters that stand for the pattern character, 0 if none.
   public static int classifyCode(char expected, char current, char next) {
      // A '*' in a pattern never matches anything, not even a star in the text.
      if (expected == '*') {
         return 0;
      }
      if (expected == current) {
         return 1;
      }
      if (expected >= 'a' && expected <= 'z') {
         if (expected == 'e') {
            return current == '3' ? 1 : 0;
         }
         if (expected == 't') {
            return current == '7' ? 1 : 0;
         }
         if (expected == 'a') {
            if (current == '4') {
               return 1;
            }
            return current == '@' ? 1 : 0;
         }
         // 'o' accepts a star, so text masked by earlier steps can satisfy an 'o' in a pattern.
         if (expected == 'o') {
            if (current == '0') {
               return 1;
            }
            if (current == '*') {
               return 1;
            }
            if (current == '(' && next == ')') {
               return 2;
            }
            return 0;
         }
         if (expected == 'i') {
            if (current == 'y' || current == 'l' || current == 'j' || current == '1' || current == '!'
                  || current == ':' || current == ';') {
               return 1;
            }
            return 0;
         }
         if (expected == 'n') {
            return 0;
         }
         if (expected == 's') {
            if (current == '5' || current == 'z' || current == '$') {
               return 1;
            }
            return 0;
         }
         if (expected == 'r') {
            return 0;
         }
         if (expected == 'h') {
            return 0;
         }
         if (expected == 'l') {
            return current == '1' ? 1 : 0;
         }
         if (expected == 'd') {
            return 0;
         }
         if (expected == 'c') {
            return current == '(' ? 1 : 0;
         }
         if (expected == 'u') {
            return current == 'v' ? 1 : 0;
         }
         if (expected == 'm') {
            return 0;
         }
         if (expected == 'f') {
            if (current != 'p') {
               return 0;
            }
            return next == 'h' ? 2 : 0;
         }
         if (expected == 'p') {
            return 0;
         }
         if (expected == 'g') {
            if (current == '9' || current == '6') {
               return 1;
            }
            return 0;
         }
         if (expected == 'w') {
            if (current != 'v') {
               return 0;
            }
            return next == 'v' ? 2 : 0;
         }
         if (expected == 'y') {
            return 0;
         }
         if (expected == 'b') {
            if (current != '1') {
               return 0;
            }
            return next == '3' ? 2 : 0;
         }
         if (expected == 'v') {
            return 0;
         }
         if (expected == 'k') {
            return 0;
         }
         if (expected == 'x') {
            if (current != ')') {
               return 0;
            }
            return next == '(' ? 2 : 0;
         }
         if (expected == 'j') {
            return 0;
         }
         if (expected == 'q') {
            return 0;
         }
         if (expected == 'z') {
            return 0;
         }
      }
      if (expected >= '0' && expected <= '9') {
         if (expected == '0') {
            if (current == 'o') {
               return 1;
            }
            if (current == 'O') {
               return 1;
            }
            if (current == '(' && next == ')') {
               return 2;
            }
            return 0;
         }
         if (expected == '1') {
            return current == 'l' ? 1 : 0;
         }
         return 0;
      }
      if (expected == '-') {
         return 0;
      }
      if (expected == ',') {
         return current == '.' ? 1 : 0;
      }
      if (expected == '.') {
         return current == ',' ? 1 : 0;
      }
      if (expected == '(') {
         return 0;
      }
      if (expected == ')') {
         return 0;
      }
      if (expected == '!') {
         return current == 'i' ? 1 : 0;
      }
      if (expected == '\'') {
         return 0;
      }
      // Reached only for pattern characters outside the handled ranges, which then match only
      // themselves.
      if (debugSpaces) {
         System.out.println(messages[1] + expected + messages[2]);
      }
      return 0;
   }

   /**
    * Maps a-z to 1-26, the apostrophe to 28 and digits to 29-38; every other character, including
    * a space, maps to 27.
    */
   public static byte charToCode(char value) {
      if (value >= 'a' && value <= 'z') {
         return (byte) (value - 97 + 1);
      }
      if (value == '\'') {
         return 28;
      }
      if (value >= '0' && value <= '9') {
         return (byte) (value - 48 + 29);
      }
      return 27;
   }

   // Masks four consecutive number groups of at most 255 (such as dotted addresses).
   public static void replaceRuns(char[] chars) {
      int searchFrom = 0;
      int groupCount = 0;
      int runStart = 0;
      while (true) {
         int digitStart = findDigit(chars, searchFrom);
         if (digitStart == -1) {
            return;
         }
         boolean letterBetween = false;
         // Any a-z letter other than v, x, j, q and z found since the previous group breaks the
         // run; punctuation, spaces and stars do not.
         for (int index = searchFrom; index >= 0 && index < digitStart && !letterBetween; index++) {
            if (!isSeparator(chars[index]) && !isSpecialLetter(chars[index])) {
               letterBetween = true;
            }
         }
         if (letterBetween) {
            groupCount = 0;
         }
         if (groupCount == 0) {
            runStart = digitStart;
         }
         searchFrom = findDigitEnd(chars, digitStart);
         int value = 0;
         for (int index = digitStart; index < searchFrom; index++) {
            // A run longer than eight digits is rejected below whatever its computed value.
            value = value * 10 + chars[index] - 48;
         }
         // A rejected group resets the count, and the next valid group starts a new run.
         if (value > 255 || searchFrom - digitStart > 8) {
            groupCount = 0;
         } else {
            groupCount++;
         }
         // After masking, the count restarts, so a fifth group can only begin a new run.
         if (groupCount == 4) {
            for (int index = runStart; index < searchFrom; index++) {
               chars[index] = '*';
            }
            groupCount = 0;
         }
      }
   }

   /**
    * Returns the index of the first ASCII digit at or after from, or -1 when there is none.
    */
   public static int findDigit(char[] chars, int from) {
      for (int index = from; index < chars.length && index >= 0; index++) {
         if (chars[index] >= '0' && chars[index] <= '9') {
            return index;
         }
      }
      return -1;
   }

   /**
    * Returns the first index after from that is not an ASCII digit, or the array length when the
    * digits reach the end.
    */
   public static int findDigitEnd(char[] chars, int from) {
      for (int index = from; index < chars.length && index >= 0; index++) {
         if (chars[index] < '0') {
            return index;
         }
         if (chars[index] > '9') {
            return index;
         }
      }
      return chars.length;
   }

   /**
    * Anything other than an ASCII letter or digit counts, including '*', the apostrophe and
    * non-ASCII characters.
    */
   public static boolean isSeparator(char value) {
      if (isLetter(value)) {
         return false;
      }
      return !isDigit(value);
   }

   /**
    * True for every character below 'a' (digits, upper case, punctuation, spaces), for every
    * character above 'z', and for the five listed letters.
    */
   public static boolean isSpecialLetter(char value) {
      if (value < 'a') {
         return true;
      }
      if (value > 'z') {
         return true;
      }
      return value == 'v' || value == 'x' || value == 'j' || value == 'q' || value == 'z';
   }

   public static boolean isLetter(char value) {
      if (value >= 'a' && value <= 'z') {
         return true;
      }
      return value >= 'A' && value <= 'Z';
   }

   public static boolean isDigit(char value) {
      return value >= '0' && value <= '9';
   }

   public static boolean isLowerLetter(char value) {
      return value >= 'a' && value <= 'z';
   }

   public static boolean isUpperLetter(char value) {
      return value >= 'A' && value <= 'Z';
   }

   // True for digit-only groups and for groups whose code is in the sorted code list.
   public static boolean isDigitLikeGroup(char[] group) {
      // Null characters left in partly filled groups count as digits here, so a group such as "12"
      // followed by a null is digit-only.
      boolean digitsOnly = true;
      for (int index = 0; index < group.length; index++) {
         if (!isDigit(group[index]) && group[index] != 0) {
            digitsOnly = false;
         }
      }
      if (digitsOnly) {
         return true;
      }
      // Example: a group holding 'a' and 'b' followed by a null reads from the end, skips the
      // null, and gives 2 * 38 + 1 = 77.
      int code = encodeWord(group);
      int low = 0;
      int high = codes.length - 1;
      // Requires a non-empty codes array; the endpoints are checked first because the loop below
      // never tests low or high again.
      if (code == codes[low]) {
         return true;
      }
      if (code == codes[high]) {
         return true;
      }
      while (true) {
         int middle = (low + high) / 2;
         if (code == codes[middle]) {
            return true;
         }
         if (code < codes[middle]) {
            high = middle;
         } else {
            low = middle;
         }
         if (low == high || low + 1 == high) {
            return false;
         }
      }
   }

   // Base-38 code of the characters read from the end; null characters are skipped,
   // words longer than six characters and other characters give 0.
   public static int encodeWord(char[] chars) {
      if (chars.length > 6) {
         return 0;
      }
      int code = 0;
      // Reading from the end makes the first character the lowest base-38 digit; digits map to
      // 28-37 and the apostrophe to 27.
      for (int index = 0; index < chars.length; index++) {
         char current = chars[chars.length - index - 1];
         if (current >= 'a' && current <= 'z') {
            code = code * 38 + (current - 97 + 1);
         } else if (current == '\'') {
            code = code * 38 + 27;
         } else if (current >= '0' && current <= '9') {
            code = code * 38 + (current - 48 + 28);
         } else if (current != 0) {
            if (debugSpaces) {
               System.out.println(messages[0] + new String(chars));
            }
            return 0;
         }
      }
      return code;
   }

   /**
    * XORs each character with a key that repeats every five positions, so applying it twice gives
    * back the input.
    */
   private static String unmask(String text) {
      char[] chars = text.toCharArray();
      int index = 0;
      while (index < chars.length) {
         int key;
         switch (index % 5) {
            case 0:
               key = 69;
               break;
            case 1:
               key = 29;
               break;
            case 2:
               key = 31;
               break;
            case 3:
               key = 41;
               break;
            default:
               key = 2;
               break;
         }
         chars[index] = (char) (chars[index] ^ key);
         index++;
      }
      return new String(chars).intern();
   }

   /**
    * A one-character string gets one more XOR before decode; longer strings are returned as they
    * are.
    */
   private static char[] toMaskedChars(String text) {
      char[] chars = text.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x49;
      }
      return chars;
   }

   /**
    * XORs each character with its own five-key cycle, changing the array in place, and returns the
    * interned result.
    */
   private static String decode(char[] chars) {
      int index = 0;
      while (index < chars.length) {
         int key;
         switch (index % 5) {
            case 0:
               key = 119;
               break;
            case 1:
               key = 62;
               break;
            case 2:
               key = 68;
               break;
            case 3:
               key = 98;
               break;
            default:
               key = 73;
               break;
         }
         chars[index] = (char) (chars[index] ^ key);
         index++;
      }
      return new String(chars).intern();
   }
}
