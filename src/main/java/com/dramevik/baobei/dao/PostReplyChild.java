/*
 * The leaf of the reply tree under PostReply: three strings set once in the constructor and read
 * back through getters, with no further nesting.
 */
package com.dramevik.baobei.dao;

/**
 * One reply to a reply: (upic, uname, content).
 */
public class PostReplyChild {
	private String upic;
	private String uname;
	private String content;
	public PostReplyChild(String upic, String uname, String content) {
		super();
		this.upic = upic;
		this.uname = uname;
		this.content = content;
	}
	public String getUpic() {
		return upic;
	}
	public String getUname() {
		return uname;
	}
	public String getContent() {
		return content;
	}
}
