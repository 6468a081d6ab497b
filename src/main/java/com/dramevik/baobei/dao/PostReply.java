/*
 * A fixed reply in a thread, with its nested child replies held as a list of PostReplyChild. Both
 * lists are kept by reference exactly as passed in, so the caller still owns them. image and
 * zhuanjia are stored but have no getter. If null was passed for subreply, getSubreply returns
 * null, so callers must check for it.
 */
package com.dramevik.baobei.dao;

import java.util.List;

/**
 * One reply in a thread. The constructor's first argument is the reply's id, read back with
 * getReplyid(); zhuanjia counts expert replies; subreply holds the replies to this reply.
 */
public class PostReply {
	private String               replyid;
	private String               content;
	private List<String>         image;
	private String               createtime;
	private String               uname;
	private String               upic;
	private int                  zhuanjia;
	private List<PostReplyChild> subreply;
	public PostReply(String replyid, String content, List<String> image,
			String createtime, String uname, String upic, int zhuanjia,
			List<PostReplyChild> subreply) {
		super();
		this.replyid = replyid;
		this.content = content;
		this.image = image;
		this.createtime = createtime;
		this.uname = uname;
		this.upic = upic;
		this.zhuanjia = zhuanjia;
		this.subreply = subreply;
	}
	public String getReplyid() {
		return replyid;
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
	public List<PostReplyChild> getSubreply() {
		return subreply;
	}
}
