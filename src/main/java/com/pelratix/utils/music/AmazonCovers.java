/*
 * Searches the Amazon product service for music matching keywords and saves the first match's
 * cover images. The constructor turns the keywords into a query URL. obtainUrls fetches the XML
 * reply once, parses it with parseResponse into AlbumInfo records, passes them through
 * orderByMatch and caches them in albumData. createFilesFromURLs reuses that cache, fetching if it
 * is empty, writes the first record's ASIN, title and artist to a text file, and downloads up to
 * three image sizes through retrieveImageFile, deleting one-pixel placeholder GIFs. safeMode
 * decides whether existing image files are kept, and main drives the whole path from command-line
 * arguments.
 */
package com.pelratix.utils.music;

import com.pelratix.utils.collections.TextTree;
import com.pelratix.utils.misc.TimeUtils;
import com.pelratix.utils.net.FetchURL;
import com.pelratix.utils.xml.XMLException;
import com.pelratix.utils.xml.XMLTreeBuildingReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * a utility class that fetches cover art from Amazon.com
 * it depends on AWS (Amazon Web Services), using the subscription
 * and affiliate ids from the PropertyLoader.
 */


public class AmazonCovers{
    /**
     * The complete request URL, built once in the constructor and fetched by obtainUrls.
     */
    String fullURL = null;
    String keys;
    /**
     * When true, an image is downloaded only if its target file does not yet exist; set by the
     * constructor or setSafe.
     */
    boolean safeMode = false;
    /**
     * Cache of parsed results; null means either not fetched yet or the last fetch failed, and in
     * both cases obtainUrls makes a new request.
     */
    protected AlbumInfo [] albumData = null;


    private static final int AMAZON_RESULTS_PER_PAGE = 10;


    private static final String [] otherKeys = {
       "Orchestra",
       "Conductor",
       "Composer",
       "MusicLabel",
       "MusicLabel",
       "Artist",
       "Title"
       };

    /**
     * keys is encoded by makeUrlSafe before being embedded, and classicalFlag picks the Classical
     * search index instead of Music. The subscription and affiliate ids are read from
     * PropertyLoader here, so later changes to them do not affect this object's URL.
     */
    public AmazonCovers( String keys, boolean classicalFlag, boolean safe ){

       // the keyword txt needs to be url safe (ie, a space = %20)
       keys = makeUrlSafe( keys );
       String mode = (classicalFlag ? "&SearchIndex=Classical" : "&SearchIndex=Music");
       safeMode = safe;

       String firstPart = "http://webservices.amazon.com/onca/xml?Service=AWSECommerceService" +
          "&SubscriptionId=" + PropertyLoader.getInstance().getAmazonSubscriptionId() +
          "&AssociateTag=" + PropertyLoader.getInstance().getAmazonAffiliateId() + 
          "&Operation=ItemSearch&Keywords=";
       String lastPart = "&Sort=salesrank&ResponseGroup=Medium";
       // Example: keys "Bach%20Cello" with classicalFlag true end the URL with
       // "Keywords=Bach%20Cello&SearchIndex=Classical&Sort=salesrank&ResponseGroup=Medium".
       fullURL = firstPart + keys + mode + lastPart;

       Logger.getLogger("global").log( Level.FINEST, "AmazonCovers constructed with  " + keys );

    }

    /**
     * Encodes a keyword string for a query while leaving existing %20 sequences intact, so input
     * already joined with %20, as main builds it, is not encoded twice. Null or empty input gives
     * "". Example: Bob & "Ray" 50% becomes Bob%20%26%20%22Ray%22%2050%25.
     */
    protected String makeUrlSafe( String arg ){

       if ( arg == null || arg.length()==0 )
          return "";

       StringBuffer sb = new StringBuffer();
       for ( int i=0;i<arg.length();i++ ){
          char c = arg.charAt(i);
          if ( c==' '){
             sb.append( "%20" );
          }
          else if(c=='%'){
             // A % counts as an existing escape only when the next two characters are "20"; those
             // two digits are then passed through unchanged by later iterations. Any other %,
             // including one among the last two characters, becomes %25.
             if (i<arg.length()-2){
                char q1 = arg.charAt(i+1);
                char q2 = arg.charAt(i+2);
                if ( q1 =='2' && q2=='0'){
                   // already safe, keep it
                   sb.append(c);
                }
                else{
                   sb.append("%25");
                }
             }
             else{
                sb.append("%25");
             }
          }
          else if (c=='"'){
             sb.append("%22");
          }
          else{
             // a query delimiter or a character outside ASCII is encoded, a whole code point at a time
             int end = i + Character.charCount( arg.codePointAt(i) );
             sb.append( URLEncoder.encode( arg.substring( i, end ), StandardCharsets.UTF_8 ) );
             // Moving i to end-1 lets the loop's i++ land on the next code point; without it the
             // low surrogate of a pair would be encoded a second time on its own.
             i = end - 1;
          }
       }

       return sb.toString();
    }

    // set to false to overwrite existing files
    public void setSafe( boolean arg ){
       safeMode=arg;
    }



    /**
     * obtain the image URLs from Amazon, for further processing
     * @return an array of AlbumInfo (cover info) objects
     * @see AlbumInfo
     */
    public AlbumInfo [] obtainUrls() throws AmazonException{

       // A second call returns the same cached array without a new request; only a null cache
       // triggers a fetch.
       if ( albumData != null )
          return albumData;

       String answer = null;
       try{
          // Missing ids raise an exception that the general catch below logs, so the caller
          // receives NoRecordsFound rather than this message.
          if ( PropertyLoader.getInstance().getAmazonAffiliateId()==null ||
               PropertyLoader.getInstance().getAmazonSubscriptionId()==null )
             throw(new RuntimeException( "null found in Affiliate or SubscriptionId" ));

          if ( PropertyLoader.getInstance().wantDebug() )
             System.out.println( fullURL );

          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          // The whole reply is buffered in memory, then turned into a String with the platform
          // default charset.
          FetchURL f = new FetchURL( fullURL, PropertyLoader.getInstance().getProxyWanted(), baos );
          f.setHttpWaitTime( PropertyLoader.getInstance().getHttpWaitTime() );
          f.processRequest();
          answer = baos.toString();
          // parseResponse gives null for an invalid request or an error reply, and an empty array
          // when no Item is present; only null leads to NoRecordsFound, so callers must handle an
          // empty result themselves.
          albumData = parseResponse( answer );
          albumData = orderByMatch( albumData );
       }
       catch( XMLException xe ){
          Logger.getLogger("global").log( Level.SEVERE, "XML error ", xe );
          Logger.getLogger("global").log( Level.INFO, answer );
       }
       catch( Exception e ){
          Logger.getLogger("global").log( Level.SEVERE, "exception", e );
       }

       // Failures above are logged, not rethrown; a null albumData here turns any failed fetch or
       // parse into NoRecordsFound.
       if ( albumData == null )
          throw NoRecordsFound;

       return albumData;
    }


    /**
     * a utility class that holds information about albums
     * available from Amazon. In fact, this is the core
     * primative data Amazon provides about the available records.
     * Note the fields here could be null, if Amazon did not supply them.
     */
    class AlbumInfo{

        /**
         * Item identifier; createFilesFromURLs writes it as the first line of the ASIN file.
         */
        String asin;
        String title;
        String artist;
        /**
         * URLs of the three image sizes; each stays null when the reply has no matching image
         * element.
         */
        String large;
        String medium;
        String small;


        /**
         * Returns "" when asin, title and artist are all null; otherwise six newline-terminated
         * lines in field order, with absent fields printed as "null".
         */
        public String toString(){
           StringBuffer sb = new StringBuffer();

           // see if we have anything resembling a record here
           if ( asin==null && title==null && artist==null )
              ;
           else{
              sb.append(asin).append("\n");
              sb.append(title).append("\n");
              sb.append(artist).append("\n");
              sb.append(large).append("\n");
              sb.append(medium).append("\n");
              sb.append(small).append("\n");
           }
           return sb.toString();
        }
    }


    /**
     * Builds a tree from the XML reply and copies the first Item into an AlbumInfo, so the array
     * holds at most one record. Returns null when IsValid is false or an Error element appears,
     * and an empty array when Items or Item is missing. An IOException is logged and also yields
     * an empty array, since the record is added only after all reading succeeds.
     */
    protected AlbumInfo [] parseResponse( String arg ){

       ArrayList<AlbumInfo> aiList = new ArrayList<AlbumInfo>();

       try{
          // In debug mode the raw reply is written to musicutil plus a UTC time stamp plus .txt in
          // the system temp directory, with a separator appended to the directory if it lacks one.
          if ( PropertyLoader.getInstance().wantDebug() ){
             String time = TimeUtils.utcNow();
             String tmpPath = System.getProperty("java.io.tmpdir");
             if ( ! tmpPath.endsWith( System.getProperty( "file.separator" ) ) )
                tmpPath += System.getProperty( "file.separator" );
             String dumpSpec = tmpPath  + "musicutil" + time + ".txt";
             PrintStream ps = new PrintStream( new FileOutputStream( new File( dumpSpec ) ) );
             ps.println( arg );
             ps.println("\n");
             ps.flush();
             ps.close();
          }

          ByteArrayInputStream bais = new ByteArrayInputStream( arg.getBytes() );
           XMLTreeBuildingReader tbr = new XMLTreeBuildingReader( bais );
           TextTree result = tbr.buildTree();

           if ( PropertyLoader.getInstance().wantDebug() )
              System.out.println( result.toStringAsTree() );

           TextTree lotoitems = result.getSubTreeMatching( "Items" );
           if ( lotoitems == null )
              System.out.println( "can't find Items" );
           else {
              // Items must contain IsValid, because valid is used without a null check; its first
              // value decides whether the request was accepted.
              TextTree valid = lotoitems.getSubTreeMatching( "IsValid" );
              boolean validRequest  = valid.getFirstValueAsBoolean();
              if ( ! validRequest )
                 return null;

              // The Error search covers the whole reply tree, not just Items.
              TextTree errorTree = result.getSubTreeMatching( "Error" );
              if ( errorTree != null ){
                 System.err.println( errorTree.getValueMatching( "Message" ) );
                 return null;
              }

              // Only the first matching Item is read. ASIN is required, while the images, Artist
              // and Title are optional and stay null when absent.
              TextTree item  = lotoitems.getSubTreeMatching( "Item" );
              if ( item!=null ){
                 AlbumInfo rAI = new AlbumInfo();
                 rAI.asin = item.getSubTreeMatching( "ASIN" ).getFirstValue();

                 TextTree largeImg = item.getSubTreeMatching( "LargeImage" );
                 if ( largeImg != null )
                    rAI.large = largeImg.getSubTreeMatching( "URL" ).getFirstValue();

                 TextTree medImg = item.getSubTreeMatching( "MediumImage" );
                 if ( medImg != null )
                    rAI.medium = medImg.getSubTreeMatching( "URL" ).getFirstValue();

                 TextTree smallImg = item.getSubTreeMatching( "SmallImage" );
                 if ( smallImg != null )
                    rAI.small = smallImg.getSubTreeMatching( "URL" ).getFirstValue();

                 TextTree artTree = item.getSubTreeMatching( "Artist" );
                 if ( artTree != null )
                    rAI.artist = artTree.getFirstValue();

                 TextTree titleTree = item.getSubTreeMatching( "Title" );
                 if ( titleTree != null )
                    rAI.title = titleTree.getFirstValue();

                 aiList.add( rAI );
              }
           }
       }

       catch( IOException ioe ){
            Logger.getLogger("global").log( Level.FINEST, "AmazonCovers caught ", ioe );
            ioe.printStackTrace();
       }

       
       return aiList.toArray( new AlbumInfo[0] );
    }

    /**
     * Returns the array unchanged, so results keep the order of the reply; obtainUrls applies it
     * right after parsing.
     */
    protected AlbumInfo[] orderByMatch( AlbumInfo [] in ){

       return in;

    }

    /**
     * for the same keywords/mode as passed into the constructor,
     * fetch the found cover images and add them to the specified path
     */
    public void createFilesFromURLs( String path ) throws IOException, AmazonException{
       // obtainUrls either fills albumData or throws, so the length check below never sees null.
       if ( albumData==null )
           obtainUrls();
       // An empty result writes nothing, not even the ASIN file.
       if ( albumData.length < 1 )
          return;

       System.out.println( albumData[0].toString() );
       IdentifyEmptyGif ieg = null;
       File artFile = null;

       try{
          // save the ASIN here
          File asinFile = new File( path + CoverFinder.AsinFileName );
          FileOutputStream fos = new FileOutputStream( asinFile );
          if ( albumData[0].asin != null ){
             fos.write( albumData[0].asin.getBytes() );
             fos.write( "\n".getBytes() );
          }

          // dump out the key pieces we have
          if ( albumData[0].title != null ){
             fos.write( albumData[0].title.getBytes() );
             fos.write( "\n".getBytes() );
          }

          if ( albumData[0].artist != null ){
             fos.write( albumData[0].artist.getBytes() );
             fos.write( "\n".getBytes() );
          }

          // save the large file

          File tmp = new File( path + CoverFinder.CoverFileName );
          // Downloads when a URL is present and either safe mode is off or the file is missing;
          // for example, safe mode with an existing cover leaves that file untouched.
          if ( albumData[0].large != null &&
               ( ! safeMode || ! tmp.exists() )){
             artFile =
                retrieveImageFile( albumData[0].large,
                   PropertyLoader.getInstance().getProxyWanted(),
                   path + CoverFinder.CoverFileName );

             // Only files smaller than MaxOnePixelSize are inspected, so a full-size image skips
             // the placeholder check.
             if ( artFile.length() < IdentifyEmptyGif.MaxOnePixelSize ){
                // see if this is the ubiquitous empty gif
                ieg = new IdentifyEmptyGif( artFile );
                if ( ieg.isOnePixel() ){
                  // The placeholder is removed and its URL recorded in the ASIN file.
                  artFile.delete();
                  fos.write( ("cover " + albumData[0].large + " empty, deleted\n").getBytes() );
                }
             }
          }

          // save the medium file
          tmp = new File( path + CoverFinder.MediumFileName );
          // Same rules as the cover, applied to the medium image.
          if ( albumData[0].medium != null &&
               ( ! safeMode || ! tmp.exists() )){
             artFile =
                retrieveImageFile( albumData[0].medium,
                   PropertyLoader.getInstance().getProxyWanted(),
                   path + CoverFinder.MediumFileName );

             if ( artFile.length() < IdentifyEmptyGif.MaxOnePixelSize ){
                // see if this is the ubiquitous empty gif
                ieg = new IdentifyEmptyGif( artFile );
                if ( ieg.isOnePixel() ){
                  artFile.delete();
                  fos.write( ("medium " + albumData[0].medium + " empty, deleted\n").getBytes() );
                }
             }
          }

          // save the thumb file

          tmp = new File( path + CoverFinder.ThumbFileName );
          // Same rules again for the thumbnail; its note says "small" where the others say
          // "empty".
          if ( albumData[0].small != null &&
               ( ! safeMode || ! tmp.exists() )){
             artFile =
                retrieveImageFile( albumData[0].small,
                   PropertyLoader.getInstance().getProxyWanted(),
                   path + CoverFinder.ThumbFileName );

             if ( artFile.length() < IdentifyEmptyGif.MaxOnePixelSize ){
                // see if this is the ubiquitous empty gif
                ieg = new IdentifyEmptyGif( artFile );
                if ( ieg.isOnePixel() ){
                   artFile.delete();
                   fos.write( ("thumb " + albumData[0].small + " small, deleted\n").getBytes() );
                }
             }
          }
          fos.close();
       }
       catch( Exception e ){
          Logger.getLogger("global").log( Level.SEVERE, "exception in AmazonCovers", e );
       }
    }




    /**
     * given a URL for a file image (of any type)
     * fetch it and place it @path
     */
    protected File retrieveImageFile( String url, boolean wantProxy, String path )
       throws Exception{

       // The image is buffered fully in memory before any file is created, so a failed request
       // leaves no partial file at path.
       ByteArrayOutputStream baos = new ByteArrayOutputStream();
       FetchURL getUrl = null;
       try{
          getUrl = new FetchURL( url, wantProxy, baos );
       }
       catch( MalformedURLException mue ){
          Logger.getLogger("global").log( Level.SEVERE, "AmazonCovers caught ", mue );
          System.err.println( mue.getMessage() );
          // A malformed URL is logged and yields null instead of a file.
          return null;
       }
       getUrl.processRequest();
       HashMap ht = getUrl.getHeaders();
       // The header is looked up under "Content-Type:" with its colon. For a GIF reply the
       // extension changes, e.g. /m/cover.jpg becomes /m/cover.gif; anything after .jpg is
       // dropped, and path must contain .jpg in that case.
       String type = (String)ht.get( "Content-Type:" );
       String filePath = path;
       if ( type != null && type.equals( "image/gif" ) ){
          int iJpg = filePath.indexOf( ".jpg" );
          filePath = filePath.substring( 0, iJpg ) + ".gif";
       }

       File f = new File(filePath);
       // Any existing file at filePath is overwritten.
       FileOutputStream fos = new FileOutputStream( f );
       baos.writeTo( fos );
       fos.flush();
       fos.close();
       return f;
    }


    /**
     * Single instance thrown by obtainUrls when nothing could be fetched or parsed; it is created
     * with each AmazonCovers, so its stack trace points at construction rather than at the throw.
     */
    public final AmazonException NoRecordsFound = new AmazonException( "no records match keywords" );

    /**
     * Exceptions that are thrown for errors from Amazon
     */
    public class AmazonException extends Exception{
       /**
        * Package-private, and as a non-static inner class each instance is tied to an enclosing
        * AmazonCovers.
        */
       AmazonException( String message ){
          super( message );
       }
    }


    /**
     * print how to invoke this class from the command line, then exit
     * <br>
     * java com.pelratix.utils.music.AmazonCovers &lt;--safe&gt; &lt;--c&gt; &lt;keys&gt;
     * <br>
     * where: --safe keeps the system from overwriting existing jpg files
     * <br>
     * --c tells Amazon that you are doing classical
     * <br>
     * keys is the keywords to search for
     */
    public static void usage(){
       System.out.println( "usage:" );
       System.out.println( "   java com.pelratix.utils.music.AmazonCovers <--safe> <--c> <keys> " );
       System.out.println( "where: " );
       System.out.println( "        --safe keeps the system from overwriting existing jpg files" );
       System.out.println( "        --c tell Amazon we are doing classical" );
       System.out.println( "        <keys> is the keywords to search for" );
       // Exits with status 1, so main never continues past a usage call.
       System.exit(1);
    }

    /**
     * Options may appear anywhere: any argument starting with --safe sets safe mode and any other
     * starting with --c selects classical. The remaining arguments are joined with %20, a
     * separator following every argument but the last, e.g. --c Bach Cello Suites gives
     * Bach%20Cello%20Suites, which makeUrlSafe leaves intact. Images go to the working directory.
     */
    public static void main( String args [] ){

       if ( args.length < 1 )
          usage();

       boolean wantSafe = false;
       boolean wantClassical = false;
       MusicUtil.setPreferences();

       String keys = new String();
       for( int i=0;i<args.length;i++ ){
           if ( args[i].startsWith( "--" ) ){

              if ( args[i].startsWith( "--safe" ) )
                 wantSafe = true;
              else if ( args[i].startsWith( "--c" ) )
                 wantClassical = true;
              else {
                 System.err.println( "unknown option: " + args[i] );
                 usage();
              }
           }
           else {
              keys += args[i];
              if (i<args.length-1 )
                 keys += "%20";
           }
       }

       AmazonCovers ac = new AmazonCovers( keys, wantClassical, wantSafe );
       System.out.println( "pwd=" + System.getProperty( "user.dir" ) );

       try{
          // An AmazonException means no result was found; other failures print a stack trace, and
          // the final message is printed in every case.
          ac.createFilesFromURLs( System.getProperty( "user.dir" ) );
       }
       catch( AmazonException ae ){
          System.err.println( "no matching cover found" );
       }
       catch( Exception ioe ){
          ioe.printStackTrace();
       }
       System.out.println( "we are done" );
    }

    public static String revision = "$Revision: 1.9 $";


}
