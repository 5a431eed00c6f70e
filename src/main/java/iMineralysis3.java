/*
 * Starts the application only after a chain of checks, and each failed check ends the process
 * through exitWithError. First it enables thread CPU timing if it can. It then requires a Windows
 * OS name and rejects Java versions that start with 0. or with 1.0 through 1.7. Next it verifies
 * the program files against a hash list before MainApp is initialized. The hash list text is
 * turned into a big integer, raised with modPow and turned back into text. That text is split on
 * '|' into one checksum entry and several file entries, and each file entry is checked by
 * verifyFileEntry. The startTime field is shared by main and exitWithError so the splash screen
 * stays up for a minimum time on both paths.
 */
import app.coordinator.MainApp;

import static app.ini.IniFile.digestFile;
import static app.ini.IniFile.fromBaseString;
import static app.ini.IniFile.toBigInteger;
import static app.ini.IniFile.toBaseString;

/**
 * Has only static members. startTime is set when the class is initialized, just before main runs,
 * so both delay calculations measure from that moment.
 */
public final class iMineralysis3 
{
    // startTime stores the system timestamp in milliseconds since January 1, 1970
    // The startTime is used to calculate delay periods in order to hold the splash
    // screen on the user's screen for a minimum period of time.
    private static long startTime = System.currentTimeMillis();
    
    
    // The main() method is the entry point for the application. It is responsible for
    // performing basic checks related to the operating system and Java version, and for
    // verifying the integrity of application files. 
    public static void main(String... args)
    {
        {
            try     // If possible, enable CPU timing of threads
            {
                java.lang.management.ThreadMXBean mxb;
                mxb = java.lang.management.ManagementFactory.getThreadMXBean();
                // setThreadCpuTimeEnabled throws UnsupportedOperationException on a JVM without
                // thread CPU time support. The catch below only prints the error, so startup
                // continues either way.
                mxb.setThreadCpuTimeEnabled(true);
            }
            catch(Exception dontCare) { dontCare.printStackTrace(); }
        }

        {
            String os = System.getProperty("os.name").toLowerCase();

            // Any OS name that does not contain "win" exits with code 11. For example, "linux"
            // gives index -1 and exits, while "windows 10" gives index 0 and passes.
            if (os.indexOf("win") < 0)
                exitWithError(11);
        }
        
        {
            String  ver = System.getProperty("java.version").trim();
            
            // Only the old "1.x." prefixes and "0." are rejected. "1.8.0_301" passes, and so do
            // newer schemes such as "11.0.2" or "17", because they do not start with "1.".
            if ( ver.startsWith("1.7.")    ||
                 ver.startsWith("1.6.")    ||
                 ver.startsWith("1.5.")    ||
                 ver.startsWith("1.4.")    ||
                 ver.startsWith("1.3.")    ||
                 ver.startsWith("1.2.")    ||
                 ver.startsWith("1.1.")    ||
                 ver.startsWith("1.0.")    ||
                 ver.startsWith("0.")        )
                exitWithError(13);
        }
        
        // Verify program files:
        verifyHashFile();
        
        // Runs only if no check above exited, because exitWithError always ends in System.exit.
        MainApp.getInstance().initialize();
        
        // Keep the splash screen up for at least 750 milliseconds after start, then
        // draw a progress line on it for up to 30 seconds while it stays visible.
        try { 
            final long  splashDelay = 750L;
            // minDelay is what remains of the 750 ms after startTime. If 200 ms have passed it
            // sleeps 550 ms. If 900 ms have passed the value is -150 and the sleep is skipped.
            final long  minDelay    = splashDelay - (System.currentTimeMillis() - startTime);
            
            if (minDelay > 0L)
                Thread.sleep(minDelay);
            
            java.awt.SplashScreen   splash;
            
            if ((splash = java.awt.SplashScreen.getSplashScreen()) != null &&
                splash.isVisible()                                          )
            {
                java.awt.Rectangle      rw  = splash.getBounds();
                java.awt.Graphics2D     gfx = splash.createGraphics();
                
                gfx.setColor(java.awt.Color.gray);
                
                int     yhi = rw.height - 2;
                long    xhi = 30000L;
                long    dt;
                long    t   = System.currentTimeMillis();
                
                // Ends after 30 seconds or as soon as the splash is no longer visible, whichever
                // comes first. Painting on a hidden splash is never attempted.
                while ( (dt = System.currentTimeMillis() - t) < xhi &&    
                        splash.isVisible()                             )
                {
                    // The line grows with elapsed time: its end is 1 + (width - 2) * dt / 30000.
                    // With a width of 402 and dt of 15000 it reaches x = 201. The cast to long is
                    // applied before the multiply.
                    gfx.drawLine(1, yhi, 1 + (int)(((long)(rw.width - 2) * dt) / xhi), yhi);
                    
                    splash.update();
                    Thread.sleep(50);
                }
            }
        }
        catch (Exception dontCare) { dontCare.printStackTrace(); }
        
        // Reached after the splash phase. If MainApp reports it is not running, the process exits
        // with 408.
        if (!MainApp.isRunning()) 
            System.exit( 408 );
    }
    
    
    // The exitWithError() method closes the application in the event of a fatal error. The method
    // draws on the splash screen (white with red border) the error code and a support contact,
    // fills a progress bar for 20 seconds and then exits with the error code.
    private static void exitWithError(int code)
    {
        try { 
            final long  errorDelay1 = 750L;
            final long  minDelay    = errorDelay1 - (System.currentTimeMillis() - startTime);
            
            if (minDelay > 0L)
                Thread.sleep(minDelay);
            
            java.awt.SplashScreen   splash;
            
            if ((splash = java.awt.SplashScreen.getSplashScreen()) != null &&
                splash.isVisible()                                          )
            {
                java.awt.Rectangle      rw      = splash.getBounds();
                java.awt.Graphics2D     gfx     = splash.createGraphics();
                // The current text antialiasing hint is kept so it can be restored after drawing.
                Object                  rhtm    = gfx.getRenderingHint( 
                                        java.awt.RenderingHints.KEY_TEXT_ANTIALIASING);
                                           
                gfx.setRenderingHint(   java.awt.RenderingHints.KEY_TEXT_ANTIALIASING,
                                        java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                
                gfx.setColor(java.awt.Color.white);
                gfx.fillRect(0, 0, rw.width, rw.height);
                gfx.setColor(java.awt.Color.red);
                
                // Draws four nested one-pixel rectangles to make a 4-pixel red border. drawRect
                // covers width + 1 pixels, so at i = 0 drawRect(0, 0, w - 1, h - 1) spans exactly
                // 0 to w - 1.
                for (int i = 0; i < 4; ++i)
                    gfx.drawRect(i, i, rw.width - (2 * i + 1), rw.height - (2 * i + 1));
                
                java.awt.Font           fnt     = gfx.getFont();
                java.awt.FontMetrics    fmt     = gfx.getFontMetrics();
                int                     csa     = fmt.getMaxAscent();
                int                     csd     = fmt.getMaxDescent();
                int                     chgt    = csa + csd;
                
                // Ratio of descent to ascent in the current font. It stretches the height budget
                // used to scale the error text.
                float                   ra_d    = (float)csd / (float)csa;
                
                String                  stxt    = new StringBuilder().append("Error ").append(code).toString();
                int                     wtxt    = fmt.stringWidth(stxt);
                int                     ypos    = (int)((float)(rw.height - 22) * (1.0f + ra_d));
                // The font is scaled by the smaller of two limits: height budget over line height,
                // and usable width over text width. With a splash of 400x300, ascent 12, descent 3
                // and text width 50: ypos = 278 * 1.25 = 347, 347/15 = 23.1 and 392/50 = 7.84.
                // Width wins, and a size of 12 becomes about 94.
                java.awt.Font           nfnt    = fnt.deriveFont(fnt.getSize() * 
                                                Math.min( (float)ypos / (float)chgt, 
                                                        (float)(rw.width - 8)/ (float)wtxt));
                
                gfx.setFont(nfnt);
                java.awt.FontMetrics nfmt = gfx.getFontMetrics();
                wtxt            = nfmt.stringWidth(stxt);
                int xpos        = (rw.width - wtxt) / 2;
                csa             = nfmt.getMaxAscent();
                
                gfx.setColor(java.awt.Color.black);
                // ypos is reassigned to the new ascent, which puts the error line flush with the
                // top. That value is reused for the contact line layout and for each redraw in the
                // loop.
                gfx.drawString(stxt, xpos, ypos = csa);
                splash.update();
                
                // The width of the contact line is measured with the original font.
                String etxt     = "email: support@vendor.example";
                wtxt            = fmt.stringWidth(etxt);
                
                // The height left below the error line, minus a 4-pixel gap, is divided by the
                // original line height. That keeps the contact line within the remaining space
                // unless the width limit is smaller.
                java.awt.Font efnt = fnt.deriveFont(fnt.getSize() * 
                                    Math.min( (float)(rw.height - (ypos + 4)) 
                                                / (float)chgt, 
                                        (float)(rw.width - 8) / (float)wtxt  ));
                
                gfx.setFont(efnt);
                nfmt            = gfx.getFontMetrics();
                wtxt            = nfmt.stringWidth(etxt);
                int expos       = (rw.width - wtxt) / 2;
                csd             = nfmt.getMaxDescent();
                // The contact baseline is the larger of two positions: bottom-aligned with 6
                // pixels plus the descent below it, or just under the error line. The line
                // therefore never moves up into the error text.
                int eypos       = Math.max(rw.height - (csd + 6), ypos + (nfmt.getAscent() - 2));                

                gfx.drawString(etxt, expos, eypos);
                splash.update();
                
                final long      errorDelay2 = 20000L;
                long    dt;
                long    t   = System.currentTimeMillis();
                
                final int       w = rw.width - 8;
                final int       h = rw.height - 8;
                
                while ( (dt = System.currentTimeMillis() - t) < errorDelay2 ) 
                {
                    // Bar width grows from 0 to w over 20 seconds. With w = 392 and dt = 10000, b
                    // = 196, so the bar is filled from x = 4 to 200.
                    final int   b = (int)(((long)(w) * dt) / (long)(errorDelay2));
                    
                    gfx.setColor(java.awt.Color.yellow);
                    // The fill paints over the text inside the border, which is why both strings
                    // are redrawn on every frame.
                    gfx.fillRect(4, 4, b, h);
                    gfx.setColor(java.awt.Color.orange);
                    gfx.drawLine(b + 4, 4, b + 4, rw.height - (4 + 1));
                    gfx.setColor(java.awt.Color.black);
                    
                    gfx.setFont(nfnt);
                    gfx.drawString(stxt, xpos, ypos);
                    gfx.setFont(efnt);
                    gfx.drawString(etxt, expos, eypos);

                    splash.update();
                    Thread.sleep(50);
                }
                
                // Restores the hint saved before drawing.
                gfx.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, rhtm);
            }
        }
        catch (Exception dontCare) { dontCare.printStackTrace(); }
        
        // Reached whether painting finished, failed or was skipped because there was no visible
        // splash. In every case the process exits with the given code.
        System.exit(code);
    }    
    
    
    // Decodes the hash list file, checks its checksum entry (prefixed with '*')
    // and then verifies every file listed in it.
    private static void verifyHashFile()
    {
        try {
            // Fifteen arrays each hold four strings. Index 0 to 2 pieces from different arrays are
            // joined and passed through transformChars, and the characters produced from an index
            // 3 entry are then removed from the result.
            String[] s0 = new String[] { "A]!DJK&!Dvob-2SlYl8F", "?~3h@gVPkyP'(E1l~y8fRc?HlG\\smv4FA9@PfKI/", "i@qk}dW:BYrw6A(|)/5=cNq~zU|`", "&fVsGh97KM^=2tf&[~QQH"};
            String[] s1 = new String[] { "gOqRURS]}OTz|R*~NArEj>", "=jmGlh[k#W<$@>Fe]N2mE[u8.cT<~[R`LW$1HIo}?\"frqsn3,", "P$c.9#qgef#!N/n.lep>8pC9", "dpLr]O((^mv6Yr2a4ALh0"};
            String[] s2 = new String[] { "fdi+Jo#zaaJ!U'^Jrx(*", "IcLm,A(x[a.`\\pqM> s]p#u(x\\5=$?.a61(1L*6p@=Wd", "tAs\\{wP:phEQ'2%b,()r@(83MD'#Y;", "3f7tXd[v9BryY3vMQQFV}"};
            String[] s3 = new String[] { "?|=|cy~5:Auaukic`fVsT*W", "$\"-j[k3Drywg&A!uZm_AB:CkI9UH%?lOi]`,@Ud{NX;n`@", "D8Id(s;//uU/UW4H31#1GU\"<I", "]yI*wk(/Z-F1!>bvMg,C;"};
            String[] s4 = new String[] { "uIm-$;sxzNc{&J8a,n+Qo)", "=To9]2vk3}CxILRh`]33sIpH0.(y`9\"z?5^8-'[C0@", "!CS~-y|c'9EzhRwVi PApR(m`:MopQt", "lmT-N.D7LETepV?a^YeI1"};
            String[] s5 = new String[] { "+V0]Lkw:Dm:|t\"[o&5%H", "EK/tpt9kWJdO1NJX|lV/[,h\"F>g#}o0G[;S(%C92`", "z=7$rL+-*h_Y(fnB4rN~-*`Yb", "4c,=lr!_Q%Vbl<|n9x??*"};
            String[] s6 = new String[] { "HLllufgxxcE_1ChKPx{/e}", "w;W4JdTC2B_qx@~YIPJB  B\"^5HXk@?V.'OUv'P}^2R:*", "f&$~*EBD0,8@xA}/<-~\\J$N@>%POZ", "g7_p@FT3%X*6@oPBlLrrT"};
            String[] s7 = new String[] { "*[m_x~tL]xn7go?%c~v0]r", ".)0*N#aTC!fQ7-3IoF-&12Y1xpxvQ*rv 9b9}w\"<", "MOe=I;2L*W,@TxOzXw$CS:i)3)^", "gSOu`2,+a@C9Zu:\\Y#OkT"};
            String[] s8 = new String[] { "s&=NyGp4yjvj,O|L!vs{@", "UQZN/q8Bvf: 7;qL#9^3ZI;'/Lx.T%E>y+_CXW=/zNUGe", "Plq=28z[u\\(6u'h#XHM>:KB&\\", "i9arBHV5'Z,8BqRDnNttl"};
            String[] s9 = new String[] { "+K37n._H^|O!8G<a0sBhz", "1NJbX<!n\"hOq-7n9)LnFcjZ(em9.[@f0z-aY@yY]S:", "+&1LwS?;Gc09QN[xF$qo}\"+9k~T", ".<uN0XHn=<NzmFXE0@a4A"};
            String[] sa = new String[] { "U$_%w1Z8*lC!X@7zyS5Yw", "j_bi4?Q7HJ>@y+Oyi8+Q\\O?VmFkK54yGc5-J0Ro@57*", ">RE[i.B|js0u^p$:j2w>;9r:", ".JG>'xQQ(;@_8<2+]jujA"};
            String[] sb = new String[] { "R^O6\\-l~i\\25xOS`2'j", "Cp!C:j[*63JD[r($kys6bDk;)Lqey1IkE+k9i~%Xv", "4iQjc!K@Sk!zNPoiW5TRF<9GtMHiT&s-", "f#R3,8A3C c3\\0VYvZ$'H"};
            String[] sc = new String[] { "kWjTy]=vIv;-bi+v~3tdP$", "$1<ZjTx{ptYO; 3Ups\\Qs d=8>(=8b}Dh6mpMdDc\"Dr3", "dOJih4o[s[$Ep]ZgxJkmkU0jX{z$", "P^8pRzj14)8KThzgRb$V]"};
            String[] sd = new String[] { "vAvG]q!:Y%+Q]JeXi&hd=", "!0684#zos\"Gk<HNd+aa7>GtL4,4L6E.'0T}WA;E_*", "!\"XZ4p`!`'Z@] \\DUKNEl:0Ol*!Dv", "Pl<|924|7VM|F&iC#Dmp]"};
            String[] se = new String[] { "x8AqKb-=^0b[]eRT7EHHvJ", "bWn'WuQ=?OfNZa>S\\Q0!tnYBVB]u9>w0~OYDQl'|gqt78", "J*Dw0DHD)lH%L^quGvB#(fe^oa[", "<X(hamvhxU9h2edqE^Q~+"};
            
            // Resolved against the working directory, so the check depends on the directory the
            // program is started from.
            java.nio.file.Path  fp = java.nio.file.Paths.get(".", "imin3_hashes.txt");

            // NOFOLLOW_LINKS makes a symbolic link count as not a regular file, which exits with
            // 21.
            if (!java.nio.file.Files.isRegularFile( fp, 
                    java.nio.file.LinkOption.NOFOLLOW_LINKS ))
            {
                exitWithError(21);
            }
            
            if (!java.nio.file.Files.isReadable(fp))
            {
                exitWithError(22);
            }
            
            // A file under 256 bytes exits with 23 before any decoding is done.
            if (java.nio.file.Files.size(fp) < 256L)
            {
                exitWithError(23);
            }
           
            // Lines are joined with no separator, so line breaks in the file have no effect on the
            // decoded value.
            java.util.List<String>   lf = java.nio.file.Files.readAllLines(fp);
            StringBuilder           sbf = new StringBuilder();

            for (String sf: lf)
                sbf.append(sf);           
            
            java.math.BigInteger    y   = fromBaseString( sbf.toString(),
                            removeChars(transformChars(s4[0] + s1[1] + sb[2]), transformChars(s0[3])) );
            
            java.math.BigInteger    e       = fromBaseString(
                            removeChars( transformChars(s5[0] + s0[1] + s4[2]),
                                         transformChars(s3[3]) ),
                            removeChars( transformChars(s6[0] + sd[1] + sc[2]),
                                         transformChars(s6[3]) ) );

            StringBuilder           sb9_1   = new StringBuilder();

            sb9_1.append(  removeChars( transformChars(s7[0] + sc[1] + s5[2]),
                                        transformChars(s9[3]) ) );

            sb9_1.append(  removeChars( transformChars(s8[0] + sb[1] + sd[2]),
                                        transformChars(sc[3]) ) );

            sb9_1.append(  removeChars( transformChars(s9[0] + sa[1] + se[2]),
                                        transformChars(s1[3]) ) );

            sb9_1.append(  removeChars( transformChars(sa[0] + s9[1] + s0[2]),
                                        transformChars(s4[3]) ) );

            sb9_1.append(  removeChars( transformChars(sb[0] + s8[1] + s7[2]),
                                        transformChars(s7[3]) ) );

            sb9_1.append(  removeChars( transformChars(sc[0] + se[1] + s1[2]),
                                        transformChars(sa[3]) ) );

            sb9_1.append(  removeChars( transformChars(sd[0] + s6[1] + s8[2]),
                                        transformChars(sd[3]) ) );

            sb9_1.append(  removeChars( transformChars(s0[0] + s5[1] + s2[2]),
                                        transformChars(s2[3]) ) );

            // x = y^e mod n, where the modulus n is decoded from the eight pieces joined in sb9_1.
            java.math.BigInteger    x       = y.modPow(e, fromBaseString(sb9_1.toString(),
                            removeChars( transformChars(s1[0] + s4[1] + s9[2]),
                                         transformChars(s5[3]) )));

            String                  xs      = toBaseString(x,
                            removeChars( transformChars(s2[0] + s3[1] + s3[2]),
                                         transformChars(se[3]) ));
                                    
            // h is the SHA-256 value of everything before the first '*'. If the text has no '*',
            // indexOf returns -1 and substring throws. That exception reaches the catch below and
            // exits with 20.
            java.math.BigInteger    h = toBigInteger(
                                        xs.substring(0, xs.indexOf('*')), "SHA-256");
            
            // Every '|'-separated entry is either the '*'-prefixed checksum or a file entry.
            String[] as = xs.split("[|]");
            int safecounter = -1;
            
            for (String s: as)
            {
                // The checksum entry must equal h. Any difference exits with 24, so file entries
                // placed after it are not checked.
                if (s.startsWith("*"))
                {
                    java.math.BigInteger hs = fromBaseString(s.substring(1), 
                            removeChars( transformChars(s3[0] + s2[1] + sa[2]),
                                         transformChars(sb[3]) ) );
                    
                    if (hs.compareTo(h) != 0)
                    {
                        exitWithError(24);
                    }
                }
                else
                {
                    // File entries are numbered from 0 in order, and that number sets the tens
                    // digit of their error codes.
                    safecounter += 1;
                    verifyFileEntry(s, safecounter);
                }
            }
       }
        catch(Exception dontCare) { dontCare.printStackTrace(); exitWithError(20); }
    }
    
    
    /**
     * Checks one file entry after commas are turned into spaces. The tokens are a file name, a
     * size, a byte count and then signed digest bytes. Errors exit with 300 + 10 * index + step,
     * where the steps are 1 for too few tokens, 2 for a missing file, 3 for a size mismatch, 4 for
     * a digest length mismatch and 5 for a byte mismatch. For example, a size mismatch in entry 2
     * exits with 323.
     */
    private static void verifyFileEntry(String splitStr, int safecounter)
    {
        try {
            String[]        s   = splitStr.replace(',', ' ').trim().split("\\s+");
            
            // Fewer than four tokens means there is no digest byte at all.
            if (s == null || s.length < 4)
            {
                final           int ac = safecounter;

                exitWithError(         300 + (10 * ac) + 1);
            }
            
            java.nio.file.Path  fp = java.nio.file.Paths.get(".", s[0]);
            
            if (!java.nio.file.Files.isRegularFile( fp, 
                    java.nio.file.LinkOption.NOFOLLOW_LINKS ))
            {
                final           int ac = safecounter;

                exitWithError(         300 + (10 * ac) + 2);
            }
            
            long        size        = Long.parseLong(s[1]);
            // byteCount sets the array size. More byte tokens than byteCount throw
            // ArrayIndexOutOfBoundsException, which exits with 300 + 10 * index.
            int         byteCount   = Integer.parseInt(s[2]);

            if (size != java.nio.file.Files.size(fp))
            {
                final           int ac = safecounter;

                exitWithError(         300 + (10 * ac) + 3);
            }       

            byte[]      sigF        = new byte[byteCount];
    
            for (int i = 3; i < s.length; ++i)
            {
                // Byte.parseByte accepts only -128 to 127, so the listed digest bytes must be
                // written as signed values.
                sigF[i-3] = Byte.parseByte(s[i]);
            }
            
            byte[]      dgstF = digestFile(fp, "SHA-256");
            
            // The listed byte count must equal the digest length. Otherwise a short list would
            // leave zero bytes unchecked against real data.
            if (dgstF == null || dgstF.length != sigF.length)
            {
                final           int ac = safecounter;

                exitWithError(         300 + (10 * ac) + 4);
            }
            
            // Every byte must match. The first difference exits with step 5.
            for (int i = 0; i < sigF.length; ++i)
                if (sigF[i] != dgstF[i])
                {
                    final           int ac = safecounter;

                    exitWithError(         300 + (10 * ac) + 5);
                }                
            
            return;
        }
        catch (Exception dontCare) { dontCare.printStackTrace(); exitWithError(300 + (10 * safecounter)); }
    }    

    
    /**
     * Maps each character except the last, using the last character as a shift. Each character
     * becomes ((c - 32) * 12) mod 95, minus (shift + i*i), wrapped into 0 to 94 and moved back
     * into the 32 to 126 range. The result is one character shorter than the input. For example,
     * "A!" gives 'n': 33 * 12 = 396, 396 mod 95 = 16, 16 - 33 = -17, -17 + 95 = 78, 78 + 32 = 110.
     * A null or one-character input gives "".
     */
    private static String transformChars(String s)
    {
        final StringBuffer  sb = new StringBuffer("");
        
        if (s == null || s.length() <= 1)
            return sb.toString();
        
        final char  sfx = s.charAt(s.length() - 1);
        
        for (int i = 0; i < s.length() - 1; ++i)
        {
            // Since 12 and 95 share no factor, multiplying by 12 maps the 95 offsets one-to-one.
            int     x = ((s.charAt(i) - ' ') * 12) % 95;
            
            // Java's % keeps the sign of the dividend, so x can be negative here. The loop below
            // brings it back into 0 to 94.
            x = (x - (sfx + (i * i))) % 95;
            
            while (x < 0) x += 95;
            
            sb.append((char)(x + ' '));
        }
        
        return sb.toString();
    }
    

    /**
     * Drops every character of str that appears anywhere in remChars. For example,
     * removeChars("abcab", "b") gives "aca". A null str is treated as "", and a null or empty
     * remChars returns str unchanged.
     */
    private static String removeChars(String str, String remChars)
    {
        final String    s1   = (str == null) ? "" : str;
        
        if (remChars == null || remChars.length() <= 0) return s1;
        
        StringBuilder   sb  = new StringBuilder();
        
        for (int i = 0; i < s1.length(); ++i)
        {
            char    c = s1.charAt(i);
            
            if (remChars.indexOf(c) < 0) sb.append(c);
        }
        
        return sb.toString();
    }
}
