/*
 * Maps the numeric genre codes 0 to 125 to display names through a fixed table of shared
 * instances. Each public static field is built with its code and name, and the private array known
 * lists the same instances in code order, so getName can index it directly by code. A caller such
 * as a tag reader hands getName an int and gets back a name, or "unknown" when the code falls
 * outside the table. The constructor is private, so the instances declared here are the only Genre
 * objects.
 */
package com.pelratix.utils.music;

public class Genre{

  /**
   * Narrows the code to a byte; every code in use is between 0 and 125, so it fits in a signed
   * byte without wrapping.
   */
  private Genre(int c, String n){val=(byte)c;name=n;}

  /**
   * Looks the name up by array position, not by the val field, so it relies on known listing each
   * instance at the index equal to its code; for example getName(17) returns known[17].name, which
   * is "Rock".
   */
  public static String getName(int i){
    // Covers negative codes and codes past the last entry, so 126, 127 or -1 return "unknown"
    // instead of throwing. A caller passing a raw byte gets sign extension first, so a stored byte
    // of 0xFF arrives as -1 and takes this path.
    if(i < 0 || i >= known.length)return "unknown";
    return known[i].name;
  }
  
  /**
   * Numeric code given at construction; getName does not read it.
   */
  byte val;
  /**
   * Display name returned by getName for this instance's code.
   */
  String name;

  /**
   * Code 0 starts the run; each following field takes the next code, with no gaps, up to 125.
   */
  public static Genre blues=new Genre(0,"Blues");
  public static Genre classicRock=new Genre(1,"Classic Rock");
  public static Genre country=new Genre(2,"Country");
  public static Genre dance=new Genre(3,"Dance");
  public static Genre disco=new Genre(4,"Disco");
  public static Genre funk=new Genre(5,"Funk");
  public static Genre grunge=new Genre(6,"Grunge");
  public static Genre hiphop=new Genre(7,"Hip-Hop");
  public static Genre jazz=new Genre(8,"Jazz");
  public static Genre metal=new Genre(9,"Metal");
  public static Genre newage=new Genre(10,"New Age");
  public static Genre oldies=new Genre(11,"Oldies");
  public static Genre other=new Genre(12,"Other");
  public static Genre pop=new Genre(13,"Pop");
  public static Genre randb=new Genre(14,"R&B");
  public static Genre rap=new Genre(15,"Rap");
  public static Genre reggae=new Genre(16,"Reggae");
  public static Genre rock=new Genre(17,"Rock");
  public static Genre techno=new Genre(18,"Techno");
  public static Genre industrial=new Genre(19,"Industrial");
  public static Genre alternative=new Genre(20,"Alternative");
  public static Genre ska=new Genre(21,"Ska");
  public static Genre deathmetal=new Genre(22,"Death Metal");
  public static Genre pranks=new Genre(23,"Pranks");
  public static Genre soundtrack=new Genre(24,"Soundtrack");
  public static Genre eurotechno=new Genre(25,"Euro-Techno");
  public static Genre ambient=new Genre(26,"Ambient");
  public static Genre triphop=new Genre(27,"Trip-Hop");
  public static Genre vocal=new Genre(28,"Vocal");
  public static Genre jazzfusion=new Genre(29,"Jazz+Funk");
  public static Genre fusion=new Genre(30,"Fusion");
  public static Genre trance=new Genre(31,"Trance");
  public static Genre classical=new Genre(32,"Classical");
  public static Genre instrumental=new Genre(33,"Instrumental");
  public static Genre acid=new Genre(34,"Acid");
  public static Genre house=new Genre(35,"House");
  public static Genre game=new Genre(36,"Game");
  public static Genre soundclip=new Genre(37,"Sound Clip");
  public static Genre gospel=new Genre(38,"Gospel");
  public static Genre noise=new Genre(39,"Noise");
  public static Genre altrock=new Genre(40,"AlternRock");
  public static Genre bass=new Genre(41,"Bass");
  public static Genre soul=new Genre(42,"Soul");
  public static Genre punk=new Genre(43,"Punk");
  public static Genre space=new Genre(44,"Space");
  public static Genre meditative=new Genre(45,"Meditative");
  public static Genre instrumentalpop=new Genre(46,"Instrumental Pop");
  public static Genre instrumentalrock=new Genre(47,"Instrumental Rock");
  public static Genre ethnic=new Genre(48,"Ethnic");
  public static Genre gothic=new Genre(49,"Gothic");
  public static Genre darkwave=new Genre(50,"Darkwave");
  /**
   * From here the field names are a letter followed by the code, but the constructor arguments,
   * not the field name, set the code and display name.
   */
  public static Genre t51=new Genre(51,"Techno-Industrial");
  public static Genre t52=new Genre(52,"Electronic");
  public static Genre t53=new Genre(53,"Pop-Folk");
  public static Genre t54=new Genre(54,"Eurodance");
  public static Genre t55=new Genre(55,"Dream");
  public static Genre t56=new Genre(56,"Southern Rock");
  public static Genre t57=new Genre(57,"Comedy");
  public static Genre t58=new Genre(58,"Cult");
  public static Genre f59=new Genre(59,"Gangsta");
  public static Genre d60=new Genre(60,"Top 40");
  public static Genre d61=new Genre(61,"Christian Rap");
  public static Genre d62=new Genre(62,"Pop/Funk");
  public static Genre d63=new Genre(63,"Jungle");
  public static Genre d64=new Genre(64,"Native American");
  public static Genre d65=new Genre(65,"Cabaret");
  public static Genre d66=new Genre(66,"New Wave");
  public static Genre d67=new Genre(67,"Psychadelic");
  public static Genre d68=new Genre(68,"Rave");
  public static Genre d69=new Genre(69,"Showtunes");
  public static Genre d70=new Genre(70,"Trailer");
  public static Genre d71=new Genre(71,"Lo-Fi");
  public static Genre d72=new Genre(72,"Tribal");
  public static Genre d73=new Genre(73,"Acid Punk");
  public static Genre d74=new Genre(74,"Acid Jazz");
  public static Genre d75=new Genre(75,"Polka");
  public static Genre d76=new Genre(76,"Retro");
  public static Genre d77=new Genre(77,"Musical");
  public static Genre d78=new Genre(78,"Rock & Roll");
  public static Genre d79=new Genre(79,"Hard Rock");
  public static Genre d80=new Genre(80,"Folk");
  public static Genre d81=new Genre(81,"Folk-Rock");
  public static Genre d82=new Genre(82,"National Folk");
  public static Genre d83=new Genre(83,"Swing");
  public static Genre d84=new Genre(84,"Fast Fusion");
  public static Genre d85=new Genre(85,"Bebob");
  public static Genre d86=new Genre(86,"Latin");
  public static Genre d87=new Genre(87,"Revival");
  public static Genre d88=new Genre(88,"Celtic");
  public static Genre d89=new Genre(89,"Bluegrass");
  public static Genre d90=new Genre(90,"Avantgarde");
  public static Genre d91=new Genre(91,"Gothic Rock");
  public static Genre d92=new Genre(92,"Progressive Rock");
  public static Genre d93=new Genre(93,"Psychedelic Rock");
  public static Genre d94=new Genre(94,"Symphonic Rock");
  public static Genre d95=new Genre(95,"Slow Rock");
  public static Genre d96=new Genre(96,"Big Band");
  public static Genre d97=new Genre(97,"Chorus");
  public static Genre d98=new Genre(98,"Easy Listening");
  public static Genre d99=new Genre(99,"Acoustic");
  public static Genre d100=new Genre(100,"Humour");
  public static Genre d101=new Genre(101,"Speech");
  public static Genre d102=new Genre(102,"Chanson");
  public static Genre d103=new Genre(103,"Opera");
  public static Genre d104=new Genre(104,"Chamber Music");
  public static Genre d105=new Genre(105,"Sonata");
  public static Genre d106=new Genre(106,"Symphony");
  public static Genre d107=new Genre(107,"Booty Bass");
  public static Genre d108=new Genre(108,"Primus");
  public static Genre d109=new Genre(109,"Porn Groove");
  public static Genre d110=new Genre(110,"Satire");
  public static Genre d111=new Genre(111,"Slow Jam");
  public static Genre d112=new Genre(112,"Club");
  public static Genre d113=new Genre(113,"Tango");
  public static Genre d114=new Genre(114,"Samba");
  public static Genre d115=new Genre(115,"Folklore");
  public static Genre d116=new Genre(116,"Ballad");
  public static Genre d117=new Genre(117,"Power Ballad");
  public static Genre d118=new Genre(118,"Rhythmic Soul");
  public static Genre d119=new Genre(119,"Freestyle");
  public static Genre d120=new Genre(120,"Duet");
  public static Genre d121=new Genre(121,"Punk Rock");
  public static Genre d122=new Genre(122,"Drum Solo");
  public static Genre d123=new Genre(123,"A capella");
  public static Genre d124=new Genre(124,"Euro-House");
  /**
   * Last entry, code 125; adding a genre needs a new field with code 126 appended at the end of
   * known, or getName will not find it.
   */
  public static Genre dancehall=new Genre(125,"Dance Hall");

  /**
   * Declared after all the fields because static initializers run in textual order; placed above
   * them, every slot would hold null and getName would throw a NullPointerException. Its 126
   * entries must stay in code order, since the index is the code. The trailing comma inside the
   * braces is legal Java and adds no element.
   */
  private static Genre[] known={blues,classicRock,country,dance,disco,funk,grunge,hiphop,jazz,metal,newage,oldies,other,pop,randb,rap,reggae,rock,techno,
				industrial,alternative,ska,deathmetal,pranks,soundtrack,eurotechno,ambient,triphop,vocal,jazzfusion,fusion,trance,classical,
				instrumental,acid,house,game,soundclip,gospel,noise,altrock,bass,soul,punk,space,meditative,instrumentalpop,
				instrumentalrock,ethnic,gothic,darkwave,t51,t52,t53,t54,t55,t56,t57,
				t58,f59,d60,d61,d62,d63,d64,d65,d66,d67,d68,d69,d70,d71,d72,d73,d74,
				d75,d76,d77,d78,d79,d80,d81,d82,d83,d84,d85,d86,d87,d88,d89,d90,d91,
				d92,d93,d94,d95,d96,d97,d98,d99,d100,d101,d102,d103,d104,d105,d106,
				d107,d108,d109,d110,d111,d112,d113,d114,d115,d116,d117,d118,d119,
				d120,d121,d122,d123,d124,dancehall,};
  
}
