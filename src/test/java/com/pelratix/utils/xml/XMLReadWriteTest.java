/*
 * Checks the project's XML layer. XMLOutputStream writes objects that XMLInputStream reads back
 * once associateTagToClass has tied each tag to a prototype object. XMLTreeBuildingReader turns a
 * document into a TextTree, and XMLUnexpandedObject prints a file's first element. Both readers
 * throw XMLException on a mismatched end tag.
 */
package com.pelratix.utils.xml;

import static com.pelratix.utils.TestSupport.output;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelratix.utils.collections.TextTree;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XMLReadWriteTest {
    static final String AMAZON_REPLY = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<ItemSearchResponse xmlns=\"http://webservices.amazon.com/AWSECommerceService/2005-10-05\">\n"
            + " <Items>\n  <Request><IsValid>True</IsValid><ItemSearchRequest/></Request>\n"
            + "  <Item><ASIN>B0001</ASIN><SmallImage><URL>http://x/s.jpg</URL><Height Units=\"pixels\">75</Height></SmallImage>\n"
            + "   <ItemAttributes><Artist>Nirvana</Artist><Title>Nevermind</Title></ItemAttributes></Item>\n"
            + " </Items>\n</ItemSearchResponse>\n";

    static XMLInputStream reader(String xml) throws Exception {
        return new XMLInputStream(new ByteArrayInputStream(xml.getBytes()));
    }

    @Test
    void writtenObjectsReadBackEqual() throws Exception {
        XMLTrivialTestObject written = new XMLTrivialTestObject();
        // The text holds markup characters, an ampersand, a lookalike of a character reference and
        // a non-ASCII letter, all of which must survive escaping unchanged.
        written.setMessage("<a> & #x0041 caf\u00e9");
        written.setCounter(-12);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        XMLOutputStream out = new XMLOutputStream(bytes);
        out.writeObject(written);
        // A null written under a tag reads back as null, in its place between the two objects.
        out.writeObject(XMLTrivialTestObject.TrivialObjectTag, null);
        XMLTrivialTestObject empty = new XMLTrivialTestObject();
        // An empty message must read back as an empty string, distinct from null.
        empty.setMessage("");
        out.writeObject(empty);
        out.close();

        XMLInputStream in = reader(bytes.toString());
        in.associateTagToClass(new XMLTrivialTestObject());
        assertEquals(written, in.readObject(), bytes.toString());
        assertNull(in.readObject());
        assertEquals(empty, in.readObject(), bytes.toString());

        // Inside CDATA a lone ] and < are plain text; only ]]> ends the section.
        XMLInputStream cdata = reader("<TRIVIALOBJECT><MESSAGE><![CDATA[a]b<c]]></MESSAGE><COUNTER>1</COUNTER></TRIVIALOBJECT>");
        cdata.associateTagToClass(new XMLTrivialTestObject());
        assertEquals("a]b<c", ((XMLTrivialTestObject) cdata.readObject()).getMessage());
        XMLInputStream list = reader("<LIST><ITEM>a</ITEM><ITEM ISNULL=\"TRUE\"/></LIST>");
        // An empty String array as prototype makes LIST read as String[], each ITEM as a String,
        // and ISNULL="TRUE" as a null element.
        list.associateTagToClass("LIST", new String[0]);
        list.associateTagToClass("ITEM", "");
        assertArrayEquals(new String[] {"a", null}, (String[]) list.readObject());
    }

    @Test
    void buildTreeReadsAnAmazonReply() throws Exception {
        TextTree tree = new XMLTreeBuildingReader(new ByteArrayInputStream(AMAZON_REPLY.getBytes())).buildTree();
        TextTree items = tree.getSubTreeMatching("Items");
        // getSubTreeMatching finds descendants at any depth, as IsValid sits under Request; it
        // gives null for a name that does not occur.
        assertTrue(items.getSubTreeMatching("IsValid").getFirstValueAsBoolean());
        assertNull(tree.getSubTreeMatching("Error"));
        assertNull(tree.getValueMatching("Message"));
        assertTrue(tree.getSubTreeMatching("ItemSearchRequest").getSubtrees().isEmpty());
        TextTree item = items.getSubTreeMatching("Item");
        assertEquals("B0001", item.getSubTreeMatching("ASIN").getFirstValue());
        assertEquals("http://x/s.jpg", item.getSubTreeMatching("SmallImage").getFirstValue());
        assertEquals("Nevermind", item.getValueMatching("Title"));

        TextTree artist = item.getSubTreeMatching("Artist");
        // Depth counts from the root element at 0: ItemSearchResponse, Items, Item,
        // ItemAttributes, Artist gives 4.
        assertEquals(4, artist.depth());
        assertSame(item.getSubTreeMatching("ItemAttributes"), artist.getParent());
        ArrayList<String> values = new ArrayList<String>();
        for (TextTree node : item) {
            values.add(node.getFirstValue());
        }
        // Iterating item walks its descendants depth first, item itself excluded: ASIN,
        // SmallImage, URL, Height, ItemAttributes, Artist, Title; an element with no text of its
        // own, such as SmallImage, reports its first descendant's value.
        assertEquals("[B0001, http://x/s.jpg, http://x/s.jpg, 75, Nirvana, Nirvana, Nevermind]", values.toString());
        assertEquals(values.size(), item.size());
        String[] lines = tree.toStringAsTree().split("\n");
        // One line per element, 13 in all; index 9 is Height, at depth 4 and so indented 8 spaces,
        // with its attributes in braces.
        assertEquals(13, lines.length);
        assertTrue(lines[9].startsWith("        t: Height {Units=pixels} v: 75"), lines[9]);
    }

    @Test
    void unexpandedObjectPrintsTheFirstElement(@TempDir File tmp) throws Exception {
        File file = new File(tmp, "two.xml");
        Files.writeString(file.toPath(), "<cp_xmldirect id=\"7\"><name>first</name><b/></cp_xmldirect>\n<other>x</other>\n");
        String out = output(() -> XMLUnexpandedObject.main(new String[] {file.getPath()}));
        // Only the first element is printed, as written, attributes and the empty <b/> kept; the
        // second top-level element does not appear.
        assertEquals("OBJECT = com.pelratix.utils.xml.XMLUnexpandedObject\n"
                + "<cp_xmldirect id=\"7\"><name>first</name><b/></cp_xmldirect>\n"
                + "inner = com.pelratix.utils.xml.XMLUnexpandedObject\n", out);
    }

    @Test
    void mismatchedEndTagsAndClosedScopesAreRefused() throws Exception {
        String bad = "<Items><Item>x</Itme></Items>";
        assertThrows(XMLException.class, () -> new XMLTreeBuildingReader(new ByteArrayInputStream(bad.getBytes())).buildTree());
        XMLInputStream in = reader("<TRIVIALOBJECT><MESSAGE>m</MESSAGE><COUNTER>1</COUNTER></TRIVIALOBJEC>");
        in.associateTagToClass(new XMLTrivialTestObject());
        assertThrows(XMLException.class, () -> in.readObject());

        // MESSAGE is accepted inside TRIVIALOBJECT but not at top level once that object is
        // closed; the test pins the exact exception text, so rewording it breaks the test.
        XMLInputStream scoped = reader("<TRIVIALOBJECT><MESSAGE>m</MESSAGE><COUNTER>1</COUNTER></TRIVIALOBJECT><MESSAGE>m</MESSAGE>");
        scoped.associateTagToClass(new XMLTrivialTestObject());
        assertEquals("m", ((XMLTrivialTestObject) scoped.readObject()).getMessage());
        XMLException unknown = assertThrows(XMLException.class, () -> scoped.readObject());
        assertEquals("Could not find tag = MESSAGE in tagMatch table", unknown.getMessage());
    }
}
