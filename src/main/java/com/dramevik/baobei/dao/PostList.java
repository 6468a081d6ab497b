/*
 * A fixed row of a forum post list. The constructor takes nine strings and seven of them have
 * getters; forum_id and uid are stored but cannot be read back. Every field is text, so ids and
 * counts arrive as strings and must be parsed before any arithmetic.
 */
package com.dramevik.baobei.dao;

/**
 * One forum post in a list. createtime is already formatted (Utility.getTime); messagecount is the
 * reply count as text.
 */
public class PostList {
	private String id;
	private String forum_id;
	private String title;
	private String content;
	private String createtime;
	private String uid;
	private String uname;
	private String upic;
	private String messagecount;
	public PostList(String id, String forum_id, String title, String content,
			String createtime, String uid, String uname, String upic,
			String messagecount) {
		super();
		this.id = id;
		this.forum_id = forum_id;
		this.title = title;
		this.content = content;
		this.createtime = createtime;
		this.uid = uid;
		this.uname = uname;
		this.upic = upic;
		this.messagecount = messagecount;
	}
	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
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
	public String getMessagecount() {
		return messagecount;
	}
}
