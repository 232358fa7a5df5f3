/*
 * Splits a MIME multipart body held in a BufferChainStream into parts, lazily and by Content-ID.
 * The constructor reads the boundary and start parameters from the content type, builds the
 * delimiter and a skip table, and finds the first delimiter. getPart then consumes one part per
 * step: it skips the delimiter, finds the next one, and hands the bytes between them to readPart,
 * which stores headers and body. This continues until the requested id has been seen or the
 * closing delimiter arrives. Searching is a Boyer-Moore-Horspool style scan over the stream.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public class MultipartReader {
  private BufferChainStream input;
  private byte[] boundaryBytes;
  private int[] boundarySkip;
  private Hashtable partsById;
  private Vector parts;
  public String startId;
  
  public MultipartReader(BufferChainStream input, String contentType) throws IOException {
    Hashtable params;
    String boundary;
    
    params = parseParams(contentType);
    boundary = (String)params.get("boundary");
    if(boundary == null) {
      throw new IOException("Missing boundary parameter");
    }
    this.startId = (String)params.get("start");
    
    // A body that starts directly with "--" has no CRLF before its first delimiter, so one is
    // prepended to let the "\r\n--boundary" needle match there too.
    if(input.peek(0) == '-' && input.peek(1) == '-') {
      ByteChunk header;
      
      header = new ByteChunk(new byte[] {'\r', '\n'}, 0, 2);
      header.next = input.remainingChunks();
      
      input = new BufferChainStream(header);
    }
    
    String delimiter = "\r\n--" + boundary;
    boundaryBytes = new byte[delimiter.length()];
    for (int i = 0; i < delimiter.length(); i++) {
      // Each boundary character is masked to 7 bits so it fits in a single byte.
      boundaryBytes[i] = (byte) (delimiter.charAt(i) & 0x7f);
    }
    boundarySkip = buildSkipTable(boundaryBytes);
    this.input = input;
    
    this.partsById = new Hashtable();
    this.parts = new Vector();
    // On success the stream is left at the start of the first delimiter, not after it, which is
    // why getPart skips boundaryBytes.length first.
    if(!findBoundary(boundaryBytes, boundarySkip, input)) {
      throw new IOException("no initial boundary");
    }
  }

  private void readPart(BufferChainStream input) throws IOException {
    String line;
    Hashtable headers;
    ByteChunk body;
    
    headers = new Hashtable();
    // Header lines run until the first empty line or end of data; everything after that is the
    // body.
    while((line = readLine(input)) != null) {
      if(line.length() <= 0) { break; }
      
      int i;
      
      i = line.indexOf(':');
      if(i != -1) {
        // Header names are trimmed and lowercased, so the lookup of "content-id" is
        // case-insensitive.
        headers.put(line.substring(0, i).trim().toLowerCase(), line.substring(i + 1).trim());
      } else {
        new StringBuffer().append("Malformed entity header: ").append(line).toString();
      }
    }
    
    body = input.remainingChunks();
    if(body != null) {
      Object[] bodyPart;
      String bodyId;
      
      bodyPart = new Object[] {headers, body};
      // Parts without a Content-ID are still kept in parts but cannot be found through getPart.
      if((bodyId = (String)headers.get("content-id")) != null) {
        partsById.put(bodyId, bodyPart);
      }
      parts.addElement(bodyPart);
    }
  }

  public final InputStream getPart(String partId) throws IOException {
    Object[] part;
    
    // Each pass parses one more part; once the closing delimiter has been seen the input is null
    // and only the table lookup remains, returning null for unknown ids.
    while(this.input != null && !partsById.containsKey(partId)) {
      if(this.input == null) {
        throw new IllegalStateException("no more parts left");
      } else {
        boolean moreParts;
        int byte1, byte2;

        this.input.skip(boundaryBytes.length);
        byte1 = this.input.read();
        byte2 = this.input.read();
        // After the delimiter, CRLF means another part follows and "--" means the closing
        // delimiter; anything else is rejected.
        if(byte1 == '\r' && byte2 == '\n') {
          // The mark is set at the start of the part's headers, so chunksSinceMark later yields
          // exactly headers plus body up to the next delimiter.
          this.input.mark(0x7fffffff);
          moreParts = true;
        } else if(byte1 == '-' && byte2 == '-') {
          moreParts = false;
        } else {
          throw new IOException("malformed MIME");
        }
        
        if(moreParts) {
          if(findBoundary(boundaryBytes, boundarySkip, this.input)) {
            readPart(new BufferChainStream(this.input.chunksSinceMark()));
          } else {
            throw new IOException("missing boundary");
          }
        } else {
          // Dropping the input and search tables marks parsing as finished, which ends the while
          // loop on this and every later call.
          this.input = null;
          boundaryBytes = null;
          boundarySkip = null;
          parts.trimToSize();
        }
      }
    }
    
    part = (Object[])partsById.get(partId);
    if(part != null) {
      return new BufferChainStream((ByteChunk)part[1]);
    } else {
      return null;
    }
  }
  
  private static Class selfClass;
  
  /**
   * Reads name=value pairs after the first ';' into a table with lowercased names. A segment
   * without '=' is passed over to the next ';', and a value that parseToken cannot read stops
   * parsing, keeping the pairs found so far.
   */
  private static Hashtable parseParams(String str) {
    Hashtable result;
    int index, nextIndex;
    StringBuffer sb;
    
    result = new Hashtable();
    sb = new StringBuffer();
    index = str.indexOf(';');
    findparam: while(index != -1) {
      index++;
      nextIndex = str.indexOf('=', index);
      if(nextIndex <= 0) {
        if(selfClass == null) {
          selfClass = loadClass("bg");
        }
        index = str.indexOf(';', index);
      } else {
        String paramName;
        int terminus;
        
        paramName = str.substring(index, nextIndex).trim().toLowerCase();
        sb.setLength(0);

        terminus = parseToken(str, nextIndex + 1, sb);
        if(terminus > 0) {
          result.put(paramName, sb.toString());
        } else {
          if(selfClass == null) {
            selfClass = loadClass("bg");
          }
          break findparam;
        }
        
        index = str.indexOf(';', terminus);
      }
    }

    return result;
  }
  
  /**
   * Appends the value starting at start to sb and returns the index just past it, or -1 if the
   * string ends too early. Leading characters up to 32 are skipped; a quoted value has its escapes
   * resolved, for example "a\"b" yields a"b. An unquoted token stops at whitespace, a separator or
   * the end.
   */
  private static int parseToken(String str, int start, StringBuffer sb) {
    int len;
    
    len = str.length();
    
    try {
      char c;
      
      // Running off the end here, for example after a trailing '=', throws
      // IndexOutOfBoundsException and gives -1.
      for(c = str.charAt(start); 
           c <= 32; 
           c = str.charAt(++start)) { /* do nothing */ }
      
      if(c == '\"') {
        ++start;
        for (;;) {
          c = str.charAt(start);
          if (c == '\"') {
            start++;
            return start;
          }
          if (c == '\\') {
            start++;
            c = str.charAt(start);
            sb.append(c);
          } else {
            sb.append(c);
          }
          start++;
        }
      }

      tokenloop:
      do {
        // The first character is appended before any check, so a token is never empty.
        sb.append(c);
        start++;
        if(start >= len) { 
          return start;
        }
        
        c = str.charAt(start);
        if(c <= 32) { 
          break tokenloop; 
        }
        // A separator character ends the token
        switch(c) {
          case '"':
          case '(':
          case ')':
          case ',':
          case '/':
          case ':':
          case ';':
          case '<':
          case '=':
          case '>':
          case '?':
          case '@':
          case '[':
          case '\\':
          case ']':
            break tokenloop;
          default:
            break;
        }
      } while(true) ;
      
      return start;
    } catch(IndexOutOfBoundsException e) {
      return -1;
    }
  }
  
  
  /* BYTE SEARCHING */
  
  private static int[] buildSkipTable(byte[] needle) {
    int[] skip;
    int needleLen;
    
    skip = new int[256];
    needleLen = needle.length;

    for (int i = 0; i < skip.length; i++) {
      skip[i] = needleLen;
    }
    
    for (int i = 0; i < needleLen - 1; i++) {
      int b;
      
      b = (int)needle[i] & 255;
      skip[b] = needleLen - 1 - i;
    }
    
    return skip;
  }

  private static boolean findBoundary(byte[] needle, int[] skip, BufferChainStream haystack)
      throws StreamException {
    int needleLen;
    
    needleLen = needle.length;
    do {
      int ahead, haystackLen;
      
      // Returns false once fewer bytes than the needle remain, meaning no further delimiter
      // exists.
      haystackLen = haystack.ensureAvailable(needleLen, true);
      if(haystackLen < needleLen) { return false; }
      
      ahead = haystack.peek(needleLen - 1);
      // The last byte is compared first; only on a match is the rest of the needle compared.
      if(needle[needleLen - 1] == ahead) {
        if(haystack.matches(0, needle, needleLen - 1)) {
          return true;
        }
      }
      
      // The peeked value is masked to 0–255 so it can index the 256-entry skip table.
      ahead &= 255;
      ahead = skip[ahead];
      
      haystack.skip(ahead);
    } while(true);
  }
  
  /**
   * Returns one line without its CRLF or LF, the empty string for a blank line, or null only when
   * the stream is already at its end; a CR not followed by LF is kept in the line.
   */
  private static String readLine(InputStream input) throws IOException {
    int ch;
    StringBuffer sb;
    
    ch = input.read();
    if(ch == -1) { return null; }
    
    sb = new StringBuffer();
    while(ch != -1 && ch != '\n') {
      if(ch == '\r') {
        ch = input.read();
        if(ch == '\n' || ch == -1) {
          break;
        } else {
          sb.append('\r');
        }
      } else {
        sb.append((char)ch);
        ch = input.read();
      }
    }
    
    return sb.toString();
  }
  
  /**
   * A missing class is reported as NoClassDefFoundError, carrying the original message, so callers
   * need not handle a checked exception.
   */
  private static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch(ClassNotFoundException e) {
      NoClassDefFoundError ex = new NoClassDefFoundError(e.getMessage());
      throw ex;
    }
  }
  
}
