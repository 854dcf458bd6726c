package com.pelratix.utils.music;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/** This class identifies GIF files which are zero length or one pixel
 * GIFs.
 */
public class IdentifyEmptyGif {

    /**
     * The first three bytes of every GIF file.
     */
    private static final byte[] GifSignature = new byte[]{
			(byte)0x47, // G
    			(byte)0x49, // I
    			(byte)0x46  // F
    };

    /**
     * Files larger than this are never reported as one pixel. It is also the read buffer size.
     */
    public static final int MaxOnePixelSize = 1000;

    /** constructor
     * @param f - file to check
     */
    public IdentifyEmptyGif(File f){
	theFile = f;
    }

    /** method identifies 0 length files
     * @return true if file is a 0 length file
     */
    public boolean isEmpty(){
	// A missing or unreadable file also counts as empty.
	if(!theFile.exists()) return true;
	if(!theFile.canRead()) return true;
	if(theFile.length() == 0) return true;
	return false;
    }
    
    /** method determines if file passed in to constructor is a 1 pixel GIF
     * @return true if file is a 1 pixel gif
     */
    public boolean isOnePixel() throws FileNotFoundException, IOException {
	// The whole file fits in the buffer. In a shorter file, the unread tail of the buffer stays
	// zero.
	if(theFile.length() > MaxOnePixelSize) return false;
	FileInputStream fis = new FileInputStream(theFile);
	byte[] buffer = new byte[MaxOnePixelSize];
	fis.read(buffer);
	fis.close();
	if(!com.pelratix.utils.misc.ByteArrayUtils.startsWith(buffer,0,GifSignature))
	    return false;
	// Bytes 3 to 5 hold the version. An unknown version is only logged, and the size check still
	// runs.
	String gfVer = new String(buffer,3,3);
	if(!gfVer.equalsIgnoreCase("87a") && !gfVer.equalsIgnoreCase("89a"))
	    System.err.println("interesting, unknown GIF version " + gfVer);
	// The screen width and height are two-byte fields at offsets 6 and 8. Only a width and height
	// of exactly 1 give true.
	int curOff = 6;
	int rasWid =
	    com.pelratix.utils.misc.ByteArrayUtils.intFromByteArray(buffer,curOff,2);
	curOff+=2;
	int rasHgt = 
	    com.pelratix.utils.misc.ByteArrayUtils.intFromByteArray(buffer,curOff,2);
	curOff+=2;
	if(rasWid==1 && rasHgt==1) return true;
	return false;
    }

    private void furtherParsing(byte[] buffer, int curOff, int bufflen){
	// screen descriptor
	byte flags = buffer[curOff++];
	boolean mFlag = (flags & 0x80) != 0;
	int cRes = 1+((flags & 0x70) >> 4);
	// The low 3 bits give the color count as a power of two. For example, 7 gives 1 << 8 = 256
	// entries, which is 768 bytes of table.
	int cPix = 1 << (1 + (flags & 0x7));
	byte backColor = buffer[curOff++];
	byte pixAspect = buffer[curOff++];
	// end screen descriptor
	if(mFlag){
	    curOff += 3 * cPix; // skip the color table
	}
	// scan forward to the image separator ','
	int i=0;
	// Octal 054 is ','. The scan stops at bufflen if no separator is found.
	for(;i+curOff<bufflen && buffer[i+curOff] != (byte)'\054';i++){
	}
	curOff+=i;
	// image descriptor
	int iLeft = com.pelratix.utils.misc.ByteArrayUtils.intFromByteArray(buffer,curOff,2);
	curOff+=2;
	int iTop = com.pelratix.utils.misc.ByteArrayUtils.intFromByteArray(buffer,curOff,2);
	curOff+=2;
	int iWidth = com.pelratix.utils.misc.ByteArrayUtils.intFromByteArray(buffer,curOff,2);
	curOff+=2;
	int iHeight = com.pelratix.utils.misc.ByteArrayUtils.intFromByteArray(buffer,curOff,2);
	curOff+=2;
	int packed = buffer[curOff++];
    }

    /**
     * Prints true or false only for a non-empty file. An empty file prints nothing.
     */
    public static void main(String args[]){
	if(args.length != 1){
	    System.out.println("Usage: java com.pelratix.utils.music.IdentifyEmptyGif <filename>\n\n");
	    System.exit(1);
	}
	try {
	    File f = new File(args[0]);
	    IdentifyEmptyGif op = new IdentifyEmptyGif(f);
	    if(!op.isEmpty())
		System.out.println(op.isOnePixel());
	}
	catch(Exception e){
	    System.err.println(e);
	    e.printStackTrace();
	}
    }
    
    private File theFile;
    public static volatile String revision = "$Revision: 1.1 $";
}
