package Int.ecb.gesmescb.xml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/** Output stream writing into a random access file. Bytes are written at the
 * current file pointer, so a writer may seek back to fill in text it has
 * reserved room for, and carry on at the end afterwards. The file is emptied
 * when the stream is opened. The whole content written can be read back with
 * <code>toString()</code>, even after the stream is closed.
 */

public class RandomFileOutputStream extends OutputStream {
   /** The file written into.
    */
   private final File file;

   /** Random access to the file written into.
    */
   private final RandomAccessFile randomFile;

   /** Constructor writing into a temporary file, which is deleted when the
    * virtual machine exits.
    */
   public RandomFileOutputStream() throws IOException {
      this(createTempFile());
   }

   /** Constructor writing into the named file.
    */
   public RandomFileOutputStream(final String filename) throws IOException {
      this(new File(filename));
   }

   /** Constructor writing into the given file.
    */
   public RandomFileOutputStream(final File file) throws IOException {
      this.file= file;
      this.randomFile= new RandomAccessFile(file, "rw");
      // Like a FileOutputStream, start with an empty file.
      this.randomFile.setLength(0);
   }

   /** Creates the temporary file for the constructor without a file.
    */
   private static File createTempFile() throws IOException {
      final File tempFile= File.createTempFile("RandomFileOutputStream.", ".xml");
      tempFile.deleteOnExit();
      return tempFile;
   }

   /** Writes one byte at the file pointer.
    */
   public void write(final int b) throws IOException {
      randomFile.write(b);
   }

   /** Writes bytes at the file pointer.
    */
   public void write(final byte[] b, final int off, final int len) throws
         IOException {
      randomFile.write(b, off, len);
   }

   /** Closes the random access file.
    */
   public void close() throws IOException {
      randomFile.close();
   }

   /** Returns the current position in the file, that is the number of bytes
    * before the point where the next byte is written.
    */
   public long getFilePointer() throws IOException {
      return randomFile.getFilePointer();
   }

   /** Returns the random access file, to seek or to change its length.
    */
   public RandomAccessFile getRandomFile() {
      return randomFile;
   }

   /** Returns the content of the file, decoded in the platform's default
    * encoding, or the empty string if it cannot be read.
    */
   public String toString() {
      final ByteArrayOutputStream content= new ByteArrayOutputStream();
      try {
         final InputStream in= new FileInputStream(file);
         try {
            final byte[] chunk= new byte[8192];
            int count;
            while ((count= in.read(chunk)) >= 0) {
               content.write(chunk, 0, count);
            }
         } finally {
            in.close();
         }
      } catch (IOException ioe) {
         return "";
      }
      return content.toString();
   }
}
