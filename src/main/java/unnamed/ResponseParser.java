/*
 * Reads an XML reply into an ItemGroup. It first takes the header fields of the response element,
 * then turns each following message element into a Hashtable that maps child tag names to their
 * text. A child name that appears more than once in a message is stored as a Vector of all its
 * values, in order. Messages are not read when the result code is nonzero or the message count is
 * zero.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

public final class ResponseParser {
	private static void readResponseFields(InputStream _ins,KXmlParser _parser,ItemGroup _resp) throws Exception {
		byte[] b=new byte[1];
		// skip the raw stream up to the end of the XML declaration
		while(_ins.read(b,0,b.length)>0) {
			if((char)b[0]=='>')
				break;
		}
		try {
			// Any exception during header parsing is swallowed, so unreadable headers leave the
			// ItemGroup defaults in place.
			boolean found=false;
			int event=_parser.getEventType();
			while(_parser.getEventType()!=XmlPullParser.END_DOCUMENT) {
				String tagName;
				if(event==XmlPullParser.START_TAG) {
					tagName=_parser.getName();
					if((tagName.equals("response"))) {
						found=true;
						break;
					}
				}
				// Every other start tag has its subtree skipped, so a nested "response" is never
				// reached; any other event is just passed.
				if(event==XmlPullParser.START_TAG)
					_parser.skipSubTree();
				_parser.next();
				event=_parser.getEventType();	
			}
			if(found==false)
				return;
			// Header children are read one by one until a message start tag or the response end
			// tag is reached, which leaves the parser on the first message.
			do {
				_parser.next();
				String name=_parser.getName();
				if(name.equals("message"))
					return;
				if(name.equals("response"))
					return;
				String value=_parser.nextText();
				if(name.equals("type"))
					_resp.type=value;
				else if(name.equals("result-code"))
					_resp.resultCode=Integer.parseInt(value);
				else if(name.equals("error-code"))
					_resp.errorCode=value;
				else if(name.equals("message-count"))
					_resp.messageCount=Integer.parseInt(value);
			}
			while(!"message".equals(_parser.getName()));
		}
		catch(Exception x) {
		}
	}
	public static ItemGroup parse(InputStream _ins) throws Exception {
		ItemGroup r=new ItemGroup();
		KXmlParser parser=new KXmlParser();
		parser.setInput(_ins,"UTF-8");
		readResponseFields(_ins,parser,r);
		// A nonzero result code or a zero message count ends parsing with only the header fields
		// filled in.
		if(r.resultCode!=0 || r.messageCount==0)
			return r;
		int event=parser.getEventType();
		if(event==XmlPullParser.END_TAG || event==XmlPullParser.END_DOCUMENT)
			return r;
		do {
			Hashtable entry=new Hashtable();
			while((event=parser.next())!=XmlPullParser.END_TAG) {
				// Each child must be a start tag that holds only text; a nested element makes
				// require or nextText throw, and that exception leaves this method.
				parser.require(XmlPullParser.START_TAG,null,null);
				String name=parser.getName();
				String value=parser.nextText();
				// Example: two "category" children with values a and b end up as a Vector holding
				// a, then b.
				if(entry.containsKey(name)) {
					Object obj=entry.get(name);
					Vector list=null;
					if(obj instanceof Vector)
						list=(Vector)obj;
					else {
						list=new Vector();
						list.addElement(obj);
					}
					list.addElement(value);
					entry.put(name,list);
				}
				else {
					entry.put(name,value);
				}
				parser.require(XmlPullParser.END_TAG,null,name);
			}
			r.addEntry(entry);
			// Moves past the message end tag; the loop continues only while the next tag is
			// another message element.
			parser.next();
		}
		while("message".equals(parser.getName()));
		return r;
	}
}
