/*
 * Holds one material's id, publication time, link, title, description and pic string in public
 * fields set by the constructor.
 */
package ru.misatec.mobikprfru;

public class MaterialRecord {
	public long id;
	public long pubdate;
	public String url;
	public String title;
	public String desc;
	public String pic;
	
	public MaterialRecord(int id, long pubdate, String url, String title, String desc, String pic) {
		this.id=id;
		this.pubdate=pubdate;
		this.url=url;
		this.title=title;
		this.desc=desc;
		this.pic=pic;
	}
	
}
