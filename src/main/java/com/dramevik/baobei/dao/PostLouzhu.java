/*
 * A fixed opening post of a thread, holding its text fields and a list of image urls. The list is
 * kept by reference, not copied, so a caller that changes the list it passed in also changes what
 * getImage returns. forum_id has no getter.
 */
package com.dramevik.baobei.dao;

import java.util.List;

/**
 * The opening post of a thread. image holds full image urls (empty when the post has none);
 * mseno is the reply count as text.
 */
public class PostLouzhu {
	private String       forum_id;
	private String       title;
	private String       content;
	private List<String> image;
	private String       createtime;
	private String       uname;
	private String       upic;
	private String       mseno;
	public PostLouzhu(String forum_id, String title, String content,
			List<String> image, String createtime, String uname, String upic,
			String mseno) {
		super();
		this.forum_id = forum_id;
		this.title = title;
		this.content = content;
		this.image = image;
		this.createtime = createtime;
		this.uname = uname;
		this.upic = upic;
		this.mseno = mseno;
	}
	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public List<String> getImage() {
		return image;
	}
	public String getCreatetime() {
		return createtime;
	}
	public String getUname() {
		return uname;
	}
	public String getUpic() {
		return upic;
	}
	public String getMseno() {
		return mseno;
	}
}
