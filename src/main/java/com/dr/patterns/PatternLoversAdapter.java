/*
 * Builds a query URL for the patterns API at BASE_URL, fetches the XML reply and turns each
 * pattern element into a Pattern. Each loadPatterns call replaces the held list and may update the
 * total count, so getPatterns and getTotalResults reflect the latest load. The search text is sent
 * as a hex colour when it looks like one, otherwise as URL-encoded keywords.
 */
package com.dr.patterns;

import com.dr.patterns.util.Constants;
import com.dr.patterns.util.HttpConnection;
import com.dr.patterns.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;

public class PatternLoversAdapter {
	
	private static final String TAG = PatternLoversAdapter.class.getSimpleName();	
	/**
	 * The host can be overridden with the colourlovers.url system property, and the API path with
	 * its trailing question mark is always appended.
	 */
	private static final String BASE_URL = System.getProperty("colourlovers.url", "http://www.colourlovers.com") + "/api/patterns?";
		
	private int totalResults;
	private List<Pattern> patterns = new ArrayList<Pattern>();
	
	/**
	 * The list is cleared only after the HTTP call returns, so a failed request leaves the
	 * previous results in place and the exception reaches the caller. totalResults keeps its old
	 * value if the root has no totalResults attribute, and becomes 10 if the attribute is not a
	 * number.
	 */
	public void loadPatterns(String searchQuery, int index) throws Exception {		
		String url = createURL(searchQuery, index);
		Document doc = HttpConnection.get(url, PatternsApplication.getUserAgent());		
		this.patterns.clear();
				
		Element root = doc.getRootElement();
	    Iterator<?> attributeIterator = root.attributeIterator(); 
	    while(attributeIterator.hasNext()) {
	        Attribute attr = (Attribute)attributeIterator.next();
	        if("totalResults".equals(attr.getName())) {
	        	try {
	        		totalResults = Integer.parseInt(attr.getValue());
	        	} catch (Exception e) {
	        		totalResults = 10;
	        	}
	        	break;
	        }
	    }
		
		// The XPath selects pattern elements at any depth of the document, in document order.
		List<Element> elements = doc.selectNodes("//pattern");		
		for(Element el : elements) {
			this.patterns.add(getPatternFromElement(el));
		}
	}

	public List<Pattern> getPatterns() {
		return patterns;
	}
	
	public int getTotalResults() {
		return totalResults;
	}

	/**
	 * For example, "#FF00aa" at offset 20 gives numResults=<page
	 * size>&resultOffset=20&hex=FF00aa&format=xml, and "red sky" gives &keywords=red+sky instead.
	 * A null query adds no filter.
	 */
	private String createURL(String searchQuery, int index) {
		String ret = BASE_URL;
		ret += "numResults=" + Constants.ITEMS_PER_PAGE;	
		ret += "&resultOffset=" + index;
		
		if(searchQuery != null) {
			// Try to use it as color		
			if(searchQuery.length() == 7 && searchQuery.charAt(0) == '#') {
				searchQuery = searchQuery.substring(1);
			}
			
			// Use it as color
			if(searchQuery.matches("^[A-Fa-f0-9]{6}$")) {
				ret += "&hex=" + searchQuery;
			} 
			// Use it as keywords
			else {
				try {
					ret += "&keywords=" + URLEncoder.encode(searchQuery, "UTF-8");
				} catch (UnsupportedEncodingException ex) {
					LogUtil.e(TAG, ex.getMessage(), ex);
				}				
			}
		}
		ret += "&format=xml";
		return ret;
	}
	
	/**
	 * A missing child makes selectSingleNode return null and the following getTextTrim throw. The
	 * exception is logged and the Pattern comes back with only the fields set before it, so it is
	 * still added to the list.
	 */
	private Pattern getPatternFromElement(Element elPattern) {
		Pattern ret = new Pattern();
		try {
			Element elId = (Element)elPattern.selectSingleNode("id");
			ret.setId(elId.getTextTrim());
	
			Element elTitle = (Element)elPattern.selectSingleNode("title");
			ret.setTitle(elTitle.getTextTrim());
			
			Element elUsername = (Element)elPattern.selectSingleNode("userName");
			ret.setUsername(elUsername.getTextTrim());
	
			Element elNumHearts = (Element)elPattern.selectSingleNode("numHearts");
			ret.setNumHearts(elNumHearts.getTextTrim());
			
			Element elImageUrl = (Element)elPattern.selectSingleNode("imageUrl");
			ret.setImageUrl(elImageUrl.getTextTrim());
		} catch(Exception ex) {
			LogUtil.e(TAG, ex.getMessage(), ex);
		}
		return ret;
	}
}
