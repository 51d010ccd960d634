/**
 * Keeps a scene of UI elements in parallel arrays, where each element is the slot number its add
 * method returned and kind picks how it is drawn and how it takes input. A frame is expected to
 * call handleMouse and handleKey first and drawAll after them. handleMouse records the pointer and
 * flags buttons and check boxes. drawAll paints the visible slots and also runs the press hit
 * tests for text fields, option rows and columns, and lists, then clears the stored press. Callers
 * read results with consumeFlag, getText, getHitIndex and toggleState. The static offset shifts
 * every built-in sprite number, and all colours pass through packColor.
 */
public class UiScene {
   /**
    * Read only by drawScrollList: when false, the selected row keeps its normal colour instead of
    * red.
    */
   public boolean enabled = true;
   /**
    * Set by the static initializer; drawWindow tiles its texture only while this is true.
    */
   public static boolean ready = false;
   /**
    * Hidden slots are skipped by drawAll, by every hit test in handleMouse, and by handleKey and
    * consumeFlag.
    */
   public boolean[] visible;
   /**
    * True while the thumb of a text box or list is being dragged; it widens the grab zone to 12
    * pixels either side of the bar, so the drag goes on if the pointer drifts off the bar.
    */
   public boolean[] scrolled;
   /**
    * For masked fields, drawTextField rebuilds the shown text one fixed piece per character; the
    * stored label is not changed.
    */
   public boolean[] masked;
   /**
    * One-shot event flag per slot. Button and repeat clicks, Enter in a field, and option or row
    * choices set it; consumeFlag reads it and clears it.
    */
   public boolean[] changed;
   /**
    * The "light" flag from the add methods: base text becomes white instead of black, and the
    * hover and selection colours change with it.
    */
   boolean[] highlighted;
   protected ImageLoader canvas;
   String[] labels;
   /**
    * Row storage for text boxes and lists, sized to maxRows when added; option rows and columns
    * also read their choices from here.
    */
   String[][] lines;
   /**
    * The number of slots in use and also the next free slot. Each add method writes at count and
    * then increments it, so adding more than capacity elements throws
    * ArrayIndexOutOfBoundsException.
    */
   int count;
   int capacity;
   int pointerX;
   int pointerY;
   /**
    * Kept until drawAll resets it to 0, so the draw-time hit tests see each press during exactly
    * one drawAll.
    */
   int pressed;
   /**
    * 1 while the button is down; it drives the scroll arrows, thumb dragging and the pulse
    * counter.
    */
   int held;
   /**
    * -1 means no field has focus, and handleKey then ignores every key.
    */
   int focusIndex = -1;
   /**
    * Counts consecutive held calls of handleMouse to time the auto-repeat of kind 15 slots.
    */
   int pulse;
   /**
    * These colours are computed once, through packColor in the constructor, so later changes to
    * the static base channels do not affect a scene that already exists.
    */
   int topColor;
   int bottomColor;
   int highlightColor;
   int accentColor;
   int shadowColor;
   int faceColor;
   int hoverColor;
   int pressedColor;
   int borderColor;
   int inactiveColor;
   int dimColor;
   int edgeColor;
   /**
    * Added to every built-in sprite number: scroll arrows 0 and 1, panel corners 2 to 5, window
    * tile 6.
    */
   public static int offset;
   /**
    * The default base channels equal the divisors used in packColor, so at these values packColor
    * returns its inputs unchanged.
    */
   public static int baseRed;
   public static int baseGreen;
   public static int baseBlue;
   /**
    * Subtracted from the row step in drawTextBox only; a positive value packs the rows closer
    * together.
    */
   public static int lineSpacing;
   /**
    * Index of the first row shown in a text box or list, which is its scroll position.
    */
   public int[] textOffsets;
   /**
    * Number of rows in use in a text box or list.
    */
   public int[] textLengths;
   /**
    * 0 or 1 for check boxes, the chosen option index for option rows and columns, and the selected
    * row for lists (-1 means none).
    */
   public int[] toggleState;
   /**
    * The list row under the pointer during the last drawAll, or -1.
    */
   public int[] hitIndex;
   int[] originX;
   int[] originY;
   int[] kind;
   int[] widths;
   int[] heights;
   /**
    * Character limit for text fields; row capacity for text boxes and lists.
    */
   int[] maxLength;
   /**
    * Font number for text kinds; for kind 12 it holds the sprite number instead.
    */
   int[] fontSize;
   /**
    * Built once by decode. Entry 0 lists the characters handleKey accepts, entry 1 separates
    * options in a row, and entry 2 is what getText returns for a null label.
    */
   private static String[] strings;

   static {
      strings = new String[]{decode(""), decode(""), decode("")};
      ready = true;
      baseRed = 114;
      baseGreen = 114;
      baseBlue = 176;
   }

   /**
    * XORs each character with one of five fixed keys, chosen by its position modulo 5, so the key
    * pattern repeats every five characters. The result is interned, so equal results share one
    * instance.
    */
   private static String decode(String encoded) {
      char[] chars = encoded.toCharArray();
      for (int k = 0; k < chars.length; ++k) {
         int key;
         switch (k % 5) {
            case 0:
               key = 46;
               break;
            case 1:
               key = 107;
               break;
            case 2:
               key = 98;
               break;
            case 3:
               key = 92;
               break;
            default:
               key = 7;
               break;
         }
         chars[k] = (char) (chars[k] ^ key);
      }
      return new String(chars).intern();
   }

   /**
    * Allocates every per-slot array at capacity; slots at or beyond count hold zeros, false and
    * null until an add method fills them.
    */
   public UiScene(ImageLoader canvas, int capacity) {
      this.canvas = canvas;
      this.capacity = capacity;
      this.visible = new boolean[capacity];
      this.scrolled = new boolean[capacity];
      this.masked = new boolean[capacity];
      this.changed = new boolean[capacity];
      this.highlighted = new boolean[capacity];
      this.textOffsets = new int[capacity];
      this.textLengths = new int[capacity];
      this.toggleState = new int[capacity];
      this.hitIndex = new int[capacity];
      this.originX = new int[capacity];
      this.originY = new int[capacity];
      this.kind = new int[capacity];
      this.widths = new int[capacity];
      this.heights = new int[capacity];
      this.maxLength = new int[capacity];
      this.fontSize = new int[capacity];
      this.labels = new String[capacity];
      this.lines = new String[capacity][];
      // topColor and bottomColor are the ends of the scroll-track gradient, and highlight, accent
      // and shadow colour the thumb. Face, hover and pressed colour the three panel rings. Border,
      // inactive, edge and dim colour the window and check-box bevels.
      this.topColor = this.packColor(114, 114, 176);
      this.bottomColor = this.packColor(14, 14, 62);
      this.highlightColor = this.packColor(200, 208, 232);
      this.accentColor = this.packColor(96, 129, 184);
      this.shadowColor = this.packColor(53, 95, 115);
      this.faceColor = this.packColor(117, 142, 171);
      this.hoverColor = this.packColor(98, 122, 158);
      this.pressedColor = this.packColor(86, 100, 136);
      this.borderColor = this.packColor(135, 146, 179);
      this.inactiveColor = this.packColor(97, 112, 151);
      this.dimColor = this.packColor(88, 102, 136);
      this.edgeColor = this.packColor(84, 93, 120);
   }

   public int packColor(int red, int green, int blue) {
      // Scales each channel by its base divided by the default, using integer division. For
      // example, with baseBlue set to 88, blue 176 becomes 88*176/176 = 88 and blue 62 becomes
      // 88*62/176 = 31.
      return ImageLoader.rgb(baseRed * red / 114, baseGreen * green / 114, baseBlue * blue / 176);
   }

   // Stores the pointer state; a press hits buttons and check boxes, holding repeats hits on kind 15 after a delay.
   public void handleMouse(int x, int y, int pressed, int held) {
      this.pointerX = x;
      this.pointerY = y;
      this.held = held;
      // Only a non-zero press overwrites the stored value, so a press survives later calls that
      // pass zero until drawAll resets it.
      if (pressed != 0) {
         this.pressed = pressed;
      }

      // Hit boxes run from the top-left origin over width and height and include all four edges.
      // Buttons (kind 10) raise their flag, and check boxes (kind 14) flip between 0 and 1.
      if (pressed == 1) {
         for (int index = 0; index < this.count; ++index) {
            if (this.visible[index] && this.kind[index] == 10
                  && this.pointerX >= this.originX[index] && this.pointerY >= this.originY[index]
                  && this.pointerX <= this.originX[index] + this.widths[index]
                  && this.pointerY <= this.originY[index] + this.heights[index]) {
               this.changed[index] = true;
            }

            if (this.visible[index] && this.kind[index] == 14
                  && this.pointerX >= this.originX[index] && this.pointerY >= this.originY[index]
                  && this.pointerX <= this.originX[index] + this.widths[index]
                  && this.pointerY <= this.originY[index] + this.heights[index]) {
               this.toggleState[index] = 1 - this.toggleState[index];
            }
         }
      }

      if (held == 1) {
         ++this.pulse;
      } else {
         this.pulse = 0;
      }

      // While the button is held, pulse reaches 21 on the 21st call, fires the kind 15 slots under
      // the pointer and drops to 16, so later repeats fire every 5 calls. A fresh press fires at
      // once and also lowers pulse by 5.
      if (pressed == 1 || this.pulse > 20) {
         for (int index = 0; index < this.count; ++index) {
            if (this.visible[index] && this.kind[index] == 15
                  && this.pointerX >= this.originX[index] && this.pointerY >= this.originY[index]
                  && this.pointerX <= this.originX[index] + this.widths[index]
                  && this.pointerY <= this.originY[index] + this.heights[index]) {
               this.changed[index] = true;
            }
         }

         this.pulse -= 5;
      }
   }

   /**
    * Returns true once per event. A hidden slot returns false but keeps its flag, so it reports
    * the event once it is shown again.
    */
   public boolean consumeFlag(int index) {
      if (this.visible[index] && this.changed[index]) {
         this.changed[index] = false;
         return true;
      } else {
         return false;
      }
   }

   // Edits the focused text field; tab moves the focus to the next field of kind 5 or 6.
   public void handleKey(int key) {
      // Key 0 means no key this frame.
      if (key == 0) {
         return;
      }

      if (this.focusIndex == -1) {
         return;
      }

      if (this.labels[this.focusIndex] == null) {
         return;
      }

      if (!this.visible[this.focusIndex]) {
         return;
      }

      // Backspace (8) removes the last character. Enter (10 or 13) flags the field only if it held
      // text.
      int length = this.labels[this.focusIndex].length();
      if (key == 8 && length > 0) {
         this.labels[this.focusIndex] = this.labels[this.focusIndex].substring(0, length - 1);
      }

      if ((key == 10 || key == 13) && length > 0) {
         this.changed[this.focusIndex] = true;
      }

      // A key is appended only when its code equals a character of strings[0] and the text is
      // still shorter than maxLength.
      String allowed = strings[0];
      if (length < this.maxLength[this.focusIndex]) {
         for (int k = 0; k < allowed.length(); ++k) {
            if (key == allowed.charAt(k)) {
               this.labels[this.focusIndex] = (new StringBuffer()).append(this.labels[this.focusIndex]).append((char) key).toString();
            }
         }
      }

      // Tab (9) moves the focus forward with wrap-around modulo count and skips slots that are not
      // kind 5 or 6; hidden fields are not skipped. For example, with count 6 and focus 5, the
      // search starts at slot 0.
      if (key == 9) {
         do {
            this.focusIndex = (this.focusIndex + 1) % this.count;
         } while (this.kind[this.focusIndex] != 5 && this.kind[this.focusIndex] != 6);
      }
   }

   /**
    * Paints visible slots in creation order, so later slots cover earlier ones. Kinds with no
    * branch here, such as buttons (10), draw nothing and only serve as hit areas.
    */
   public void drawAll() {
      for (int index = 0; index < this.count; ++index) {
         if (!this.visible[index]) {
            continue;
         }

         int type = this.kind[index];
         if (type == 0) {
            this.drawCenteredText(index, this.originX[index], this.originY[index], this.labels[index], this.fontSize[index]);
         } else if (type == 1) {
            // Kind 1 is centred on x by subtracting half the text width, while kind 0 uses x as
            // the left edge.
            this.drawCenteredText(index, this.originX[index] - this.canvas.textWidth(this.labels[index], this.fontSize[index]) / 2, this.originY[index], this.labels[index], this.fontSize[index]);
         } else if (type == 2) {
            this.drawWindow(this.originX[index], this.originY[index], this.widths[index], this.heights[index]);
         } else if (type == 3) {
            this.drawBar(this.originX[index], this.originY[index], this.widths[index]);
         } else if (type == 4) {
            this.drawTextBox(index, this.originX[index], this.originY[index], this.widths[index], this.heights[index], this.fontSize[index], this.lines[index], this.textLengths[index], this.textOffsets[index]);
         } else if (type == 5 || type == 6) {
            this.drawTextField(index, this.originX[index], this.originY[index], this.widths[index], this.heights[index], this.labels[index], this.fontSize[index]);
         } else if (type == 7) {
            this.drawOptionRow(index, this.originX[index], this.originY[index], this.fontSize[index], this.lines[index]);
         } else if (type == 8) {
            this.drawOptionColumn(index, this.originX[index], this.originY[index], this.fontSize[index], this.lines[index]);
         } else if (type == 9) {
            this.drawScrollList(index, this.originX[index], this.originY[index], this.widths[index], this.heights[index], this.fontSize[index], this.lines[index], this.textLengths[index], this.textOffsets[index]);
         } else if (type == 11) {
            this.drawPanel(this.originX[index], this.originY[index], this.widths[index], this.heights[index]);
         } else if (type == 12) {
            this.drawSolid(this.originX[index], this.originY[index], this.fontSize[index]);
         } else if (type == 14) {
            this.drawCheckBox(index, this.originX[index], this.originY[index], this.widths[index], this.heights[index]);
         }
      }

      // Clearing the press here limits each press to a single pass of the draw-time hit tests.
      this.pressed = 0;
   }

   // Check box; a set toggle is crossed out.
   protected void drawCheckBox(int index, int x, int y, int width, int height) {
      // White fill, then the top and left borders in borderColor and the bottom and right edges in
      // edgeColor.
      this.canvas.fillRect(x, y, width, height, 16777215);
      this.canvas.drawHLine(x, y, width, this.borderColor);
      this.canvas.drawVLine(x, y, height, this.borderColor);
      this.canvas.drawHLine(x, y + height - 1, width, this.edgeColor);
      this.canvas.drawVLine(x + width - 1, y, height, this.edgeColor);
      if (this.toggleState[index] == 1) {
         // Two one-pixel diagonals, height steps long, start from the top corners to form the
         // cross; they meet the bottom corners only when width equals height.
         for (int k = 0; k < height; ++k) {
            this.canvas.drawHLine(x + k, y + k, 1, 0);
            this.canvas.drawHLine(x + width - 1 - k, y + k, 1, 0);
         }
      }
   }

   protected void drawCenteredText(int index, int x, int y, String text, int font) {
      // Moves the baseline down by a third of the font height so that y sits near the middle of
      // the text; with font height 12 it draws at y+4.
      this.drawText(index, x, y + this.canvas.fontHeight(font) / 3, text, font);
   }

   protected void drawText(int index, int x, int y, String text, int font) {
      int color;
      // 16777215 is 0xFFFFFF, full intensity in all three channels, used for light text; 0 is used
      // for dark text.
      if (this.highlighted[index]) {
         color = 16777215;
      } else {
         color = 0;
      }

      this.canvas.drawString(text, x, y, font, color);
   }

   // Text field: kind 5 is left aligned, kind 6 centred; a press inside takes the focus.
   protected void drawTextField(int index, int x, int y, int width, int height, String text, int font) {
      if (this.masked[index]) {
         int length = text.length();
         text = "";
         for (int k = 0; k < length; ++k) {
            text = (new StringBuffer()).append(text).append("").toString();
         }
      }

      // The kind 5 hit box runs from x to x+width and from height/2 above y to height/2 below it;
      // the kind 6 box is centred on x.
      if (this.kind[index] == 5) {
         if (this.pressed == 1 && this.pointerX >= x && this.pointerY >= y - height / 2
               && this.pointerX <= x + width && this.pointerY <= y + height / 2) {
            this.focusIndex = index;
         }
      } else if (this.kind[index] == 6) {
         if (this.pressed == 1 && this.pointerX >= x - width / 2 && this.pointerY >= y - height / 2
               && this.pointerX <= x + width / 2 && this.pointerY <= y + height / 2) {
            this.focusIndex = index;
         }

         // The shift happens after the hit test, using the width of the text as displayed (masked
         // if set).
         x -= this.canvas.textWidth(text, font) / 2;
      }

      if (this.focusIndex == index) {
         text = (new StringBuffer()).append(text).append("").toString();
      }

      this.drawText(index, x, y + this.canvas.fontHeight(font) / 3, text, font);
   }

   /**
    * The clip is given as two corners, not as a width and a height.
    */
   public void drawWindow(int x, int y, int width, int height) {
      this.canvas.setClip(x, y, x + width, y + height);
      this.canvas.fillGradient(x, y, width, height, this.edgeColor, this.borderColor);
      if (ready) {
         // Tile origins are rounded down to a multiple of 64 horizontally and 32 vertically, then
         // step by 128 in both directions; for x=100 the first column is at 64, the next at 192.
         for (int tileX = x - (x & 63); tileX < x + width; tileX += 128) {
            for (int tileY = y - (y & 31); tileY < y + height; tileY += 128) {
               this.canvas.drawImage(tileX, tileY, 6 + offset, 128);
            }
         }
      }

      // Three-pixel bevel: the two outer lines use borderColor on the top and left and edgeColor
      // on the bottom and right, and the inner line uses inactiveColor or dimColor.
      this.canvas.drawHLine(x, y, width, this.borderColor);
      this.canvas.drawHLine(x + 1, y + 1, width - 2, this.borderColor);
      this.canvas.drawHLine(x + 2, y + 2, width - 4, this.inactiveColor);
      this.canvas.drawVLine(x, y, height, this.borderColor);
      this.canvas.drawVLine(x + 1, y + 1, height - 2, this.borderColor);
      this.canvas.drawVLine(x + 2, y + 2, height - 4, this.inactiveColor);
      this.canvas.drawHLine(x, y + height - 1, width, this.edgeColor);
      this.canvas.drawHLine(x + 1, y + height - 2, width - 2, this.edgeColor);
      this.canvas.drawHLine(x + 2, y + height - 3, width - 4, this.dimColor);
      this.canvas.drawVLine(x + width - 1, y, height, this.edgeColor);
      this.canvas.drawVLine(x + width - 2, y + 1, height - 2, this.edgeColor);
      this.canvas.drawVLine(x + width - 3, y + 2, height - 4, this.dimColor);
      this.canvas.flush();
   }

   public void drawPanel(int x, int y, int width, int height) {
      // Black interior with three nested one-pixel rings, then the corner sprites 2 to 5 (plus
      // offset), placed 7 pixels in from the right and bottom edges.
      this.canvas.fillRect(x, y, width, height, 0);
      this.canvas.drawRect(x, y, width, height, this.faceColor);
      this.canvas.drawRect(x + 1, y + 1, width - 2, height - 2, this.hoverColor);
      this.canvas.drawRect(x + 2, y + 2, width - 4, height - 4, this.pressedColor);
      this.canvas.drawIcon(x, y, 2 + offset);
      this.canvas.drawIcon(x + width - 7, y, 3 + offset);
      this.canvas.drawIcon(x, y + height - 7, 4 + offset);
      this.canvas.drawIcon(x + width - 7, y + height - 7, 5 + offset);
   }

   /**
    * For kind 12, drawAll passes the sprite number that addImage stored in fontSize.
    */
   protected void drawSolid(int x, int y, int sprite) {
      this.canvas.drawIcon(x, y, sprite);
   }

   protected void drawBar(int x, int y, int width) {
      this.canvas.drawHLine(x, y, width, 0);
   }

   // Text area with a scroll bar on its right edge once the rows no longer fit.
   protected void drawTextBox(int index, int x, int y, int width, int height, int font, String[] rows, int rowCount, int scroll) {
      // Integer division, so a partial row does not count; height 100 with font height 12 gives 8
      // rows.
      int visibleRows = height / this.canvas.fontHeight(font);
      // The upper clamp comes first, so when every row fits (rowCount - visibleRows is negative)
      // the scroll ends at 0. This clamp also turns the large value set by appendLine into the
      // last page.
      if (scroll > rowCount - visibleRows) {
         scroll = rowCount - visibleRows;
      }

      if (scroll < 0) {
         scroll = 0;
      }

      this.textOffsets[index] = scroll;
      if (visibleRows < rowCount) {
         int barX = x + width - 12;
         // The thumb shares the 27-pixel-shorter track in proportion to the visible rows, with at
         // least 6 pixels; height 100, 10 visible rows out of 40 gives 73*10/40 = 18.
         int thumbSize = (height - 27) * visibleRows / rowCount;
         if (thumbSize < 6) {
            thumbSize = 6;
         }

         // The top and bottom 12 pixels of the bar act as arrows; each draw with the button held
         // moves the scroll by one row.
         if (this.held == 1 && this.pointerX >= barX && this.pointerX <= barX + 12) {
            if (this.pointerY > y && this.pointerY < y + 12 && scroll > 0) {
               --scroll;
            }

            if (this.pointerY > y + height - 12 && this.pointerY < y + height && scroll < rowCount - visibleRows) {
               ++scroll;
            }

            this.textOffsets[index] = scroll;
         }

         if (this.held == 1 && (this.pointerX >= barX && this.pointerX <= barX + 12
               || this.pointerX >= barX - 12 && this.pointerX <= barX + 24 && this.scrolled[index])) {
            if (this.pointerY > y + 12 && this.pointerY < y + height - 12) {
               this.scrolled[index] = true;
               // Maps the pointer, centred on the thumb, to a row. With height 100, thumb 18, 40
               // rows and the pointer at y+50, the result is (50-12-9)*40/76 = 15.
               scroll = (this.pointerY - y - 12 - thumbSize / 2) * rowCount / (height - 24);
               if (scroll > rowCount - visibleRows) {
                  scroll = rowCount - visibleRows;
               }

               if (scroll < 0) {
                  scroll = 0;
               }

               this.textOffsets[index] = scroll;
            }
         } else {
            this.scrolled[index] = false;
         }

         // Thumb offset within the track: with thumb 18, scroll 15 and 30 scrollable rows it is
         // (73-18)*15/30 = 27 pixels.
         this.drawScrollBar(x, y, width, height, (height - 27 - thumbSize) * scroll / (rowCount - visibleRows), thumbSize);
      }

      // The first baseline sits at five sixths of the font height plus half the unused height.
      // With height 100 and font height 12 that is 10 + 4/2 = y+12.
      int lineY = y + this.canvas.fontHeight(font) * 5 / 6 + (height - visibleRows * this.canvas.fontHeight(font)) / 2;
      for (int row = scroll; row < rowCount; ++row) {
         this.drawText(index, x + 2, lineY, rows[row], font);
         lineY += this.canvas.fontHeight(font) - lineSpacing;
         // Drawing stops once a baseline reaches the bottom edge, so rows past the visible area
         // are not drawn.
         if (lineY >= y + height) {
            return;
         }
      }
   }

   protected void drawScrollBar(int x, int y, int width, int height, int thumbPosition, int thumbSize) {
      int barX = x + width - 12;
      this.canvas.drawRect(barX, y, 12, height, 0);
      this.canvas.drawIcon(barX + 1, y + 1, offset);
      this.canvas.drawIcon(barX + 1, y + height - 12, 1 + offset);
      this.canvas.drawHLine(barX, y + 13, 12, 0);
      this.canvas.drawHLine(barX, y + height - 13, 12, 0);
      this.canvas.fillGradient(barX + 1, y + 14, 11, height - 27, this.topColor, this.bottomColor);
      this.canvas.fillRect(barX + 3, thumbPosition + y + 14, 7, thumbSize, this.accentColor);
      this.canvas.drawVLine(barX + 2, thumbPosition + y + 14, thumbSize, this.highlightColor);
      this.canvas.drawVLine(barX + 2 + 8, thumbPosition + y + 14, thumbSize, this.shadowColor);
   }

   // Options in one centred row, joined by strings[1]; a press selects one.
   protected void drawOptionRow(int index, int x, int y, int font, String[] options) {
      // The total width counts the separator only between options, so the whole row is centred on
      // x.
      int totalWidth = 0;
      int length = options.length;
      for (int k = 0; k < length; ++k) {
         totalWidth += this.canvas.textWidth(options[k], font);
         if (k < length - 1) {
            totalWidth += this.canvas.textWidth(strings[1], font);
         }
      }

      int optionX = x - totalWidth / 2;
      int optionY = y + this.canvas.fontHeight(font) / 3;
      for (int k = 0; k < length; ++k) {
         int color;
         if (this.highlighted[index]) {
            color = 16777215;
         } else {
            color = 0;
         }

         // A choice is hit when the pointer is within the text's width and inside the font height
         // above the baseline, including the baseline itself.
         if (this.pointerX >= optionX && this.pointerX <= optionX + this.canvas.textWidth(options[k], font)
               && this.pointerY <= optionY && this.pointerY > optionY - this.canvas.fontHeight(font)) {
            if (this.highlighted[index]) {
               // On hover, light text turns 0x808080 (mid grey) and dark text turns white.
               color = 8421504;
            } else {
               color = 16777215;
            }

            if (this.pressed == 1) {
               this.toggleState[index] = k;
               this.changed[index] = true;
            }
         }

         // The selection colour overrides the hover colour: 0xFF0000 for light text, 0xC00000 for
         // dark text.
         if (this.toggleState[index] == k) {
            if (this.highlighted[index]) {
               color = 16711680;
            } else {
               color = 12582912;
            }
         }

         this.canvas.drawString(options[k], optionX, optionY, font, color);
         // The step is the measured width of the option joined with the separator, taken as one
         // string.
         optionX += this.canvas.textWidth((new StringBuffer()).append(options[k]).append(strings[1]).toString(), font);
      }
   }

   // Options stacked in a centred column; a press selects one.
   protected void drawOptionColumn(int index, int x, int y, int font, String[] options) {
      int length = options.length;
      // Centres the column vertically on y; with 3 options and font height 12 the first baseline
      // is at y-12.
      int optionY = y - this.canvas.fontHeight(font) * (length - 1) / 2;
      for (int k = 0; k < length; ++k) {
         int color;
         if (this.highlighted[index]) {
            color = 16777215;
         } else {
            color = 0;
         }

         int optionWidth = this.canvas.textWidth(options[k], font);
         // Compares against pointerY - 2, which moves the hit band 2 pixels below the text band.
         if (this.pointerX >= x - optionWidth / 2 && this.pointerX <= x + optionWidth / 2
               && this.pointerY - 2 <= optionY && this.pointerY - 2 > optionY - this.canvas.fontHeight(font)) {
            if (this.highlighted[index]) {
               color = 8421504;
            } else {
               color = 16777215;
            }

            if (this.pressed == 1) {
               this.toggleState[index] = k;
               this.changed[index] = true;
            }
         }

         if (this.toggleState[index] == k) {
            if (this.highlighted[index]) {
               color = 16711680;
            } else {
               color = 12582912;
            }
         }

         this.canvas.drawString(options[k], x - optionWidth / 2, optionY, font, color);
         optionY += this.canvas.fontHeight(font);
      }
   }

   // Selectable list with a scroll bar; tracks the row under the pointer in hitIndex.
   protected void drawScrollList(int index, int x, int y, int width, int height, int font, String[] rows, int rowCount, int scroll) {
      int visibleRows = height / this.canvas.fontHeight(font);
      // When every row fits, the scroll is forced to 0 and stored, and no bar is drawn.
      if (visibleRows >= rowCount) {
         scroll = 0;
         this.textOffsets[index] = 0;
      } else {
         int barX = x + width - 12;
         int thumbSize = (height - 27) * visibleRows / rowCount;
         if (thumbSize < 6) {
            thumbSize = 6;
         }

         if (this.held == 1 && this.pointerX >= barX && this.pointerX <= barX + 12) {
            if (this.pointerY > y && this.pointerY < y + 12 && scroll > 0) {
               --scroll;
            }

            if (this.pointerY > y + height - 12 && this.pointerY < y + height && scroll < rowCount - visibleRows) {
               ++scroll;
            }

            this.textOffsets[index] = scroll;
         }

         if (this.held == 1 && (this.pointerX >= barX && this.pointerX <= barX + 12
               || this.pointerX >= barX - 12 && this.pointerX <= barX + 24 && this.scrolled[index])) {
            if (this.pointerY > y + 12 && this.pointerY < y + height - 12) {
               this.scrolled[index] = true;
               // Same pointer-to-row mapping as in drawTextBox; in this branch rowCount -
               // visibleRows is positive, so clamping to 0 first cannot be undone.
               scroll = (this.pointerY - y - 12 - thumbSize / 2) * rowCount / (height - 24);
               if (scroll < 0) {
                  scroll = 0;
               }

               if (scroll > rowCount - visibleRows) {
                  scroll = rowCount - visibleRows;
               }

               this.textOffsets[index] = scroll;
            }
         } else {
            this.scrolled[index] = false;
         }

         this.drawScrollBar(x, y, width, height, (height - 27 - thumbSize) * scroll / (rowCount - visibleRows), thumbSize);
      }

      // Reset on every draw, so getHitIndex reports -1 unless the pointer is over a drawn row in
      // this frame.
      this.hitIndex[index] = -1;
      // Unlike drawTextBox, rows here advance by the full font height and ignore lineSpacing.
      int lineY = y + this.canvas.fontHeight(font) * 5 / 6 + (height - visibleRows * this.canvas.fontHeight(font)) / 2;
      for (int row = scroll; row < rowCount; ++row) {
         int color;
         if (this.highlighted[index]) {
            color = 16777215;
         } else {
            color = 0;
         }

         if (this.pointerX >= x + 2 && this.pointerX <= x + 2 + this.canvas.textWidth(rows[row], font)
               && this.pointerY - 2 <= lineY && this.pointerY - 2 > lineY - this.canvas.fontHeight(font)) {
            if (this.highlighted[index]) {
               color = 8421504;
            } else {
               color = 16777215;
            }

            this.hitIndex[index] = row;
            if (this.pressed == 1) {
               this.toggleState[index] = row;
               this.changed[index] = true;
            }
         }

         // The selected row is red whatever the light setting, but only while enabled is true.
         if (this.toggleState[index] == row && this.enabled) {
            color = 16711680;
         }

         this.canvas.drawString(rows[row], x + 2, lineY, font, color);
         lineY += this.canvas.fontHeight(font);
         if (lineY >= y + height) {
            return;
         }
      }
   }

   /**
    * Kind 1: the text is centred horizontally on x when drawn.
    */
   public int addLabel(int x, int y, String text, int font, boolean light) {
      this.kind[this.count] = 1;
      this.visible[this.count] = true;
      this.changed[this.count] = false;
      this.fontSize[this.count] = font;
      this.highlighted[this.count] = light;
      this.originX[this.count] = x;
      this.originY[this.count] = y;
      this.labels[this.count] = text;
      return this.count++;
   }

   /**
    * Takes a centre and stores the top-left corner; centre 200 with width 100 gives origin 150.
    */
   public int addWindow(int centerX, int centerY, int width, int height) {
      this.kind[this.count] = 2;
      this.visible[this.count] = true;
      this.changed[this.count] = false;
      this.originX[this.count] = centerX - width / 2;
      this.originY[this.count] = centerY - height / 2;
      this.widths[this.count] = width;
      this.heights[this.count] = height;
      return this.count++;
   }

   public int addPanel(int centerX, int centerY, int width, int height) {
      this.kind[this.count] = 11;
      this.visible[this.count] = true;
      this.changed[this.count] = false;
      this.originX[this.count] = centerX - width / 2;
      this.originY[this.count] = centerY - height / 2;
      this.widths[this.count] = width;
      this.heights[this.count] = height;
      return this.count++;
   }

   public int addImage(int centerX, int centerY, int sprite) {
      // The size is read from the canvas icon tables, so the sprite must already be loaded there.
      int spriteWidth = this.canvas.iconWidth[sprite];
      int spriteHeight = this.canvas.iconHeight[sprite];
      this.kind[this.count] = 12;
      this.visible[this.count] = true;
      this.changed[this.count] = false;
      this.originX[this.count] = centerX - spriteWidth / 2;
      this.originY[this.count] = centerY - spriteHeight / 2;
      this.widths[this.count] = spriteWidth;
      this.heights[this.count] = spriteHeight;
      this.fontSize[this.count] = sprite;
      return this.count++;
   }

   /**
    * Allocates maxRows row slots. The selection state is not reset, because text boxes do not use
    * it.
    */
   public int addTextBox(int x, int y, int width, int height, int font, int maxRows, boolean light) {
      this.kind[this.count] = 4;
      this.visible[this.count] = true;
      this.changed[this.count] = false;
      this.originX[this.count] = x;
      this.originY[this.count] = y;
      this.widths[this.count] = width;
      this.heights[this.count] = height;
      this.highlighted[this.count] = light;
      this.fontSize[this.count] = font;
      this.maxLength[this.count] = maxRows;
      this.textLengths[this.count] = 0;
      this.textOffsets[this.count] = 0;
      this.lines[this.count] = new String[maxRows];
      return this.count++;
   }

   /**
    * Kind 5 is left-aligned at x; addCenteredTextField makes kind 6, which is centred on x.
    */
   public int addTextField(int x, int y, int width, int height, int font, int maxChars, boolean masked, boolean light) {
      this.kind[this.count] = 5;
      this.visible[this.count] = true;
      this.masked[this.count] = masked;
      this.changed[this.count] = false;
      this.fontSize[this.count] = font;
      this.highlighted[this.count] = light;
      this.originX[this.count] = x;
      this.originY[this.count] = y;
      this.widths[this.count] = width;
      this.heights[this.count] = height;
      this.maxLength[this.count] = maxChars;
      this.labels[this.count] = "";
      return this.count++;
   }

   public int addCenteredTextField(int x, int y, int width, int height, int font, int maxChars, boolean masked, boolean light) {
      this.kind[this.count] = 6;
      this.visible[this.count] = true;
      this.masked[this.count] = masked;
      this.changed[this.count] = false;
      this.fontSize[this.count] = font;
      this.highlighted[this.count] = light;
      this.originX[this.count] = x;
      this.originY[this.count] = y;
      this.widths[this.count] = width;
      this.heights[this.count] = height;
      this.maxLength[this.count] = maxChars;
      this.labels[this.count] = "";
      return this.count++;
   }

   /**
    * Starts with no selection (-1) and no hovered row.
    */
   public int addList(int x, int y, int width, int height, int font, int maxRows, boolean light) {
      this.kind[this.count] = 9;
      this.visible[this.count] = true;
      this.changed[this.count] = false;
      this.fontSize[this.count] = font;
      this.highlighted[this.count] = light;
      this.originX[this.count] = x;
      this.originY[this.count] = y;
      this.widths[this.count] = width;
      this.heights[this.count] = height;
      this.maxLength[this.count] = maxRows;
      this.lines[this.count] = new String[maxRows];
      this.textLengths[this.count] = 0;
      this.textOffsets[this.count] = 0;
      this.toggleState[this.count] = -1;
      this.hitIndex[this.count] = -1;
      return this.count++;
   }

   /**
    * Gives only a hit area: drawAll paints nothing for kind 10, and handleMouse raises its flag on
    * a press.
    */
   public int addButton(int centerX, int centerY, int width, int height) {
      this.kind[this.count] = 10;
      this.visible[this.count] = true;
      this.changed[this.count] = false;
      this.originX[this.count] = centerX - width / 2;
      this.originY[this.count] = centerY - height / 2;
      this.widths[this.count] = width;
      this.heights[this.count] = height;
      return this.count++;
   }

   public void resetLineCount(int index) {
      // Only the count is reset. The old strings stay in lines, and later appends overwrite them
      // from row 0.
      this.textLengths[index] = 0;
   }

   public void resetScroll(int index) {
      this.textOffsets[index] = 0;
      this.hitIndex[index] = -1;
   }

   /**
    * row must be below the maxRows given when the slot was added. The row count grows to row+1 but
    * never shrinks; setLine(i, 4) on an empty box makes it 5, and rows 0 to 3 keep whatever they
    * held.
    */
   public void setLine(int index, int row, String text) {
      this.lines[index][row] = text;
      if (row + 1 > this.textLengths[index]) {
         this.textLengths[index] = row + 1;
      }
   }

   // Appends a row, dropping the oldest one when full; scrollToEnd jumps to the bottom.
   public void appendLine(int index, String text, boolean scrollToEnd) {
      // With a full box of 5 rows, row starts at 5. It is pulled back to 4, the count returns to
      // 5, rows 1 to 4 move down to 0 to 3, and the new text lands in row 4.
      int row = this.textLengths[index]++;
      if (row >= this.maxLength[index]) {
         --row;
         --this.textLengths[index];
         for (int k = 0; k < row; ++k) {
            this.lines[index][k] = this.lines[index][k + 1];
         }
      }

      this.lines[index][row] = text;
      if (scrollToEnd) {
         // The oversized offset relies on drawTextBox clamping it to the last page on the next
         // draw.
         this.textOffsets[index] = 999999;
      }
   }

   public void setText(int index, String text) {
      this.labels[index] = text;
   }

   public String getText(int index) {
      if (this.labels[index] == null) {
         return strings[2];
      }

      return this.labels[index];
   }

   public void show(int index) {
      this.visible[index] = true;
   }

   public void hide(int index) {
      this.visible[index] = false;
   }

   /**
    * Any index is accepted; handleKey later ignores the focus if that slot is hidden or has a null
    * label.
    */
   public void setFocus(int index) {
      this.focusIndex = index;
   }

   /**
    * Reflects the most recent drawAll, so it is only current if it is read after drawing.
    */
   public int getHitIndex(int index) {
      return this.hitIndex[index];
   }
}
