/*
 * Holds tag name constants and a plain bean of song fields. matchTag maps a raw tag name onto one
 * of the known constants. TagParser uses matchTag to normalise comment keys before storing them.
 */
package com.pelratix.utils.music;

public class SongDescription {
	public static final String SD_TITLE = "title";
	public static final String SD_VERSION = "version";
	public static final String SD_ALBUM = "album";
	public static final String SD_TRACK = "tracknumber";
	public static final String SD_ARTIST = "artist";
	public static final String SD_CONDUCTOR = "conductor";
	public static final String SD_INTERPRETER = "interpreted";
	public static final String SD_PERFORMER = "performer";
	public static final String SD_CONTENTGROUP = "contentgroup";
	public static final String SD_COPYRIGHT = "copyright";
	public static final String SD_LICENSE = "license";
	public static final String SD_ORG = "organization";
	public static final String SD_DESC = "description";
	public static final String SD_GENRE = "genre";
	public static final String SD_DATE = "date";
	public static final String SD_LOCATION = "location";
	public static final String SD_CONTACT = "contact";
	public static final String SD_ISRC = "isrc";
	public static final String SD_COMMENT = "comment";
	
    /**
     * Lists every constant above. matchTag returns entries from this array, so callers can compare
     * results with ==.
     */
    public static String[] knownTags = {SD_TITLE, SD_VERSION, SD_ALBUM, SD_TRACK, SD_ARTIST, SD_CONDUCTOR, SD_INTERPRETER,
					SD_PERFORMER, SD_COPYRIGHT, SD_LICENSE, SD_ORG, SD_DESC, SD_GENRE, SD_DATE, SD_LOCATION,
					SD_CONTENTGROUP, SD_CONTACT, SD_ISRC, SD_COMMENT};

    /**
     * Conductor, interpreter and content group appear in knownTags but have no field here.
     */
    private String title;
	private String version;
	private String album;
	/**
	 * The track is an int, so an unset track reads as 0.
	 */
	private int track;
	private String artist;
	private String performer;
	private String copyright;
	private String license;
	private String organization;
	private String description;
	private String genre;
	private String date;
	private String location;
	private String contact;
	private String isrc;
	private String comment;
	
	public SongDescription() {
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getVersion() {
		return version;
	}


	public String getAlbum() {
		return album;
	}


	public int getTrack() {
		return track;
	}


	public String getArtist() {
		return artist;
	}


	public String getPerformer() {
		return performer;
	}


	public String getCopyright() {
		return copyright;
	}


	public String getLicense() {
		return license;
	}


	public String getOrganization() {
		return organization;
	}


	public String getDescription() {
		return description;
	}


	public String getGenre() {
		return genre;
	}


	public String getDate() {
		return date;
	}


	public String getLocation() {
		return location;
	}


	public String getContact() {
		return contact;
	}


	public String getISRC() {
		return isrc;
	}


	public String getComment() {
		return comment;
	}

	public void setTitle(String arg) {
		title = arg;
	}
	
	public void setVersion(String arg) {
		version = arg;
	}


	public void setAlbum(String arg) {
		album = arg;
	}


	public void setTrack(int arg) {
		track = arg;
	}


	public void setArtist(String arg) {
		artist = arg;
	}


	public void setPerformer(String arg) {
		performer = arg;
	}


	public void setCopyright(String arg) {
		copyright = arg;
	}


	public void setLicense(String arg) {
		license = arg;
	}


	public void setOrganization(String arg) {
		organization = arg;
	}


	public void setDescription(String arg) {
		description = arg;
	}


	public void setGenre(String arg) {
		genre = arg;
	}


	public void setDate(String arg) {
		date = arg;
	}


	public void setLocation(String arg) {
		location = arg;
	}


	public void setContact(String arg) {
		contact = arg;
	}


	public void setISRC(String arg) {
		isrc = arg;
	}


	public void setComment(String arg) {
		comment = arg;
	}

    /**
     * Lowercases with the default locale and looks for an exact match. "TITLE" gives "title", and
     * an unknown name such as "ALBUMARTIST" falls back to "comment". A null argument throws
     * NullPointerException.
     */
    public static String matchTag(String arg) {
	String tmp = arg.toLowerCase();
	for(int i = 0; i < knownTags.length; i++) {
	    if(tmp.equals(knownTags[i])) {
		return knownTags[i];
	    }
	}
	return SD_COMMENT;
    }
    
}
