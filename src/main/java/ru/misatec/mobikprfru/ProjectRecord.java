/*
 * Holds one project link: id, title, web address, and a drawable resource id, with 0 for none.
 */
package ru.misatec.mobikprfru;

public class ProjectRecord {
	public int id;
	public String title;
	public String url;
	public int resid;
	
	public ProjectRecord(int id, String title, String url, int resid) {
		this.id = id;
		this.title = title;
		this.url = url;
		this.resid = resid;
	}
}
