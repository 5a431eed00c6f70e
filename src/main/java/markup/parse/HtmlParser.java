package markup.parse;

import app.ini.IniFile;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Stack;
import java.util.Vector;

/**
 * Parser class for Html/Xml.
 */

public final class HtmlParser
{
  private static int parseCount = 0;

  private char[] buffer = new char[65536];
  private int pos = -1;
  private String source = null;
  private char[] chars = null;
  private String tagName = null;

  private int progress = 0;

  /**
   * Entries of charIndex follow this order, and indexesFor maps a character to its list by this
   * position. Reordering or adding entries changes which list each character gets.
   */
  private char[] delimiters = new char[]{']', '-', '?', '>', '/', '=', '\'', '"', '<'};
  private Vector charIndex = null;

  /**
   * Constructor.
   */
  public HtmlParser()
  {
  }

  /**
   * Parse a file.
   *
   * @param file
   * @param templateNode template node (not applied)
   * @param notifier Runnable for progress feedback.
   * @return The root XmlNode of the resulting tree.
   */
  public final XmlNode parseFile(File file, XmlNode templateNode, Runnable notifier)
  {
    try
    {
      if (!readFile(file, notifier))
        return null;

      // templates are not applied, the whole document is parsed
      XmlNode template = null;
      // template is always null here, so every file is parsed by parseDocument and templateNode is
      // never read.
      if (template == null || template.getChild(0).childCount() <= 0)
        return parseDocument(notifier);

      if (template.getType() != 6)
        template = new XmlNode(6, "template").addChild(template);

      Stack stack = new Stack();
      Stack pathStack = new Stack();
      XmlNode root = new XmlNode();
      XmlNode parent = root;
      String parentPath = "";
      String path = "";
      XmlNode node = new XmlNode();
      XmlNode currentNode = null;

      buildIndex(notifier);
      root.setType(6);
      root.setName("(Document)");

      while ((node = parseNode(node, notifier)) != null)
      {
        if (node.getType() != 2) // not an element
        {
          if (node.getType() == 0 && node.getText().length() > 0) // text
          {
            parent.addChild(node);
            node = new XmlNode();
          }
          continue;
        }

        boolean isAllowed = false;
        if (currentNode != null)
        {
          isAllowed = true; // skip content of element
        }
        else
        {
          if (parent.isClosedBy(node)) // === 'open closing tag' has been passed in
          {
            path = parentPath;
          }
          else
          {
            path = parentPath + "/" + node.getName();
          }
          XmlNode allowed = template.selectPath(path);
          if (allowed != null)
          {
            // If this is the begin of an element in leaf content tell main loop
            // to skip everything until next closing tag.
            isAllowed = true;
            if (allowed.isLeaf() && node.isStartTag())
            {
              currentNode = node;
            }
          }
        }

        if (isAllowed)
        {
          if (node.isStartTag())
          {
            parent.addChild(node);
            stack.push(parent);
            pathStack.push(parentPath);
            parent = node;
            parentPath = path;
            node = new XmlNode();
          }
          else
          {
            if (parent.isClosedBy(node)) // === 'close opening tag'
            {
              parent.setClosed(true);

              if (parent == currentNode)
              {
                currentNode = null;
              }
              parent = (XmlNode) stack.pop();
              parentPath = pathStack.pop().toString();
            }
            else
            {
              parent.addChild(node);
              node = new XmlNode();
            }
          }
        }
        else if (node.isStartTag())
        {
          // Don't process included elements (i.e. elements that do not match
          // any template in this context) as part of this document
          skipElementContent(node);
        }
      }
      
      ++parseCount;
      this.source = null;
      this.chars = null;
      if (parseCount % 200 == 0)
      {
        IniFile.gc();
      }
      return root;
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      return null;
    }
  }

  /**
   * Parse an XML string and return tree structure starting at root.
   *
   * @param xml The string to parse.
   * @param notifier A Runnable for progress updates.
   *
   * @return Root XmlNode of result tree.
   */
  public final XmlNode parseString(String xml, Runnable notifier)
  {
    this.pos = 0;
    // The trailing space gives lookahead past the last real character a char to read.
    this.source = xml + " ";
    this.chars = this.source.toCharArray();
    // The notifier is not forwarded, so parsing a string reports no progress.
    return parseDocument(null);
  }

  /**
   * parse document.
   *
   * @return Root XmlNode of the resulting tree.
   */
  private XmlNode parseDocument(Runnable notifier)
  {
    Stack stack = new Stack();
    XmlNode root = new XmlNode();
    XmlNode parent = root;
    XmlNode node = new XmlNode();

    buildIndex(notifier);
    root.setType(6);
    root.setName("(Document)");

    while ((node = parseNode(node, notifier)) != null)
    {
      // Comments, DOCTYPE and processing instructions are dropped, and so is empty text. The
      // unattached node object is reused for the next token.
      if (node.getType() != 2) // not an element
      {
        if (node.getType() == 0 && node.getText().length() > 0) // text
        {
          parent.addChild(node);
          node = new XmlNode();
        }
        continue;
      }

      // After a start tag, the node becomes the parent for what follows. The old parent is kept on
      // the stack until the matching end tag pops it.
      if (node.isStartTag())
      {
        parent.addChild(node);
        stack.push(parent);
        parent = node; // === 'open opening tag'
        node = new XmlNode();
      }
      else
      {
        if (parent.isClosedBy(node)) // === 'close opening tag'
        {
          parent.setClosed(true);
          parent = (XmlNode) stack.pop();
        }
        else
        {
          // An end tag that does not close the current parent is kept as a child node.
          parent.addChild(node);
          node = new XmlNode();
        }
      }
    }

    ++parseCount;
    this.source = null;
    this.chars = null;
    // parseCount is static and shared by all instances, so IniFile.gc runs on every 200th parse
    // across the program.
    if (parseCount % 200 == 0)
    {
      IniFile.gc();
    }
    return root;
  }

  /**
   * Read a file into the character buffer to parse it.
   *
   * @param file The file to read.
   * @param notifier A Runnable for progress updates.
   * @return False in case of errors.
   */
  private boolean readFile(File file, Runnable notifier)
  {
    if (file == null || !file.isFile())
      return false;

    try
    {
      int len = (int) file.length();
      return readStream(new InputStreamReader(new FileInputStream(file), "UTF-8"), len, notifier);
    }
    catch (Exception ex)
    {
      return false;
    }
  }

  /**
   * Read a character stream and copy the content to the parse buffer.
   */
  private boolean readStream(Reader reader, int bufferLen, Runnable notifier)
  {
    // An empty file is rejected here, so parseFile returns null for it.
    if (bufferLen <= 0)
      return false;

    try
    {
      /*
         Expand buffer (size tyically taken from file length)
         to leave some room.
      */
      if (buffer == null || buffer.length <= bufferLen)
      {
        // bufferLen is the byte length. UTF-8 decodes to at most that many chars, and the extra
        // third leaves room for the two appended characters. A 3000-byte file gives 4000.
        buffer = new char[(4 * bufferLen) / 3];
      }

      // Now read the data. Do this in 24 chunks for
      // some nuber of notifications.
      BufferedReader bReader = new BufferedReader(reader);
      // 23 reads of bufferLen / 24 plus one read for the remainder give 24 notifier runs. With
      // 2400, that is 23 reads of 100, then up to 100 more. A read may return fewer chars; offset
      // tracks what arrived.
      int chunkLen = bufferLen / 24;
      int readLen = 0;
      int currLen = 0;
      int offset = 0;
      for (int count = 1; count <= 23; ++count)
      {
        currLen = bReader.read(buffer, offset, chunkLen);
        if (currLen > 0)
        {
          offset += currLen;
          readLen += currLen;
        }
        if (notifier != null)
        {
          notifier.run();
        }
      }

      // Read the rest (should be almost nothing)
      currLen = bReader.read(buffer, offset, bufferLen - offset);
      if (currLen > 0)
      {
        offset += currLen;
        readLen += currLen;
      }

      if (notifier != null)
      {
        notifier.run();
      }

      // Add space and newline
      buffer[offset++] = ' ';
      buffer[offset++] = '\n';

      bReader.close();

      // Purge \r characters from the buffer (leaving \n)
      for (int i = 0; i < buffer.length; ++i)
      {
        if (buffer[i] == '\r')
        {
          buffer[i] = ' ';
        }
      }
      this.pos = 0;
      // Only the read text plus the two appended characters are kept; older buffer content beyond
      // them is dropped.
      this.source = new String(buffer, this.pos, readLen + 2);
      this.chars = new char[readLen + 2];
      System.arraycopy(buffer, 0, this.chars, 0, readLen + 2); // preserve the 2 characters added

      if (notifier != null)
      {
        notifier.run();
      }
      return true;
    }
    catch (Exception ex)
    {
      return false;
    }
  }


  /**
   * Skip all textual content of an element.
   */
  private void skipElementContent(XmlNode elem)
  {
    if (elem == null || !(elem.getType() == 2) 
    ||  !(elem.getName() != null && elem.getName().length() > 0)
    ||  !elem.isStartTag()) // something was wrong - return without action
    {
      return;     
    }
    // Nesting counts same-name start tags, so an inner element of the same name does not end the
    // skip.
    String startTag = "<" + elem.getName();
    String endTag = "</" + elem.getName();

    int nesting = 1;
    int idx = -1, idxStart= - 1, idxEnd = -1;
    boolean isStart = false;

    // skip until the element is closed
    while (nesting > 0)           
    {     
      // A found position is kept until consumed, so each search runs once per tag.
      if (idxStart<0) 
        idxStart = source.indexOf(startTag, pos);   
      if (idxEnd<0) 
        idxEnd = source.indexOf(endTag, pos);
      // With no matching end tag, pos is pushed past the end and parsing stops.
      if (idxEnd<0) // abort when element end has not been found
      {
        pos = source.length()+1;
        return;      
      }
     
      if (idxStart>=0 && idxStart < idxEnd) 
      {
        isStart = true;        
        idx = idxStart;
      }
      else
      {
        isStart = false;
        idx = idxEnd;
      }
      pos = idx + (isStart ? startTag.length() : endTag.length());
         
      idx = source.indexOf('>', pos);
      
      if (idx<=0) // abort when end of tag has not been found
      {
        pos = source.length()+1;
        return; 
      }

      if (isStart)
      {
        // end tag is /> => do not increase nesting
        if (this.chars[idx-1] != '/') 
          ++nesting;
        idxStart = -1;
      }
      else
      {
        // The end tag counts only if its name is followed by whitespace or '>', so "</ab>" does
        // not close "<a".
        if (Character.isWhitespace(this.chars[pos]) || pos == idx) 
          --nesting;
        idxEnd = -1;
      }
      pos = idx+1; 
    }
  }


  /**
   * Skip whitespace.
   *
   * @return A space, if whitespace was contained, else an empty String.
   */
  private String skipWhitespace()
  {
    String ret = "";
    // Reads chars[pos] unchecked, so callers must have pos < chars.length.
    if (Character.isWhitespace(chars[pos]))
    {
      ret = " ";
      while (pos < this.chars.length && Character.isWhitespace(this.chars[pos]))
      {
        ++pos;
      }
    }
    return ret;
  }

  /**
   * Find the next whitespace character.
   *
   * @return The index value of the token limiter.
   */
  private int findTokenEnd()
  {
    int ret = pos;
    // Returns chars.length when no whitespace follows; it is never negative.
    while (ret < chars.length && !Character.isWhitespace(chars[ret]))
    {
      ++ret;
    }
    return ret;
  }

  /**
   * Parse token.
   *
   * @param token XmlNode that will be filled with the parse results and returned.
   * @return XmlNode representing the parsed token.
   */
  private XmlNode parseNode(XmlNode token, Runnable notifier)
  {
    int tagEnd = 0;
    int valueEnd = 0;
    String delimiter = null;
    String attrName = null;
    String attrValue = null;
    int idx = 0, idx2 = 0;
    int currentProgress = 0;
    
    if (pos >= source.length())
    {
      return null; // already at end of content => return null;
    }

    token.setStartTag(false);
    token.setEndTag(false);

    skipWhitespace();

    // The offset 9 is the length of "<![CDATA[". The block body becomes text without entity
    // handling.
    if (source.startsWith("<![CDATA[", pos))
    {
      // CDATA block => as text
      idx = indexOf("]]>", pos);
      token.setType(0);
      // Not found, so indexOf returned -1. The rest of the source is taken and pos moves past the
      // end, which makes the next call return null.
      if (idx < pos)
      {
        token.appendText(source.substring(pos + 9));
        pos = source.length() + 1;
      }
      else
      {
        token.appendText(source.substring(pos + 9, idx));
        pos = idx + 3;
      }
    }
    else if (source.startsWith("<!DOCTYPE", pos))
    {
      // DTD entry
      idx = indexOf("]>", pos);
      token.setType(4);
      if (idx < pos)
      {
        pos = source.length() + 1;
      }
      else
      {
        pos = idx + 2;
      }
    }
    else if (source.startsWith("<!--", pos))
    {
      // Comment entry
      idx = indexOf("-->", pos);
      token.setType(1);
      if (idx < pos)
      {
        pos = source.length() + 1;
      }
      else
      {
        pos = idx + 3;
      }
    }
    else if (source.startsWith("<?", pos))
    {
      idx = indexOf("?>", pos);
      token.setType(5);
      if (idx < pos)
      {
        pos = source.length() + 1;
      }
      else
      {
        pos = idx + 2;
      }
    }
    else if (source.startsWith("</", pos))
    {
      idx = indexOfChar('>', pos);

      token.setType(2);
      token.setEndTag(true);

      pos += 2;
      skipWhitespace();

      idx2 = findTokenEnd();
      // The name stops at the first whitespace or '>', whichever comes first, so "</a >" gives
      // "a".
      if (idx2 < 0 || idx2 >= idx)   // no delimiter in tag declaration
      {
        if (idx >= 0 && idx < source.length())
        {
          token.setName(source.substring(pos, idx));
          pos = idx + 1;
        }
        else
        {
          token.setName(source.substring(pos));
          pos = source.length() + 1;
        }
      }
      else
      {
        token.setName(source.substring(pos, idx2));
        pos = idx + 1;
      }
    }
    else if (source.startsWith("<", pos))
    {
      // The tag ends at whichever comes first, '>' or "/>". A "/>" belonging to a later tag is
      // ignored while a '>' precedes it.
      tagEnd = indexOfChar('>', pos);
      idx2 = indexOf("/>", pos);

      if (tagEnd < 0 || (tagEnd > idx2 && idx2 >= 0))
      {
        tagEnd = idx2;
      }

      // With neither terminator found, the tag runs to the last character.
      if (tagEnd < pos)
      {
        tagEnd = this.source.length() - 1;
      }
      token.setType(2);
      token.setStartTag(true);
      if (tagEnd == idx2)
      {
        token.setEndTag(true);
        token.setClosed(true);
      }
      ++pos;
      skipWhitespace();
      idx = findTokenEnd();
      if (idx < 0 || tagEnd < idx)
        idx = tagEnd;

      token.setName(source.substring(pos, idx));
      pos = idx;

      // Enumerate attributes
      idx = indexOfChar('=', pos);
      // Attributes are read only while an '=' lies before the tag end. In <a href="x" id=y>, href
      // gets x and id gets y.
      while (pos <= idx && idx < tagEnd)
      {
        // The name is everything between the previous value and '=', trimmed.
        attrName = source.substring(pos, idx).trim();
        pos = idx + 1;
        skipWhitespace();
        if ((chars[pos] == '\'' || chars[pos] == '"'))
        {
          delimiter = new String(chars, pos, 1);
          ++pos;
          valueEnd = indexOf(delimiter, pos);
          // With no closing quote inside the tag, the value runs to the tag end.
          if (valueEnd < 0 || tagEnd < valueEnd)
          {
            valueEnd = tagEnd; // attribute without delimiter => don't parse more attributes
          }
          attrValue = source.substring(pos, valueEnd);
          pos = valueEnd + 1;
        }
        else
        {
          valueEnd = findTokenEnd();
          if (valueEnd < 0 || tagEnd < valueEnd)
            valueEnd = tagEnd;
          attrValue = source.substring(pos, valueEnd);
          pos = valueEnd + 1;
        }
        token.setAttribute(attrName, attrValue);
        idx = indexOfChar('=', pos);
      }
      // A "/>" ending needs one extra step. For "<br/>" at 0, tagEnd is 3 and the name is "br", so
      // pos becomes 5.
      pos = tagEnd + 1 + (tagEnd == idx2 ? 1 : 0);
    }
    else
    {
      idx = indexOfChar('<', pos);
      token.setType(0);
      if (idx < pos)
      {
        token.setText(source.substring(pos));
        pos = source.length() + 1;
      }
      else
      {
        token.setText(source.substring(pos, idx));
        // pos stays on the '<' so the next call parses that tag.
        pos = idx;
      }
    }

    // Notify progress if desired
    if (notifier != null)
    {
      // Scales position to 0..25, and one notifier run is made per step crossed. pos 4000 of 10000
      // gives 10.
      currentProgress = (25 * this.pos) / this.source.length();
      if (currentProgress > this.progress)
      {
        for (int i = this.progress; i < currentProgress; ++i)
        {
          notifier.run();
        }
        this.progress = currentProgress;
      }
    }
    return token;     
  }

  /**
   * Every pattern passed in starts with a delimiter character, so after buildIndex this takes the
   * indexed path.
   */
  private int indexOf(String pattern, int start)
  {
    int startChar = Math.max(start, 0);
    char patternChar = pattern.charAt(0);
    int[] charIdx = indexesFor(patternChar);

    // Optimized mode (i.e. charIndex has been built)
    if (charIdx != null)
    {
      // The first candidate at or after start. Candidates are tried in ascending order, so the
      // first full match is the leftmost one.
      int idx = searchIndex(startChar, charIdx);
      if (idx < 0)
      {
        return -1;
      }

      for (int i = idx; i < charIdx.length; ++i)
      {
        boolean found = true;
        for (int j = 1; j < pattern.length(); ++j)
        {
          char nextChar = pattern.charAt(j);
          if (nextChar != this.chars[charIdx[i] + j])
          {
            found = false;
            break;
          }
        }
        if (found)
        {
          return charIdx[i];
        }
      }
      return -1;
    }

    // (Non) optimized mode (i.e. charIndex has not been built)
    for (int i = startChar; i < this.chars.length; ++i)
    {
      if (patternChar == this.chars[i])
      {
        boolean found = true;
        for (int j = 1; j < pattern.length(); ++j)
        {
          char nextChar = pattern.charAt(j);
          if (nextChar != this.chars[i + j])
          {
            found = false;
            break;
          }
        }
        if (found)
        {
          return i;
        }
      }
    }
    return -1;
  }

  private int indexOfChar(char patternChar, int start)
  {
    int startChar = Math.max(start, 0);
    int[] charIdx = indexesFor(patternChar);

    // Optimized mode (i.e. charIndex has been built)
    if (charIdx != null)
    {
      int idx = searchIndex(startChar, charIdx);
      if (idx >= 0)
      {
        return charIdx[idx];
      }
      return -1;
    }

    // (Non) optimized mode (i.e. charIndex has not been built)
    for (int i = startChar; i < this.chars.length; ++i)
    {
      if (patternChar == this.chars[i])
      {
        return i;
      }
    }
    return -1;
  }

  /**
   * Records, for each delimiter, the ascending positions where it occurs in source. Each position
   * is also a valid index into chars. Must run after source and chars are set and before
   * parseNode, because indexesFor reads charIndex without building it.
   */
  private void buildIndex(Runnable notifier)
  {
    if (charIndex == null)
    {
      charIndex = new Vector(this.delimiters.length);
    }
    else
    {
      charIndex.removeAllElements();
      charIndex.ensureCapacity(this.delimiters.length);
    }
    long totalLength = (1L * this.delimiters.length) * this.source.length();
    int progress = 0;

    for (int pos = 0; pos < this.delimiters.length; ++pos)
    {
      int idx = -1;
      int count = 0;
      int[] aList = new int[0];
      char search = this.delimiters[pos];
      do
      {
        idx = this.source.indexOf(search, idx + 1);
        if (idx >= 0)
        {
          ++count;
          if (aList.length < count)
          {
            int[] newList = null;
            int maxInc = 200;
            if (aList == null || aList.length <= 0)
            {
              newList = new int[maxInc];
            }
            else
            {
              // Lists grow by 200 entries. 450 matches grow the list to 200, 400, then 600
              // entries, and it is cut to exactly 450 below.
              newList = new int[aList.length + maxInc];
              System.arraycopy(aList, 0, newList, 0, aList.length);
            }
            aList = newList;
          }
          aList[count - 1] = idx;
        }

        // Purely to provide some feedback on indexing progress
        if (notifier != null)
        {
          // When a delimiter's scan ends (idx -1), this yields 25 * (pos + 1) / 9. After the first
          // delimiter that is 2; after the last it is 25.
          int syncTo = Math.min(25, (int) ((25L * ((1L + pos) * this.source.length() - Math.max(0, idx))) / totalLength));
          if (syncTo > progress)
          {
            for (int syncCount = progress; syncCount < syncTo; ++syncCount)
            {
              notifier.run();
            }
            progress = syncTo;
          }
        }
      }
      while (idx >= 0);

      // Assure capacity to be exact and avoid large non-used places
      // Should limit the memory used
      if (aList.length != count)
      {
        int[] newList = null;
        if (aList == null || aList.length < count)
        {
          newList = aList;
        }
        else
        {
          newList = new int[count];
          System.arraycopy(aList, 0, newList, 0, newList.length);
        }
        aList = newList;
      }
      charIndex.addElement(aList);
    }

    // Finish sync with notifier
    if (notifier != null)
    {
      for (int i = progress; i < 25; ++i)
      {
        notifier.run();
      }
    }
  }

  /**
   * Returns null for a character that is not a delimiter, so callers fall back to a linear scan of
   * chars.
   */
  private int[] indexesFor(char search)
  {
    int[] result = null; // default => no shortcut available => return null
    if (this.delimiters != null)
    {
      for (int i = 0; i < this.delimiters.length; ++i)
      {
        if (search == this.delimiters[i])
        {
          return (int[]) charIndex.elementAt(i);
        }
      }
    }
    return result;
  }

  /**
   * Returns the position in aList of the first entry >= pos, or -1 if every entry is smaller. The
   * list must be ascending. For example, with {3, 8, 15}: pos 2 gives 0, pos 9 gives 2, pos 16
   * gives -1.
   */
  private static int searchIndex(int pos, int[] aList)
  {
    int left = 0;
    int right = aList.length - 1;

    if (aList == null || aList.length <= 0)
    {
      return -1;
    }
    else if (pos <= aList[left])
    {
      return left;
    }
    else if (aList[right] < pos)
    {
      return -1;
    }

    // Keeps aList[left] < pos <= aList[right] while halving. A window of 10 or fewer entries is
    // then scanned linearly.
    while ((right - left) > 10)
    {
      int current = (left + right) / 2;

      if (aList[current] < pos)
      {
        left = current;
      }
      else if (aList[current] == pos)
      {
        return current;
      }
      else
      {
        right = current;
      }
    }
    // Exact match should be caught earlier but just to be sure..
    if (pos <= aList[left])
    {
      return left;
    }
    else
    {
      for (int current = left + 1; current <= right; ++current)
      {
        if ((aList[current - 1] < pos) && (pos <= aList[current]))
        {
          return current;
        }
      }
      return -1;
    }
  }
}
