/*
 * A fixed value for one entry of the user's reply history. The constructor takes all six strings
 * in field order and there are only getters, so an entry never changes after it is built.
 * createtime is kept exactly as given and is never parsed.
 */
package com.dramevik.baobei.dao;

/**
 * One of the user's replies. postid, title, title_uname and title_upic describe the post replied
 * to; reply_content is the reply itself.
 */
public class MyReply {
	private String postid;
	private String title;
	private String title_uname;
	private String title_upic;
	private String reply_content;
	private String createtime;
	public MyReply(String postid, String title, String title_uname,
			String title_upic, String reply_content, String createtime) {
		super();
		this.postid = postid;
		this.title = title;
		this.title_uname = title_uname;
		this.title_upic = title_upic;
		this.reply_content = reply_content;
		this.createtime = createtime;
	}
	public String getPostid() {
		return postid;
	}
	public String getTitle() {
		return title;
	}
	public String getTitle_uname() {
		return title_uname;
	}
	public String getTitle_upic() {
		return title_upic;
	}
	public String getReply_content() {
		return reply_content;
	}
	public String getCreatetime() {
		return createtime;
	}
}
