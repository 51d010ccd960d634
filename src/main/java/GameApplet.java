/*
 * Runs a game as an applet or inside its own AppFrame window, with one thread that first loads and
 * then drives a paced update loop. init (applet) or createFrame (window) starts run(). run moves
 * state from 1 to 2 while drawSplash and the onLoad hook execute, then to 0. After that it calls
 * tick() a variable number of times per frame, based on measured frame times, followed by
 * postTick(). paint shows the loading screen during state 2 and calls render() in state 0, while
 * synchronized AWT handlers fill key, mouse and typed-text fields for the hooks to read and stop,
 * start and destroy steer shutdown through stopRequest.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Container;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;

/**
 * Subclasses supply behavior by overriding the empty hooks onLoad, onKey, onMouse, tick, postTick,
 * render and beforeShutdown, while the final methods here own threading, pacing and input
 * bookkeeping. Many branches read Settings.strictMode and Settings.altMode, and the behavior
 * described in these comments is the path taken when both are false.
 */
public class GameApplet extends Applet implements Runnable {

   /**
    * Chooses between the two loading-screen layouts in drawLoading. True draws the splash image, a
    * red bar and white text. False shifts the bar 2 pixels right and adds two bold lines at the
    * right. Only the constructor assigns it here.
    */
   private boolean showSplash;
   public boolean closeKey;
   public boolean menuKey;
   public boolean leftKey;
   public boolean rightKey;
   public boolean upKey;
   public boolean downKey;
   public boolean spaceKey;
   public boolean extraKey;
   /**
    * Flipped on every F1 press in keyDown and forced true by run when the tick-overflow counter
    * passes 25. keyUp never clears it.
    */
   public boolean toggleFlag;
   private boolean initialized;
   private Font font;
   private Font boldFont;
   private Font smallFont;
   /**
    * Static, so shared by all instances. It stays null in applet mode and is set by createFrame,
    * after which createImage, getGraphics, drawCenteredString and shutdown use the window instead
    * of the applet.
    */
   public static AppFrame frame;
   private Graphics graphics;
   /**
    * Ring of the last 10 frame timestamps in milliseconds. run compares the current time with the
    * slot it is about to overwrite, which holds the time from 10 frames earlier. A zero slot means
    * no measurement yet.
    */
   private long[] frameTimes;
   /**
    * Optional extra line, drawn in white by drawLoading 120 pixels above the bar row when
    * non-null. It is separate from drawLoading's message argument, which only labels the bar.
    */
   public String message;
   /**
    * Last progress label, stored together with progress so paint can redraw the loading screen in
    * its current state.
    */
   private String progressText;
   // characters accepted as text input
   private static String commandWord;
   /**
    * Text typed so far: keyDown appends accepted characters while it is shorter than 20 and
    * removes one on backspace. submittedUsername receives a copy only on enter, and the typed text
    * is not cleared by submitting.
    */
   public String username;
   public String submittedUsername;
   /**
    * Built by the same key presses as username but capped at 80 characters, and copied to
    * submittedPassword on enter.
    */
   public String password;
   public String submittedPassword;
   private Thread thread;
   private Image splashImage;
   private int width;
   private int cycleCounter;
   /**
    * Added to the raw y of each mouse event before it is stored in mouseY. onMouse still receives
    * the raw y.
    */
   public int mouseOffsetY;
   /**
    * Reset to 0 by keyDown, mouseDown and mouseMove. Nothing here sets it to another value.
    */
   public int mouseClickState;
   /**
    * Lifecycle phase read by run and paint: 1 before loading, 2 while drawSplash and onLoad run,
    * and 0 once the frame loop is running.
    */
   public int state;
   private int progress;
   private int height;
   /**
    * Lower bound in milliseconds for the sleep run takes when frames finish faster than the
    * target.
    */
   public int minDelay;
   public int mouseX;
   public int mouseY;
   public int mouseButton;
   public int lastMouseButton;
   /**
    * keyDown sets it and every keyUp clears it to 0. lastKeyPressed keeps the most recent code
    * after the release.
    */
   public int lastKeyCode;
   public int lastKeyPressed;
   /**
    * Target frame length in milliseconds, 20 by default (50 frames per second). setFrameRate
    * changes it, and stop derives its countdown from it.
    */
   private int frameDelay;
   /**
    * Maximum number of tick() calls in one frame before run abandons the catch-up and resets the
    * accumulator.
    */
   private int cycleLimit;
   /**
    * Shutdown signal shared by the lifecycle methods and run. 0 keeps running, a positive value is
    * a frame countdown started by stop, -1 asks run to shut down (set by destroy), and -2 marks
    * that shutdown has already begun.
    */
   private int stopRequest;
   public static boolean debug;
   /**
    * Built once at class load by passing each literal through the four char transforms below.
    * Indices are used as follows: 12 as the font family, 13 as the first progress label, 0, 1, 14
    * and 17 as console lines, 5 as a system property key, 6 as a path suffix, 15 and 16 as footer
    * text, and the rest as image names.
    */
   private static String[] strings = {
      charsToString(stringToChars(charsToStringAlt(stringToCharsAlt("")))),
      charsToString(stringToChars(charsToStringAlt(stringToCharsAlt("")))),
      charsToString(stringToChars(charsToStringAlt(stringToCharsAlt("")))),
      charsToString(stringToChars(charsToStringAlt(stringToCharsAlt("")))),
      charsToString(stringToChars(charsToStringAlt(stringToCharsAlt("")))),
      charsToString(stringToChars(charsToStringAlt(stringToCharsAlt("")))),
      charsToString(stringToChars(charsToStringAlt(stringToCharsAlt("")))),
      charsToString(stringToChars(charsToStringAlt(stringToCharsAlt("")))),
      charsToString(stringToChars(charsToStringAlt(stringToCharsAlt("")))),
      charsToString(stringToChars(charsToStringAlt(stringToCharsAlt("")))),
      charsToString(stringToChars(charsToStringAlt(stringToCharsAlt("")))),
      charsToString(stringToChars(charsToStringAlt(stringToCharsAlt("")))),
      charsToString(stringToChars(charsToStringAlt(stringToCharsAlt("")))),
      charsToString(stringToChars(charsToStringAlt(stringToCharsAlt("")))),
      charsToString(stringToChars(charsToStringAlt(stringToCharsAlt("")))),
      charsToString(stringToChars(charsToStringAlt(stringToCharsAlt("")))),
      charsToString(stringToChars(charsToStringAlt(stringToCharsAlt("")))),
      charsToString(stringToChars(charsToStringAlt(stringToCharsAlt(""))))};
   public static boolean verbose;

   static {
      frame = null;
      // Built the same way as the strings table. keyDown appends a typed character to the text
      // fields only if it occurs in this string.
      commandWord = charsToString(stringToChars(charsToStringAlt(stringToCharsAlt(""))));
   }

   /**
    * These defaults apply until init or createFrame overrides width and height. state starts at 1
    * so that run performs the load phase.
    */
   public GameApplet() {
      this.width = 512;
      this.height = 384;
      this.frameTimes = new long[10];
      this.frameDelay = 20;
      this.cycleLimit = 1000;
      this.state = 1;
      this.showSplash = true;
      this.progressText = strings[13];
      // All three fonts use family strings[12]: plain 15 for the bar label, bold 13 for the footer
      // and message lines, and plain 12 for the small footer.
      this.font = new Font(strings[12], 0, 15);
      this.boldFont = new Font(strings[12], 1, 13);
      this.smallFont = new Font(strings[12], 0, 12);
      this.closeKey = this.menuKey = this.leftKey = this.rightKey = this.upKey = this.downKey = this.spaceKey = this.extraKey = false;
      this.minDelay = 1;
      this.toggleFlag = false;
      this.username = "";
      this.submittedUsername = "";
      this.password = "";
      this.submittedPassword = "";
   }

   /**
    * Delegates to the AppFrame once createFrame has made one and to the applet otherwise, matching
    * getGraphics so images and drawing target the same component.
    */
   @Override
   public Image createImage(int imageWidth, int imageHeight) {
      AppFrame currentFrame = frame;
      int requestedWidth = Settings.altMode ? 1 : 0;
      if(!Settings.strictMode) {
         if(requestedWidth == 0) {
            if(currentFrame == null) {
               return super.createImage(imageWidth, imageHeight);
            }

            currentFrame = frame;
         }

         requestedWidth = imageWidth;
      }

      return currentFrame.createImage(requestedWidth, imageHeight);
   }

   /**
    * Asks run to shut down by setting stopRequest to -1, then waits 5 seconds. If run has acted,
    * shutdown will have set -2 and this returns. If the value is still -1, destroy calls shutdown
    * itself and then stops the thread started by createFrame.
    */
   @Override
   public final void destroy() {
      boolean alt = Settings.altMode;
      this.stopRequest = -1;

      try {
         Thread.sleep(5000L);
      } catch (Exception e) {
      }

      if(!alt) {
         if(this.stopRequest != -1) {
            return;
         }

         System.out.println(strings[1]);
         this.shutdown();
      }

      // In applet mode init's daemon thread is never stored, so this field is null and the method
      // ends here.
      Thread current = this.thread;
      if(!alt) {
         if(current == null) {
            return;
         }

         current = this.thread;
      }

      current.stop();
      this.thread = null;
   }

   @Override
   public URL getCodeBase() {
      return super.getCodeBase();
   }

   @Override
   public URL getDocumentBase() {
      return super.getDocumentBase();
   }

   /**
    * Like createImage, drawing goes to the AppFrame when one exists. run caches the result in
    * graphics during the load phase.
    */
   @Override
   public Graphics getGraphics() {
      AppFrame currentFrame = frame;
      if(!Settings.altMode) {
         if(currentFrame == null) {
            return super.getGraphics();
         }

         currentFrame = frame;
      }

      return currentFrame.getGraphics();
   }

   @Override
   public String getParameter(String param) {
      return super.getParameter(param);
   }

   /**
    * Applet entry point. initialized keeps shutdown from calling System.exit and makes openSocket
    * use the code base host. The size is fixed at 512 by 344, and ResourceArchive is pointed at
    * the code base before run starts on a daemon thread.
    */
   @Override
   public final void init() {
      this.initialized = true;
      System.out.println(strings[0]);
      this.width = 512;
      this.height = 344;
      this.state = 1;
      ResourceArchive.baseUrl = this.getCodeBase();
      // The thread is a daemon, so it does not keep the JVM alive. It is also not stored in
      // thread, so ending it depends on stopRequest.
      this.startDaemon(this);
   }

   /**
    * Records a key press. The onKey hook runs first, then the arrow, space and letter flags are
    * set, and F1 flips toggleFlag. Next an accepted character is added to the text fields, and
    * finally backspace and enter are handled. Returns true when both Settings flags are false.
    */
   @Override
   public synchronized boolean keyDown(Event e, int keyCode) {
      boolean strict = Settings.strictMode;
      int alt = Settings.altMode ? 1 : 0;
      int ready = ImageLoader.ready;
      // onKey sees the press before any field changes, so it can still read the previous key
      // state.
      this.onKey(keyCode);
      this.lastKeyCode = keyCode;
      this.lastKeyPressed = keyCode;
      // A key press clears the mouse click state.
      this.mouseClickState = 0;
      int current = keyCode;
      // 1006, 1007, 1004 and 1005 are the AWT Event constants LEFT, RIGHT, UP and DOWN. Each test
      // only sets a flag, so every test runs for every press.
      int expected = 1006;
      int skip = alt;
      if(!strict) {
         if(skip == 0) {
            if(current == expected) {
               this.leftKey = true;
            }

            current = keyCode;
            expected = 1007;
         }

         skip = alt;
      }

      if(!strict) {
         if(skip == 0) {
            if(current == expected) {
               this.rightKey = true;
            }

            current = keyCode;
            expected = 1004;
         }

         skip = alt;
      }

      if(!strict) {
         if(skip == 0) {
            if(current == expected) {
               this.upKey = true;
            }

            current = keyCode;
            expected = 1005;
         }

         skip = alt;
      }

      if(!strict) {
         if(skip == 0) {
            if(current == expected) {
               this.downKey = true;
            }

            // From here printable keys are matched by character code; 32 is the space bar.
            current = (char)keyCode;
            expected = 32;
         }

         skip = alt;
      }

      if(!strict) {
         if(skip == 0) {
            if(current == expected) {
               this.spaceKey = true;
            }

            current = (char)keyCode;
            expected = 110;
         }

         skip = alt;
      }

      // Both 'n' (110) and 'm' (109) set extraKey. A match on 'n' skips the 'm' test, which could
      // not match anyway.
      lowerKeys: {
         if(!strict) {
            if(skip == 0) {
               if(current == expected) {
                  this.extraKey = true;
                  current = (char)keyCode;
                  expected = 78;
                  skip = alt;
                  break lowerKeys;
               }

               current = (char)keyCode;
               expected = 109;
            }

            skip = alt;
         }

         if(!strict) {
            if(skip == 0) {
               if(current == expected) {
                  this.extraKey = true;
               }

               current = (char)keyCode;
               expected = 78;
            }

            skip = alt;
         }
      }

      // Upper-case 'N' (78) and 'M' (77) also set extraKey, so the flag does not depend on shift.
      upperKeys: {
         if(!strict) {
            if(skip == 0) {
               if(current == expected) {
                  this.extraKey = true;
                  current = (char)keyCode;
                  expected = 123;
                  skip = alt;
                  break upperKeys;
               }

               current = (char)keyCode;
               expected = 77;
            }

            skip = alt;
         }

         if(!strict) {
            if(skip == 0) {
               if(current == expected) {
                  this.extraKey = true;
               }

               current = (char)keyCode;
               expected = 123;
            }

            skip = alt;
         }
      }

      // '{' (123) sets closeKey, and next '}' (125) sets menuKey.
      if(!strict) {
         if(skip == 0) {
            if(current == expected) {
               this.closeKey = true;
            }

            current = (char)keyCode;
            expected = 125;
         }

         skip = alt;
      }

      // 1008 is Event.F1. Each press flips toggleFlag rather than setting it. current is then
      // zeroed so matched starts at 0 for the scan.
      toggle: {
         if(skip == 0) {
            if(current == expected) {
               this.menuKey = true;
            }

            current = (char)keyCode;
            if(alt != 0) {
               break toggle;
            }

            expected = 1008;
         }

         if(current == expected) {
            boolean toggled = this.toggleFlag;
            if(alt == 0) {
               toggled = !toggled;
            }

            this.toggleFlag = toggled;
         }

         current = 0;
      }

      // matched becomes 1 only when keyCode equals some character of commandWord, and stays 0 for
      // other keys.
      int matched = current;
      int index = 0;

      // Walks commandWord one index at a time, comparing each character with keyCode. A match
      // jumps to the editing step with matched set to 1. A mismatch advances the index, and cases
      // 2 and 3 lead back here. Running past the end reaches the editing step with matched still
      // 0. For example, a key equal to the fourth character fails at indexes 0 to 2 and ends the
      // scan at index 3.
      scan: while(true) {
         int pending = 0;
         int value = 0;
         int skipCompare = 0;
         int step;
         select: {
            if(index >= commandWord.length()) {
               pending = alt;
               if(strict) {
                  step = 3;
                  break select;
               }

               if(pending != 0) {
                  step = 2;
                  break select;
               }

               value = alt;
               if(strict) {
                  step = 5;
                  break select;
               }

               if(value == 0) {
                  step = 4;
                  break select;
               }
            }

            value = keyCode;
            if(!strict) {
               skipCompare = alt;
               step = 0;
            } else {
               step = 1;
            }
         }

         while(true) {
            switch(step) {
               case 0:
                  if(skipCompare == 0) {
                     if(value != commandWord.charAt(index)) {
                        break;
                     }

                     value = 1;
                  }

                  matched = value;
                  value = alt;
                  step = 1;
                  continue;
               case 1:
                  if(!strict) {
                     if(value != 0) {
                        break;
                     }

                     step = 4;
                     continue;
                  }

                  step = 5;
                  continue;
               case 2:
                  pending = alt;
                  step = 3;
                  continue;
               case 3:
                  if(pending != 0) {
                     step = 4;
                     continue;
                  }

                  continue scan;
               case 4:
                  value = matched;
                  step = 5;
                  continue;
               // Editing step: value holds matched on entry, so characters are appended only when
               // the scan found them. Backspace and enter are handled below whether or not they
               // matched.
               default:
                  skipCompare = alt;
                  if(!strict) {
                     int skipName;
                     if(skipCompare == 0) {
                        if(value != 0) {
                           // The username grows only while shorter than 20 characters, and further
                           // characters are dropped.
                           value = this.username.length();
                           skipName = alt;
                           if(!strict) {
                              if(skipName == 0) {
                                 if(value < 20) {
                                    this.username = this.username + (char)keyCode;
                                 }

                                 value = matched;
                              }

                              skipName = alt;
                           }
                        } else {
                           value = matched;
                           skipName = alt;
                        }
                     } else {
                        skipName = alt;
                     }

                     int limit;
                     int skipPassword;
                     if(skipName == 0) {
                        if(value != 0) {
                           // The password has its own cap of 80. value is then reset to keyCode
                           // and limit to 8, so the backspace tests below compare against the key
                           // code.
                           value = this.password.length();
                           limit = 80;
                           skipPassword = alt;
                           if(!strict) {
                              if(skipPassword == 0) {
                                 if(value < limit) {
                                    this.password = this.password + (char)keyCode;
                                 }

                                 value = keyCode;
                                 limit = 8;
                              }

                              skipPassword = alt;
                           }
                        } else {
                           value = keyCode;
                           limit = 8;
                           skipPassword = alt;
                        }
                     } else {
                        limit = 8;
                        skipPassword = alt;
                     }

                     // backspace removes the last character of the username
                     if(!strict) {
                        if(skipPassword == 0) {
                           // 8 is the backspace character. An empty username is left unchanged
                           // instead of reaching substring with a negative end.
                           if(value == limit) {
                              value = this.username.length();
                              if(alt == 0) {
                                 if(value > 0) {
                                    this.username = this.username.substring(0, this.username.length() - 1);
                                 }

                                 value = keyCode;
                              }
                           } else {
                              value = keyCode;
                           }

                           limit = 8;
                        }

                        skipPassword = alt;
                     }

                     // backspace removes the last character of the password
                     if(!strict) {
                        if(skipPassword == 0) {
                           // The same backspace press also trims the password, so both fields
                           // shrink together.
                           if(value == limit) {
                              value = this.password.length();
                              if(alt == 0) {
                                 if(value > 0) {
                                    this.password = this.password.substring(0, this.password.length() - 1);
                                 }

                                 value = keyCode;
                              }
                           } else {
                              value = keyCode;
                           }

                           limit = 10;
                        }

                        skipPassword = alt;
                     }

                     // enter submits both fields
                     if(skipPassword == 0) {
                        // 10 (line feed) submits here and 13 (carriage return) below, so either
                        // form of enter works. The typed fields keep their contents after
                        // submission.
                        if(value == limit) {
                           this.submittedUsername = this.username;
                           this.submittedPassword = this.password;
                           return true;
                        }

                        value = keyCode;
                        if(alt != 0) {
                           return value != 0;
                        }

                        limit = 13;
                     }

                     if(value == limit) {
                        this.submittedUsername = this.username;
                        this.submittedPassword = this.password;
                     }

                     return true;
                  }

                  step = 0;
                  continue;
            }

            index++;
            step = 2;
         }
      }
   }

   /**
    * Clears the flags keyDown sets for the same codes: arrows, space, n, m, N, M, '{' and '}'. It
    * leaves toggleFlag, the typed text and lastKeyPressed untouched and returns true when both
    * Settings flags are false.
    */
   @Override
   public synchronized boolean keyUp(Event e, int keyCode) {
      boolean strict = Settings.strictMode;
      boolean alt = Settings.altMode;
      // Any release clears lastKeyCode, even while a different key is still held.
      this.lastKeyCode = 0;
      int current = keyCode;
      int expected = 1006;
      boolean skip = alt;
      if(!strict) {
         if(!skip) {
            if(current == expected) {
               this.leftKey = false;
            }

            current = keyCode;
            expected = 1007;
         }

         skip = alt;
      }

      if(!strict) {
         if(!skip) {
            if(current == expected) {
               this.rightKey = false;
            }

            current = keyCode;
            expected = 1004;
         }

         skip = alt;
      }

      if(!strict) {
         if(!skip) {
            if(current == expected) {
               this.upKey = false;
            }

            current = keyCode;
            expected = 1005;
         }

         skip = alt;
      }

      if(!strict) {
         if(!skip) {
            if(current == expected) {
               this.downKey = false;
            }

            current = (char)keyCode;
            expected = 32;
         }

         skip = alt;
      }

      if(!strict) {
         if(!skip) {
            if(current == expected) {
               this.spaceKey = false;
            }

            current = (char)keyCode;
            expected = 110;
         }

         skip = alt;
      }

      lowerKeys: {
         if(!strict) {
            if(!skip) {
               if(current == expected) {
                  this.extraKey = false;
                  current = (char)keyCode;
                  expected = 78;
                  skip = alt;
                  break lowerKeys;
               }

               current = (char)keyCode;
               expected = 109;
            }

            skip = alt;
         }

         if(!strict) {
            if(!skip) {
               if(current == expected) {
                  this.extraKey = false;
               }

               current = (char)keyCode;
               expected = 78;
            }

            skip = alt;
         }
      }

      upperKeys: {
         if(!strict) {
            if(!skip) {
               if(current == expected) {
                  this.extraKey = false;
                  current = (char)keyCode;
                  expected = 123;
                  skip = alt;
                  break upperKeys;
               }

               current = (char)keyCode;
               expected = 77;
            }

            skip = alt;
         }

         if(!strict) {
            if(!skip) {
               if(current == expected) {
                  this.extraKey = false;
               }

               current = (char)keyCode;
               expected = 123;
            }

            skip = alt;
         }
      }

      if(!skip) {
         if(current == expected) {
            this.closeKey = false;
         }

         current = (char)keyCode;
         if(alt) {
            return current != 0;
         }

         expected = 125;
      }

      if(current == expected) {
         this.menuKey = false;
      }

      return true;
   }

   /**
    * Called once on the run thread after drawSplash and before state becomes 0. paint keeps
    * showing the loading screen for the whole call, because state is 2.
    */
   protected void onLoad() {}

   /**
    * Receives the raw code of every key press before keyDown updates any field.
    */
   protected void onKey(int keycode) {}

   /**
    * Called from mouseDown with button 1 or 2, the raw x and the raw y without mouseOffsetY.
    */
   protected void onMouse(int button, int x, int y) {}

   /**
    * Sets stopRequest to -2 so that neither run nor destroy starts shutdown again. It then runs
    * the beforeShutdown hook, pauses one second and disposes the window if there is one. It ends
    * the JVM only in window mode; in applet mode (initialized true) it returns.
    */
   private final void shutdown() {
      boolean alt = Settings.altMode;
      this.stopRequest = -2;
      System.out.println(strings[17]);
      this.beforeShutdown();

      try {
         Thread.sleep(1000L);
      } catch (Exception e) {
      }

      AppFrame currentFrame = frame;
      if(!alt) {
         if(currentFrame != null) {
            currentFrame = frame;
            currentFrame.dispose();
         }
      } else {
         currentFrame.dispose();
      }

      // exitCode is only used when initialized is false, where it is reset to 0, so a window-mode
      // game always exits with status 0.
      int exitCode = this.initialized ? 1 : 0;
      if(!alt) {
         if(exitCode != 0) {
            return;
         }

         exitCode = 0;
      }

      System.exit(exitCode);
   }

   /**
    * Runs once on the run thread during state 2. It shows the splash image centered in the area
    * and queues eight images into ImageLoader slots 0 to 7, with this applet as the observer.
    */
   private final void drawSplash() {
      this.graphics.setColor(Color.black);
      Toolkit toolkit = Toolkit.getDefaultToolkit();
      // Centers a 281 by 148 area; for a 512 by 344 area this gives x 115 and y 98.
      int x = (this.width - 281) / 2;
      int y = (this.height - 148) / 2;
      // The path is the value of system property strings[5] followed by strings[6].
      // Toolkit.getImage returns without waiting for the pixels, so this first drawImage may show
      // nothing yet.
      this.splashImage = toolkit.getImage(System.getProperties().getProperty(strings[5]) + strings[6]);
      this.graphics.drawImage(this.splashImage, x, y, this);
      ImageLoader.load(strings[9], 0, this);
      ImageLoader.load(strings[4], 1, this);
      ImageLoader.load(strings[7], 2, this);
      ImageLoader.load(strings[8], 3, this);
      ImageLoader.load(strings[10], 4, this);
      ImageLoader.load(strings[11], 5, this);
      ImageLoader.load(strings[2], 6, this);
      ImageLoader.load(strings[3], 7, this);
   }

   /**
    * Repaints the full loading screen: a black clear, the splash in splash mode, the progress bar
    * with its label, the footer lines and the optional message field. It also stores progress and
    * label so paint can redraw the same screen later. Any exception from drawing is swallowed.
    */
   private final void drawLoading(int progress, String message) {
      boolean strict = Settings.strictMode;
      boolean alt = Settings.altMode;

      try {
         // The layout is centered on a 500 by 350 box. With the default 512 by 384 area x is 6 and
         // y is 17, and the bar sits 90 pixels lower.
         int x = (this.width - 500) / 2;
         int y = (this.height - 350) / 2;
         this.graphics.setColor(Color.black);
         this.graphics.fillRect(0, 0, this.width, this.height);
         boolean splash = this.showSplash;
         boolean skip = alt;
         if(!strict) {
            if(!skip) {
               if(splash) {
                  this.graphics.drawImage(this.splashImage, x, y, this);
               }

               splash = this.showSplash;
            }

            skip = alt;
         }

         if(!strict) {
            if(!skip) {
               if(!splash) {
                  x += 2;
               }

               y += 90;
               this.progress = progress;
               this.progressText = message;
               this.graphics.setColor(new Color(132, 132, 132));
               splash = this.showSplash;
            }

            skip = alt;
         }

         if(!strict) {
            if(!skip) {
               if(splash) {
                  this.graphics.setColor(new Color(220, 0, 0));
               }

               // The bar spans up to 277 pixels. Multiplying before dividing keeps precision, so
               // progress 33 gives 277*33/100 = 91 pixels and 100 gives the full 277.
               this.graphics.fillRect(x, y, 277 * progress / 100, 20);
               this.graphics.setColor(new Color(198, 198, 198));
               splash = this.showSplash;
            }

            skip = alt;
         }

         footerDone: {
            Graphics target;
            String text;
            Font textFont;
            int textX;
            int textY;
            drawText: {
               footer: {
                  if(!skip) {
                     if(splash) {
                        this.graphics.setColor(new Color(255, 255, 255));
                     }

                     target = this.graphics;
                     text = message;
                     textFont = this.font;
                     // The label is centered at x+138, the middle of the 277-pixel bar, and 10
                     // pixels down, the bar's vertical middle.
                     textX = x + 138;
                     textY = y + 10;
                     if(strict) {
                        break drawText;
                     }

                     this.drawCenteredString(target, text, textFont, textX, textY);
                     if(alt) {
                        break footer;
                     }

                     splash = this.showSplash;
                  }

                  // Without the splash, strings[16] and strings[15] are drawn in bold at x+380,
                  // near the right of the 500-pixel box, 15 pixels apart, and the small footer
                  // below is skipped.
                  if(!splash) {
                     this.drawCenteredString(this.graphics, strings[16], this.boldFont, x + 380, y + 220);
                     if(strict) {
                        break footerDone;
                     }

                     this.drawCenteredString(this.graphics, strings[15], this.boldFont, x + 380, y + 235);
                     if(!alt) {
                        break footerDone;
                     }
                  }

                  // With the splash, only strings[15] is drawn, in the small font and a bluish
                  // grey, 20 pixels above the bottom of the area.
                  this.graphics.setColor(new Color(132, 132, 152));
               }

               target = this.graphics;
               text = strings[15];
               textFont = this.smallFont;
               textX = x + 138;
               textY = this.height - 20;
            }

            this.drawCenteredString(target, text, textFont, textX, textY);
         }

         // The message field is optional; when it is null drawing stops after the footer.
         if(!alt) {
            if(this.message == null) {
               return;
            }

            this.graphics.setColor(Color.white);
         }

         this.drawCenteredString(this.graphics, this.message, this.boldFont, x + 138, y - 120);
      } catch (Exception exception) {
         return;
      }
   }

   /**
    * Redraws only the bar and its label, without clearing the screen or redrawing the splash,
    * which suits repeated calls once the loading screen is up. It always uses the x+2 position and
    * stores progress and label for later repaints.
    */
   protected final void drawProgress(int progress, String message) {
      boolean alt = Settings.altMode;

      try {
         int x = (this.width - 500) / 2;
         int y = (this.height - 350) / 2;
         x += 2;
         y += 90;
         this.progress = progress;
         this.progressText = message;
         // Example: progress 40 fills 110 pixels, and the remaining 167 are painted black so
         // longer earlier fills and the old label are erased.
         int filled = 277 * progress / 100;
         this.graphics.setColor(new Color(132, 132, 132));
         boolean splash = this.showSplash;
         if(!alt) {
            if(splash) {
               this.graphics.setColor(new Color(220, 0, 0));
            }

            this.graphics.fillRect(x, y, filled, 20);
            this.graphics.setColor(Color.black);
            this.graphics.fillRect(x + filled, y, 277 - filled, 20);
            this.graphics.setColor(new Color(198, 198, 198));
            if(Settings.strictMode) {
               return;
            }

            if(alt) {
               this.drawCenteredString(this.graphics, message, this.font, x + 138, y + 10);
               return;
            }

            splash = this.showSplash;
         }

         if(splash) {
            this.graphics.setColor(new Color(255, 255, 255));
         }

         this.drawCenteredString(this.graphics, message, this.font, x + 138, y + 10);
      } catch (Exception exception) {
         return;
      }
   }

   /**
    * Centers text horizontally on centerX and puts the baseline a quarter of the font height below
    * centerY, roughly centering the glyphs vertically. Metrics come from the window in window mode
    * and from the applet otherwise.
    */
   protected final void drawCenteredString(Graphics g, String message, Font font, int centerX, int centerY) {
      boolean alt = Settings.altMode;
      AppFrame currentFrame = frame;
      Container container;
      if(!alt) {
         if(currentFrame == null) {
            container = this;
            if(alt) {
               currentFrame = frame;
               container = currentFrame;
            }
         } else {
            currentFrame = frame;
            container = currentFrame;
         }
      } else {
         container = currentFrame;
      }

      FontMetrics metrics = container.getFontMetrics(font);
      metrics.stringWidth(message);
      g.setFont(font);
      // Example: text 100 pixels wide with font height 16 at (200, 50) starts at x 150 with
      // baseline 54.
      g.drawString(message, centerX - metrics.stringWidth(message) / 2, centerY + metrics.getHeight() / 4);
   }

   /**
    * Reads one resource through ResourceArchive. A 6-byte header gives the sizes, and the packed
    * bytes are read in chunks. The result is returned as is when both sizes match and decompressed
    * with Bzip2Decoder.decompress otherwise. If opening or the header read fails, both sizes stay
    * 0 and the null buffer is returned. A failure during the body read sends the partly filled
    * buffer through the same size comparison.
    */
   protected byte[] loadResourceBytes(String name, String desc, int resourceId) {
      boolean strict = Settings.strictMode;
      boolean alt = Settings.altMode;
      int unpackedSize = 0;
      int packedSize = 0;
      byte[] data = null;
      int left;
      int right;
      sizes: {
         reading: {
            DataInputStream stream;
            int offset;
            try {
               InputStream input = ResourceArchive.openStream(name);
               stream = new DataInputStream(input);
               // header: 3-byte unpacked size followed by 3-byte packed size
               byte[] header = new byte[6];
               stream.readFully(header, 0, 6);
               // Both sizes are 24-bit big-endian values, at most 16777215 bytes; header bytes 0,
               // 16, 0 give 4096.
               unpackedSize = ((header[0] & 255) << 16) + ((header[1] & 255) << 8) + (header[2] & 255);
               packedSize = ((header[3] & 255) << 16) + ((header[4] & 255) << 8) + (header[5] & 255);
               offset = 0;
               data = new byte[packedSize];
            } catch (IOException e) {
               break reading;
            }

            // Reads at most 1000 bytes per readFully call until offset reaches packedSize, so a
            // 2500-byte payload is read as 1000, 1000 and 500. readFully blocks until each chunk
            // is complete or throws EOFException if the stream ends first.
            chunks: while(true) {
               boolean done = offset >= packedSize;

               while(true) {
                  try {
                     for(; !done; done = true) {
                        int chunk = packedSize - offset;
                        left = chunk;
                        right = 1000;
                        boolean skip = alt;
                        if(!strict) {
                           if(skip) {
                              break sizes;
                           }

                           skip = alt;
                        }

                        if(!skip) {
                           if(left > right) {
                              chunk = 1000;
                           }

                           stream.readFully(data, offset, chunk);
                           left = offset;
                           right = chunk;
                        }

                        offset = left + right;
                        if(!alt) {
                           continue chunks;
                        }
                     }

                     // The stream is closed only after every chunk is read. An IOException from a
                     // read skips the close and leaves data partly filled.
                     stream.close();
                  } catch (IOException e) {
                     break;
                  }

                  if(!strict) {
                     break;
                  }

                  done = false;
               }

               break;
            }
         }

         left = packedSize;
         if(alt) {
            byte[] unpacked = new byte[left];
            Bzip2Decoder.decompress(unpacked, unpackedSize, data, packedSize, 0);
            return unpacked;
         }

         right = unpackedSize;
      }

      // Equal sizes mark an uncompressed payload, which is returned without copying.
      if(left == right) {
         return data;
      }

      left = unpackedSize;
      // The output buffer has exactly the unpacked size stated in the header.
      byte[] unpacked = new byte[left];
      Bzip2Decoder.decompress(unpacked, unpackedSize, data, packedSize, 0);
      return unpacked;
   }

   /**
    * In applet mode the host argument is ignored and the connection goes to the code base host;
    * otherwise it goes to the given host. Reads time out after 30 seconds, and TCP_NODELAY turns
    * off Nagle's algorithm so small writes leave at once.
    */
   protected Socket openSocket(String host, int port) throws IOException {
      Socket socket;
      if(this.isInitialized()) {
         socket = new Socket(InetAddress.getByName(this.getCodeBase().getHost()), port);
         if(Settings.strictMode) {
            return socket;
         }

         if(!Settings.altMode) {
            socket.setSoTimeout(30000);
            socket.setTcpNoDelay(true);
            return socket;
         }
      }

      socket = new Socket(InetAddress.getByName(host), port);
      socket.setSoTimeout(30000);
      socket.setTcpNoDelay(true);
      return socket;
   }

   /**
    * Game-state hook, called by run one or more times per frame depending on how far frames lag
    * behind frameDelay. As declared here it is synchronized, so it cannot overlap the synchronized
    * key and mouse handlers.
    */
   protected synchronized void tick() {}

   /**
    * Starts the runnable on a new daemon thread that is not recorded anywhere.
    */
   protected void startDaemon(Runnable runnable) {
      Thread daemon = new Thread(runnable);
      daemon.setDaemon(true);
      daemon.start();
   }

   /**
    * Called from shutdown before the one-second pause and the window disposal.
    */
   protected void beforeShutdown() {}

   /**
    * Called once per frame by run, after all of that frame's tick calls.
    */
   protected synchronized void postTick() {}

   /**
    * Called from paint when state is 0. The run loop never calls it directly, so it runs only when
    * paint or update is invoked.
    */
   protected void render() {}

   /**
    * Window-mode entry point. It sets the drawing size, opens the AppFrame that later drawing and
    * images go through, and starts run on a stored thread. initialized stays false, so shutdown
    * will call System.exit.
    */
   protected final void createFrame(int width, int height, String title, boolean decorate) {
      System.out.println(strings[14]);
      this.width = width;
      this.height = height;
      frame = new AppFrame(this, width, height, title, decorate, false);
      this.state = 1;
      this.thread = new Thread(this);
      this.thread.start();
      // Priority 1 is Thread.MIN_PRIORITY, applied just after the thread has started.
      this.thread.setPriority(1);
   }

   protected final boolean isInitialized() {
      return this.initialized;
   }

   /**
    * Integer division: 50 gives 20 milliseconds, 60 gives 16, and 0 throws ArithmeticException.
    */
   protected final void setFrameRate(int fps) {
      this.frameDelay = 1000 / fps;
   }

   /**
    * Zeroes all 10 timestamps. For the next 10 frames run finds a zero slot and reuses the
    * previous ratio and sleep instead of measuring against time 0. That measurement would look
    * like an extremely slow frame and force the largest catch-up. The sleep shift skips zero
    * slots, so they stay zero until overwritten.
    */
   protected final void resetFrameTimes() {
      int index = 0;

      while(true) {
         boolean done;
         if(index < 10) {
            this.frameTimes[index] = 0L;
            index++;
            done = false;
         } else {
            done = true;
         }

         while(true) {
            if(done) {
               if(!Settings.strictMode) {
                  return;
               }

               done = false;
               continue;
            }

            if(!Settings.altMode) {
               break;
            }

            done = true;
         }
      }
   }

   /**
    * Stores the press position with y offset by mouseOffsetY and sets mouseButton to 2 when the
    * meta modifier is down, as AWT reports right clicks, and to 1 otherwise. The button is copied
    * to lastMouseButton before onMouse is called.
    */
   @Override
   public final synchronized boolean mouseDown(Event event, int x, int y) {
      boolean strict = Settings.strictMode;
      boolean alt = Settings.altMode;
      this.mouseX = x;
      buttons: {
         if(!strict) {
            int offsetY = y + this.mouseOffsetY;
            if(alt) {
               this.mouseButton = offsetY;
               break buttons;
            }

            this.mouseY = offsetY;
         }

         boolean metaDown = event.metaDown();
         if(!strict) {
            if(!metaDown) {
               this.mouseButton = 1;
               break buttons;
            }

            this.mouseButton = 2;
            metaDown = alt;
         }

         if(strict) {
            return metaDown;
         }

         if(metaDown) {
            this.mouseButton = 1;
         }
      }

      this.lastMouseButton = this.mouseButton;
      this.mouseClickState = 0;
      // onMouse gets the raw x and y, not the offset mouseY.
      this.onMouse(this.mouseButton, x, y);
      return true;
   }

   /**
    * Same position and button update as mouseDown, but lastMouseButton and onMouse are left alone,
    * so a drag only refreshes the live state.
    */
   @Override
   public final synchronized boolean mouseDrag(Event event, int x, int y) {
      boolean strict = Settings.strictMode;
      boolean alt = Settings.altMode;
      this.mouseX = x;
      if(!strict) {
         int offsetY = y + this.mouseOffsetY;
         if(alt) {
            this.mouseButton = offsetY;
            return true;
         }

         this.mouseY = offsetY;
      }

      boolean metaDown = event.metaDown();
      if(!strict) {
         if(!metaDown) {
            this.mouseButton = 1;
            return true;
         }

         this.mouseButton = 2;
         metaDown = alt;
      }

      if(strict) {
         return metaDown;
      }

      if(metaDown) {
         this.mouseButton = 1;
      }

      return true;
   }

   /**
    * Movement without a button resets mouseButton to 0 and clears mouseClickState.
    */
   @Override
   public final synchronized boolean mouseMove(Event event, int x, int y) {
      this.mouseX = x;
      this.mouseY = y + this.mouseOffsetY;
      this.mouseButton = 0;
      this.mouseClickState = 0;
      return true;
   }

   /**
    * Release clears mouseButton but keeps lastMouseButton, so the pressed button can still be read
    * after the click.
    */
   @Override
   public final synchronized boolean mouseUp(Event event, int x, int y) {
      this.mouseX = x;
      this.mouseY = y + this.mouseOffsetY;
      this.mouseButton = 0;
      return true;
   }

   /**
    * Chooses what to draw from state. During loading (2) it redraws the loading screen once
    * drawSplash has set the splash image. In the running state (0) it calls render. In state 1, or
    * during loading before the image exists, it draws nothing.
    */
   @Override
   public final void paint(Graphics g) {
      boolean strict = Settings.strictMode;
      int alt = Settings.altMode ? 1 : 0;
      int currentState = this.state;
      int expectedState = alt;
      check: {
         if(!strict) {
            if(expectedState != 0) {
               break check;
            }

            expectedState = 2;
         }

         int renderNow;
         if(currentState == expectedState) {
            renderNow = alt;
            if(!strict) {
               if(renderNow == 0) {
                  if(this.splashImage != null) {
                     this.drawLoading(this.progress, this.progressText);
                     return;
                  }
               }

               renderNow = alt;
            }
         } else {
            renderNow = alt;
         }

         if(renderNow != 0) {
            this.render();
            return;
         }

         currentState = this.state;
      }

      if(currentState != 0) {
         return;
      }

      this.render();
   }

   /**
    * Body of the game thread. After the one-time load phase it seeds all 10 timestamps with the
    * current time. Each frame then checks stopRequest, measures the average frame length over the
    * last 10 frames, sleeps, calls tick until the 256-based accumulator overflows, and calls
    * postTick. It returns only when the stop countdown reaches 0 or stopRequest turns negative,
    * clearing thread on the way out.
    */
   public final void run() {
      boolean strict = Settings.strictMode;
      int alt = Settings.altMode ? 1 : 0;
      int ready = ImageLoader.ready;
      int currentState = this.state;
      int expectedState = alt;
      loading: {
         if(!strict) {
            if(expectedState != 0) {
               break loading;
            }

            expectedState = 1;
         }

         // Only a thread that finds state 1 performs loading. State 2 lets paint show the loading
         // screen while drawSplash and onLoad execute, and state 0 afterwards switches paint to
         // render.
         if(currentState == expectedState) {
            this.state = 2;
            // Cached once; every later loading-screen draw goes through this object.
            this.graphics = this.getGraphics();
            this.drawSplash();
            this.onLoad();
            this.state = 0;
         }

         currentState = 0;
      }

      int timeIndex = currentState;
      // ticks per frame scaled by 256
      int ratio = 256;
      int delay = 1;
      int accumulator = 0;
      int fillIndex = 0;

      // Seeds every ring slot with the current time, so the first measurement compares against a
      // real timestamp rather than 0.
      while(true) {
         boolean filled;
         if(fillIndex < 10) {
            this.frameTimes[fillIndex] = System.currentTimeMillis();
            fillIndex++;
            filled = false;
         } else {
            filled = true;
         }

         while(true) {
            if(filled) {
               if(!strict) {
                  System.currentTimeMillis();
                  int status = 0;
                  int expectedStatus;

                  frames: while(true) {
                     countdown: {
                        int newValue = 0;
                        int step;
                        // A negative stopRequest skips the frame and leaves the loop, a positive
                        // one counts down, and 0 goes straight to the frame body.
                        if(this.stopRequest >= 0) {
                           status = this.stopRequest;
                           expectedStatus = alt;
                           if(strict) {
                              break frames;
                           }

                           if(expectedStatus != 0) {
                              break countdown;
                           }

                           if(alt == 0) {
                              if(status > 0) {
                                 // stop set a countdown, and each frame takes one off. Reaching 0
                                 // ends the game through shutdown, so start must reset it to 0
                                 // before then to cancel.
                                 newValue = this.stopRequest - 1;
                                 step = 0;
                              } else {
                                 step = 1;
                              }
                           } else {
                              step = 2;
                           }
                        } else {
                           step = 3;
                        }

                        while(true) {
                           switch(step) {
                              case 0:
                                 this.stopRequest = newValue;
                                 status = this.stopRequest;
                                 if(alt == 0) {
                                    if(status == 0) {
                                       // The countdown has finished: shutdown runs on this thread,
                                       // which then clears thread and ends.
                                       this.shutdown();
                                       this.thread = null;
                                       return;
                                    }

                                    step = 1;
                                    continue;
                                 }

                                 step = 2;
                                 continue;
                              case 1:
                                 // status carries the previous frame's ratio into case 2, where it
                                 // becomes previousRatio.
                                 status = ratio;
                                 step = 2;
                                 continue;
                              case 2: {
                                 // The previous ratio and sleep are kept for the zero-slot case.
                                 // ratio and delay are reset to 300 and 1 before measuring.
                                 int previousRatio = status;
                                 int previousDelay = delay;
                                 ratio = 300;
                                 delay = 1;
                                 long now = System.currentTimeMillis();
                                 // The slot at timeIndex holds the time from 10 frames ago; it is
                                 // overwritten with now after the sleep.
                                 long last = this.frameTimes[timeIndex];
                                 int left = last < 0L ? -1 : last == 0L ? 0 : 1;
                                 int right = alt;
                                 measure: {
                                    if(!strict) {
                                       if(right == 0) {
                                          // A zero slot, left by resetFrameTimes, means no valid
                                          // timing, so the previous frame's ratio and sleep are
                                          // reused unchanged.
                                          if(left == 0) {
                                             ratio = previousRatio;
                                             delay = previousDelay;
                                             if(alt == 0) {
                                                left = ratio;
                                                right = 25;
                                                break measure;
                                             }
                                          }

                                          long previous = this.frameTimes[timeIndex];
                                          left = now < previous ? -1 : now == previous ? 0 : 1;
                                       }

                                       right = alt;
                                    }

                                    if(!strict) {
                                       if(right == 0) {
                                          if(left > 0) {
                                             // ratio is 256 times the expected length of 10 frames
                                             // divided by their measured length. With frameDelay
                                             // 20 and 10 frames taking 400 ms it is 2560*20/400 =
                                             // 128, and 100 ms gives 512. If now is not later than
                                             // the stored time, the value 300 stays.
                                             ratio = (int)(2560 * this.frameDelay / (now - this.frameTimes[timeIndex]));
                                          }

                                          left = ratio;
                                       }

                                       right = 25;
                                    }
                                 }

                                 sleeping: {
                                    pacing: {
                                       if(alt == 0) {
                                          // The floor of 25 limits catch-up to at most 11 ticks
                                          // per frame, however slow the frames are.
                                          if(left < right) {
                                             ratio = 25;
                                          }

                                          left = ratio;
                                          if(alt != 0) {
                                             break pacing;
                                          }

                                          right = 256;
                                       }

                                       // Frames faster than the target are held to one tick each,
                                       // and the loop sleeps off the gap instead: delay is
                                       // frameDelay minus the average measured frame length.
                                       if(left > right) {
                                          ratio = 256;
                                          // Example: frameDelay 20 with 10 frames in 100 ms sleeps
                                          // 20 - 10 = 10 ms, raised to minDelay if smaller.
                                          delay = (int)(this.frameDelay - (now - this.frameTimes[timeIndex]) / 10L);
                                          if(strict) {
                                             break sleeping;
                                          }

                                          left = delay;
                                          if(alt != 0) {
                                             break pacing;
                                          }

                                          if(left < this.minDelay) {
                                             delay = this.minDelay;
                                          }
                                       }

                                       left = delay;
                                    }

                                    try {
                                       // On the slower path delay stays 1 or the reused value, so
                                       // the loop still sleeps briefly every frame.
                                       Thread.sleep(left);
                                    } catch (InterruptedException e) {
                                    }
                                 }

                                 // Overwrites the oldest slot with this frame's time and advances
                                 // the ring index modulo 10.
                                 this.frameTimes[timeIndex] = now;
                                 timeIndex = (timeIndex + 1) % 10;
                                 int adjust = delay;
                                 int threshold = alt;
                                 // shift recorded frame times by the time spent sleeping
                                 shift: {
                                    if(!strict) {
                                       if(threshold != 0) {
                                          break shift;
                                       }

                                       threshold = 1;
                                    }

                                    // Only sleeps longer than 1 ms shift the history. Moving every
                                    // stored time forward by the sleep makes the next measurement
                                    // cover only working time, so sleeping is not counted as
                                    // slowness and does not lower the ratio.
                                    if(adjust > threshold) {
                                       int slot = 0;
                                       do {
                                          if(slot >= 10) {
                                             break;
                                          }

                                          if(alt == 0) {
                                             long time = this.frameTimes[slot];
                                             adjust = time < 0L ? -1 : time == 0L ? 0 : 1;
                                             if(alt != 0) {
                                                break shift;
                                             }

                                             // Zero slots are skipped so that they keep meaning no
                                             // timing yet.
                                             if(adjust != 0) {
                                                this.frameTimes[slot] += delay;
                                             }
                                          } else {
                                             this.frameTimes[slot] += delay;
                                          }

                                          slot++;
                                       } while(alt == 0);
                                    }

                                    if(strict) {
                                       continue frames;
                                    }

                                    adjust = 0;
                                 }

                                 int ticks = adjust;
                                 int value;
                                 int bound;

                                 ticking: while(true) {
                                    fallback: {
                                       wrap: {
                                          int tickStep;
                                          // Calls tick, adds ratio to accumulator and repeats
                                          // while accumulator is below 256. On exit only the low 8
                                          // bits are kept, so the fraction carries into the next
                                          // frame. Example: accumulator 0 with ratio 100 ticks
                                          // three times (100, 200, 300) and leaves 44, while ratio
                                          // 256 ticks exactly once. Every frame ticks at least
                                          // once, since the accumulator always starts below 256.
                                          if(accumulator >= 256) {
                                             value = alt;
                                             if(strict) {
                                                tickStep = 2;
                                             } else if(value != 0) {
                                                tickStep = 1;
                                             } else {
                                                value = alt;
                                                if(strict) {
                                                   break fallback;
                                                }

                                                if(value == 0) {
                                                   break wrap;
                                                }

                                                this.tick();
                                                value = accumulator + ratio;
                                                tickStep = 0;
                                             }
                                          } else {
                                             this.tick();
                                             value = accumulator + ratio;
                                             tickStep = 0;
                                          }

                                          while(true) {
                                             switch(tickStep) {
                                                case 0:
                                                   accumulator = value;
                                                   ticks++;
                                                   tickStep = 1;
                                                   continue;
                                                case 1:
                                                   value = ticks;
                                                   tickStep = 2;
                                                   continue;
                                                default: {
                                                   bound = this.cycleLimit;
                                                   int skip = alt;
                                                   if(!strict) {
                                                      if(skip == 0) {
                                                         // More than cycleLimit ticks in one frame abandons
                                                         // the rest of the catch-up: the accumulator restarts
                                                         // at 0 and cycleCounter grows by 6.
                                                         if(value <= bound && alt == 0) {
                                                            continue ticking;
                                                         }

                                                         // too many ticks in one frame
                                                         accumulator = 0;
                                                         this.cycleCounter += 6;
                                                         value = this.cycleCounter;
                                                         if(strict) {
                                                            tickStep = 0;
                                                            continue;
                                                         }

                                                         bound = 25;
                                                      }

                                                      skip = alt;
                                                   }

                                                   if(skip == 0) {
                                                      // Each overflow adds 6 and every frame subtracts 1
                                                      // below. Once the total exceeds 25 it resets to 0
                                                      // and toggleFlag is set.
                                                      if(value > bound) {
                                                         this.cycleCounter = 0;
                                                         this.toggleFlag = true;
                                                      }

                                                      break;
                                                   }

                                                   break ticking;
                                                }
                                             }

                                             break;
                                          }
                                       }

                                       // Runs on every frame's exit from the tick loop, overflow
                                       // or not.
                                       this.cycleCounter--;
                                       value = accumulator;
                                    }

                                    bound = 255;
                                    break;
                                 }

                                 // Keeps only the fractional part, 0 to 255.
                                 accumulator = value & bound;
                                 this.postTick();
                                 if(alt != 0) {
                                    step = 3;
                                    continue;
                                 }

                                 continue frames;
                              }
                              default:
                                 // A negative stopRequest ends the loop. -1, set by destroy, leads
                                 // to shutdown below. -2 means shutdown already ran, so the thread
                                 // simply ends.
                                 newValue = alt;
                                 if(!strict) {
                                    if(newValue == 0) {
                                       status = this.stopRequest;
                                       break;
                                    }

                                    this.thread = null;
                                    return;
                                 }

                                 step = 0;
                                 continue;
                           }

                           break;
                        }
                     }

                     expectedStatus = -1;
                     break;
                  }

                  if(status == expectedStatus) {
                     this.shutdown();
                  }

                  this.thread = null;
                  return;
               }

               filled = false;
               continue;
            }

            if(alt == 0) {
               break;
            }

            filled = true;
         }
      }
   }

   /**
    * Cancels a countdown started by stop by resetting stopRequest to 0. A negative value, meaning
    * destroy or shutdown is under way, is left alone.
    */
   @Override
   public final void start() {
      int value = Settings.altMode ? 1 : 0;
      if(!Settings.strictMode) {
         if(value == 0) {
            if(this.stopRequest < 0) {
               return;
            }
         }

         value = 0;
      }

      this.stopRequest = value;
   }

   /**
    * Starts a shutdown countdown of 4000 / frameDelay frames, about 4 seconds at the target rate
    * (200 frames at 20 ms); calling it again restarts the count. run ends the game unless start
    * resets the count first, and a negative stopRequest is kept.
    */
   @Override
   public final void stop() {
      int value = Settings.altMode ? 1 : 0;
      if(!Settings.strictMode) {
         if(value == 0) {
            if(this.stopRequest < 0) {
               return;
            }
         }

         value = 4000 / this.frameDelay;
      }

      this.stopRequest = value;
   }

   /**
    * Paints directly, skipping the background clear that Component.update performs, so each frame
    * is drawn over the last without a blank flash.
    */
   @Override
   public final void update(Graphics g) {
      this.paint(g);
   }

   /**
    * XORs the single character of a one-character string with a fixed value; longer and empty
    * strings come back unchanged. toCharArray returns a fresh array, so the caller may modify it.
    */
   private static char[] stringToChars(String s) {
      char[] chars = s.toCharArray();
      if(chars.length >= 2) {
         return chars;
      }

      if(chars.length == 0) {
         return chars;
      }

      chars[0] ^= 27;
      return chars;
   }

   /**
    * XORs every character in place with a key chosen by its index modulo 5, so the key sequence
    * repeats every five characters, and returns the interned String. Applying it twice restores
    * the input, since XOR with the same key undoes itself.
    */
   private static String charsToString(char[] c) {
      int index = 0;
      while(index < c.length) {
         int key;
         switch(index % 5) {
            case 0:
               key = 72;
               break;
            case 1:
               key = 44;
               break;
            case 2:
               key = 17;
               break;
            case 3:
               key = 125;
               break;
            default:
               key = 27;
               break;
         }

         c[index] = (char)(c[index] ^ key);
         index++;
      }

      // Interning makes equal results share one String instance.
      return (new String(c)).intern();
   }

   /**
    * Same as stringToChars but with a different value for the single character.
    */
   private static char[] stringToCharsAlt(String s) {
      char[] chars = s.toCharArray();
      if(chars.length >= 2) {
         return chars;
      }

      if(chars.length == 0) {
         return chars;
      }

      chars[0] ^= 105;
      return chars;
   }

   /**
    * Same scheme as charsToString with its own five keys. The static initializers apply
    * stringToCharsAlt, this method, stringToChars and charsToString in that order.
    */
   private static String charsToStringAlt(char[] c) {
      int index = 0;
      while(index < c.length) {
         int key;
         switch(index % 5) {
            case 0:
               key = 111;
               break;
            case 1:
               key = 42;
               break;
            case 2:
               key = 98;
               break;
            case 3:
               key = 86;
               break;
            default:
               key = 105;
               break;
         }

         c[index] = (char)(c[index] ^ key);
         index++;
      }

      return (new String(c)).intern();
   }
}
