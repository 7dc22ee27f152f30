/*
 * Loads classpath resources into memory and decodes them as text. bytesFromFile reads a resource
 * into a buffer that grows as needed. The two string methods decode those bytes with the given
 * charset, and getParsedLanguage also splits the text on '$'. On any exception these methods print
 * the stack trace and return null.
 */
import java.io.InputStream;

public class BsIoUtil {

  public static String[] getParsedLanguage(String pFile, String pEncoding, int noOfStrings ){
    try{
      String defaultString = new String(bytesFromFile(pFile), pEncoding);
      String[] arr = new String[noOfStrings];
      int start = 1;
      int pos = 0;

     for (int i = 0; i < noOfStrings; i++){
       // The first character is skipped, and each piece runs up to the next '$'. For example,
       // "#a$b$" with noOfStrings 2 gives "a" and "b". If there are too few '$', substring throws
       // and null is returned.
       pos = defaultString.indexOf('$', start);
       arr[i] = defaultString.substring(start, pos);
       start = pos+1;
     }

      return arr;
    }
    catch(Exception ex){
      ex.printStackTrace();
    }
    return null;
  }

  public static String stringFromTextFile(String pFile, String pEncoding){
    try{
      return new String(bytesFromFile(pFile), pEncoding);

    }
    catch(Exception ex){
      ex.printStackTrace();
    }
    return null;
  }


  public static byte[] bytesFromFile(String pFile){
    InputStream is = null;
    try{
      System.out.println(pFile);
      is = new BsIoUtil().getClass().getResourceAsStream(pFile);
      byte[] b = new byte[3072];
      int pos = 0;
      int ret = -1;
      while ((ret = is.read())!=-1){
        // When the buffer is full it is doubled (3072, then 6144) and the bytes read so far are
        // copied over.
        if (pos == b.length){
          byte[] more = new byte[b.length * 2];
          System.arraycopy(b, 0, more, 0, pos);
          b = more;
        }
        b[pos] = (byte) ret;
        pos++;

      }
      is.close();
      // The bytes are trimmed to the count actually read.
      byte[] returnArr = new byte[pos];
      for (int i = 0; i < pos; i++){
        returnArr[i] = b[i];
      }
      return returnArr;

    }
    catch(Exception ex){
      ex.printStackTrace();
      try{
        if (is != null) is.close();
      }
      catch(Exception e){
      }
    }
    return null;
  }
}
