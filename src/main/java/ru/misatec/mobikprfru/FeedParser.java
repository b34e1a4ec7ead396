/*
 * Turns an XML feed rooted at a materials element into a NewsFeed holding four lists: leading,
 * important, announcements and all materials. It is a recursive descent over a pull parser. Each
 * read method requires its start tag, loops over child elements until the matching end tag, hands
 * known children to other read methods and passes unknown subtrees to skip. Every reader returns
 * with the parser on its own end tag, so the caller's next() moves on to the following sibling.
 * parse closes the input stream in every case.
 */
package ru.misatec.mobikprfru;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FeedParser {
    /**
     * A null namespace makes require check only the event type and tag name, in line with
     * namespace processing being turned off.
     */
    private static final String ns = null;

    /**
     * The stream is closed in finally even when parsing throws, so the caller must not read it
     * afterwards.
     */
    public NewsFeed parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            // nextTag moves past leading whitespace to the root start tag, which readFeed then
            // requires to be materials.
            parser.nextTag();
            return readFeed(parser);
        } finally {
            in.close();
        }
    }    
    
    private NewsFeed readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
    	NewsFeed feed = new NewsFeed();
        parser.require(XmlPullParser.START_TAG, ns, "materials");
        // Each child start tag is consumed through its end tag by a reader or by skip, so the
        // first END_TAG seen here is the closing materials tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("leadingmaterials")) {
                // A section that is absent leaves its list null; a section that appears twice
                // replaces the earlier list.
                feed.LeadingmaterialEntries = readLeadingmaterials(parser);
            } else if (name.equals("importantmaterials")) {
                feed.ImportantmaterialEntries = readImportantmaterials(parser);
            } else if (name.equals("announcements")) {
                feed.AnnouncementEntries = readAnnouncements(parser);
            } else if (name.equals("allmaterials")) {
                feed.NewmaterialEntries = readAllmaterials(parser);
            } else {
                skip(parser);
            }
        }  
        return feed;
    }
    
    
    /**
     * Collects each pic child as a Picture and skips other children; an empty pics element gives
     * an empty list.
     */
    private List<Picture> readPictures(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<Picture> entries = new ArrayList<Picture>();
        parser.require(XmlPullParser.START_TAG, ns, "pics");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("pic")) {
            	parser.require(XmlPullParser.START_TAG, ns, "pic");
                entries.add(readPicture(parser));
            } else {
                skip(parser);
            }
        }  
        return entries;
    }
    
    /**
     * Leading and important materials share the Importantmaterial record and readImpMaterial and
     * differ only in their tag names.
     */
    private List<Importantmaterial> readLeadingmaterials(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<Importantmaterial> entries = new ArrayList<Importantmaterial>();
        parser.require(XmlPullParser.START_TAG, ns, "leadingmaterials");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("leadingmaterial")) {
            	parser.require(XmlPullParser.START_TAG, ns, "leadingmaterial");
                entries.add(readImpMaterial(parser));
            } else {
                skip(parser);
            }
        }  
        return entries;
    }

    private List<Importantmaterial> readImportantmaterials(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<Importantmaterial> entries = new ArrayList<Importantmaterial>();
        parser.require(XmlPullParser.START_TAG, ns, "importantmaterials");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("importantmaterial")) {
            	parser.require(XmlPullParser.START_TAG, ns, "importantmaterial");
                entries.add(readImpMaterial(parser));
            } else {
                skip(parser);
            }
        }  
        return entries;
    }
    
    private Importantmaterial readImpMaterial(XmlPullParser parser) throws XmlPullParserException, IOException {
    	// The id and pubdate attributes must hold decimal numbers. A missing or non-numeric
    	// attribute makes Long.valueOf throw NumberFormatException, which ends the whole parse.
    	long id = Long.valueOf(parser.getAttributeValue(null, "id"));
    	long pubdate = Long.valueOf(parser.getAttributeValue(null, "pubdate"));
        String url = null;
        String title = null;
        String description = null;
        // Children that are missing leave their values null. pics stays null when there is no pics
        // element, which differs from an empty list.
        List<Picture> pics = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("url")) {
                url = readUrl(parser);
            } else if (name.equals("title")) {
                title = readTitle(parser);
            } else if (name.equals("description")) {
                description = readDescription(parser);
            } else if (name.equals("pics")) {
            	pics = readPictures(parser);
            } else {
                skip(parser);
            }
        }
        return new Importantmaterial(id, pubdate, url, title, description, pics);
    }
    
    
    /**
     * Unlike the other list readers, this loop does not require the child tag; readAnnouncement
     * does that itself.
     */
    private List<Announcement> readAnnouncements(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<Announcement> entries = new ArrayList<Announcement>();
        parser.require(XmlPullParser.START_TAG, ns, "announcements");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("announcement")) {
                entries.add(readAnnouncement(parser));
            } else {
                skip(parser);
            }
        }  
        return entries;
    }
    
    private Announcement readAnnouncement(XmlPullParser parser) throws XmlPullParserException, IOException {
    	parser.require(XmlPullParser.START_TAG, ns, "announcement");
    	long id = Long.valueOf(parser.getAttributeValue(null, "id"));
        long pubdate = Long.valueOf(parser.getAttributeValue(null, "pubdate"));
        String url = null;
        String title = null;
        String region = null;
        // actdate stays 0 when the announcement has no actdate element.
        long actdate = 0;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("url")) {
                url = readUrl(parser);
            } else if (name.equals("title")) {
                title = readTitle(parser);
            } else if (name.equals("region")) {
                region = readRegion(parser);
            } else if (name.equals("actdate")) {
            	actdate = readActdate(parser);
            } else {
                skip(parser);
            }
        }
        return new Announcement(id, pubdate, url, title, actdate, region);
    }

    
    private List<Newmaterial> readAllmaterials(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<Newmaterial> entries = new ArrayList<Newmaterial>();
        parser.require(XmlPullParser.START_TAG, ns, "allmaterials");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("newmaterial")) {
                entries.add(readAllmaterial(parser));
            } else {
                skip(parser);
            }
        }  
        return entries;
    }

    
    /**
     * Only url and title are kept for these entries; any other child element is skipped.
     */
    private Newmaterial readAllmaterial(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "newmaterial");
        long id = Long.valueOf(parser.getAttributeValue(null, "id"));
        long pubdate = Long.valueOf(parser.getAttributeValue(null, "pubdate"));
        String url = null;
        String title = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("url")) {
                url = readUrl(parser);
            } else if (name.equals("title")) {
                title = readTitle(parser);
            } else {
                skip(parser);
            }
        }
        return new Newmaterial(id, pubdate, url, title); 
    }
    
    /**
     * After readText the parser sits on an end tag, and the second require checks that it closes
     * url. For example, <url/> yields "", while a url holding a child element fails that require
     * with XmlPullParserException.
     */
    private String readUrl(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "url");
        String url = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "url");
        return url;
    }
    
    private String readTitle(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "title");
        String title = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "title");
        return title;
    }

    private String readDescription(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "description");
        String description = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "description");
        return description;
    }
    
    private String readRegion(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "region");
        String region = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "region");
        return region;
    }
    
    /**
     * Returns a boxed Long, which the caller unboxes into its long field.
     */
    private Long readActdate(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "actdate");
        Long actdate = readLong(parser);
        parser.require(XmlPullParser.END_TAG, ns, "actdate");
        return actdate;
    }
    
    private Picture readPicture(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "pic");
        // The type attribute is null when the pic element has none.
        String type = parser.getAttributeValue(null, "type");
        String uri = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "pic");
        return new Picture(uri,type);
    }
    
    
    /**
     * On text, its value is returned and nextTag moves to the element's end tag. When the element
     * is empty, nothing is consumed past the end tag and the result is "".
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }
    
    /**
     * The text must be a bare decimal number: "42" parses, while " 42" or an empty string inside
     * the element throws NumberFormatException. With no text at all the result is 0.
     */
    private Long readLong(XmlPullParser parser) throws IOException, XmlPullParserException {
        Long result = 0L;
        if (parser.next() == XmlPullParser.TEXT) {
            result = Long.valueOf(parser.getText());
            parser.nextTag();
        }
        return result;
    }    
    
    /**
     * It must be called on a start tag and counts depth until that element closes. For
     * <a><b/></a>: starting at <a> the depth is 1, <b> makes it 2, </b> makes it 1 and </a> makes
     * it 0, so it stops on </a>.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
            case XmlPullParser.END_TAG:
                depth--;
                break;
            case XmlPullParser.START_TAG:
                depth++;
                break;
            }
        }
    }
   
    /**
     * Each list stays null unless its section appeared in the feed.
     */
    public static class NewsFeed {
    	public List<Importantmaterial> LeadingmaterialEntries;
    	public List<Importantmaterial> ImportantmaterialEntries;
    	public List<Announcement> AnnouncementEntries;
    	public List<Newmaterial> NewmaterialEntries;
    }
    
    public static class Picture {
    	public final String type;
    	public final String uri;

        private Picture(String uri, String type) {
            this.uri = uri;
            this.type = type;
        }
    }

    /**
     * One record type serves both leading and important materials. The constructors of these
     * records are private, so only the enclosing parser creates them.
     */
    public static class Importantmaterial {
        public final long id;
        public final long pubdate;
        public final String url;
        public final String title;
        public final String description;
        public final List<Picture> pics;

        private Importantmaterial(long id, long pubdate, String url, String title, String description, List<Picture> pics) {
            this.id = id;
            this.pubdate = pubdate;
            this.url = url;
            this.title = title;
            this.description = description;
            this.pics = pics;
        }
    }
    
    public static class Announcement {
        public final long id;
        public final long pubdate;
        public final String url;
        public final String title;
        public final long actdate;
        public final String region;

        private Announcement(long id, long pubdate, String url, String title, long actdate, String region) {
            this.id = id;
            this.pubdate = pubdate;
            this.url = url;
            this.title = title;
            this.actdate = actdate;
            this.region = region;
        }
    }
    
    public static class Newmaterial {
        public final long id;
        public final long pubdate;
        public final String url;
        public final String title;

        private Newmaterial(long id, long pubdate, String url, String title) {
            this.id = id;
            this.pubdate = pubdate;
            this.url = url;
            this.title = title;
        }
    }

}
