package com.pelratix.utils.music;

/*
 * A stub class to go through all the motions for tag operations without actually
 * writing a new tag
 */
class DoNothingParser extends SongTagReader {
    
    public DoNothingParser(TagParser parser) {
        super(parser);
    }

    @Override
    public void processTags() throws TagErrorException {
        
    }
    
}
